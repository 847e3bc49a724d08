/*
 * Shows a map with one marker per country entry received in the intent's "markers" extra. Tapping
 * a marker turns it red, loads that country's player portrait and name, and offers a button that
 * fetches a full player list. The screen moves between three states, plain map, marker info and
 * players list; back presses and map taps step these down. Server calls go through AsyncOperation,
 * and results are marshalled through CallHandler and handlerOp to OnAsyncOperationSuccess or
 * OnAsyncOperationError, with isRequesting keeping to one fetch at a time. A NetworkChangeReceiver
 * is registered while the screen is resumed, and connection loss opens ExtraActivity.
 */
package br.com.jalmevex.SportsMatch;

import adapters.WorldMapPlayersListItemAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import data.PlayersData;
import data.WorldMapMarkerData;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.NetworkChangeReceiver;
import utils.PARSER;
import utils.RoundImage;
import utils.TRACKING;
import utils.UTILS;

import views.CustomBtnView;
import views.CustomImageView;
import views.CustomTextView;
import views.TopBarStyle4;

public class WorldMapActivity extends FragmentActivity implements OnMapReadyCallback, AsyncOperation.IAsyncOpCallback, NetworkChangeReceiver.IConnectionDialog
{
    /**
     * Screen states: MAP shows neither frame, MARKER_INFO shows the portrait/button frame, and
     * PLAYERS_LIST shows the list frame.
     */
    private static final int MAP_STATE_MAP = 0;
    private static final int MAP_STATE_MARKER_INFO = 1;
    private static final int MAP_STATE_PLAYERS_LIST = 2;

    /**
     * Ids that tell the callbacks which request finished; only the two fetch ids touch
     * isRequesting.
     */
    private static final int OP_GET_WORLD_MAP_MARKERS = 0;
    private static final int OP_GET_WORLD_MAP_PLAYERS_LIST = 1;
    private static final int OP_SAVE_TRACKING = 2;

    /**
     * Null until onMapReady, so markers can only be added after that callback.
     */
    private GoogleMap mMap;

    FrameLayout frameMostSearchedBtn, frameMostSearchedList, container;
    ImageView imgPortrait;
    CustomTextView txtName;
    CustomImageView btnSeeList;
    ListView listViewMostSearched;
    TopBarStyle4 topBar;

    private int currentState = MAP_STATE_MAP;

    private String TAG = getClass().getSimpleName();

    /**
     * Each entry gets its map Marker attached in ConfigureMarkers, which is how a clicked marker
     * is mapped back to its country data.
     */
    private WorldMapMarkerData[] markersInfo = null;
    /**
     * Replaced with a new adapter each time a list arrives.
     */
    WorldMapPlayersListItemAdapter adapter = null;

    /**
     * Stops a second markers or list request while one is outstanding. Cleared on success and on
     * error of the two fetch ops only.
     */
    private boolean isRequesting = false;

    /**
     * Marker currently shown red; every reset turns it green again, but the field is not cleared.
     */
    private Marker lastSelectedMarker = null;

    /**
     * Tells this screen (NetworkChangeReceiver.currentActivity) when the connection is lost;
     * registered only while the map is up.
     */
    private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_map);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady arrives later, so marker setup waits for it even when markersInfo is already
        // filled below.
        mapFragment.getMapAsync(this);

        // Static hook the receiver uses to reach this screen; cleared in onDestroy.
        NetworkChangeReceiver.currentActivity = this;

        container = (FrameLayout)findViewById(R.id.container);
        topBar = (TopBarStyle4)findViewById(R.id.topBar);
        imgPortrait = (ImageView)findViewById(R.id.imgPortrait);
        txtName = (CustomTextView)findViewById(R.id.txtName);
        btnSeeList = (CustomImageView)findViewById(R.id.btnSeeList);
        frameMostSearchedList = (FrameLayout)findViewById(R.id.frameMostSearchedList);
        frameMostSearchedBtn = (FrameLayout)findViewById(R.id.frameMostSearchedBtn);
        listViewMostSearched = (ListView)findViewById(R.id.listViewMostSearched);

        // Starts in MAP state with both frames hidden.
        frameMostSearchedBtn.setVisibility(View.GONE);
        frameMostSearchedList.setVisibility(View.GONE);

        topBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        Bundle b = getIntent().getExtras();
        if(b != null && b.containsKey("markers"))
        {
            // The extra arrives as an Object[] and is copied into a typed array, casting each
            // element to WorldMapMarkerData.
            Object[] objects = (Object[])b.getSerializable("markers");
            int mSize = objects.length;
            WorldMapMarkerData[] temp = new WorldMapMarkerData[mSize];

            for(int x=0;x < mSize;x++)
            {
                temp[x] = (WorldMapMarkerData)objects[x];
            }

            markersInfo = temp;
        }

        // The first-access warning is shown (and marked as seen) only on a map that has markers.
        if(markersInfo != null && UTILS.isFirstAccessMap(getApplicationContext(), true))
        {
            // Inflating with a parent attaches the layout and returns that parent, so v is
            // container itself, and the Got-it button hides the whole container.
            final View v = getLayoutInflater().inflate(R.layout.dialog_warning, container);
            CustomTextView txtWarning = (CustomTextView)v.findViewById(R.id.txtWarning);
            CustomBtnView btnGotIt = (CustomBtnView)v.findViewById(R.id.btnGotIt);

            txtWarning.setText(getString(R.string.first_time_map_info));
            btnGotIt.getTxtBtnText().setText(getString(R.string.ok_informal));
            btnGotIt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    v.setVisibility(View.GONE);
                }
            });
        }

        // Without markers in the intent it toasts a generic error, opens the main menu and finishes
        // this activity.
        if(markersInfo == null)
            CallError();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered here and unregistered in onPause, so connection changes are observed only
        // while the screen is in front.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause()
    {
        unregisterReceiver(networkChangeReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Clears the static hook only if it still points here, so a newer screen that has already
        // replaced it keeps its registration.
        if(NetworkChangeReceiver.currentActivity == this)
            NetworkChangeReceiver.currentActivity = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Each press steps one state down: list to marker info, marker info to plain map
        // (restoring the selected marker's green icon), and plain map finishes the activity.
        switch(currentState)
        {
            case MAP_STATE_PLAYERS_LIST: //get back to marker info

                currentState = MAP_STATE_MARKER_INFO;
                frameMostSearchedBtn.setVisibility(View.VISIBLE);
                frameMostSearchedList.setVisibility(View.GONE);
                break;

            case MAP_STATE_MARKER_INFO: //back to default world map

                currentState = MAP_STATE_MAP;
                frameMostSearchedBtn.setVisibility(View.GONE);
                frameMostSearchedList.setVisibility(View.GONE);

                if(lastSelectedMarker != null)
                    lastSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker_green));
                break;

            case MAP_STATE_MAP: //leave the map (default behavior)
            default:

                finish();
                break;
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;

        mMap.getUiSettings().setMapToolbarEnabled(false);

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
        {
            @Override
            public void onMapClick(LatLng latLng)
            {
                // Back to the plain map: hides both frames and restores the previous marker's green
                // icon.
                currentState = MAP_STATE_MAP;
                frameMostSearchedBtn.setVisibility(View.GONE);
                frameMostSearchedList.setVisibility(View.GONE);
                if(lastSelectedMarker != null)
                    lastSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker_green));
            }
        });

        LatLng southAmericaCenter = new LatLng(-10.825667381286621, -63.444889068603516);
        // Zooms out before centering, so the whole world view is centered on the given point.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(1.0f));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(southAmericaCenter));

        // Markers read in onCreate are placed now; otherwise the intent is read again here.
        if(markersInfo != null)
        {
            ConfigureMarkers();
        }
        else
        {
            Bundle b = getIntent().getExtras();
            if (b != null && b.containsKey("markers"))
            {
                Object[] objects = (Object[]) b.getSerializable("markers");
                int mSize = objects.length;
                WorldMapMarkerData[] temp = new WorldMapMarkerData[mSize];

                for (int x = 0; x < mSize; x++)
                {
                    temp[x] = (WorldMapMarkerData) objects[x];
                }

                markersInfo = temp;

                if (markersInfo != null)
                    ConfigureMarkers();
                else
                    GetWorldMapMarkers();
            }
        }
    }

    void ConfigureMarkers()
    {
        // Requires mMap to be set. It adds one marker per entry on top of whatever the map already
        // shows, without clearing it.
        int size = markersInfo.length;

        for(int i=0; i < size; i++)
        {
            LatLng markerPos = new LatLng(markersInfo[i].getLatitude(), markersInfo[i].getLongitude());

            Marker marker = mMap.addMarker(new MarkerOptions().position(markerPos).title(""));
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker_green));

            // Links the data entry to its marker so getMarkerInfoByMarkerId can find it by the
            // marker's id.
            markersInfo[i].setMarker(marker);

            // Each pass replaces the map's single click listener; every version does the same id
            // lookup, so one listener serves all markers.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
            {
                @Override
                public boolean onMarkerClick(Marker m)
                {
                    OnMarkerClick(m.getId());
                    // Returning false lets the map run its default marker-click handling after
                    // OnMarkerClick.
                    return false;
                }
            });
        }
    }

    /**
     * Starts the markers fetch unless another fetch is outstanding; the result arrives in
     * OnAsyncOperationSuccess or OnAsyncOperationError.
     */
    void GetWorldMapMarkers()
    {
        if(!isRequesting)
        {
            isRequesting = true;
            new AsyncOperation(this, 29, OP_GET_WORLD_MAP_MARKERS, this).execute();
        }
    }

    private WorldMapMarkerData getMarkerInfoByMarkerId(String markerId)
    {
        if(markersInfo != null)
        {
            for(WorldMapMarkerData data : markersInfo)
            {
                // String.matches treats markerId as a regular expression that must match the whole
                // id. Returns null when nothing matches or markersInfo is null.
                if(data.getMarker().getId().matches(markerId))
                    return data;
            }
        }

        return null;
    }

    /**
     * Selects a marker: it logs tracking with the country id, swaps the red icon from the previous
     * marker to this one, fills the portrait and name, and rebinds the list button. An unknown
     * marker id does nothing.
     */
    void OnMarkerClick(String markerId)
    {
        final WorldMapMarkerData markerData = getMarkerInfoByMarkerId(markerId);
        if(markerData != null)
        {
            new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_MAPA_ATLETA_MAIS_BUSCADO, markerData.getIdCountry()).execute();

            if(lastSelectedMarker != null)
                lastSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker_green));

            lastSelectedMarker = markerData.getMarker();

            // Coming from the list, the list frame is hidden and the button frame shown again
            // before the state below is set.
            if(currentState == MAP_STATE_PLAYERS_LIST)
            {
                currentState = MAP_STATE_MARKER_INFO;
                frameMostSearchedBtn.setVisibility(View.VISIBLE);
                frameMostSearchedList.setVisibility(View.GONE);
            }

            currentState = MAP_STATE_MARKER_INFO;

            markerData.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker_red));

            // The portrait is loaded asynchronously and cropped round. On a load error, the
            // bundled avatar is shown instead.
            Picasso.with(this).load("http://app-host.example/Content/images/" + markerData.getImage()).transform(new RoundImage()).into(imgPortrait, new com.squareup.picasso.Callback()
            {
                @Override
                public void onSuccess()
                {
                }

                @Override
                public void onError()
                {
                    Picasso.with(WorldMapActivity.this).load(R.drawable.avatar).transform(new RoundImage()).into(imgPortrait);
                }
            });

            txtName.setText(markerData.getNickname());
            frameMostSearchedBtn.setVisibility(View.VISIBLE);

            // Rebound on each selection, so the button always requests the most recently selected
            // country.
            btnSeeList.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    GetList(markerData.getIdCountry());
                }
            });
        }
    }

    /**
     * Requests the player list for one country, sending idCountry as a parameter plus a tracking
     * button id. It is ignored while another fetch is outstanding.
     */
    void GetList(int idCountry)
    {
        if(!isRequesting)
        {
            isRequesting = true;
            Hashtable<String, Object> params = new Hashtable<String, Object>();

            params.put("idCountry", idCountry);
            new AsyncOperation(this, 30, OP_GET_WORLD_MAP_PLAYERS_LIST, this, TRACKING.BTN_ID_MAPA_VER_LISTA_COMPLETA).execute(params);
        }
    }

    /**
     * Switches to PLAYERS_LIST by hiding the button frame and showing the list. Arrays.asList
     * gives a fixed-size list view backed by the players array.
     */
    void ConfigurePlayerList(PlayersData[] players)
    {
        currentState = MAP_STATE_PLAYERS_LIST;

        frameMostSearchedBtn.setVisibility(View.GONE);

        List<PlayersData> list = Arrays.asList(players);

        adapter = new WorldMapPlayersListItemAdapter(this, R.layout.list_item_player, list);
        listViewMostSearched.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        frameMostSearchedList.setVisibility(View.VISIBLE);
    }

    void CallError()
    {
        CallError(getString(R.string.error_an_error_has_occurred));
    }

    /**
     * Shows a short toast, then opens the main menu and finishes, so every fetch failure leaves
     * this screen.
     */
    void CallError(String error)
    {
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        CallMainMenu();
    }

    void CallMainMenu()
    {
        Intent newIntent = new Intent(this, MainMenuActivity.class);
        startActivity(newIntent);

        finish();
    }

    /**
     * Created with the activity, so results are handled on that thread's looper. Unparseable
     * response strings are logged and dropped.
     */
    private Handler handlerOp = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            int opId;
            JSONObject response;
            boolean success;

            try
            {
                opId = msg.getData().getInt("opId");
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            } catch(JSONException e)
            {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            if(success)
                OnAsyncOperationSuccess(opId, response);
            else
                OnAsyncOperationError(opId, response);

            return false;
        }
    });

    /**
     * Serializes the result into a Bundle and posts it to handlerOp; response must be non-null for
     * toString().
     */
    @Override
    public void CallHandler(int opId, JSONObject response, boolean success)
    {
        Message message = new Message();

        Bundle b = new Bundle();
        b.putInt("opId", opId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);

        message.setData(b);

        handlerOp.sendMessage(message);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response)
    {
        boolean success;
        // Tracking results leave the flag alone, so a tracking call never blocks or releases a
        // fetch.
        if(opId != OP_SAVE_TRACKING)
            isRequesting = false;

        switch(opId)
        {
            case OP_GET_WORLD_MAP_MARKERS:
                success = false;

                try
                {
                    // Needs a non-null "Object" array and a non-null parse result; anything else,
                    // including a JSONException, ends in CallError.
                    if(response.has("Object") && response.get("Object") != JSONObject.NULL)
                    {
                        markersInfo = PARSER.parseWorldMapMarkers(response.getJSONArray("Object"));

                        if(markersInfo != null)
                            success = true;
                    }
                } catch(JSONException e)
                {
                    UTILS.DebugLog(TAG, e);
                }

                if(success)
                {
                    // New markers are added beside any already on the map.
                    ConfigureMarkers();
                }
                else
                    CallError(getString(R.string.error_map_markers_not_found));
                break;

            case OP_GET_WORLD_MAP_PLAYERS_LIST:
                success = false;
                PlayersData[] playerList = null;
                try
                {
                    // Same checks as the markers case; a missing, null or unparseable list ends in
                    // CallError.
                    if(response.has("Object") && response.get("Object") != JSONObject.NULL)
                    {
                        playerList = PARSER.parseWorldMapPlayersList(response.getJSONArray("Object"));
                        if(playerList != null)
                            success = true;
                    }
                } catch(JSONException e)
                {
                    UTILS.DebugLog(TAG, e);
                }

                if(success)
                {
                    ConfigurePlayerList(playerList);
                }
                else
                    CallError(getString(R.string.error_players_list));
                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response)
    {
        // Tracking failures are ignored; either fetch failure releases isRequesting and leaves via
        // CallError.
        switch(opId)
        {
            case OP_GET_WORLD_MAP_MARKERS:
                isRequesting = false;
                CallError(getString(R.string.error_map_markers_not_found));
                break;

            case OP_GET_WORLD_MAP_PLAYERS_LIST:
                isRequesting = false;
                CallError(getString(R.string.error_players_list));
                break;
        }
    }

    /**
     * Opens ExtraActivity in its no-connection mode; the act argument is not used.
     */
    @Override
    public void CallConnectionDialog(Activity act)
    {
        Intent newIntent = new Intent(this, ExtraActivity.class);
        // CLEAR_TOP makes an ExtraActivity already in the task come to the top, clearing the
        // activities above it, instead of stacking a second copy.
        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle b = new Bundle();
        // ExtraActivity reads this flag to offer its connection retry; the message text travels with it.
        b.putBoolean("no_connection", true);
        b.putString("msg", getString(R.string.error_no_connection));

        newIntent.putExtras(b);
        startActivity(newIntent);
    }

    /**
     * Nothing to dismiss here, because the connection message runs in its own activity.
     */
    @Override
    public void DismissConnectionDialog()
    {
    }
}
