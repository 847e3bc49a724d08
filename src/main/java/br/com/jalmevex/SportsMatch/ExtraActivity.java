/*
 * Shows a version screen that blocks the back button and offers one link whose action depends on
 * the launch extras. Without a non-empty "msg" extra it shows a version-check message, and the
 * link opens URL in whichever app handles it. With one, it shows that message and the link
 * restarts SplashScreenActivity and closes this screen. Opening the screen and each link tap fire
 * tracking requests through AsyncOperation, whose callback ignores every result.
 */
package br.com.jalmevex.SportsMatch;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;

import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.TRACKING;
import utils.UTILS;

public class ExtraActivity extends CustomAppCompatActivity {

    /**
     * URL is public and not final, so it can be reassigned; CallDownloadApp reads it at tap time,
     * and URL_DEFAULT keeps the starting value.
     */
    public static String URL_DEFAULT = "market://details?id=br.com.jalmevex.SportsMatch";
    public static String URL = URL_DEFAULT;

    private static final int OP_SAVE_TRACKING = 0;

    TextView txtMsg, txtDownload, txtVersion;

    String msg = "";
    boolean noConnection = false;

    AsyncOperation.IAsyncOpCallback callback = new AsyncOperation.IAsyncOpCallback() {
        @Override
        public void CallHandler(int opId, JSONObject response, boolean success) {}

        @Override
        public void OnAsyncOperationSuccess(int opId, JSONObject response) {}

        @Override
        public void OnAsyncOperationError(int opId, JSONObject response) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_extra);

        txtMsg = (TextView) findViewById(R.id.txtMsg);
        txtDownload = (TextView) findViewById(R.id.txtDownload);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtVersion.setText("");

        String versionName = "";

        // Falls back to "?" when the package is not found; the finally block sets the text in both
        // cases.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
            UTILS.DebugLog(TAG, e);
        } finally {
            txtVersion.setText(String.format(getString(R.string.version_x), String.valueOf(versionName)));
        }

        txtDownload.setText(Html.fromHtml(getString(R.string.download_new_version)));
        txtDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallDownloadApp();
            }
        });

        txtMsg.setText(R.string.version_check_error);

        Bundle b = getIntent().getExtras();
        if(b != null && b.containsKey("msg")) {

            msg = b.getString("msg");
            // no_connection counts only when present and true.
            noConnection = b.containsKey("no_connection") && b.getBoolean("no_connection");

            if(msg != null && !msg.isEmpty()) {
                txtMsg.setText(msg);
                txtDownload.setText(R.string.try_again);
            }
        }

        new AsyncOperation(this, 40, OP_SAVE_TRACKING, callback, TRACKING.BTN_ID_ABRIR_VERSION_HANDLER).execute();
    }


    @Override
    public void onBackPressed() { }

    void CallDownloadApp() {

        if (msg == null || msg.isEmpty()) {

            new AsyncOperation(this, 40, OP_SAVE_TRACKING, callback, TRACKING.BTN_ID_VERSION_SCREEN_DOWNLOAD).execute();

            Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            try {
                startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                // No app on the device opens the link: the screen stays, with an error.
                Toast.makeText(getApplicationContext(), R.string.error_an_error_has_occurred, Toast.LENGTH_SHORT).show();
            }

        } else {

            int trackingId = TRACKING.BTN_ID_VERSION_SCREEN_TRY_AGAIN;

            // The try-again id is replaced only when the screen was opened for a lost connection
            // and the network is available now.
            if(noConnection && UTILS.isNetworkAvailable(this))
                trackingId = TRACKING.BTN_ID_TENTAR_NOVAMENTE;

            new AsyncOperation(this, 40, OP_SAVE_TRACKING, callback, trackingId).execute();

            Intent intent = new Intent(this, SplashScreenActivity.class);
            // CLEAR_TOP drops activities above an existing splash instance in the task, and
            // NO_HISTORY keeps the splash off the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }
    }
}
