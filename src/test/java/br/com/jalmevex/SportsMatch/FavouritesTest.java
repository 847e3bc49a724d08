/*
 * Drives the favourites screen and the home comparator under Robolectric against the BackendServer
 * the app talks to, asserting on the SportInformation lists and on fields the activities expose.
 * The sport, country and choose helpers each tap a row and then poll until the server's reply
 * shows, either as children in the row's inner frame or as a change in its selected flag, so every
 * step waits before the next tap. The comparator tests read the first pair from the adapter, tap a
 * portrait and advance the main looper past the result delay before the result screen starts.
 * Tests clear the static sport list or stop and restart the server partway, so their later steps
 * depend on that order.
 */
package br.com.jalmevex.SportsMatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.twitter.sdk.android.core.models.Tweet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import data.HomeComparatorData;
import data.SportData;
import informations.SportInformation;
import informations.UserInformation;
import testing.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favourite sports, countries and athletes (AthleteSelectionActivity) and the home
 * comparator (HomeComparatorActivity, HomeComparatorResultActivity).
 */
public class FavouritesTest extends AppTest {

    // ---- jobs ----

    @Test
    public void favouriteClubIsChosenFromSettingsAndKeptOnTheNextVisit() throws Exception {
        signIn(1);
        Activity settings = open(click(open(MainMenuActivity.class), R.id.btnSettings), SettingsActivity.class);
        AthleteSelectionActivity screen = open(click(settings, R.id.btnChangeFavoriteAthletes), AthleteSelectionActivity.class);
        // The sport list fills asynchronously; waiting for all four rows keeps openSport(0) and
        // openSport(1) from indexing an empty or partial list.
        waitUntil(() -> SportInformation.getSportDataList().size() == 4);

        // Opening the second sport closes the first: its selected flag drops and its inner list
        // goes to GONE.
        SportData football = openSport(0);
        SportData basketball = openSport(1);
        assertFalse("only one sport open at a time", football.IsSelected());
        assertEquals(View.GONE, football.getFrameListInner().getVisibility());
        assertTrue(basketball.IsSelected());

        // openSport(0) reopens football, which the previous step closed; the first country is then
        // expanded and its four sub-items loaded.
        SportData brazil = openCountry(openSport(0), 0);
        assertEquals("Brazil", brazil.getNome());
        assertEquals("3 clubs and 1 player", 4, brazil.getSubItems().size());
        assertFalse(brazil.getSubItems().get(0).IsSelected());

        // Ticking sub-item 1 and then 3 leaves only 3 ticked, and ticking 0 then clears 3: within
        // a country at most one club or player stays selected.
        choose(brazil.getSubItems().get(1), true);
        choose(brazil.getSubItems().get(3), true);
        assertEquals("Bruno Salles", brazil.getSubItems().get(3).getNome());
        assertFalse("the player, not a club, is ticked", brazil.getSubItems().get(1).IsSelected());
        choose(brazil.getSubItems().get(0), true);
        assertFalse("the sibling is cleared", brazil.getSubItems().get(3).IsSelected());
        // The screen is finished and the static list cleared, so the second visit starts from
        // empty SportInformation data, as after a restart.
        screen.finish();

        // the next visit, after a restart of the app: the choice comes back from the server
        SportInformation.ClearSportDataList();
        // The intent is built from the settings activity of the first visit, so the menu and
        // settings taps need not be repeated.
        open(new Intent(settings, AthleteSelectionActivity.class), AthleteSelectionActivity.class);
        waitUntil(() -> SportInformation.getSportDataList().size() == 4);
        // Sub-item 0, ticked last, comes back selected and 1 does not, although the list was
        // cleared, so the state was read back from the server.
        brazil = openCountry(openSport(0), 0);
        assertTrue(brazil.getSubItems().get(0).IsSelected());
        assertFalse(brazil.getSubItems().get(1).IsSelected());

        // and it feeds the hashtags of the user's teams timeline
        ListAdapter tweets = fromMenu(R.id.btnTimelineTeams, TimelineActivity.class).get().timelineListView.getAdapter();
        // The timeline adapter fills asynchronously; once it has rows, exactly two tweets carrying
        // the chosen club's hashtag are expected.
        waitUntil(() -> tweets.getCount() > 0);
        assertEquals(2, tweets.getCount());
        assertEquals("What a night for #Flamengo!", ((Tweet) tweets.getItem(0)).text);
        assertTrue(((Tweet) tweets.getItem(1)).text.startsWith("Derby day at the Maracana: #Flamengo"));
    }

    @Test
    public void homeComparatorFromTheMainMenuGivesTheVerdictAndANewSet() throws Exception {
        signIn(1);
        Intent toComparator = click(open(MainMenuActivity.class), R.id.btnHomeComparator);
        // The button's intent is checked by class name and then given to buildActivity, so the
        // comparator runs with that exact intent and keeps a controller that can be paused and
        // resumed later.
        assertEquals(HomeComparatorActivity.class.getName(), toComparator.getComponent().getClassName());
        ActivityController<HomeComparatorActivity> controller = Robolectric.buildActivity(HomeComparatorActivity.class, toComparator).setup();
        HomeComparatorActivity comparator = controller.get();
        HomeComparatorData pair = firstPair(comparator);
        // The set id is kept so the end of the test can tell when a different set has arrived.
        int firstSet = comparator.msd.getId();

        // the athlete with the higher index is the right pick
        pick(comparator, pair.getIndexP1() > pair.getIndexP2() ? R.id.imgPortrait1 : R.id.imgPortrait2);
        // A right pick opens the result with the right-verdict title and a score line of 60 points
        // between the earned and points strings.
        HomeComparatorResultActivity result = open(next(comparator), HomeComparatorResultActivity.class);
        assertEquals(result.getString(R.string.youre_right), result.txtResultTitle.getText().toString());
        assertEquals(result.getString(R.string.earned) + " 60 " + result.getString(R.string.points), result.txtResultScore.getText().toString());

        // Why opens the studies; New comparison goes back for a new set
        assertEquals(StudiesActivity.class.getName(), click(result, R.id.btnWhy).getComponent().getClassName());
        // New comparison finishes the result; the comparator is then paused and resumed, and the
        // test waits until its set id differs from the first one.
        result.findViewById(R.id.btnNewComparison).performClick();
        assertTrue(result.isFinishing());
        controller.pause().resume();
        waitUntil(() -> comparator.msd.getId() != firstSet);
    }

    @Test
    public void homeComparatorOpensOnFirstAccessAfterLoginUntilSeeAllSports() throws Exception {
        signIn(1);
        // Storing the user as autologin data and raising the first-access flag makes the login
        // screen go on to the menu and the menu go on to the comparator.
        prefs().put("autologin_data", UserInformation.getUserData().toJSON().toString());
        prefs().put("first_access_home_comparator", "TRUE");
        Activity menu = open(next(open(LoginActivity.class)), MainMenuActivity.class);
        HomeComparatorActivity comparator = open(next(menu), HomeComparatorActivity.class);
        HomeComparatorData pair = firstPair(comparator);

        // a wrong pick, then See all sports
        pick(comparator, pair.getIndexP1() > pair.getIndexP2() ? R.id.imgPortrait2 : R.id.imgPortrait1);
        // The lower index is picked, so the title is the wrong verdict and the score line asks for
        // another comparison instead of showing points.
        HomeComparatorResultActivity result = open(next(comparator), HomeComparatorResultActivity.class);
        assertEquals(result.getString(R.string.youre_wrong), result.txtResultTitle.getText().toString());
        assertEquals(result.getString(R.string.try_another_comparison), result.txtResultScore.getText().toString());
        // See all sports gives the menu intent and finishes the result; a menu opened from that
        // intent then starts nothing, so the first-access redirect has been used up.
        Intent toMenu = click(result, R.id.btnSeeAllSports);
        assertTrue(result.isFinishing());

        // the menu no longer opens the comparator
        assertNull(next(open(toMenu, MainMenuActivity.class)));
    }

    // ---- rules and error paths ----

    @Test
    public void choosingTheChosenClubAgainClearsIt() throws Exception {
        signIn(2);
        open(new Intent(app(), AthleteSelectionActivity.class), AthleteSelectionActivity.class);
        waitUntil(() -> SportInformation.getSportDataList().size() == 4);
        SportData brazil = openCountry(openSport(0), 0);
        // User 2 already has sub-item 0 ticked, so tapping it once more and waiting for false
        // checks that the server clears it.
        assertTrue("Bruno's Flamengo", brazil.getSubItems().get(0).IsSelected());
        choose(brazil.getSubItems().get(0), false);
    }

    @Test
    public void serverErrorsAndMissingDataEndTheScreens() throws Exception {
        // With no sign-in, a token the server does not know makes the sports request fail; the
        // favourites screen only toasts and stays open.
        UserInformation.getUserData().setToken("no-such-token");
        AthleteSelectionActivity athletes = open(new Intent(app(), AthleteSelectionActivity.class), AthleteSelectionActivity.class);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertToast(R.string.error_users_sports_not_found);
        assertFalse(athletes.isFinishing());

        // The comparator's failure starts ExtraActivity carrying its load error text in the msg
        // extra.
        Intent error = started(open(HomeComparatorActivity.class), ExtraActivity.class);
        assertEquals(app().getString(R.string.error_match_splash_load), error.getStringExtra("msg"));

        // The result screen opened directly, not from a comparator, finishes at once with its own
        // toast.
        HomeComparatorResultActivity result = open(HomeComparatorResultActivity.class);
        assertTrue(result.isFinishing());
        assertToast(R.string.error_home_comparator_result);
    }

    @Test
    public void failedCountryOrClubRequestShowsAnErrorAndTheTapCanBeMadeAgain() throws Exception {
        signIn(1);
        open(new Intent(app(), AthleteSelectionActivity.class), AthleteSelectionActivity.class);
        waitUntil(() -> SportInformation.getSportDataList().size() == 4);
        SportData football = openSport(0);
        SportData brazil = football.getSubItems().get(0);

        // With the server stopped, the country tap fails with the sports-not-found toast, and the
        // latest dialog, the loading one, must be closed again.
        BackendServer.stop();
        brazil.getItemSport().performClick();
        waitForToast(R.string.error_users_sports_not_found);
        assertFalse("the loading dialog is closed", ShadowDialog.getLatestDialog().isShowing());

        // After the restart there are two taps, the plain one and the one inside openCountry, and
        // the test relies on the pair ending with the country's clubs loaded.
        BackendServer.start(app().getString(R.string.server_url));
        brazil.getItemSport().performClick();
        brazil = openCountry(football, 0);

        // Toasts are reset first so that waitForToast sees the club tap's server-busy message and
        // not the earlier one.
        BackendServer.stop();
        ShadowToast.reset();
        brazil.getSubItems().get(0).getItemSport().performClick();
        waitForToast(R.string.error_server_busy);
        assertFalse("the loading dialog is closed", ShadowDialog.getLatestDialog().isShowing());

        BackendServer.start(app().getString(R.string.server_url));
        // The same club tap now succeeds, so a failed tap leaves the row able to be tapped again.
        choose(brazil.getSubItems().get(0), true);
    }

    // ---- helpers ----

    /** Taps the sport row and waits for its countries. */
    private static SportData openSport(int position) throws InterruptedException {
        SportData sport = SportInformation.getSportDataList().get(position);
        sport.getItemSport().performClick();
        // The wait ends as soon as the inner frame has any child, so it does not tell rows loaded
        // now from rows left from before.
        waitUntil(() -> sport.getFrameListInner().getChildCount() > 0);
        return sport;
    }

    /** Taps the country row and waits for its clubs and players. */
    private static SportData openCountry(SportData sport, int position) throws InterruptedException {
        SportData country = sport.getSubItems().get(position);
        country.getItemSport().performClick();
        waitUntil(() -> country.getFrameListInner().getChildCount() > 0);
        return country;
    }

    /** Taps the club or player row and waits for the server's verdict. */
    private static void choose(SportData athlete, boolean selected) throws InterruptedException {
        athlete.getItemSport().performClick();
        // The expected state is a parameter, so the same helper covers ticking and unticking.
        waitUntil(() -> athlete.IsSelected() == selected);
    }

    private static HomeComparatorData firstPair(HomeComparatorActivity comparator) throws InterruptedException {
        // The adapter can be null before the pairs arrive, so both null and an empty count are
        // waited out before item 0 is cast to a pair.
        waitUntil(() -> comparator.listView.getAdapter() != null && comparator.listView.getAdapter().getCount() > 0);
        return (HomeComparatorData) comparator.listView.getAdapter().getItem(0);
    }

    /** Taps a portrait of the first pair and lets the two seconds before the result pass. */
    private static void pick(HomeComparatorActivity comparator, int portraitId) {
        laidOutRow(comparator.listView, 0).findViewById(portraitId).performClick();
        // laidOutRow gives the first row as drawn so its portrait can be clicked; idling 2100 ms
        // rather than 2000 leaves a margin for the delayed step to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }
}
