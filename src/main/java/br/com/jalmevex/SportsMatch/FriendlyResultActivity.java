/*
 * Shows the result of comparing two players. It reads a two-element PlayerResultData array from
 * the launching intent, treats the one with the higher index as the best player, fills in names,
 * portraits, indexes and two columns of stat bars, and then plays staged animations. A
 * bounce-and-fade sequence reveals the best-athlete chart at once, and the end of its outer ring
 * starts a slow auto-scroll. Scroll events reveal each of the two sport charts once, when it rises
 * above the lower fifth of the screen. Portraits arrive later from Glide into shared drawable
 * fields that both the image callbacks and the animation callbacks read, and button taps log
 * tracking operations whose replies come back through a Handler.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.picasso.Picasso;

import data.PlayerResultData;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CircleTransform;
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
 * Implements IAsyncOpCallback so that each tracking AsyncOperation started here reports back
 * through CallHandler, which forwards the outcome to handlerOp.
 */
public class FriendlyResultActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback {

    /**
     * Operation id passed to every AsyncOperation in this class; it returns as opId in CallHandler
     * and the success and error callbacks.
     */
    private static final int OP_SAVE_TRACKING            = 0;

    TopBarStyle5                        topBar;
    ImageView                           imgComparablePortrait1;
    CustomTextView                      txtComparableName1;
    CustomTextView                      txtComparablePosition1;
    CustomTextView                      txtComparableCountry1;
    ImageView                           imgComparablePortrait2;
    CustomTextView                      txtComparableName2;
    CustomTextView                      txtComparablePosition2;
    CustomTextView                      txtComparableCountry2;
    CustomImageView                     starP1;
    CustomImageView                     starP2;

    CustomTextView                      txtIndexP1;
    CustomTextView                      txtIndexP2;

    CustomImageView                     iconSportFirst;
    CustomImageView                     iconSportSecond;

    CustomTextView                      txtBestFirstSport;
    CustomTextView                      txtBestSecondSport;

    LinearLayout                        frameStats;
    CustomCircularSeekbarStyle1         ccss1BestAthlete;

    CustomBtnView                       btnWhy;
    CustomBtnView                       btnShare;
    CustomBtnView                       btnNewComparison;

    CustomScrollView                    scrollView;

    CustomImageView                     imgSweepP1;
    CustomImageView                     imgSweepP2;

    FrameLayout                         frameBestAthlete;
    boolean                             isAnimatingFrameBestAthlete = false;

    FrameLayout                         frameSportFirst;
    CustomCircularSeekbarStyle2         ccss2SportFirst;
    /**
     * The isAnimating flags are set true on the first trigger and never reset, so each chart's
     * reveal plays at most once per activity instance even though the scroll listener fires many
     * times.
     */
    boolean                             isAnimatingFrameSportFirst = false;

    FrameLayout                         frameSportSecond;
    CustomCircularSeekbarStyle2         ccss2SportSecond;
    boolean                             isAnimatingFrameSportSecond = false;

    /**
     * Set by any touch on the scroll view and never cleared; once true, the auto-scroll either
     * never starts or stops moving the view on its next update.
     */
    private boolean                     autoScrollCancelled = false;

    LinearLayout                        lll;
    LinearLayout                        llr;

    /**
     * These stay null until the matching Glide target delivers its bitmap. Animation callbacks
     * pass whatever value is present at that moment, and the image callbacks in LoadImages push
     * later arrivals straight into the charts, so either order of arrival ends with the portrait
     * shown.
     */
    private Drawable                    drawablePlayer1         = null;
    private Drawable                    drawableBestPlayer1     = null;
    private Drawable                    drawablePlayer2         = null;
    private Drawable                    drawableBestPlayer2     = null;

    FrameLayout                         btnHelp1;
    FrameLayout                         btnHelp2;
    FrameLayout                         btnHelp3;
    FrameLayout                         btnHelp4;

    /**
     * Indexes into the two-element result array. onCreate sets both before LoadImages runs, and
     * LoadImages needs worstPlayer to choose the inner or outer ring of the best-athlete chart.
     */
    int                                 bestPlayer = 0;
    int                                 worstPlayer = 1;

    /**
     * Runs the async operation outcome on the looper this Handler was built with; a field
     * initialiser runs on the thread constructing the activity, which for an activity is the main
     * thread.
     */
    private Handler                     handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int             opId;
            JSONObject      response;
            boolean         success;

            try {
                opId = message.getData().getInt("opId");
                // The response travels as a string because CallHandler flattens it with
                // toString(); it is parsed back here, and a parse failure logs and drops the
                // message.
                response = new JSONObject(message.getData().getString("response"));
                success = message.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            if (success) {
                OnAsyncOperationSuccess(opId, response);
            } else {
                OnAsyncOperationError(opId, response);
            }

            // Returning false lets the Handler's own handleMessage run as well after the callback,
            // as Handler.Callback specifies.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendly_result);

        final PlayerResultData[] result;
        Bundle b            = getIntent().getExtras();

        // With no extras at all the screen cannot be built, so an error toast is shown and the
        // user is sent to the main menu.
        if (b == null) {
            CallError(getString(R.string.error_match_players));
        } else {
            // The "result" extra holds an Object[]; each element is cast one by one into a new
            // PlayerResultData array, so an element of another type throws ClassCastException
            // here.
            Object[] objects    = (Object[]) b.getSerializable("result");

            int _size           = objects.length;
            PlayerResultData temp[] = new PlayerResultData[_size];

            for (int i = 0; i < _size; i++) {
                temp[i] = (PlayerResultData) objects[i];
            }

            result = temp;

            // Only exactly two players go on; any other count shows the error and leaves for the
            // main menu, skipping every view binding below.
            if (result == null || result.length != 2) {
                CallError(getString(R.string.error_match_players));
            } else {
                // Configuring view and variables
                bestPlayer = (result[0].getIndex() > result[1].getIndex()) ? 0 : 1;
                // bestPlayer uses a strict comparison, so slot 0 wins only with a higher index:
                // 0.512 against 0.498 gives bestPlayer 0, while a tie such as 0.500 against 0.500
                // gives bestPlayer 1. worstPlayer is always the other slot.
                worstPlayer = (bestPlayer == 0) ? 1 : 0;
                frameBestAthlete = (FrameLayout) findViewById(R.id.frameBestAthlete);
                // The charts and their frames start invisible so that AnimScaleUp and AnimFadeIn
                // can make them visible as part of their reveal.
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

                // An empty chart title falls back to a title derived from the player's sport icon;
                // a non-empty one is used as given.
                txtBestFirstSport.setText(result[0].getChartTitle().isEmpty() ?
                        UTILS.getSportBestTitle(getApplicationContext(), result[0].getSportIcon())
                        : result[0].getChartTitle());

                txtBestSecondSport.setText(result[1].getChartTitle().isEmpty() ?
                        UTILS.getSportBestTitle(getApplicationContext(), result[1].getSportIcon())
                        : result[1].getChartTitle());

                btnHelp1 = (FrameLayout) findViewById(R.id.btnHelp1);
                btnHelp2 = (FrameLayout) findViewById(R.id.btnHelp2);
                btnHelp3 = (FrameLayout) findViewById(R.id.btnHelp3);
                btnHelp4 = (FrameLayout) findViewById(R.id.btnHelp4);

                starP1 = (CustomImageView) findViewById(R.id.starP1);
                starP2 = (CustomImageView) findViewById(R.id.starP2);
                imgSweepP1 = (CustomImageView) findViewById(R.id.imgSweepP1);
                txtIndexP1 = (CustomTextView) findViewById(R.id.txtIndexP1);
                imgSweepP2 = (CustomImageView) findViewById(R.id.imgSweepP2);
                txtIndexP2 = (CustomTextView) findViewById(R.id.txtIndexP2);

                imgSweepP1.setVisibility(View.INVISIBLE);
                imgSweepP2.setVisibility(View.INVISIBLE);
                // Exactly one star shows, beside the player chosen as best above.
                starP1.setVisibility(bestPlayer == 0 ? View.VISIBLE : View.INVISIBLE);
                starP2.setVisibility(bestPlayer == 1 ? View.VISIBLE : View.INVISIBLE);

                // "%.3f" formats with the default locale, so a comma-decimal locale yields
                // "0,512"; the checks below turn that into "0.512" so both indexes always read
                // with a dot.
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
                btnNewComparison = (CustomBtnView) findViewById(R.id.btnNewComparison);

                // Must run after the chart views are found and worstPlayer is set, because its
                // Glide callbacks write into ccss1BestAthlete and both ccss2 views and branch on
                // worstPlayer.
                LoadImages(result[0].getImage(),
                            result[0].getImageBestPlayer(),
                            result[1].getImage(),
                            result[1].getImageBestPlayer());

                // Each help button logs its own tracking id and then opens a full-screen,
                // non-cancelable warning dialog with a transparent background; only its "got it"
                // button dismisses it.
                btnHelp1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AsyncOperation(FriendlyResultActivity.this, 40, OP_SAVE_TRACKING,
                                            FriendlyResultActivity.this,
                                            TRACKING.BTN_ID_COMPARADOR_RESULTADO_INFO_MELHOR_ATLETA).execute();

                        final DialogDisplayer helpDialog = new DialogDisplayer();
                        Hashtable<String, Object> params = new Hashtable();
                        params.put("fullscreen", true);
                        params.put("backgroundColor", R.color.colorFullTransparent);
                        params.put("cancelable", false);
                        helpDialog.ShowDialog(FriendlyResultActivity.this, R.layout.dialog_warning, params);
                        final CustomTextView txtWarning = (CustomTextView) helpDialog.getDialog().findViewById(R.id.txtWarning);
                        final CustomBtnView btnGotIt = (CustomBtnView) helpDialog.getDialog().findViewById(R.id.btnGotIt);

                        txtWarning.setText(
                                            getString(R.string.info_friendly_athlete));
                        btnGotIt.getTxtBtnText().setText(getString(R.string.ok_informal));
                        btnGotIt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                helpDialog.DismissDialog();
                            }
                        });
                    }
                });

                // Help buttons 2 and 3 differ only in their tracking id; both show the same sport
                // info text.
                btnHelp2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AsyncOperation(FriendlyResultActivity.this, 40, OP_SAVE_TRACKING,
                                FriendlyResultActivity.this,
                                TRACKING.BTN_ID_COMPARADOR_RESULTADO_INFO_MELHOR_ESPORTE_1).execute();
                        final DialogDisplayer helpDialog = new DialogDisplayer();
                        Hashtable<String, Object> params = new Hashtable();
                        params.put("fullscreen", true);
                        params.put("backgroundColor", R.color.colorFullTransparent);
                        params.put("cancelable", false);
                        helpDialog.ShowDialog(FriendlyResultActivity.this, R.layout.dialog_warning, params);
                        final CustomTextView txtWarning = (CustomTextView) helpDialog.getDialog().findViewById(R.id.txtWarning);
                        final CustomBtnView btnGotIt = (CustomBtnView) helpDialog.getDialog().findViewById(R.id.btnGotIt);

                        txtWarning.setText(getString(R.string.info_friendly_sport));
                        btnGotIt.getTxtBtnText().setText(getString(R.string.ok_informal));
                        btnGotIt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                helpDialog.DismissDialog();
                            }
                        });
                    }
                });

                btnHelp3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AsyncOperation(FriendlyResultActivity.this, 40, OP_SAVE_TRACKING,
                                FriendlyResultActivity.this,
                                TRACKING.BTN_ID_COMPARADOR_RESULTADO_INFO_MELHOR_ESPORTE_2).execute();
                        final DialogDisplayer helpDialog = new DialogDisplayer();
                        Hashtable<String, Object> params = new Hashtable();
                        params.put("fullscreen", true);
                        params.put("backgroundColor", R.color.colorFullTransparent);
                        params.put("cancelable", false);
                        helpDialog.ShowDialog(FriendlyResultActivity.this, R.layout.dialog_warning, params);
                        final CustomTextView txtWarning = (CustomTextView) helpDialog.getDialog().findViewById(R.id.txtWarning);
                        final CustomBtnView btnGotIt = (CustomBtnView) helpDialog.getDialog().findViewById(R.id.btnGotIt);

                        txtWarning.setText(getString(R.string.info_friendly_sport));
                        btnGotIt.getTxtBtnText().setText(getString(R.string.ok_informal));
                        btnGotIt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                helpDialog.DismissDialog();
                            }
                        });
                    }
                });

                btnHelp4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AsyncOperation(FriendlyResultActivity.this, 40, OP_SAVE_TRACKING,
                                FriendlyResultActivity.this,
                                TRACKING.BTN_ID_COMPARADOR_RESULTADO_INFO_TIRA_TEIMA).execute();
                        final DialogDisplayer helpDialog = new DialogDisplayer();
                        Hashtable<String, Object> params = new Hashtable();
                        params.put("fullscreen", true);
                        params.put("backgroundColor", R.color.colorFullTransparent);
                        params.put("cancelable", false);
                        helpDialog.ShowDialog(FriendlyResultActivity.this, R.layout.dialog_warning, params);
                        final CustomTextView txtWarning = (CustomTextView) helpDialog.getDialog().findViewById(R.id.txtWarning);
                        final CustomBtnView btnGotIt = (CustomBtnView) helpDialog.getDialog().findViewById(R.id.btnGotIt);

                        txtWarning.setText(getString(R.string.info_friendly_tira_teima));
                        btnGotIt.getTxtBtnText().setText(getString(R.string.ok_informal));
                        btnGotIt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                helpDialog.DismissDialog();
                            }
                        });
                    }
                });

                // Opens the studies screen without finishing this one, so back returns here.
                btnWhy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallWhy();
                    }
                });

                // result is the final array captured from onCreate, so sharing always uses the
                // same two players shown on screen.
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallShare(result);
                    }
                });

                // Logs the tracking event and finishes, returning to whatever screen launched this
                // one.
                btnNewComparison.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AsyncOperation(FriendlyResultActivity.this, 40, OP_SAVE_TRACKING,
                                FriendlyResultActivity.this,
                                TRACKING.BTN_ID_COMPARADOR_RESULTADO_NOVA_COMPARACAO).execute();
                        finish();
                    }
                });

                scrollView = (CustomScrollView) findViewById(R.id.scrollView);
                // Any touch, including a light tap, cancels the auto-scroll; returning false
                // leaves the touch for the scroll view to handle as usual.
                scrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        autoScrollCancelled = true;

                        return false;
                    }
                });

                // Both rings of the best-athlete chart hide their percentage text.
                ccss1BestAthlete.getCircularSliderInner().setDisplayPercentage(false);
                ccss1BestAthlete.getCircularSliderOutter().setDisplayPercentage(false);

                // frameStats, lll and llr are hidden here and made visible again further down in
                // this same method, before the first frame is drawn.
                frameStats = (LinearLayout) findViewById(R.id.frameStats);
                frameStats.setVisibility(View.GONE);
                lll = (LinearLayout) findViewById(R.id.lll);
                lll.setVisibility(View.GONE);
                llr = (LinearLayout) findViewById(R.id.llr);
                llr.setVisibility(View.GONE);

                // An image string beginning with "http" or "www", in any case, is loaded as is;
                // anything else is treated as a file name and prefixed with the image base path
                // below.
                boolean imgComparableComesFromURL1 = result[0].getImage().toLowerCase().startsWith("http") || result[0].getImage().toLowerCase().startsWith("www");
                boolean imgComparableComesFromURL2 = result[1].getImage().toLowerCase().startsWith("http") || result[1].getImage().toLowerCase().startsWith("www");

                // Picasso loads the header portraits with RoundImage, separately from the Glide
                // loads in LoadImages that feed the charts.
                Picasso.with(this)
                        .load((imgComparableComesFromURL1 ? "" : "http://media-host.example/Content/images/") + result[0].getImage())
                        .transform(new RoundImage())
                        .into(imgComparablePortrait1);
                Picasso.with(this)
                        .load((imgComparableComesFromURL2 ? "" : "http://media-host.example/Content/images/") + result[1].getImage())
                        .transform(new RoundImage())
                        .into(imgComparablePortrait2);

                txtComparableName1.setText(result[0].getName());
                txtComparablePosition1.setText(result[0].getPosition());
                txtComparableCountry1.setText(result[0].getCountry());
                txtComparableName2.setText(result[1].getName());
                txtComparablePosition2.setText(result[1].getPosition());
                txtComparableCountry2.setText(result[1].getCountry());

                // Sport icons are always prefixed with the base path, with no check for a full
                // address.
                Picasso.with(this).load("http://media-host.example/Content/images/" + result[0].getSportIcon()).into(iconSportFirst);
                Picasso.with(this).load("http://media-host.example/Content/images/" + result[1].getSportIcon()).into(iconSportSecond);

                // The top bar shows the best player's name; its right button simply finishes the
                // activity.
                topBar.getTxtTitle().setText(result[bestPlayer].getName());
                topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                // The start and end values given here do not drive the scroll: the update listener
                // uses only the animated fraction and reads scrollView.getBottom() afresh on every
                // frame.
                final ValueAnimator scrollValueAnimator = ValueAnimator.ofInt(0, scrollView.getBottom());

                final Rect scrollBounds = new Rect();
                // Fires on every scroll step; each sport chart is checked on its own, so both can
                // start during the same event.
                scrollView.getViewTreeObserver()
                        .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                            @Override
                            public void onScrollChanged() {
                                // getLocalVisibleRect overwrites scrollBounds, so the scroll
                                // view's hit rect is reloaded before each check.
                                scrollView.getHitRect(scrollBounds);
                                if (frameSportFirst.getLocalVisibleRect(scrollBounds)) {
                                    if(!isAnimatingFrameSportFirst){
                                        int[] location = new int[2];
                                        frameSportFirst.getLocationOnScreen(location);

                                        // The chart starts once its top edge on screen is at or
                                        // above four fifths of the screen height: on a 1920-pixel
                                        // screen it starts when the top is at y ≤ 1536.
                                        if(location[1] <= (((float) UTILS.getScreenHeight(FriendlyResultActivity.this) / 5) * 4)){
                                            isAnimatingFrameSportFirst = true;

                                            // Chain of three steps: scale the frame up with a
                                            // bounce, fade in the chart, then animate the
                                            // comparison with player 1's percent and portraits as
                                            // they stand at that moment.
                                            AnimScaleUp(frameSportFirst, 1.0f, new IOnAnimEnd() {
                                                @Override
                                                public void OnAnimEnd() {
                                                    AnimFadeIn(ccss2SportFirst, 1.0f, new IOnAnimEnd() {
                                                        @Override
                                                        public void OnAnimEnd() {
                                                            ccss2SportFirst.AnimateComparison(1.0f, (int) result[0].getPercentSport(), drawablePlayer1, drawableBestPlayer1);
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                }

                                if (frameSportSecond.getLocalVisibleRect(scrollBounds)) {
                                    if(!isAnimatingFrameSportSecond){
                                        int[] location = new int[2];
                                        frameSportSecond.getLocationOnScreen(location);

                                        if(location[1] <= (((float) UTILS.getScreenHeight(FriendlyResultActivity.this) / 5) * 4)){
                                            isAnimatingFrameSportSecond = true;

                                            // The second sport chart uses 2.0 for both steps, so
                                            // the scale and the fade each last 2000 ms instead of
                                            // 1000.
                                            AnimScaleUp(frameSportSecond, 2.0f, new IOnAnimEnd() {
                                                @Override
                                                public void OnAnimEnd() {
                                                    AnimFadeIn(ccss2SportSecond, 2.0f, new IOnAnimEnd() {
                                                        @Override
                                                        public void OnAnimEnd() {
                                                            ccss2SportSecond.AnimateComparison(1.0f, (int) result[1].getPercentSport(), drawablePlayer2, drawableBestPlayer2);
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        });

                // CIRCULAR SEEK BAR BEST ATHLETE
                isAnimatingFrameBestAthlete = true;
                // The best-athlete chart does not wait for scrolling: its scale-up starts during
                // onCreate and chains into the fade-in and then the ring animations.
                AnimScaleUp(frameBestAthlete, 1.0f, new IOnAnimEnd() {
                    @Override
                    public void OnAnimEnd() {
                        AnimFadeIn(ccss1BestAthlete, 1.0f, new IOnAnimEnd() {
                            @Override
                            public void OnAnimEnd() {
                                // The inner ring shows the worse player's total and portrait, and
                                // the outer ring the better player's; the ternaries map slot 0 to
                                // drawablePlayer1 and slot 1 to drawablePlayer2.
                                ccss1BestAthlete.AnimateInner(1.0f, (int) result[worstPlayer].getPercentTotal(), worstPlayer == 0 ? drawablePlayer1 : drawablePlayer2, false);
                                ccss1BestAthlete.AnimateOutter(1.0f, (int) result[bestPlayer].getPercentTotal(), worstPlayer == 1 ? drawablePlayer1 : drawablePlayer2, true);
                                // Registered right after the outer ring starts; when that ring
                                // finishes, the slow auto-scroll is set up and started unless the
                                // user has already touched the view.
                                ccss1BestAthlete.setAnimEndCallbackOutter(new CustomCircularSeekbarStyle1.AnimEndCallback() {
                                    @Override
                                    public void OnAnimEndCallback() {
                                        // 10000 ms for the whole auto-scroll, regardless of
                                        // content height.
                                        scrollValueAnimator.setDuration(10000);
                                        scrollValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                if(!autoScrollCancelled){
                                                    // The target overshoots the view's bottom by 35%:
                                                    // with a bottom of 1800 and fraction 0.5 it scrolls
                                                    // to 1800 × 1.35 × 0.5 = 1215. smoothScrollTo clamps
                                                    // anything past the end of the content.
                                                    scrollView.smoothScrollTo(0, (int) (scrollView.getBottom()*1.35f*valueAnimator.getAnimatedFraction()));
                                                }
                                            }
                                        });

                                        // Once started, the animator keeps running after a touch,
                                        // but the check in the update listener stops it from
                                        // moving the view.
                                        if(!autoScrollCancelled)
                                            scrollValueAnimator.start();
                                    }
                                });
                            }
                        });
                    }
                });

                frameStats.setVisibility(View.VISIBLE);
                lll.setVisibility(View.VISIBLE);
                llr.setVisibility(View.VISIBLE);

                // Player 1's bars fill the left column, one CustomStatsBarView per bar, in list
                // order.
                int size = result[0].getBars().size();
                for (int i = 0; i < size; i++) {
                    // A fractional current value prints with two decimals and a whole one as an
                    // int: 12.5 shows "12.50", 12.0 shows "12".
                    boolean currentIsFloat = (result[0].getBars().get(i).getCurrent() % 1) != 0;

                    // Fill percent is truncated, not rounded: current 2 of max 3 gives 66.67,
                    // stored as 66.
                    int val1 = (int) (100.0f * result[0].getBars().get(i).getCurrent()
                            / result[0].getBars().get(i).getMax());
                    // Player 1's bars go in the left column with the green layout, and the
                    // position gets a "º" suffix. For descending stats (lower is better) the fill
                    // passed is 100 - val1, so 75 becomes 25.
                    CustomStatsBarView bar1 = new CustomStatsBarView(getApplicationContext(),
                            true,
                            result[0].getBars().get(i).getTitle(),
                            String.valueOf(result[0].getBars().get(i).getPosition()) + "º",
                            String.valueOf(currentIsFloat ?
                                    String.format("%.2f", result[0].getBars().get(i).getCurrent())
                                    : ((int) result[0].getBars().get(i).getCurrent())),
                            result[0].getBars().get(i).isDesc() ? 100 - val1 : val1,
                            R.layout.custom_stats_bar_green,

                            result[0].getBars().get(i).isHeader(),
                            result[0].getBars().get(i).isTxtBar(),
                            result[0].getBars().get(i).getTxt());

                    lll.addView(bar1);
                }

                // Player 2's bar list is walked on its own, so the two columns can hold different
                // numbers of bars.
                size = result[1].getBars().size();
                for (int i = 0; i < size; i++) {
                    boolean currentIsFloat = (result[1].getBars().get(i).getCurrent() % 1) != 0;

                    int val2 = (int) (100.0f * result[1].getBars().get(i).getCurrent()
                            / result[1].getBars().get(i).getMax());
                    // The right column uses false as the second argument and the blue layout,
                    // mirroring player 1's left green bars.
                    CustomStatsBarView bar2 = new CustomStatsBarView(getApplicationContext(),
                            false,
                            result[1].getBars().get(i).getTitle(),
                            String.valueOf(result[1].getBars().get(i).getPosition()) + "º",
                            String.valueOf(currentIsFloat ?
                                    String.format("%.2f", result[1].getBars().get(i).getCurrent())
                                    : ((int) result[1].getBars().get(i).getCurrent())),
                            result[1].getBars().get(i).isDesc() ? 100 - val2 : val2,

                            R.layout.custom_stats_bar_blue,
                            result[1].getBars().get(i).isHeader(),
                            result[1].getBars().get(i).isTxtBar(),
                            result[1].getBars().get(i).getTxt());

                    llr.addView(bar2);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the loading dialog that CallShare opened, once the user comes back from the share
        // screen.
        DismissLoadingDialog();
    }

    /**
     * Single-method callback used to chain the scale, fade and chart animations one after another.
     */
    private interface IOnAnimEnd{
        void OnAnimEnd();
    }

    /**
     * Makes the view visible and bounces its scale from 0 to 1 on both axes; duration is in
     * seconds, so 1.0 gives 1000 ms and 2.0 gives 2000 ms.
     */
    void AnimScaleUp(View view, float duration, @Nullable final IOnAnimEnd callback){
        view.setVisibility(View.VISIBLE);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);
        scaleX.setDuration((long) (1000*duration));
        scaleX.setInterpolator(new BounceInterpolator());

        // The callback is attached only to the X animator; both axes share duration and
        // interpolator, so they end together. With a null callback, no listener is added.
        if(callback != null) {
            scaleX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Android also calls onAnimationEnd after a cancel, so the chained step runs
                    // in that case too.
                    callback.OnAnimEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f);
        scaleY.setDuration((long) (1000*duration));
        scaleY.setInterpolator(new BounceInterpolator());
        scaleY.start();
        // scaleY starts first, one statement before scaleX, so both begin within the same frame.
        scaleX.start();
    }

    /**
     * Makes the view visible and fades its alpha from 0 to 1; duration is in seconds as in
     * AnimScaleUp, with the animator's default interpolator.
     */
    void AnimFadeIn(View view, float duration, @Nullable final IOnAnimEnd callback){
        view.setVisibility(View.VISIBLE);
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        fade.setDuration((long) (1000*duration));

        if(callback != null) {
            fade.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs after a normal end and also after a cancel, as Android delivers
                    // onAnimationEnd in both cases.
                    callback.OnAnimEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        fade.start();
    }

    /**
     * Shows the generic error message and leaves for the main menu.
     */
    void CallError(){
        CallError(getString(R.string.error_an_error_has_occurred));
    }

    /**
     * Shows the message as a short toast, then opens the main menu and finishes this activity.
     */
    void CallError(String error){
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

        CallMainMenu();
    }

    /**
     * Starts the main menu and finishes this activity, so back from the menu does not return to
     * the result screen.
     */
    void CallMainMenu(){
        Intent newIntent = new Intent(this, MainMenuActivity.class);
        startActivity(newIntent);

        finish();
    }

    /**
     * Loads the four chart portraits with Glide, each cut to a circle, into targets that store the
     * drawable in its field and update the charts at once. The order in which the four finish does
     * not matter, since each target writes only its own field and chart slots.
     */
    void LoadImages(String imgP1, String imgPB1, String imgP2, String imgPB2){
        UTILS.DebugLog(TAG, "LOAD IMAGES!!!");
        // Player 1's plain portrait becomes the loser portrait of the first sport chart, and goes
        // to the inner ring of the best-athlete chart if player 1 is the worse player, otherwise
        // to the outer ring.
        SimpleTarget target1 = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                drawablePlayer1 = new BitmapDrawable(getResources(), bitmap);

                ccss2SportFirst.UpdatePortraitLoser(drawablePlayer1);
                if(worstPlayer == 0)
                    ccss1BestAthlete.UpdatePortraitInner(drawablePlayer1);
                else
                    ccss1BestAthlete.UpdatePortraitOutter(drawablePlayer1);
                UTILS.DebugLog(TAG, "FOI");
            }
        };

        // Player 1's best-player image is the winner portrait of the first sport chart only.
        SimpleTarget target1B = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                drawableBestPlayer1 = new BitmapDrawable(getResources(), bitmap);

                ccss2SportFirst.UpdatePortraitWinner(drawableBestPlayer1);
                UTILS.DebugLog(TAG, "FOI 2");
            }
        };

        // Same as target1 for player 2: loser portrait of the second sport chart, plus the inner
        // ring when player 2 is the worse player and the outer ring otherwise.
        SimpleTarget target2 = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                drawablePlayer2 = new BitmapDrawable(getResources(), bitmap);

                ccss2SportSecond.UpdatePortraitLoser(drawablePlayer2);
                if(worstPlayer == 1)
                    ccss1BestAthlete.UpdatePortraitInner(drawablePlayer2);
                else
                    ccss1BestAthlete.UpdatePortraitOutter(drawablePlayer2);
                UTILS.DebugLog(TAG, "FOI 3 ");
            }
        };

        // Player 2's best-player image is the winner portrait of the second sport chart only.
        SimpleTarget target2B = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                drawableBestPlayer2 = new BitmapDrawable(getResources(), bitmap);

                ccss2SportSecond.UpdatePortraitWinner(drawableBestPlayer2);
                UTILS.DebugLog(TAG, "FOI 4");
            }
        };

        boolean imgP1ComesFromURL, imgPB1ComesFromURL, imgP2ComesFromURL, imgPB2ComesFromURL;

        // Same rule as the header portraits: "http" or "www" prefixes, in any case, mean a full
        // address; anything else is a file name under the base path.
        imgP1ComesFromURL = imgP1.toLowerCase().startsWith("http") || imgP1.toLowerCase().startsWith("www");
        imgPB1ComesFromURL = imgPB1.toLowerCase().startsWith("http") || imgPB1.toLowerCase().startsWith("www");
        imgP2ComesFromURL = imgP2.toLowerCase().startsWith("http") || imgP2.toLowerCase().startsWith("www");
        imgPB2ComesFromURL = imgPB2.toLowerCase().startsWith("http") || imgPB2.toLowerCase().startsWith("www");

        // Glide uses the application context, so these loads are not bound to this activity's
        // lifecycle.
        Glide.with(getApplicationContext())
                .load((imgP1ComesFromURL ? "" : "http://media-host.example/Content/images/") + imgP1)
                .asBitmap()
                .transform(new CircleTransform(getApplicationContext()))
                .into(target1);

        Glide.with(getApplicationContext())
                .load((imgPB1ComesFromURL ? "" : "http://media-host.example/Content/images/") + imgPB1)
                .asBitmap()
                .transform(new CircleTransform(getApplicationContext()))
                .into(target1B);

        Glide.with(getApplicationContext())
                .load((imgP2ComesFromURL ? "" : "http://media-host.example/Content/images/") + imgP2)
                .asBitmap()
                .transform(new CircleTransform(getApplicationContext()))
                .into(target2);

        Glide.with(getApplicationContext())
                .load((imgPB2ComesFromURL ? "" : "http://media-host.example/Content/images/") + imgPB2)
                .asBitmap()
                .transform(new CircleTransform(getApplicationContext()))
                .into(target2B);
    }

    /**
     * Logs the "why" tracking event and opens the studies screen on top of this one.
     */
    void CallWhy(){
        new AsyncOperation(this, 40, OP_SAVE_TRACKING,
                this,
                TRACKING.BTN_ID_COMPARADOR_RESULTADO_ENTENDA_POR_QUE).execute();

        Intent newIntent = new Intent(this, StudiesActivity.class);
        startActivity(newIntent);
    }

    /**
     * Shows a loading dialog made non-cancelable when one exists, logs the share event, and opens
     * the share screen with both players' images and names; onResume dismisses the dialog on
     * return.
     */
    void CallShare(PlayerResultData[] result){
        ShowLoadingDialog();
        if(loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null){
            loadingDialogDisplayer.getDialog().setCancelable(false);
        }

        new AsyncOperation(this, 40, OP_SAVE_TRACKING,
                this,
                TRACKING.BTN_ID_COMPARADOR_RESULTADO_COMPARTILHAR).execute();

        Bundle b = new Bundle();
        // The share screen receives contentType 0 along with the image and name of each player,
        // slot 0 first.
        b.putInt("contentType", 0);
        b.putString("imgP1", result[0].getImage());
        b.putString("imgP2", result[1].getImage());
        b.putString("nameP1", result[0].getName());
        b.putString("nameP2", result[1].getName());
        Intent newIntent = new Intent(this, ShareActivity.class);
        newIntent.putExtras(b);
        startActivity(newIntent);
    }

    /**
     * Packs the outcome into a Bundle and posts it to handlerOp, so the success and error
     * callbacks run on the handler's thread whichever thread calls this.
     */
    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        Message message = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", opId);
        // JSONObject cannot go into a Bundle directly, so it travels as text and handlerOp parses
        // it back.
        b.putString("response", response.toString());
        b.putBoolean("success", success);
        message.setData(b);
        handlerOp.sendMessage(message);
    }

    /**
     * Both outcomes of the tracking operations end here with no effect on the screen.
     */
    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {

    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {

    }
}
