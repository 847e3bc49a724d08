package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Esta classe tem como função capturar os resultados das ações do Tweetcomposer
 * */
public class TwitterResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        final String action = intent.getAction();

        // The literal comes first, so a null action reaches the else branch. Any action other than
        // a successful upload, null included, is shown as a failure.
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(action)) {
            //capturando id do tweet
            final Long tweetId = extras.getLong("EXTRA_TWEET_ID");
            Toast.makeText(context, "Tweet Sent! (" + tweetId + ")",
                    Toast.LENGTH_SHORT).show();
        } else {
            //capturando o intent para compartilhar novamente
            final Intent retryIntent = intent.getParcelableExtra(
                    "EXTRA_RETRY_INTENT");
            Toast.makeText(context, "Tweet Failed!", Toast.LENGTH_SHORT).show();
        }
    }
}
