/*
 * Shows a Twitter search timeline for one of three types (teams, sports, live), with native ads
 * mixed into the list, an in-app WebView for links tapped in tweets, and a button that opens the
 * tweet composer. The search query comes either straight from the intent extras or from an
 * AsyncOperation whose JSON reply reaches CallHandler, passes through handlerOp to
 * OnAsyncOperationSuccess or OnAsyncOperationError, and ends in SetHashtags and then
 * ConfigureTimeline. A blank query opens a dialog that leads to athlete selection or the main menu
 * instead of building the timeline. The static isViewingWebView flag links the tweet link
 * callbacks to GoBack, which swaps the WebView back for the list. The composer path logs a
 * tracking event, then either opens the composer with the active session or authorizes first,
 * retrying login once through tryAuthTwitterAgain.
 */
package br.com.jalmevex.SportsMatch;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.TimelineResult;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

import twitter.CustomTweetTimelineListAdapter;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.TRACKING;
import utils.TwitterResultReceiver;
import utils.UTILS;

import views.TopBarStyle2;

/**
 * Implements IAsyncOpCallback so AsyncOperation can report each finished request through
 * CallHandler, tagged with one of the OP_ codes below.
 */
public class TimelineActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback {

    /**
     * Operation codes tell the callbacks which request finished; the three hashtag codes share one
     * branch, while OP_SAVE_TRACKING results fall to the default branch and are not acted on.
     */
    private static final int OP_GET_HASHTAGS_MY_TEAMS  = 1;
    private static final int OP_GET_HASHTAGS_MY_SPORTS = 2;
    private static final int OP_SAVE_TRACKING          = 3;
    private static final int OP_GET_HASHTAGS_LIVE      = 4;


    /**
     * Timeline types read from the "type" extra; each one picks a title, a hashtag request and a
     * composer tracking id, and any other value gets the generic Twitter title and no hashtag
     * request.
     */
    public static final int TIMELINE_TYPE_TEAMS  = 1;
    public static final int TIMELINE_TYPE_SPORTS = 2;
    public static final int TIMELINE_TYPE_LIVE   = 3;

    /**
     * adUnitId and currentAdsKeywords feed the MoPub loadAds call in onResume.
     */
    public static String adUnitId         = "YOUR_MOPUB_AD_UNIT_ID";
    public static String currentAds       = "YOUR_MOPUB_ADS_ID";
    public static String currentAdsKeywords = "Esporte";
    /**
     * Static query string that ConfigureTimeline reads; SetHashtags is the only writer shown here.
     */
    public static String  currentHashTags = "";
    /**
     * Stops GetHashtags from starting a second request while one is outstanding;
     * OnAsyncOperationSuccess clears it for the hashtag codes.
     */
    private boolean isRequestingHashtags  = false;
    private int currentType               = TIMELINE_TYPE_SPORTS;
    /**
     * Static, so it outlives a single instance; onCreate resets it, and GoBack uses it to decide
     * between closing the WebView and leaving for the main menu.
     */
    private static boolean isViewingWebView = false;

    TopBarStyle2 topBar;
    FrameLayout btnComposer;
    ListView timelineListView;
    WebView webView;
    SwipeRefreshLayout swipeLayout;
    private MoPubAdAdapter adAdapter;

    TwitterResultReceiver receiver;
    TwitterAuthClient authClient;
    com.twitter.sdk.android.core.Callback<TwitterSession> twitterSessionCallback;
    /**
     * Kept so onPause can dismiss the no-favorites dialog before the window goes away.
     */
    AlertDialog alertNoFavorites = null;
    private boolean comingBackFromDialog = false;
    /**
     * Allows exactly one fresh login attempt after the first authorization failure in
     * twitterSessionCallback.
     */
    private boolean tryAuthTwitterAgain = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fabric is started with the Twitter, Crashlytics and TweetComposer kits before any
        // Twitter class is used later in this method or in CallComposer.
        TwitterAuthConfig authConfig =
                new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY",
                        "YOUR_TWITTER_CONSUMER_SECRET");

        Fabric.with(this, new Twitter(authConfig), new Crashlytics(), new TweetComposer());

        setContentView(R.layout.activity_timeline);

        topBar                = (TopBarStyle2) findViewById(R.id.topBar);
        btnComposer           = (FrameLayout) findViewById(R.id.btnComposer);
        timelineListView      = (ListView) findViewById(R.id.timelineListView);
        swipeLayout           = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        webView               = (WebView) findViewById(R.id.webView);
        // Reset here because the static value may still be true from an earlier instance that
        // closed while showing a page.
        isViewingWebView      = false;

        // Start with the timeline list visible and the WebView hidden; GoBack and the tweet
        // callbacks toggle these two views in opposite directions.
        swipeLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Returning false keeps navigation inside this WebView rather than handing URLs to another
        // app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        topBar.getImgLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoBack();
            }
        });

        btnComposer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallComposer();
            }
        });

        authClient = new TwitterAuthClient();

        // Receives the result of authClient.authorize started in CallComposer; on success it calls
        // CallComposer again, which now finds an active session.
        twitterSessionCallback = new com.twitter.sdk.android.core.Callback<TwitterSession>()
        {
            @Override
            public void success(Result<TwitterSession> result) {
                CallComposer();
            }

            @Override
            public void failure(TwitterException exception) {
                // First failure: the stored session is cleared and a TwitterLoginButton built in
                // code is clicked to start a fresh login; a second failure shows an error toast
                // and closes the activity.
                if (tryAuthTwitterAgain){
                    tryAuthTwitterAgain = false;
                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                    final TwitterLoginButton loginButton = new TwitterLoginButton(TimelineActivity.this);
                    loginButton.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                        @Override
                        public void success(Result<TwitterSession> result) {
                            CallComposer();
                        }

                        @Override
                        public void failure(TwitterException exception) {
                            Toast.makeText(TimelineActivity.this.getApplicationContext(), getString(R.string.error_could_not_load_twitter), Toast.LENGTH_SHORT).show();
                        }
                    });

                    loginButton.callOnClick();
                } else {
                    Toast.makeText(TimelineActivity.this.getApplicationContext(), getString(R.string.error_could_not_load_twitter), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };

        // When the extras carry a type, hashtags come from the "hashtags" extra and the timeline
        // is built at once; without a type, currentType stays TIMELINE_TYPE_SPORTS and hashtags
        // are requested asynchronously.
        Bundle extras = getIntent().getExtras();
        if( extras != null && extras.containsKey("type") ) {
            currentType = extras.getInt("type", TIMELINE_TYPE_SPORTS);

            String hashTags = extras.getString("hashtags", "");
            if( hashTags.length() <= 0 ) {
                switch (currentType) {
                    case TIMELINE_TYPE_TEAMS:
                        hashTags = "";
                        break;
                    case TIMELINE_TYPE_SPORTS:
                        hashTags = "";
                        break;
                    case TIMELINE_TYPE_LIVE:
                        hashTags = "";
                        break;
                }
            }

            ConfigureTitle();
            SetHashtags(hashTags);
        } else {
            GetHashtags();
        }
    }

    @Override
    public void onResume() {
        // Listens for the composer's upload success and failure broadcasts only while resumed;
        // onPause unregisters this receiver, and each resume registers a new one.
        final IntentFilter intentFilter = new IntentFilter("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
        this.receiver = new TwitterResultReceiver();
        if(this.receiver != null){
            this.registerReceiver(this.receiver, intentFilter);
        }

        // Ads are requested with currentAdsKeywords as targeting keywords each time the activity
        // resumes.
        final RequestParameters requestParameters = new RequestParameters.Builder()
                .keywords(currentAdsKeywords)
                .build();

        // The ad adapter exists only once the timeline has been configured
        if (adAdapter != null) {
            adAdapter.loadAds(adUnitId, requestParameters);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Must pair with the registerReceiver in onResume; the receiver field is replaced on the
        // next resume.
        if(this.receiver != null) {
            this.unregisterReceiver(this.receiver);
        }

        // Dismissing here avoids a dialog outliving the activity's window.
        if(alertNoFavorites != null) {
            alertNoFavorites.dismiss();
        }

        super.onPause();
    }

    @Override
    public void onDestroy(){
        // Releases the MoPub adapter created in ConfigureTimeline, if the timeline was ever built.
        if (adAdapter != null) {
            adAdapter.destroy();
        }
        super.onDestroy();
    }

    /**
     * In the WebView, loading about:blank stops the shown page before the list and title are
     * restored; otherwise MainMenuActivity is started without finishing this activity.
     */
    void GoBack(){
        if( isViewingWebView ) {
            isViewingWebView = false;
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            ConfigureTitle();
        } else {
            CallMainMenu();
        }
    }

    /**
     * Routes the system back key through the same WebView-or-menu logic as the top bar icon.
     */
    @Override
    public void onBackPressed()
    {
        GoBack();
    }

    /**
     * Forwarding the result to authClient lets a login started by authClient.authorize complete
     * and reach twitterSessionCallback.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        if (authClient != null) {
            authClient.onActivityResult(requestCode, responseCode, intent);
        }
    }

    /**
     * Sets the top bar title from currentType; the live type shows the videos title, and GoBack
     * calls this again to restore the title after the WebView replaced it.
     */
    void ConfigureTitle(){
        switch (currentType){
            case TIMELINE_TYPE_TEAMS:
                topBar.getTxtTitle().setText(getString(R.string.my_teams));
                break;
            case TIMELINE_TYPE_SPORTS:
                topBar.getTxtTitle().setText(getString(R.string.my_sports));
                break;
            case TIMELINE_TYPE_LIVE:
                topBar.getTxtTitle().setText(getString(R.string.videos));
                break;
            default:
                topBar.getTxtTitle().setText(getString(R.string.twitter));
                break;
        }
    }

    /**
     * Starts the hashtag request for the current type; the reply arrives later through CallHandler
     * and handlerOp, and isRequestingHashtags blocks a second request meanwhile.
     */
    void GetHashtags(){

        if(!isRequestingHashtags) {
            isRequestingHashtags = true;
            switch (currentType) {
                case TIMELINE_TYPE_TEAMS:
                    new AsyncOperation(TimelineActivity.this, 47, OP_GET_HASHTAGS_MY_TEAMS, TimelineActivity.this).execute();
                    break;
                case TIMELINE_TYPE_SPORTS:
                    new AsyncOperation(TimelineActivity.this, 48, OP_GET_HASHTAGS_MY_SPORTS, TimelineActivity.this).execute();
                    break;
                case TIMELINE_TYPE_LIVE:
                    new AsyncOperation(TimelineActivity.this, 49, OP_GET_HASHTAGS_LIVE, TimelineActivity.this).execute();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the query and rebuilds the timeline, creating a new tweet adapter and ad adapter on
     * each call.
     */
    public void SetHashtags(String hashtags){
        currentHashTags = hashtags;
        ConfigureTimeline();
    }

    /**
     * Fallback used when the hashtag request fails or returns no usable Hashtags value; for a type
     * outside the three constants it does nothing and the timeline stays unbuilt.
     */
    public void SetHashtags() {
        switch (currentType) {
            case TIMELINE_TYPE_TEAMS:
                SetHashtags("");
                break;
            case TIMELINE_TYPE_SPORTS:
                SetHashtags("");
                break;
            case TIMELINE_TYPE_LIVE:
                SetHashtags("");
                break;
            default:
                break;
        }
    }

    /**
     * Logs a composer tracking event for the current type, then opens the composer; because a
     * successful authorization calls this method again, the tracking event is sent once more on
     * that path.
     */
    void CallComposer(){
        switch (currentType){
            case TIMELINE_TYPE_TEAMS:
                new AsyncOperation(TimelineActivity.this, 40, OP_SAVE_TRACKING, TimelineActivity.this, TRACKING.BTN_ID_COMPOSER_MEUS_TIMES).execute();
                break;
            case TIMELINE_TYPE_SPORTS:
                new AsyncOperation(TimelineActivity.this, 40, OP_SAVE_TRACKING, TimelineActivity.this, TRACKING.BTN_ID_COMPOSER_MEUS_ESPORTES).execute();
                break;
            case TIMELINE_TYPE_LIVE:
                new AsyncOperation(TimelineActivity.this, 40, OP_SAVE_TRACKING, TimelineActivity.this, TRACKING.BTN_ID_COMPOSER_VIDEOS).execute();
                break;
            default:
                break;
        }

        // Without a TwitterCore instance or session manager, the user only sees a generic error
        // toast.
        if (TwitterCore.getInstance() != null && TwitterCore.getInstance().getSessionManager() != null)
        {
            final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            // No active session: authorize first, and twitterSessionCallback re-enters this method
            // when login succeeds.
            if(session == null){
                if(authClient != null && twitterSessionCallback != null) {
                    authClient.authorize(TimelineActivity.this, twitterSessionCallback);
                }
            } else {
                // The composer is opened with the active session so the tweet is posted as that
                // user.
                Intent intent = new ComposerActivity.Builder(this)
                        .session(session)
                        .createIntent();
                startActivity(intent);
            }
        } else {
            Toast.makeText(this.getApplicationContext(), getString(R.string.error_an_error_has_occurred), Toast.LENGTH_SHORT).show();
            UTILS.DebugLog(TAG, "Sem TwitterCore instance ou sem session manager!!");
        }
    }

    /**
     * Builds the no-favorites warning with the category name filled into the format string; teams
     * gets the teams word, while live and any other type get the sports word.
     */
    void CallEmptyHashtagDialog(){
        String message;
        switch (currentType) {
            case TIMELINE_TYPE_TEAMS:
                message = String.format(getString(R.string.no_favorites_warning),getString(R.string.teams));
                break;
            case TIMELINE_TYPE_LIVE:
                message = String.format(getString(R.string.no_favorites_warning),getString(R.string.sports));
                break;
            default:
                message = String.format(getString(R.string.no_favorites_warning),getString(R.string.sports));
                break;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.oops));
        alertDialogBuilder.setMessage(message);
        // Positive answer logs its tracking event and sends the user to pick favorites, finishing
        // this activity.
        alertDialogBuilder.setPositiveButton(getString(R.string.ok_informal), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncOperation(TimelineActivity.this, 40, OP_SAVE_TRACKING, TimelineActivity.this, TRACKING.BTN_ID_ALERTA_SEM_FAVORITOS_BELEZA).execute();
                CallChangeFavoriteAthletes();
            }
        });

        // Negative answer logs its tracking event and opens the main menu.
        alertDialogBuilder.setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncOperation(TimelineActivity.this, 40, OP_SAVE_TRACKING, TimelineActivity.this, TRACKING.BTN_ID_ALERTA_SEM_FAVORITOS_NAO_OBRIGADO).execute();
                CallMainMenu();
            }
        });

        alertNoFavorites = alertDialogBuilder.create();
        alertNoFavorites.show();
    }

    /**
     * Finishing removes this activity from the back stack, so returning from athlete selection
     * does not land on an empty timeline.
     */
    void CallChangeFavoriteAthletes(){
        Intent newIntent = new Intent(TimelineActivity.this, AthleteSelectionActivity.class);
        startActivity(newIntent);
        finish();
    }

    /**
     * Spaces are stripped only for the emptiness test: "   " becomes an empty string and opens the
     * dialog, while "#a #b" is sent as the query with its spaces kept.
     */
    void ConfigureTimeline(){
        if(currentHashTags.replaceAll(" ", "").length() <= 0) {
            CallEmptyHashtagDialog();
        } else {
            UTILS.DebugLog(TAG, "Querying those hashtags: " + currentHashTags);
            // The whole hashtag string is one search query; the tweet list adapter pages through
            // it from the SearchTimeline.
            final SearchTimeline searchTimeline = new SearchTimeline.Builder()
                    .query(currentHashTags)
                    .build();

            final CustomTweetTimelineListAdapter adapter = new CustomTweetTimelineListAdapter.Builder(this)
                    .setTimeline(searchTimeline)
                    .build();

            // Both interaction callbacks hide the list, show the WebView, set isViewingWebView so
            // GoBack can undo the switch, and show a loading dialog that the replacement
            // WebViewClient dismisses in onPageFinished.
            adapter.setInteractionCallback(new CustomTweetTimelineListAdapter.ITweetInteraction() {
                @Override
                public void OnTweetLinkInteraction(Tweet tweet, String urlInteracted) {
                    swipeLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    isViewingWebView = true;
                    topBar.getTxtTitle().setText(getString(R.string.twitter));
                    ShowLoadingDialog();
                    webView.loadUrl(urlInteracted);
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            DismissLoadingDialog();
                        }
                    });
                }

                @Override
                public void OnTweetViewInteraction(Tweet tweet, Uri viewInteracted){
                    swipeLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    isViewingWebView = true;
                    topBar.getTxtTitle().setText(getString(R.string.twitter));
                    ShowLoadingDialog();
                    webView.loadUrl(viewInteracted.toString());
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            DismissLoadingDialog();
                        }
                    });
                }
            });

            // Server positioning lets the ad unit's server settings decide where ads sit between
            // tweets.
            final MoPubNativeAdPositioning.MoPubServerPositioning adPositioning =
                    MoPubNativeAdPositioning.serverPositioning();

            // The MoPub adapter wraps the tweet adapter and inserts ad rows, so the list gets this
            // wrapper rather than the tweet adapter itself.
            this.adAdapter = new MoPubAdAdapter(TimelineActivity.this, adapter, adPositioning);

            // Set up a renderer for a static native ad.
            final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout)
                    .titleId(R.id.native_ad_title)
                    .textId(R.id.native_ad_text)
                    .mainImageId(R.id.native_ad_main_image)
                    .iconImageId(R.id.native_ad_icon_image)
                    .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                    .callToActionId(R.id.native_ad_cta)
                    .build();

            final MoPubStaticNativeAdRenderer adRenderer =
                    new MoPubStaticNativeAdRenderer(viewBinder);

            // The static renderer maps ad fields into native_ad_layout through the ViewBinder ids
            // above; registering it before setAdapter lets ads render as soon as the list asks for
            // rows.
            adAdapter.registerAdRenderer(adRenderer);
            timelineListView.setAdapter(adAdapter);

            // Pull-to-refresh reloads the search timeline through the tweet adapter, which the ad
            // adapter wraps.
            swipeLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Either outcome clears the spinner; a failure also says so.
                            swipeLayout.setRefreshing(true);
                            adapter.refresh(new com.twitter.sdk.android.core.Callback<TimelineResult<Tweet>>() {
                                @Override
                                public void success(Result<TimelineResult<Tweet>> result) {
                                    swipeLayout.setRefreshing(false);
                                }

                                @Override
                                public void failure(TwitterException exception) {
                                    swipeLayout.setRefreshing(false);
                                    Toast.makeText(TimelineActivity.this.getApplicationContext(), getString(R.string.error_retrieving_timeline), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
            );
        }
    }

    /**
     * Starts the main menu without finishing, so this activity stays below it on the back stack.
     */
    void CallMainMenu(){
        Intent newIntent = new Intent(this, MainMenuActivity.class);
        startActivity(newIntent);
    }

    /**
     * Flattens the JSON reply to a string in a Bundle and posts it to handlerOp, so the success
     * and error callbacks run on the thread whose Looper handlerOp was bound to when the activity
     * was constructed.
     */
    @Override
    public void CallHandler(int opCode, JSONObject resp, boolean success) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("opId", opCode);
        bundle.putString("response", resp.toString());
        bundle.putBoolean("success", success);
        msg.setData(bundle);
        handlerOp.sendMessage(msg);
    }

    /**
     * Rebuilds the JSONObject from the string; if it cannot be parsed the result is logged and
     * dropped, and neither callback runs.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            JSONObject respObj;
            int opcode;
            boolean success;
            try {
                opcode = msg.getData().getInt("opId");
                respObj = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }
            if(success){
                OnAsyncOperationSuccess(opcode, respObj);
            } else {
                OnAsyncOperationError(opcode, respObj);
            }
            return false;
        }
    });

    /**
     * For the hashtag codes: clears the request flag, then uses the Hashtags value as the query; a
     * missing key, JSON null or unreadable value falls back to the no-argument SetHashtags. For
     * example {"Hashtags":"#a #b"} leads to SetHashtags("#a #b").
     */
    @Override
    public void OnAsyncOperationSuccess(int opCode, JSONObject resp) {
        switch (opCode) {
            case OP_GET_HASHTAGS_MY_TEAMS:
            case OP_GET_HASHTAGS_MY_SPORTS:
            case OP_GET_HASHTAGS_LIVE:
                isRequestingHashtags = false;
                try {
                    if(!resp.has("Hashtags") || resp.get("Hashtags") == JSONObject.NULL ) {
                        SetHashtags();
                    } else {
                        SetHashtags(resp.getString("Hashtags"));
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    SetHashtags();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A failed hashtag request goes straight to the no-argument SetHashtags fallback; failures of
     * other operations, such as tracking, are not acted on.
     */
    @Override
    public void OnAsyncOperationError(int opCode, JSONObject resp) {
        switch (opCode) {
            case OP_GET_HASHTAGS_MY_TEAMS:
            case OP_GET_HASHTAGS_MY_SPORTS:
            case OP_GET_HASHTAGS_LIVE:
                SetHashtags();
                break;
            default:
                break;
        }
    }
}
