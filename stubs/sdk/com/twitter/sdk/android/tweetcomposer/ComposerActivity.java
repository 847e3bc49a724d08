/*
 * Stand-in for Twitter Kit's ComposerActivity (com.twitter.sdk.android.tweetcomposer), which is not
 * served here. Posting goes to the stand-in's local tweets (tweetui.LocalTweets).
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.LocalTweets;

/**
 * The tweet composer of the session's account: a text box (android.R.id.edit) and a Tweet button
 * (android.R.id.button1), enabled for 1 to 140 characters. Tweet closes the composer; the upload
 * then ends, as the kit's upload service does, with the broadcast UPLOAD_SUCCESS (the new tweet's
 * id in EXTRA_TWEET_ID) or UPLOAD_FAILURE (EXTRA_RETRY_INTENT reopens the composer with the text).
 */
public class ComposerActivity extends Activity {

    private static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    private static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    private static final String EXTRA_TWEET_ID = "EXTRA_TWEET_ID";
    private static final String EXTRA_RETRY_INTENT = "EXTRA_RETRY_INTENT";

    private static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    private static final String EXTRA_USER_NAME = "EXTRA_USER_NAME";
    private static final String EXTRA_TEXT = "EXTRA_TEXT";
    private static final int MAX_LENGTH = 140;
    /** How long the upload takes. */
    private static final long UPLOAD_MS = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText text = new EditText(this);
        text.setId(android.R.id.edit);
        text.setHint("What's happening?");
        text.setText(getIntent().getStringExtra(EXTRA_TEXT));
        final Button tweet = new Button(this);
        tweet.setId(android.R.id.button1);
        tweet.setText("Tweet");
        tweet.setEnabled(canPost(text.getText()));
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tweet.setEnabled(canPost(s));
            }
        });
        tweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload(getApplicationContext(), getIntent(), text.getText().toString());
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(tweet);
        setContentView(layout);
    }

    private static boolean canPost(CharSequence text) {
        return text.toString().trim().length() > 0 && text.length() <= MAX_LENGTH;
    }

    /**
     * Posting never reaches Twitter here. After the fixed UPLOAD_MS delay, the tweet is added to
     * the stub's local store through LocalTweets.post. The kit's upload service sends it to
     * Twitter's API instead.
     */
    private static void upload(final Context context, final Intent composerIntent, final String text) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent result;
                try {
                    Tweet tweet = LocalTweets.post(context, composerIntent.getLongExtra(EXTRA_USER_ID, 0),
                            composerIntent.getStringExtra(EXTRA_USER_NAME), text);
                    result = new Intent(UPLOAD_SUCCESS);
                    result.putExtra(EXTRA_TWEET_ID, tweet.id);
                } catch (TwitterException e) {
                    result = new Intent(UPLOAD_FAILURE);
                    result.putExtra(EXTRA_RETRY_INTENT, new Intent(composerIntent).putExtra(EXTRA_TEXT, text));
                }
                result.setPackage(context.getPackageName());
                context.sendBroadcast(result);
            }
        }, UPLOAD_MS);
    }

    public static class Builder {

        private final Context context;
        private TwitterSession session;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Intent createIntent() {
            return new Intent(context, ComposerActivity.class)
                    .putExtra(EXTRA_USER_ID, session.getUserId())
                    .putExtra(EXTRA_USER_NAME, session.getUserName());
        }
    }
}
