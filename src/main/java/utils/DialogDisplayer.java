package utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import java.util.Hashtable;

import abstractions.AbstractDialog;

/**
 * Shows a layout in a Dialog. Each ShowDialog builds a new Dialog from the given layout (closing
 * the one this displayer still shows) and applies the params: "fullscreen" (Boolean) fills the
 * screen, "backgroundColor" (Integer, a colour resource id) paints the window instead of dimming
 * what is behind, "cancelable" (Boolean) lets back cancel it.
 */
public class DialogDisplayer extends AbstractDialog {

    @Override
    public Dialog CreateDialog(Activity activity, int layoutResId, Hashtable<String, Object> params) {
        Dialog newDialog = new Dialog(activity);
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setContentView(layoutResId);

        Window window = newDialog.getWindow();
        if (params.containsKey(PARAMS_BACKGROUND_COLOR)) {
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, (Integer) params.get(PARAMS_BACKGROUND_COLOR))));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (params.containsKey(PARAMS_FULLSCREEN) && (Boolean) params.get(PARAMS_FULLSCREEN)) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        if (params.containsKey(PARAMS_CANCELABLE)) {
            newDialog.setCancelable((Boolean) params.get(PARAMS_CANCELABLE));
        }
        return newDialog;
    }

    /**
     * Shows the layout layoutResId. Its views can be found through getDialog() right after.
     */
    @Override
    public void ShowDialog(Activity activity, int layoutResId, Hashtable<String, Object> params) {
        DismissDialog();
        dialog = CreateDialog(activity, layoutResId, params);
        dialog.show();
    }

    /** Closes the dialog if it is showing; getDialog() keeps returning it. */
    @Override
    public void DismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }
}
