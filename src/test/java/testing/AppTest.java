package testing;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import br.com.jalmevex.SportsMatch.R;
import informations.UserInformation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base class of the app's tests: runs the backend stand-in, and before each test reloads its data and
 * empties the app's preferences and the static informations.* state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start(context.getString(R.string.server_url));
        BackendServer.reset();

        String[] prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        if (prefs != null) {
            for (String file : prefs) {
                context.getSharedPreferences(file.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
            }
        }

        // Every static field of the informations package: lists and maps emptied, the rest unset.
        for (String file : new File(UserInformation.class.getResource("").toURI()).list()) {
            for (Field field : Class.forName("informations." + file.replace(".class", "")).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else {
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper's tasks until the condition holds; fails after about 10 s. */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("condition not met within 10 s");
    }
}
