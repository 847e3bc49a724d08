package br.com.jalmevex.SportsMatch;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import utils.CustomAppCompatActivity;
import utils.RoundImage;

import views.CustomTextView;

/**
 * Shares a comparison of two athletes through the system's share sheet, then returns to the
 * screen that opened it. Extras: contentType (0 = a friendly comparison, 1 = a random-match
 * result), imgP1 and imgP2 (a file name under the media path, or a full URL) and nameP1, nameP2.
 * The comparison is shown behind the share sheet.
 */
public class ShareActivity extends CustomAppCompatActivity {

    private static final int CONTENT_RANDOM_MATCH = 1;
    private static final int REQUEST_SHARE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Bundle b = getIntent().getExtras();
        String nameP1 = b.getString("nameP1");
        String nameP2 = b.getString("nameP2");
        String text = getString(b.getInt("contentType") == CONTENT_RANDOM_MATCH ? R.string.share_random_match : R.string.share_friendly,
                nameP1, nameP2);

        LoadPortrait(b.getString("imgP1"), (ImageView) findViewById(R.id.imgP1));
        LoadPortrait(b.getString("imgP2"), (ImageView) findViewById(R.id.imgP2));
        ((CustomTextView) findViewById(R.id.txtNameP1)).setText(nameP1);
        ((CustomTextView) findViewById(R.id.txtNameP2)).setText(nameP2);
        ((CustomTextView) findViewById(R.id.txtShareText)).setText(text);

        // A recreated screen already has its share sheet open.
        if (savedInstanceState == null) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text);
            startActivityForResult(Intent.createChooser(send, getString(R.string.share_via)), REQUEST_SHARE);
        }
    }

    /**
     * Same rule as the result screens: a value starting with http or www is a full address, any
     * other is a file under the media path. A failed load shows the avatar.
     */
    void LoadPortrait(String image, ImageView into) {
        boolean comesFromURL = image.toLowerCase().startsWith("http") || image.toLowerCase().startsWith("www");
        Picasso.with(this)
                .load((comesFromURL ? "" : "http://media.example/Content/images/") + image)
                .transform(new RoundImage())
                .error(R.drawable.avatar)
                .into(into);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shared or cancelled, the caller comes back (it dismisses its loading dialog on resume).
        if (requestCode == REQUEST_SHARE) {
            finish();
        }
    }
}
