package utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Hashtable;

import br.com.jalmevex.SportsMatch.R;

/**
 * Base class of the app's screens: a log tag, the secure preferences (the same file and key as
 * informations.UserInformation, ready right after super.onCreate) and a loading dialog.
 */
public class CustomAppCompatActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    protected SecurePreferences prefs;

    protected DialogDisplayer loadingDialogDisplayer = new DialogDisplayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new SecurePreferences(this, CONSTANTS.PREFS_NAME, CONSTANTS.PREFS_SECURE_KEY, true);
    }

    /**
     * Shows the full-screen loading spinner, replacing one already shown. Back cancels it, so
     * callers can attach an OnCancelListener to its dialog or make it not cancelable.
     */
    public void ShowLoadingDialog() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put(DialogDisplayer.PARAMS_FULLSCREEN, true);
        params.put(DialogDisplayer.PARAMS_BACKGROUND_COLOR, R.color.colorFullTransparent);
        params.put(DialogDisplayer.PARAMS_CANCELABLE, true);

        loadingDialogDisplayer.ShowDialog(this, R.layout.dialog_loading, params);
    }

    /** Closes the loading dialog; does nothing when none is shown. */
    public void DismissLoadingDialog() {
        loadingDialogDisplayer.DismissDialog();
    }
}
