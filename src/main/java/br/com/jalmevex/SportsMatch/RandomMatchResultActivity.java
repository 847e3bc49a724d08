/*
 * Shows the result of a two-player comparison. It reads two PlayerResultData entries from the
 * launching intent, picks the one with the higher index as the winner and scores the user's pick,
 * then fills in portraits, names, index values and per-stat bars. The reveals run in a fixed
 * chain: the best-athlete frame scales up, its seek bar fades in and its rings animate, and when
 * the outer ring ends an auto-scroll starts. The scroll events from that auto-scroll reveal the
 * two sport frames once each rises into the upper four fifths of the screen. Portraits are fetched
 * with Picasso into drawable fields that the seek bars read at animation time, with an avatar
 * fallback, and a static streak counter decides whether the new-challenge button offers a bonus
 * round.
 */
package br.com.jalmevex.SportsMatch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import data.PlayerResultData;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.DialogDisplayer;
import utils.RoundImage;
import utils.TRACKING;
import utils.UTILS;

import views.CustomBtnView;
import views.CustomCircularSeekbarStyle1;
import views.CustomCircularSeekbarStyle2;
import views.CustomImageView;
import views.CustomScrollView;
import views.CustomStatsBarView;
import views.CustomTextView;
import views.TopBarStyle5;

/**
 * Implements the AsyncOperation callback so that the tracking requests started from its buttons
 * report back to CallHandler.
 */
public class RandomMatchResultActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback {

    TopBarStyle5 topBar;
    /**
     * Info buttons; each one posts its own tracking id and opens a warning dialog with an
     * explanation text.
     */
    FrameLayout btnHelp1, btnHelp2, btnHelp3, btnHelp4;
    /**
     * Only the star over the player with the higher index is made visible.
     */
    CustomImageView starP1, starP2;
    CustomImageView imgSweepP1, imgSweepP2;
    /**
     * Show each player's index as text with three decimals and a dot as separator.
     */
    CheckedTextView txtIndexP1, txtIndexP2;

    ImageView imgComparablePortrait1, imgComparablePortrait2;
    CustomTextView txtComparableName1, txtComparablePosition1, txtComparableCountry1;
    CustomTextView txtComparableName2, txtComparablePosition2, txtComparableCountry2;
    CustomTextView txtBestFirstSport, txtBestSecondSport;

    CustomImageView iconSportFirst, iconSportSecond;

    CustomBtnView btnWhy, btnShare, btnNewChallenge;

    /**
     * Passed as the operation id with every tracking request and handed back as opId in
     * CallHandler.
     */
    private static final int OP_SAVE_TRACKING = 0;

    CustomScrollView scrollView;
    FrameLayout frameBestAthlete, frameSportFirst, frameSportSecond;
    CustomCircularSeekbarStyle1 ccss1BestAthlete;
    CustomCircularSeekbarStyle2 ccss2SportFirst, ccss2SportSecond;
    /**
     * lll receives the first player's stat bars and llr the second player's.
     */
    LinearLayout frameStats, lll, llr;

    /**
     * Start guards for the reveal chains; the sport flags are set when their chain begins and
     * nothing in this class sets them back to false, so each sport frame animates at most once.
     */
    boolean isAnimatingFrameBestAthlete = false;
    boolean isAnimatingFrameSportFirst = false;
    boolean isAnimatingFrameSportSecond = false;

    /**
     * Set by the first touch on the scroll view; once true, the auto-scroll neither starts nor
     * moves the view.
     */
    private boolean autoScrollCancelled = false;

    /**
     * Round portraits read by the seek bars. The Picasso targets fill them when a download
     * succeeds, and onCreate puts an avatar copy into any that is still null right after the loads
     * are queued.
     */
    private Drawable drawablePlayer1 = null;
    private Drawable drawableBestPlayer1 = null;
    private Drawable drawablePlayer2 = null;
    private Drawable drawableBestPlayer2 = null;

    /**
     * Indexes into the result array: bestPlayer is the entry with the strictly higher getIndex()
     * and worstPlayer is the other one; chosen is the player id the user picked, read from the
     * "ps" extra.
     */
    int bestPlayer = 0;
    int worstPlayer = 1;
    int chosen = 0;

    /**
     * Consecutive correct answers. It is static, so it carries from one result screen to the next
     * within the process; a wrong answer resets it, and so does opening the bonus dialog.
     */
    private static int rights = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_match_result);

        // Without extras there is nothing to show, so the screen reports an error and returns to
        // the main menu.
        Bundle b = getIntent().getExtras();
        if (b == null)
            CallError(getString(R.string.error_match_players));
        else {
            // The serialized array comes back as Object[], so copy it element by element
            Object[] objects = (Object[]) b.getSerializable("result");
            // A null array leaves temp null, and the length check below treats that the same as a
            // wrong count.
            PlayerResultData[] temp = objects == null ? null : new PlayerResultData[objects.length];
            for (int i = 0; temp != null && i < temp.length; i++) {
                // Each element must be a PlayerResultData, or the cast throws ClassCastException.
                temp[i] = (PlayerResultData) objects[i];
            }
            final PlayerResultData[] result = temp;
            // Exactly two entries are required, because everything below indexes 0 and 1 directly.
            if (result == null || result.length != 2)
                CallError(getString(R.string.error_match_players));
            else {
                // Ties go to the second entry: with indexes 0.8 and 0.8 the > test fails and
                // bestPlayer becomes 1.
                bestPlayer = result[0].getIndex() > result[1].getIndex() ? 0 : 1;
                worstPlayer = bestPlayer == 0 ? 1 : 0;
                // A missing "ps" extra gives 0, which counts as right only if the best player's id
                // is 0.
                chosen = b.getInt("ps");
                // The answer is right when the picked id equals the best player's id. For example,
                // with ids 12 and 34, player 34 best and "ps" set to 34, the answer is right.
                boolean answeredRight = chosen == result[bestPlayer].getId();
                // A right answer extends the streak (2 becomes 3); a wrong one resets it to 0.
                rights = answeredRight ? rights + 1 : 0;

                CheckForBonus();

                // The downloads are asynchronous, so the drawable fields may still be null when
                // the checks below run.
                LoadImages(result[0].getImage(), result[0].getImageBestPlayer(), result[1].getImage(), result[1].getImageBestPlayer());
                // Any portrait not yet loaded gets its own Drawable built from the avatar
                // resource's constant state, so the seek bars never receive null. A later
                // successful download replaces it.
                drawablePlayer1 = drawablePlayer1 == null
                        ? ContextCompat.getDrawable(getApplicationContext(), R.drawable.avatar) .getConstantState().newDrawable()
                        : drawablePlayer1;
                drawablePlayer2 = drawablePlayer2 == null
                        ? ContextCompat.getDrawable(getApplicationContext(), R.drawable.avatar) .getConstantState().newDrawable()
                        : drawablePlayer2;
                drawableBestPlayer1 = drawableBestPlayer1 == null
                        ? ContextCompat.getDrawable(getApplicationContext(), R.drawable.avatar) .getConstantState().newDrawable()
                        : drawableBestPlayer1;
                drawableBestPlayer2 = drawableBestPlayer2 == null
                        ? ContextCompat.getDrawable(getApplicationContext(), R.drawable.avatar) .getConstantState().newDrawable()
                        : drawableBestPlayer2;

                /** Finding views by id */
                {
                    topBar = (TopBarStyle5) findViewById(R.id.topBar);

                    imgComparablePortrait1 = (ImageView) findViewById(R.id.imgComparablePortrait1);
                    txtComparableName1 = (CustomTextView) findViewById(R.id.txtComparableName1);
                    txtComparablePosition1 = (CustomTextView) findViewById(R.id.txtComparablePosition1);
                    txtComparableCountry1 = (CustomTextView) findViewById(R.id.txtComparableCountry1);

                    imgComparablePortrait2 = (ImageView) findViewById(R.id.imgComparablePortrait2);
                    txtComparableName2 = (CustomTextView) findViewById(R.id.txtComparableName2);
                    txtComparablePosition2 = (CustomTextView) findViewById(R.id.txtComparablePosition2);
                    txtComparableCountry2 = (CustomTextView) findViewById(R.id.txtComparableCountry2);

                    txtBestFirstSport = (CustomTextView) findViewById(R.id.txtBestFirstSport);
                    txtBestSecondSport = (CustomTextView) findViewById(R.id.txtBestSecondSport);
                    // An empty chart title falls back to a title derived from the player's sport
                    // icon.
                    txtBestFirstSport.setText(result[0].getChartTitle().isEmpty() ? UTILS.getSportBestTitle(getApplicationContext(), result[0].getSportIcon()) : result[0].getChartTitle());
                    txtBestSecondSport.setText(result[1].getChartTitle().isEmpty() ? UTILS.getSportBestTitle(getApplicationContext(), result[1].getSportIcon()) : result[1].getChartTitle());

                    starP1 = (CustomImageView) findViewById(R.id.starP1);
                    starP2 = (CustomImageView) findViewById(R.id.starP2);

                    imgSweepP1 = (CustomImageView) findViewById(R.id.imgSweepP1);
                    txtIndexP1 = (CheckedTextView) findViewById(R.id.txtIndexP1);
                    imgSweepP2 = (CustomImageView) findViewById(R.id.imgSweepP2);
                    txtIndexP2 = (CheckedTextView) findViewById(R.id.txtIndexP2);

                    btnHelp1 = (FrameLayout) findViewById(R.id.btnHelp1);
                    btnHelp2 = (FrameLayout) findViewById(R.id.btnHelp2);
                    btnHelp3 = (FrameLayout) findViewById(R.id.btnHelp3);
                    btnHelp4 = (FrameLayout) findViewById(R.id.btnHelp4);

                    // Sweep images stay hidden; only the best player's star is shown
                    imgSweepP1.setVisibility(View.INVISIBLE);
                    imgSweepP2.setVisibility(View.INVISIBLE);

                    starP1.setVisibility(bestPlayer == 0 ? View.VISIBLE : View.INVISIBLE);
                    starP2.setVisibility(bestPlayer == 1 ? View.VISIBLE : View.INVISIBLE);

                    // Each help button follows the same steps: it posts its tracking id, then
                    // shows a full-screen, non-cancelable warning dialog that only the OK button
                    // closes.
                    btnHelp1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            (new AsyncOperation(RandomMatchResultActivity.this, 40, OP_SAVE_TRACKING, RandomMatchResultActivity.this, TRACKING.BTN_ID_GAME_RESULTADO_INFO_MELHOR_ATLETA)).execute();

                            // A new DialogDisplayer is created on each tap; only the OK listener
                            // below keeps a reference to it.
                            final DialogDisplayer helpDialog = new DialogDisplayer();
                            Hashtable<String, Object> params = new Hashtable<String, Object>();
                            params.put("fullscreen", true);
                            params.put("backgroundColor", R.color.colorFullTransparent);
                            // Because the dialog is non-cancelable, back and outside taps do not
                            // close it; the button listener is the only way out.
                            params.put("cancelable", false);
                            helpDialog.ShowDialog(RandomMatchResultActivity.this, R.layout.dialog_warning, params);

                            // The dialog must be shown before these lookups, since its views are
                            // found on the dialog returned by getDialog().
                            CustomTextView txtWarning = (CustomTextView) helpDialog.getDialog().findViewById(R.id.txtWarning);
                            CustomBtnView btnGotIt = (CustomBtnView) helpDialog.getDialog().findViewById(R.id.btnGotIt);
                            txtWarning.setText(getString(R.string.info_random_athlete));
                            btnGotIt.getTxtBtnText().setText(getString(R.string.ok_informal));
                            btnGotIt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    helpDialog.DismissDialog();
                                }
                            });
                        }
                    });
                    // Same flow as the first help button, with the first sport's tracking id.
                    btnHelp2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            (new AsyncOperation(RandomMatchResultActivity.this, 40, OP_SAVE_TRACKING, RandomMatchResultActivity.this, TRACKING.BTN_ID_GAME_RESULTADO_INFO_MELHOR_ESPORTE_1)).execute();

                            final DialogDisplayer helpDialog = new DialogDisplayer();
                            Hashtable<String, Object> params = new Hashtable<String, Object>();
                            params.put("fullscreen", true);
                            params.put("backgroundColor", R.color.colorFullTransparent);
                            params.put("cancelable", false);
                            helpDialog.ShowDialog(RandomMatchResultActivity.this, R.layout.dialog_warning, params);

                            CustomTextView txtWarning = (CustomTextView) helpDialog.getDialog().findViewById(R.id.txtWarning);
                            CustomBtnView btnGotIt = (CustomBtnView) helpDialog.getDialog().findViewById(R.id.btnGotIt);
                            txtWarning.setText(getString(R.string.info_friendly_sport));
                            btnGotIt.getTxtBtnText().setText(getString(R.string.ok_informal));
                            btnGotIt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    helpDialog.DismissDialog();
                                }
                            });
                        }
                    });
                    // Shows the same text as the second help button but posts its own tracking id.
                    btnHelp3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            (new AsyncOperation(RandomMatchResultActivity.this, 40, OP_SAVE_TRACKING, RandomMatchResultActivity.this, TRACKING.BTN_ID_GAME_RESULTADO_INFO_MELHOR_ESPORTE_2)).execute();

                            final DialogDisplayer helpDialog = new DialogDisplayer();
                            Hashtable<String, Object> params = new Hashtable<String, Object>();
                            params.put("fullscreen", true);
                            params.put("backgroundColor", R.color.colorFullTransparent);
                            params.put("cancelable", false);
                            helpDialog.ShowDialog(RandomMatchResultActivity.this, R.layout.dialog_warning, params);

                            CustomTextView txtWarning = (CustomTextView) helpDialog.getDialog().findViewById(R.id.txtWarning);
                            CustomBtnView btnGotIt = (CustomBtnView) helpDialog.getDialog().findViewById(R.id.btnGotIt);
                            txtWarning.setText(getString(R.string.info_friendly_sport));
                            btnGotIt.getTxtBtnText().setText(getString(R.string.ok_informal));
                            btnGotIt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    helpDialog.DismissDialog();
                                }
                            });
                        }
                    });
                    // Same flow, with its own tracking id and explanation text.
                    btnHelp4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            (new AsyncOperation(RandomMatchResultActivity.this, 40, OP_SAVE_TRACKING, RandomMatchResultActivity.this, TRACKING.BTN_ID_GAME_RESULTADO_INFO_TIRA_TEIMA)).execute();

                            final DialogDisplayer helpDialog = new DialogDisplayer();
                            Hashtable<String, Object> params = new Hashtable<String, Object>();
                            params.put("fullscreen", true);
                            params.put("backgroundColor", R.color.colorFullTransparent);
                            params.put("cancelable", false);
                            helpDialog.ShowDialog(RandomMatchResultActivity.this, R.layout.dialog_warning, params);

                            CustomTextView txtWarning = (CustomTextView) helpDialog.getDialog().findViewById(R.id.txtWarning);
                            CustomBtnView btnGotIt = (CustomBtnView) helpDialog.getDialog().findViewById(R.id.btnGotIt);
                            txtWarning.setText(getString(R.string.info_friendly_tira_teima));
                            btnGotIt.getTxtBtnText().setText(getString(R.string.ok_informal));
                            btnGotIt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    helpDialog.DismissDialog();
                                }
                            });
                        }
                    });

                    // String.format uses the default locale, which can produce a comma; the
                    // replace below turns "0,873" into "0.873" so both indexes always show a dot.
                    txtIndexP1.setText(String.format("%.3f", result[0].getIndex()));
                    txtIndexP2.setText(String.format("%.3f", result[1].getIndex()));

                    if (txtIndexP1.getText().toString().contains(","))
                        txtIndexP1.setText(txtIndexP1.getText().toString().replace(",", "."));
                    if (txtIndexP2.getText().toString().contains(","))
                        txtIndexP2.setText(txtIndexP2.getText().toString().replace(",", "."));

                    iconSportFirst = (CustomImageView) findViewById(R.id.iconSportFirst);
                    iconSportSecond = (CustomImageView) findViewById(R.id.iconSportSecond);

                    btnWhy = (CustomBtnView) findViewById(R.id.btnWhy);
                    btnShare = (CustomBtnView) findViewById(R.id.btnShare);
                    btnNewChallenge = (CustomBtnView) findViewById(R.id.btnNewChallenge);
                    btnWhy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CallWhy();
                        }
                    });
                    btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // result is final in onCreate, so this listener passes the same two
                            // entries to the share screen.
                            CallShare(result);
                        }
                    });
                    btnNewChallenge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CallNewChallenge();
                        }
                    });

                    scrollView = (CustomScrollView) findViewById(R.id.scrollView);
                    // Any touch counts as the user taking over: the flag stops the auto-scroll,
                    // and returning false still lets the scroll view handle the gesture.
                    scrollView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            autoScrollCancelled = true;
                            return false;
                        }
                    });
                    // The frames start INVISIBLE rather than GONE so they keep their place in the
                    // layout; the scroll listener measures their position before revealing them.
                    frameBestAthlete = (FrameLayout) findViewById(R.id.frameBestAthlete);
                    frameBestAthlete.setVisibility(View.INVISIBLE);
                    ccss1BestAthlete = (CustomCircularSeekbarStyle1) findViewById(R.id.customCSS1);
                    ccss1BestAthlete.setVisibility(View.INVISIBLE);
                    frameSportFirst = (FrameLayout) findViewById(R.id.frameSportFirst);
                    frameSportFirst.setVisibility(View.INVISIBLE);
                    ccss2SportFirst = (CustomCircularSeekbarStyle2) findViewById(R.id.ccss2SportFirst);
                    ccss2SportFirst.setVisibility(View.INVISIBLE);
                    frameSportSecond = (FrameLayout) findViewById(R.id.frameSportSecond);
                    frameSportSecond.setVisibility(View.INVISIBLE);
                    ccss2SportSecond = (CustomCircularSeekbarStyle2) findViewById(R.id.ccss2SportSecond);
                    ccss2SportSecond.setVisibility(View.INVISIBLE);

                    // These are hidden here and made visible again further down in onCreate,
                    // before the bar views are added.
                    frameStats = (LinearLayout) findViewById(R.id.frameStats);
                    frameStats.setVisibility(View.GONE);
                    lll = (LinearLayout) findViewById(R.id.lll);
                    lll.setVisibility(View.GONE);
                    llr = (LinearLayout) findViewById(R.id.llr);
                    llr.setVisibility(View.GONE);
                }

                // A portrait value starting with "http" or "www" in any case is used as a full
                // address; any other value is appended to a fixed base path.
                boolean imgComparablePortrait1ComesFromURL = false;
                boolean imgComparablePortrait2ComesFromURL = false;

                if (result[0].getImage().toLowerCase().startsWith("http") || result[0].getImage().toLowerCase().startsWith("www"))
                    imgComparablePortrait1ComesFromURL = true;
                if (result[1].getImage().toLowerCase().startsWith("http") || result[1].getImage().toLowerCase().startsWith("www"))
                    imgComparablePortrait2ComesFromURL = true;

                // These loads go straight into the image views, separately from the drawable loads
                // started by LoadImages.
                Picasso
                        .with(RandomMatchResultActivity.this)
                        .load((imgComparablePortrait1ComesFromURL ? "" : "http://media.example/Content/images/") + result[0].getImage())
                        .transform(new RoundImage())
                        .into(imgComparablePortrait1);
                Picasso
                        .with(RandomMatchResultActivity.this)
                        .load((imgComparablePortrait2ComesFromURL ? "" : "http://media.example/Content/images/") + result[1].getImage())
                        .transform(new RoundImage())
                        .into(imgComparablePortrait2);
                txtComparableName1.setText(result[0].getName());
                txtComparablePosition1.setText(result[0].getPosition());
                txtComparableCountry1.setText(result[0].getCountry());
                txtComparableName2.setText(result[1].getName());
                txtComparablePosition2.setText(result[1].getPosition());
                txtComparableCountry2.setText(result[1].getCountry());

                // Sport icons are always treated as file names under the base path.
                Picasso
                        .with(RandomMatchResultActivity.this)
                        .load("http://media.example/Content/images/" + result[0].getSportIcon())
                        .into(iconSportFirst);
                Picasso
                        .with(RandomMatchResultActivity.this)
                        .load("http://media.example/Content/images/" + result[1].getSportIcon())
                        .into(iconSportSecond);

                // The title and the earned or lost text follow answeredRight. The point count is a
                // fixed 5, so the plural label is always the one chosen.
                topBar.getTxtTitle().setText(answeredRight ? getString(R.string.youre_right) : getString(R.string.youre_wrong));
                topBar.getTxtSubtitleFirst().setText(answeredRight ? getString(R.string.earned) : getString(R.string.lost));
                int score = 5;
                topBar.getTxtSubtitleSecond().setText(String.valueOf(score));
                topBar.getTxtSubtitleThird().setText(score == 1 ? getString(R.string.point) : getString(R.string.points));
                // The top bar's right button just closes this screen.
                topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                // Reused on every scroll event. getHitRect refills it each time, and
                // getLocalVisibleRect writes the frame's visible part into it; only its boolean
                // result is used.
                final Rect scrollBounds = new Rect();
                scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // The frame checks run on every scroll change, including those made by the
                        // auto-scroll, so the auto-scroll is what normally reveals the sport
                        // frames.
                        scrollView.getHitRect(scrollBounds);
                        // FirstSport
                        if (frameSportFirst.getLocalVisibleRect(scrollBounds) && !isAnimatingFrameSportFirst) {
                            final int[] location = new int[2];
                            frameSportFirst.getLocationOnScreen(location);
                            // A sport frame starts once part of it is visible and its top is at or
                            // above four fifths of the screen height. With a 2000-pixel screen the
                            // limit is 1600: a top at 1650 waits, and a top at 1500 starts.
                            if (location[1] <= (float)UTILS.getScreenHeight(RandomMatchResultActivity.this) / 5.f * 4) {
                                // Set before the animation starts, so scroll events during the
                                // chain do not start it again.
                                isAnimatingFrameSportFirst = true;
                                AnimScaleUp(frameSportFirst, 1.f, new IOnAnimEnd() {
                                    @Override
                                    public void OnAnimEnd() {
                                        AnimFadeIn(ccss2SportFirst, 1.f, new IOnAnimEnd() {
                                            @Override
                                            public void OnAnimEnd() {
                                                // Requests the best player's image again at normal
                                                // priority. Because this load is asynchronous, the
                                                // comparison below gets the drawables as they stand
                                                // now, not the result of this load.
                                                LoadImagesBestP1(result[0].getImageBestPlayer());
                                                // getPercentSport is truncated to int, so 72.9
                                                // becomes 72.
                                                ccss2SportFirst.AnimateComparison(1.f, (int) result[0].getPercentSport(), drawablePlayer1, drawableBestPlayer1);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                        // SecondSport
                        if (frameSportSecond.getLocalVisibleRect(scrollBounds) && !isAnimatingFrameSportSecond) {
                            final int[] location = new int[2];
                            frameSportSecond.getLocationOnScreen(location);
                            // Same visibility and height test as the first frame, for the second
                            // player's sport.
                            if (location[1] <= (float)UTILS.getScreenHeight(RandomMatchResultActivity.this) / 5.f * 4) {
                                isAnimatingFrameSportSecond = true;
                                AnimScaleUp(frameSportSecond, 1.f, new IOnAnimEnd() {
                                    @Override
                                    public void OnAnimEnd() {
                                        AnimFadeIn(ccss2SportSecond, 1.f, new IOnAnimEnd() {
                                            @Override
                                            public void OnAnimEnd() {
                                                LoadImagesBestP2(result[1].getImageBestPlayer());
                                                ccss2SportSecond.AnimateComparison(1.f, (int) result[1].getPercentSport(), drawablePlayer2, drawableBestPlayer2);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                });

                // The best-athlete chain starts right away, without waiting for a scroll. It
                // scales up for 1 s, fades the seek bar in for 1 s, then animates the rings.
                isAnimatingFrameBestAthlete = true;
                AnimScaleUp(frameBestAthlete, 1.f, new IOnAnimEnd() {
                    @Override
                    public void OnAnimEnd() {
                        AnimFadeIn(ccss1BestAthlete, 1.f, new IOnAnimEnd() {
                            @Override
                            public void OnAnimEnd() {
                                // The inner ring gets the loser's total percentage and portrait,
                                // and the outer ring gets the winner's. With worstPlayer 1 the
                                // outer ring receives drawablePlayer1, the portrait of entry 0,
                                // which is the best player.
                                ccss1BestAthlete.AnimateInner(1.f, (int)result[worstPlayer].getPercentTotal(), worstPlayer == 0 ? drawablePlayer1 : drawablePlayer2, false);
                                ccss1BestAthlete.AnimateOutter(1.f, (int)result[bestPlayer].getPercentTotal(), worstPlayer == 1 ? drawablePlayer1 : drawablePlayer2, true);
                                // Registered right after AnimateOutter is called; the auto-scroll
                                // starts from this callback.
                                ccss1BestAthlete.setAnimEndCallbackOutter(new CustomCircularSeekbarStyle1.AnimEndCallback() {
                                    @Override
                                    public void OnAnimEndCallback() {
                                        // Only the animated fraction is used, not the animated int
                                        // value: each update scrolls to getBottom() × 1.35 ×
                                        // fraction. With getBottom() at 1200, the target is 810 at
                                        // fraction 0.5 and 1620 at the end of the 7.5 s.
                                        ValueAnimator scrollValueAnimator = ValueAnimator.ofInt(0, scrollView.getBottom());
                                        scrollValueAnimator.setDuration(7500);
                                        scrollValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                // Once the user has touched the view, updates keep
                                                // arriving but no longer move it.
                                                if (!autoScrollCancelled)
                                                    scrollView.smoothScrollTo(0, (int) ((float) scrollView.getBottom() * 1.35f * valueAnimator.getAnimatedFraction()));
                                            }
                                        });
                                        // If a touch came before the rings finished, the
                                        // auto-scroll never starts.
                                        if (!autoScrollCancelled)
                                            scrollValueAnimator.start();
                                    }
                                });
                            }
                        });
                    }
                });

                // The containers are visible again before the first layout pass; the bars are
                // added to lll and llr below.
                frameStats.setVisibility(View.VISIBLE);
                lll.setVisibility(View.VISIBLE);
                llr.setVisibility(View.VISIBLE);

                // Adds one bar per entry in the first player's bar list, using the green layout
                // with the left-side flag set to true.
                int size = result[0].getBars().size();
                for (int i = 0; i < size; ++i) {
                    // A current value with a fractional part is shown with two decimals in the
                    // default locale (7.5 becomes "7.50"). Otherwise it is shown as an integer
                    // (12.0 becomes "12").
                    boolean currentIsFloat = (result[0].getBars().get(i).getCurrent() % 1) != 0;
                    // The bar fill is current/max as a whole percentage, inverted when isDesc:
                    // current 30 of max 40 gives 75, or 25 when descending. A max of 0 makes the
                    // float division infinite or NaN; the int cast turns that into
                    // Integer.MAX_VALUE for a positive current, or 0 when current is 0.
                    CustomStatsBarView bar = new CustomStatsBarView(
                            getApplicationContext(),
                            true,
                            result[0].getBars().get(i).getTitle(),
                            String.valueOf(result[0].getBars().get(i).getPosition()) + "º",
                            String.valueOf(currentIsFloat ? String.format("%.2f", result[0].getBars().get(i).getCurrent()) : (int)result[0].getBars().get(i).getCurrent()),
                            result[0].getBars().get(i).isDesc() ? (100 - (int) (100.f * result[0].getBars().get(i).getCurrent() / result[0].getBars().get(i).getMax())) : (int) (100.f * result[0].getBars().get(i).getCurrent() / result[0].getBars().get(i).getMax()),
                            R.layout.custom_stats_bar_green,
                            result[0].getBars().get(i).isHeader(),
                            result[0].getBars().get(i).isTxtBar(),
                            result[0].getBars().get(i).getTxt()
                    );
                    lll.addView(bar);
                }

                // Same construction for the second player, with the red layout and the left-side
                // flag set to false; its list length may differ from the first player's.
                size = result[1].getBars().size();
                for (int i = 0; i < size; ++i) {
                    boolean currentIsFloat = (result[1].getBars().get(i).getCurrent() % 1) != 0;
                    CustomStatsBarView bar = new CustomStatsBarView(
                            getApplicationContext(),
                            false,
                            result[1].getBars().get(i).getTitle(),
                            String.valueOf(result[1].getBars().get(i).getPosition()) + "º",
                            String.valueOf(currentIsFloat ? String.format("%.2f", result[1].getBars().get(i).getCurrent()) : (int)result[1].getBars().get(i).getCurrent()),
                            result[1].getBars().get(i).isDesc() ? (100 - (int) (100.f * result[1].getBars().get(i).getCurrent() / result[1].getBars().get(i).getMax())) : (int) (100.f * result[1].getBars().get(i).getCurrent() / result[1].getBars().get(i).getMax()),
                            R.layout.custom_stats_bar_red,
                            result[1].getBars().get(i).isHeader(),
                            result[1].getBars().get(i).isTxtBar(),
                            result[1].getBars().get(i).getTxt()
                    );
                    llr.addView(bar);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the loading dialog that CallShare shows before opening the share screen, once the
        // user comes back here.
        DismissLoadingDialog();
    }

    /**
     * Kept so that a bonus dialog can be replaced by a new one and closed when the activity is
     * destroyed.
     */
    DialogDisplayer bonusRoundDialogDisplayer = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bonus dialog is non-cancelable, so it is closed here rather than left attached to a
        // destroyed activity's window.
        if (bonusRoundDialogDisplayer != null)
            bonusRoundDialogDisplayer.DismissDialog();
    }


    /**
     * Makes the view visible and grows it from zero to full size on both axes over duration
     * seconds (1.f gives 1000 ms), with a bounce. The callback is attached to the X animation
     * only; both animations have the same length, so it fires when the scale-up ends.
     */
    void AnimScaleUp(View v, float duration, @Nullable final IOnAnimEnd callback) {
        v.setVisibility(View.VISIBLE);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.f, 1.f);
        animScaleX.setDuration((long) (1000.f * duration));
        animScaleX.setInterpolator(new BounceInterpolator());
        if (callback != null)
            animScaleX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    callback.OnAnimEnd();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(v, "scaleY", 0.f, 1.f);
        animScaleY.setDuration((long) (1000.f * duration));
        animScaleY.setInterpolator(new BounceInterpolator());

        animScaleY.start();
        animScaleX.start();
    }
    /**
     * Makes the view visible and fades its alpha from 0 to 1 over duration seconds, then runs the
     * callback if one was given.
     */
    void AnimFadeIn(View v, float duration, @Nullable final IOnAnimEnd callback) {
        v.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "alpha", 0, 1);
        objectAnimator.setDuration((long) (1000.f * duration));
        if (callback != null)
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    callback.OnAnimEnd();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        objectAnimator.start();
    }
    /**
     * Continuation hook used to chain the reveal animations one after another.
     */
    private interface IOnAnimEnd {
        void OnAnimEnd();
    }

    /**
     * Falls back to the generic error text.
     */
    void CallError() {
        CallError(getString(R.string.error_an_error_has_occurred));
    }
    /**
     * Shows the message briefly, then leaves for the main menu. In onCreate, every failure path
     * goes through here and the rest of the setup sits in the other branch.
     */
    void CallError(String error) {
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        CallMainMenu();
    }
    /**
     * Starts the main menu and finishes this screen, so it is not left in the back stack.
     */
    void CallMainMenu() {
        Intent newIntent = new Intent(this, MainMenuActivity.class);
        startActivity(newIntent);
        finish();
    }
    /**
     * Queues four round-cropped, high-priority downloads, one per portrait, each writing its own
     * drawable field on success. A failure leaves the field as it was: null, or the avatar
     * fallback once onCreate has set it. Values starting with http or www are used as full
     * addresses; the others get the base path.
     */
    void LoadImages(String imageP1, String imageBestP1, String imageP2, String imageBestP2) {
        boolean imageP1ComesFromURL = false;
        if (imageP1.toLowerCase().startsWith("http") || imageP1.toLowerCase().startsWith("www"))
            imageP1ComesFromURL = true;
        Picasso
                .with(getApplicationContext())
                .load((imageP1ComesFromURL ? "" : "http://media.example/Content/images/") + imageP1)
                .noFade()
                .priority(Picasso.Priority.HIGH)
                .transform(new RoundImage())
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        drawablePlayer1 = new BitmapDrawable(getResources(), bitmap);
                        UTILS.DebugLog(TAG, "1");
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
        boolean imageBestP1ComesFromURL = false;
        if (imageBestP1.toLowerCase().startsWith("http") || imageBestP1.toLowerCase().startsWith("www"))
            imageBestP1ComesFromURL = true;
        Picasso
                .with(getApplicationContext())
                .load((imageBestP1ComesFromURL ? "" : "http://media.example/Content/images/") + imageBestP1)
                .noFade()
                .priority(Picasso.Priority.HIGH)
                .transform(new RoundImage())
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        drawableBestPlayer1 = new BitmapDrawable(getResources(), bitmap);
                        UTILS.DebugLog(TAG, "2");
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
        boolean imageP2ComesFromURL = false;
        if (imageP2.toLowerCase().startsWith("http") || imageP2.toLowerCase().startsWith("www"))
            imageP2ComesFromURL = true;
        Picasso
                .with(getApplicationContext())
                .load((imageP2ComesFromURL ? "" : "http://media.example/Content/images/") + imageP2)
                .noFade()
                .priority(Picasso.Priority.HIGH)
                .transform(new RoundImage())
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        drawablePlayer2 = new BitmapDrawable(getResources(), bitmap);
                        UTILS.DebugLog(TAG, "3");
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
        boolean imageBestP2ComesFromURL = false;
        if (imageBestP2.toLowerCase().startsWith("http") || imageBestP2.toLowerCase().startsWith("www"))
            imageBestP2ComesFromURL = true;
        Picasso
                .with(getApplicationContext())
                .load((imageBestP2ComesFromURL ? "" : "http://media.example/Content/images/") + imageBestP2)
                .noFade()
                .priority(Picasso.Priority.HIGH)
                .transform(new RoundImage())
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        drawableBestPlayer2 = new BitmapDrawable(getResources(), bitmap);
                        UTILS.DebugLog(TAG, "4");
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }
    /**
     * Reloads only the first player's portrait and stores a copy made through the bitmap
     * drawable's constant state.
     */
    void LoadImagesP1(String imageP1) {
        boolean imageP1ComesFromURL = false;
        if (imageP1.toLowerCase().startsWith("http") || imageP1.toLowerCase().startsWith("www"))
            imageP1ComesFromURL = true;
        Picasso
                .with(getApplicationContext())
                .load((imageP1ComesFromURL ? "" : "http://media.example/Content/images/") + imageP1)
                .noFade()
                .priority(Picasso.Priority.HIGH)
                .transform(new RoundImage())
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        drawablePlayer1 = new BitmapDrawable(getResources(), bitmap) .getConstantState().newDrawable();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }
    /**
     * Like LoadImagesP1, but for the first best-player image at normal priority; it is called once
     * the first sport frame's seek bar has faded in.
     */
    void LoadImagesBestP1(String imageBestP1) {
        boolean imageBestP1ComesFromURL = false;
        if (imageBestP1.toLowerCase().startsWith("http") || imageBestP1.toLowerCase().startsWith("www"))
            imageBestP1ComesFromURL = true;
        Picasso
                .with(getApplicationContext())
                .load((imageBestP1ComesFromURL ? "" : "http://media.example/Content/images/") + imageBestP1)
                .noFade()
                .priority(Picasso.Priority.NORMAL)
                .transform(new RoundImage())
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        drawableBestPlayer1 = new BitmapDrawable(getResources(), bitmap) .getConstantState().newDrawable();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }
    /**
     * Reloads only the second player's portrait, storing a constant-state copy as LoadImagesP1
     * does.
     */
    void LoadImagesP2(String imageP2) {
        boolean imageP2ComesFromURL = false;
        if (imageP2.toLowerCase().startsWith("http") || imageP2.toLowerCase().startsWith("www"))
            imageP2ComesFromURL = true;
        Picasso
                .with(getApplicationContext())
                .load((imageP2ComesFromURL ? "" : "http://media.example/Content/images/") + imageP2)
                .noFade()
                .priority(Picasso.Priority.HIGH)
                .transform(new RoundImage())
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        drawablePlayer2 = new BitmapDrawable(getResources(), bitmap) .getConstantState().newDrawable();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }
    /**
     * Counterpart of LoadImagesBestP1 for the second sport frame, also at normal priority.
     */
    void LoadImagesBestP2(String imageBestP2) {
        boolean imageBestP2ComesFromURL = false;
        if (imageBestP2.toLowerCase().startsWith("http") || imageBestP2.toLowerCase().startsWith("www"))
            imageBestP2ComesFromURL = true;
        Picasso
                .with(getApplicationContext())
                .load((imageBestP2ComesFromURL ? "" : "http://media.example/Content/images/") + imageBestP2)
                .noFade()
                .priority(Picasso.Priority.NORMAL)
                .transform(new RoundImage())
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        drawableBestPlayer2 = new BitmapDrawable(getResources(), bitmap) .getConstantState().newDrawable();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }

    /**
     * Posts the tracking id and opens the studies screen on top; this screen stays in the back
     * stack.
     */
    void CallWhy() {
        (new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_GAME_RESULTADO_ENTENDA_POR_QUE)).execute();
        Intent newIntent = new Intent(this, StudiesActivity.class);
        startActivity(newIntent);
    }
    /**
     * Blocks the screen with a non-cancelable loading dialog, which onResume dismisses on return.
     * It then posts tracking and hands both portraits and names to the share screen.
     */
    void CallShare(PlayerResultData[] result) {
        ShowLoadingDialog();
        if (loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null)
            loadingDialogDisplayer.getDialog().setCancelable(false);
        (new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_GAME_RESULTADO_COMPARTILHAR)).execute();

        Bundle b = new Bundle();
        b.putInt("contentType", 1);
        b.putString("imgP1", result[0].getImage());
        b.putString("imgP2", result[1].getImage());
        b.putString("nameP1", result[0].getName());
        b.putString("nameP2", result[1].getName());

        Intent newIntent = new Intent(this, ShareActivity.class);
        newIntent.putExtras(b);
        startActivity(newIntent);
    }
    /**
     * After the tracking post, a streak of three or more right answers opens the bonus dialog
     * instead of a new match. Otherwise the loading screen is asked for a random match, and
     * NO_HISTORY keeps that loading screen out of the back stack. This activity is not finished on
     * either path.
     */
    void CallNewChallenge() {
        (new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_GAME_RESULTADO_NOVA_COMPARACAO)).execute();
        if (CheckForBonus())
            CallBonusRoundDialog();
        else {
            Intent newIntent = new Intent(this, LoadingActivity.class);

            Bundle b = new Bundle();
            b.putInt(LoadingActivity.LOADING_SCREEN_KEY, LoadingActivity.SCREEN_RANDOM_MATCH);

            newIntent.putExtras(b);
            newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

            startActivity(newIntent);
        }
    }
    /** Bonus rounds */
    boolean CheckForBonus() {
        // Returns true from the third consecutive right answer on: streaks of 1 and 2 give false,
        // 3 or more give true.
        return rights >= 3;
    }
    /**
     * Resets the streak first, so the next check starts from zero. It then replaces any earlier
     * bonus dialog with a non-cancelable one whose play button starts the bonus round.
     */
    void CallBonusRoundDialog() {
        // Reset rights
        rights = 0;

        if (bonusRoundDialogDisplayer != null)
            bonusRoundDialogDisplayer.DismissDialog();
        bonusRoundDialogDisplayer = new DialogDisplayer();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("fullscreen", true);
        params.put("backgroundColor", R.color.colorFullTransparent);
        params.put("cancelable", false);
        bonusRoundDialogDisplayer.ShowDialog(RandomMatchResultActivity.this, R.layout.bonus_round_call, params);

        CustomBtnView btnBonusPlay = (CustomBtnView) bonusRoundDialogDisplayer.getDialog().findViewById(R.id.btnBonusPlay);
        btnBonusPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallBonusRound();
            }
        });
    }
    /**
     * Starts the loading screen in bonus-round mode and finishes this screen; onDestroy then
     * closes the bonus dialog.
     */
    void CallBonusRound() {
        (new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_BONUS_ROUND_JOGAR_AGORA)).execute();
        Intent newIntent = new Intent(this, LoadingActivity.class);

        Bundle b = new Bundle();
        b.putInt(LoadingActivity.LOADING_SCREEN_KEY, LoadingActivity.SCREEN_BONUS_ROUND);

        newIntent.putExtras(b);
        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(newIntent);
        finish();
    }

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        // Called by AsyncOperation when a request completes. The reply is packed into a Message so
        // the handling runs on handlerOp's looper, and the JSON travels as a string because a
        // Bundle cannot hold a JSONObject.
        Message message = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", opId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);
        message.setData(b);
        handlerOp.sendMessage(message);
    }

    /**
     * Tracking replies are not acted on; both the success and error callbacks do nothing.
     */
    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {

    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {

    }

    /**
     * Created during activity construction, so it is bound to that thread's looper. It rebuilds
     * the JSON from the string, chooses success or error by the flag and returns false. A parse
     * failure is logged and the message is dropped.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int opId;
            JSONObject response;
            boolean success;

            try {
                opId = message.getData().getInt("opId");
                response = new JSONObject(message.getData().getString("response"));
                success = message.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }
            if (success)
                OnAsyncOperationSuccess(opId, response);
            else
                OnAsyncOperationError(opId, response);
            return false;
        }
    });
}
