/*
 * A FrameLayout that inflates two circular progress bars, each paired with a slider thumb, and
 * plays them as a two-stage comparison. Construction reads a flag and four colours from
 * attributes, hides both thumbs and paints each bar with a two-colour gradient. AnimateComparison
 * fills bar 1 to the loser's share. When that fill ends, it shows thumb 1 with a bounce, rotates
 * bar 2 to begin where bar 1 stopped, and fills bar 2 with the remaining share before showing
 * thumb 2. The string overload first loads both portraits through Picasso into fields shared with
 * its targets, then hands drawables to the Drawable overload.
 */
package views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import animations.ProgressBarAnimation;

import br.com.jalmevex.SportsMatch.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import utils.RoundImage;
import utils.UTILS;

public class CustomCircularSeekbarStyle2 extends FrameLayout {

    private ProgressBar progressBarOutter1, progressBarOutter2;
    private CustomCircularSlider circularSliderOutterThumb1, circularSliderOutterThumb2;
    /**
     * Gradient end points for each bar: initialize reads them and initDrawable applies them, so
     * they must be set before it runs.
     */
    private int progressBar1ColorStart, progressBar1ColorEnd, progressBar2ColorStart, progressBar2ColorEnd;
    private boolean hasThumb2;
    public CustomCircularSeekbarStyle2(Context context) {
        super(context);
        initialize(context, null);
    }

    public CustomCircularSeekbarStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }
    /**
     * Invoked when bar 1's fill ends, just after bar 2's fill has been started; when null, no call
     * is made.
     */
    private AnimEndCallback animEndCallbackOutter1 = null;

    public AnimEndCallback getAnimEndCallbackOutter1() {
        return animEndCallbackOutter1;
    }

    public void setAnimEndCallbackOutter1(AnimEndCallback animEndCallbackOutter1) {
        this.animEndCallbackOutter1 = animEndCallbackOutter1;
    }

    /**
     * Invoked when bar 2's fill ends and thumb 2 has been shown; when null, no call is made.
     */
    private AnimEndCallback animEndCallbackOutter2 = null;

    public AnimEndCallback getAnimEndCallbackOutter2() {
        return animEndCallbackOutter2;
    }

    public void setAnimEndCallbackOutter2(AnimEndCallback animEndCallbackOutter2) {
        this.animEndCallbackOutter2 = animEndCallbackOutter2;
    }

    /**
     * Inflates the layout first so the findViewById calls below resolve, then reads the styled
     * attributes: hasThumb2 and the start and end colours of both bars.
     */
    void initialize(Context context, AttributeSet attrs) {
        inflate(context, R.layout.custom_circular_seekbar_style_2, this);

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomCircularSeekbarStyle2, 0, 0);

        try {
            progressBarOutter1 = (ProgressBar)findViewById(R.id.progressBarOutter1);
            progressBarOutter2 = (ProgressBar)findViewById(R.id.progressBarOutter2);
            circularSliderOutterThumb1 = (CustomCircularSlider)findViewById(R.id.circularSliderOutterThumb1);
            circularSliderOutterThumb2 = (CustomCircularSlider)findViewById(R.id.circularSliderOutterThumb2);


            // When attrs is null, as from the one-argument constructor, each value falls back to
            // its default: hasThumb2 is false, bar 1 uses the colorLogin pair and bar 2 the
            // colorBonus pair.
            hasThumb2 = a == null ? false : a.getBoolean(R.styleable.CustomCircularSeekbarStyle2_customCircularSeekbarStyle2_HasThumb2, false);
            progressBar1ColorStart = a == null ? ContextCompat.getColor(context, R.color.colorLoginFirst) : a.getColor(R.styleable.CustomCircularSeekbarStyle2_customCircularSeekbarStyle2_Bar1ColorStart, ContextCompat.getColor(context, R.color.colorLoginFirst));
            progressBar1ColorEnd = a == null ? ContextCompat.getColor(context, R.color.colorLoginSecond) : a.getColor(R.styleable.CustomCircularSeekbarStyle2_customCircularSeekbarStyle2_Bar1ColorEnd, ContextCompat.getColor(context, R.color.colorLoginSecond));
            progressBar2ColorStart = a == null ? ContextCompat.getColor(context, R.color.colorBonusFirst) : a.getColor(R.styleable.CustomCircularSeekbarStyle2_customCircularSeekbarStyle2_Bar2ColorStart, ContextCompat.getColor(context, R.color.colorBonusFirst));
            progressBar2ColorEnd = a == null ? ContextCompat.getColor(context, R.color.colorBonusSecond) : a.getColor(R.styleable.CustomCircularSeekbarStyle2_customCircularSeekbarStyle2_Bar2ColorEnd, ContextCompat.getColor(context, R.color.colorBonusSecond));

            // The thumbs stay hidden until the matching bar's fill ends in AnimateComparison.
            getCircularSliderOutterThumb1().setVisibility(GONE);
            getCircularSliderOutterThumb2().setVisibility(GONE);

        } finally {
            // release the TypedArray so that it can be reused.
            a.recycle();
        }

        // Called after the colour fields are assigned, because initDrawable reads them.
        initDrawable();
    }

    /**
     * Replaces each bar's progress drawable with a new drawable built from the layer with id gd,
     * recoloured from its start to its end colour. Calling mutate() before newDrawable() keeps
     * setColors from reaching other views inflated from the same resource. The step is skipped in
     * the layout editor preview, and for any bar whose view or progress drawable is null.
     */
    void initDrawable() {
        if(!isInEditMode()) {
            if (progressBarOutter1 != null) {
                LayerDrawable layerDrawable = (LayerDrawable)progressBarOutter1.getProgressDrawable();

                if (layerDrawable != null) {
                    GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gd).mutate().getConstantState().newDrawable();

                    if (gradientDrawable != null) {
                        gradientDrawable.setColors(new int[]{progressBar1ColorStart, progressBar1ColorEnd});
                        progressBarOutter1.setProgressDrawable(gradientDrawable);
                    }
                }
            }
            if (progressBarOutter2 != null) {
                LayerDrawable layerDrawable = (LayerDrawable)progressBarOutter2.getProgressDrawable();

                if (layerDrawable != null) {
                    GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gd).mutate().getConstantState().newDrawable();

                    if (gradientDrawable != null) {
                        gradientDrawable.setColors(new int[]{progressBar2ColorStart, progressBar2ColorEnd});
                        progressBarOutter2.setProgressDrawable(gradientDrawable);
                    }
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initDrawable();
    }

    public ProgressBar getProgressBarOutter1() {
        return progressBarOutter1;
    }

    public ProgressBar getProgressBarOutter2() {
        return progressBarOutter2;
    }

    public CustomCircularSlider getCircularSliderOutterThumb1() {
        return circularSliderOutterThumb1;
    }

    public CustomCircularSlider getCircularSliderOutterThumb2() {
        return circularSliderOutterThumb2;
    }

    /**
     * Written by the Picasso targets in the string overload of AnimateComparison: each
     * onBitmapLoaded stores its bitmap and sets the matching ready flag, while onBitmapFailed
     * leaves both unchanged.
     */
    private Bitmap bmpLoser = null;
    private Bitmap bmpWinner = null;
    boolean readyLoser = false;
    boolean readyWinner = false;
    /**
     * counter counts the passes of the waiting loop in the string overload, and maxCounter caps
     * them at 200 whether or not the ready flags are set.
     */
    int counter = 0;
    int maxCounter = 200;
    /**
     * Both image arguments must be non-null. A value not starting with http or www, in any case,
     * is appended to the fixed media base path; one starting with www gets the "http://" scheme.
     */
    public void AnimateComparison(float durationInSeconds, int loserProgress, String urlImageLoser, String urlImageWinner) {
        // Each comparison waits for its own two loads, not for those of an earlier one.
        bmpLoser = bmpWinner = null;
        readyLoser = readyWinner = false;
        counter = 0;

        // Only a lowercased copy is tested, and the original string is what gets loaded, so its
        // case is kept in the request.
        boolean isUrlLoser = urlImageLoser.toLowerCase().startsWith("http") || urlImageLoser.toLowerCase().startsWith("www");

        // Loads at high priority with no fade, and passes the bitmap through RoundImage before the
        // target receives it.
        Picasso.with(getContext())
                .load((isUrlLoser ? (urlImageLoser.toLowerCase().startsWith("www") ? "http://" : "") : "http://media.example/Content/images/") + urlImageLoser)
                .noFade()
                .priority(Picasso.Priority.HIGH)
                .transform(new RoundImage())
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        bmpLoser = bitmap;
                        readyLoser = true;
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

        boolean isUrlWinner = urlImageWinner.toLowerCase().startsWith("http") || urlImageWinner.toLowerCase().startsWith("www");

        Picasso.with(getContext())
                .load((isUrlWinner ? (urlImageWinner.toLowerCase().startsWith("www") ? "http://" : "") : "http://media.example/Content/images/") + urlImageWinner)
                .noFade()
                .priority(Picasso.Priority.HIGH)
                .transform(new RoundImage())
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        bmpWinner = bitmap;
                        readyWinner = true;
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

        while(!(readyWinner && readyLoser)) {
            if(counter >= maxCounter) {
                break;
            }
            counter++;
        }

        UTILS.DebugLog("CustomCircularSeekbarStyle2", "LOSER IS NULL? " + (bmpLoser == null) + " | WINNER IS NULL? " + (bmpWinner == null));

        // Each drawable wraps its field as it stands when the wait ends, so a load that has not
        // reached onBitmapLoaded by then leaves a null bitmap here.
        Drawable drawableLoser = new BitmapDrawable(getResources(), bmpLoser);
        Drawable drawableWinner = new BitmapDrawable(getResources(), bmpWinner);

        AnimateComparison(durationInSeconds, loserProgress, drawableLoser, drawableWinner);
    }

    /**
     * Sets thumb 1's image at once, outside the animation sequence.
     */
    public void UpdatePortraitLoser(Drawable portraitImageLoser) {
        getCircularSliderOutterThumb1().setThumbImage(portraitImageLoser);
    }

    public void UpdatePortraitWinner(Drawable portraitImageWinner) {
        getCircularSliderOutterThumb2().setThumbImage(portraitImageWinner);
    }

    /**
     * Splits the total duration between the two fills in proportion to the shares: bar 1 gets
     * loserProgress percent and bar 2 gets the rest. Example: 2 seconds with loserProgress 30
     * gives mDuration 2000 ms, firstDuration 600 ms and secondDuration 1400 ms. Negative shares
     * are raised to 0, but values above 100 are not lowered here. The portraits are attached only
     * as each fill ends; until then, both thumbs have no image and a transparent colour.
     */
    public void AnimateComparison(float durationInSeconds, int loserProgress, final Drawable portraitImageLoser, final Drawable portraitImageWinner) {
        if(loserProgress < 0) { loserProgress = 0; }
        getCircularSliderOutterThumb1().setTargetProgress(loserProgress);
        getCircularSliderOutterThumb1().setThumbImage(null);
        getCircularSliderOutterThumb1().setThumbColor(Color.TRANSPARENT);

        // Thumb 2 always targets 100, whatever the loser's share.
        getCircularSliderOutterThumb2().setTargetProgress(100);
        getCircularSliderOutterThumb2().setThumbImage(null);
        getCircularSliderOutterThumb2().setThumbColor(Color.TRANSPARENT);

        long mDuration = (long)(1000 * durationInSeconds);

        // Multiplying before dividing keeps the integer result exact: 2000 * 30 / 100 is 600,
        // whereas 30 / 100 alone would truncate to 0.
        long firstDuration = mDuration * loserProgress / 100;
        final long secondDuration = mDuration - firstDuration;
        // Copied into a final local so the anonymous listeners can read it, since loserProgress
        // itself is reassigned above.
        final int fProgress = loserProgress;
        ProgressBarAnimation anim = new ProgressBarAnimation(getProgressBarOutter1(),  0, loserProgress);
        anim.setInterpolator(new AccelerateInterpolator());
        // A zero share from loserProgress 0 reaches UTILS.Clamp as 0 with a lower bound of 1 here,
        // while the second fill uses a lower bound of 0.
        anim.setDuration(UTILS.Clamp(1L, 9999999L, firstDuration));
        anim.setAnimationListener((new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // The whole second stage starts from this callback, so bar 2 begins only after bar 1's
            // animation has ended.
            @Override
            public void onAnimationEnd(Animation animation) {
                getCircularSliderOutterThumb1().setHasStar(false);
                getCircularSliderOutterThumb1().setDisplayPercentage(true);
                // Angles are in radians, where 6.28319 is 2π and 1.5708 is π/2. For example,
                // fProgress 25 gives 6.28319 − 1.5708 + 1.5708 = 6.28319, and fProgress 100 gives
                // 1.5708, the fixed angle that thumb 2 receives.
                getCircularSliderOutterThumb1().setAngle(6.28319f - (fProgress * 6.28319f / 100f) + 1.5708f);
                getCircularSliderOutterThumb1().setThumbImage(portraitImageLoser);
                getCircularSliderOutterThumb1().setVisibility(VISIBLE);
                getCircularSliderOutterThumb1().invalidate();
                getCircularSliderOutterThumb1().requestLayout();

                // Grows thumb 1 from size 0 to 100 over 500 ms with a bounce. The size is the
                // interpolated fraction times 100, cast to int.
                ValueAnimator animatorScale = ValueAnimator.ofInt(0, 100);
                animatorScale.setDuration(500);
                animatorScale.setInterpolator(new BounceInterpolator());
                animatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (int) (valueAnimator.getAnimatedFraction() * 100);

                        getCircularSliderOutterThumb1().setThumbSize(val);
                        getCircularSliderOutterThumb1().invalidate();
                        getCircularSliderOutterThumb1().requestLayout();
                    }
                });
                animatorScale.start();

                // Rotate the second bar so it starts where the first one ends
                int compensation = (360 * fProgress) / 100;
                // Example: fProgress 25 gives compensation 90 and a rotation of 0, while fProgress
                // 0 gives -90, the rotation that resetAnimation uses.
                getProgressBarOutter2().setRotation(compensation - 90);

                // Bar 2 fills the remaining share, held within 0..100: fProgress 30 gives 70, and
                // fProgress 120 gives 0.
                ProgressBarAnimation anim2 = new ProgressBarAnimation(getProgressBarOutter2(),  0, 100 - fProgress >= 0 ? 100 - fProgress > 100 ? 100 : 100 - fProgress : 0);
                anim2.setInterpolator(new DecelerateInterpolator());
                // Above 100, secondDuration is negative; the clamp keeps it at 0.
                anim2.setDuration(UTILS.Clamp(0L, 9999999L, secondDuration));
                anim2.setAnimationListener((new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only the winner's thumb shows a star; thumb 1 has its star turned off.
                        getCircularSliderOutterThumb2().setHasStar(true);
                        getCircularSliderOutterThumb2().setDisplayPercentage(true);
                        getCircularSliderOutterThumb2().setAngle(1.5708f);
                        getCircularSliderOutterThumb2().setThumbImage(portraitImageWinner);
                        getCircularSliderOutterThumb2().setVisibility(VISIBLE);
                        getCircularSliderOutterThumb2().invalidate();
                        getCircularSliderOutterThumb2().requestLayout();

                        // The same 500 ms bounce-in as thumb 1's, applied to thumb 2.
                        ValueAnimator animatorScale = ValueAnimator.ofInt(0, 100);
                        animatorScale.setDuration(500);
                        animatorScale.setInterpolator(new BounceInterpolator());
                        animatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int val = (int) (valueAnimator.getAnimatedFraction() * 100);

                                getCircularSliderOutterThumb2().setThumbSize(val);
                                getCircularSliderOutterThumb2().invalidate();
                                getCircularSliderOutterThumb2().requestLayout();
                            }
                        });
                        animatorScale.start();

                        // Fires last in the sequence, after thumb 2's bounce has started.
                        if(animEndCallbackOutter2 != null){
                            animEndCallbackOutter2.OnAnimEndCallback();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }));
                getCircularSliderOutterThumb2().startAnimation(anim2);

                // Runs once bar 2's animation has been started but before it ends, so it always
                // precedes animEndCallbackOutter2.
                if(animEndCallbackOutter1 != null){
                    animEndCallbackOutter1.OnAnimEndCallback();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }));
        getCircularSliderOutterThumb1().startAnimation(anim);
    }

    /**
     * Sets both bars to progress 1 and rotation -90, and clears both thumbs to no image and a
     * transparent colour. Thumb visibility, angle and size stay as the last comparison left them.
     */
    public void resetAnimation() {
        getProgressBarOutter1().setProgress(1);
        getProgressBarOutter2().setProgress(1);
        getCircularSliderOutterThumb1().setThumbColor(Color.TRANSPARENT);
        getCircularSliderOutterThumb1().setThumbImage(null);
        getCircularSliderOutterThumb2().setThumbColor(Color.TRANSPARENT);
        getCircularSliderOutterThumb2().setThumbImage(null);

        getProgressBarOutter1().setRotation(-90);
        getProgressBarOutter2().setRotation(-90);
    }

    /**
     * Implemented by callers to learn when each stage of AnimateComparison has finished.
     */
    public interface AnimEndCallback {
        void OnAnimEndCallback();
    }
}
