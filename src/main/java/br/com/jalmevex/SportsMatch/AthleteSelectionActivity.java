/*
 * Lets the user pick a player or club for each sport through a three-level expandable list:
 * sports, then countries under the tapped sport, then players or clubs under the tapped country.
 * Each level is a SportData held in the shared SportInformation cache, linked by parent and
 * sub-item references, and each row's views are stored on its SportData so later taps can restyle
 * or collapse them. A level is built from cached sub-items when present; otherwise an
 * AsyncOperation fetches them, the reply is reposted through a Handler, PARSER fills the cached
 * data, and the level is then built. Tapping a player or club sends a set request whose reply
 * marks that one item selected among its siblings.
 */
package br.com.jalmevex.SportsMatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import data.SportData;

import informations.SportInformation;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.PARSER;
import utils.TRACKING;
import utils.UTILS;

import views.CustomImageView;
import views.CustomTextView;
import views.TopBarStyle4;

/**
 * Implements the AsyncOperation callback, so every request started here reports back through
 * CallHandler. Sport rows go into frameList, and deeper rows go into the inner frame of the row
 * above them.
 */
public class AthleteSelectionActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback {
	TopBarStyle4 topBar;
	/**
	 * Root container for the sport rows only; country and player/club rows are added to their
	 * parent row's inner frame, not here.
	 */
	LinearLayout frameList;

	/**
	 * Operation ids passed to AsyncOperation and handed back as opId, which selects the branch in
	 * the success and error callbacks.
	 */
	private static final int OP_GET_SPORT_LIST = 0;
	private static final int OP_GET_SPORT_LIST_COUNTRY = 1;
	private static final int OP_GET_SPORT_LIST_COUNTRY_EXPAND = 2;
	private static final int OP_SET_USER_PLAYER = 3;
	private static final int OP_SET_USER_CLUB = 4;
	private static final int OP_SAVE_TRACKING = 5;
	
	/**
	 * Set while the first sport list fetch runs so onCreate does not start a second one. It is
	 * cleared by the error callback for any list fetch and at the end of every success callback,
	 * whatever the opId.
	 */
	private boolean isGettingSportList = false;
	/**
	 * Holds the latest request started by a tap. A new country or player/club list fetch cancels
	 * whatever this holds before replacing it.
	 */
	AsyncOperation request = null;
	/**
	 * True between sending a set player/club request and its reply. While true, taps on
	 * player/club rows are ignored; both the success and the error callback clear it.
	 */
	private boolean isRequestingPlayerOrClub = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_athlete_selection);

        topBar = (TopBarStyle4) findViewById(R.id.topBar);
        frameList = (LinearLayout) findViewById(R.id.frameList);

        // configure top bar
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close activity
                finish();
            }
        });

        // The sport list lives in SportInformation, so when it is already loaded the rows are
        // built at once with no server call. Otherwise the success callback builds them after
        // PARSER has filled the cache.
        if (SportInformation.IsSportListLoaded()) {
            UTILS.DebugLog(TAG, "SportList already loaded.");
            // configure sport list
            ConfigureSportList();
        } else if (!isGettingSportList) {
            UTILS.DebugLog(TAG, "Ranking not loaded yet.");

            // request sport list to the server
            new AsyncOperation(this, 4, OP_GET_SPORT_LIST, this).execute();

            isGettingSportList = true;
        }
    }

    /**
     * Only finishes this activity. Every success branch that finds no usable data ends here after
     * its toast.
     */
    void CallMainMenu() {
        // close activity
        finish();
    }

    @Override
    public void CallHandler(final int opId, final JSONObject response, final boolean success) {
        // Packs the result into a Bundle, turning the JSON into a string, and posts it to
        // handlerOp. The success or error handling, which touches views, then runs on handlerOp's
        // thread rather than on the caller's.
        Message m = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", opId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);
        m.setData(b);
        handlerOp.sendMessage(m);
    }
    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, the main thread. It rebuilds the JSONObject from the string and dispatches on
     * the success flag; if the string cannot be parsed, only a log line is written and neither
     * callback runs.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            JSONObject response;
            int opId;
            boolean success;
            try {
                opId = msg.getData().getInt("opId");
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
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

    /**
     * Called for replies the request layer marked successful. Each branch still checks the JSON
     * itself: missing or null keys, an unparsable payload, or an id absent from the cache lead to
     * a toast and the screen closing.
     */
    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        switch (opId) {
            case OP_GET_SPORT_LIST: {
                // check received result
                boolean hasData = false;
                String msg = getString(R.string.error_users_sports_not_found);
                try {
                    // Object must be present, not JSON null, and accepted by PARSER, which fills
                    // SportInformation. A JSONException, for example when Object is not an array,
                    // leaves hasData false and takes the failure path.
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL && PARSER.parseSportList(response.getJSONArray("Object"))) {
                        hasData = true;
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }

                if (hasData) {
                    // configure sport list
                    ConfigureSportList();
                } else {
                    // With no usable sport list, the screen closes after the toast instead of
                    // staying on an empty list.
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    // close activity
                    CallMainMenu();
                }

                // dismiss loading dialog
                DismissLoadingDialog();

                break;
            }
            case OP_GET_SPORT_LIST_COUNTRY: {
                // check received result
                boolean hasData = false;
                String msg = getString(R.string.error_users_sports_not_found);
                SportData sportUser = null;
                try {
                    // The reply must echo idSport so the parsed countries are attached to the
                    // right cached sport. An id that SportInformation does not know gives a null
                    // sportUser and the failure path.
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL && response.has("idSport") && response.get("idSport") != JSONObject.NULL) {
                        sportUser = SportInformation.getSportById(response.getInt("idSport"));

                        if (sportUser != null && PARSER.parseSportListCountry(sportUser, response.getJSONArray("Object"))) {
                            hasData = true;
                        }
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }

                if (hasData) {
                    // configure sport list countries
                    ConfigureSportListCountries(sportUser);
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    // close activity
                    CallMainMenu();
                }

                // dismiss loading dialog
                DismissLoadingDialog();

                break;
            }
            case OP_GET_SPORT_LIST_COUNTRY_EXPAND: {
                // check received result
                boolean hasData = false;
                String msg = getString(R.string.error_users_sports_not_found);
                SportData sportUser = null;
                SportData sportCountryUser = null;
                try {
                    // The same pattern one level down: idSport finds the sport, idCountry finds
                    // the country among its sub-items, and PARSER fills that country with its
                    // players or clubs.
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL && response.has("idSport") && response.get("idSport") != JSONObject.NULL && response.has("idCountry") && response.get("idCountry") != JSONObject.NULL) {
                        sportUser = SportInformation.getSportById(response.getInt("idSport"));

                        if (sportUser != null) {
                            sportCountryUser = sportUser.getSubItemById(response.getInt("idCountry"));

                            if (sportCountryUser != null && PARSER.parseSportListCountryExpand(sportCountryUser, response.getJSONArray("Object"))) {
                                hasData = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }

                if (hasData) {
                    // configure sport list countries
                    ConfigureSportListCountriesExpand(sportCountryUser);
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    // close activity
                    CallMainMenu();
                }

                // dismiss loading dialog
                DismissLoadingDialog();

                break;
            }
            // Both set requests share this branch. The reply must carry Status, idSport, idCountry
            // and at least one of idPlayer or idClub, so the tapped item can be found through the
            // sport, country, player/club chain.
            case OP_SET_USER_PLAYER:
            case OP_SET_USER_CLUB: {
                // reset flag
                isRequestingPlayerOrClub = false;

                // check received result
                boolean hasData = false;
                // A malformed set reply is reported as server busy rather than as missing sports
                // and, unlike the error callback, closes the screen.
                String msg = getString(R.string.error_server_busy);
                SportData sportItemUpdate = null;
                try {
                    if (response.has("Status") && response.get("Status") != JSONObject.NULL && response.has("idSport") && response.get("idSport") != JSONObject.NULL && response.has("idCountry") && response.get("idCountry") != JSONObject.NULL && (response.has("idPlayer") && response.get("idPlayer") != JSONObject.NULL || response.has("idClub") && response.get("idClub") != JSONObject.NULL)) {
                        int status = response.getInt("Status");

                        SportData sportUser = SportInformation.getSportById(response.getInt("idSport"));
                        if (sportUser != null) {
                            SportData sportCountryUser = sportUser.getSubItemById(response.getInt("idCountry"));
                            if (sportCountryUser != null) {
                                // The id comes from idPlayer when that key is present and not
                                // null, otherwise from idClub. Only one of the two is used even if
                                // the response carries both.
                                sportItemUpdate = sportCountryUser.getSubItemById(!response.isNull("idPlayer") ? response.getInt("idPlayer") : response.getInt("idClub"));

                                if (sportItemUpdate != null) {
                                    hasData = true;

                                    // item is selected only if the server accepted it
                                    sportItemUpdate.setIsSelected(status == 200);

                                    if (sportItemUpdate.IsSelected()) {
                                        // disable all other players/clubs from this country (only one selectable)
                                        DeselectAllCountriesExpandListItems(sportCountryUser, sportItemUpdate);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }

                if (hasData) {
                    // update player item
                    sportItemUpdate.ConfigureItem(getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    // close activity
                    CallMainMenu();
                }

                // dismiss loading dialog
                DismissLoadingDialog();

                break;
            }
        }

        // reset global flag
        isGettingSportList = false;
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        // A failed request shows an error and the screen stays, so the tap can be made again.
        switch (opId) {
            // The three list fetches share one message and leave any rows already shown in place.
            case OP_GET_SPORT_LIST:
            case OP_GET_SPORT_LIST_COUNTRY:
            case OP_GET_SPORT_LIST_COUNTRY_EXPAND:
                // reset flag
                isGettingSportList = false;
                Toast.makeText(getApplicationContext(), getString(R.string.error_users_sports_not_found), Toast.LENGTH_SHORT).show();

                // dismiss loading dialog
                DismissLoadingDialog();

                break;
            case OP_SET_USER_PLAYER:
            case OP_SET_USER_CLUB:
                // reset flag
                isRequestingPlayerOrClub = false;
                Toast.makeText(getApplicationContext(), getString(R.string.error_server_busy), Toast.LENGTH_SHORT).show();

                // dismiss loading dialog
                DismissLoadingDialog();

                break;
        }
    }

    /**
     * Rebuilds all sport rows from SportInformation, one inflated list_item_simple_expandable per
     * sport. Each sport is reset to unselected and not selectable, so a rebuild also drops any
     * open selection. The row views are stored on the SportData so taps and the deselect helpers
     * can reach them later.
     */
    void ConfigureSportList() {
        // remove all views
        frameList.removeAllViews();

        // show loading dialog
        ShowLoadingDialog();

        // populate sport list
        for (int i = 0; i < SportInformation.getSportDataList().size(); i++) {
            // create item
            View itemSport = this.getLayoutInflater().inflate(R.layout.list_item_simple_expandable, null);
            final SportData sportData = SportInformation.getSportDataList().get(i);
            sportData.setIsSelectable(false);
            sportData.setIsSelected(false);
            sportData.setItemSport((FrameLayout) itemSport.findViewById(R.id.frameItem));
            // Sport rows use light gray, country rows medium gray, and player/club rows alternate,
            // so the depth of a row shows in its color.
            sportData.getItemSport().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGrayLight));
            sportData.setFrameListInner((LinearLayout) itemSport.findViewById(R.id.frameListInner));
            sportData.setTxtTitle((CustomTextView) itemSport.findViewById(R.id.txtTitle));
            sportData.setImgArrow((CustomImageView) itemSport.findViewById(R.id.imgArrow));
            // A null parent marks the top level. Country rows point to their sport and player/club
            // rows to their country, which is how OnCountrySelected and OnCountryExpandSelected
            // find the ids they send.
            sportData.setParent(null);

            // add click listener
            if (sportData.getItemSport() != null) {
                // The listener captures this SportData, not the loop index, so each row toggles
                // its own item.
                sportData.getItemSport().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnSportSelected(sportData);
                    }
                });
            }

            // update item
            sportData.ConfigureItem(getApplicationContext());

            // add item
            frameList.addView(itemSport);
        }

        // dismiss loading dialog
        DismissLoadingDialog();
    }
    /**
     * Empties the tapped sport's inner frame and fills it with one row per country, each reset to
     * unselected, then makes the frame visible. It runs right after a tap when countries are
     * cached, or after the country list reply has been parsed.
     */
    void ConfigureSportListCountries(final SportData sportData) {
        // remove all views
        sportData.getFrameListInner().removeAllViews();

        // show loading dialog
        ShowLoadingDialog();

        // populate country list
        for (int i = 0; i < sportData.getSubItems().size(); i++) {
            // create item
            View itemSportCountry = this.getLayoutInflater().inflate(R.layout.list_item_simple_expandable, null);
            final SportData sportCountryData = sportData.getSubItems().get(i);
            sportCountryData.setIsSelectable(false);
            sportCountryData.setIsSelected(false);
            sportCountryData.setItemSport((FrameLayout) itemSportCountry.findViewById(R.id.frameItem));
            sportCountryData.getItemSport().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGrayMedium));
            sportCountryData.setFrameListInner((LinearLayout) itemSportCountry.findViewById(R.id.frameListInner));
            sportCountryData.setTxtTitle((CustomTextView) itemSportCountry.findViewById(R.id.txtTitle));
            sportCountryData.setImgArrow((CustomImageView) itemSportCountry.findViewById(R.id.imgArrow));
            // OnCountrySelected reads the sport id from this parent link for its fetch, and
            // DeselectAllCountriesListItems is given it to walk the sibling countries.
            sportCountryData.setParent(sportData);

            // add click listener
            if (sportCountryData.getItemSport() != null) {
                sportCountryData.getItemSport().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnCountrySelected(sportCountryData);
                    }
                });
            }

            // update item
            sportCountryData.ConfigureItem(getApplicationContext());

            // add item
            if (sportData.getFrameListInner() != null) {
                sportData.getFrameListInner().addView(itemSportCountry);
            }
        }

        if (sportData.getFrameListInner() != null) {
            sportData.getFrameListInner().setVisibility(View.VISIBLE);
        }

        // dismiss loading dialog
        DismissLoadingDialog();
    }
    /**
     * Third level: player/club rows are made selectable but keep their current selection state,
     * because setIsSelected is not called here. A choice already recorded on the SportData
     * therefore shows as selected when the list opens.
     */
    void ConfigureSportListCountriesExpand(final SportData sportCountryData) {
        // remove all views
        sportCountryData.getFrameListInner().removeAllViews();

        // show loading dialog
        ShowLoadingDialog();

        // populate player/club list
        for (int i = 0; i < sportCountryData.getSubItems().size(); i++) {
            // create item
            View itemSportCountryExpand = this.getLayoutInflater().inflate(R.layout.list_item_simple_expandable, null);
            final SportData sportCountryExpandData = sportCountryData.getSubItems().get(i);
            sportCountryExpandData.setIsSelectable(true);
            sportCountryExpandData.setItemSport((FrameLayout) itemSportCountryExpand.findViewById(R.id.frameItem));
            // Rows alternate background by index: i = 0 white, 1 light gray, 2 white, and so on.
            sportCountryExpandData.getItemSport().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), (i % 2) == 0 ? R.color.colorWhite : R.color.colorGrayLight));
            sportCountryExpandData.setFrameListInner((LinearLayout) itemSportCountryExpand.findViewById(R.id.frameListInner));
            sportCountryExpandData.setTxtTitle((CustomTextView) itemSportCountryExpand.findViewById(R.id.txtTitle));
            sportCountryExpandData.setImgArrow((CustomImageView) itemSportCountryExpand.findViewById(R.id.imgArrow));
            sportCountryExpandData.setParent(sportCountryData);

            // add click listener
            if (sportCountryExpandData.getItemSport() != null) {
                sportCountryExpandData.getItemSport().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnCountryExpandSelected(sportCountryExpandData);
                    }
                });
            }

            // update item
            sportCountryExpandData.ConfigureItem(getApplicationContext());

            // add item
            if (sportCountryData.getFrameListInner() != null) {
                sportCountryData.getFrameListInner().addView(itemSportCountryExpand);
            }
        }

        if (sportCountryData.getFrameListInner() != null) {
            sportCountryData.getFrameListInner().setVisibility(View.VISIBLE);
        }

        // dismiss loading dialog
        DismissLoadingDialog();
    }

    /**
     * Toggles the tapped sport. Selecting it collapses every other sport, then shows its countries
     * from the cache or asks the server for them; tapping an already selected sport unselects it
     * and hides its countries. Example: with sport A open, tapping B closes A and opens B.
     */
    public void OnSportSelected(final SportData sportSelectedData) {
        // update sport item status
        sportSelectedData.setIsSelected(!sportSelectedData.IsSelected());

        // update sport
        sportSelectedData.ConfigureItem(getApplicationContext());

        if (sportSelectedData.IsSelected()) {
            // desactive any other sport
            DeselectAllSportListItems(sportSelectedData);

            // check if sport has countries subitems
            if (sportSelectedData.hasSubItemsRegistered()) {
                // populate country sport list
                ConfigureSportListCountries(sportSelectedData);
            } else {
                // check if previous request is running
                if (request != null) {
                    // cancel previous request
                    request.cancelRequest();
                }

                // show loading dialog
                ShowLoadingDialog();

                // request to the server the country list of the sport
                request = new AsyncOperation(this, 5, OP_GET_SPORT_LIST_COUNTRY, this, TRACKING.BTN_ID_PREFERENCIAS_VER_CATEGORIA, sportSelectedData.getId());

                // set request params
                Hashtable<String, Object> params = new Hashtable<>();
                // The sport id is sent to the server and is also passed to the AsyncOperation
                // constructor with a TRACKING button id. The success branch relies on the reply
                // echoing it as idSport.
                params.put("idSport", sportSelectedData.getId());

                // start async operation
                request.execute(params);
            }
        } else {
            // remove country sport list
            sportSelectedData.getFrameListInner().removeAllViews();
            sportSelectedData.getFrameListInner().setVisibility(View.GONE);
        }
    }
    /**
     * The same toggle as OnSportSelected, one level down. Only countries under the same sport are
     * collapsed, and the fetch sends both the parent sport id and the country id, which the reply
     * must echo.
     */
    public void OnCountrySelected(final SportData sportCountrySelectedData) {
        // update sport item status
        sportCountrySelectedData.setIsSelected(!sportCountrySelectedData.IsSelected());

        // update sport country
        sportCountrySelectedData.ConfigureItem(getApplicationContext());

        if (sportCountrySelectedData.IsSelected()) {
            // desactive any other sport country
            DeselectAllCountriesListItems(sportCountrySelectedData.getParent(), sportCountrySelectedData);

            // check if country has player/club subitems
            if (sportCountrySelectedData.hasSubItemsRegistered()) {
                // populate player/club list
                ConfigureSportListCountriesExpand(sportCountrySelectedData);
            } else {
                // check if previous request is running
                if (request != null) {
                    // cancel previous request
                    request.cancelRequest();
                }

                // show loading dialog
                ShowLoadingDialog();

                // request to the server the player/club list of the country
                request = new AsyncOperation(this, 6, OP_GET_SPORT_LIST_COUNTRY_EXPAND, this, TRACKING.BTN_ID_PREFERENCIAS_VER_CATEGORIA, sportCountrySelectedData.getId());

                // set request params
                Hashtable<String, Object> params = new Hashtable<>();
                params.put("idSport", sportCountrySelectedData.getParent().getId());
                params.put("idCountry", sportCountrySelectedData.getId());

                // start async operation
                request.execute(params);
            }
        } else {
            // remove sport country list
            sportCountrySelectedData.getFrameListInner().removeAllViews();
            sportCountrySelectedData.getFrameListInner().setVisibility(View.GONE);
        }
    }

    /**
     * Does not change the selection locally; the item becomes selected only when the set reply
     * arrives with Status 200. isPlayer() picks the operation and key: players use
     * OP_SET_USER_PLAYER with idPlayer, clubs use OP_SET_USER_CLUB with idClub.
     */
    public void OnCountryExpandSelected(final SportData sportCountryExpandSelectedData) {
        // check if already processing
        if (!isRequestingPlayerOrClub) {
            // set flag to block other players/clubs update
            isRequestingPlayerOrClub = true;

            // show loading dialog
            ShowLoadingDialog();

            // call protocol to set player/club on the sport
            request = new AsyncOperation(this, sportCountryExpandSelectedData.isPlayer() ? 7 : 8, sportCountryExpandSelectedData.isPlayer() ? OP_SET_USER_PLAYER : OP_SET_USER_CLUB, this);

            // set request params
            Hashtable<String, Object> params = new Hashtable<>();
            // The ids come from the parent chain set while building the rows. Example: player 12
            // under country 3 under sport 1 sends idSport 1, idCountry 3, idPlayer 12.
            params.put("idSport", sportCountryExpandSelectedData.getParent().getParent().getId());
            params.put("idCountry", sportCountryExpandSelectedData.getParent().getId());
            params.put(sportCountryExpandSelectedData.isPlayer() ? "idPlayer" : "idClub", sportCountryExpandSelectedData.getId());

            // start async operation
            request.execute(params);
        }
    }



    /**
     * Unselects and collapses every sport except sportExcept, compared by reference; passing null
     * affects all sports. Emptying and hiding each inner frame also removes that sport's country
     * and player/club rows from view.
     */
    void DeselectAllSportListItems(SportData sportExcept) {
        if (SportInformation.getSportDataList() != null) {
            for (SportData s : SportInformation.getSportDataList()) {
                // check if has exception
                if (sportExcept == null || s != sportExcept) {
                    // unselect item
                    s.setIsSelected(false);

                    // remove sub list
                    s.getFrameListInner().removeAllViews();
                    s.getFrameListInner().setVisibility(View.GONE);

                    // update item
                    s.ConfigureItem(getApplication());
                }
            }
        }
    }
    /**
     * Does the same for the countries of one sport. A null sport or null sub-item list does
     * nothing.
     */
    void DeselectAllCountriesListItems(SportData sport, SportData countryExcept) {
        if (sport != null && sport.getSubItems() != null) {
            for (SportData c : sport.getSubItems()) {
                // check if has exception
                if (countryExcept == null || c != countryExcept) {
                    // unselect item
                    c.setIsSelected(false);

                    // remove sub list
                    c.getFrameListInner().removeAllViews();
                    c.getFrameListInner().setVisibility(View.GONE);

                    // update item
                    c.ConfigureItem(getApplication());
                }
            }
        }
    }
    /**
     * Only unselects and redraws the other players or clubs of one country, since they have no
     * inner list to collapse. After a Status 200 reply, this leaves at most one item per country
     * shown as selected.
     */
    void DeselectAllCountriesExpandListItems(SportData country, SportData itemExcept) {
        if (country != null && country.getSubItems() != null) {
            for (SportData c : country.getSubItems()) {
                // check if has exception
                if (itemExcept == null || c != itemExcept) {
                    // unselect item
                    c.setIsSelected(false);

                    // update item
                    c.ConfigureItem(getApplication());
                }
            }
        }
    }
}
