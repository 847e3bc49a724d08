/*
 * Keeps a static list of the user's sports, created empty on first access, and counts how many of
 * them are marked as favorite.
 */
package informations;

import data.UserSportsData;

import java.util.ArrayList;
import java.util.List;

public class UserSportsInformation {
	
	private static List<UserSportsData> userSportsDataList;
	private final static String TAG = "UserSportsInformation";

	public static List<UserSportsData> getUserSportsDataList() {
		if (userSportsDataList == null)
			userSportsDataList = new ArrayList<UserSportsData>();
		
		return userSportsDataList;
	}
	
	public static boolean hasUserSportsRegistered() {
		return (getUserSportsDataList() != null && getUserSportsDataList().size() > 0);
	}
	
	/**
	 * Counts the entries whose isFav is true; for example three entries with two favorites give 2,
	 * and an empty list gives 0.
	 */
	public static int getSportsFavoritedCount() {
		int SportsFavoritedCount = 0;
		
		if (hasUserSportsRegistered()) {
			for (UserSportsData u : getUserSportsDataList()) {
				if (u.isFav()){
					SportsFavoritedCount++;
				}
			}
		}
		
		return SportsFavoritedCount;
	}


}
