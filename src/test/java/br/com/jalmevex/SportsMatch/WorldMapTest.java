/*
 * Robolectric tests of WorldMapActivity, opened as user 1 from the main menu's world-map button
 * through LoadingActivity. Each test taps the marker views, which are the children of the map
 * fragment's view, and reads each marker's icon back as the drawable resource it was created from.
 * The checks cover which athlete is shown, the country's list and back navigation, the
 * connectivity broadcast, the first-time warning and a map opened without markers. Each test
 * starts from the app state that AppTest resets.
 */
package br.com.jalmevex.SportsMatch;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.PlayersData;
import testing.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The world map of the most searched athletes (WorldMapActivity, from the main menu through
 * LoadingActivity): a country's most searched athlete, its list, and a lost connection.
 */
public class WorldMapTest extends AppTest {

    // Markers come in world_map.json's order: every country there has athletes.
    private static final int SPAIN = 2;
    /**
     * These constants are child positions in the map fragment's view, so they depend on the
     * markers being added in that order.
     */
    private static final int UNITED_STATES = 3;

    // ---- jobs ----

    @Test
    public void tappedCountryTurnsRedAndShowsItsMostSearchedAthlete() throws Exception {
        WorldMapActivity map = openFromMenu().get();
        ViewGroup markers = markers(map);
        // Ten markers are drawn, and before any tap every one of them shows the green icon.
        assertEquals(10, markers.getChildCount());
        for (int i = 0; i < markers.getChildCount(); i++) {
            assertEquals(R.drawable.custom_marker_green, icon(markers, i));
        }

        // Tapping a marker turns it red and fills the athlete frame with that country's most
        // searched athlete.
        markers.getChildAt(UNITED_STATES).performClick();
        assertEquals(R.drawable.custom_marker_red, icon(markers, UNITED_STATES));
        assertEquals(View.VISIBLE, map.frameMostSearchedBtn.getVisibility());
        assertEquals("Marcus Reed", map.txtName.getText().toString());
        // The tap also sends a tracking hit (button 114, content 4), which BackendServer records
        // later, so the test polls for it instead of checking it at once.
        waitUntil(() -> tracked(114, 4) > 0);

        // Selecting a second country moves the red icon to it and turns the first one back to
        // green, so only one marker is red at a time.
        markers.getChildAt(SPAIN).performClick();
        assertEquals(R.drawable.custom_marker_red, icon(markers, SPAIN));
        assertEquals(R.drawable.custom_marker_green, icon(markers, UNITED_STATES));
        assertEquals("Rafael Ortega", map.txtName.getText().toString());

        // a tap on the map itself hides the athlete
        markers.performClick();
        // The click goes to the map view itself, not to a marker, so it hides the frame and clears
        // the selected marker.
        assertEquals(View.GONE, map.frameMostSearchedBtn.getVisibility());
        assertEquals(R.drawable.custom_marker_green, icon(markers, SPAIN));
    }

    @Test
    public void seeListShowsTheCountrysAthletesAndBackStepsOut() throws Exception {
        WorldMapActivity map = openFromMenu().get();
        ViewGroup markers = markers(map);
        markers.getChildAt(SPAIN).performClick();
        map.btnSeeList.performClick();
        // The list frame becomes visible later than the click, so the test polls for it; the
        // athlete frame is hidden once the list shows.
        waitUntil(() -> map.frameMostSearchedList.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, map.frameMostSearchedBtn.getVisibility());
        ListAdapter list = map.listViewMostSearched.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The adapter's items are PlayersData, and the assertion below also checks their
            // order.
            names.add(((PlayersData) list.getItem(i)).getName());
        }
        assertEquals(Arrays.asList("Rafael Ortega", "Fernando Ruiz"), names);

        // Back steps out one level per press: list to athlete frame, athlete frame to a bare map
        // with a green marker, then the activity finishes.
        map.onBackPressed();
        assertEquals(View.VISIBLE, map.frameMostSearchedBtn.getVisibility());
        assertEquals(View.GONE, map.frameMostSearchedList.getVisibility());
        map.onBackPressed();
        assertEquals(View.GONE, map.frameMostSearchedBtn.getVisibility());
        assertEquals(R.drawable.custom_marker_green, icon(markers, SPAIN));
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void losingTheConnectionOnTheMapOffersTheRetry() throws Exception {
        ActivityController<WorldMapActivity> controller = openFromMenu();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved here so the network can be put back at the end of the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // With no active network, a CONNECTIVITY_ACTION broadcast makes the map start
        // ExtraActivity with the no-connection message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // next() idles the main looper first, so the receiver has handled the broadcast before the
        // started intent is read.
        Intent toExtra = next(controller.get());
        assertEquals(ExtraActivity.class.getName(), toExtra.getComponent().getClassName());
        assertEquals(app().getString(R.string.error_no_connection), toExtra.getStringExtra("msg"));
        // the flag that makes ExtraActivity's retry a connection retry (StartTest follows that retry)
        assertTrue(toExtra.getBooleanExtra("no_connection", false));

        // once the map is no longer up, a lost connection is not its business
        controller.pause();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(next(controller.get()));
        // Puts back the network info saved at the start.
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    @Test
    public void theFirstMapWithMarkersShowsTheWarningOnceAndGotItKeepsTheMap() throws Exception {
        // a map opened without markers leaves at once: the warning waits for a working map
        open(WorldMapActivity.class);
        WorldMapActivity map = openFromMenu().get();
        ViewGroup markers = markers(map);
        assertEquals(app().getString(R.string.first_time_map_info), text(map, R.id.txtWarning));
        assertTrue(map.findViewById(R.id.txtWarning).isShown());

        map.findViewById(R.id.btnGotIt).performClick();
        assertFalse(map.findViewById(R.id.txtWarning).isShown());
        assertTrue(markers.isShown());

        // A third opening has no txtWarning view at all, so the warning appears only on the first
        // map that has markers.
        assertNull(openFromMenu().get().findViewById(R.id.txtWarning));
    }

    // ---- rules and error paths ----

    @Test
    public void withoutMarkersTheMapLeavesForTheMenu() {
        // Opened directly, with no intent from LoadingActivity, the map has no markers: it shows
        // the error toast, starts MainMenuActivity and finishes.
        WorldMapActivity map = open(WorldMapActivity.class);
        assertToast(R.string.error_an_error_has_occurred);
        assertEquals(MainMenuActivity.class.getName(), next(map).getComponent().getClassName());
        assertTrue(map.isFinishing());
    }

    // ---- helpers ----

    /** Signs Ana in, taps the main menu's world map and follows the loading screen to the map. */
    private static ActivityController<WorldMapActivity> openFromMenu() throws Exception {
        // The sign-in must come before the menu opens, because the menu and the map read the
        // signed-in user.
        signIn(1);
        return fromMenu(R.id.btnWorldMap, WorldMapActivity.class);
    }

    /** The map's view, whose children are the markers' views, once they are drawn. */
    private static ViewGroup markers(WorldMapActivity map) throws InterruptedException {
        // The markers are drawn after setup, so the view has no children until the looper has run
        // a few frames.
        ViewGroup view = (ViewGroup) ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        waitUntil(() -> view.getChildCount() > 0);
        return view;
    }

    private static int icon(ViewGroup markers, int position) {
        // Robolectric's shadow of the drawable gives the resource id it was created from, which is
        // compared with the R.drawable marker ids.
        return shadowOf(((ImageView) markers.getChildAt(position)).getDrawable()).getCreatedFromResId();
    }
}
