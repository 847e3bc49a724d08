/*
 * Shows a ranking list and lets the user open another player's profile from it. On creation it
 * either builds the list from the ranking already held in RankInformation or requests it through
 * AsyncOperation. Request results arrive in CallHandler, which forwards them through handlerOp so
 * that the success and error callbacks run on the handler's thread. Picking a row requests that
 * user's profile, and a successful reply opens AchievementsActivity. The isGettingRank and
 * isGettingUserRankProfile flags stop a second request of the same kind from starting while one is
 * outstanding.
 */
package br.com.jalmevex.SportsMatch;

import adapters.RankingListItemAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import data.ProfileData;

import informations.RankInformation;
import informations.UserInformation;

import interfaces.IUserRankingSelection;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import listitems.RankingListItem;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.PARSER;
import utils.TRACKING;
import utils.UTILS;

import views.TopBarStyle4;

public class RankingActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback, IUserRankingSelection{
    //region Attributes
    private static final int OP_GET_RANK = 0;
    /**
     * The operation ids are passed to AsyncOperation and come back in the callbacks, where the
     * switch statements use them to tell the two requests apart.
     */
    private static final int OP_GET_USER_RANK_PROFILE = 1;

    TopBarStyle4 topBar;
    ListView listView;
    RankingListItemAdapter adapter = null;

    /**
     * Set once the ranking request starts and cleared by the callbacks, so onCreate starts the
     * request only while no ranking request is flagged as running.
     */
    private boolean isGettingRank = false;
    /**
     * Guards GetRankUserInfo against repeated row taps starting several profile requests.
     */
    private boolean isGettingUserRankProfile = false;
    //endregion

    //region Handler
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Unpacks the Bundle built by CallHandler and dispatches on the success flag.
            int operationId;
            JSONObject response;
            boolean success;
            try {
                operationId = msg.getData().getInt("opId");
                // The response travels as a string and is parsed back here. If the string is not
                // valid JSON, the message is logged and dropped, and no callback runs.
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }
            if (success) OnAsyncOperationSuccess(operationId, response);
            else OnAsyncOperationError(operationId, response);
            return false;
        }
    });
    //endregion

    //region Life cycle handling
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        topBar = (TopBarStyle4) findViewById(R.id.topBar);
        listView = (ListView) findViewById(R.id.listView);

        // The rank gets the "º" ordinal sign, so rank 5 with score 120 fills the format as "5º"
        // and 120.
        topBar.getTxtSubtitle().setText(String.format(getString(R.string.ranking_description),
                                        UserInformation.getUserData().getRank() + "º",
                                        UserInformation.getUserData().getScore()));
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankingActivity.this.finish();
            }
        });

        // A ranking already held in memory is reused without a new request.
        if(RankInformation.IsRankLoaded()) {
            UTILS.DebugLog(TAG, "Ranking already loaded.");
            ConfigureRankList();
        } else {
            if (!isGettingRank) {
                UTILS.DebugLog(TAG, "Ranking not loaded yet.");
                // Request the ranking from the server (service 3, tracked as the ranking button)
                (new AsyncOperation(this, 3, OP_GET_RANK, this, TRACKING.BTN_ID_RANKING)).execute();
                // Set after execute(); onCreate checks it before starting another ranking request.
                isGettingRank = true;
            }
        }
    }
    //endregion

    //region Interface methods
    //region IAsyncOpCallback
    @Override
    public void CallHandler(int operationId, JSONObject response, boolean success) {
        // A Bundle cannot hold a JSONObject, so the response is stored as its string form and
        // parsed again in handlerOp.
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", operationId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);
        msg.setData(b);
        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int operationId, JSONObject response) {
        switch (operationId) {
            case OP_GET_RANK:
                // This is the default outcome. It is replaced only when an "Object" array is
                // present, non-null and accepted by PARSER.parseRank.
                String errorMessage = getString(R.string.error_could_not_load_rank);
                boolean success = false;
                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL) {
                        if (PARSER.parseRank(response.getJSONArray("Object"))) success = true;
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }
                if (success) ConfigureRankList();
                else {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    // When the ranking cannot be loaded, there is nothing to show, so the screen
                    // closes after the toast.
                    CallMainMenu();
                }
                DismissLoadingDialog();
                break;
            case OP_GET_USER_RANK_PROFILE:
                DismissLoadingDialog();
                isGettingUserRankProfile = false;
                success = false;
                ProfileData profileData = null;
                String userName = "";
                int userScore = 0;
                String userImageId = "";
                int userPosition = 0;
                try {
                    // All five keys must exist and be non-null. If any one is missing, nothing is
                    // parsed and the error toast is shown.
                    if(response.has("Object") && response.get("Object") != JSONObject.NULL &&
                       response.has("userName") && response.get("userName") != JSONObject.NULL &&
                       response.has("userScore") && response.get("userScore") != JSONObject.NULL &&
                       response.has("userImageId") && response.get("userImageId") != JSONObject.NULL &&
                       response.has("userPosition") && response.get("userPosition") != JSONObject.NULL) {
                        profileData = PARSER.parseProfile(response.getJSONObject("Object"));
                        userName = response.getString("userName");
                        userScore = response.getInt("userScore");
                        userImageId = response.getString("userImageId");
                        userPosition = response.getInt("userPosition");
                        // Even with all keys present, a null result from parseProfile still counts
                        // as failure.
                        if(profileData != null) success = true;
                    }
                } catch(JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }
                if(success) CallProfile(profileData, userName, userScore, userImageId, userPosition);
                else {
                    errorMessage = getString(R.string.error_could_not_load_profile);
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Runs after either operation succeeds, so a profile reply also clears the ranking flag.
        isGettingRank = false;
    }

    @Override
    public void OnAsyncOperationError(int operationId, JSONObject response) {
        // Unlike a failed parse in the success path, a ranking error leaves the screen open with
        // an empty list.
        switch (operationId) {
            case OP_GET_RANK:
                isGettingRank = false;
                Toast.makeText(getApplicationContext(), getString(R.string.error_could_not_load_rank), Toast.LENGTH_SHORT).show();
                DismissLoadingDialog();
                break;
            case OP_GET_USER_RANK_PROFILE:
                isGettingUserRankProfile = false;
                Toast.makeText(getApplicationContext(), getString(R.string.error_not_possible_see_user_profile), Toast.LENGTH_SHORT).show();
                DismissLoadingDialog();
                break;
        }
    }
    //endregion

    //region IUserRankingSelection
    @Override
    public void OnUserRankingSelected(RankingListItem rankingListItem) {
        GetRankUserInfo(rankingListItem);
    }
    //endregion
    //endregion

    //region Rank list
    void ConfigureRankList() {
        // Copies every RankInformation entry into list rows and notes whether the current user
        // appears among them. If the user is absent, a row for them is added at the end with their
        // own rank. For example, a top-10 list without a user ranked 57 gives 11 rows, the last
        // showing 57.
        boolean iWasIncluded = false;
        List<RankingListItem> list = new ArrayList<RankingListItem>();
        for(int i = 0; i < RankInformation.getRankDataList().size(); i ++)
        {
            list.add(new RankingListItem(RankInformation.getRankDataList().get(i).getUserId(),
                                         RankInformation.getRankDataList().get(i).getRank(),
                                         RankInformation.getRankDataList().get(i).getImageUser(),
                                         RankInformation.getRankDataList().get(i).getName(),
                                         RankInformation.getRankDataList().get(i).getPoints()));
            if(RankInformation.getRankDataList().get(i).getUserId() == UserInformation.getUserData().getId()) {
                iWasIncluded = true;
            }
        }
        if(!iWasIncluded)
        {
            list.add(new RankingListItem(UserInformation.getUserData().getId(), UserInformation.getUserData().getRank(),
                    UserInformation.getUserData().getImage(), UserInformation.getUserData().getNickname(),UserInformation.getUserData().getScore()));
        }

        adapter = new RankingListItemAdapter(this, R.layout.list_item_ranking, list);

        // The header is added before setAdapter, because older platform versions reject header
        // views added after the adapter is set.
        View listHeader = getLayoutInflater().inflate(R.layout.header_ranking, null);
        listView.addHeaderView(listHeader);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    //endregion

    //region Other methods
    void CallMainMenu() {
        // Only finishes this activity, so control returns to whatever screen is below it on the
        // back stack.
        finish();
    }

    void GetRankUserInfo(RankingListItem rankingListItem) {
        // The flag is cleared in both callbacks. Until then, further taps are ignored.
        if(!isGettingUserRankProfile) {
            isGettingUserRankProfile = true;
            ShowLoadingDialog();

            // The selected row's data is sent with the request. The success path later reads the
            // same five values back from the response.
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("idUser", rankingListItem.userId);
            params.put("userName", rankingListItem.userName);
            params.put("userScore", rankingListItem.userScore);
            params.put("userImageId", rankingListItem.userImageId);
            params.put("userPosition", rankingListItem.userPosition);

            // Request the selected user's profile (service 38, tracked as picking another user)
            final AsyncOperation asyncOp = new AsyncOperation(this,
                    38, OP_GET_USER_RANK_PROFILE,
                    this, TRACKING.BTN_ID_RANKING_SELECIONAR_OUTRO_USUARIO, rankingListItem.userId);
            // Cancelling the loading dialog aborts the profile request and closes the ranking
            // screen. The listener is attached only when a dialog exists.
            if(loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null) {
                loadingDialogDisplayer.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(asyncOp != null) asyncOp.cancelRequest();
                        CallMainMenu();
                    }
                });
            }
            asyncOp.execute(params);
        }
    }

    /**
     * Passes the parsed profile and the row's data to AchievementsActivity, marked with the
     * rank-user content type. profileData goes in with putSerializable, so ProfileData must be
     * Serializable.
     */
    void CallProfile(ProfileData profileData, String userName, int userScore, String userImageId, int userPosition) {
        Intent newIntent = new Intent(this, AchievementsActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("profileData", profileData);
        b.putString("userName", userName);
        b.putInt("userScore", userScore);
        b.putString("userImageId", userImageId);
        b.putInt("userPosition", userPosition);
        b.putInt(AchievementsActivity.PROFILE_CONTENT_TYPE_KEY, AchievementsActivity.PROFILE_CONTENT_TYPE_RANK_USER);
        newIntent.putExtras(b);
        startActivity(newIntent);
    }
    //endregion
}
