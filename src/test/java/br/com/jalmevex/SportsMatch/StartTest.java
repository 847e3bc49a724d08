/*
 * Drives the app's start-up and sign-in screens under Robolectric. Tests seed shared preferences,
 * the package info, the connectivity shadow or the backend server, walk from the splash to the
 * screen it launches, then click views and assert toasts, started intents, tracking ids and what
 * was saved. splashTo and openLogin give the usual entry path; openLogin sets show_tutorial to
 * FALSE so the splash goes straight on. signIn and signUp reset the toast shadow before filling
 * the fields, so each toast assertion that follows sees only that attempt's result.
 */
package br.com.jalmevex.SportsMatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import informations.CitizenshipInformation;
import informations.UserInformation;
import testing.AppTest;
import utils.TRACKING;
import utils.UTILS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (splash, tutorial, version notice) and sign-in, up to the main menu.
 */
public class StartTest extends AppTest {

    // ---- jobs ----

    @Test
    public void firstRunGoesThroughTheTutorialBackToTheSplashAndOnToLogin() throws Exception {
        // The intent the splash launched for the tutorial is kept so a second tutorial can be
        // opened from it later, to test the last page's button.
        Intent tutorial = started(open(SplashScreenActivity.class), TutorialActivity.class);
        assertEquals("the first menu visit opens the comparator", "TRUE", prefs().getString("first_access_home_comparator", ""));
        Activity skip = open(tutorial, TutorialActivity.class);
        skip.findViewById(R.id.btnSkip).performClick();
        // Skip leads back to the splash, not straight to login. That new splash then continues to
        // login as it would on any later start.
        Activity splash = open(started(skip, SplashScreenActivity.class), SplashScreenActivity.class);
        // The tutorial finishes itself when skipped, so Back from the splash cannot return to it.
        assertTrue(skip.isFinishing());
        started(splash, LoginActivity.class);
        // The skip click is checked through its tracking id with a wait rather than an immediate
        // assertion.
        waitForTracking(TRACKING.BTN_ID_SKIP_TUTORIAL);

        // from the last page, start-to-compare leaves the same way
        Activity last = open(tutorial, TutorialActivity.class);
        ((ViewPager) last.findViewById(R.id.pager)).setCurrentItem(4);
        // Index 4 is the last page. Its start-to-compare button is only found after the pager has
        // built that page, so the test waits for the view before clicking it.
        waitUntil(() -> last.findViewById(R.id.btnStartToCompare) != null);
        last.findViewById(R.id.btnStartToCompare).performClick();
        started(last, SplashScreenActivity.class);
        waitForTracking(TRACKING.BTN_ID_START_TO_COMPARE);
    }

    @Test
    public void emailLoginChecksTheFieldsAndTheCredentialsThenReachesTheMainMenu() throws Exception {
        Activity login = openLogin();
        // A malformed email and a four-character password are rejected before any request is made,
        // so their toasts are asserted immediately.
        signIn(login, "ana@example", "ana12345");
        assertToast(R.string.error_invalid_email);
        signIn(login, "ana@example.com", "ana1");
        assertToast(R.string.error_invalid_password);
        // Well-formed but wrong credentials get past the local checks and are refused by the
        // backend. That toast comes later and is waited for.
        signIn(login, "ana@example.com", "wrong123");
        waitForToast(R.string.error_invalid_email_or_password);

        // A successful login fills UserInformation, stores the typed email in previous_email and
        // stores the user JSON, including its token, in autologin_data.
        signIn(login, "ana@example.com", "ana12345");
        started(login, MainMenuActivity.class);
        assertEquals("Ana", UserInformation.getUserData().getNickname());
        assertEquals("ana@example.com", prefs().getString("previous_email", ""));
        assertEquals("token-ana-1", new JSONObject(prefs().getString("autologin_data", "")).getString("token"));
    }

    @Test
    public void aSavedLoginSignsInOnTheNextStartWithoutAskingTheServer() throws Exception {
        // Turning the tutorial off and seeding autologin_data with user 1's JSON lets the login
        // screen sign in from storage.
        prefs().put("show_tutorial", "FALSE");
        prefs().put("autologin_data", user(1).toString());
        Activity login = splashTo(LoginActivity.class);
        // The login screen finishes at once and hands over to the menu. The token it sets comes
        // from the seeded JSON.
        assertTrue(login.isFinishing());
        started(login, MainMenuActivity.class);
        assertEquals("token-ana-1", UserInformation.getUserData().getToken());
    }

    @Test
    public void signUpChecksEachFieldThenReachesTheMainMenu() throws Exception {
        Activity login = openLogin();
        // Spinner index 1 for nationality must exist before the sign-up form is filled, so the
        // test waits until the citizenship list is registered.
        waitUntil(CitizenshipInformation::hasCitizenshipRegistered);
        login.findViewById(R.id.btnRegister).performClick();
        Dialog d = ShadowDialog.getLatestDialog();

        // Each call changes one field of an otherwise valid form and asserts the matching local
        // error. The bad fields are a one-letter nickname, an email with no domain, mismatched
        // emails, gender position 0, an impossible birth date, nationality position 0,
        // four-character passwords and mismatched passwords. Position 0 of both spinners counts as
        // no choice.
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
        // An email the backend already holds passes every local check and is refused by the
        // server. The dialog stays open, so the same dialog is reused below.
        waitForToast(R.string.error_invalid_email_or_password);
        assertTrue(d.isShowing());

        // the birth date, typed key by key and a digit deleted, shows through the DD/MM/YYYY mask
        EditText birth = (EditText) d.findViewById(R.id.inputSignUpBirthDate);
        // The mask fills DD, MM and the first year digit from the five typed digits and leaves Y
        // in the remaining year places. One backspace removes the last typed digit and restores
        // its Y.
        type(birth, "18041");
        assertEquals("18/04/1YYY", birth.getText().toString());
        backspace(birth);
        assertEquals("18/04/YYYY", birth.getText().toString());

        // A complete, valid form signs the new user in. In autologin_data the birth date, typed as
        // DDMMYYYY digits, is stored as year-month-day joined by dashes.
        signUp(d, "João", "joao@example.com", "joao@example.com", 1, "18041995", 1, "joao1234", "joao1234");
        started(login, MainMenuActivity.class);
        JSONObject saved = new JSONObject(prefs().getString("autologin_data", ""));
        assertEquals("João", saved.getString("nickname"));
        assertEquals("1995-04-18", saved.getString("dn"));
    }

    @Test
    public void forgottenPasswordAsksTheServerForAKnownEmail() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.btnForgotPassword).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // An email without a domain is refused locally, and the dialog stays open for another try.
        type(d, R.id.inputRecoverEmail, "carla@");
        d.findViewById(R.id.btnRecover).performClick();
        assertToast(R.string.error_invalid_email);
        assertTrue(d.isShowing());

        // A valid email closes the dialog at once. The confirmation toast arrives later, so it is
        // waited for.
        type(d, R.id.inputRecoverEmail, "carla@example.com");
        d.findViewById(R.id.btnRecover).performClick();
        assertFalse(d.isShowing());
        waitForToast(R.string.check_your_email);
    }

    @Test
    public void twitterLoginSignsInTheAccountOfTheSignInServiceAndReusesItsSession() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.ibtnSignInTwitter2).performClick();
        started(login, MainMenuActivity.class);
        assertEquals("Bruno", UserInformation.getUserData().getNickname());

        // the next tap reuses the active session
        UserInformation.ClearUserData(app());
        Activity again = open(LoginActivity.class);
        again.findViewById(R.id.ibtnSignInTwitter2).performClick();
        started(again, MainMenuActivity.class);
        assertEquals("Bruno", UserInformation.getUserData().getNickname());
    }

    @Test
    public void forcedReloginNoticeDropsTheSavedLogin() throws Exception {
        prefs().put("autologin_data", user(1).toString());
        // The token-message extra marks a forced relogin. Even with a saved login the screen
        // neither finishes nor starts anything, and it blanks autologin_data to an empty string;
        // the null default in the read shows the key was rewritten rather than removed.
        Activity login = open(new Intent(app(), LoginActivity.class).putExtra(LoginActivity.BUNDLE_KEY_TOKEN_MESSAGE, true), LoginActivity.class);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", prefs().getString("autologin_data", null));

        // The notice shows the relogin error, and its button dismisses the dialog.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.error_login_again), text(notice, R.id.txtWarning));
        notice.findViewById(R.id.btnGotIt).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void versionNoticeOffersTheDownload() throws Exception {
        prefs().put("show_tutorial", "FALSE");
        // With versionName set to 0.9, the splash leads to ExtraActivity with the version error.
        // txtVersion shows the name after the word Version.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        Activity extra = splashTo(ExtraActivity.class);
        assertEquals(app().getString(R.string.version_check_error), text(extra, R.id.txtMsg));
        assertEquals("Version 0.9", text(extra, R.id.txtVersion));

        // The download link fires an ACTION_VIEW intent whose data is ExtraActivity.URL, and the
        // click is tracked.
        Intent download = click(extra, R.id.txtDownload);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(ExtraActivity.URL, download.getDataString());
        waitForTracking(TRACKING.BTN_ID_VERSION_SCREEN_DOWNLOAD);
    }

    @Test
    public void noConnectionNoticeRetriesTheSplashOnceTheConnectionIsBack() throws Exception {
        prefs().put("show_tutorial", "FALSE");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the splash report no connection. The original NetworkInfo is
        // kept so it can be restored before the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity extra = splashTo(ExtraActivity.class);
        assertEquals(app().getString(R.string.error_no_connection), text(extra, R.id.txtMsg));
        // In this state the same txtDownload view is the retry link, and its text carries exactly
        // one underline span.
        Spanned retryLink = (Spanned) ((TextView) extra.findViewById(R.id.txtDownload)).getText();
        assertEquals("Try again", retryLink.toString());
        assertEquals(1, retryLink.getSpans(0, retryLink.length(), UnderlineSpan.class).length);

        shadowOf(cm).setActiveNetworkInfo(network);
        extra.findViewById(R.id.txtDownload).performClick();
        // The retry relaunches the splash with exactly NO_HISTORY and CLEAR_TOP and no other
        // flags.
        Intent retry = started(extra, SplashScreenActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP, retry.getFlags());
        waitForTracking(TRACKING.BTN_ID_TENTAR_NOVAMENTE);
    }

    @Test
    public void failedVersionCheckCanBeRetried() throws Exception {
        prefs().put("show_tutorial", "FALSE");
        // Stopping the backend makes the version check end on the server-busy message. Restarting
        // it at server_url before the retry click lets the new splash reach the server.
        BackendServer.stop();
        Activity extra = splashTo(ExtraActivity.class);
        assertEquals(app().getString(R.string.error_server_busy), text(extra, R.id.txtMsg));

        BackendServer.start(app().getString(R.string.server_url));
        extra.findViewById(R.id.txtDownload).performClick();
        started(extra, SplashScreenActivity.class);
        waitForTracking(TRACKING.BTN_ID_VERSION_SCREEN_TRY_AGAIN);
    }

    @Test
    public void signUpSignsTheNewUserInAsLoginDoes() throws Exception {
        Activity login = openLogin();
        waitUntil(CitizenshipInformation::hasCitizenshipRegistered);
        login.findViewById(R.id.btnRegister).performClick();
        signUp(ShadowDialog.getLatestDialog(), "João", "joao@example.com", "joao@example.com", 1, "18041995", 1, "joao1234", "joao1234");
        started(login, MainMenuActivity.class);
        assertTrue("the menu is told of the new sign-in", UTILS.isUserLoggedIn());
    }

    @Test
    public void downloadWithNoAppForTheStoreLinkShowsAnErrorAndTheNoticeStays() throws Exception {
        prefs().put("show_tutorial", "FALSE");
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        Activity extra = splashTo(ExtraActivity.class);
        // With checkActivities on, Robolectric throws when no activity resolves a started intent.
        // The download click therefore fails, the app shows its generic error toast, and the
        // notice stays open.
        shadowOf(app()).checkActivities(true);
        extra.findViewById(R.id.txtDownload).performClick();
        assertToast(R.string.error_an_error_has_occurred);
        assertFalse(extra.isFinishing());
    }

    @Test
    public void tutorialBackgroundSlidesOnFromWherePreviousPageLeftIt() {
        TutorialActivity tutorial = open(TutorialActivity.class);
        View background = tutorial.findViewById(R.id.bgMove);
        // The background is five pages wide, so one page is its width divided by five. A zero
        // width would prove nothing, and a 720 px page could not tell an offset from the measured
        // width apart from a fixed one.
        int page = background.getWidth() / 5;
        assertTrue("a page is not 720 px wide here", page > 0 && page != 720);
        // Moving to page 1 and then page 2 makes page 2's slide start where page 1 left the
        // background, one page to the left.
        tutorial.pager.setCurrentItem(1);
        tutorial.pager.setCurrentItem(2);
        // Idling the main looper runs the queued page changes so the animation is attached to the
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        Animation slide = background.getAnimation();
        // The slide is initialised with the view's size and sampled at its start time. Its X
        // translation must be minus one page within half a pixel; for a width of 1000 px that is
        // -200.
        slide.initialize(background.getWidth(), background.getHeight(), background.getWidth(), background.getHeight());
        Transformation start = new Transformation();
        slide.setStartTime(0);
        slide.getTransformation(0, start);
        float[] values = new float[9];
        start.getMatrix().getValues(values);
        assertEquals(-page, values[Matrix.MTRANS_X], 0.5f);
    }

    // ---- helpers ----

    /** The login screen as the app reaches it: through the splash, which starts the Twitter Kit. */
    private static Activity openLogin() throws Exception {
        prefs().put("show_tutorial", "FALSE");
        return splashTo(LoginActivity.class);
    }

    /** Starts the app (the splash) and opens the screen it leads to, which must be of that type. */
    private static <T extends Activity> T splashTo(Class<T> type) throws Exception {
        // The inner open starts the splash. started gives the intent the splash launched for the
        // given type, and the outer open starts it as that type.
        return open(started(open(SplashScreenActivity.class), type), type);
    }

    private static void signIn(Activity login, String email, String password) {
        // Resetting toasts first stops a toast from an earlier attempt from satisfying the next
        // assertion.
        ShadowToast.reset();
        type(login, R.id.inputSignInEmail, email);
        type(login, R.id.inputSignInPassword, password);
        login.findViewById(R.id.btnSignIn).performClick();
    }

    /**
     * gender and nationality are spinner positions, with 0 being the no-choice entry. The birth
     * date is typed as bare digits into the masked field.
     */
    private static void signUp(Dialog d, String name, String email, String confirmEmail, int gender, String birth,
                               int nationality, String password, String confirmPassword) {
        ShadowToast.reset();
        type(d, R.id.inputSignUpName, name);
        type(d, R.id.inputSignUpEmail, email);
        type(d, R.id.inputSignUpConfirmEmail, confirmEmail);
        ((Spinner) d.findViewById(R.id.spinnerGenre)).setSelection(gender);
        type(d, R.id.inputSignUpBirthDate, birth);
        ((Spinner) d.findViewById(R.id.spinnerNacionality)).setSelection(nationality);
        type(d, R.id.inputSignUpPassword, password);
        type(d, R.id.inputSignUpConfirmPassword, confirmPassword);
        d.findViewById(R.id.btnSignUp).performClick();
    }
}
