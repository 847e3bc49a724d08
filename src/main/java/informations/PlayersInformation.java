/*
 * Keeps a static list of players, created empty on first access and filled by callers, with a
 * linear lookup by id.
 */
package informations;

import data.PlayersData;

import java.util.ArrayList;
import java.util.List;

public class PlayersInformation {

	private static List<PlayersData> playersDataList = null;

	public static List<PlayersData> getPlayersDataList() {
		if (playersDataList == null)
			playersDataList = new ArrayList<PlayersData>();
		
		return playersDataList;
	}

	public static boolean hasPlayersRegistered() {
		return (getPlayersDataList() != null && getPlayersDataList().size() > 0);
	}
	
	/**
	 * Returns the first player whose id matches, or null when the list is empty or nothing
	 * matches.
	 */
	public static PlayersData getPlayerById(int Id) {
		if (hasPlayersRegistered()) {
			for (PlayersData pd : getPlayersDataList()) {
				if (pd.getId() == Id) {
					return pd;
				}
			}
		}
		
		return null;
	}

}
