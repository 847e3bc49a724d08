package utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import br.com.jalmevex.SportsMatch.R;

import informations.CuriosityInformation;
import informations.FansHitsInformation;
import informations.NewsInformation;
import informations.PlayersInformation;
import informations.RankInformation;
import informations.SportInformation;
import informations.UserInformation;
import informations.UserSportsInformation;

/**
 * Static helpers used across the app: logging, input rules, date formats, unit and image helpers,
 * first-access flags and the session reset.
 */
public class UTILS {

    /** What the birth date mask shows for the parts not typed yet. */
    private static final String BIRTH_DATE_MASK = "DD/MM/YYYY";

    /** Longest side, in pixels, that compressImage keeps. */
    private static final int COMPRESS_MAX_SIDE = 1024;

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private static boolean userLoggedIn = false;

    /** Called once, when a WebView has finished loading its first page. */
    public interface IWebViewCallback {
        void onPageFinishedLoading(WebView webView, String url);
    }

    // region Logging

    /** Writes a debug-level log line with the text of msg (a String, a number...). */
    public static void DebugLog(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** Writes a debug-level log line with the throwable and its stack trace. */
    public static void DebugLog(String tag, Throwable throwable) {
        Log.d(tag, String.valueOf(throwable), throwable);
    }

    // endregion

    // region Input rules

    public static boolean isValidEmail(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A password has at least 6 characters and no whitespace. */
    public static boolean isValidPasswordCriteria(CharSequence password) {
        if (password.length() < 6) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            if (Character.isWhitespace(password.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** A nickname, without its leading and trailing spaces, has 2 to 50 characters. */
    public static boolean isValidNicknameCriteria(CharSequence nickname) {
        int length = nickname.toString().trim().length();
        return length >= 2 && length <= 50;
    }

    /**
     * A birth date is a real day, typed as DD/MM/YYYY or stored as yyyy-MM-dd, from 1900 up to
     * today.
     */
    public static boolean isValidBirthDate(CharSequence birthDate) {
        Date date = parseBirthDate(birthDate.toString());
        if (date == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) >= 1900 && !date.after(new Date());
    }

    // endregion

    // region Dates

    /**
     * Turns a DD/MM/YYYY date (or an already yyyy-MM-dd one) into yyyy-MM-dd, the server's dn.
     * Returns "" when the text is not a real date in either form.
     */
    public static String formatBirthDate(String birthDate) {
        Date date = parseBirthDate(birthDate);
        if (date == null) {
            return "";
        }
        return utcFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Shows the server's "yyyy-MM-dd HH:mm:ss" as "dd/MM/yyyy HH:mm". Text in another form is
     * returned unchanged.
     */
    public static String formatDateFromDB(String dbDate) {
        SimpleDateFormat dbFormat = utcFormat("yyyy-MM-dd HH:mm:ss");
        dbFormat.setLenient(false);
        try {
            return utcFormat("dd/MM/yyyy HH:mm").format(dbFormat.parse(dbDate));
        } catch (ParseException e) {
            return dbDate;
        }
    }

    /** Parses dd/MM/yyyy or yyyy-MM-dd strictly; null when it is neither or not a real day. */
    private static Date parseBirthDate(String text) {
        String value = text.trim();
        String pattern;
        if (value.matches("\\d{2}/\\d{2}/\\d{4}")) {
            pattern = "dd/MM/yyyy";
        } else if (value.matches("\\d{4}-\\d{2}-\\d{2}")) {
            pattern = "yyyy-MM-dd";
        } else {
            return null;
        }
        SimpleDateFormat format = utcFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Dates carry no time zone, so all of them are read and written in UTC. */
    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Adds a DD/MM/YYYY mask: only digits are kept (8 at most), the slashes are put in and the
     * parts not typed yet show the mask letters, e.g. "12/0M/YYYY". A field with no digit stays
     * empty, so its hint shows. A yyyy-MM-dd date set into the field is shown as DD/MM/YYYY.
     */
    public static void ConfigureBirthDataInput(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.equals(current)) {
                    return;
                }

                String digits;
                if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    digits = text.substring(8, 10) + text.substring(5, 7) + text.substring(0, 4);
                } else {
                    digits = text.replaceAll("[^0-9]", "");
                }
                if (digits.length() > 8) {
                    digits = digits.substring(0, 8);
                }

                StringBuilder masked = new StringBuilder(BIRTH_DATE_MASK);
                int cursor = 0;
                int next = 0;
                for (int i = 0; i < masked.length() && next < digits.length(); i++) {
                    if (masked.charAt(i) != '/') {
                        masked.setCharAt(i, digits.charAt(next++));
                        cursor = i + 1;
                    }
                }
                // After a typed digit the cursor jumps over the slash; when only a slash or a
                // mask letter was deleted it stays before it, so the next delete takes a digit.
                boolean digitsChanged = !digits.equals(current.replaceAll("[^0-9]", ""));
                if (digitsChanged && cursor < masked.length() && masked.charAt(cursor) == '/') {
                    cursor++;
                }

                current = digits.isEmpty() ? "" : masked.toString();
                s.replace(0, s.length(), current);
                editText.setSelection(Math.min(cursor, current.length()));
            }
        });
    }

    // endregion

    // region Display texts

    /**
     * Fallback "best in sport" title, from the sport icon's file name: "futebol_americano.png"
     * gives "Best in Futebol Americano".
     */
    public static String getSportBestTitle(Context context, String sportIcon) {
        String name = sportIcon.substring(sportIcon.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        name = name.replaceAll("[_\\-]+", " ").trim();
        if (name.isEmpty()) {
            name = context.getString(R.string.sports);
        } else {
            StringBuilder words = new StringBuilder();
            for (String word : name.split(" +")) {
                if (words.length() > 0) {
                    words.append(' ');
                }
                words.append(word.substring(0, 1).toUpperCase(Locale.getDefault())).append(word.substring(1));
            }
            name = words.toString();
        }
        return context.getString(R.string.best_in_sport, name);
    }

    /** The signed-in user's gender ("M" / "F") as its gender_array label; "" when unset. */
    public static String getSexoExtended(Context context) {
        String[] genders = context.getResources().getStringArray(R.array.gender_array);
        String sexo = UserInformation.getUserData().getSexo().toUpperCase(Locale.US);
        if (sexo.startsWith("M")) {
            return genders[1];
        } else if (sexo.startsWith("F")) {
            return genders[2];
        }
        return "";
    }

    /** Every piece of src found between start and the next end, in order, without the delimiters. */
    public static List<String> getStringsBetweenStrings(String src, String start, String end) {
        List<String> found = new ArrayList<String>();
        int from = 0;
        while (true) {
            int begin = src.indexOf(start, from);
            if (begin < 0) {
                break;
            }
            begin += start.length();
            int finish = src.indexOf(end, begin);
            if (finish < 0) {
                break;
            }
            found.add(src.substring(begin, finish));
            from = finish + end.length();
        }
        return found;
    }

    // endregion

    // region Numbers and units

    /** value limited to [min, max]. */
    public static int Clamp(int min, int max, int value) {
        return value < min ? min : (value > max ? max : value);
    }

    /** value limited to [min, max]. */
    public static long Clamp(long min, long max, long value) {
        return value < min ? min : (value > max ? max : value);
    }

    /** value limited to [min, max]; NaN gives min. */
    public static double Clamp(double min, double max, double value) {
        if (!(value >= min)) {
            return min;
        }
        return value > max ? max : value;
    }

    /** 0 is false, anything else true. */
    public static boolean toBool(int value) {
        return value != 0;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** Height of the display in pixels. */
    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    // endregion

    // region Images and files

    /** A new bitmap: source turned clockwise by degrees. */
    public static Bitmap rotateImage(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Rewrites the picture file at path in place, smaller: its longest side is brought down to
     * 1024 px or less (halving), and it is saved again as PNG (.png files) or JPEG at quality 80.
     */
    public static void compressImage(Context context, String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        int longestSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        while (longestSide / sampleSize > COMPRESS_MAX_SIDE) {
            sampleSize *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            DebugLog("UTILS", "compressImage: cannot decode " + path);
            return;
        }

        boolean png = path.toLowerCase(Locale.US).endsWith(".png");
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            DebugLog("UTILS", e);
        } finally {
            bitmap.recycle();
        }
    }

    /** Copies the bytes of src into dst (created or overwritten). */
    public static void CopyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** True when the file name ends with a picture extension; anything else is taken as a video. */
    public static boolean isImage(String fileName) {
        String lower = fileName.toLowerCase(Locale.US);
        for (String extension : IMAGE_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** One frame of the remote video at url (may be null when none can be read). */
    public static Bitmap retriveVideoFrameFromVideo(String url) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } finally {
            retriever.release();
        }
    }

    // endregion

    // region Views and system

    /**
     * Gives webView a client that calls callback when the first page has finished loading;
     * later page loads do not call it again.
     */
    public static void ConfigureWebViewForLoadFinishCallback(WebView webView, final IWebViewCallback callback) {
        webView.setWebViewClient(new WebViewClient() {
            private boolean called = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!called) {
                    called = true;
                    callback.onPageFinishedLoading(view, url);
                }
            }
        });
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // endregion

    // region Session

    public static void setUserLoggedIn(boolean loggedIn) {
        userLoggedIn = loggedIn;
    }

    /** A sign-in that the main menu has not shown yet. */
    public static boolean isUserLoggedIn() {
        return userLoggedIn;
    }

    /** The stored autologin record names a user: an id above 0 and a token. */
    public static boolean isValidAutologinJSON(JSONObject json) {
        return json.optInt("id", 0) > 0 && json.optString("token", "").length() > 0;
    }

    /** True the first time the playoffs screen asks; with markAsSeen, later calls give false. */
    public static boolean isFirstAccessPlayoffs(Context context, boolean markAsSeen) {
        return isFirstAccess(context, "first_access_playoffs", markAsSeen);
    }

    /** True the first time the world map asks; with markAsSeen, later calls give false. */
    public static boolean isFirstAccessMap(Context context, boolean markAsSeen) {
        return isFirstAccess(context, "first_access_map", markAsSeen);
    }

    /** True the first time the dilemmas screen asks; with markAsSeen, later calls give false. */
    public static boolean isFirstAccessDilemmas(Context context, boolean markAsSeen) {
        return isFirstAccess(context, "first_access_dilemmas", markAsSeen);
    }

    /** The flag is "TRUE" / "FALSE" in the secure preferences; absent means first access. */
    private static boolean isFirstAccess(Context context, String key, boolean markAsSeen) {
        SecurePreferences prefs = new SecurePreferences(context, CONSTANTS.PREFS_NAME, CONSTANTS.PREFS_SECURE_KEY, true);
        boolean first = !"FALSE".equals(prefs.getString(key, "TRUE"));
        if (first && markAsSeen) {
            prefs.put(key, "FALSE");
        }
        return first;
    }

    /**
     * Logout: clears the stored user (autologin) and every cached list the server sent for
     * this user, and marks the user as logged out. The citizenship list is kept.
     */
    public static void ClearInformations(Context context) {
        UserInformation.ClearUserData(context);
        SportInformation.ClearSportDataList();
        RankInformation.ClearRankDataList();
        PlayersInformation.getPlayersDataList().clear();
        UserSportsInformation.getUserSportsDataList().clear();
        FansHitsInformation.getFansHitsDataList().clear();
        CuriosityInformation.getCuriosityDataList().clear();
        NewsInformation.getNewsHomeDataList().clear();
        NewsInformation.getNewsGroupDataList().clear();
        NewsInformation.getNewsDataList().clear();
        setUserLoggedIn(false);
    }

    // endregion
}
