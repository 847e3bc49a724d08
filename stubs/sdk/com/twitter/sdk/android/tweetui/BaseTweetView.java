/*
 * Stand-in for Twitter Kit's BaseTweetView (com.twitter.sdk.android.tweetui), which is not served here.
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One tweet: its author above its text, whose addresses and hashtags are links. Tapping a link
 * goes to the TweetLinkClickListener, which the app sets on every row (as it sets the row's own tap).
 */
public class BaseTweetView extends LinearLayout {

    private static final Pattern HASHTAG = Pattern.compile("#[\\p{L}\\p{N}_]+");

    private final TextView authorView;
    private final TextView textView;
    private Tweet tweet;
    private TweetLinkClickListener linkClickListener;

    public BaseTweetView(Context context, Tweet tweet) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Only the author line and the text are shown. The kit's tweet view also shows the avatar,
        // the time and any media.
        authorView = new TextView(context);
        authorView.setTypeface(Typeface.DEFAULT_BOLD);
        textView = new TextView(context);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        addView(authorView);
        addView(textView);
        setTweet(tweet);
    }

    public void setTweet(Tweet tweet) {
        this.tweet = tweet;
        authorView.setText(tweet.user.name + "  @" + tweet.user.screenName);
        SpannableString text = new SpannableString(tweet.text);
        Matcher url = Patterns.WEB_URL.matcher(tweet.text);
        while (url.find()) {
            link(text, url.start(), url.end(), url.group());
        }
        Matcher hashtag = HASHTAG.matcher(tweet.text);
        while (hashtag.find()) {
            link(text, hashtag.start(), hashtag.end(), "https://twitter.com/hashtag/" + hashtag.group().substring(1) + "?src=hash");
        }
        textView.setText(text);
    }

    public void setTweetLinkClickListener(TweetLinkClickListener listener) {
        linkClickListener = listener;
    }

    private void link(SpannableString text, int start, int end, final String url) {
        if (text.getSpans(start, end, ClickableSpan.class).length > 0) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                linkClickListener.onLinkClick(tweet, url);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
