package twitter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.BaseTweetView;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.TweetLinkClickListener;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

/**
 * A tweet timeline list that keeps the user in the app: taps on a tweet's links and on the tweet
 * itself go to the ITweetInteraction callback (with the link, or the tweet's permalink) instead of
 * opening a browser.
 */
public class CustomTweetTimelineListAdapter extends TweetTimelineListAdapter {

    /** Told of the taps on a tweet row. */
    public interface ITweetInteraction {
        void OnTweetLinkInteraction(Tweet tweet, String urlInteracted);

        void OnTweetViewInteraction(Tweet tweet, Uri viewInteracted);
    }

    private ITweetInteraction interactionCallback;

    CustomTweetTimelineListAdapter(Context context, Timeline<Tweet> timeline) {
        super(context, timeline);
    }

    public void setInteractionCallback(ITweetInteraction interactionCallback) {
        this.interactionCallback = interactionCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final Tweet tweet = getItem(position);

        ((BaseTweetView) view).setTweetLinkClickListener(new TweetLinkClickListener() {
            @Override
            public void onLinkClick(Tweet tweet, String url) {
                interactionCallback.OnTweetLinkInteraction(tweet, url);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interactionCallback.OnTweetViewInteraction(tweet,
                        Uri.parse("https://twitter.com/" + tweet.user.screenName + "/status/" + tweet.id));
            }
        });
        return view;
    }

    /** Makes the adapter for a timeline. */
    public static class Builder {

        private final Context context;
        private Timeline<Tweet> timeline;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTimeline(Timeline<Tweet> timeline) {
            this.timeline = timeline;
            return this;
        }

        public CustomTweetTimelineListAdapter build() {
            return new CustomTweetTimelineListAdapter(context, timeline);
        }
    }
}
