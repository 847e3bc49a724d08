/*
 * Lets the user pick two players from a searchable list grouped by letter, then opens
 * LoadingActivity to compare them. onCreate wires the views and either builds the list from
 * players already held by PlayersInformation or fetches them through an AsyncOperation. Replies
 * come back through CallHandler, are reposted to handlerOp and reach OnAsyncOperationSuccess or
 * OnAsyncOperationError on the thread that built the activity. ConfigurePlayerList fills
 * orderedListItems, which the search watcher reads on every text change. OnPlayerSelected fills
 * two slot ids, -1 when empty, and those ids gate the compare button; favourite and tracking calls
 * run as further AsyncOperations.
 */
package br.com.jalmevex.SportsMatch;

import adapters.PlayersListItemAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import data.PlayersData;

import informations.PlayersInformation;

import interfaces.IPlayerSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import listitems.PlayerListItem;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.PARSER;
import utils.RoundImage;
import utils.TRACKING;
import utils.UTILS;

import views.CustomBtnView;
import views.TopBarStyle4;

public class FriendlySelectionActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback, IPlayerSelection {

    /**
     * Operation ids passed to each AsyncOperation and echoed back through CallHandler, so the two
     * callback switches can tell the replies apart.
     */
    private static final int OP_GET_PLAYERS_LIST = 0;
    private static final int OP_FAV_PLAYER = 1;
    private static final int OP_SAVE_TRACKING = 2;

    /**
     * Guards set while a request runs and cleared in both callbacks, so repeated triggers before a
     * reply start no second request of the same kind.
     */
    private boolean isRequesting = false;
    private boolean isFavingPlayer = false;

    TopBarStyle4 topBar;
    EditText txtPlayerSearch;
    ListView listView;
    ImageView imgPortraitAthlete1, imgPortraitAthlete2;
    CustomBtnView btnCompareNow;
    FrameLayout btnClearFilter;

    PlayersListItemAdapter adapter = null;

    /**
     * Ids of the players in the two portrait slots, with -1 marking an empty slot.
     * OnPlayerSelected fills them, the portrait taps clear them, and the compare button acts only
     * when neither is -1.
     */
    private int selectedP1Id = -1, selectedP2Id = -1;

    /**
     * Players plus single-letter title rows in sorted order, built by ConfigurePlayerList; while
     * it is null the search watcher does nothing.
     */
    PlayerListItem[] orderedListItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendly_selection);

        // Get the views.
        topBar = (TopBarStyle4) findViewById(R.id.topBar);
        txtPlayerSearch = (EditText) findViewById(R.id.txtPlayerSearch);
        listView = (ListView) findViewById(R.id.listView);
        imgPortraitAthlete1 = (ImageView) findViewById(R.id.imgPortraitAthlete1);
        imgPortraitAthlete2 = (ImageView) findViewById(R.id.imgPortraitAthlete2);
        btnCompareNow = (CustomBtnView) findViewById(R.id.btnCompareNow);
        btnClearFilter = (FrameLayout) findViewById(R.id.btnClearFilter);

        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallMainMenu();
            }
        });

        // A static flag set elsewhere forces a fresh fetch even when players are cached, and it is
        // cleared first so the next visit can reuse the list. Otherwise cached players are shown
        // directly, and only an empty cache triggers a fetch.
        if (MainMenuActivity.SPORT_CHANGED_PLAYERS) {
            MainMenuActivity.SPORT_CHANGED_PLAYERS = false;
            GetPlayersList();
        } else if (PlayersInformation.hasPlayersRegistered()) {
            ConfigurePlayerList();
        } else {
            GetPlayersList();
        }

        imgPortraitAthlete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a filled portrait empties that slot and records the removal; tapping an
                // empty one does nothing and sends no tracking call.
                if (selectedP1Id != -1) {
                    selectedP1Id = -1;
                    imgPortraitAthlete1.setImageDrawable(null);
                    new AsyncOperation(FriendlySelectionActivity.this, 40, OP_SAVE_TRACKING, FriendlySelectionActivity.this,TRACKING.BTN_ID_COMPARADOR_REMOVER_JOGADOR_1).execute();
                }
            }
        });

        imgPortraitAthlete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedP2Id != -1) {
                    selectedP2Id = -1;
                    imgPortraitAthlete2.setImageDrawable(null);
                    new AsyncOperation(FriendlySelectionActivity.this, 40, OP_SAVE_TRACKING, FriendlySelectionActivity.this, TRACKING.BTN_ID_COMPARADOR_REMOVER_JOGADOR_2).execute();
                }
            }
        });

        // Setting empty text runs the watcher below; when the list was already built from the
        // cache, this rebuilds it with every row, titles included.
        txtPlayerSearch.setText("");
        txtPlayerSearch.clearFocus();
        btnClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text makes the watcher restore the full list; focus and the soft
                // keyboard are then given back so a new query can be typed at once.
                txtPlayerSearch.setText("");
                txtPlayerSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtPlayerSearch, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtPlayerSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When user changed the Text
                if (orderedListItems == null) {
                    return;
                }

                String query;

                // The query is lower-cased before the contains() tests, so matching ignores case
                // only as far as the comparable fields are already lower case.
                if (s.length() > 0) {
                    query = s.toString().toLowerCase();
                } else {
                    query = s.toString();
                }

                // Fast scroll is offered only for the unfiltered list.
                if (s.length() == 0) {
                    listView.setFastScrollEnabled(true);
                } else {
                    listView.setFastScrollEnabled(false);
                }

                if (listView != null) {
                    listView.setAdapter(null);

                    List<PlayerListItem> allPlayers = new ArrayList<PlayerListItem>();
                    UTILS.DebugLog(TAG, orderedListItems.length);
                    for (int i  =0; i < orderedListItems.length; i++) {
                        // With an empty query, contains("") is true for every non-null row, so all
                        // players and titles are kept. With a query, a row stays if either
                        // comparable field contains it and it is not a title; for example "ro"
                        // keeps a player whose normalized field holds "ro" but drops every letter
                        // header.
                        if (s.length() == 0) {
                            if (orderedListItems[i] != null && orderedListItems[i].comparableOfficial.contains(query)) {
                                allPlayers.add(orderedListItems[i]);
                            }
                        } else {
                            if ((orderedListItems[i] != null && (orderedListItems[i].comparableNormalized.contains(query) || (orderedListItems[i].comparableOfficial.contains(query))) && !orderedListItems[i].isTitle)) {
                                allPlayers.add(orderedListItems[i]);
                            }
                        }
                    }

                    // Create the adapter.
                    adapter = new PlayersListItemAdapter(FriendlySelectionActivity.this, R.layout.list_item_player, allPlayers);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);

                }
            }
        });

        btnCompareNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First, verify selection.
                if (selectedP1Id != -1 && selectedP2Id != -1) {
                    MatchPlayers(selectedP1Id, selectedP2Id);
                }
            }
        });
    }

    /**
     * Records the compare tap, then opens LoadingActivity with both ids under "p1" and "p2" and a
     * screen key that selects the friendly result. No finish() is called, so this screen stays
     * underneath.
     */
    void MatchPlayers(int p1, int p2) {
        UTILS.DebugLog(TAG, "Matching: " + p1 + " vs " + p2);
        new AsyncOperation(FriendlySelectionActivity.this, 40, OP_SAVE_TRACKING, FriendlySelectionActivity.this, TRACKING.BTN_ID_COMPARADOR_COMPARE_JA).execute();
        Intent newIntent = new Intent(FriendlySelectionActivity.this, LoadingActivity.class);
        Bundle b = new Bundle();
        b.putInt("p1", p1);
        b.putInt("p2", p2);
        b.putInt(LoadingActivity.LOADING_SCREEN_KEY, LoadingActivity.SCREEN_FRIENDLY_RESULT);
        newIntent.putExtras(b);
        startActivity(newIntent);
    }

    /**
     * Builds orderedListItems from the cached players and shows it. Players are sorted by
     * normalized name, and each change in the first character records an upper-cased letter and
     * the index where its group starts; those indexes mark the slots that receive title rows.
     */
    void ConfigurePlayerList() {

        listView.setFastScrollEnabled(true);
        String currentLetter = "";
        List<String> letters = new ArrayList<String>();
        List<Integer> positions = new ArrayList<Integer>();

        int titleCount = 0;

        List<PlayersData> players = PlayersInformation.getPlayersDataList();
        Collections.sort(players, new Comparator<PlayersData>() {
            @Override
            public int compare(PlayersData lhs, PlayersData rhs) {
                return lhs.getNormalizedName().compareTo(rhs.getNormalizedName());
            }
        });

        for (int i = 0; i < players.size(); i++) {

            // The first player always opens a group because currentLetter starts empty.
            if (!currentLetter.matches(players.get(i).getNormalizedName().substring(0, 1))) {
                currentLetter = players.get(i).getNormalizedName().substring(0, 1);
                letters.add(currentLetter.toUpperCase());
                positions.add(i);
                titleCount++;
            }
        }

        // Sized for every player plus one title per letter group. For example, names a1, a2, b1
        // give positions [0, 2], titleCount = 2 and 5 slots, filled here as title, a1, title, a2,
        // b1. Every position is below the length, so exactly titleCount titles are written and
        // i - titleCount covers each player index once. The sort below moves each title by its name.
        orderedListItems = new PlayerListItem[PlayersInformation.getPlayersDataList().size() + titleCount];
        // Reused as the count of titles written so far, so i - titleCount gives the player index
        // for each non-title slot.
        titleCount = 0;
        for (int i = 0; i < orderedListItems.length; i++) {
            if (positions.contains(i)) {
                // Title rows get id -1, the upper-case letter in every name field, no image and no
                // data, and isTitle true.
                orderedListItems[i] = new PlayerListItem(-1, letters.get(titleCount), letters.get(titleCount), letters.get(titleCount), letters.get(titleCount), "", null, true);
                titleCount++;
            } else {
                orderedListItems[i] = new PlayerListItem(PlayersInformation.getPlayersDataList().get(i - titleCount).getId(),
                        PlayersInformation.getPlayersDataList().get(i - titleCount).getName(),
                        PlayersInformation.getPlayersDataList().get(i - titleCount).getNormalizedName(),
                        PlayersInformation.getPlayersDataList().get(i - titleCount).getComparableOfficial(),
                        PlayersInformation.getPlayersDataList().get(i - titleCount).getComparableNormalized(),
                        PlayersInformation.getPlayersDataList().get(i - titleCount).getImage(), PlayersInformation.getPlayersDataList().get(i - titleCount), false);
            }
        }

        // Arrays.asList is backed by orderedListItems, so sorting the list reorders the array
        // itself, and the adapter and the search watcher read the same order.
        List<PlayerListItem> player_data_list = Arrays.asList(orderedListItems);
        Collections.sort(player_data_list, new Comparator<PlayerListItem>() {
            @Override
            public int compare(PlayerListItem lhs, PlayerListItem rhs) {
                return lhs.normalizedPlayerName.compareTo(rhs.normalizedPlayerName);
            }
        });
        player_data_list.toArray(orderedListItems);

        // Create the adapter.
        adapter = new PlayersListItemAdapter(this, R.layout.list_item_player, player_data_list);

        // Assign the list adapter.
        listView.setAdapter(adapter);

        // Notify update.
        adapter.notifyDataSetChanged();

    }

    void GetPlayersList() {

        // Only one fetch runs at a time; isRequesting is cleared in both callbacks.
        if (!isRequesting) {

            isRequesting = true;
            ShowLoadingDialog();

            // asyncOp is final so the cancel listener can reach it. The listener is attached
            // before execute, so cancelling the loading dialog at any point stops the request and
            // returns to the main menu.
            final AsyncOperation asyncOp = new AsyncOperation(FriendlySelectionActivity.this, 18, OP_GET_PLAYERS_LIST, FriendlySelectionActivity.this);
            if (loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null) {
                loadingDialogDisplayer.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (asyncOp != null) {
                            asyncOp.cancelRequest();
                        }
                        CallMainMenu();
                    }
                });
            }
            asyncOp.execute();

        }

    }

    @Override
    public void OnPlayerSelected(final PlayersData playersData) {
        // Null and title rows are ignored. The player goes to slot 1 if it is empty and the player
        // is not already in slot 2, otherwise to slot 2 under the same rule; with both slots full
        // the tap does nothing. For example, picking A then B gives p1 = A and p2 = B, while
        // picking A again with slot 2 empty is refused because A already fills slot 1.
        if (playersData != null && !playersData.isTitle()) {
            UTILS.hideSoftKeyboard(FriendlySelectionActivity.this);
            if (selectedP1Id == -1 && playersData.getId() != selectedP2Id) {
                new AsyncOperation(FriendlySelectionActivity.this, 40, OP_SAVE_TRACKING, FriendlySelectionActivity.this, TRACKING.BTN_ID_COMPARADOR_ESCOLHER_JOGADOR, playersData.getId()).execute();
                // Image names that do not carry their own address get a fixed base prepended, and
                // a failed load falls back to the bundled avatar, rounded the same way. The slot
                // id is stored right after the load starts, not when it completes.
                Picasso.with(getApplicationContext()).load((playersData.isImageComesFromUrl() ? "" : "http://images.example/Content/images/") + playersData.getImage()).transform(new RoundImage()).into(imgPortraitAthlete1, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Nothing.
                    }

                    @Override
                    public void onError() {
                        Picasso.with(getApplicationContext()).load(R.drawable.avatar).transform(new RoundImage()).into(imgPortraitAthlete1);
                    }
                });
                selectedP1Id = playersData.getId();
            } else if (selectedP2Id == -1 && playersData.getId() != selectedP1Id) {
                new AsyncOperation(FriendlySelectionActivity.this, 40, OP_SAVE_TRACKING, FriendlySelectionActivity.this, TRACKING.BTN_ID_COMPARADOR_ESCOLHER_JOGADOR, playersData.getId()).execute();
                Picasso.with(getApplicationContext()).load((playersData.isImageComesFromUrl() ? "" : "http://images.example/Content/images/") + playersData.getImage()).transform(new RoundImage()).into(imgPortraitAthlete2, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Nothing.
                    }

                    @Override
                    public void onError() {
                        Picasso.with(getApplicationContext()).load(R.drawable.avatar).transform(new RoundImage()).into(imgPortraitAthlete2);
                    }
                });
                selectedP2Id = playersData.getId();
            }
        }
    }

    @Override
    public void OnFavPlayerClicked(PlayersData playersData) {
        // Only one favourite request runs at a time; either callback resets the flag, so taps made
        // in between are dropped.
        if (!isFavingPlayer) {
            if (playersData != null) {
                isFavingPlayer = true;
                Hashtable<String, Object> params = new Hashtable<String, Object>();
                params.put("idPlayer", playersData.getId());
                new AsyncOperation(FriendlySelectionActivity.this, 35, OP_FAV_PLAYER, FriendlySelectionActivity.this).execute(params);
            }
        }
    }

    /**
     * Created during construction, so every callback below runs on the thread that built the
     * activity, whatever thread calls CallHandler. A reply whose JSON fails to parse is dropped
     * without reaching either callback.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            int opId;
            JSONObject response;
            boolean success;

            try {
                opId = message.getData().getInt("opId");
                response = new JSONObject(message.getData().getString("response"));
                success = message.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            if (success) {
                OnAsyncOperationSuccess(opId, response);
            } else {
                OnAsyncOperationError(opId, response);
            }

            return false;
        }
    });

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        // Packs the reply into a Bundle as a string and hands it to handlerOp, which parses it
        // back.
        Message message = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", opId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);
        message.setData(b);
        handlerOp.sendMessage(message);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, final JSONObject response) {
        switch (opId) {
            // The flag is cleared first so a later fetch can start. The list is built only when
            // "Object" is present, is not JSON null, and PARSER.parsePlayers reports success; any
            // other outcome, including a JSON error, dismisses the dialog and leaves through
            // CallError.
            case OP_GET_PLAYERS_LIST:
                isRequesting = false;
                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL
                            && PARSER.parsePlayers(response.getJSONArray("Object"))) {
                        ConfigurePlayerList();
                        DismissLoadingDialog();
                    } else {
                        DismissLoadingDialog();
                        CallError(getString(R.string.error_players_list));
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    DismissLoadingDialog();
                    CallError(getString(R.string.error_players_list));
                }
                break;
            case OP_FAV_PLAYER:
                isFavingPlayer = false;
                try {
                    if (response.has("Status") && response.get("Status") != JSONObject.NULL
                            && response.has("idPlayer") && response.get("idPlayer") != JSONObject.NULL
                            && adapter != null) {
                        // Status 200 marks the player as a favourite and 202 unmarks it; any other
                        // status shows the busy toast but still refreshes the list. A reply
                        // missing either field, an unknown player id or no adapter also ends in
                        // the toast.
                        int status = response.getInt("Status");
                        PlayersData playersData = PlayersInformation.getPlayerById(response.getInt("idPlayer"));
                        if (playersData != null) {
                            if (status == 200) {
                                playersData.setFav(true);
                            } else if (status == 202) {
                                playersData.setFav(false);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_server_busy), Toast.LENGTH_SHORT).show();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_server_busy), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_server_busy), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    Toast.makeText(getApplicationContext(), getString(R.string.error_server_busy), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        // A failure clears the matching guard; a failed list fetch leaves this screen, while a
        // failed favourite only shows a toast.
        switch (opId) {
            case OP_GET_PLAYERS_LIST:
                isRequesting = false;
                DismissLoadingDialog();
                CallError(getString(R.string.error_players_list));
                break;
            case OP_FAV_PLAYER:
                isFavingPlayer = false;
                Toast.makeText(getApplicationContext(), getString(R.string.error_server_busy), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    void CallError() {
        CallError(getString(R.string.error_an_error_has_occurred));
    }

    /**
     * Shows the message, then returns to the main menu, which finishes this activity.
     */
    void CallError(String error) {

        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

        CallMainMenu();
    }

    /**
     * finish() closes this screen after the main menu is started.
     */
    void CallMainMenu() {
        Intent newIntent = new Intent(this, MainMenuActivity.class);
        startActivity(newIntent);
        finish();
    }

}
