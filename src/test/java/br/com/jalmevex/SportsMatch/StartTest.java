package br.com.jalmevex.SportsMatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;
import backend.Data;
import informations.CitizenshipInformation;
import informations.UserInformation;
import testing.AppTest;
import utils.CONSTANTS;
import utils.SecurePreferences;
import utils.TRACKING;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 3: the app's start (splash, tutorial, version notice) and sign-in, up to the main menu.
 */
public class StartTest extends AppTest {

    static final String ANA = "{\"id\":1,\"nickname\":\"Ana\",\"email\":\"ana@example.com\",\"token\":\"token-ana-1\",\"score\":1250,\"coins\":40,\"rank\":2}";

    // ---- jobs ----

    @Test
    public void firstRunGoesThroughTheTutorialBackToTheSplashAndOnToLogin() throws Exception {
        Intent tutorial = started(open(new Intent(context(), SplashScreenActivity.class)), TutorialActivity.class);
        assertEquals("the first menu visit opens the comparator", "TRUE", prefs().getString("first_access_home_comparator", ""));
        Activity skip = open(tutorial);
        click(skip, R.id.btnSkip);
        Activity splash = open(started(skip, SplashScreenActivity.class));
        assertTrue(skip.isFinishing());
        started(splash, LoginActivity.class);
        waitForTracking(TRACKING.BTN_ID_SKIP_TUTORIAL);

        // from the last page, start-to-compare leaves the same way
        Activity last = open(tutorial);
        ((ViewPager) last.findViewById(R.id.pager)).setCurrentItem(4);
        waitUntil(() -> last.findViewById(R.id.btnStartToCompare) != null);
        click(last, R.id.btnStartToCompare);
        started(last, SplashScreenActivity.class);
        waitForTracking(TRACKING.BTN_ID_START_TO_COMPARE);
    }

    @Test
    public void emailLoginChecksTheFieldsAndTheCredentialsThenReachesTheMainMenu() throws Exception {
        Activity login = openLogin();
        signIn(login, "ana@example", "ana12345");
        assertToast(R.string.error_invalid_email);
        signIn(login, "ana@example.com", "ana1");
        assertToast(R.string.error_invalid_password);
        signIn(login, "ana@example.com", "wrong123");
        waitForToast(R.string.error_invalid_email_or_password);

        signIn(login, "ana@example.com", "ana12345");
        started(login, MainMenuActivity.class);
        assertEquals("Ana", UserInformation.getUserData().getNickname());
        assertEquals("ana@example.com", prefs().getString("previous_email", ""));
        assertEquals("token-ana-1", new JSONObject(prefs().getString("autologin_data", "")).getString("token"));
    }

    @Test
    public void aSavedLoginSignsInOnTheNextStartWithoutAskingTheServer() throws Exception {
        prefs().put("show_tutorial", "FALSE");
        prefs().put("autologin_data", ANA);
        Activity login = open(started(open(new Intent(context(), SplashScreenActivity.class)), LoginActivity.class));
        assertTrue(login.isFinishing());
        started(login, MainMenuActivity.class);
        assertEquals("token-ana-1", UserInformation.getUserData().getToken());
    }

    @Test
    public void signUpChecksEachFieldThenReachesTheMainMenu() throws Exception {
        Activity login = openLogin();
        waitUntil(CitizenshipInformation::hasCitizenshipRegistered);
        click(login, R.id.btnRegister);
        Dialog d = ShadowDialog.getLatestDialog();

        signUp(d, "A", "joao@example.com", "joao@example.com", 1, "", 1, "joao1234", "joao1234");
        assertToast(R.string.error_invalid_nickname);
        signUp(d, "João", "joao@", "joao@", 1, "", 1, "joao1234", "joao1234");
        assertToast(R.string.error_invalid_email);
        signUp(d, "João", "joao@example.com", "joao@example.org", 1, "", 1, "joao1234", "joao1234");
        assertToast(R.string.error_email_doesnt_match);
        signUp(d, "João", "joao@example.com", "joao@example.com", 0, "", 1, "joao1234", "joao1234");
        assertToast(R.string.error_select_gender);
        signUp(d, "João", "joao@example.com", "joao@example.com", 1, "31022000", 1, "joao1234", "joao1234");
        assertToast(R.string.error_invalid_birth_date);
        signUp(d, "João", "joao@example.com", "joao@example.com", 1, "", 0, "joao1234", "joao1234");
        assertToast(R.string.error_select_your_nacionality);
        signUp(d, "João", "joao@example.com", "joao@example.com", 1, "", 1, "joao", "joao");
        assertToast(R.string.error_no_spacing_password);
        signUp(d, "João", "joao@example.com", "joao@example.com", 1, "", 1, "joao1234", "joao4321");
        assertToast(R.string.error_password_doesnt_match);

        // a taken email: the server refuses it and the dialog comes back as it was
        signUp(d, "João", "ana@example.com", "ana@example.com", 1, "18041995", 1, "joao1234", "joao1234");
        waitForToast(R.string.error_invalid_email_or_password);
        assertTrue(d.isShowing());

        signUp(d, "João", "joao@example.com", "joao@example.com", 1, "18041995", 1, "joao1234", "joao1234");
        started(login, MainMenuActivity.class);
        JSONObject saved = new JSONObject(prefs().getString("autologin_data", ""));
        assertEquals("João", saved.getString("nickname"));
        assertEquals("1995-04-18", saved.getString("dn"));
    }

    @Test
    public void forgottenPasswordAsksTheServerForAKnownEmail() throws Exception {
        Activity login = openLogin();
        click(login, R.id.btnForgotPassword);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.inputRecoverEmail)).setText("carla@");
        d.findViewById(R.id.btnRecover).performClick();
        assertToast(R.string.error_invalid_email);
        assertTrue(d.isShowing());

        ((EditText) d.findViewById(R.id.inputRecoverEmail)).setText("carla@example.com");
        d.findViewById(R.id.btnRecover).performClick();
        assertFalse(d.isShowing());
        waitForToast(R.string.check_your_email);
    }

    @Test
    public void twitterLoginSignsInTheAccountOfTheSignInServiceAndReusesItsSession() throws Exception {
        Activity login = openLogin();
        click(login, R.id.ibtnSignInTwitter2);
        started(login, MainMenuActivity.class);
        assertEquals("Bruno", UserInformation.getUserData().getNickname());

        // the next tap reuses the active session
        UserInformation.ClearUserData(context());
        Activity again = open(new Intent(context(), LoginActivity.class));
        click(again, R.id.ibtnSignInTwitter2);
        started(again, MainMenuActivity.class);
        assertEquals("Bruno", UserInformation.getUserData().getNickname());
    }

    @Test
    public void forcedReloginNoticeDropsTheSavedLogin() throws Exception {
        prefs().put("autologin_data", ANA);
        Activity login = open(new Intent(context(), LoginActivity.class).putExtra(LoginActivity.BUNDLE_KEY_TOKEN_MESSAGE, true));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", prefs().getString("autologin_data", null));

        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.error_login_again), ((TextView) notice.findViewById(R.id.txtWarning)).getText().toString());
        notice.findViewById(R.id.btnGotIt).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void versionNoticeOffersTheDownload() throws Exception {
        prefs().put("show_tutorial", "FALSE");
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
        Activity extra = open(started(open(new Intent(context(), SplashScreenActivity.class)), ExtraActivity.class));
        assertEquals(context().getString(R.string.version_check_error), text(extra, R.id.txtMsg));
        assertEquals("Version 0.9", text(extra, R.id.txtVersion));

        click(extra, R.id.txtDownload);
        Intent download = shadowOf(extra).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(ExtraActivity.URL, download.getDataString());
        waitForTracking(TRACKING.BTN_ID_VERSION_SCREEN_DOWNLOAD);
    }

    @Test
    public void noConnectionNoticeRetriesTheSplashOnceTheConnectionIsBack() throws Exception {
        prefs().put("show_tutorial", "FALSE");
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity extra = open(started(open(new Intent(context(), SplashScreenActivity.class)), ExtraActivity.class));
        assertEquals(context().getString(R.string.error_no_connection), text(extra, R.id.txtMsg));

        shadowOf(cm).setActiveNetworkInfo(network);
        click(extra, R.id.txtDownload);
        Intent retry = started(extra, SplashScreenActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP, retry.getFlags());
        waitForTracking(TRACKING.BTN_ID_TENTAR_NOVAMENTE);
    }

    @Test
    public void failedVersionCheckCanBeRetried() throws Exception {
        prefs().put("show_tutorial", "FALSE");
        BackendServer.stop();
        Activity extra = open(started(open(new Intent(context(), SplashScreenActivity.class)), ExtraActivity.class));
        assertEquals(context().getString(R.string.error_server_busy), text(extra, R.id.txtMsg));

        BackendServer.start(context().getString(R.string.server_url));
        click(extra, R.id.txtDownload);
        started(extra, SplashScreenActivity.class);
        waitForTracking(TRACKING.BTN_ID_VERSION_SCREEN_TRY_AGAIN);
    }

    // ---- helpers (MainMenuTest uses them too) ----

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SecurePreferences prefs() {
        return new SecurePreferences(context(), CONSTANTS.PREFS_NAME, CONSTANTS.PREFS_SECURE_KEY, true);
    }

    /** The login screen as the app reaches it: through the splash, which starts the Twitter Kit. */
    private Activity openLogin() throws Exception {
        prefs().put("show_tutorial", "FALSE");
        return open(started(open(new Intent(context(), SplashScreenActivity.class)), LoginActivity.class));
    }

    static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Waits until the screen starts another one, checks which, and gives its intent. */
    Intent started(Activity from, Class<?> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void signIn(Activity login, String email, String password) {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.inputSignInEmail)).setText(email);
        ((EditText) login.findViewById(R.id.inputSignInPassword)).setText(password);
        click(login, R.id.btnSignIn);
    }

    private static void signUp(Dialog d, String name, String email, String confirmEmail, int gender, String birth,
                               int nationality, String password, String confirmPassword) {
        ShadowToast.reset();
        ((EditText) d.findViewById(R.id.inputSignUpName)).setText(name);
        ((EditText) d.findViewById(R.id.inputSignUpEmail)).setText(email);
        ((EditText) d.findViewById(R.id.inputSignUpConfirmEmail)).setText(confirmEmail);
        ((Spinner) d.findViewById(R.id.spinnerGenre)).setSelection(gender);
        ((EditText) d.findViewById(R.id.inputSignUpBirthDate)).setText(birth);
        ((Spinner) d.findViewById(R.id.spinnerNacionality)).setSelection(nationality);
        ((EditText) d.findViewById(R.id.inputSignUpPassword)).setText(password);
        ((EditText) d.findViewById(R.id.inputSignUpConfirmPassword)).setText(confirmPassword);
        d.findViewById(R.id.btnSignUp).performClick();
    }

    static void assertToast(int text) {
        assertEquals(context().getString(text), ShadowToast.getTextOfLatestToast());
    }

    void waitForToast(int text) throws InterruptedException {
        waitUntil(() -> context().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the backend stand-in has kept a tracking hit of that button. */
    void waitForTracking(int button) throws Exception {
        Field field = BackendServer.class.getDeclaredField("data");
        field.setAccessible(true);
        JSONArray hits = ((Data) field.get(null)).list("tracking");
        waitUntil(() -> {
            for (int i = 0; i < hits.length(); i++) {
                if (hits.optJSONObject(i).optInt("idButton") == button) {
                    return true;
                }
            }
            return false;
        });
    }
}
