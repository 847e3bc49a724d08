package br.com.jalmevex.SportsMatch;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import adapters.FansHitsListItemAdapter;
import adapters.NewsHomeListItemAdapter;
import adapters.NewsPagerAdapter;

import data.NewsHomeData;
import data.UserSportsData;

import fragments.NewsPageFragment;

import informations.FansHitsInformation;
import informations.NewsInformation;
import informations.UserInformation;
import informations.UserSportsInformation;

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

import views.CustomNewsPageTransformer;
import views.CustomTextView;
import views.TopBarStyle6;

/**
 * The app's hub, which every screen returns to. It shows the signed-in user in its top bar (which
 * opens the ranking), the home news pager (the last page opens all the news), the fans' hits and the
 * user's sports, and opens every game and section, the ones that need data through LoadingActivity.
 * The other screens talk to it through its static members: the games ask for the user's info to be
 * refreshed, the sport flags make the screens of the players, curiosities and news load again, and
 * the splash hands over the notification it was opened from.
 */
public class MainMenuActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback,
        NewsPageFragment.INewsFragmentCreation, NewsHomeListItemAdapter.IOnHomeNewsInteraction {

    private static final int OP_SAVE_TRACKING = 0;
    private static final int OP_GET_HOME_NEWS = 1;
    private static final int OP_GET_FANS_HITS = 2;
    private static final int OP_GET_USER_SPORTS = 3;
    private static final int OP_SET_USER_SPORT = 4;
    private static final int OP_GET_USER_INFO = 5;

    /** Set by a game that changed the user's score, coins or rank; cleared once they are fetched. */
    public static boolean REFRESH_USER_INFO_REQUEST = false;

    /** Set when the user picks another sport; each screen clears its own after loading again. */
    public static boolean SPORT_CHANGED_PLAYERS = false;
    public static boolean SPORT_CHANGED_CURIOSITIES = false;
    public static boolean SPORT_CHANGED_NEWS = false;

    /** The notification the app was opened from (null when none), acted on once. */
    private static Bundle pushBundle = null;

    TopBarStyle6 topBar;
    ViewPager pagerNews;
    LinearLayout listFansHits;
    LinearLayout llSports;

    /** The home news tiles: the news of NewsInformation, then the "see all news" tile. */
    NewsHomeListItemAdapter newsHomeAdapter;

    private boolean isRefreshingUserInfo = false;
    private boolean isSettingSport = false;
    /** Set once the server refused the saved login, so that only one request sends the user back. */
    private boolean isLoginRefused = false;

    public static void setPushBundleFromSplash(Bundle bundle) {
        pushBundle = bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        topBar = (TopBarStyle6) findViewById(R.id.topBar);
        pagerNews = (ViewPager) findViewById(R.id.pagerNews);
        listFansHits = (LinearLayout) findViewById(R.id.listFansHits);
        llSports = (LinearLayout) findViewById(R.id.llSports);

        pagerNews.setPageTransformer(false, new CustomNewsPageTransformer());

        topBar.getBtnEditPicture().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallScreen(ProfileActivity.class, TRACKING.BTN_ID_VER_PERFIL);
            }
        });
        topBar.getBtnSettings().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallScreen(SettingsActivity.class, TRACKING.BTN_ID_CONFIGURACOES);
            }
        });
        topBar.getBtnSports().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSports.setVisibility(llSports.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        SetLoadingButton(R.id.btnFriendly, LoadingActivity.SCREEN_FRIENDLY);
        SetLoadingButton(R.id.btnResearches, LoadingActivity.SCREEN_RESEARCHES);
        SetLoadingButton(R.id.btnWorldMap, LoadingActivity.SCREEN_WORLD_MAP);
        SetLoadingButton(R.id.btnRandomMatch, LoadingActivity.SCREEN_RANDOM_MATCH);
        SetLoadingButton(R.id.btnDilemmas, LoadingActivity.SCREEN_DILEMMAS);
        SetLoadingButton(R.id.btnCuriosities, LoadingActivity.SCREEN_CURIOSITIES);
        SetLoadingButton(R.id.btnPlayoffs, LoadingActivity.SCREEN_PLAYOFFS);
        SetLoadingButton(R.id.btnTimelineTeams, LoadingActivity.SCREEN_TIMELINE_MY_TEAMS);
        SetLoadingButton(R.id.btnTimelineSports, LoadingActivity.SCREEN_TIMELINE_MY_SPORTS);
        SetLoadingButton(R.id.btnTimelineLive, LoadingActivity.SCREEN_TIMELINE_LIVE);

        findViewById(R.id.btnNews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallAllNews(0);
            }
        });
        SetScreenButton(R.id.btnAchievements, AchievementsActivity.class);
        SetScreenButton(R.id.btnBlurGame, BlurGameActivity.class);
        SetScreenButton(R.id.btnHomeComparator, HomeComparatorActivity.class);
        SetScreenButton(R.id.btnSendQuestion, SendQuestionActivity.class);

        LoadUserLists();

        // The comparator greets the first visit after the first run or a new login (the splash
        // and UserInformation.ClearUserData set "TRUE"); its result sets "FALSE".
        if ("TRUE".equals(prefs.getString("first_access_home_comparator", "FALSE")))
            startActivity(new Intent(this, HomeComparatorActivity.class));
    }

    /**
     * The menu is singleTask: a screen that starts it again brings this one back, and the static
     * flags and notification are read here.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Another screen may have changed the user (profile, settings, a new login).
        topBar.UpdateTopBarInfo();

        // A new sign-in (a change of account, or a logout and a login) brings its user's lists.
        if (UTILS.isUserLoggedIn())
            LoadUserLists();

        if (REFRESH_USER_INFO_REQUEST)
            GetUserInfo();

        if (pushBundle != null) {
            Bundle push = pushBundle;
            pushBundle = null;
            OpenPush(push);
        }
    }

    void SetLoadingButton(int buttonId, final int screenKey) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallLoading(screenKey);
            }
        });
    }

    void SetScreenButton(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallScreen(screen, 0);
            }
        });
    }

    /** Opens the screen; a tracking id above 0 is sent first. */
    void CallScreen(Class<?> screen, int trackingId) {
        if (trackingId > 0)
            new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, trackingId).execute();

        startActivity(new Intent(this, screen));
    }

    /**
     * Opens LoadingActivity for that screen; the world map also gets the device's last known
     * place (0, 0 when there is none or it may not be read).
     */
    void CallLoading(int screenKey) {
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra(LoadingActivity.LOADING_SCREEN_KEY, screenKey);

        if (screenKey == LoadingActivity.SCREEN_WORLD_MAP) {
            double lat = 0;
            double lon = 0;
            try {
                Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                }
            } catch (SecurityException e) {
                UTILS.DebugLog(TAG, e);
            }
            intent.putExtra("lat", lat);
            intent.putExtra("lon", lon);
        }

        startActivity(intent);
    }

    /**
     * Opens the news list. A news item opened before may have failed to load and left
     * NewsActivity.homeNewsOpened set, which would make back leave the list.
     */
    void CallAllNews(int trackingId) {
        NewsActivity.homeNewsOpened = false;
        CallScreen(NewsActivity.class, trackingId);
    }

    /** Opens a news item through LoadingActivity; NewsActivity then returns here on back. */
    void CallNewsHighlighted(int newsId, int trackingId) {
        NewsActivity.homeNewsOpened = true;

        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra(LoadingActivity.LOADING_SCREEN_KEY, LoadingActivity.SCREEN_HOME_NEWS_HIGHLIGHTED);
        intent.putExtra("idNoticia", newsId);
        intent.putExtra("btnIdKey", trackingId);
        startActivity(intent);
    }

    /**
     * A notification of type "news" (with its idNoticia) opens that news, one of type
     * "comparator" the home comparator; any other is only tracked.
     */
    void OpenPush(Bundle push) {
        String type = push.getString("type", "");

        if ("news".equals(type) && push.getInt("idNoticia", 0) > 0) {
            CallNewsHighlighted(push.getInt("idNoticia"), TRACKING.BTN_ID_PUSH_ABRIR_NOTICIA);
        } else if ("comparator".equals(type)) {
            CallScreen(HomeComparatorActivity.class, TRACKING.BTN_ID_PUSH_COMPARADOR);
        } else {
            new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_PUSH_NORMAL).execute();
        }
    }

    /** The server refused the saved login: the login screen asks the user to sign in again. */
    void CallLoginAgain() {
        if (isLoginRefused)
            return;
        isLoginRefused = true;

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.BUNDLE_KEY_TOKEN_MESSAGE, true);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the home news held now (a logout empties them) and asks for the signed-in user's news,
     * fans' hits and sports; the sign-in the login screens announced is then shown.
     */
    void LoadUserLists() {
        UTILS.setUserLoggedIn(false);
        ShowHomeNews();
        GetHomeNews();
        GetFansHits();
        GetUserSports();
    }

    void GetHomeNews() {
        new AsyncOperation(this, 10, OP_GET_HOME_NEWS, this).execute();
    }

    void GetFansHits() {
        new AsyncOperation(this, 11, OP_GET_FANS_HITS, this).execute();
    }

    void GetUserSports() {
        new AsyncOperation(this, 31, OP_GET_USER_SPORTS, this).execute();
    }

    void GetUserInfo() {
        if (isRefreshingUserInfo)
            return;
        isRefreshingUserInfo = true;

        new AsyncOperation(this, 41, OP_GET_USER_INFO, this).execute();
    }

    void SetUserSport(int idSport) {
        if (isSettingSport)
            return;
        isSettingSport = true;

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("idSport", idSport);
        new AsyncOperation(this, 36, OP_SET_USER_SPORT, this, TRACKING.BTN_ID_BOTOES_SELECIONAR_ESPORTE, idSport).execute(params);
    }

    /**
     * A new adapter makes the pager build its pages again, so each is bound to the current news.
     */
    void ShowHomeNews() {
        List<NewsHomeData> tiles = new ArrayList<NewsHomeData>(NewsInformation.getNewsHomeDataList());
        NewsHomeData seeAll = new NewsHomeData();
        seeAll.setLastPage(true);
        tiles.add(seeAll);

        newsHomeAdapter = new NewsHomeListItemAdapter(this, R.layout.list_item_news_home, tiles, this);
        pagerNews.setAdapter(new NewsPagerAdapter(getSupportFragmentManager(), getApplicationContext(), this));
    }

    void ShowFansHits() {
        listFansHits.removeAllViews();

        FansHitsListItemAdapter adapter = new FansHitsListItemAdapter(this, R.layout.list_item_fans_hits, FansHitsInformation.getFansHitsDataList());
        for (int i = 0; i < adapter.getCount(); i++)
            listFansHits.addView(adapter.getView(i, null, listFansHits));
    }

    /** One tile per sport in its colour; the user's sport is opaque, a tap on another picks it. */
    void ShowUserSports() {
        llSports.removeAllViews();

        for (final UserSportsData sport : UserSportsInformation.getUserSportsDataList()) {
            CustomTextView tile = (CustomTextView) getLayoutInflater().inflate(R.layout.list_item_user_sport, llSports, false);
            tile.setText(sport.getEsporte());
            tile.setBackgroundColor(sport.getColor());
            tile.setAlpha(sport.isFav() ? 1f : 0.5f);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!sport.isFav())
                        SetUserSport(sport.getId());
                }
            });
            llSports.addView(tile);
        }
    }

    @Override
    public void OnNewsFragmentCreated(View view, int page) {
        // The page shows the tile the adapter binds for that position.
        ViewGroup pageView = (ViewGroup) view;
        pageView.removeAllViews();
        pageView.addView(newsHomeAdapter.getView(page, null, pageView));
    }

    @Override
    public void OnCallNews() {
        CallAllNews(TRACKING.BTN_ID_NOTICIAS_HOME_VER_TODAS_AS_NOTICIAS);
    }

    @Override
    public void OnCallNewsHighlighted(int newsId) {
        CallNewsHighlighted(newsId, TRACKING.BTN_ID_NOTICIAS_HOME_VER_NOTICIA);
    }

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        // AsyncOperation already answers on the main thread; a menu already closed shows nothing.
        if (isFinishing() || isDestroyed())
            return;
        if (success)
            OnAsyncOperationSuccess(opId, response);
        else
            OnAsyncOperationError(opId, response);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        try {
            switch (opId) {
                case OP_GET_HOME_NEWS:
                    if (PARSER.parseNewsHome(response.getJSONArray("Object")))
                        ShowHomeNews();
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.error_news_error), Toast.LENGTH_SHORT).show();
                    break;

                case OP_GET_FANS_HITS:
                    if (PARSER.parseFansHits(response.getJSONArray("Object")))
                        ShowFansHits();
                    break;

                case OP_GET_USER_SPORTS:
                    if (PARSER.parseCurrentUserSports(getApplicationContext(), response.getJSONArray("Object")))
                        ShowUserSports();
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.error_users_sports_not_found), Toast.LENGTH_SHORT).show();
                    break;

                case OP_SET_USER_SPORT:
                    isSettingSport = false;
                    int idSport = response.getInt("idSport");
                    for (UserSportsData sport : UserSportsInformation.getUserSportsDataList())
                        sport.setFav(sport.getId() == idSport);
                    ShowUserSports();

                    SPORT_CHANGED_PLAYERS = true;
                    SPORT_CHANGED_CURIOSITIES = true;
                    SPORT_CHANGED_NEWS = true;

                    // What the menu itself shows of the sport.
                    GetHomeNews();
                    GetFansHits();
                    break;

                case OP_GET_USER_INFO:
                    isRefreshingUserInfo = false;
                    if (PARSER.parseUserInfo(response.getJSONObject("Object"))) {
                        topBar.UpdateTopBarInfo();
                        prefs.put("autologin_data", UserInformation.getUserData().toJSON().toString());
                        REFRESH_USER_INFO_REQUEST = false;
                    }
                    break;
            }
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
            OnAsyncOperationError(opId, response);
        }
    }

    /**
     * Status 405 means the server no longer knows the saved login. Otherwise the menu keeps what it
     * shows; a refresh of the user's info is tried again on the next return.
     */
    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        if (opId == OP_SET_USER_SPORT)
            isSettingSport = false;
        if (opId == OP_GET_USER_INFO)
            isRefreshingUserInfo = false;

        if (response.optInt("Status", 0) == 405) {
            CallLoginAgain();
            return;
        }

        switch (opId) {
            case OP_GET_HOME_NEWS:
                Toast.makeText(getApplicationContext(), getString(R.string.error_news_error), Toast.LENGTH_SHORT).show();
                break;
            case OP_GET_USER_SPORTS:
            case OP_SET_USER_SPORT:
                Toast.makeText(getApplicationContext(), getString(R.string.error_users_sports_not_found), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
