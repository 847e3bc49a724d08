/*
 * Loads a set of player pairs from the server each time the screen resumes and lets the user pick
 * one player in a row. A pick sends the choice and whether its index beat the other player's,
 * marks the row, dims the top bar and, two seconds later, opens HomeComparatorResultActivity with
 * that row. From then on isShowingResults blocks further picks until onResume, which also restores
 * the bar and fetches a fresh set. Replies come through CallHandler and handlerOp to the success
 * and error callbacks on the thread that built the activity.
 */
package br.com.jalmevex.SportsMatch;

import adapters.HomeComparatorListItemAdapter;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;

import data.HomeComparatorData;
import data.MatchSplashData;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.PARSER;
import utils.TRACKING;
import utils.UTILS;

import views.TopBarStyle4;

public class HomeComparatorActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback {

    private static final int OP_GET_MATCH_SPLASH = 0;
    private static final int OP_SET_MATCH_SPLASH = 1;

    TopBarStyle4 topBar;
    ListView listView;

    /**
     * Set while the fetch runs and cleared in both callbacks, so a repeat resume in the meantime
     * starts no second request.
     */
    private boolean isGettingMatch = false;

    /**
     * The last parsed set. ShowResult walks its rows, and ConfigureMatchSplash is called only
     * after it is assigned, so it is present before any pick.
     */
    MatchSplashData msd = null;

    HomeComparatorListItemAdapter adatper = null;

    private boolean isShowingResults = false;

    private CountDownTimer resultTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_comparator);

        topBar = (TopBarStyle4) findViewById(R.id.topBar);
        listView = (ListView) findViewById(R.id.listView);

    }

    @Override
    public void onResume() {
        // Each return to this screen undoes the dimming from ShowResult, allows picks again and
        // loads a new set.
        super.onResume();
        topBar.setAlpha(1f);
        isShowingResults = false;
        GetMatchSplash();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pick whose result has not opened yet is dropped when the screen is left; onResume
        // starts over with a new splash.
        if (resultTimer != null)
            resultTimer.cancel();
    }

    void GetMatchSplash() {
        if (!isGettingMatch) {
            isGettingMatch = true;
            ShowLoadingDialog();
            new AsyncOperation(HomeComparatorActivity.this, 51, OP_GET_MATCH_SPLASH, HomeComparatorActivity.this).execute();
        }
    }

    void ConfigureMatchSplash(final MatchSplashData match) {
        // Both handlers ignore picks while a result is pending. The flag sent is 1 when the chosen
        // player's index is greater than the other's: with indexP1 7 and indexP2 5, picking player
        // one sends 1 and player two sends 0, and equal indexes send 0 either way.
        adatper = new HomeComparatorListItemAdapter(HomeComparatorActivity.this, R.layout.list_item_new_comparator, match.getMatches(), new HomeComparatorListItemAdapter.IComparatorSelection() {
            @Override
            public void OnPlayerOneSelected(HomeComparatorData data) {
                if (!isShowingResults) {
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put("idMatchSplash", match.getId());
                    params.put("ps", data.getIdP1());
                    params.put("acertou", (data.getIndexP1() > data.getIndexP2()) ? 1 : 0);
                    new AsyncOperation(HomeComparatorActivity.this, 55, OP_SET_MATCH_SPLASH, HomeComparatorActivity.this, TRACKING.BTN_ID_RESPONDE_MATCH_SPLASH).execute(params);
                    ShowResult(data, data.getIdP1());
                }
            }

            @Override
            public void OnPlayerTwoSelected(HomeComparatorData data) {
                if (!isShowingResults) {
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put("idMatchSplash", match.getId());
                    params.put("ps", data.getIdP2());
                    params.put("acertou", (data.getIndexP2() > data.getIndexP1()) ? 1 : 0);
                    new AsyncOperation(HomeComparatorActivity.this, 55, OP_SET_MATCH_SPLASH, HomeComparatorActivity.this, TRACKING.BTN_ID_RESPONDE_MATCH_SPLASH).execute(params);
                    ShowResult(data, data.getIdP2());
                }
            }
        });
        listView.setAdapter(adatper);
        adatper.notifyDataSetChanged();
    }

    /**
     * Clearing every row's chosen id first leaves only the tapped row marked. The timer runs 2000
     * ms with an empty tick every 1000 ms, so it only delays the opening of the result screen with
     * the chosen row; onPause cancels it.
     */
    void ShowResult(final HomeComparatorData selectedData, int chosenId) {

        isShowingResults = true;

        for (HomeComparatorData matchData : msd.getMatches()) {
            matchData.setChosenId(-1);
        }
        selectedData.setChosenId(chosenId);
        adatper.notifyDataSetChanged();

        ObjectAnimator animTopBar = ObjectAnimator.ofFloat(topBar, "alpha", 1f, 0.3f);
        animTopBar.setDuration(200);
        animTopBar.setInterpolator(new LinearInterpolator());
        animTopBar.start();

        resultTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(HomeComparatorActivity.this, HomeComparatorResultActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("data", selectedData);
                intent.putExtras(b);
                startActivity(intent);
            }
        }.start();

    }

    /**
     * Opens ExtraActivity and passes the message under "msg" only when it is non-empty.
     */
    private void CallError(final String msg) {
        Intent newIntent = new Intent(this, ExtraActivity.class);
        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP); // Close activities above an existing instance.
        if (msg != null && !msg.isEmpty()) {
            Bundle b = new Bundle();
            b.putString("msg", msg);
            newIntent.putExtras(b);
        }
        startActivity(newIntent);
    }

    ///// Handler /////

    private Handler handlerOp = new Handler(new Handler.Callback() {
        // A reply whose JSON fails to parse is dropped without reaching either callback.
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
        // Replies travel as a string in a Bundle and are parsed again by the handler.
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
        // The dialog and guard are cleared before parsing, so every failure path still ends
        // cleanly. A missing or null "Object", a null parse result or a JSON error each set
        // success to false and go to ExtraActivity with the load error.
        boolean success;
        switch (opId) {
            case OP_GET_MATCH_SPLASH:
                DismissLoadingDialog();
                isGettingMatch = false;
                success = true;
                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL) {
                        msd = PARSER.parseMatchSplash(response.getJSONObject("Object"));
                        if (msd != null) {
                            ConfigureMatchSplash(msd);
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    success = false;
                }
                if (!success) {
                    CallError(getString(R.string.error_match_splash_load));
                }
                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        // The dialog is dismissed for any failed operation, including a failed pick report; only a
        // failed fetch leaves for ExtraActivity.
        DismissLoadingDialog();
        switch (opId) {
            case OP_GET_MATCH_SPLASH:
                isGettingMatch = false;
                CallError(getString(R.string.error_match_splash_load));
                break;
        }
    }

}
