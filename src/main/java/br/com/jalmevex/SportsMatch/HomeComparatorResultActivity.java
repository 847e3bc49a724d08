/*
 * Shows the outcome of a two-player comparison that arrives as a serialized HomeComparatorData
 * under the "data" intent extra, and closes with an error toast when that extra is missing or
 * null. onCreate hides and offsets the views with ResetAnims, fills them from the data in
 * ConfigureResult, and then animates them into place with StartAnims. StartAnims uses the current
 * offsets as its starting values, so ResetAnims must run before it. The "new comparison" and "see
 * all sports" buttons fire a tracking AsyncOperation whose callback ignores the outcome, then
 * close this screen or open the main menu.
 */
package br.com.jalmevex.SportsMatch;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import data.HomeComparatorData;

import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.RoundImage;
import utils.TRACKING;
import utils.UTILS;

import views.TintImageView;

public class HomeComparatorResultActivity extends CustomAppCompatActivity {
    /**
     * Operation id passed to every AsyncOperation started here; the callback receives it back but
     * never reads it.
     */
    private static final int OP_SAVE_TRACKING = 0;

    ImageView imgLogo;
    ImageView imgPortrait1;
    ImageView imgPortrait2;
    LinearLayout llInfoResult;
    TextView txtResultTitle;
    TextView txtResultScore;
    TintImageView imgStar1;
    TintImageView imgStar2;
    TintImageView imgPortraitBg1;
    TintImageView imgPortraitBg2;
    TextView txtName1;
    TextView txtName2;
    TextView txtIndexP1;
    TextView txtIndexP2;
    RelativeLayout btnWhy;
    RelativeLayout btnNewComparison;
    RelativeLayout btnSeeAllSports;
    RelativeLayout llMain;

    /**
     * Stays null until onCreate reads the extras, and ConfigureResult reads it without checking,
     * so it may only run after the null checks below.
     */
    HomeComparatorData result = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_comparator_result);

        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        llInfoResult = (LinearLayout) findViewById(R.id.llInfoResult);
        txtResultTitle = (TextView) findViewById(R.id.txtResultTitle);
        txtResultScore = (TextView) findViewById(R.id.txtResultScore);
        llMain = (RelativeLayout) findViewById(R.id.llMain);
        imgStar1 = (TintImageView) findViewById(R.id.imgStar1);
        imgStar2 = (TintImageView) findViewById(R.id.imgStar2);
        imgPortraitBg1 = (TintImageView) findViewById(R.id.imgPortraitBg1);
        imgPortrait1 = (ImageView) findViewById(R.id.imgPortrait1);
        txtName1 = (TextView) findViewById(R.id.txtName1);
        imgPortraitBg2 = (TintImageView) findViewById(R.id.imgPortraitBg2);
        imgPortrait2 = (ImageView) findViewById(R.id.imgPortrait2);
        txtName2 = (TextView) findViewById(R.id.txtName2);
        txtIndexP1 = (TextView) findViewById(R.id.txtIndexP1);
        txtIndexP2 = (TextView) findViewById(R.id.txtIndexP2);
        btnWhy = (RelativeLayout) findViewById(R.id.btnWhy);
        btnNewComparison = (RelativeLayout) findViewById(R.id.btnNewComparison);
        btnSeeAllSports = (RelativeLayout) findViewById(R.id.btnSeeAllSports);

        // Runs before the data is checked, so the offsets are also applied on the error path,
        // where the activity finishes anyway.
        ResetAnims();

        final Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("data")) {
            result = (HomeComparatorData) b.getSerializable("data");
            // The key can be present while holding null; that case is treated the same as a
            // missing extra, and no click listeners are set.
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.error_home_comparator_result, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                ConfigureResult();
                StartAnims();

                // The tracking call is started and not waited for, so finish() returns to the
                // previous screen whatever the request's outcome.
                btnNewComparison.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        (new AsyncOperation(HomeComparatorResultActivity.this, 40, OP_SAVE_TRACKING, callback, TRACKING.BTN_ID_MATCH_SPLASH_NOVA_COMPARACAO)).execute();
                        finish();
                    }
                });

                btnSeeAllSports.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        (new AsyncOperation(HomeComparatorResultActivity.this, 40, OP_SAVE_TRACKING, callback, TRACKING.BTN_ID_MATCH_SPLASH_VER_MAIS)).execute();

                        CallMainMenu();
                    }
                });

                // Opens the explanation screen without logging tracking and without finishing, so
                // Back returns here.
                btnWhy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CallWhy();
                    }
                });
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.error_home_comparator_result, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * All three handlers are empty, so neither the success nor the error of a tracking request
     * changes the screen.
     */
    AsyncOperation.IAsyncOpCallback callback = new AsyncOperation.IAsyncOpCallback() {
        @Override
        public void CallHandler(final int opId, JSONObject response, boolean success) {
        }

        @Override
        public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        }

        @Override
        public void OnAsyncOperationError(int opId, JSONObject response) {
        }
    };

    void CallWhy() {
        Intent newIntent = new Intent(HomeComparatorResultActivity.this, StudiesActivity.class);
        startActivity(newIntent);
    }

    void CallMainMenu() {
        // The flag is stored through the inherited prefs before the menu opens; this screen then
        // finishes so Back from the menu does not return to it.
        prefs.put("first_access_home_comparator", "FALSE");
        Intent intent = new Intent(HomeComparatorResultActivity.this, MainMenuActivity.class);
        startActivity(intent);
        finish();
    }

    void ResetAnims() {
        // Both views start 100 dp below their layout position, converted to pixels for the device;
        // StartAnims slides them back to 0.
        imgLogo.setTranslationY(UTILS.convertDpToPixel(100, getApplicationContext()));
        llInfoResult.setTranslationY(UTILS.convertDpToPixel(100, getApplicationContext()));
        // Half size and fully transparent buttons are the starting points that StartAnims animates
        // toward 1.0.
        llMain.setScaleX(0.5f);
        llMain.setScaleY(0.5f);
        btnNewComparison.setAlpha(0);
        btnSeeAllSports.setAlpha(0);
    }

    void StartAnims() {
        // Every animator starts at the same moment; the logo, the texts and the main panel finish
        // after 500 ms, while the buttons are offset only by their start delays.
        ObjectAnimator topAnimLogo = ObjectAnimator.ofFloat(imgLogo, "translationY", imgLogo.getTranslationY(), 0);
        topAnimLogo.setDuration(500);
        topAnimLogo.setInterpolator(new LinearInterpolator());
        topAnimLogo.start();

        ObjectAnimator topAnimTexts = ObjectAnimator.ofFloat(llInfoResult, "translationY", llInfoResult.getTranslationY(), 0);
        topAnimTexts.setDuration(500);
        topAnimTexts.setInterpolator(new LinearInterpolator());
        topAnimTexts.start();

        // Scale X and Y need separate animators; both go from 0.5 to 1.0 over 500 ms, so the panel
        // grows evenly about its pivot.
        ObjectAnimator centerAnimMainX = ObjectAnimator.ofFloat(llMain, "scaleX", llMain.getScaleX(), 1.0f);
        centerAnimMainX.setDuration(500);
        centerAnimMainX.setInterpolator(new LinearInterpolator());
        ObjectAnimator centerAnimMainY = ObjectAnimator.ofFloat(llMain, "scaleY", llMain.getScaleY(), 1.0f);
        centerAnimMainY.setDuration(500);
        centerAnimMainY.setInterpolator(new LinearInterpolator());
        centerAnimMainX.start();
        centerAnimMainY.start();

        // With a 1000 ms delay and a 1000 ms duration, this button is fully opaque 2 s after
        // start, and the next one at 3 s.
        ObjectAnimator botAnimBtnComparison = ObjectAnimator.ofFloat(btnNewComparison, "alpha", btnNewComparison.getAlpha(), 1.0f);
        botAnimBtnComparison.setDuration(1000);
        botAnimBtnComparison.setStartDelay(1000); // animation only starts after 1 second
        botAnimBtnComparison.setInterpolator(new LinearInterpolator());
        botAnimBtnComparison.start();

        ObjectAnimator botAnimBtnSeeAllSports = ObjectAnimator.ofFloat(btnSeeAllSports, "alpha", btnSeeAllSports.getAlpha(), 1.0f);
        botAnimBtnSeeAllSports.setDuration(1000);
        botAnimBtnSeeAllSports.setStartDelay(2000); // animation only starts after 2 seconds
        botAnimBtnSeeAllSports.setInterpolator(new LinearInterpolator());
        botAnimBtnSeeAllSports.start();
    }

    void ConfigureResult() {
        // Stays false when the chosen id matches neither player, so that case is shown as a wrong
        // guess.
        boolean hasWon = false;

        // P1 won the battle; on a tie neither player wins
        boolean isP1Winner = (result.getIndexP1() > result.getIndexP2());
        boolean isP2Winner = (result.getIndexP2() > result.getIndexP1());

        // The guess is right only when the chosen player has the strictly higher index. Example:
        // indexP1 70, indexP2 55 and chosen id equal to idP1 give hasWon true, the trophy and star
        // 1; choosing idP2 instead shows the wrong icon. On a tie either choice is wrong.
        if (result.getIdP1() == result.getChosenId()) {
            if (result.getIndexP1() > result.getIndexP2())
                hasWon = true;
            else
                hasWon = false;
        } else if (result.getIdP2() == result.getChosenId()) {
            if (result.getIndexP2() > result.getIndexP1())
                hasWon = true;
            else
                hasWon = false;
        }

        imgLogo.setImageResource(hasWon ? R.drawable.trophy_win : R.drawable.ic_wrong);

        // The points shown are a fixed 60, whatever the indices are.
        String yourScoreString = getString(R.string.earned) + " 60 " + getString(R.string.points);
        txtResultTitle.setText(hasWon ? R.string.youre_right : R.string.youre_wrong);
        txtResultScore.setText(hasWon ? yourScoreString : getString(R.string.try_another_comparison));

        // INVISIBLE rather than GONE keeps each star's space, so the layout does not shift between
        // win and tie.
        imgStar1.setVisibility(isP1Winner ? View.VISIBLE : View.INVISIBLE);
        imgStar2.setVisibility(isP2Winner ? View.VISIBLE : View.INVISIBLE);

        // SRC_IN tints only the opaque pixels of the background drawable, so its shape keeps its
        // outline while taking gold or the neutral color.
        imgPortraitBg1.setColorFilter(ContextCompat.getColor(getApplicationContext(), isP1Winner ? R.color.colorGoldFirst : R.color.colorFriendlyFirst), PorterDuff.Mode.SRC_IN);
        // Values starting with "http" (in any case) are loaded as given, and "www" ones get the
        // "http://" scheme. Anything else is treated as a file name under the media host. A null
        // image throws here.
        boolean imageP1ComesFromURL = (result.getImageP1().toLowerCase().startsWith("http") || result.getImageP1().toLowerCase().startsWith("www"));

        Picasso.with(getApplicationContext())
                .load((imageP1ComesFromURL ? (result.getImageP1().toLowerCase().startsWith("www") ? "http://" : "") : "http://media-host.example/Content/images/") + result.getImageP1())
                .transform(new RoundImage())
                .into(imgPortrait1);
        // The name is set right after the load call; Picasso fills the portrait later, so the name
        // can appear before the image.
        txtName1.setText(result.getNameP1());

        // Only the winner's portrait gets gold, so a tie gets none.
        imgPortraitBg2.setColorFilter(ContextCompat.getColor(getApplicationContext(), isP2Winner ? R.color.colorGoldFirst : R.color.colorFriendlyFirst), PorterDuff.Mode.SRC_IN);
        // Uses the same rules as player 1's portrait, so any change must be made in both places.
        boolean imageP2ComesFromURL = (result.getImageP2().toLowerCase().startsWith("http") || result.getImageP2().toLowerCase().startsWith("www"));
        Picasso.with(getApplicationContext())
                .load((imageP2ComesFromURL ? (result.getImageP2().toLowerCase().startsWith("www") ? "http://" : "") : "http://media-host.example/Content/images/") + result.getImageP2())
                .transform(new RoundImage())
                .into(imgPortrait2);
        txtName2.setText(result.getNameP2());

        // The winner's index gets the highlighted ellipse; on a tie both stay gray.
        txtIndexP1.setBackgroundResource(isP1Winner ? R.drawable.elipse_winner : R.drawable.index_bg_gray);
        txtIndexP2.setBackgroundResource(isP2Winner ? R.drawable.elipse_winner : R.drawable.index_bg_gray);

        // Indices are shown as plain numbers, the same values that decided the winner above.
        txtIndexP1.setText(String.valueOf(result.getIndexP1()));
        txtIndexP2.setText(String.valueOf(result.getIndexP2()));
    }
}
