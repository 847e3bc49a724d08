package br.com.jalmevex.SportsMatch;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.MediaController;

import utils.CustomAppCompatActivity;

import views.CustomVideoView;

/**
 * Full-screen player of a news video. Extras: "contentType" 1 plays the video file at the URL
 * "content" from "seekBar" ms on; 2 opens the embedded player page at the URL "content" (the src
 * of an iframe in a news text). Back returns to the news.
 */
public class MediaPlayActivity extends CustomAppCompatActivity {

    private final static int CONTENT_TYPE_VIDEO = 1;
    private final static int CONTENT_TYPE_EMBED = 2;

    CustomVideoView videoView;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_play);

        videoView = (CustomVideoView) findViewById(R.id.videoView);
        webView = (WebView) findViewById(R.id.webView);

        Bundle b = getIntent().getExtras();
        String content = b.getString("content", "");

        switch (b.getInt("contentType")) {

            case CONTENT_TYPE_VIDEO:

                videoView.setVisibility(View.VISIBLE);

                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);

                videoView.setVideoURI(Uri.parse(content));
                videoView.seekTo(b.getInt("seekBar", 0));
                videoView.start();
                break;

            case CONTENT_TYPE_EMBED:

                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebChromeClient(new WebChromeClient());
                webView.loadUrl(content);
                break;

            default:
                break;
        }
    }
}
