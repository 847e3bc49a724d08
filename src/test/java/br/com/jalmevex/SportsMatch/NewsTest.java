/*
 * Robolectric tests that drive NewsActivity as user 1 and check its views, the HTML it loads and
 * the intents it starts toward MediaPlayActivity. Most tests follow the same path: open the group
 * list from the menu, expand a group by clicking its row background, then open an entry by
 * clicking its title. The private helpers wrap each of these steps and poll with waitUntil,
 * because groups and entries arrive from the backend after the click. Views are found by their
 * position in frameList, and an opened item is read through the frameNewsHighlight panel. Stopping
 * BackendServer makes the group load fail, which one test uses for its error path.
 */
package br.com.jalmevex.SportsMatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.HashMap;

import backend.BackendServer;
import testing.AppTest;
import utils.TRACKING;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news groups, a news item, likes and the news videos (NewsActivity, MediaPlayActivity),
 * reached from the main menu and from its home news (LoadingActivity screenKey 13).
 */
public class NewsTest extends AppTest {

    /**
     * URL prefix shared by the registered video frame and the VideoView URI checks; both must
     * build the same full URL or the thumbnail lookup and the URI asserts diverge.
     */
    private static final String MEDIA = "http://media.example/Content/images/";

    @Before
    public void signInAna() {
        // Every test runs as user 1; the unread counters and the saved like asserted below belong
        // to that user's data.
        signIn(1);
    }

    // ---- jobs ----

    @Test
    public void groupsShowUnreadCountersAndExpandAndCollapse() throws Exception {
        // A small bitmap filled with one colour, so the later sameAs check can tell it apart from
        // any default thumbnail.
        Bitmap frame = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        // The video's first frame, which MediaMetadataRetriever.getFrameAtTime() gives.
        ShadowMediaMetadataRetriever.addFrame(MEDIA + "goal_of_the_round.mp4", new HashMap<String, String>(), 1, frame);
        // The frame must be registered before opening, since thumbnails are made when the entries
        // are built.
        NewsActivity news = openFromMenu();

        // Three groups with counters 3, 2 and none; the third group's counter frame is hidden
        // entirely.
        assertEquals(3, groups(news).getChildCount());
        assertEquals("Brazilian league", text(row(news, 0), R.id.txtTitle));
        assertEquals("3", text(row(news, 0), R.id.txtCounter));
        assertEquals("2", text(row(news, 1), R.id.txtCounter));
        assertEquals(View.GONE, row(news, 2).findViewById(R.id.frameCounter).getVisibility());

        // Group 0 holds four entries: child 0 has a picture and child 1 a video, so each shows a
        // different media view.
        LinearLayout inner = expand(news, 0);
        View picture = inner.getChildAt(0);
        View video = inner.getChildAt(1);
        assertEquals(4, inner.getChildCount());
        assertEquals("12/06/2017 21:40", text(picture, R.id.txtNewsDate));
        assertEquals("Derby ends in a draw at the Maracana", text(picture, R.id.txtNewsTitle));
        assertEquals(View.VISIBLE, picture.findViewById(R.id.imgNewsPicture).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.imgNewsPicture).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.frameVid).getVisibility());
        // The video entry's thumbnail must be exactly the registered frame, which ties it to a
        // frame grab of the item's video URL.
        assertTrue(frame.sameAs(((BitmapDrawable) ((ImageView) video.findViewById(R.id.vidNewsPicture)).getDrawable()).getBitmap()));

        // A click on an expanded group's row collapses it again.
        row(news, 0).findViewById(R.id.bg).performClick();
        assertEquals(View.GONE, inner.getVisibility());
        expand(news, 0);
        // With a group open, the first back only collapses it; the activity finishes on the second
        // back.
        news.onBackPressed();
        assertEquals(View.GONE, inner.getVisibility());
        assertFalse(news.isFinishing());
        news.onBackPressed();
        assertTrue(news.isFinishing());
    }

    @Test
    public void readingANewsItemShowsItAndRefreshesTheCounters() throws Exception {
        NewsActivity news = openFromMenu();
        LinearLayout inner = expand(news, 0);
        read(news, inner.getChildAt(0));

        assertEquals("12/06/2017 21:40", text(panel(news), R.id.txtNewsMainDate));
        assertEquals("Derby ends in a draw at the Maracana", text(panel(news), R.id.txtNewsMainTitle));
        // The body reaches the WebView through loadData as HTML, so the raw markup is searched.
        assertTrue(shadowOf((WebView) news.findViewById(R.id.webView)).getLastLoadData().data.contains("<b>held on</b>"));
        assertEquals(View.VISIBLE, panel(news).findViewById(R.id.imgNewsPicture).getVisibility());
        assertEquals(View.GONE, panel(news).findViewById(R.id.frameVid).getVisibility());
        // Reading item 0 lowers group 0's counter from 3 to 2; the counters are refreshed
        // asynchronously, hence the poll.
        waitUntil(() -> "2".equals(text(row(news, 0), R.id.txtCounter)));

        // Back closes the item panel but keeps the expanded list with all 4 entries.
        news.onBackPressed();
        assertEquals(View.GONE, panel(news).getVisibility());
        assertEquals(4, inner.getChildCount());
        assertFalse(news.isFinishing());
    }

    @Test
    public void likeAndDislikeAreSetWithdrawnAndComeBackOnTheNextRead() throws Exception {
        NewsActivity news = openFromMenu();
        read(news, expand(news, 0).getChildAt(0));
        assertEquals(R.drawable.like_off, icon(news, R.id.imgBtnLike));
        assertEquals(R.drawable.dislike_off, icon(news, R.id.imgBtnDislike));

        // Trace: like turns like on; dislike swaps to dislike on and like off; a second dislike
        // withdraws it so both are off; like turns like on again.
        vote(news, R.id.btnLike, R.drawable.like_on, R.drawable.dislike_off);
        vote(news, R.id.btnDislike, R.drawable.like_off, R.drawable.dislike_on);
        vote(news, R.id.btnDislike, R.drawable.like_off, R.drawable.dislike_off);
        vote(news, R.id.btnLike, R.drawable.like_on, R.drawable.dislike_off);

        // One back may only close the panel or a group, so it is pressed until the activity
        // finishes.
        while (!news.isFinishing()) {
            news.onBackPressed();
        }
        NewsActivity again = openFromMenu();
        read(again, expand(again, 0).getChildAt(0));
        // A fresh activity reads the item again and still shows like on, so the vote was kept
        // beyond the first screen.
        assertEquals(R.drawable.like_on, icon(again, R.id.imgBtnLike));
        assertEquals(R.drawable.dislike_off, icon(again, R.id.imgBtnDislike));
    }

    @Test
    public void homeNewsOpensTheItemBackLeavesToTheMenuAndTheLastPageOpensAllNews() throws Exception {
        MainMenuActivity menu = open(MainMenuActivity.class);
        ViewPager pager = menu.findViewById(R.id.pagerNews);
        // until the home news come, the pager holds just the "see all news" tile
        waitUntil(() -> pager.getAdapter().getCount() == 3 && pager.findViewById(R.id.newsContainer) != null);
        // The tile for the first home news item starts LoadingActivity with the highlighted-news
        // screen key, news id 1 and the tracking button id, and sets the static homeNewsOpened
        // flag.
        pager.findViewById(R.id.newsContainer).performClick();
        Intent intent = next(menu);
        assertEquals(LoadingActivity.SCREEN_HOME_NEWS_HIGHLIGHTED, intent.getIntExtra(LoadingActivity.LOADING_SCREEN_KEY, -1));
        assertEquals(1, intent.getIntExtra("idNoticia", 0));
        assertEquals(TRACKING.BTN_ID_NOTICIAS_HOME_VER_NOTICIA, intent.getIntExtra("btnIdKey", 0));
        assertTrue(NewsActivity.homeNewsOpened);
        NewsActivity news = load(intent, NewsActivity.class);

        // Opened from home, the item panel shows at once without expanding a group.
        assertEquals(View.VISIBLE, panel(news).getVisibility());
        assertEquals("Derby ends in a draw at the Maracana", text(panel(news), R.id.txtNewsMainTitle));
        // A single back from a home-opened item leaves to the menu.
        news.onBackPressed();
        assertTrue(news.isFinishing());

        // Page 2 is the last of three and holds the "see all news" tile; it opens NewsActivity as
        // the full list and clears homeNewsOpened.
        pager.setCurrentItem(2);
        waitUntil(() -> page(pager, app().getString(R.string.see_all_news)) != null);
        page(pager, app().getString(R.string.see_all_news)).performClick();
        assertEquals(NewsActivity.class.getName(), next(menu).getComponent().getClassName());
        assertFalse("the list is not a news item", NewsActivity.homeNewsOpened);
        // The tracking event is sent asynchronously, so it is awaited.
        waitForTracking(TRACKING.BTN_ID_NOTICIAS_HOME_VER_TODAS_AS_NOTICIAS);
    }

    @Test
    public void fullScreenButtonPlaysTheVideoFromItsCurrentPosition() throws Exception {
        NewsActivity news = openFromMenu();
        // Child 1 of group 0 is the video entry, so the panel shows the video frame instead of a
        // picture.
        read(news, expand(news, 0).getChildAt(1));
        VideoView video = panel(news).findViewById(R.id.vidNewsPicture);
        assertEquals(View.VISIBLE, panel(news).findViewById(R.id.frameVid).getVisibility());
        assertEquals(MEDIA + "goal_of_the_round.mp4", shadowOf(video).getVideoURIString());

        // Starting playback hides the play arrow.
        panel(news).findViewById(R.id.imgPlayArrow).performClick();
        assertEquals(View.GONE, panel(news).findViewById(R.id.imgPlayArrow).getVisibility());
        // The full-screen intent carries the current position, here 4000 ms, as "seekBar" with
        // contentType 1.
        video.seekTo(4000);
        panel(news).findViewById(R.id.btnFullScreen).performClick();
        Intent intent = next(news);
        assertEquals(1, intent.getIntExtra("contentType", 0));
        assertEquals(4000, intent.getIntExtra("seekBar", 0));

        VideoView player = open(intent, MediaPlayActivity.class).findViewById(R.id.videoView);
        assertEquals(MEDIA + "goal_of_the_round.mp4", shadowOf(player).getVideoURIString());
        // The player starts from the passed 4000 ms rather than from zero.
        assertEquals(4000, player.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }

    @Test
    public void eachEmbeddedVideoGetsALinkToItsFullScreenPlayer() throws Exception {
        NewsActivity news = openFromMenu();
        // Child 2's body holds three embedded videos, so links 0, 1 and 2 are expected.
        read(news, expand(news, 0).getChildAt(2));
        WebView text = news.findViewById(R.id.webView);
        String html = shadowOf(text).getLastLoadData().data;
        for (int i = 0; i < 3; i++) {
            assertTrue("link " + i, html.contains("onclick=\"callVideo(" + i + ")\""));
        }
        // The last link comes after the last closing iframe tag, so each link is placed after its
        // video.
        assertTrue(html.indexOf("callVideo(2)") > html.lastIndexOf("</iframe>"));

        ((NewsActivity.MyJavaScriptInterface) shadowOf(text).getJavascriptInterface("AndroidFunction")).callVideo(2);
        Intent intent = next(news);
        // With contentType 2 MediaPlayActivity loads the third video's embed URL into its WebView.
        assertEquals(2, intent.getIntExtra("contentType", 0));
        WebView player = open(intent, MediaPlayActivity.class).findViewById(R.id.webView);
        assertEquals("https://video.example/embed/round-winner-3", shadowOf(player).getLastLoadedUrl());
    }

    // ---- rules and errors ----

    @Test
    public void anEmptyGroupSaysSoAndClosesTheLoadingDialog() throws Exception {
        NewsActivity news = openFromMenu();
        // The third group has no entries; the click shows a loading dialog at once.
        row(news, 2).findViewById(R.id.bg).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // When the empty answer arrives the dialog is dismissed, a no-news toast shows and the
        // inner list stays empty.
        assertToast(R.string.error_no_news);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((LinearLayout) row(news, 2).findViewById(R.id.frameListInner)).getChildCount());
    }

    @Test
    public void groupsThatCannotBeLoadedSaySo() throws Exception {
        // With the backend stopped before the screen opens, the group request fails and the error
        // toast is expected.
        BackendServer.stop();
        open(NewsActivity.class);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertToast(R.string.error_news_error);
    }

    // ---- helpers ----

    private static NewsActivity openFromMenu() throws InterruptedException {
        // Waits for at least one group row, because the list is filled after the groups are
        // loaded.
        NewsActivity news = fromMenu(R.id.btnNews, NewsActivity.class).get();
        waitUntil(() -> groups(news).getChildCount() > 0);
        return news;
    }

    private static LinearLayout expand(NewsActivity news, int group) throws InterruptedException {
        row(news, group).findViewById(R.id.bg).performClick();
        LinearLayout inner = row(news, group).findViewById(R.id.frameListInner);
        // Both conditions are needed: the inner list becomes visible before its entries are added.
        waitUntil(() -> inner.getVisibility() == View.VISIBLE && inner.getChildCount() > 0);
        return inner;
    }

    private static void read(NewsActivity news, View entry) throws InterruptedException {
        // A title click opens the item; the panel becomes visible only once the item is loaded.
        entry.findViewById(R.id.txtNewsTitle).performClick();
        waitUntil(() -> panel(news).getVisibility() == View.VISIBLE);
    }

    private static void vote(NewsActivity news, int button, int like, int dislike) throws InterruptedException {
        news.findViewById(button).performClick();
        // Waits for both icons at once, since a vote can change the other button's icon too.
        waitUntil(() -> icon(news, R.id.imgBtnLike) == like && icon(news, R.id.imgBtnDislike) == dislike);
    }

    /** The open news item (its views share ids with the group entries, which come first). */
    private static View panel(Activity activity) {
        return activity.findViewById(R.id.frameNewsHighlight);
    }

    private static int icon(Activity activity, int id) {
        // Returns the drawable resource id the icon was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static LinearLayout groups(Activity activity) {
        return activity.findViewById(R.id.frameList);
    }

    private static View row(Activity activity, int group) {
        // Rows are the direct children of frameList in group order.
        return groups(activity).getChildAt(group);
    }

    /** The page of the pager whose tile shows that inner title, or null while it is not built. */
    private static View page(ViewPager pager, String title) {
        // Scans the pager's child views by their inner title, since a page is only present while
        // the pager keeps it built.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView inner = (TextView) pager.getChildAt(i).findViewById(R.id.txtNewsTitleInner);
            if (inner != null && title.equals(inner.getText().toString())) {
                return ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }
}
