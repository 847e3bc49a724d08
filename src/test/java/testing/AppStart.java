package testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: its name keeps it out of `mvn test`). It runs the app in
 * Robolectric as a fresh install: with the backend stand-in on loopback (AppTest starts it), it asks
 * the package manager for the launch intent, starts that activity and follows the screens it opens,
 * printing each one with its visible texts, until a screen waits for the user.
 */
public class AppStart extends AppTest {

    /** How long (simulated) a screen may stay without opening another before it counts as waiting. */
    private static final int WAIT_STEPS = 100;
    private static final Duration STEP = Duration.ofMillis(100);

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        while (intent != null) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();

            // The screen runs: its requests are answered, its animations and timers play.
            Intent next = null;
            for (int i = 0; i < WAIT_STEPS && next == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(STEP);
                next = shadowOf(screen).getNextStartedActivity();
            }

            System.out.println("== " + screen.getClass().getSimpleName());
            printTexts(screen.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.getOwnerActivity() == screen) {
                    printTexts(dialog.getWindow().getDecorView());
                }
            }
            if (next == null) {
                System.out.println("   (waits for the user)");
            }
            intent = next;
        }
    }

    /** Each text on screen; an empty field shows its hint in brackets. */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("   " + text.getText());
            } else if (text instanceof EditText && text.getHint() != null) {
                System.out.println("   [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
