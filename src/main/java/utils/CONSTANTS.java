package utils;

/**
 * Fixed values shared by several classes: the avatar file name and the secure preferences file.
 */
public class CONSTANTS {

    /** Base name of the avatar picture saved in the DCIM folder. */
    public static final String AVATAR_FILENAME = "sportsmatch_avatar";

    /** Extension of the avatar picture; it is written as PNG. */
    public static final String AVATAR_FILENAME_EXTENSION = ".png";

    /** Name of the SecurePreferences file, the same one informations.UserInformation opens. */
    public static final String PREFS_NAME = "br.com.jalmevex.sportsmatch.APP_PREFS";

    /** Key that SecurePreferences derives its AES key from, the same one informations.UserInformation uses. */
    public static final String PREFS_SECURE_KEY = "PREFS_PASSWORD_PLACEHOLDER";
}
