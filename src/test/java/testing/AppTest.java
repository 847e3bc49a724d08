package testing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.BackendServer;
import br.com.jalmevex.SportsMatch.LoadingActivity;
import br.com.jalmevex.SportsMatch.MainMenuActivity;
import br.com.jalmevex.SportsMatch.R;
import utils.CONSTANTS;
import utils.PARSER;
import utils.SecurePreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base class of the app's tests: runs the backend stand-in and, before each test, gives the app what a
 * fresh install in a fresh process has (the stand-in's data reloaded, no preferences, every static field
 * of the app's classes at its first value); then the steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** One frame of the app's clock. */
    private static final Duration FRAME = Duration.ofMillis(16);

    /** The static fields of the app's classes (constants aside), with the values they start with. */
    private static Map<Field, Object> statics;

    @Before
    public void resetApp() throws Exception {
        BackendServer.start(app().getString(R.string.server_url));
        BackendServer.reset();

        String[] prefs = new File(app().getApplicationInfo().dataDir, "shared_prefs").list();
        if (prefs != null) {
            for (String file : prefs) {
                app().getSharedPreferences(file.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
            }
        }

        // Read once per class loader, before any test has run; the app's static lists start empty.
        if (statics == null) {
            statics = new HashMap<>();
            Path root = Paths.get("src/main/java");
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                    String name = root.relativize(file).toString().replace(".java", "").replace(File.separatorChar, '.');
                    for (Field field : Class.forName(name).getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                            field.setAccessible(true);
                            statics.put(field, field.get(null));
                        }
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> field : statics.entrySet()) {
            if (field.getValue() instanceof Collection) {
                ((Collection<?>) field.getValue()).clear();
            } else if (field.getValue() instanceof Map) {
                ((Map<?, ?>) field.getValue()).clear();
            }
            field.getKey().set(null, field.getValue());
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SecurePreferences prefs() {
        return new SecurePreferences(app(), CONSTANTS.PREFS_NAME, CONSTANTS.PREFS_SECURE_KEY, true);
    }

    /** The stand-in's row of the user with this id, as it holds it now. */
    protected static JSONObject user(int id) {
        JSONArray users = BackendServer.table("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optInt("id") == id) {
                return users.optJSONObject(i);
            }
        }
        throw new AssertionError("no user " + id);
    }

    /** Signs that user in as a login does: the server's row of the user, and the nationalities. */
    protected static void signIn(int id) {
        PARSER.parseCurrentUser(user(id));
        PARSER.parseCitizenships(BackendServer.table("citizenships"));
    }

    /** The tracking hits of the button (and of the content, when one is given) that the stand-in kept. */
    protected static int tracked(int button, int... content) {
        JSONArray hits = BackendServer.table("tracking");
        int count = 0;
        for (int i = 0; i < hits.length(); i++) {
            JSONObject hit = hits.optJSONObject(i);
            if (hit.optInt("idButton") == button && (content.length == 0 || hit.optInt("idContent") == content[0])) {
                count++;
            }
        }
        return count;
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the activity that the app's intent starts, which must be of that type. */
    protected static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the screen has started once the main looper is idle, or null. */
    protected static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the view; gives the activity that this started, or null. */
    protected static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return next(activity);
    }

    /** Waits until the screen starts another one (a reply may make it do so later), of that type, and gives it. */
    protected static Intent started(Activity activity, Class<?> type) throws InterruptedException {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the stand-in has kept a tracking hit of the button. */
    protected static void waitForTracking(int button) throws InterruptedException {
        waitUntil(() -> tracked(button) > 0);
    }

    /** The main menu, with what it opens by itself (the first-access comparator) set aside. */
    protected static MainMenuActivity menu() {
        MainMenuActivity menu = open(MainMenuActivity.class);
        shadowOf(menu).clearNextStartedActivities();
        return menu;
    }

    /** Runs LoadingActivity with the intent and opens the screen it leads to, which must be of that type. */
    protected static <T extends Activity> T load(Intent toLoading, Class<T> type) throws InterruptedException {
        return open(started(open(toLoading, LoadingActivity.class), type), type);
    }

    /** Taps the main menu's button and opens the screen it leads to, through LoadingActivity when it goes there. */
    protected static <T extends Activity> ActivityController<T> fromMenu(int button, Class<T> type) throws InterruptedException {
        return fromMenu(menu(), button, type);
    }

    /** The same, from that menu. */
    protected static <T extends Activity> ActivityController<T> fromMenu(Activity menu, int button, Class<T> type) throws InterruptedException {
        Intent intent = click(menu, button);
        if (intent.getComponent().getClassName().equals(LoadingActivity.class.getName())) {
            intent = started(open(intent, LoadingActivity.class), type);
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lays the list out on a tall screen and gives its row at the position (headers aside). */
    protected static View laidOutRow(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position + list.getHeaderViewsCount());
    }

    protected static void type(Activity activity, int id, String text) {
        type((TextView) activity.findViewById(id), text);
    }

    protected static void type(Dialog dialog, int id, String text) {
        type((TextView) dialog.findViewById(id), text);
    }

    /** Types into the field as a keyboard does: selects what it holds, deletes it, then one key at a time. */
    protected static void type(TextView field, String text) {
        InputConnection keyboard = keyboard(field);
        keyboard.setSelection(0, field.length());
        keyboard.commitText("", 1);
        for (char key : text.toCharArray()) {
            keyboard.commitText(String.valueOf(key), 1);
        }
    }

    /** Presses the keyboard's delete key in the field: the character before its cursor goes. */
    protected static void backspace(TextView field) {
        keyboard(field).deleteSurroundingText(1, 0);
    }

    private static InputConnection keyboard(TextView field) {
        field.requestFocus();
        return field.onCreateInputConnection(new EditorInfo());
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void assertToast(int text) {
        assertEquals(app().getString(text), ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the latest toast shows that text (a reply may bring it). */
    protected static void waitForToast(int text) throws InterruptedException {
        waitUntil(() -> app().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Lets the app run until the condition holds, its clock moving a frame per 10 ms round (frames are
     * drawn even while a test holds the choreographer paused, and a pending layout holds the main
     * thread's other messages back until then; the games' timers stay far from running out); fails
     * after about 10 s.
     */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            passTime(FRAME);
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("condition not met within 10 s");
    }

    /** Lets the app's clock run for this long, a frame at a time (the games' timers are animations). */
    protected static void passTime(Duration time) {
        for (long ms = 0; ms < time.toMillis(); ms += FRAME.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        }
    }
}
