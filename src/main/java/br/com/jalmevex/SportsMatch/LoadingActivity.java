/*
 * Acts as a loading screen. It reads a target screen code from its launching intent, tints a
 * gradient background to match, pulses three ring images and, for most targets, starts one
 * background request whose result decides where to go next. Results arrive through CallHandler,
 * which repacks them into a Message so that handlerOp runs OnAsyncOperationSuccess or
 * OnAsyncOperationError on the main thread. A successful parse hands the data to GoToScreen,
 * which, unless bypassed, calls CallScreen from a short-lived thread; CallScreen opens the
 * matching activity with the data in its extras and finishes this one. Failures show a toast and
 * usually return to the main menu, while isRequesting blocks a second request and isCancelled
 * stops a pending navigation.
 */
package br.com.jalmevex.SportsMatch;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import data.NewsData;
import data.PlayerResultData;
import data.PlayersData;
import data.QuestionData;
import data.WorldMapMarkerData;

import informations.CuriosityInformation;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.PARSER;
import utils.TRACKING;
import utils.UTILS;

import views.CustomImageView;
import views.GradientBGView;

public class LoadingActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback {

    /**
     * Extra key under which the launching intent puts one of the SCREEN_ codes below; without it
     * onCreate only starts the animation, logs and sets screenToLoad to -1.
     */
    public static final String LOADING_SCREEN_KEY = "screenKey";

    /**
     * Screen codes that select the background colours, the request to start and the activity
     * CallScreen opens. SCREEN_WORK_WITH_US, SCREEN_SEND_QUESTION and SCREEN_SUGGEST_ATHLETE only
     * pick colours in onCreate; no request or navigation follows for them here.
     */
    public static final int SCREEN_FRIENDLY = 0;
    public static final int SCREEN_WORK_WITH_US = 1;
    public static final int SCREEN_RESEARCHES = 2;
    public static final int SCREEN_WORLD_MAP = 3;
    public static final int SCREEN_RANDOM_MATCH = 4;
    public static final int SCREEN_DILEMMAS = 5;
    public static final int SCREEN_SEND_QUESTION = 6;
    public static final int SCREEN_SUGGEST_ATHLETE = 7;
    public static final int SCREEN_CURIOSITIES = 8;
    public static final int SCREEN_PLAYOFFS = 9;
    public static final int SCREEN_FRIENDLY_RESULT = 10;
    public static final int SCREEN_RANDOM_MATCH_RESULT = 11;
    public static final int SCREEN_BONUS_ROUND = 12;
    public static final int SCREEN_HOME_NEWS_HIGHLIGHTED = 13;
    public static final int SCREEN_TIMELINE_MY_TEAMS = 15;
    public static final int SCREEN_TIMELINE_MY_SPORTS = 16;
    public static final int SCREEN_TIMELINE_LIVE = 17;
    public static final int SCREEN_REDIRECT_PUSH = 18;

    /**
     * Operation ids handed to each AsyncOperation and echoed back to the callbacks, where they
     * choose the parser and the error message. They are numbered independently of the SCREEN_
     * codes, so the two sets must not be mixed.
     */
    private static final int OP_GET_RANDOM_MATCH = 0;
    private static final int OP_GET_PLAYERS_LIST = 1;
    private static final int OP_MATCH_FRIENDLY_PLAYERS = 2;
    private static final int OP_MATCH_RANDOM_MATCH_PLAYERS = 3;
    private static final int OP_GET_BONUS_ROUND = 4;
    private static final int OP_GET_PLAYOFFS = 5;
    private static final int OP_GET_RESEARCH = 6;
    private static final int OP_GET_DILEMMA = 7;
    private static final int OP_GET_CURIOSITIES = 8;
    private static final int OP_GET_HOME_NEWS_HIGHLIGHTED = 9;
    private static final int OP_GET_WORLD_MAP_MARKERS = 10;
    private static final int OP_GET_TIMELINE_MY_IDOLS = 11;
    private static final int OP_GET_TIMELINE_MY_TEAMS = 12;
    private static final int OP_GET_TIMELINE_MY_SPORTS = 13;
    private static final int OP_GET_TIMELINE_LIVE = 14;

    /**
     * Gradient background whose start and end colours onCreate sets from the target screen.
     */
    GradientBGView bg;
    /**
     * Three ring images that AnimateLogo pulses at different speeds.
     */
    CustomImageView imgRingAnim;
    CustomImageView imgRingAnim1;
    CustomImageView imgRingAnim2;

    /**
     * Set by a back press and by every handled error. A timer thread started by GoToScreen checks
     * it just before navigating and gives up when it is true, so a late result cannot open a
     * screen after the user has left.
     */
    private boolean isCancelled = false;
    /**
     * Guards each Get method so that only one request starts per activity. The success handler
     * clears it after every operation, and the error handler clears it in each listed case.
     */
    private boolean isRequesting = false;

    /**
     * Static, so every instance shares it. onCreate overwrites it on each launch, and CallScreen,
     * CallTimeline and onBackPressed read it later to decide what to open.
     */
    private static int screenToLoad = -1;

    /**
     * Built without an explicit Looper while the activity is constructed, so its callback runs on
     * the main thread. This is how results passed to CallHandler reach the success and error
     * handlers, which show toasts and start activities.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            boolean success;
            int opId;
            JSONObject response;

            try {
                opId = message.getData().getInt("opId");
                // The response travels as a string in the Bundle and is parsed back here. If that
                // parse fails, the result is only logged and dropped, so neither handler runs and
                // isRequesting stays set.
                response = new JSONObject(message.getData().getString("response"));
                success = message.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
               return false;
            }

            if(success){
                OnAsyncOperationSuccess(opId, response);
            }else{
                OnAsyncOperationError(opId, response);
            }

            // Returning false lets the Handler's own handleMessage run as well; the result has
            // already been dispatched by this point.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        bg = (GradientBGView) findViewById(R.id.bg);

        imgRingAnim = (CustomImageView) findViewById(R.id.imgRingAnim);
        imgRingAnim1 = (CustomImageView) findViewById(R.id.imgRingAnim1);
        imgRingAnim2 = (CustomImageView) findViewById(R.id.imgRingAnim2);

        // Started before any request so that the rings keep moving while the data downloads.
        AnimateLogo();

        // Only a bundle carrying LOADING_SCREEN_KEY starts any work; later methods rely on this,
        // for example GetWorldMapMarkers reads the extras without a null check.
        Bundle b = getIntent().getExtras();
        if(b != null && b.containsKey(LOADING_SCREEN_KEY)){
            int startColor;
            int endColor;
            screenToLoad = b.getInt(LOADING_SCREEN_KEY);
            // Login colours are the fallback for codes without their own colours, such as
            // SCREEN_REDIRECT_PUSH and unknown values.
            startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorLoginFirst);
            endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorLoginSecond);
            // Each case picks a colour pair and, where data is needed, starts its request. The
            // request completes asynchronously, so the colours set after the switch are applied
            // before any result arrives.
            switch (screenToLoad){
                case SCREEN_FRIENDLY:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorFriendlyFirst);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorFriendlySecond);

                    // Download data in background
                    GetPlayersList();
                    break;
                case SCREEN_WORK_WITH_US:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorWorkWithUsFirst);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorWorkWithUsSecond);

                    break;
                case SCREEN_RESEARCHES:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorSportsMatchResearchFirst);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorSportsMatchResearchSecond);

                    // Download data in background
                    GetResearches();
                    break;
                case SCREEN_WORLD_MAP:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorMap);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorMap);

                    // Download data in background
                    GetWorldMapMarkers();
                    break;
                case SCREEN_RANDOM_MATCH:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorRandomFirst);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorRandomSecond);

                    // Download data in background
                    GetRandomMatchPlayersData();
                    break;
                case SCREEN_DILEMMAS:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorDilemmasFirst);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorDilemmasSecond);

                    // Download data in background
                    GetDilemmas();
                    break;
                case SCREEN_SEND_QUESTION:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorSendQuestionFirst);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorSendQuestionSecond);

                    break;
                case SCREEN_SUGGEST_ATHLETE:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorSuggestAthleteFirst);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorSuggestAthleteSecond);

                    break;
                case SCREEN_CURIOSITIES:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorCuriositiesFirst);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorCuriositiesSecond);

                    // Download data in background
                    GetCuriosities();
                    break;
                case SCREEN_PLAYOFFS:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorPlayoffsFirst);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorPlayoffsSecond);

                    // Download data in background
                    GetPlayoffs();
                    break;
                // The result screens reuse the colours of their game screens but request the match
                // outcome for the player ids passed in the intent.
                case SCREEN_FRIENDLY_RESULT:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorFriendlyFirst);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorFriendlySecond);

                    // Download data in background
                    GetMatchFriendlyPlayers();
                    break;
                case SCREEN_RANDOM_MATCH_RESULT:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorRandomFirst);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorRandomSecond);

                    // Download data in background
                    GetMatchRandomMatchPlayers();
                    break;
                case SCREEN_BONUS_ROUND:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorBonusFirst);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorBonusSecond);

                    // Download data in background
                    GetBonusRound();
                    break;
                case SCREEN_HOME_NEWS_HIGHLIGHTED:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.colorLoginFirst);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorLoginSecond);

                    // Download data in background
                    GetHomeNewsHighlighted();
                    break;
                // The three timeline screens share one colour pair and differ only in the request
                // they send.
                case SCREEN_TIMELINE_MY_TEAMS:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.tw__blue_default);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark);

                    // Download data in background
                    GetHashtagsMyTeams();
                    break;
                case SCREEN_TIMELINE_MY_SPORTS:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.tw__blue_default);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark);

                    // Download data in background
                    GetHashtagsMySports();
                    break;
                case SCREEN_TIMELINE_LIVE:
                    startColor = ContextCompat.getColor(getApplicationContext(), R.color.tw__blue_default);
                    endColor = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark);

                    // Download data in background
                    GetHashtagsLive();
                    break;
                case SCREEN_REDIRECT_PUSH:
                    // A push redirect needs no download, so it navigates at once on the main
                    // thread without a timer thread; CallScreen forwards the push bundle to the
                    // main menu.
                    GoToScreen(true);
                    break;
                default:
                    break;
            }

            // Applied after the switch so that every branch, including the fallback, ends up with
            // a colour pair on the background.
            bg.setStartColor(startColor);
            bg.setEndColor(endColor);

        }else{
            screenToLoad = -1;
            UTILS.DebugLog(TAG, "Invalid Screen To Load key.");
        }
    }

    /**
     * Scales each ring from its normal size to 1.5 times on both axes while fading it from opaque
     * to invisible, then restarts without end. The durations of 1000, 1200 and 1500 ms make the
     * three rings drift out of step.
     */
    void AnimateLogo(){
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(imgRingAnim, "scaleY", 1.0f, 1.5f);
        anim1.setDuration(1000);
        anim1.setRepeatCount(ObjectAnimator.INFINITE);
        anim1.setRepeatMode(ObjectAnimator.RESTART);
        anim1.start();

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(imgRingAnim, "scaleX", 1.0f, 1.5f);
        anim2.setDuration(1000);
        anim2.setRepeatCount(ObjectAnimator.INFINITE);
        anim2.setRepeatMode(ObjectAnimator.RESTART);
        anim2.start();

        ObjectAnimator anim5 = ObjectAnimator.ofFloat(imgRingAnim, "alpha", 1.0f, 0.0f);
        anim5.setDuration(1000);
        anim5.setRepeatCount(ObjectAnimator.INFINITE);
        anim5.setRepeatMode(ObjectAnimator.RESTART);
        anim5.start();

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(imgRingAnim1, "scaleY", 1.0f, 1.5f);
        anim3.setDuration(1200);
        anim3.setRepeatCount(ObjectAnimator.INFINITE);
        anim3.setRepeatMode(ObjectAnimator.RESTART);
        anim3.start();

        ObjectAnimator anim4 = ObjectAnimator.ofFloat(imgRingAnim1, "scaleX", 1.0f, 1.5f);
        anim4.setDuration(1200);
        anim4.setRepeatCount(ObjectAnimator.INFINITE);
        anim4.setRepeatMode(ObjectAnimator.RESTART);
        anim4.start();

        ObjectAnimator anim6 = ObjectAnimator.ofFloat(imgRingAnim1, "alpha", 1.0f, 0.0f);
        anim6.setDuration(1200);
        anim6.setRepeatCount(ObjectAnimator.INFINITE);
        anim6.setRepeatMode(ObjectAnimator.RESTART);
        anim6.start();

        ObjectAnimator anim7 = ObjectAnimator.ofFloat(imgRingAnim2, "scaleY", 1.0f, 1.5f);
        anim7.setDuration(1500);
        anim7.setRepeatCount(ObjectAnimator.INFINITE);
        anim7.setRepeatMode(ObjectAnimator.RESTART);
        anim7.start();

        ObjectAnimator anim8 = ObjectAnimator.ofFloat(imgRingAnim2, "scaleX", 1.0f, 1.5f);
        anim8.setDuration(1500);
        anim8.setRepeatCount(ObjectAnimator.INFINITE);
        anim8.setRepeatMode(ObjectAnimator.RESTART);
        anim8.start();

        ObjectAnimator anim9 = ObjectAnimator.ofFloat(imgRingAnim2, "alpha", 1.0f, 0.0f);
        anim9.setDuration(1500);
        anim9.setRepeatCount(ObjectAnimator.INFINITE);
        anim9.setRepeatMode(ObjectAnimator.RESTART);
        anim9.start();
    }

    @Override
    public void onBackPressed(){
        // Stops a timer thread already waiting in GoToScreen from navigating after the user backs
        // out.
        isCancelled = true;
        // A news load that is abandoned resets NewsActivity.homeNewsOpened, because no news screen
        // opens from this load.
        if(screenToLoad == SCREEN_HOME_NEWS_HIGHLIGHTED){
            NewsActivity.homeNewsOpened = false;
        }

        // A random match load goes to the main menu and finishes instead of taking the default
        // back navigation.
        if(screenToLoad == SCREEN_RANDOM_MATCH){
            CallMainMenu();
        }else{
            super.onBackPressed();
        }

    }

    /**
     * With bypassTimer the screen opens on the calling thread. Otherwise a new thread sleeps 0 ms
     * and then calls CallScreen, so the target activity is started off the main thread and any UI
     * work in the Call methods must be posted back, as CallRandomMatchResult does. The isCancelled
     * check sits in the finally block, so it also runs after an interruption.
     */
    void GoToScreen(final Object params, boolean bypassTimer){

        if(bypassTimer){
            CallScreen(params);
        }else{
            Thread timerThread= new Thread(){
                public void run(){
                    try{
                        sleep( 0);
                    }catch(InterruptedException e){
                        UTILS.DebugLog(TAG, e);
                    }finally{
                        if(isCancelled){
                            return;
                        }
                        CallScreen(params);
                    }
                }
            };
            timerThread.start();
        }

    }

    /**
     * Opens the activity for screenToLoad and casts params to the type that screen's success
     * handler produced, for example PlayersData[] for SCREEN_RANDOM_MATCH and QuestionData for the
     * bonus, playoffs, research and dilemma screens. The friendly and curiosities screens get no
     * params because their parsers return only a boolean.
     */
    void CallScreen(Object params){
        switch (screenToLoad){
            case SCREEN_CURIOSITIES:
                CallCuriosities();
                break;
            case SCREEN_WORLD_MAP:
                CallWorldMap((WorldMapMarkerData[]) params);
                break;
            case SCREEN_REDIRECT_PUSH:
                // The push payload reaches the main menu through a static setter, not through the
                // intent started below.
                MainMenuActivity.setPushBundleFromSplash(getIntent().getBundleExtra("pushBundle"));
                CallMainMenu();
                break;
            case SCREEN_RANDOM_MATCH:
                CallRandomMatch((PlayersData[]) params);
                break;
            case SCREEN_FRIENDLY:
                CallFriendly();
                break;
            case SCREEN_FRIENDLY_RESULT:
                CallFriendlyResult((PlayerResultData[]) params);
                break;
            case SCREEN_RANDOM_MATCH_RESULT:
                CallRandomMatchResult((PlayerResultData[]) params);
                break;
            case SCREEN_BONUS_ROUND:
                CallBonusRound((QuestionData) params);
                break;
            case SCREEN_PLAYOFFS:
                CallPlayoffs((QuestionData) params);
                break;
            case SCREEN_RESEARCHES:
                CallResearches((QuestionData) params);
                break;
            case SCREEN_DILEMMAS:
                CallDilemmas((QuestionData) params);
                break;
            case SCREEN_HOME_NEWS_HIGHLIGHTED:
                CallNews((NewsData) params);
                break;
            case SCREEN_TIMELINE_MY_TEAMS:
            case SCREEN_TIMELINE_MY_SPORTS:
            case SCREEN_TIMELINE_LIVE:
                // String.valueOf would turn a null into the text null; the success handler only
                // calls GoToScreen for these screens with a non-empty hashtag string.
                CallTimeline(String.valueOf(params));
                break;
            default:
                break;
        }
    }

    /**
     * Shorthand overloads: data through the timer thread, no data with a chosen path, and no data
     * through the timer thread.
     */
    void GoToScreen(Object p){
        GoToScreen(p, false);
    }

    void GoToScreen(boolean bypassTimer){
        GoToScreen(null, bypassTimer);
    }

    void GoToScreen(){
        GoToScreen(null, false);
    }

    /**
     * Puts the hashtags and a timeline type that matches screenToLoad into the extras. CallScreen
     * calls this only for the three timeline codes, so the default pair of empty hashtags and the
     * sports type applies only if screenToLoad holds another value by then.
     */
    void CallTimeline(String twitterHashtags){

        Intent newIntent = new Intent(this, TimelineActivity.class);

        Bundle b = new Bundle();
        switch (screenToLoad){
            case SCREEN_TIMELINE_MY_TEAMS:
                b.putString("hashtags", twitterHashtags);
                b.putInt("type", TimelineActivity.TIMELINE_TYPE_TEAMS);
                break;
            case SCREEN_TIMELINE_MY_SPORTS:
                b.putString("hashtags", twitterHashtags);
                b.putInt("type", TimelineActivity.TIMELINE_TYPE_SPORTS);
                break;
            case SCREEN_TIMELINE_LIVE:
                b.putString("hashtags", twitterHashtags);
                b.putInt("type", TimelineActivity.TIMELINE_TYPE_LIVE);
                break;
            default:
                b.putString("hashtags", "");
                b.putInt("type", TimelineActivity.TIMELINE_TYPE_SPORTS);
                break;
        }

        newIntent.putExtras(b);
        startActivity(newIntent);
        finish();
    }
    void CallWorldMap(WorldMapMarkerData[] markers){
        Intent newIntent = new Intent(this, WorldMapActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("markers", markers);
        newIntent.putExtras(b);

        // With NO_HISTORY the started activity is not kept in the task's history once the user
        // moves away from it, and finish also removes this loading screen.
        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(newIntent);
        finish();
    }
    void CallRandomMatch(PlayersData[] players){
        Intent newIntent = new Intent(this, RandomMatchGameActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("players", players);
        newIntent.putExtras(b);

        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(newIntent);
        finish();
    }
    /**
     * Nothing is passed, because the player list request only reported whether its parse
     * succeeded.
     */
    void CallFriendly(){
        Intent newIntent = new Intent(this, FriendlySelectionActivity.class);
        startActivity(newIntent);
        finish();
    }
    void CallFriendlyResult(PlayerResultData[] resultData){
        Intent newIntent = new Intent(this, FriendlyResultActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("result", resultData);
        newIntent.putExtras(b);
        // If a FriendlyResultActivity is already in the task, CLEAR_TOP closes every activity
        // above it before it receives this intent.
        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(newIntent);
        finish();
    }
    void CallRandomMatchResult(PlayerResultData[] resultData){
        Intent newIntent = new Intent(this, RandomMatchResultActivity.class);

        Bundle matchInfo = getIntent().getExtras();
        // The result screen needs the "ps" value from the launching intent. Without it the user is
        // sent to the main menu with an error, shown from the main thread since this runs on the
        // timer thread.
        if(matchInfo != null && matchInfo.containsKey("ps")){

            Bundle b = new Bundle();
            b.putSerializable("result", resultData);
            // The ps value is copied unchanged from the launching intent;
            // GetMatchRandomMatchPlayers also sent it with the request.
            b.putInt("ps", matchInfo.getInt("ps"));
            newIntent.putExtras(b);
            newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(newIntent);
            finish();
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CallError(getString(R.string.error_match_players));
                }
            });
        }
    }
    void CallBonusRound(QuestionData question){
        Intent newIntent = new Intent(this, BonusRoundActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("question", question);
        newIntent.putExtras(b);

        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(newIntent);
        finish();
    }
    void CallPlayoffs(QuestionData question){
        Intent newIntent = new Intent(this, PlayoffsActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("question", question);
        newIntent.putExtras(b);

        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(newIntent);
        finish();
    }
    /**
     * When the response carried answers, ResearchesActivity.researchResults was already set by the
     * success handler, so only the question travels in the intent.
     */
    void CallResearches(QuestionData questions){
        Intent newIntent = new Intent(this, ResearchesActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("question", questions);
        newIntent.putExtras(b);

        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(newIntent);
        finish();
    }
    /**
     * Same as the research screen: DilemmasActivity.answersResults is filled statically before
     * this call, and only the question goes in the extras.
     */
    void CallDilemmas(QuestionData questions){
        Intent newIntent = new Intent(this, DilemmasActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("question", questions);
        newIntent.putExtras(b);

        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(newIntent);
        finish();
    }
    /**
     * Nothing is passed. The success handler only checked that parseCuriosity returned true, or
     * GetCuriosities found curiosities already registered.
     */
    void CallCuriosities(){
        Intent newIntent = new Intent(this, CuriositiesActivity.class);

        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(newIntent);
        finish();

    }
    void CallNews(NewsData news){

        Intent newIntent = new Intent(this, NewsActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("newsHighlighted", news);
        newIntent.putExtras(b);

        // Uses CLEAR_TOP rather than the NO_HISTORY of the game screens, so an existing
        // NewsActivity in the task is reached by closing the activities above it.
        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(newIntent);
        finish();
    }


    void GetHashtagsMyIdols(){
        if(isRequesting){
            return;
        }
        isRequesting = true;
    }
    /**
     * Every Get method follows this pattern: return if a request is already running, set
     * isRequesting, then start an AsyncOperation whose third argument, the operation id, is the
     * value the callbacks switch on.
     */
    void GetHashtagsMyTeams(){
        if(isRequesting){
            return;
        }
        isRequesting = true;

        new AsyncOperation(this, 47, OP_GET_TIMELINE_MY_TEAMS, this, TRACKING.BTN_ID_MEUS_TIMES).execute();
    }
    void GetHashtagsMySports(){
        if(isRequesting){
            return;
        }
        isRequesting = true;

        new AsyncOperation(this, 48, OP_GET_TIMELINE_MY_SPORTS, this, TRACKING.BTN_ID_MEUS_ESPORTES).execute();
    }
    void GetHashtagsLive(){
        if(isRequesting){
            return;
        }
        isRequesting = true;
        new AsyncOperation(this, 49, OP_GET_TIMELINE_LIVE, this, TRACKING.BTN_ID_ABRIR_TWITTER_VIDEOS).execute();
    }
    void GetPlayersList(){
        if(isRequesting){
            return;
        }
        isRequesting = true;
        // The friendly selection screen needs the player list before it opens; the request sends
        // no parameters.
        new AsyncOperation(this, 18, LoadingActivity.OP_GET_PLAYERS_LIST, this, TRACKING.BTN_ID_AMISTOSO).execute();
    }
    void GetRandomMatchPlayersData(){
        if(isRequesting){
            return;
        }
        isRequesting = true;
        new AsyncOperation(this, 16, LoadingActivity.OP_GET_RANDOM_MATCH, this, TRACKING.BTN_ID_PARTIDA_ALEATORIA).execute();
    }
    /**
     * A missing p1 or p2 is sent as -1. Without any extras, the error path returns to the main
     * menu and finishes this activity while isRequesting is still set.
     */
    void GetMatchFriendlyPlayers(){
        if(isRequesting){
            return;
        }
        isRequesting = true;

        Bundle b = getIntent().getExtras();
        if (b != null) {
            int p1 = b.getInt("p1", -1);
            int p2 = b.getInt("p2", -1);

            Hashtable<String, Object> params = new Hashtable<>();
            params.put("p1", p1);
            params.put("p2", p2);

            new AsyncOperation(this, 17, OP_MATCH_FRIENDLY_PLAYERS, this).execute(params);
        }else{
            CallError(getString(R.string.error_match_players));
        }
    }
    void GetMatchRandomMatchPlayers(){
        if(isRequesting){
            return;
        }
        isRequesting = true;

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Missing ids default to 0 here, not -1. The ps value is sent with the request and
            // later copied to the result screen by CallRandomMatchResult.
            int p1 = b.getInt("p1", 0);
            int p2 = b.getInt("p2", 0);
            int ps = b.getInt("ps", 0);

            Hashtable<String, Object> params = new Hashtable<>();
            params.put("p1", p1);
            params.put("p2", p2);
            params.put("ps", ps);

            new AsyncOperation(this, 17, OP_MATCH_RANDOM_MATCH_PLAYERS, this).execute(params);
        }else{
            CallError();
        }
    }
    void GetBonusRound(){
        if(isRequesting){
            return;
        }
        isRequesting = true;
        // Of the question requests, only the bonus round is started without a tracking id.
        new AsyncOperation(this, 19, LoadingActivity.OP_GET_BONUS_ROUND, this).execute();
    }
    void GetPlayoffs(){
        if(isRequesting){
            return;
        }
        isRequesting = true;
        new AsyncOperation(this, 21, LoadingActivity.OP_GET_PLAYOFFS, this, TRACKING.BTN_ID_MATA_MATA).execute();
    }
    void GetResearches(){
        if(isRequesting){
            return;
        }
        isRequesting = true;
        new AsyncOperation(this, 23, LoadingActivity.OP_GET_RESEARCH, this, TRACKING.BTN_ID_PESQUISAS_SPORTSMATCH).execute();
    }
    void GetDilemmas(){
        if(isRequesting){
            return;
        }
        isRequesting = true;
        new AsyncOperation(this, 25, LoadingActivity.OP_GET_DILEMMA, this, TRACKING.BTN_ID_DILEMAS).execute();
    }
    /**
     * When curiosities are already registered, the download is skipped and the screen opens
     * through the timer path. This check comes before the isRequesting guard.
     */
    void GetCuriosities(){
        if(CuriosityInformation.hasCuriosityRegistered()){
            GoToScreen();
        }else {
            if(isRequesting){
                return;
            }
            isRequesting = true;
            new AsyncOperation(this, 27, LoadingActivity.OP_GET_CURIOSITIES, this, TRACKING.BTN_ID_CURIOSIDADES).execute();
        }
    }
    void GetHomeNewsHighlighted(){
        if(isRequesting){
            return;
        }
        isRequesting = true;

        Bundle b = getIntent().getExtras();
        if (b != null) {
            int idNoticia = b.getInt("idNoticia", 0);
            int btnHomeNewsHighlightId = b.getInt("btnIdKey", -1);

            // A news id of 0 or less, including a missing one, falls through to CallError. A
            // btnIdKey of -1 means no tracking id was given, so the shorter AsyncOperation
            // constructor is used; otherwise the button id and the news id are passed as well.
            if(idNoticia > 0){
                Hashtable<String, Object> params = new Hashtable<>();
                params.put("idNoticia", idNoticia);
                if(btnHomeNewsHighlightId != -1){
                    new AsyncOperation(this, 14, OP_GET_HOME_NEWS_HIGHLIGHTED, this, btnHomeNewsHighlightId, idNoticia).execute(params);
                }else{
                    new AsyncOperation(this, 14, OP_GET_HOME_NEWS_HIGHLIGHTED, this).execute(params);
                }
                // Returning here skips the CallError below, which is reached only when no request
                // was started.
                return;
            }
        }
        CallError();
    }
    void GetWorldMapMarkers(){
        if(isRequesting){
            return;
        }
        isRequesting = true;

        // The extras are not null here, because onCreate only dispatches when the bundle exists; a
        // missing lat or lon reads as 0.0.
        Bundle b = getIntent().getExtras();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("lat", b.getDouble("lat"));
        params.put("lon", b.getDouble("lon"));
        new AsyncOperation(this, 29, OP_GET_WORLD_MAP_MARKERS, this, TRACKING.BTN_ID_MAPA_MUNDI).execute(params);

    }

    /**
     * Called when an AsyncOperation ends. The response is flattened to a string in a Bundle and
     * posted to handlerOp, so the handlers run on the main thread whichever thread called this.
     */
    @Override
    public void CallHandler(int operationId, JSONObject response, boolean success) {
        Message m = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", operationId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);
        m.setData(b);
        handlerOp.sendMessage(m);
    }

    @Override
    public void OnAsyncOperationSuccess(int operationId, JSONObject response) {
        // Each case requires a non-null Object entry, parses it with PARSER and passes the result
        // to GoToScreen. A missing entry, a null or false parse, or a JSONException leads to
        // CallError, except in the news, map and timeline cases, which only show a toast.
        switch (operationId){
            case OP_GET_PLAYERS_LIST:
                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL) {
                        boolean success = PARSER.parsePlayers(response.getJSONArray("Object"));
                        if(success){
                            GoToScreen();
                        }else{
                            CallError();
                        }
                    }else{
                        CallError();
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError();
                }
                break;
            case OP_GET_RANDOM_MATCH:
                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL) {
                        PlayersData[] players = PARSER.parseRandomMatchPlayers(response.getJSONArray("Object"));
                        if(players != null){
                            GoToScreen(players);
                        }else{
                            CallError();
                        }
                    }else{
                        CallError();
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError();
                }
                break;
            case OP_MATCH_FRIENDLY_PLAYERS:
            // Both match operations share one parser and one result type; CallScreen picks the
            // friendly or the random result screen from screenToLoad.
            case OP_MATCH_RANDOM_MATCH_PLAYERS:
                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL) {
                        PlayerResultData[] result = PARSER.parseMatchResult(response.getJSONArray("Object"));
                        if(result != null){
                            GoToScreen(result);
                        }else{
                            CallError();
                        }
                    }else{
                        CallError();
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError();
                }
                break;
            case OP_GET_BONUS_ROUND:
            // Bonus round and playoffs are parsed the same way and differ only in the screen
            // CallScreen opens.
            case OP_GET_PLAYOFFS:
                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL) {
                        QuestionData question = PARSER.parseQuestions(response.getJSONObject("Object"));
                        if(question != null){
                            GoToScreen(question);
                        }else{
                            CallError();
                        }
                    }else{
                        CallError();
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError();
                }
                break;
            case OP_GET_RESEARCH:
                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL) {
                        QuestionData question = PARSER.parseQuestions(response.getJSONObject("Object"));
                        // When present, the answers array is parsed into a static field of
                        // ResearchesActivity before the question is checked, so it is set even if
                        // the question fails to parse and CallError follows.
                        if(response.getJSONObject("Object").has("respostas") &&
                                response.getJSONObject("Object").get("respostas") != JSONObject.NULL){
                            ResearchesActivity.researchResults = PARSER.parseResearchAnswer(response.getJSONObject("Object").getJSONArray("respostas"));
                        }
                        if(question != null){
                            GoToScreen(question);
                        }else{
                            CallError();
                        }
                    }else{
                        CallError();
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError();
                }
                break;
            case OP_GET_DILEMMA:
                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL) {
                        QuestionData question = PARSER.parseQuestions(response.getJSONObject("Object"));
                        // Same rule as the research case, but the answers go to
                        // DilemmasActivity.answersResults.
                        if(response.getJSONObject("Object").has("respostas") &&
                                response.getJSONObject("Object").get("respostas") != JSONObject.NULL){
                            DilemmasActivity.answersResults = PARSER.parseResearchAnswer(response.getJSONObject("Object").getJSONArray("respostas"));
                        }
                        if(question != null){
                            GoToScreen(question);
                        }else{
                            CallError();
                        }
                    }else{
                        CallError();
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError();
                }
                break;
            case OP_GET_CURIOSITIES:
                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL) {
                        boolean success = PARSER.parseCuriosity(getApplicationContext(), response.getJSONArray("Object"));
                        if(success){
                            GoToScreen();
                        }else{
                            CallError();
                        }
                    }else{
                        CallError();
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError();
                }
                break;
            case OP_GET_HOME_NEWS_HIGHLIGHTED:
                // Unlike the cases above, a failure here shows a toast and leaves this loading
                // screen open instead of returning to the main menu.
                isRequesting = false;

                // success and message are declared in this case and, because the switch shares one
                // scope, the map and timeline cases below reuse them without declaring them again.
                boolean success = false;
                NewsData newsData = null;
                String message = getString(R.string.error_news_highlight_not_found);
                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL) {
                        newsData = PARSER.parseNews(response.getJSONObject("Object"));
                        if (newsData != null) {
                            success = true;
                        }
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }
                if(success){
                    GoToScreen(newsData);
                }else{
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;
            case OP_GET_WORLD_MAP_MARKERS:
                // Same pattern as the news case: a failure shows only a toast and does not finish
                // the activity.
                isRequesting = false;

                success = false;
                WorldMapMarkerData[] markerData = null;
                message = getString(R.string.error_map_markers_not_found);
                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL) {
                        markerData = PARSER.parseWorldMapMarkers(response.getJSONArray("Object"));
                        if (markerData != null) {
                            success = true;
                        }
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }
                if(success){
                    GoToScreen(markerData);
                }else{
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;
            case OP_GET_TIMELINE_MY_IDOLS:
            case OP_GET_TIMELINE_MY_TEAMS:
            case OP_GET_TIMELINE_MY_SPORTS:
            case OP_GET_TIMELINE_LIVE:
                isRequesting = false;

                success = false;
                String hashtags = "";
                message = getString(R.string.error_retrieving_timeline);
                try {
                    // The Hashtags entry must be a non-empty string. A missing key, a JSON null or
                    // an empty value all show a toast and close this activity.
                    if (response.has("Hashtags") && response.get("Hashtags") != JSONObject.NULL) {
                        hashtags = response.getString("Hashtags");
                        if (hashtags.length() > 0) {
                            success = true;
                        }
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }
                if(success){
                    GoToScreen(hashtags);
                }else{
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
        // Cleared after every operation, including those that already reset it above and unknown
        // ids.
        isRequesting = false;
    }

    @Override
    public void OnAsyncOperationError(int operationId, JSONObject response) {
        // Every listed case clears isRequesting, sets isCancelled so that a pending timer thread
        // will not navigate, and returns to the main menu with a message chosen by the operation.
        // The response body is not read, and unknown ids do nothing.
        switch (operationId){
            case OP_GET_PLAYERS_LIST:
                isRequesting = false;
                isCancelled = true;
                CallError(getString(R.string.error_players_list));
                break;
            case OP_GET_RANDOM_MATCH:
                isRequesting = false;
                isCancelled = true;
                CallError(getString(R.string.error_players_not_found));
                break;
            case OP_MATCH_FRIENDLY_PLAYERS:
            case OP_MATCH_RANDOM_MATCH_PLAYERS:
                isRequesting = false;
                isCancelled = true;
                CallError(getString(R.string.error_match_players));
                break;
            case OP_GET_BONUS_ROUND:
                isRequesting = false;
                isCancelled = true;
                CallError(getString(R.string.error_an_error_has_occurred));
                break;
            case OP_GET_PLAYOFFS:
                isRequesting = false;
                isCancelled = true;
                CallError(getString(R.string.error_playoffs_not_found));
                break;
            case OP_GET_RESEARCH:
                isRequesting = false;
                isCancelled = true;
                CallError(getString(R.string.error_researches_not_found));
                break;
            case OP_GET_DILEMMA:
                isRequesting = false;
                isCancelled = true;
                CallError(getString(R.string.error_dilemmas_not_found));
                break;
            case OP_GET_CURIOSITIES:
                isRequesting = false;
                isCancelled = true;
                CallError(getString(R.string.error_curiosities_not_found));
                break;
            case OP_GET_HOME_NEWS_HIGHLIGHTED:
                isRequesting = false;
                isCancelled = true;
                CallError(getString(R.string.error_news_highlight_not_found));
                break;
            case OP_GET_WORLD_MAP_MARKERS:
                isRequesting = false;
                isCancelled = true;
                CallError(getString(R.string.error_map_markers_not_found));
                break;
            case OP_GET_TIMELINE_MY_IDOLS:
            case OP_GET_TIMELINE_MY_TEAMS:
            case OP_GET_TIMELINE_MY_SPORTS:
            case OP_GET_TIMELINE_LIVE:
                isRequesting = false;
                isCancelled = true;
                CallError(getString(R.string.error_retrieving_timeline));
                break;
            default:
                break;
        }
    }

    void CallError(){
        CallError(getString(R.string.error_an_error_has_occurred));
    }

    /**
     * The toast uses the application context, and CallMainMenu finishes this activity right after,
     * so the message appears over the main menu.
     */
    void CallError(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        CallMainMenu();
    }

    /**
     * Starts the main menu without flags and finishes this screen. It is the common exit for
     * errors, for back from a random match and for push redirects.
     */
    void CallMainMenu(){
        Intent newIntent = new Intent(this, MainMenuActivity.class);
        startActivity(newIntent);
        finish();
    }

}
