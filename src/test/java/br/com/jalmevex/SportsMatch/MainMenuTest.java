/*
 * Walks the main menu and LoadingActivity under Robolectric against the test BackendServer: each
 * menu route, the top bar and home lists, the sport switch, account changes, late replies, the
 * score refresh, notification routing, a refused token, and loading successes and failures. Tests
 * read static state of MainMenuActivity and the Information classes, so they poll those flags and
 * lists instead of sleeping. leave and comeBack go in pairs: leave stops the controller and marks
 * its window stopped, and comeBack clears that mark before restarting so the menu lays out again.
 * The loading helpers build one intent carrying every extra any route reads, so each screen key
 * runs from the same intent.
 */
package br.com.jalmevex.SportsMatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import informations.CuriosityInformation;
import informations.NewsInformation;
import informations.PlayersInformation;
import informations.UserInformation;
import testing.AppTest;
import utils.AsyncOperation;
import utils.PARSER;
import utils.TRACKING;
import views.TopBarStyle6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu (what it shows, where it leads) and every route of LoadingActivity.
 */
public class MainMenuTest extends AppTest {

    // ---- jobs ----

    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenOfTheMenuOpensAndBackReturns() throws Exception {
        // Each row pairs a menu button id with the activity its tap must start; the three timeline
        // buttons share one class.
        Object[][] routes = {
                {R.id.btnFriendly, FriendlySelectionActivity.class}, {R.id.btnResearches, ResearchesActivity.class},
                {R.id.btnWorldMap, WorldMapActivity.class}, {R.id.btnRandomMatch, RandomMatchGameActivity.class},
                {R.id.btnDilemmas, DilemmasActivity.class}, {R.id.btnCuriosities, CuriositiesActivity.class},
                {R.id.btnPlayoffs, PlayoffsActivity.class}, {R.id.btnTimelineTeams, TimelineActivity.class},
                {R.id.btnTimelineSports, TimelineActivity.class}, {R.id.btnTimelineLive, TimelineActivity.class},
                {R.id.btnNews, NewsActivity.class}, {R.id.btnAchievements, AchievementsActivity.class},
                {R.id.btnSettings, SettingsActivity.class}, {R.id.btnBlurGame, BlurGameActivity.class},
                {R.id.btnHomeComparator, HomeComparatorActivity.class}, {R.id.btnSendQuestion, SendQuestionActivity.class},
                {R.id.btnRanking, RankingActivity.class}, {R.id.btnEditPicture, ProfileActivity.class}};
        signIn(1);
        Activity menu = open(MainMenuActivity.class);
        for (Object[] route : routes) {
            // This cast of route[1] is unchecked, which is why the method suppresses that warning.
            Class<? extends Activity> type = (Class<? extends Activity>) route[1];
            ActivityController<? extends Activity> controller = fromMenu(menu, (Integer) route[0], type);
            Activity screen = controller.get();
            // Back counts as returning if the screen either finishes or starts the menu again.
            screen.onBackPressed();
            Intent back = shadowOf(screen).getNextStartedActivity();
            assertTrue(type + " returns", screen.isFinishing()
                    || back != null && back.getComponent().getClassName().equals(MainMenuActivity.class.getName()));
            // the screen is left as the system leaves it (a game's timer stops when it is destroyed);
            // what it started on its own is not this walk's concern
            controller.pause().stop();
            // Only finished screens are destroyed; the others stay stopped, as the system would
            // leave them.
            if (screen.isFinishing()) {
                controller.destroy();
            }
            // Each getNextStartedActivity call takes one intent off the screen's queue, so the
            // loop drains it and nothing from this screen is seen in the next route.
            while (shadowOf(screen).getNextStartedActivity() != null) {
                continue;
            }
        }
    }

    @Test
    public void onAPhoneTheTopBarLeavesTheGameButtonsInsideTheWindow() throws Exception {
        signIn(1);
        Activity menu = open(MainMenuActivity.class);
        View window = menu.getWindow().getDecorView();
        // The top bar must take less than a third of the window's height.
        assertTrue(menu.findViewById(R.id.topBar).getHeight() < window.getHeight() / 3);
        for (int id : new int[]{R.id.btnFriendly, R.id.btnRandomMatch, R.id.btnSendQuestion}) {
            View button = menu.findViewById(id);
            // Each button is scrolled into view, then its visible rect must have its full height
            // and end within the window.
            button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
            Rect shown = new Rect();
            assertTrue(button.getGlobalVisibleRect(shown) && shown.height() == button.getHeight() && shown.bottom <= window.getHeight());
            // Tapping it must then start some screen.
            button.performClick();
            assertNotNull(next(menu));
        }
    }

    @Test
    public void menuShowsTheUserTheHomeNewsAndTheFansHits() throws Exception {
        signIn(1);
        Activity menu = open(MainMenuActivity.class);
        TopBarStyle6 topBar = (TopBarStyle6) menu.findViewById(R.id.topBar);
        // The top bar shows the signed-in user's name, score, coins and ranking as plain text.
        assertEquals("Ana", topBar.getTxtUserName().getText().toString());
        assertEquals("1250", topBar.getTxtScore().getText().toString());
        assertEquals("40", topBar.getTxtCoins().getText().toString());
        assertEquals("2", topBar.getTxtRanking().getText().toString());

        // football's two home news, then "see all news"
        ViewPager pager = (ViewPager) menu.findViewById(R.id.pagerNews);
        // The page count alone is not enough: the page views are made later, so the wait also
        // needs the title view to exist.
        waitUntil(() -> pager.getAdapter().getCount() == 3 && pager.findViewById(R.id.txtNewsTitleOutter) != null);
        assertEquals("Derby ends in a draw at the Maracana", text(pager, R.id.txtNewsTitleOutter));

        // the fans' hits of football's athletes, most first, as a share of all
        LinearLayout hits = (LinearLayout) menu.findViewById(R.id.listFansHits);
        waitUntil(() -> hits.getChildCount() == 4);
        // The first row's name field holds the share as a percent with two decimals.
        assertEquals("42.11%", text(hits.getChildAt(0), R.id.txtAthleteName));
    }

    @Test
    public void choosingAnotherSportMakesTheScreensLoadForIt() throws Exception {
        signIn(1);
        Activity menu = open(MainMenuActivity.class);
        LinearLayout sports = (LinearLayout) menu.findViewById(R.id.llSports);
        // All four sport icons must be in place before the sports button shows the bar.
        waitUntil(() -> sports.getChildCount() == 4);
        ((TopBarStyle6) menu.findViewById(R.id.topBar)).getBtnSports().performClick();
        assertEquals(View.VISIBLE, sports.getVisibility());
        // The user's current sport is drawn at full alpha.
        assertEquals(1f, sports.getChildAt(0).getAlpha(), 0);

        // Tapping the second sport raises the three change flags, one each for players,
        // curiosities and news, and the wait needs all of them.
        sports.getChildAt(1).performClick();
        waitUntil(() -> MainMenuActivity.SPORT_CHANGED_PLAYERS && MainMenuActivity.SPORT_CHANGED_CURIOSITIES
                && MainMenuActivity.SPORT_CHANGED_NEWS);
        assertEquals(1f, sports.getChildAt(1).getAlpha(), 0);
        assertEquals(0.5f, sports.getChildAt(0).getAlpha(), 0);
        // The chosen sport goes to alpha 1 and the old one to 0.5, and the home news reload with
        // two items, id 7 first.
        waitUntil(() -> NewsInformation.getNewsHomeDataList().size() == 2 && NewsInformation.getNewsHomeDataList().get(0).getIdNoticia() == 7);

        // the server keeps the choice: the next menu shows basketball as the user's sport
        signIn(1);
        // A fresh menu for the same user shows the second sport at full alpha, read back from the
        // server.
        LinearLayout kept = (LinearLayout) open(MainMenuActivity.class).findViewById(R.id.llSports);
        waitUntil(() -> kept.getChildCount() == 4 && kept.getChildAt(1).getAlpha() == 1f);
    }

    @Test
    public void aNewSignInShowsItsUsersListsWhenTheMenuComesBack() throws Exception {
        signIn(1);
        // A controller is kept so the same menu instance can be stopped and brought back around
        // each account change.
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        ViewPager pager = (ViewPager) menu.findViewById(R.id.pagerNews);
        LinearLayout hits = (LinearLayout) menu.findViewById(R.id.listFansHits);
        LinearLayout sports = (LinearLayout) menu.findViewById(R.id.llSports);
        waitUntil(() -> hits.getChildCount() == 4 && sports.getChildCount() == 4 && sports.getChildAt(0).getAlpha() == 1f);

        // Profile > Change account: Carla, whose sport is tennis
        leave(controller);
        // While the menu is stopped, the profile sign-in swaps the user; the screen finishes once
        // the server accepts.
        ProfileSignInActivity change = open(ProfileSignInActivity.class);
        type(change, R.id.etxtEmail, "carla@example.com");
        type(change, R.id.etxtPass, "carla12345");
        change.findViewById(R.id.btnEnter).performClick();
        waitUntil(change::isFinishing);
        comeBack(controller);
        // On coming back the kept menu must reload for the new user: three hits, the third sport
        // at full alpha and that user's news title.
        waitUntil(() -> hits.getChildCount() == 3 && sports.getChildAt(2).getAlpha() == 1f
                && "A tenth title in Paris".equals(text(pager, R.id.txtNewsTitleOutter)));

        // Logout, then Ana signs in again on the login screen: football's lists come back
        leave(controller);
        // Logout gives the login intent; the new sign-in starts a menu, but the test returns to
        // the kept one to see it reload the first user's lists.
        Intent toLogin = click(open(ProfileActivity.class), R.id.btnLogout);
        Activity login = open(toLogin, LoginActivity.class);
        type(login, R.id.inputSignInEmail, "ana@example.com");
        type(login, R.id.inputSignInPassword, "ana12345");
        login.findViewById(R.id.btnSignIn).performClick();
        started(login, MainMenuActivity.class);
        comeBack(controller);
        waitUntil(() -> hits.getChildCount() == 4 && sports.getChildAt(0).getAlpha() == 1f && pager.getAdapter().getCount() == 3
                && "Derby ends in a draw at the Maracana".equals(text(pager, R.id.txtNewsTitleOutter)));
    }

    /** Stops the menu as a device does, where a stopped screen's window is laid out no more until it starts again. */
    private static void leave(ActivityController<MainMenuActivity> controller) {
        controller.pause().stop();
        // setWindowStopped is called by reflection on the decor view's parent, the window's view
        // root, to mark the window stopped.
        ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getParent(), "setWindowStopped",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    private static void comeBack(ActivityController<MainMenuActivity> controller) {
        // The stopped mark is cleared before restart and resume, the reverse of the order in
        // leave.
        ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getParent(), "setWindowStopped",
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        controller.restart().resume();
    }

    @Test
    public void repliesThatReachAClosedMenuChangeNothing() throws Exception {
        signIn(1);
        // the server answers nothing while the test holds its lock: the menu closes before its replies
        synchronized (BackendServer.class) {
            ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
            controller.get().onBackPressed();
            controller.pause().stop().destroy();
        }

        // calls run one after another: once a later one answers, the menu's replies have arrived
        boolean[] answered = new boolean[1];
        // This operation is only a marker: its CallHandler sets the flag and the other callbacks
        // ignore the reply.
        new AsyncOperation(open(Activity.class), 40, 0, new AsyncOperation.IAsyncOpCallback() {
            public void CallHandler(int opId, JSONObject response, boolean success) { answered[0] = true; }
            public void OnAsyncOperationSuccess(int opId, JSONObject response) { }
            public void OnAsyncOperationError(int opId, JSONObject response) { }
        }).execute();
        waitUntil(() -> answered[0]);
        // The home news list stays empty, so the replies that reached the destroyed menu were not
        // applied.
        assertTrue(NewsInformation.getNewsHomeDataList().isEmpty());
    }

    @Test
    public void afterAGameTheMenuRefreshesTheUsersScoreCoinsAndRank() throws Exception {
        // The user is parsed with zero score, coins and rank, and the refresh flag makes the menu
        // fetch them; the menu clears the flag when done.
        PARSER.parseCurrentUser(user(1).put("score", 0).put("coins", 0).put("rank", 0));
        MainMenuActivity.REFRESH_USER_INFO_REQUEST = true;
        Activity menu = open(MainMenuActivity.class);
        waitUntil(() -> !MainMenuActivity.REFRESH_USER_INFO_REQUEST);

        TopBarStyle6 topBar = (TopBarStyle6) menu.findViewById(R.id.topBar);
        assertEquals("1250", topBar.getTxtScore().getText().toString());
        assertEquals("40", topBar.getTxtCoins().getText().toString());
        assertEquals("2", topBar.getTxtRanking().getText().toString());
        // The refreshed score is also written back to the autologin data in preferences.
        assertEquals(1250, new JSONObject(prefs().getString("autologin_data", "")).getInt("score"));
    }

    @Test
    public void aNotificationIsActedOnOnceFromTheSplashThroughTheMenu() throws Exception {
        // The tutorial is off and a user is stored for autologin, so the splash can route through
        // loading to the menu.
        prefs().put("show_tutorial", "FALSE");
        prefs().put("autologin_data", user(1).toString());
        Bundle push = new Bundle();
        push.putString("type", "news");
        push.putInt("idNoticia", 5);
        // A news push makes the menu start LoadingActivity with the highlighted-news key, the news
        // id and the push tracking button id.
        ActivityController<MainMenuActivity> menu = fromNotification(push);
        Intent news = started(menu.get(), LoadingActivity.class);
        assertEquals(LoadingActivity.SCREEN_HOME_NEWS_HIGHLIGHTED, news.getIntExtra(LoadingActivity.LOADING_SCREEN_KEY, -1));
        assertEquals(5, news.getIntExtra("idNoticia", 0));
        assertEquals(TRACKING.BTN_ID_PUSH_ABRIR_NOTICIA, news.getIntExtra("btnIdKey", 0));
        // Resuming the menu again starts nothing, so the push is acted on once.
        menu.pause().resume();
        assertNull(shadowOf(menu.get()).getNextStartedActivity());

        // The same bundle with a comparator type makes the menu start the comparator and logs its
        // tracking id.
        push.putString("type", "comparator");
        started(fromNotification(push).get(), HomeComparatorActivity.class);
        waitForTracking(TRACKING.BTN_ID_PUSH_COMPARADOR);

        // Any other type, here promotion, only logs the normal push id.
        push.putString("type", "promotion");
        fromNotification(push);
        waitForTracking(TRACKING.BTN_ID_PUSH_NORMAL);
    }

    @Test
    public void aRefusedLoginSendsTheUserBackToSignIn() throws Exception {
        signIn(1);
        // A token the server refuses makes the menu start login with the token-message flag set
        // and finish itself.
        UserInformation.getUserData().setToken("token-expired");
        Activity menu = open(MainMenuActivity.class);
        Intent login = started(menu, LoginActivity.class);
        assertTrue(login.getBooleanExtra(LoginActivity.BUNDLE_KEY_TOKEN_MESSAGE, false));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void everyLoadingRouteReachesItsScreenWithTheDataItLoaded() throws Exception {
        signIn(1);
        // Each row is a screen key, the activity it must open and an extra that activity must
        // receive, or null where none is checked; keys 15 to 17 all open TimelineActivity.
        Object[][] routes = {
                {0, FriendlySelectionActivity.class, null}, {2, ResearchesActivity.class, "question"},
                {3, WorldMapActivity.class, "markers"}, {4, RandomMatchGameActivity.class, "players"},
                {5, DilemmasActivity.class, "question"}, {8, CuriositiesActivity.class, null},
                {9, PlayoffsActivity.class, "question"}, {10, FriendlyResultActivity.class, "result"},
                {11, RandomMatchResultActivity.class, "result"}, {12, BonusRoundActivity.class, "question"},
                {13, NewsActivity.class, "newsHighlighted"}, {15, TimelineActivity.class, "hashtags"},
                {16, TimelineActivity.class, "hashtags"}, {17, TimelineActivity.class, "hashtags"}};
        for (Object[] route : routes) {
            Intent target = load((Integer) route[0], (Class<?>) route[1]);
            if (route[2] != null) {
                assertNotNull(route[0] + " hands over " + route[2], target.getExtras().get((String) route[2]));
            }
        }
        // Key 4 hands over exactly two players, and key 17 sets timeline type 3.
        assertEquals(2, ((Object[]) load(4, RandomMatchGameActivity.class).getSerializableExtra("players")).length);
        assertEquals(3, load(17, TimelineActivity.class).getIntExtra("type", 0));
        // Loading also fills the players and curiosity stores on its way.
        assertTrue(PlayersInformation.getPlayersDataList().size() > 0);
        assertTrue(CuriosityInformation.hasCuriosityRegistered());
    }

    @Test
    public void aFailedLoadShowsItsErrorAndReturnsToTheMenu() throws Exception {
        signIn(1);
        BackendServer.stop();
        // With the server stopped, each key shows its own error; 10 and 11 share one message, as
        // do 15 to 17, and key 12 is not covered.
        int[][] errors = {
                {0, R.string.error_players_list}, {2, R.string.error_researches_not_found},
                {3, R.string.error_map_markers_not_found}, {4, R.string.error_players_not_found},
                {5, R.string.error_dilemmas_not_found}, {8, R.string.error_curiosities_not_found},
                {9, R.string.error_playoffs_not_found}, {10, R.string.error_match_players},
                {11, R.string.error_match_players}, {13, R.string.error_news_highlight_not_found},
                {15, R.string.error_retrieving_timeline}, {16, R.string.error_retrieving_timeline},
                {17, R.string.error_retrieving_timeline}};
        for (int[] error : errors) {
            // Toasts are reset for each key so assertToast checks only this key's message.
            ShadowToast.reset();
            Activity loading = open(loading(error[0]), LoadingActivity.class);
            started(loading, MainMenuActivity.class);
            assertToast(error[1]);
            assertTrue(loading.isFinishing());
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void onADenseScreenTheFirstHomeNewsPictureKeepsItsMargin() throws Exception {
        signIn(1);
        Activity menu = open(MainMenuActivity.class);
        ViewPager pager = (ViewPager) menu.findViewById(R.id.pagerNews);
        // On an xhdpi screen the first picture's left padding must still equal margin_10 converted
        // to pixels for that density.
        waitUntil(() -> pager.getAdapter().getCount() == 3 && pager.findViewById(R.id.imgNewsPicture) != null);
        assertEquals(menu.getResources().getDimensionPixelSize(R.dimen.margin_10), pager.findViewById(R.id.imgNewsPicture).getPaddingLeft());
    }

    // ---- helpers ----

    /** The app opened from a notification: splash, loading screen (key 18), main menu. */
    private static ActivityController<MainMenuActivity> fromNotification(Bundle push) throws Exception {
        // The push rides in the splash intent's pushBundle extra; the splash must pass it to
        // loading with the redirect key, and loading must start the menu, whose controller is
        // returned.
        Activity splash = open(new Intent(app(), SplashScreenActivity.class).putExtra("pushBundle", push), SplashScreenActivity.class);
        Intent loading = started(splash, LoadingActivity.class);
        assertEquals(LoadingActivity.SCREEN_REDIRECT_PUSH, loading.getIntExtra(LoadingActivity.LOADING_SCREEN_KEY, -1));
        Intent menu = started(open(loading, LoadingActivity.class), MainMenuActivity.class);
        return Robolectric.buildActivity(MainMenuActivity.class, menu).setup();
    }

    /** LoadingActivity's intent for that key, with the extras its callers give. */
    private static Intent loading(int screenKey) {
        // One intent carries every extra any route reads: two player ids, a pick, a news id and a
        // location.
        return new Intent(app(), LoadingActivity.class).putExtra(LoadingActivity.LOADING_SCREEN_KEY, screenKey)
                .putExtra("p1", 1).putExtra("p2", 2).putExtra("ps", 1).putExtra("idNoticia", 1)
                .putExtra("lat", -22.9).putExtra("lon", -43.2);
    }

    /** Runs LoadingActivity for the key; gives the screen it opens, which must be of that type. */
    private static Intent load(int screenKey, Class<?> type) throws InterruptedException {
        return started(open(loading(screenKey), LoadingActivity.class), type);
    }
}
