/*
 * Holds the current user's UserData in a static field created on demand. ClearUserData resets it
 * to a fresh instance and updates two keys in SecurePreferences, so autologin and the home
 * comparator's first-access state both start over.
 */
package informations;

import android.content.Context;

import data.UserData;

import utils.SecurePreferences;
import utils.UTILS;

public class UserInformation {
	
	private final static String TAG = "UserInformation";
	
	private static UserData userData;

	public static UserData getUserData() {
		if(userData == null) { userData = new UserData(); }
		
		return userData; 
	}
	
	public static void ClearUserData(Context context) {
		// Replaces the object instead of clearing its fields, so references obtained earlier still
		// point to the old data.
		userData = new UserData();
        SecurePreferences myPref = new SecurePreferences(context, "br.com.jalmevex.sportsmatch.APP_PREFS", "PREFS_PASSWORD_PLACEHOLDER", true);
        // Blanks the stored autologin data.
        myPref.put("autologin_data", "");
        UTILS.DebugLog(TAG, "UserData cleared, Autologin cleared.");
        // Sets the first-access flag back to "TRUE".
        myPref.put("first_access_home_comparator", "TRUE");
        UTILS.DebugLog(TAG, "UserData cleared, Match Splash cleared.");
	}
}
