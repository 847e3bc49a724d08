/*
 * Draws two concentric ring progress bars, each made of a background bar, a gradient progress bar
 * and a circular slider used as an end marker that carries a portrait image. Gradient colors come
 * from XML attributes and are set on the progress drawables by initDrawable. initDrawable runs at
 * init and on every draw pass, except in the layout editor. AnimateOutter and AnimateInner grow a
 * ring from 0 to a target percent, then place and pop in its slider at the ring's end and notify
 * an optional callback. The sliders start hidden and become visible only when a ring's animation
 * finishes. resetAnimation sets both bars back to a progress of 1.
 */
package views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import animations.ProgressBarAnimation;

import br.com.jalmevex.SportsMatch.R;

import utils.UTILS;

public class CustomCircularSeekbarStyle1 extends FrameLayout {

    /**
     * Single-method listener called when a ring's fill animation ends, right after the slider
     * pop-in has been started.
     */
    public interface AnimEndCallback {
        void OnAnimEndCallback();
    }

    private ProgressBar progressBarBgInner;
    private ProgressBar progressBarInner;
    private ProgressBar progressBarBgOutter;
    private ProgressBar progressBarOutter;
    private CustomCircularSlider circularSliderInner;
    private CustomCircularSlider circularSliderOutter;
    private int outterColorStart;
    private int outterColorEnd;
    private int innerColorStart;
    private int innerColorEnd;
    /**
     * Optional. Null means no notification, and both end handlers check for null before calling.
     */
    private AnimEndCallback animEndCallbackInner = null;
    private AnimEndCallback animEndCallbackOutter = null;

    public AnimEndCallback getAnimEndCallbackInner() {
        return animEndCallbackInner;
    }

    public void setAnimEndCallbackInner(AnimEndCallback animEndCallbackInner) {
        this.animEndCallbackInner = animEndCallbackInner;
    }

    public AnimEndCallback getAnimEndCallbackOutter() {
        return animEndCallbackOutter;
    }

    public void setAnimEndCallbackOutter(AnimEndCallback animEndCallbackOutter) {
        this.animEndCallbackOutter = animEndCallbackOutter;
    }

    public CustomCircularSeekbarStyle1(Context context) {
        super(context);
        initialize(context, null);
    }

    public CustomCircularSeekbarStyle1(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context, attributeSet);
    }

    /**
     * The sliders are hidden here so that no marker shows before an animation has placed it at the
     * ring's end.
     */
    void initialize(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.custom_circular_seekbar_style_1, this);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CustomCircularSeekbarStyle1, 0, 0);
        try {
            progressBarBgInner = (ProgressBar) findViewById(R.id.progressBarBgInner);
            progressBarInner = (ProgressBar) findViewById(R.id.progressBarInner);
            progressBarBgOutter = (ProgressBar) findViewById(R.id.progressBarBgOutter);
            progressBarOutter = (ProgressBar) findViewById(R.id.progressBarOutter);
            circularSliderInner = (CustomCircularSlider) findViewById(R.id.circularSliderInner);
            circularSliderOutter = (CustomCircularSlider) findViewById(R.id.circularSliderOutter);

            // The outer ring defaults to a gradient from colorLoginFirst to colorLoginSecond, and
            // the inner ring from colorBonusFirst to colorBonusSecond. Each color falls back
            // separately when its attribute is absent.
            outterColorStart = attributes == null ? ContextCompat.getColor(context, R.color.colorLoginFirst) : attributes.getColor(R.styleable.CustomCircularSeekbarStyle1_customCircularSeekbarStyle1_OutterColorStart, ContextCompat.getColor(context, R.color.colorLoginFirst));
            outterColorEnd = attributes == null ? ContextCompat.getColor(context, R.color.colorLoginSecond) : attributes.getColor(R.styleable.CustomCircularSeekbarStyle1_customCircularSeekbarStyle1_OutterColorEnd, ContextCompat.getColor(context, R.color.colorLoginSecond));
            innerColorStart = attributes == null ? ContextCompat.getColor(context, R.color.colorBonusFirst) : attributes.getColor(R.styleable.CustomCircularSeekbarStyle1_customCircularSeekbarStyle1_InnerColorStart, ContextCompat.getColor(context, R.color.colorBonusFirst));
            innerColorEnd = attributes == null ? ContextCompat.getColor(context, R.color.colorBonusSecond) : attributes.getColor(R.styleable.CustomCircularSeekbarStyle1_customCircularSeekbarStyle1_InnerColorEnd, ContextCompat.getColor(context, R.color.colorBonusSecond));

            getCircularSliderOutter().setVisibility(GONE);
            getCircularSliderInner().setVisibility(GONE);
        } finally {
            attributes.recycle();
        }


        initDrawable();
    }

    /**
     * Layout-editor previews skip this block, so there the bars keep the drawables from the
     * layout.
     */
    void initDrawable() {
        if (!isInEditMode()) {
            if (progressBarInner != null) {
                LayerDrawable layerDrawable = (LayerDrawable) progressBarInner.getProgressDrawable();
                if (layerDrawable != null) {
                    // Takes the gd layer of the bar's LayerDrawable and makes a separate copy via
                    // mutate() and newDrawable(). The copy gets a two-color gradient and is
                    // installed as the bar's whole progress drawable, so each bar has its own
                    // colors even when both bars use the same resource.
                    GradientDrawable progressDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gd).mutate().getConstantState().newDrawable();
                    if (progressDrawable != null) {
                        progressDrawable.setColors(new int[]{innerColorStart, innerColorEnd});
                        progressBarInner.setProgressDrawable(progressDrawable);
                    }
                }
            }

            if (progressBarOutter != null) {
                LayerDrawable layerDrawable = (LayerDrawable) progressBarOutter.getProgressDrawable();
                if (layerDrawable != null) {
                    GradientDrawable progressDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gd).mutate().getConstantState().newDrawable();
                    if (progressDrawable != null) {
                        progressDrawable.setColors(new int[]{outterColorStart, outterColorEnd});
                        progressBarOutter.setProgressDrawable(progressDrawable);
                    }
                }
            }

        }
    }

    /**
     * Reapplies the gradient colors on each draw pass.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        initDrawable();
    }

    public ProgressBar getProgressBarBgInner() {
        return progressBarBgInner;
    }

    public ProgressBar getProgressBarInner() {
        return progressBarInner;
    }

    public ProgressBar getProgressBarBgOutter() {
        return progressBarBgOutter;
    }

    public ProgressBar getProgressBarOutter() {
        return progressBarOutter;
    }

    public CustomCircularSlider getCircularSliderInner() {
        return circularSliderInner;
    }

    public CustomCircularSlider getCircularSliderOutter() {
        return circularSliderOutter;
    }


    /**
     * mDuration is in seconds and progress is a percent. The bar animates from 0 to the bounded
     * percent. Until then the slider's star, percentage and thumb are turned off so nothing is
     * drawn ahead of the bar. Only at the end does the slider get its angle, star flag and
     * portrait.
     */
    public void AnimateOutter(float mDuration, int progress, final Drawable portrait, boolean hasStar) {

        // The percent is passed through UTILS.Clamp with 0 and 100 as the bounds. This one value
        // drives both the bar animation and the slider angle.
        final int fProgress = UTILS.Clamp(0, 100, progress);

        getCircularSliderOutter().setTargetProgress(fProgress);
        getCircularSliderOutter().setHasStar(false);
        getCircularSliderOutter().setDisplayPercentage(false);
        getCircularSliderOutter().setThumbColor(Color.TRANSPARENT);
        getCircularSliderOutter().setThumbImage(null);

        // Converts seconds to milliseconds: an mDuration of 1.5 gives 1500.
        long duration = (long) (1000f * mDuration);
        // Final copy so the anonymous listener can read hasStar when the animation ends.
        final boolean hasStarFinal = hasStar;

        ProgressBarAnimation anim = new ProgressBarAnimation(getProgressBarOutter(), 0, fProgress);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getCircularSliderOutter().setHasStar(hasStarFinal);
                getCircularSliderOutter().setDisplayPercentage(false);
                // In radians: 2π minus the filled share of 2π, plus π/2. Example: 25 gives 6.28319
                // − 1.5708 + 1.5708 = 6.28319; 0 gives 7.85399; 100 gives 1.5708.
                getCircularSliderOutter().setAngle(6.28319f - (6.28319f * fProgress / 100f) + 1.5708f);
                getCircularSliderOutter().setThumbImage(portrait);
                getCircularSliderOutter().setVisibility(VISIBLE);
                getCircularSliderOutter().invalidate();
                getCircularSliderOutter().requestLayout();

                // The pop-in: over 500 ms the thumb size grows from 0 to 100, with the
                // BounceInterpolator's rebounds near the end.
                ValueAnimator animatorScale = ValueAnimator.ofInt(0, 100);
                animatorScale.setDuration(500);
                animatorScale.setInterpolator(new BounceInterpolator());
                animatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // getAnimatedFraction already has the bounce applied, so the int values
                        // from ofInt are not read. Example: a fraction of 0.5 sets the thumb size
                        // to 50.
                        int val = (int) (valueAnimator.getAnimatedFraction() * 100f);
                        getCircularSliderOutter().setThumbSize(val);
                        getCircularSliderOutter().invalidate();
                        getCircularSliderOutter().requestLayout();
                    }
                });
                animatorScale.start();

                // Runs right after the pop-in is started, not after it finishes, because start()
                // returns at once.
                if (animEndCallbackOutter != null)
                    animEndCallbackOutter.OnAnimEndCallback();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        getProgressBarOutter().startAnimation(anim);
    }


    /**
     * Same sequence as AnimateOutter, applied to the inner bar and slider and reporting to the
     * inner callback.
     */
    public void AnimateInner(float mDuration, int progress, final Drawable portrait, boolean hasStar) {

        final int fProgress = UTILS.Clamp(0, 100, progress);

        getCircularSliderInner().setTargetProgress(fProgress);
        getCircularSliderInner().setDisplayPercentage(false);
        getCircularSliderInner().setHasStar(false);
        getCircularSliderInner().setThumbColor(Color.TRANSPARENT);
        getCircularSliderInner().setThumbImage(null);

        long duration = (long) (1000f * mDuration);
        final boolean hasStarFinal = hasStar;

        ProgressBarAnimation anim = new ProgressBarAnimation(getProgressBarInner(), 0, fProgress);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getCircularSliderInner().setHasStar(hasStarFinal);
                getCircularSliderInner().setDisplayPercentage(false);
                getCircularSliderInner().setAngle(6.28319f - (6.28319f * fProgress / 100f) + 1.5708f);
                getCircularSliderInner().setThumbImage(portrait);
                getCircularSliderInner().setVisibility(VISIBLE);
                getCircularSliderInner().invalidate();
                getCircularSliderInner().requestLayout();

                ValueAnimator animatorScale = ValueAnimator.ofInt(0, 100);
                animatorScale.setDuration(500);
                animatorScale.setInterpolator(new BounceInterpolator());
                animatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (int) (valueAnimator.getAnimatedFraction() * 100f);
                        getCircularSliderInner().setThumbSize(val);
                        getCircularSliderInner().invalidate();
                        getCircularSliderInner().requestLayout();
                    }
                });
                animatorScale.start();

                if (animEndCallbackInner != null)
                    animEndCallbackInner.OnAnimEndCallback();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        getProgressBarInner().startAnimation(anim);
    }

    /**
     * Swaps the portrait on a slider that is already placed; its angle and visibility are left as
     * they are.
     */
    public void UpdatePortraitOutter(Drawable portraitOutter) {
        getCircularSliderOutter().setThumbImage(portraitOutter);
    }

    public void UpdatePortraitInner(Drawable portraitInner) {
        getCircularSliderInner().setThumbImage(portraitInner);
    }

    /**
     * Sets both bars to a progress of 1 and rotates each by -90 degrees about its pivot. The outer
     * thumb color and the inner thumb image are cleared. The sliders' visibility is not changed,
     * so a slider an animation has shown stays visible.
     */
    public void resetAnimation() {
        getProgressBarOutter().setProgress(1);
        getProgressBarInner().setProgress(1);
        getCircularSliderOutter().setThumbColor(Color.TRANSPARENT);
        getCircularSliderInner().setThumbImage(null);
        getProgressBarOutter().setRotation(-90.0f);
        getProgressBarInner().setRotation(-90.0f);
    }
}
