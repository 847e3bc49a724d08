/*
 * Exercises TimelineActivity after sign-in under Robolectric: opening it from the main menu,
 * reading tweet texts through the list's adapter, tapping rows and links into the in-app web view,
 * and posting through the Twitter composer. The list adapter is a MoPubAdAdapter wrapping a
 * TweetTimelineListAdapter. Reflection reaches private library fields: the wrapped adapter's
 * timeline, to make it fail, and the swipe layout's refresh listener, to pull the list down. The
 * composer tests pause and resume the timeline's controller around the composer screen, then idle
 * the main looper so the send result shows as a toast.
 */
package br.com.jalmevex.SportsMatch;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mopub.nativeads.MoPubAdAdapter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Twitter timelines of the user's teams, sports and live videos (TimelineActivity, from
 * the main menu through LoadingActivity), the in-app page of a tweet, the no-favourites dialog and
 * composing a tweet.
 */
public class TimelineTest extends AppTest {

    // Bruno (user 2) has Flamengo and the Lakers: the stand-in's tweets that match, newest first.
    private static final List<String> BRUNO_TEAMS = Arrays.asList(
            "What a night for #Flamengo!",
            "The #Lakers sign a new center #basketball",
            "Live now: the final quarter #LiveNBA #Lakers https://live.example/nba",
            "Derby day at the Maracana: #Flamengo face #Palmeiras tonight #football https://sports.example/derby");

    // ---- jobs ----

    @Test
    public void teamsTimelineShowsTheTeamsTweetsAndOpensTappedOnesInApp() throws Exception {
        // tweets compares the adapter's texts in list order, so both the content and the ordering
        // are checked.
        signIn(2);
        TimelineActivity timeline = fromMenu(R.id.btnTimelineTeams, TimelineActivity.class).get();
        assertEquals(timeline.getString(R.string.my_teams), timeline.topBar.getTxtTitle().getText().toString());
        assertEquals(BRUNO_TEAMS, tweets(timeline));

        // a tweet opens its page in the app; Back closes it
        row(timeline, 0).performClick();
        assertEquals(View.VISIBLE, timeline.webView.getVisibility());
        assertEquals(View.GONE, timeline.swipeLayout.getVisibility());
        assertEquals("https://twitter.com/ritafan/status/1000000000000000008", shadowOf(timeline.webView).getLastLoadedUrl());
        assertEquals(timeline.getString(R.string.twitter), timeline.topBar.getTxtTitle().getText().toString());
        timeline.onBackPressed();
        assertEquals(View.GONE, timeline.webView.getVisibility());
        assertEquals(View.VISIBLE, timeline.swipeLayout.getVisibility());
        assertEquals(timeline.getString(R.string.my_teams), timeline.topBar.getTxtTitle().getText().toString());

        // so does a link; Back on the list goes to the main menu
        clickLink(row(timeline, 3), "https://sports.example/derby");
        assertEquals("https://sports.example/derby", shadowOf(timeline.webView).getLastLoadedUrl());
        timeline.onBackPressed();
        timeline.onBackPressed();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(timeline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sportsAndLiveTimelinesShowTheirTweets() throws Exception {
        signIn(2);
        TimelineActivity sports = fromMenu(R.id.btnTimelineSports, TimelineActivity.class).get();
        assertEquals(sports.getString(R.string.my_sports), sports.topBar.getTxtTitle().getText().toString());
        // The sports timeline keeps items 1 and 3 of the teams list, the ones with a sport
        // hashtag. The live timeline shows the tweets tagged with a live hashtag, one of them from
        // outside the user's teams.
        assertEquals(Arrays.asList(BRUNO_TEAMS.get(1), BRUNO_TEAMS.get(3)), tweets(sports));

        TimelineActivity live = fromMenu(R.id.btnTimelineLive, TimelineActivity.class).get();
        assertEquals(live.getString(R.string.videos), live.topBar.getTxtTitle().getText().toString());
        assertEquals(Arrays.asList("Kick-off! Watch it live #LiveFootball #BocaJuniors https://live.example/football", BRUNO_TEAMS.get(2)),
                tweets(live));
    }

    @Test
    public void withoutFavouritesTheDialogLeadsToTheChoiceOrTheMenu() throws Exception {
        // User 1 has no favourites, so the timeline opens an AlertDialog whose message formats the
        // warning with the category label.
        signIn(1);
        TimelineActivity timeline = fromMenu(R.id.btnTimelineTeams, TimelineActivity.class).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(timeline.getString(R.string.no_favorites_warning), timeline.getString(R.string.teams)),
                text(dialog, android.R.id.message));
        // The positive button leads to athlete selection and finishes the timeline. The click is
        // checked through tracking id 138.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTracking(138);
        assertEquals(AthleteSelectionActivity.class.getName(), shadowOf(timeline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(timeline.isFinishing());

        timeline = fromMenu(R.id.btnTimelineLive, TimelineActivity.class).get();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The live timeline's warning names the sports label.
        assertEquals(String.format(timeline.getString(R.string.no_favorites_warning), timeline.getString(R.string.sports)),
                text(dialog, android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForTracking(139);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(timeline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void composedTweetIsSentAndShowsAfterARefresh() throws Exception {
        signIn(2);
        ActivityController<TimelineActivity> controller = fromMenu(R.id.btnTimelineTeams, TimelineActivity.class);
        TimelineActivity timeline = controller.get();

        // no Twitter session yet: signing in to the stand-in's account opens the composer
        timeline.btnComposer.performClick();
        // With no Twitter session the button signs in first, then launches ComposerActivity. The
        // test waits until tracking id 136 has been counted twice.
        Intent toComposer = next(timeline);
        assertEquals(ComposerActivity.class.getName(), toComposer.getComponent().getClassName());
        waitUntil(() -> tracked(136) == 2);

        // The timeline is paused while the composer is in front and resumed afterwards, as the
        // activity stack would do. The toast is read before refresh so that nothing shown later
        // can replace it.
        controller.pause();
        post(toComposer, "Vamos #Flamengo, all in tonight!");
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String toast = ShadowToast.getTextOfLatestToast();

        // The sent tweet's id is only known once the refreshed list puts it first. The toast must
        // carry that id, and the author must be the signed-in Twitter account.
        refresh(timeline);
        assertEquals("Vamos #Flamengo, all in tonight!", tweets(timeline).get(0));
        assertEquals(BRUNO_TEAMS.size() + 1, tweets(timeline).size());
        Tweet sent = (Tweet) timeline.timelineListView.getAdapter().getItem(0);
        assertEquals("Tweet Sent! (" + sent.id + ")", toast);
        assertEquals("bruno_sm", sent.user.screenName);
    }

    // ---- rules and error paths ----

    @Test
    public void aTweetTwitterRefusesToastsTheFailure() throws Exception {
        signIn(2);
        ActivityController<TimelineActivity> controller = fromMenu(R.id.btnTimelineTeams, TimelineActivity.class);
        controller.get().btnComposer.performClick();
        Intent toComposer = next(controller.get());
        // The same text is posted twice. The first post must toast success and the second failure;
        // startsWith leaves room for the id suffix.
        for (String expected : new String[] {"Tweet Sent!", "Tweet Failed!"}) {
            controller.pause();
            post(toComposer, "Same words twice #Lakers");
            controller.resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(expected));
        }
    }

    @Test
    public void eachTimelineTracksItsComposeButton() throws Exception {
        signIn(2);
        // Each pair holds a timeline type extra and the tracking id its compose button must send.
        // The intent skips the menu and opens TimelineActivity directly.
        int[][] typeAndTracking = {{1, 136}, {2, 137}, {3, 135}};
        for (int[] pair : typeAndTracking) {
            Intent intent = new Intent(app(), TimelineActivity.class).putExtra("type", pair[0]).putExtra("hashtags", "#F1");
            open(intent, TimelineActivity.class).btnComposer.performClick();
            waitForTracking(pair[1]);
        }
    }

    @Test
    public void aRefreshThatFailsStopsTheSpinnerAndSaysSo() throws Exception {
        signIn(2);
        TimelineActivity timeline = fromMenu(R.id.btnTimelineTeams, TimelineActivity.class).get();
        assertEquals(BRUNO_TEAMS, tweets(timeline));

        // Twitter cannot be reached when the list is pulled down
        Field wrapped = MoPubAdAdapter.class.getDeclaredField("originalAdapter");
        Field source = TweetTimelineListAdapter.class.getDeclaredField("timeline");
        wrapped.setAccessible(true);
        source.setAccessible(true);
        Timeline<Tweet> offline = cb -> cb.failure(new TwitterException("no connection"));
        source.set(wrapped.get(timeline.timelineListView.getAdapter()), offline);

        refresh(timeline);
        assertToast(R.string.error_retrieving_timeline);
        // The failed refresh keeps the tweets already shown. refresh returns only after the
        // spinner stops, so the error toast is already there.
        assertEquals(BRUNO_TEAMS, tweets(timeline));
    }

    // ---- helpers ----

    /** The texts of the timeline's tweets, once loaded. */
    private List<String> tweets(TimelineActivity timeline) throws InterruptedException {
        ListAdapter list = timeline.timelineListView.getAdapter();
        assertTrue("the list shows the ad adapter", list instanceof MoPubAdAdapter);
        // The first load comes in later, so the test waits for a non-empty list. Every item is
        // then read as a Tweet.
        waitUntil(() -> list.getCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((Tweet) list.getItem(i)).text);
        }
        return texts;
    }

    private static View row(TimelineActivity timeline, int position) {
        // A null convertView makes the adapter build a fresh row for the position, even one not on
        // screen.
        return timeline.timelineListView.getAdapter().getView(position, null, timeline.timelineListView);
    }

    /** Taps the link of the row's text that shows the url. */
    private static void clickLink(View row, String url) {
        // Each child of the row is read as a TextView. The first ClickableSpan whose covered text
        // equals the URL is clicked, and finding no match fails the test.
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            TextView view = (TextView) ((ViewGroup) row).getChildAt(i);
            if (view.getText() instanceof Spanned) {
                Spanned text = (Spanned) view.getText();
                for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                    if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals(url)) {
                        link.onClick(view);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no link " + url);
    }

    /** Writes the text in the composer and taps Tweet. */
    private static void post(Intent toComposer, String text) {
        // The composer's text field and Tweet button use the platform ids edit and button1. The
        // composer must be finishing after the tap.
        ComposerActivity composer = open(toComposer, ComposerActivity.class);
        ((EditText) composer.findViewById(android.R.id.edit)).setText(text);
        composer.findViewById(android.R.id.button1).performClick();
        assertTrue(composer.isFinishing());
    }

    /** Pulls the list down, as the user does, and waits for the refresh to end. */
    private void refresh(TimelineActivity timeline) throws Exception {
        // The refresh listener is private in SwipeRefreshLayout, so reflection reads it and calls
        // onRefresh as a pull would. The wait ends when the activity turns the spinner off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(timeline.swipeLayout)).onRefresh();
        waitUntil(() -> !timeline.swipeLayout.isRefreshing());
    }
}
