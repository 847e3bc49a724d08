/*
 * Stand-in part of Twitter Kit (not served here): the local set of tweets that takes the place of
 * Twitter's. SearchTimeline searches it and the stand-in ComposerActivity posts into it.
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.content.SharedPreferences;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A few sports tweets, and the ones posted, which are kept (as Twitter keeps them) in the app's
 * preferences file STORE as a JSON array of {id, userId, userName, text}. A search query is a list
 * of alternatives joined by " OR "; an alternative matches a tweet when each of its words is a word
 * or a hashtag of the tweet's text (case aside; "#Tennis" matches only the hashtag).
 */
public final class LocalTweets {

    private static final String STORE = "com.twitter.sdk.android:stand_in_tweets";
    private static final Pattern WORD = Pattern.compile("[#@]?[\\p{L}\\p{N}_]+");

    private static final User SPORTS_DESK = new User(5001, "Sports Desk", "sportsdesk");
    private static final User LIVE = new User(5002, "Live Sports", "livesports");
    private static final User FAN = new User(5003, "Rita Torcedora", "ritafan");

    /** Oldest first; ids grow with time. */
    private static final List<Tweet> BUILT_IN = new ArrayList<>();

    static {
        add(SPORTS_DESK, "Derby day at the Maracana: #Flamengo face #Palmeiras tonight #football https://sports.example/derby");
        add(FAN, "Season tickets bought! #RealMadrid");
        add(SPORTS_DESK, "#tennis: Nikola Stevic wins in straight sets https://sports.example/tennis");
        add(LIVE, "Watch live: qualifying from Monza #LiveF1 #F1 https://live.example/f1");
        add(LIVE, "Live now: the final quarter #LiveNBA #Lakers https://live.example/nba");
        add(SPORTS_DESK, "The #Lakers sign a new center #basketball");
        add(LIVE, "Kick-off! Watch it live #LiveFootball #BocaJuniors https://live.example/football");
        add(FAN, "What a night for #Flamengo!");
        add(SPORTS_DESK, "Five sets, one champion: #NikolaStević");
    }

    private LocalTweets() {
    }

    private static void add(User user, String text) {
        BUILT_IN.add(new Tweet(1000000000000000001L + BUILT_IN.size(), text, user));
    }

    /** Every tweet, oldest first. */
    private static List<Tweet> all(Context context) {
        List<Tweet> tweets = new ArrayList<>(BUILT_IN);
        try {
            JSONArray posted = new JSONArray(store(context).getString("posted", "[]"));
            for (int i = 0; i < posted.length(); i++) {
                JSONObject row = posted.getJSONObject(i);
                tweets.add(new Tweet(row.getLong("id"), row.getString("text"),
                        new User(row.getLong("userId"), row.getString("userName"), row.getString("userName"))));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return tweets;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** Posts a tweet of the given account; Twitter refuses the same text twice from one account. */
    public static synchronized Tweet post(Context context, long userId, String userName, String text) {
        List<Tweet> tweets = all(context);
        for (Tweet tweet : tweets) {
            if (tweet.user.id == userId && tweet.text.equals(text)) {
                throw new TwitterException("Status is a duplicate.");
            }
        }
        Tweet tweet = new Tweet(tweets.get(tweets.size() - 1).id + 1, text, new User(userId, userName, userName));
        try {
            JSONArray posted = new JSONArray(store(context).getString("posted", "[]"));
            posted.put(new JSONObject().put("id", tweet.id).put("userId", userId).put("userName", userName).put("text", text));
            store(context).edit().putString("posted", posted.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return tweet;
    }

    /** The tweets that match the query, newest first. */
    static synchronized List<Tweet> search(Context context, String query) {
        List<Tweet> tweets = all(context);
        List<Tweet> found = new ArrayList<>();
        for (int i = tweets.size() - 1; i >= 0; i--) {
            Tweet tweet = tweets.get(i);
            if (matches(query, words(tweet.text))) {
                found.add(tweet);
            }
        }
        return found;
    }

    private static boolean matches(String query, Set<String> words) {
        for (String alternative : query.split(" OR ")) {
            boolean all = false;
            for (String term : alternative.trim().split("\\s+")) {
                String t = term.toLowerCase(Locale.ROOT);
                if (t.isEmpty()) {
                    continue;
                }
                all = words.contains(t) || words.contains("#" + t);
                if (!all) {
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            words.add(m.group().toLowerCase(Locale.ROOT));
        }
        return words;
    }
}
