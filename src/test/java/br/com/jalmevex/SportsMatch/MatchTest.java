/*
 * Exercises the friendly comparison, the random match and their result screens under Robolectric
 * against the test BackendServer, checking lists, scores, dialogs and intents. Screens are reached
 * from the menu or through LoadingActivity intents carrying the p1, p2, ps and screenKey extras;
 * the result activity that loading starts is then opened. The random match pauses the
 * Choreographer so its timer moves only when the test advances the clock. Friendly rows are found
 * by player name through the adapter, and index reads the server's player table to decide which
 * pick is right.
 */
package br.com.jalmevex.SportsMatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import adapters.PlayersListItemAdapter;
import backend.BackendServer;
import data.PlayersData;
import informations.UserInformation;
import listitems.PlayerListItem;
import testing.AppTest;
import views.TopBarStyle5;
import views.TopBarStyle6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The friendly comparison and the random match, their result screens, the favourite heart,
 * the bonus round offer, StudiesActivity and ShareActivity.
 */
public class MatchTest extends AppTest {

    // ---- jobs ----

    @Test
    public void friendlyListFiltersAndPicksTwoAthletesToCompare() throws Exception {
        signIn(1);
        FriendlySelectionActivity screen = openFriendly();

        // sorted by normalized name, a title row per initial: 12 athletes, 10 letters
        PlayersListItemAdapter adapter = (PlayersListItemAdapter) screen.listView.getAdapter();
        // Rows mix titles and athletes, so an athlete's position is shifted by one for each title
        // row above it.
        assertEquals(22, adapter.getCount());
        assertTitle(adapter.getItem(0), "A");
        assertEquals("Álvaro Nunes", adapter.getItem(1).playerName);
        assertTitle(adapter.getItem(10), "J");
        assertEquals("Lewis Carter", adapter.getItem(13).playerName);

        // the search matches names without accents; the clear button brings back the whole list
        screen.txtPlayerSearch.setText("stevic");
        // The filter runs straight on the text change, so the count is checked right after setText
        // without a wait.
        assertEquals(1, screen.listView.getAdapter().getCount());
        assertEquals("Nikola Stević", ((PlayerListItem) screen.listView.getAdapter().getItem(0)).playerName);
        screen.btnClearFilter.performClick();
        assertEquals("", screen.txtPlayerSearch.getText().toString());
        assertEquals(22, screen.listView.getAdapter().getCount());

        // the same athlete can't fill both slots
        tapRow(screen, "Nikola Stević");
        tapRow(screen, "Nikola Stević");
        tapRow(screen, "Bruno Salles");
        Intent compare = click(screen, R.id.btnCompareNow);
        assertEquals(7, compare.getIntExtra("p1", 0));
        assertEquals(2, compare.getIntExtra("p2", 0));

        // tapping a portrait empties its slot: one athlete is not enough, another one fills it
        screen.imgPortraitAthlete1.performClick();
        assertNull(click(screen, R.id.btnCompareNow));
        tapRow(screen, "Rafael Ortega");
        compare = click(screen, R.id.btnCompareNow);
        assertEquals(8, compare.getIntExtra("p1", 0));
        assertEquals(10, compare.getIntExtra("screenKey", 0));
        FriendlyResultActivity result = load(compare, FriendlyResultActivity.class);
        assertEquals("Rafael Ortega", result.txtComparableName1.getText().toString());
        assertEquals("Bruno Salles", result.txtComparableName2.getText().toString());
    }

    @Test
    public void friendlyResultShowsTheBestAthleteAndItsButtonsWork() throws Exception {
        signIn(1);
        // friendlyResult(2, 7) puts id 2 first; the user's stored score stays 1250, so a
        // comparison earns nothing.
        ActivityController<FriendlyResultActivity> controller = friendlyResult(2, 7);
        FriendlyResultActivity result = controller.get();
        assertEquals("a comparison scores nothing", 1250, user(1).getInt("score"));

        // Nikola (0.934) beats Bruno (0.874): star, title, rings, one bar per stat of each sport
        assertEquals(View.INVISIBLE, result.starP1.getVisibility());
        assertEquals(View.VISIBLE, result.starP2.getVisibility());
        assertEquals("Nikola Stević", ((TopBarStyle5) result.findViewById(R.id.topBar)).getTxtTitle().getText().toString());
        assertEquals("0.874", result.txtIndexP1.getText().toString());
        assertEquals("Best in Football", result.txtBestFirstSport.getText().toString());
        // The rings animate, so five seconds of main-looper time pass before progress is read:
        // indexes 0.934 and 0.874 show as 93 and 87.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(93, result.ccss1BestAthlete.getProgressBarOutter().getProgress());
        assertEquals(87, result.ccss1BestAthlete.getProgressBarInner().getProgress());
        assertEquals(5, result.lll.getChildCount());
        assertEquals(5, result.llr.getChildCount());
        // a lower-is-better bar fills what is left: Bruno's 9 of 12 cards, Nikola's 118 of 141 double faults
        assertEquals(25f, fill(result.lll, 3), 0f);
        assertEquals(17f, fill(result.llr, 3), 0f);
        // Aces are higher-is-better, so their bar is the share itself: 412 of 505 is 81.6, cut to
        // 81.
        assertEquals("Nikola's 412 of 505 aces", 81f, fill(result.llr, 2), 0f);

        // the four help dialogs
        int[] helps = {R.id.btnHelp1, R.id.btnHelp2, R.id.btnHelp3, R.id.btnHelp4};
        // Two help buttons share the sport text; each dialog must close on Got it.
        int[] texts = {R.string.info_friendly_athlete, R.string.info_friendly_sport, R.string.info_friendly_sport, R.string.info_friendly_tira_teima};
        for (int i = 0; i < helps.length; i++) {
            result.findViewById(helps[i]).performClick();
            Dialog help = ShadowDialog.getLatestDialog();
            assertEquals(result.getString(texts[i]), text(help, R.id.txtWarning));
            help.findViewById(R.id.btnGotIt).performClick();
            assertFalse(help.isShowing());
        }

        // Why, Share (the loading dialog stays until the result is back), New comparison
        assertEquals(StudiesActivity.class.getName(), click(result, R.id.btnWhy).getComponent().getClassName());
        Intent share = click(result, R.id.btnShare);
        assertEquals(0, share.getIntExtra("contentType", -1));
        assertEquals("Bruno Salles", share.getStringExtra("nameP1"));
        assertEquals("players/nikola_stevic.png", share.getStringExtra("imgP2"));
        // The loading dialog stays up until the result comes back; pausing and resuming the result
        // is what closes it here.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        controller.pause().resume();
        assertFalse(loading.isShowing());
        result.findViewById(R.id.btnNewComparison).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void heartTogglesAFavouriteKeptOnTheNextLoad() throws Exception {
        signIn(1);
        FriendlySelectionActivity screen = openFriendly();
        PlayersData bruno = row(screen, "Bruno Salles").playersData;

        // Three taps, each waiting for the server, leave the athlete a favourite; the row's
        // PlayersData is kept and read as its flag changes.
        tapHeart(screen, "Bruno Salles");
        waitUntil(bruno::isFav);
        tapHeart(screen, "Bruno Salles");
        waitUntil(() -> !bruno.isFav());
        tapHeart(screen, "Bruno Salles");
        waitUntil(bruno::isFav);
        screen.finish();

        // the list is fetched again on the next visit; the server kept the heart
        FriendlySelectionActivity again = openFriendly();
        ImageView heart = (ImageView) rowView(again, "Bruno Salles").findViewById(R.id.imgLike);
        assertEquals(R.drawable.like_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(row(again, "Nikola Stević").playersData.isFav());
        assertFalse(row(again, "Diego Ferraz").playersData.isFav());
    }

    @Test
    public void randomMatchPickOfTheHigherIndexIsRight() throws Exception {
        signIn(1);
        RandomMatchGameActivity game = openRandomMatch();
        PlayersData[] pair = pairOf(game);
        assertEquals(pair[0].getName(), game.txtComparableName1.getText().toString());
        // The Choreographer is paused, so the timer reads 15 until passTime; 7.5 s later it reads
        // 7 and the bar is within 2 of 50.
        assertEquals("15", game.txtTimer.getText().toString());
        passTime(Duration.ofMillis(7500));
        assertEquals("7", game.txtTimer.getText().toString());
        assertTrue(Math.abs(game.timeProgressBar.getProgress() - 50) <= 2);

        // index looks both ids up in the server table; the portrait of the higher one is tapped,
        // its id goes in ps and the game finishes.
        boolean firstIsBest = index(pair[0].getId()) > index(pair[1].getId());
        Intent pick = click(game, firstIsBest ? R.id.imgComparablePortrait1 : R.id.imgComparablePortrait2);
        assertEquals(pair[firstIsBest ? 0 : 1].getId(), pick.getIntExtra("ps", 0));
        assertTrue(game.isFinishing());

        RandomMatchResultActivity result = load(pick, RandomMatchResultActivity.class);
        TopBarStyle5 topBar = (TopBarStyle5) result.findViewById(R.id.topBar);
        assertEquals(result.getString(R.string.youre_right), topBar.getTxtTitle().getText().toString());
        assertEquals(result.getString(R.string.earned), topBar.getTxtSubtitleFirst().getText().toString());
        assertEquals(firstIsBest ? View.VISIBLE : View.INVISIBLE, result.starP1.getVisibility());
        assertEquals(5, result.llr.getChildCount());
        // The right pick moves the stored score from 1250 to 1255.
        assertEquals("the server scores the pick as the screen tells it", 1255, user(1).getInt("score"));
    }

    @Test
    public void randomMatchSkipsAtMostThreeTimes() throws Exception {
        signIn(1);
        RandomMatchGameActivity game = openRandomMatch();
        // Each skip at 5 s shows the loading dialog for a new pair; after it closes, 30 ms lets
        // the timer redraw, and it must read 14 or more.
        for (int skip = 1; skip <= 3; skip++) {
            passTime(Duration.ofMillis(5000));
            assertTrue(Integer.parseInt(game.txtTimer.getText().toString()) <= 10);
            game.btnSkip.performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            passTime(Duration.ofMillis(30));
            assertTrue("a new pair restarts the timer", Integer.parseInt(game.txtTimer.getText().toString()) >= 14);
        }
        // After three skips, 600 ms lets the button hide; a fourth tap opens no dialog, so the
        // latest one is still the third skip's, now closed.
        passTime(Duration.ofMillis(600));
        assertEquals(View.GONE, game.btnSkip.getVisibility());
        Dialog last = ShadowDialog.getLatestDialog();
        game.btnSkip.performClick();
        assertTrue("no fourth skip", last == ShadowDialog.getLatestDialog() && !last.isShowing());
    }

    @Test
    public void randomMatchTimeUpOpensTheResultWithNoPick() throws Exception {
        signIn(1);
        RandomMatchGameActivity game = openRandomMatch();
        // Just past 15 s the timer reaches 0 and loading starts with ps 0, meaning no pick; the
        // portraits are then off.
        passTime(Duration.ofMillis(15100));
        assertEquals("0", game.txtTimer.getText().toString());
        Intent timeUp = started(game, LoadingActivity.class);
        assertEquals(0, timeUp.getIntExtra("ps", -1));
        game.imgComparablePortrait1.performClick();
        assertNull("the portraits are off", next(game));

        RandomMatchResultActivity result = load(timeUp, RandomMatchResultActivity.class);
        assertEquals(result.getString(R.string.youre_wrong), ((TopBarStyle5) result.findViewById(R.id.topBar)).getTxtTitle().getText().toString());

        // a time-out loses 5 points, and the menu shows the score the server holds
        TopBarStyle6 menuBar = (TopBarStyle6) open(MainMenuActivity.class).findViewById(R.id.topBar);
        waitUntil(() -> !MainMenuActivity.REFRESH_USER_INFO_REQUEST);
        assertEquals("1245", menuBar.getTxtScore().getText().toString());
    }

    @Test
    public void threeRightVerdictsInARowOfferTheBonusRound() throws Exception {
        signIn(1);
        // Max de Vries (0.918) beats Lewis Carter (0.905): a wrong pick ends the streak
        randomResult(10, 11, 11);
        randomResult(10, 11, 10);
        randomResult(10, 11, 11);
        Intent newChallenge = click(randomResult(10, 11, 11), R.id.btnNewChallenge);
        assertEquals("two are not enough", 4, newChallenge.getIntExtra("screenKey", 0));

        // This fifth call makes three right in a row, so New challenge opens the bonus dialog.
        RandomMatchResultActivity third = randomResult(10, 11, 11);
        third.findViewById(R.id.btnNewChallenge).performClick();
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus.isShowing());
        // Play in the dialog starts loading with key 12 and finishes the result.
        bonus.findViewById(R.id.btnBonusPlay).performClick();
        Intent play = next(third);
        assertEquals(LoadingActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(12, play.getIntExtra("screenKey", 0));
        assertTrue(third.isFinishing());
    }

    @Test
    public void studiesPageAndShareFromTheRandomResultReturnToIt() throws Exception {
        signIn(1);
        RandomMatchResultActivity result = randomResult(5, 6, 6);
        // The studies pager has four pages; after page 2 is set and the looper idles, indicator 2
        // is full alpha and indicator 0 dimmer.
        StudiesActivity studies = open(click(result, R.id.btnWhy), StudiesActivity.class);
        assertEquals(4, studies.pager.getAdapter().getCount());
        studies.pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, studies.findViewById(R.id.imgCircleIndicator2).getAlpha(), 0f);
        assertTrue(studies.findViewById(R.id.imgCircleIndicator0).getAlpha() < 1f);
        studies.topBar.getRightButton().performClick();
        assertTrue(studies.isFinishing());

        // ShareActivity starts a chooser for a result, wrapping a send intent whose text is the
        // random-match string filled with both names.
        ShareActivity share = open(click(result, R.id.btnShare), ShareActivity.class);
        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(share.getString(R.string.share_random_match, "Marcus Reed", "Jordan Hale"), send.getStringExtra(Intent.EXTRA_TEXT));
        // A cancelled chooser result finishes the share screen.
        shadowOf(share).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(share.isFinishing());
    }

    // ---- rules and error paths ----

    @Test
    public void failedListLoadLeavesForTheMainMenu() throws Exception {
        signIn(1);
        UserInformation.getUserData().setToken("expired");
        // The flag is raised first so the test can see the list load clear it even though the load
        // fails on the expired token.
        MainMenuActivity.SPORT_CHANGED_PLAYERS = true;
        FriendlySelectionActivity screen = open(FriendlySelectionActivity.class);
        assertFalse(MainMenuActivity.SPORT_CHANGED_PLAYERS);
        started(screen, MainMenuActivity.class);
        assertToast(R.string.error_players_list);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void heartWithoutASignedInUserShowsServerBusy() throws Exception {
        // With no sign-in the heart request fails with server busy and the athlete's flag stays
        // off.
        FriendlySelectionActivity screen = openFriendly();
        tapHeart(screen, "Bruno Salles");
        waitForToast(R.string.error_server_busy);
        assertFalse(row(screen, "Bruno Salles").playersData.isFav());
    }

    @Test
    public void resultScreensWithoutTwoAthletesLeaveForTheMainMenu() {
        for (Class<? extends Activity> type : new Class[] {FriendlyResultActivity.class, RandomMatchResultActivity.class}) {
            // The result extra is an empty array, so there are not two athletes; each screen
            // toasts, starts the menu and finishes.
            Activity screen = Robolectric.buildActivity(type, new Intent().putExtra("result", new Object[0])).setup().get();
            assertToast(R.string.error_match_players);
            assertEquals(MainMenuActivity.class.getName(), next(screen).getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void repliesWithoutTheirListLeaveForTheMainMenu() throws Exception {
        signIn(1);
        // the server answers nothing while the test holds its lock: the screens get a success with no "Object"
        synchronized (BackendServer.class) {
            FriendlySelectionActivity screen = open(FriendlySelectionActivity.class);
            // The reply is faked by calling CallHandler with only a 200 status; the loading dialog
            // must also be closed on this path.
            screen.CallHandler(0 /* the list */, new JSONObject().put("Status", 200), true);
            started(screen, MainMenuActivity.class);
            assertToast(R.string.error_players_list);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        RandomMatchGameActivity game = openRandomMatch();
        synchronized (BackendServer.class) {
            // The skip's reply is faked the same way, and the game treats the missing pair as
            // players not found.
            game.btnSkip.performClick();
            game.CallHandler(0 /* the pair */, new JSONObject().put("Status", 200), true);
            started(game, MainMenuActivity.class);
            assertToast(R.string.error_players_not_found);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void randomResultAskedForWithoutThePickLeavesForTheMainMenu() throws Exception {
        signIn(1);
        // p1, p2 and key 11 without ps: loading refuses the result, returns to the menu and
        // finishes.
        Activity loading = open(new Intent(app(), LoadingActivity.class).putExtra("p1", 10).putExtra("p2", 11).putExtra("screenKey", 11), LoadingActivity.class);
        started(loading, MainMenuActivity.class);
        assertToast(R.string.error_match_players);
        assertTrue(loading.isFinishing());
    }

    // ---- helpers ----

    private static double index(int playerId) {
        // Linear search of the server's player table by id; an unknown id fails the test instead
        // of giving a default.
        JSONArray players = BackendServer.table("players");
        for (int i = 0; i < players.length(); i++) {
            if (players.optJSONObject(i).optInt("id") == playerId) {
                return players.optJSONObject(i).optDouble("index");
            }
        }
        throw new AssertionError("no player " + playerId);
    }

    private static FriendlySelectionActivity openFriendly() throws Exception {
        return fromMenu(R.id.btnFriendly, FriendlySelectionActivity.class).get();
    }

    /** The game, its 15 s timer running on the test's clock (frames only when the clock moves). */
    private static RandomMatchGameActivity openRandomMatch() throws Exception {
        // The Choreographer is paused before the menu tap, so the game never draws frames on its
        // own clock.
        ShadowChoreographer.setPaused(true);
        return fromMenu(R.id.btnRandomMatch, RandomMatchGameActivity.class).get();
    }

    private static ActivityController<FriendlyResultActivity> friendlyResult(int p1, int p2) throws Exception {
        Activity loading = open(new Intent(app(), LoadingActivity.class).putExtra("p1", p1).putExtra("p2", p2).putExtra("screenKey", 10), LoadingActivity.class);
        // Loading runs with key 10 for the pair, and the result it starts is built through a
        // controller so the test can pause and resume it.
        return Robolectric.buildActivity(FriendlyResultActivity.class, started(loading, FriendlyResultActivity.class)).setup();
    }

    /** The random match's result as the game asks for it: the pair and the pick. */
    private static RandomMatchResultActivity randomResult(int p1, int p2, int ps) throws Exception {
        return load(new Intent(app(), LoadingActivity.class).putExtra("p1", p1).putExtra("p2", p2).putExtra("ps", ps).putExtra("screenKey", 11),
                RandomMatchResultActivity.class);
    }

    private static void assertTitle(PlayerListItem item, String letter) {
        assertTrue(item.isTitle);
        assertEquals(letter, item.playerName);
    }

    private static int position(FriendlySelectionActivity screen, String name) {
        // Positions count every row, titles included; the first name match wins and a missing name
        // fails the test.
        for (int i = 0; i < screen.listView.getAdapter().getCount(); i++) {
            if (name.equals(((PlayerListItem) screen.listView.getAdapter().getItem(i)).playerName)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static PlayerListItem row(FriendlySelectionActivity screen, String name) {
        return (PlayerListItem) screen.listView.getAdapter().getItem(position(screen, name));
    }

    private static View rowView(FriendlySelectionActivity screen, String name) {
        // getView with no convert view builds a new row view for the position, so its click
        // listeners work without the list being laid out.
        return screen.listView.getAdapter().getView(position(screen, name), null, screen.listView);
    }

    private static void tapRow(FriendlySelectionActivity screen, String name) {
        rowView(screen, name).performClick();
    }

    private static void tapHeart(FriendlySelectionActivity screen, String name) {
        rowView(screen, name).findViewById(R.id.btnLike).performClick();
    }

    private static PlayersData[] pairOf(RandomMatchGameActivity game) {
        // The pair comes from the players extra of the game's intent; its first two entries are
        // taken as PlayersData.
        Object[] players = (Object[]) game.getIntent().getSerializableExtra("players");
        return new PlayersData[] {(PlayersData) players[0], (PlayersData) players[1]};
    }

    /** The fill weight (percent) of the column's stats bar at the position. */
    private static float fill(LinearLayout column, int position) {
        // The bar's fill is read as its layout weight, which holds the percent.
        View fill = column.getChildAt(position).findViewById(R.id.viewStatsFill);
        return ((LinearLayout.LayoutParams) fill.getLayoutParams()).weight;
    }
}
