/*
 * Shows sports news on one screen at three levels: a list of news groups, one group expanded
 * inline into its news items, and a single news item shown in full with its text, picture or
 * video, and like and dislike buttons. Group data lives in the shared NewsInformation lists, and
 * each row's inflated view is stored back on its NewsGroupData so later calls can collapse, expand
 * or update that row. Server calls go through AsyncOperation with an operation id. Their results
 * come back through CallHandler, are posted to handlerOp and are dispatched by
 * OnAsyncOperationSuccess or OnAsyncOperationError. The static CURRENT_STATE records which level
 * is shown and drives GoBack, while per-request flags stop each kind of request from being started
 * twice at once.
 */
package br.com.jalmevex.SportsMatch;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import data.NewsData;
import data.NewsGroupData;
import data.NewsGroupExpandData;

import informations.NewsInformation;

import interfaces.IVideoViewCallbacks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.PARSER;
import utils.TRACKING;
import utils.UTILS;

import views.CustomImageView;
import views.CustomTextView;
import views.CustomVideoView;
import views.TopBarStyle2;

public class NewsActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback {

    /**
     * Operation ids passed to AsyncOperation and handed back in CallHandler.
     * OnAsyncOperationSuccess and OnAsyncOperationError switch on them to route each response to
     * its branch.
     */
    private final static int OP_GET_NEWS_GROUP = 0;
    private final static int OP_GET_NEWS_GROUP_EXPAND = 1;
    private final static int OP_GET_NEWS = 2;
    private final static int OP_LIKE_NEWS = 3;
    private final static int OP_DISLIKE_NEWS = 4;
    private final static int OP_GET_NEWS_GROUP_FOR_UPDATE = 5;
    private final static int OP_SAVE_TRACKING = 6;

    /**
     * Screen levels stored in CURRENT_STATE. GoBack steps from STATE_NEWS to
     * STATE_NEWS_GROUP_EXPAND to STATE_NEWS_GROUP, and finishes the activity from the last one.
     */
    private final static int STATE_NEWS_GROUP = 0;
    private final static int STATE_NEWS_GROUP_EXPAND = 1;
    private final static int STATE_NEWS = 2;

    /**
     * Static flag read by GoBack: while it is true, back closes the activity at once instead of
     * stepping through the levels. onDestroy sets it back to false, and nothing in this class sets
     * it to true.
     */
    public static boolean homeNewsOpened = false;

    /**
     * Static, so every instance of this activity shares it. onCreate resets it to STATE_NEWS_GROUP
     * so a new instance does not inherit an old level.
     */
    private static int CURRENT_STATE = STATE_NEWS_GROUP;

    TopBarStyle2 topBar;

    LinearLayout frameList;

    ScrollView scrollView;
    ScrollView scrollViewHighlight;

    FrameLayout frameNewsHighlight;
    CustomTextView txtNewsMainDate;
    CustomTextView txtNewsMainTitle;
    ImageView imgNewsPicture;
    FrameLayout frameVid;
    CustomVideoView vidNewsPicture;
    FrameLayout btnFullScreen;
    ImageView imgPlayArrow;
    TextView txtNewsMainContent;
    WebView webView;
    FrameLayout btnLike;
    FrameLayout btnDislike;
    CustomImageView imgBtnLike;
    CustomImageView imgBtnDislike;

    FrameLayout frameLoadingNewsHome;
    CustomImageView imgSpinnerLoading;

    private NewsGroupData currentSelectedGroup = null;
    private NewsGroupExpandData currentSelectedGroupExpand = null;
    /**
     * The item currently shown in the full-news panel. Like and dislike responses change its vote
     * state, and GoBack clears it when leaving the news level.
     */
    private NewsData currentHighlightedNews = null;

    /**
     * Each flag is set when its request starts and cleared by its success or error branch, so taps
     * made while a request is pending are ignored. Like and dislike share isRequestingLike, which
     * allows only one vote in flight.
     */
    private boolean isRequestingNewsGroup = false;
    private boolean isRequestingNewsGroupExpand = false;
    private boolean isRequestingNews = false;
    private boolean isRequestingLike = false;

    /**
     * True when the activity was started with a news item to show directly. While it stays true, a
     * finished group fetch stores the groups but does not build the list.
     */
    private boolean hasBundleToLoad = false;
    /**
     * Becomes true once ConfigureNewsGroup has built the rows. GoBack checks it to decide whether
     * the list still has to be built after leaving a news item opened at launch.
     */
    private boolean isGroupConfigured = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        topBar = (TopBarStyle2) findViewById(R.id.topBar);

        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoBack();
            }
        });

        frameList = (LinearLayout) findViewById(R.id.frameList);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        scrollViewHighlight = (ScrollView) findViewById(R.id.scrollViewHighlight);

        frameNewsHighlight = (FrameLayout) findViewById(R.id.frameNewsHighlight);
        txtNewsMainDate = (CustomTextView) findViewById(R.id.txtNewsMainDate);
        txtNewsMainTitle = (CustomTextView) findViewById(R.id.txtNewsMainTitle);
        imgNewsPicture = (ImageView) findViewById(R.id.imgNewsPicture);
        frameVid = (FrameLayout) findViewById(R.id.frameVid);
        vidNewsPicture = (CustomVideoView) findViewById(R.id.vidNewsPicture);
        btnFullScreen = (FrameLayout) findViewById(R.id.btnFullScreen);
        imgPlayArrow = (ImageView) findViewById(R.id.imgPlayArrow);
        txtNewsMainContent = (TextView) findViewById(R.id.txtNewsMainContent);
        webView = (WebView) findViewById(R.id.webView);
        btnLike = (FrameLayout) findViewById(R.id.btnLike);
        btnDislike = (FrameLayout) findViewById(R.id.btnDislike);
        imgBtnLike = (CustomImageView) findViewById(R.id.imgBtnLike);
        imgBtnDislike = (CustomImageView) findViewById(R.id.imgBtnDislike);

        frameLoadingNewsHome = (FrameLayout) findViewById(R.id.frameLoadingNewsHome);
        imgSpinnerLoading = (CustomImageView) findViewById(R.id.imgSpinnerLoading);

        // The bridge object is exposed to page scripts under the name AndroidFunction. The wrapper
        // page built in LoadHtmlEmbed calls AndroidFunction.callVideo from its full-screen links.
        MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface(this);

        webView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        //region LOADING
        frameLoadingNewsHome.setVisibility(View.VISIBLE);

        // Spins the loading image one full turn every 2000 ms, forever. The overlay itself is
        // hidden later by ConfigureNewsGroup or ConfigureNews, once content is shown.
        ObjectAnimator loadingNewsHomeAnims =
                ObjectAnimator.ofFloat(imgSpinnerLoading, "rotation", 0f, 360f);

        loadingNewsHomeAnims .setInterpolator(new LinearInterpolator());
        loadingNewsHomeAnims .setDuration(2000);
        loadingNewsHomeAnims .setRepeatCount(Animation.INFINITE);
        loadingNewsHomeAnims .setRepeatMode(Animation.RESTART);
        loadingNewsHomeAnims .start();
        //endregion

        frameNewsHighlight.setVisibility(View.GONE);
        // Reset here because the field is static and may still hold the level of an earlier
        // instance.
        CURRENT_STATE = STATE_NEWS_GROUP;

        NewsData newsHighlighted = null;

        // A NewsData passed under newsHighlighted opens the screen straight on that item. A
        // missing or null extra falls through to the list branches below.
        Bundle b = getIntent().getExtras();
        if (b != null) {

            if (b.containsKey("newsHighlighted")) {
                newsHighlighted = (NewsData) b.getSerializable("newsHighlighted");
                if (newsHighlighted != null) {
                    hasBundleToLoad = true;
                }
            }
        }

        // Checks run in this order. A passed news item is shown at once and the groups are fetched
        // in the background without building the list. A sport change forces a fresh fetch and
        // clears its flag. Otherwise cached groups are reused, and a fetch happens only when none
        // are registered.
        if (hasBundleToLoad){
            ConfigureNews(newsHighlighted);
            GetNewsGroup();
        } else if (MainMenuActivity.SPORT_CHANGED_NEWS){
            MainMenuActivity.SPORT_CHANGED_NEWS = false;
            GetNewsGroup();
        } else if (NewsInformation.hasNewsGroupRegistered()){
            ConfigureNewsGroup();
        } else {
            GetNewsGroup();
        }

    }

    @Override
    public void onBackPressed(){
        GoBack();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cleared so the next opening of this screen uses the normal step-by-step back navigation,
        // unless a caller sets the flag again.
        homeNewsOpened = false;
    }

    /**
     * Back handling for both the top-bar button and the system back key. Unless homeNewsOpened is
     * set, it steps back one level. From the group list it clears the shared group and news lists
     * and finishes. From an expanded group it collapses every row. From a full news item it hides
     * the item and returns to the expanded level.
     */
    void GoBack(){

        if (homeNewsOpened) {

            finish();

        } else {

            switch (CURRENT_STATE) {
                case STATE_NEWS_GROUP:

                    // Clearing the shared lists means the next opening finds no registered groups
                    // and fetches them again.
                    NewsInformation.getNewsGroupDataList().clear();
                    NewsInformation.getNewsDataList().clear();

                    finish();
                    break;

                case STATE_NEWS_GROUP_EXPAND:

                    DeselectAllGroups();

                    CURRENT_STATE = STATE_NEWS_GROUP;
                    break;

                case STATE_NEWS:

                    ResetNewsHighlighted();

                    CURRENT_STATE = STATE_NEWS_GROUP_EXPAND;

                    // When the activity opened straight on a news item, the group list was never
                    // built, so it is built now from cached groups or fetched. hasBundleToLoad is
                    // cleared first so the fetch result will build the list.
                    if (!isGroupConfigured) {

                        hasBundleToLoad = false;

                        if (NewsInformation.hasNewsGroupRegistered()){
                            ConfigureNewsGroup();
                        } else {
                            GetNewsGroup();
                        }

                    }

                    // With no highlighted item, a late like or dislike response finds nothing to
                    // update and shows the error toast instead of changing the hidden item.
                    setCurrentHighlightedNews(null);
                    break;

                default:
                    break;
            }
        }

    }

    private void setCurrentHighlightedNews(NewsData newsData){
        currentHighlightedNews = newsData;
    }

    private NewsData getCurrentHighlightedNews(){
        return currentHighlightedNews;
    }

    /**
     * Collapses every group row that has a view: it clears the row's inner item list, hides it and
     * points its arrow down. The selected flag is cleared even for rows without a view.
     * CURRENT_STATE is left for the caller to set.
     */
    void DeselectAllGroups(){

        int size = NewsInformation.getNewsGroupDataList().size();

        for (int i = 0; i < size; i++){

            NewsInformation.getNewsGroupDataList().get(i).setSelected(false);

            if (NewsInformation.getNewsGroupDataList().get(i).v != null) {

                View v = NewsInformation.getNewsGroupDataList().get(i).v;

                if (v != null) {
                    LinearLayout frameListInner = (LinearLayout) v.findViewById(R.id.frameListInner);
                    if (frameListInner != null) {
                        frameListInner.removeAllViews();
                        frameListInner.setVisibility(View.GONE);
                    }
                    CustomImageView imgArrow = (CustomImageView) v.findViewById(R.id.imgArrow);
                    if (imgArrow != null) {
                        imgArrow.setDrawableId(ContextCompat.getDrawable(getApplicationContext(),  R.drawable.arrow_d));
                    }
                }

            }

        }
    }

    /**
     * Returns the full-news panel to its empty state. It clears the image and texts, hides the
     * panel and the video frame, detaches the media controller and stops playback. It also
     * replaces the full-screen click handler with one that does nothing, so a tap cannot reopen
     * the previous video.
     */
    void ResetNewsHighlighted(){

        imgNewsPicture.setImageDrawable(null);

        frameNewsHighlight.setVisibility(View.GONE);
        txtNewsMainDate.setText("");
        txtNewsMainTitle.setText("");

        txtNewsMainContent.setText("");

        frameVid.setVisibility(View.GONE);
        vidNewsPicture.setMediaController(null);
        vidNewsPicture.stopPlayback();
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        imgPlayArrow.setVisibility(View.VISIBLE);

    }

    /**
     * Rebuilds the whole group list from the shared NewsInformation list, inflating one row per
     * group. Each row's view is stored on its NewsGroupData as v, because DeselectAllGroups,
     * UpdateNewsGroup, ConfigureNewsGroupExpand and OnNewsGroupSelected all reach the row through
     * that field.
     */
    void ConfigureNewsGroup(){

        ResetNewsHighlighted();

        if (NewsInformation.getNewsGroupDataList() != null){

            isGroupConfigured = true;

            int size = NewsInformation.getNewsGroupDataList().size();
            View v = null;
            LinearLayout bg = null;
            CustomTextView txtTitle = null;
            FrameLayout frameCounter = null;
            CustomTextView txtCounter = null;
            CustomImageView imgArrow = null;
            LinearLayout frameListInner = null;

            // Old rows are removed first so repeated calls do not stack duplicate rows.
            frameList.removeAllViews();

            for (int i = 0; i < size; i++){

                final NewsGroupData newsGroupData = NewsInformation.getNewsGroupDataList().get(i);
                v = getLayoutInflater().inflate(R.layout.list_item_simple_expandable, null);
                newsGroupData.v = v;

                bg = (LinearLayout) v.findViewById(R.id.bg);
                txtTitle = (CustomTextView) v.findViewById(R.id.txtTitle);
                frameCounter = (FrameLayout) v.findViewById(R.id.frameCounter);
                txtCounter = (CustomTextView) v.findViewById(R.id.txtCounter);
                imgArrow = (CustomImageView) v.findViewById(R.id.imgArrow);
                frameListInner = (LinearLayout) v.findViewById(R.id.frameListInner);
                frameListInner.setPadding(0,0,0,0);

                // Backgrounds alternate by index: even rows are white and odd rows light gray. The
                // counter badge shows only for a positive count, so a count of 0 hides it.
                bg.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), i % 2 == 0 ? R.color.colorWhite : R.color.colorGrayLight));
                txtTitle.setText(newsGroupData.getGrupo());
                frameCounter.setVisibility(newsGroupData.getNoticias() > 0 ? View.VISIBLE : View.GONE);
                txtCounter.setText(String.valueOf(newsGroupData.getNoticias()));
                // The arrow follows the stored selection and points up for a selected group. The
                // inner list still starts empty, because only ConfigureNewsGroupExpand fills it.
                imgArrow.setDrawableId(ContextCompat.getDrawable(getApplicationContext(),newsGroupData.isSelected() ? R.drawable.arrow_u : R.drawable.arrow_d));
                imgArrow.setDrawableColor(ContextCompat.getColor(getApplicationContext(),R.color.colorGrayDark));

                bg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        OnNewsGroupSelected(newsGroupData);

                    }

                });

                frameList.addView(v);

            }

            // Hides the startup loading overlay once the rows exist.
            frameLoadingNewsHome.setVisibility(View.GONE);
        }
    }

    /**
     * Applies fresh per-group counts to rows already on screen, matching entries by group id.
     * Every pair is compared, so n rows and m new entries take n·m checks. A group absent from the
     * new array keeps its old count. A row without a view is skipped entirely, including its
     * stored count.
     */
    void UpdateNewsGroup(NewsGroupData[] newsGroupData){

        if (NewsInformation.getNewsGroupDataList() != null){

            int size = NewsInformation.getNewsGroupDataList().size();
            int sizeNew = newsGroupData.length;

            for (int i = 0; i < size; i++){

                for (int j = 0; j < sizeNew; j++) {

                    if (newsGroupData[j].getIdGrupo() == NewsInformation.getNewsGroupDataList().get(i).getIdGrupo() && NewsInformation.getNewsGroupDataList().get(i).v != null) {

                        NewsInformation.getNewsGroupDataList().get(i).setNoticias(newsGroupData[j].getNoticias());
                        // The counter views are looked up on the row view that ConfigureNewsGroup
                        // inflated and stored.
                        FrameLayout frameCounter = (FrameLayout) NewsInformation.getNewsGroupDataList().get(i).v.findViewById(R.id.frameCounter);
                        CustomTextView txtCounter = (CustomTextView) NewsInformation.getNewsGroupDataList().get(i).v.findViewById(R.id.txtCounter);

                        frameCounter.setVisibility(newsGroupData[j].getNoticias() > 0 ? View.VISIBLE : View.GONE);
                        txtCounter.setText(String.valueOf(newsGroupData[j].getNoticias()));

                    }
                }

            }

        }
    }

    /**
     * Starts a background group fetch whose only purpose is to refresh the counters. Unlike
     * GetNewsGroup it has no in-flight guard, and its result goes to
     * UpdateNewsGroup(NewsGroupData[]) without ever rebuilding the list.
     */
    void UpdateNewsGroup(){

        AsyncOperation asyncOp = new AsyncOperation(this, 12, OP_GET_NEWS_GROUP_FOR_UPDATE, this);
        asyncOp.execute();

    }

    /**
     * Fetches the group list. OnAsyncOperationSuccess parses the result and builds the rows,
     * unless a news item passed at launch is being shown.
     */
    void GetNewsGroup(){

        if (!isRequestingNewsGroup){

            isRequestingNewsGroup = true;

            AsyncOperation asyncOp = new AsyncOperation(this, 12, OP_GET_NEWS_GROUP, this, TRACKING.BTN_ID_NOTICIAS_LISTA_EXIBIR_GRUPOS);
            asyncOp.execute();

        }

    }

    /**
     * Expands one group inline. It clears the full-news panel and collapses every row, then fills
     * this group's inner list with one item view for each news entry the group already holds. The
     * title, picture, video thumbnail and play arrow of an item all open it through GetNews with
     * its id.
     */
    void ConfigureNewsGroupExpand(final NewsGroupData newsGroupData){

        ResetNewsHighlighted();

        DeselectAllGroups();

        if (newsGroupData.v != null) {

            View v = newsGroupData.v;

            if (v != null) {

                final LinearLayout frameListInner = (LinearLayout) v.findViewById(R.id.frameListInner);

                if (frameListInner != null) {

                    // The inner list is cleared before filling, so expanding the same group twice
                    // does not duplicate its items.
                    frameListInner.removeAllViews();
                    frameListInner.setVisibility(View.VISIBLE);

                    int size = newsGroupData.getNewsList().size();

                    View newsContainer = null;
                    CustomTextView txtNewsDate  = null;
                    CustomTextView txtNewsTitle  = null;
                    FrameLayout frameVid = null;
                    ImageView vidNewsPicture  = null;
                    ImageView imgPlayArrow = null;


                    for (int i = 0; i < size; i++) {
                        // Captured in a final local so each click listener below opens the entry
                        // of its own iteration.
                        final int finalNewsGroupExpandDataId = newsGroupData.getNewsList().get(i).getIdNoticia();

                        newsGroupData.getNewsList().get(i).setWasRead(newsGroupData.getNewsList().get(i).isWasRead() || newsGroupData.getNoticias() >= i);

                        newsContainer = getLayoutInflater().inflate(R.layout.list_item_news_group_expand, null);
                        newsContainer.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), i % 2 == 0 ? R.color.colorWhite : R.color.colorGrayLight));
                        txtNewsDate = (CustomTextView) newsContainer.findViewById(R.id.txtNewsDate);
                        txtNewsTitle = (CustomTextView) newsContainer.findViewById(R.id.txtNewsTitle);

                        final ImageView imgNewsPicture = (ImageView) newsContainer.findViewById(R.id.imgNewsPicture);
                        frameVid = (FrameLayout) newsContainer.findViewById(R.id.frameVid);
                        vidNewsPicture = (ImageView) newsContainer.findViewById(R.id.vidNewsPicture);
                        imgPlayArrow = (ImageView) newsContainer.findViewById(R.id.imgPlayArrow);

                        txtNewsDate.setText(UTILS.formatDateFromDB(newsGroupData.getNewsList().get(i).getDataHora()));
                        txtNewsTitle.setText(newsGroupData.getNewsList().get(i).getTitulo());

                        txtNewsTitle.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                GetNews(finalNewsGroupExpandDataId);

                            }

                        });

                        imgNewsPicture.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                GetNews(finalNewsGroupExpandDataId);

                            }

                        });

                        vidNewsPicture.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                GetNews(finalNewsGroupExpandDataId);

                            }

                        });

                        if (UTILS.isImage(newsGroupData.getNewsList().get(i).getImage())){

                            imgNewsPicture.setVisibility(View.VISIBLE);
                            frameVid.setVisibility(View.GONE);

                            // While the picture downloads, the view is shrunk to 100 by 100 dp,
                            // centred, and spun around its own centre once every 2000 ms. Both
                            // Picasso callbacks restore full size and stop the spin, and onError
                            // also shows the avatar drawable.
                            final RotateAnimation loading = new RotateAnimation(
                                    0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);

                            loading.setInterpolator(new LinearInterpolator());
                            loading.setRepeatCount(Animation.INFINITE);
                            loading.setRepeatMode(Animation.RESTART);
                            loading.setDuration(2000);

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) UTILS.convertDpToPixel(100, getApplicationContext()), (int) UTILS.convertDpToPixel(100, getApplicationContext()));
                            params.gravity = Gravity.CENTER;
                            imgNewsPicture.setLayoutParams(params);

                            imgNewsPicture.startAnimation(loading);

                            Picasso picasso = Picasso.with(this);
                            RequestCreator requestCreator = picasso.load("http://media.example/Content/images/" + newsGroupData.getNewsList().get(i).getImage()).placeholder(R.drawable.spinner_loading);
                            // The callback holds this iteration's final imgNewsPicture and loading
                            // animation, so each item resets only its own view.
                            requestCreator.into(imgNewsPicture, new com.squareup.picasso.Callback() {

                                @Override
                                public void onSuccess() {

                                    imgNewsPicture.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                    imgNewsPicture.setRotation(0);
                                    loading.cancel();

                                }

                                @Override
                                public void onError() {

                                    imgNewsPicture.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                    imgNewsPicture.setRotation(0);
                                    loading.cancel();

                                    imgNewsPicture.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.avatar));

                                }
                            });

                        } else {

                            // Video entries show a still frame instead of playing. The frame is
                            // extracted once and cached on the NewsData, so expanding the same
                            // group again reuses the bitmap. Any Throwable during extraction falls
                            // back to the avatar drawable and caches nothing.
                            if (vidNewsPicture != null){

                                imgNewsPicture.setVisibility(View.GONE);
                                frameVid.setVisibility(View.VISIBLE);

                                if (newsGroupData.getNewsList().get(i).getImageBitmap() == null){

                                    try{

                                        Bitmap bmp = UTILS.retriveVideoFrameFromVideo("http://media.example/Content/images/" + newsGroupData.getNewsList().get(i).getImage());

                                        newsGroupData.getNewsList().get(i).setImageBitmap(bmp);
                                        vidNewsPicture.setImageBitmap(bmp);

                                    } catch (Throwable throwable) {
                                        UTILS.DebugLog(TAG, throwable);
                                        vidNewsPicture.setImageResource(R.drawable.avatar);
                                    }

                                } else {

                                    vidNewsPicture.setImageBitmap(newsGroupData.getNewsList().get(i).getImageBitmap());

                                }

                                imgPlayArrow.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        GetNews(finalNewsGroupExpandDataId);

                                    }

                                });
                            }

                        }

                        frameListInner.addView(newsContainer);
                        // Set inside the loop, so a group whose news list is empty is never marked
                        // selected.
                        newsGroupData.setSelected(true);

                    }

                }

            }

        } else {

            UTILS.DebugLog(TAG, "View of NewsGroupData is null.");

        }

        // Closes the loading dialog opened by GetNewsGroupExpand. The call also runs when the
        // items were already cached and no dialog was opened.
        DismissLoadingDialog();

    }

    /**
     * Shows a news item with its panel scrolled back to the top.
     */
    void ConfigureNews(final NewsData newsData) {
        ConfigureNews(newsData, true);
    }

    /**
     * Fills the full-news panel from one NewsData and moves to STATE_NEWS. A null item only shows
     * a not-found toast and changes nothing else. The item becomes the current highlighted news,
     * which later vote responses update.
     */
    void ConfigureNews(final NewsData newsData, boolean scrollUp) {

        if (newsData != null) {

            if (scrollUp)
                scrollViewHighlight.fullScroll(View.FOCUS_UP);

            // The startup overlay is hidden here as well, because an item passed at launch is
            // shown before any group list is built.
            frameLoadingNewsHome.setVisibility(View.GONE);

            CURRENT_STATE = STATE_NEWS;

            setCurrentHighlightedNews(newsData);

            frameNewsHighlight.setVisibility(View.VISIBLE);

            txtNewsMainDate.setText(UTILS.formatDateFromDB(newsData.getDataHora()));
            txtNewsMainTitle.setText(newsData.getTitulo());

            try {
                // The text goes through LoadHtmlEmbed, which adds a full-screen link after each
                // embedded video and records the video addresses for those links.
                LoadHtmlEmbed(newsData.getTexto());
            } catch (IOException e) {
                UTILS.DebugLog(TAG, e);
            }

            // Vote state of the item: 1 lights the like button, 2 lights the dislike button, and
            // any other value leaves both off. The same mapping runs again after a vote response
            // in OnAsyncOperationSuccess.
            switch (newsData.getState()){

                case 1:
                    imgBtnLike.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.like_on));
                    imgBtnDislike.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dislike_off));
                    break;
                case 2:
                    imgBtnLike.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.like_off));
                    imgBtnDislike.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dislike_on));
                    break;
                default:
                    imgBtnLike.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.like_off));
                    imgBtnDislike.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dislike_off));
                    break;

            }

            // The listeners capture this newsData, so each vote is sent for the item that was on
            // screen when the panel was filled.
            btnLike.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    LikeNews(newsData);

                }

            });

            btnDislike.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    DislikeNews(newsData);

                }

            });

            // An empty image name skips both the picture setup and the video setup. Otherwise
            // UTILS.isImage chooses between the picture path and the video path.
            if (newsData.getImage().length() > 0) {

                if (UTILS.isImage(newsData.getImage())){

                    imgNewsPicture.setVisibility(View.VISIBLE);
                    frameVid.setVisibility(View.GONE);

                    // The same placeholder spin as in the expanded list: 100 dp and centred,
                    // restored to full size by either Picasso callback.
                    final RotateAnimation loading = new RotateAnimation(
                            0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);

                    loading.setInterpolator(new LinearInterpolator());
                    loading.setRepeatCount(Animation.INFINITE);
                    loading.setRepeatMode(Animation.RESTART);
                    loading.setDuration(2000);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) UTILS.convertDpToPixel(100, getApplicationContext()), (int) UTILS.convertDpToPixel(100, getApplicationContext()));
                    params.gravity = Gravity.CENTER;
                    imgNewsPicture.setLayoutParams(params);

                    imgNewsPicture.startAnimation(loading);

                    Picasso picasso = Picasso.with(this);
                    RequestCreator requestCreator = picasso.load("http://media.example/Content/images/" + newsData.getImage()).placeholder(R.drawable.spinner_loading);
                    requestCreator.into(imgNewsPicture, new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {

                            imgNewsPicture.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            imgNewsPicture.setRotation(0);
                            loading.cancel();

                        }

                        @Override
                        public void onError() {

                            imgNewsPicture.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            imgNewsPicture.setRotation(0);
                            loading.cancel();

                            imgNewsPicture.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.avatar));

                        }
                    });

                } else {

                    imgNewsPicture.setVisibility(View.GONE);
                    frameVid.setVisibility(View.VISIBLE);

                    if (btnFullScreen != null){
                        // Full screen passes the video address and the inline view's current
                        // playback position under seekBar to MediaPlayActivity, with contentType
                        // 1.
                        btnFullScreen.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Bundle b = new Bundle();
                                b.putInt("contentType", 1);
                                b.putString("content", "http://media.example/Content/images/" + newsData.getImage());
                                b.putInt("seekBar", vidNewsPicture.getCurrentPosition());

                                Intent newIntent = new Intent(NewsActivity.this, MediaPlayActivity.class);
                                newIntent.putExtras(b);

                                startActivity(newIntent);

                            }

                        });
                    }

                    // Playback controls attach to the video view. The play-arrow overlay is hidden
                    // while the video plays, shown again on pause and on completion, and tapping
                    // it starts playback.
                    MediaController mediaController = new MediaController(this);
                    mediaController.setAnchorView(vidNewsPicture);

                    vidNewsPicture.setMediaController(mediaController);

                    vidNewsPicture.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            imgPlayArrow.setVisibility(View.VISIBLE);

                        }
                    });

                    vidNewsPicture.setOnVideoViewCallbacks(new IVideoViewCallbacks() {
                        @Override
                        public void OnPlay() {

                            imgPlayArrow.setVisibility(View.GONE);

                        }

                        @Override
                        public void OnPause() {

                            imgPlayArrow.setVisibility(View.VISIBLE);

                        }
                    });

                    imgPlayArrow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            vidNewsPicture.start();

                        }
                    });
                    // Only the URI is set and focus requested here. Playback starts when the arrow
                    // or the controller is used.
                    String uriPath = "http://media.example/Content/images/" + newsData.getImage();
                    Uri uri = Uri.parse(uriPath);
                    vidNewsPicture.setVideoURI(uri);
                    vidNewsPicture.requestFocus();

                }
            }

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_news_highlight_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the news HTML in a page whose callVideo function forwards to the Java bridge, then
     * loads that page into the WebView. urls is rebuilt on every call from the src of each iframe,
     * in page order, so the index sent by the nth full-screen link selects the nth recorded
     * address. An iframe without a src adds no entry and shifts the later ones.
     */
    void LoadHtmlEmbed(String embed) throws IOException {

        embed = setFSButtons(embed);
        // The script declaring callVideo follows the news body. The links inserted by setFSButtons
        // call it with their index.
        String dataFinal = "<!DOCTYPE html><html><body>" + embed + "<script language=\"javascript\">\nfunction callVideo(id) {\n    AndroidFunction.callVideo(id);\n}\n</script></body></html>";

        List<String> texts = UTILS.getStringsBetweenStrings(dataFinal, "<iframe", "</iframe>");
        urls = new ArrayList<>();

        for (int i = 0; i < texts.size(); i++){

            List<String> t = UTILS.getStringsBetweenStrings(texts.get(i), "src=\"", "\"");

            if (t.size() > 0) {
                urls.add(t.get(0));
            }

        }

        webView.loadData(dataFinal, "text/html; charset=utf-8", null);

    }

    /**
     * Inserts a full-screen link after every closing iframe tag. Each link calls callVideo(i) and
     * has the id fsbtn followed by i, where i counts from 0 in page order.
     */
    String setFSButtons(String str) {

        String rep = "<a href=\"javascript:;\" style=\"text-align:right; display:block\" onclick=\"callVideo(%s)\" id=\"fsbtn%s\">(" + getString(R.string.watch_fs) +")</a><br />";

        String finder = "</iframe>";

        String rf = "</smifph> ";

        // One link after each embedded video of the text.
        int iframes = (str.length() - str.replace(finder, "").length()) / finder.length();

        // Each pass replaces the first remaining closing tag with a temporary marker plus link i.
        // The marker does not contain the closing tag, so the next pass finds the next iframe.
        // With two iframes the length difference is 18, and 18 / 9 = 2 gives links 0 and 1.
        for (int i = 0; i < iframes; i++){
            str = str.replaceFirst(finder, rf + String.format(rep, String.valueOf(i), String.valueOf(i)));
        }

        // Turns every marker back into the closing tag. Because the marker ends in a space, each
        // result reads as the closing tag, a space, and then the link.
        str = str.replaceAll(rf, finder + " ");

        return str;

    }

    /**
     * Fetches the news of one group while the loading dialog is shown. Cancelling the dialog
     * cancels the request and calls GoBack, which at the expand level collapses all rows and
     * returns to the group list.
     */
    void GetNewsGroupExpand(NewsGroupData newsGroupData){

        if (!isRequestingNewsGroupExpand){

            isRequestingNewsGroupExpand = true;

            ShowLoadingDialog();

            Hashtable<String, Object> parameters  = new Hashtable<String, Object>();
            // The response also carries idGrupo, which OnAsyncOperationSuccess uses to find the
            // group the parsed items belong to.
            parameters.put("idGrupo", newsGroupData.getIdGrupo());
            final AsyncOperation asyncOp = new AsyncOperation(this, 13, OP_GET_NEWS_GROUP_EXPAND, this);

            if (loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null) {

                loadingDialogDisplayer.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        if (asyncOp != null) {
                            asyncOp.cancelRequest();
                        }

                        GoBack();

                    }

                });

            }

            asyncOp.execute(parameters);

        }

    }

    /**
     * Requests one full news item by id, then triggers a counter refresh for the group rows. The
     * refresh runs only when the item request was actually started.
     */
    void GetNews(int newsId){

        if (!isRequestingNews){

            isRequestingNews = true;

            Hashtable<String, Object> parameters  = new Hashtable<String, Object>();
            parameters.put("idNoticia", newsId);
            AsyncOperation asyncOp = new AsyncOperation(this, 14, OP_GET_NEWS, this, TRACKING.BTN_ID_NOTICIAS_LISTA_ABRIR_NOTICIA, newsId);
            asyncOp.execute(parameters);

            UpdateNewsGroup();

        }

    }

    /**
     * Sends a like, with curtiu set to 1, for the item. Like and dislike share isRequestingLike,
     * so a second vote is ignored until the first one answers.
     */
    void LikeNews(NewsData newsData){

        if (!isRequestingLike){

            isRequestingLike = true;

            Hashtable<String, Object> parameters  = new Hashtable<String, Object>();
            parameters.put("idNoticia", newsData.getId());
            parameters.put("curtiu", 1);
            AsyncOperation asyncOp = new AsyncOperation(this, 15, OP_LIKE_NEWS, this, TRACKING.BTN_ID_NOVIDADES_CURTIR, newsData.getId());
            asyncOp.execute(parameters);

        }

    }

    /**
     * Sends curtiu 0. The response is handled the same way as for a like, except that
     * OP_DISLIKE_NEWS sets state 2 on status 200.
     */
    void DislikeNews(NewsData newsData){

        if (!isRequestingLike){

            isRequestingLike = true;

            Hashtable<String, Object> parameters  = new Hashtable<String, Object>();
            parameters.put("idNoticia", newsData.getId());
            parameters.put("curtiu", 0);
            AsyncOperation asyncOp = new AsyncOperation(this, 15, OP_DISLIKE_NEWS, this, TRACKING.BTN_ID_NOVIDADES_ODIAR, newsData.getId());
            asyncOp.execute(parameters);

        }

    }

    /**
     * Video addresses of the iframes in the loaded page, indexed the same way the full-screen
     * links number them. LoadHtmlEmbed rebuilds it.
     */
    ArrayList<String> urls = new ArrayList<>();

    /**
     * Receives callVideo indexes from the JavaScript bridge and opens MediaPlayActivity with
     * contentType 2 and the matching address. An index outside 0 to urls.size()-1 is ignored. The
     * handler is bound to the thread that constructed the activity, so startActivity runs there
     * and not on the bridge's thread.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg != null && msg.arg1 >= 0 && msg.arg1 < urls.size()) {
                Bundle b = new Bundle();
                b.putInt("contentType", 2);
                b.putString("content", urls.get(msg.arg1));

                Intent newIntent = new Intent(NewsActivity.this, MediaPlayActivity.class);
                newIntent.putExtras(b);

                startActivity(newIntent);
            }

            return false;

        }

    });

    public class MyJavaScriptInterface  {

        Context mContext;

        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * WebView invokes bridge methods off the UI thread, so the index is passed to handler as
         * arg1 instead of being acted on here.
         */
        @JavascriptInterface
        public void callVideo(int id) {

            Message msg = new Message();
            msg.arg1 = id;
            handler.sendMessage(msg);

        }

    }

    /**
     * Receives AsyncOperation results and posts them to handlerOp, so the success and error
     * handlers run on handlerOp's thread, where they update views. The response travels as its
     * JSON text in a Bundle and is parsed again on arrival.
     */
    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {

        Message message = new Message();

        Bundle b = new Bundle();
        b.putInt("opId", opId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);

        message.setData(b);

        handlerOp.sendMessage(message);

    }

    private Handler handlerOp = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            int opId = 0;
            JSONObject response;
            boolean success = false;

            // If the carried text cannot be parsed back into JSON, the result is only logged and
            // neither handler runs.
            try {
                opId = message.getData().getInt("opId");
                response = new JSONObject(message.getData().getString("response"));
                success = message.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            // The success flag from AsyncOperation picks the handler, and the parsed JSON body is
            // passed to either one.
            if (success){
                OnAsyncOperationSuccess(opId, response);
            } else {
                OnAsyncOperationError(opId, response);
            }

            return false;
        }

    });

    /**
     * Handles each successful request by its operation id. Branches that carry an in-flight flag
     * clear it first. A missing or JSON-null Object field (or Status field, for votes) counts as
     * failure and shows a toast.
     */
    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response){

        boolean success;
        String message;

        switch(opId){

            case OP_GET_NEWS_GROUP:

                isRequestingNewsGroup = false;

                success = false;
                message = getString(R.string.error_no_news);

                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL){
                        success = PARSER.parseNewsGroup(response.getJSONArray("Object"));
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }

                // A parse success counts only if groups were actually registered. Otherwise the
                // toast is shown and the shared group list is cleared.
                if (success && NewsInformation.hasNewsGroupRegistered()) {

                    // While a news item passed at launch is on screen, the groups are only stored;
                    // GoBack builds the list later.
                    if (!hasBundleToLoad){
                        ConfigureNewsGroup();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    NewsInformation.getNewsGroupDataList().clear();
                }

                break;

            case OP_GET_NEWS_GROUP_EXPAND:

                isRequestingNewsGroupExpand = false;

                success = false;
                message = getString(R.string.error_no_news);
                NewsGroupData newsGroupData = null;

                try {
                    // The response must name its group. The items are parsed into that group's
                    // stored NewsGroupData, so a later tap on the same row expands from the cache
                    // without a request.
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL && response.has("idGrupo") && response.get("idGrupo") != JSONObject.NULL) {
                        newsGroupData = NewsInformation.getNewsGroupDataById(response.getInt("idGrupo"));
                        if (newsGroupData != null && PARSER.parseNewsGroupExpand(newsGroupData, response.getJSONArray("Object"))){
                            success = true;
                        }
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }

                // success is only set once newsGroupData was found, so it is non-null here. A
                // group with no news gets the toast, and the loading dialog is closed here because
                // ConfigureNewsGroupExpand is skipped.
                if (success && newsGroupData.hasNewsRegistered()) {
                    ConfigureNewsGroupExpand(newsGroupData);
                } else {
                    DismissLoadingDialog();
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }

                break;

            case OP_GET_NEWS:

                isRequestingNews = false;

                success = false;
                message = getString(R.string.error_no_news);
                NewsData newsData = null;

                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL){
                        newsData = PARSER.parseNews(response.getJSONObject("Object"));
                        if (newsData != null){
                            success = true;
                        }
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }

                // A parsed item replaces whatever the panel shows and switches to STATE_NEWS
                // through ConfigureNews. A null parse result gets the no-news toast.
                if (success) {
                    ConfigureNews(newsData);
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }

                break;

            case OP_GET_NEWS_GROUP_FOR_UPDATE:

                // The refresh has no in-flight flag of its own to clear. A missing or empty array
                // counts as failure and shows the server-busy toast.
                success = false;
                message = getString(R.string.error_server_busy);
                NewsGroupData[] newsGroupDataApi = null;

                try {
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL){

                        newsGroupDataApi = PARSER.parseNewsGroupForUpdate(response.getJSONArray("Object"));

                        if (newsGroupDataApi != null && newsGroupDataApi.length > 0){
                            success = true;
                        }

                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }

                if (success) {
                    UpdateNewsGroup(newsGroupDataApi);
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;

            case OP_LIKE_NEWS:
            case OP_DISLIKE_NEWS:

                isRequestingLike = false;

                success = false;
                message = getString(R.string.error_server_busy);

                try {
                    // Status 200 records the vote as state 1 for a like or 2 for a dislike. Status
                    // 202 sets state 0, with both buttons off. Any other status, or no highlighted
                    // item, shows the error toast.
                    if (response.has("Status") && response.get("Status") != JSONObject.NULL){
                        int status = response.getInt("Status");
                        if (getCurrentHighlightedNews() != null) {
                            if (status == 200) {
                                getCurrentHighlightedNews().setState(opId == OP_LIKE_NEWS ? 1 : 2);
                                success = true;
                            } else if (status == 202) {
                                getCurrentHighlightedNews().setState(0);
                                success = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }

                // success is only set while a highlighted item exists, so
                // getCurrentHighlightedNews returns non-null in this branch.
                if (success){
                    switch (getCurrentHighlightedNews().getState()){
                        case 1:
                            imgBtnLike.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.like_on));
                            imgBtnDislike.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dislike_off));
                            break;
                        case 2:
                            imgBtnLike.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.like_off));
                            imgBtnDislike.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dislike_on));
                            break;
                        default:
                            imgBtnLike.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.like_off));
                            imgBtnDislike.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dislike_off));
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;

        }
    }

    /**
     * A failed request always closes the loading dialog. Votes only clear their flag and fail
     * silently, while the other handled operations also show the generic news error toast.
     */
    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {

        DismissLoadingDialog();

        switch(opId){

            case OP_GET_NEWS_GROUP:
            case OP_GET_NEWS_GROUP_FOR_UPDATE:

                isRequestingNewsGroup = false;

                Toast.makeText(getApplicationContext(), getString(R.string.error_news_error), Toast.LENGTH_SHORT).show();

                break;

            case OP_GET_NEWS_GROUP_EXPAND:

                isRequestingNewsGroupExpand = false;

                Toast.makeText(getApplicationContext(), getString(R.string.error_news_error), Toast.LENGTH_SHORT).show();

                break;

            case OP_GET_NEWS:

                isRequestingNews = false;

                Toast.makeText(getApplicationContext(), getString(R.string.error_news_error), Toast.LENGTH_SHORT).show();
                break;

            case OP_LIKE_NEWS:
            case OP_DISLIKE_NEWS:

                isRequestingLike = false;

                break;

            default:

                break;

        }

    }

    /**
     * Toggles a group row. A selected row is collapsed in place and the level returns to the group
     * list. An unselected row moves to the expand level and is expanded from its cached news, or
     * fetched first when it has none. Its arrow points up at once, even while the fetch is still
     * pending.
     */
    public void OnNewsGroupSelected(NewsGroupData newsGroupData){

        if (newsGroupData.isSelected()) {

            currentSelectedGroup = newsGroupData;

            newsGroupData.setSelected(false);

            if (newsGroupData.v != null) {

                LinearLayout frameListInner = (LinearLayout) newsGroupData.v.findViewById(R.id.frameListInner);

                if (frameListInner != null){
                    frameListInner.removeAllViews();
                    frameListInner.setVisibility(View.GONE);
                }

                ((CustomImageView) newsGroupData.v.findViewById(R.id.imgArrow)).setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.arrow_d));

            }

            CURRENT_STATE = STATE_NEWS_GROUP;

        } else {

            // The level changes before the fetch starts, so cancelling the loading dialog sends
            // GoBack down the expand branch.
            CURRENT_STATE = STATE_NEWS_GROUP_EXPAND;

            if (newsGroupData.hasNewsRegistered()){
                ConfigureNewsGroupExpand(newsGroupData);
            } else {
                GetNewsGroupExpand(newsGroupData);
            }


            ((CustomImageView) newsGroupData.v.findViewById(R.id.imgArrow)).setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.arrow_u));

        }

    }

}
