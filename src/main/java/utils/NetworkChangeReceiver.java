package utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for connectivity changes (android.net.conn.CONNECTIVITY_CHANGE). When the screen in
 * currentActivity implements IConnectionDialog, it is told when the connection is lost and when
 * it comes back.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /** The screen on top, set by the screen itself. */
    public static Activity currentActivity;

    /** A screen that shows its own "no connection" message. */
    public interface IConnectionDialog {
        void CallConnectionDialog(Activity act);
        void DismissConnectionDialog();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (currentActivity instanceof IConnectionDialog) {
            IConnectionDialog connectionDialog = (IConnectionDialog) currentActivity;
            if (UTILS.isNetworkAvailable(context)) {
                connectionDialog.DismissConnectionDialog();
            } else {
                connectionDialog.CallConnectionDialog(currentActivity);
            }
        }
    }
}
