package br.com.jalmevex.SportsMatch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.PARSER;
import utils.UTILS;

/**
 * The launcher. It starts the Twitter Kit, shows the tutorial on the first run (which comes back
 * here), checks the connection and asks the server whether this version is still served, then opens
 * the login screen, which goes on to the main menu by itself when a login is saved, or, when opened
 * from a notification with a saved login, the loading screen that hands the notification to the
 * main menu. A version that is no longer served, a missing connection or a failed check open
 * ExtraActivity instead.
 */
public class SplashScreenActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback {

    private static final int OP_CHECK_VERSION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The same kits and keys as TimelineActivity: Login and ProfileSignIn reach the Twitter
        // session manager, which exists only once the kit is started.
        TwitterAuthConfig authConfig =
                new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY",
                        "YOUR_TWITTER_CONSUMER_SECRET");
        Fabric.with(this, new Twitter(authConfig), new Crashlytics(), new TweetComposer());

        // TutorialActivity writes "FALSE" as soon as it opens, so only the first run sees it. The
        // first visit of the main menu then opens the home comparator.
        if (!"FALSE".equals(prefs.getString("show_tutorial", "TRUE"))) {
            prefs.put("first_access_home_comparator", "TRUE");
            TutorialActivity.cameFromSettings = false;
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
            return;
        }

        if (!UTILS.isNetworkAvailable(this)) {
            CallExtra(getString(R.string.error_no_connection), true);
            return;
        }

        CheckVersion();
    }

    void CheckVersion() {
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            UTILS.DebugLog(TAG, e);
            version = "";
        }

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("version", version);
        new AsyncOperation(this, 9, OP_CHECK_VERSION, this).execute(params);
    }

    /**
     * Opened from a notification (the pushBundle extra) with a valid saved login, the loading
     * screen hands the notification to the main menu. Otherwise the login screen opens, which
     * forwards to the main menu itself when a saved login is valid.
     */
    void CallNextScreen() {
        Bundle push = getIntent().getBundleExtra("pushBundle");

        if (push != null && LoadSavedLogin()) {
            UTILS.setUserLoggedIn(true);

            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra(LoadingActivity.LOADING_SCREEN_KEY, LoadingActivity.SCREEN_REDIRECT_PUSH);
            intent.putExtra("pushBundle", push);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    /** Reads the saved login into UserInformation, as LoginActivity's autologin does. */
    boolean LoadSavedLogin() {
        try {
            JSONObject json = new JSONObject(prefs.getString("autologin_data", ""));
            return UTILS.isValidAutologinJSON(json) && PARSER.parseCurrentUser(json);
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
            return false;
        }
    }

    /**
     * ExtraActivity with a message offers a retry that comes back here; without one it is the
     * version notice, which offers the download.
     */
    void CallExtra(String msg, boolean noConnection) {
        Intent intent = new Intent(this, ExtraActivity.class);
        if (msg != null) {
            intent.putExtra("msg", msg);
            intent.putExtra("no_connection", noConnection);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        // AsyncOperation already answers on the main thread.
        if (success)
            OnAsyncOperationSuccess(opId, response);
        else
            OnAsyncOperationError(opId, response);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        switch (opId) {
            case OP_CHECK_VERSION:
                CallNextScreen();
                break;
        }
    }

    /**
     * Status 405 means this version is no longer served; any other failure is a failed check,
     * which can be retried.
     */
    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        switch (opId) {
            case OP_CHECK_VERSION:
                if (response.optInt("Status", 0) == 405)
                    CallExtra(null, false);
                else
                    CallExtra(getString(R.string.error_server_busy), false);
                break;
        }
    }
}
