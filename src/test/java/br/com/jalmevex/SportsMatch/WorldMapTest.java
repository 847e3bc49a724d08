package br.com.jalmevex.SportsMatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Data;
import data.PlayersData;
import listitems.PlayerListItem;
import testing.AppTest;
import utils.PARSER;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 10: the world map of the most searched athletes (WorldMapActivity, from the main menu through
 * LoadingActivity): a country's most searched athlete, its list, and a lost connection.
 */
public class WorldMapTest extends AppTest {

    // Markers come in world_map.json's order: every country there has athletes.
    private static final int SPAIN = 2;
    private static final int UNITED_STATES = 3;

    // ---- jobs ----

    @Test
    public void tappedCountryTurnsRedAndShowsItsMostSearchedAthlete() throws Exception {
        WorldMapActivity map = openFromMenu().get();
        ViewGroup markers = markers(map);
        assertEquals(10, markers.getChildCount());
        for (int i = 0; i < markers.getChildCount(); i++) {
            assertEquals(R.drawable.custom_marker_green, icon(markers, i));
        }

        markers.getChildAt(UNITED_STATES).performClick();
        assertEquals(R.drawable.custom_marker_red, icon(markers, UNITED_STATES));
        assertEquals(View.VISIBLE, map.frameMostSearchedBtn.getVisibility());
        assertEquals("Marcus Reed", map.txtName.getText().toString());
        waitUntil(() -> tracked().contains("114:4"));

        markers.getChildAt(SPAIN).performClick();
        assertEquals(R.drawable.custom_marker_red, icon(markers, SPAIN));
        assertEquals(R.drawable.custom_marker_green, icon(markers, UNITED_STATES));
        assertEquals("Rafael Ortega", map.txtName.getText().toString());
    }

    @Test
    public void seeListShowsTheCountrysAthletesAndBackStepsOut() throws Exception {
        WorldMapActivity map = openFromMenu().get();
        ViewGroup markers = markers(map);
        markers.getChildAt(SPAIN).performClick();
        map.btnSeeList.performClick();
        waitUntil(() -> map.frameMostSearchedList.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, map.frameMostSearchedBtn.getVisibility());
        ListAdapter list = map.listViewMostSearched.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((PlayersData) list.getItem(i)).getName());
        }
        assertEquals(Arrays.asList("Rafael Ortega", "Fernando Ruiz"), names);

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
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent toExtra = next(controller.get());
        assertEquals(ExtraActivity.class.getName(), toExtra.getComponent().getClassName());
        assertEquals(app().getString(R.string.error_no_connection), toExtra.getStringExtra("msg"));

        // back online, the retry (tracked as a connection retry) restarts the app
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Activity extra = Robolectric.buildActivity(ExtraActivity.class, toExtra).setup().get();
        extra.findViewById(R.id.txtDownload).performClick();
        waitUntil(() -> tracked().contains("156:0"));
        assertEquals(SplashScreenActivity.class.getName(), next(extra).getComponent().getClassName());

        // once the map is no longer up, a lost connection is not its business
        controller.pause();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(next(controller.get()));
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    // ---- rules and error paths ----

    @Test
    public void theComparatorsSearchesMakeTheMostSearched() throws Exception {
        // Jordan Hale (6) ties Marcus Reed (5) in the United States; one pick in the comparator's
        // search puts him first.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent().putExtra("screenKey", 0)).setup().get();
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        FriendlySelectionActivity friendly = Robolectric.buildActivity(FriendlySelectionActivity.class, next(loading)).setup().get();
        ListAdapter players = friendly.listView.getAdapter();
        for (int i = 0; i < players.getCount(); i++) {
            if ("Jordan Hale".equals(((PlayerListItem) players.getItem(i)).playerName)) {
                players.getView(i, null, friendly.listView).performClick();
            }
        }
        waitUntil(() -> tracked().contains("63:6"));

        WorldMapActivity map = openFromMenu().get();
        markers(map).getChildAt(UNITED_STATES).performClick();
        assertEquals("Jordan Hale", map.txtName.getText().toString());
    }

    @Test
    public void aTapOnTheMapHidesTheAthlete() throws Exception {
        WorldMapActivity map = openFromMenu().get();
        ViewGroup markers = markers(map);
        markers.getChildAt(UNITED_STATES).performClick();
        markers.performClick();
        assertEquals(View.GONE, map.frameMostSearchedBtn.getVisibility());
        assertEquals(R.drawable.custom_marker_green, icon(markers, UNITED_STATES));
    }

    @Test
    public void withoutMarkersTheMapLeavesForTheMenu() {
        WorldMapActivity map = Robolectric.buildActivity(WorldMapActivity.class).setup().get();
        assertEquals(app().getString(R.string.error_an_error_has_occurred), ShadowToast.getTextOfLatestToast());
        assertEquals(MainMenuActivity.class.getName(), next(map).getComponent().getClassName());
        assertTrue(map.isFinishing());
    }

    // ---- helpers ----

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** Signs Ana in, taps the main menu's world map and follows the loading screen to the map. */
    private ActivityController<WorldMapActivity> openFromMenu() throws Exception {
        String text = new String(Files.readAllBytes(new File("stubs/server/data/users.json").toPath()), "UTF-8");
        PARSER.parseCurrentUser(((JSONArray) new JSONTokener(text).nextValue()).getJSONObject(0));
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.btnWorldMap).performClick();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, next(menu)).setup().get();
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(WorldMapActivity.class, next(loading)).setup();
    }

    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The map's view, whose children are the markers' views, once they are drawn. */
    private ViewGroup markers(WorldMapActivity map) throws InterruptedException {
        ViewGroup view = (ViewGroup) ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        waitUntil(() -> view.getChildCount() > 0);
        return view;
    }

    private static int icon(ViewGroup markers, int position) {
        return shadowOf(((ImageView) markers.getChildAt(position)).getDrawable()).getCreatedFromResId();
    }

    /** The tracking hits the stand-in has recorded, as "button:content". */
    private static List<String> tracked() {
        try {
            Field data = BackendServer.class.getDeclaredField("data");
            data.setAccessible(true);
            List<String> hits = new ArrayList<>();
            synchronized (BackendServer.class) {
                JSONArray rows = ((Data) data.get(null)).list("tracking");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    hits.add(row.getInt("idButton") + ":" + row.getInt("idContent"));
                }
            }
            return hits;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
