/*
 * Shows a circular progress bar with a percentage label and a subtitle, configured only from XML
 * attributes. initialize reads every attribute, or its default, into fields. initDrawable then
 * applies them once to the three inflated child views. There are no setters and no onDraw
 * override, so later changes go through the getters on the child views themselves.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.jalmevex.SportsMatch.R;

public class CustomCircularProgress extends android.widget.FrameLayout {

    private ProgressBar progressBar;
    private CustomTextView txtPercent;
    private TextView txtSubtitle;
    private int customCircularProgressColorStart;
    private int customCircularProgressColorEnd;
    private int customCircularProgressPercent;
    private int customCircularProgressTxtPercentColor;
    private float customCircularProgressTxtPercentSize;
    private String customCircularProgressTxtPercentFont;
    private String customCircularProgressTxtSubtitleText;
    private int customCircularProgressTxtSubtitleColor;
    private float customCircularProgressTxtSubtitleSize;
    private String customCircularProgressTxtSubtitleFont;
    private boolean customCircularProgressTxtSubtitleAllCaps;

    /**
     * Both constructors need an AttributeSet, so the view is built from layout XML or with an
     * explicit attribute set. There is no constructor that takes only a Context.
     */
    public CustomCircularProgress(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context, attributeSet);
    }

    public CustomCircularProgress(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initialize(context, attributeSet);
    }

    void initialize(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.custom_circular_progress, this);

        // Each attribute falls back to its own default: the green-light color for both gradient
        // ends, 100 percent, white text, unset sizes, font_gotham_black for both fonts, an empty
        // subtitle and no all-caps. The array is recycled in finally after all reads.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CustomCircularProgress, 0, 0);
        try {
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            txtPercent = (CustomTextView) findViewById(R.id.txtPercent);
            txtSubtitle = (TextView) findViewById(R.id.txtSubtitle);

            customCircularProgressColorStart = attributes == null ? ContextCompat.getColor(context, R.color.colorGreenLight) : attributes.getColor(R.styleable.CustomCircularProgress_customCircularProgressColorStart, ContextCompat.getColor(context, R.color.colorGreenLight));
            customCircularProgressColorEnd = attributes == null ? ContextCompat.getColor(context, R.color.colorGreenLight) : attributes.getColor(R.styleable.CustomCircularProgress_customCircularProgressColorEnd, ContextCompat.getColor(context, R.color.colorGreenLight));
            customCircularProgressPercent = attributes == null ? 100 : attributes.getInteger(R.styleable.CustomCircularProgress_customCircularProgressPercent, 100);
            customCircularProgressTxtPercentColor = attributes == null ? ContextCompat.getColor(context, R.color.colorWhite) : attributes.getColor(R.styleable.CustomCircularProgress_customCircularProgressTxtPercentColor, ContextCompat.getColor(context, R.color.colorWhite));
            // -1 marks an unset size. initDrawable applies a size only when it is above 0, so 0 is
            // treated as unset too.
            customCircularProgressTxtPercentSize = attributes == null ? -1 : attributes.getDimension(R.styleable.CustomCircularProgress_customCircularProgressTxtPercentSize, -1);
            customCircularProgressTxtPercentFont = attributes == null || attributes.getString(R.styleable.CustomCircularProgress_customCircularProgressTxtPercentFont) == null ? context.getResources().getString(R.string.font_gotham_black) : attributes.getString(R.styleable.CustomCircularProgress_customCircularProgressTxtPercentFont);
            customCircularProgressTxtSubtitleText = attributes == null || attributes.getString(R.styleable.CustomCircularProgress_customCircularProgressTxtSubtitleText) == null ? "" : attributes.getString(R.styleable.CustomCircularProgress_customCircularProgressTxtSubtitleText);
            customCircularProgressTxtSubtitleColor = attributes == null ? ContextCompat.getColor(context, R.color.colorWhite) : attributes.getColor(R.styleable.CustomCircularProgress_customCircularProgressTxtSubtitleColor, ContextCompat.getColor(context, R.color.colorWhite));
            customCircularProgressTxtSubtitleSize = attributes == null ? -1 : attributes.getDimension(R.styleable.CustomCircularProgress_customCircularProgressTxtSubtitleSize, -1);
            customCircularProgressTxtSubtitleFont = attributes == null || attributes.getString(R.styleable.CustomCircularProgress_customCircularProgressTxtSubtitleFont) == null ? context.getResources().getString(R.string.font_gotham_black) : attributes.getString(R.styleable.CustomCircularProgress_customCircularProgressTxtSubtitleFont);
            customCircularProgressTxtSubtitleAllCaps = attributes == null ? false : attributes.getBoolean(R.styleable.CustomCircularProgress_customCircularProgressTxtSubtitleAllCaps, false);
        } finally {
            attributes.recycle();
        }

        initDrawable();
    }

    void initDrawable() {
        if (progressBar != null) {
            // The bar's progress drawable must be a LayerDrawable whose layer with id gd is a
            // GradientDrawable. Any other type makes these casts throw ClassCastException.
            LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
            if (layerDrawable != null) {
                // mutate() followed by newDrawable() yields a separate GradientDrawable instance.
                // setColors then gives it a two-stop gradient from the start color to the end
                // color.
                GradientDrawable progressDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gd).mutate().getConstantState().newDrawable();
                if (progressDrawable != null) {
                    progressDrawable.setColors(new int[]{customCircularProgressColorStart, customCircularProgressColorEnd});
                }
            }

            // The percent is passed to setProgress as read. With the default value 100 and
            // ProgressBar's default maximum of 100, the bar shows full.
            progressBar.setProgress(customCircularProgressPercent);
        }

        if (txtPercent != null) {
            // Example: a percent of 42 gives the text "42" followed by the percentage_symbol
            // string resource.
            txtPercent.setText(String.valueOf(customCircularProgressPercent) + getContext().getString(R.string.percentage_symbol));
            txtPercent.setTextColor(customCircularProgressTxtPercentColor);
            // The percent label gets its font through CustomTextView.setCustomFont. The subtitle
            // is a plain TextView, so it loads its typeface directly from assets below.
            txtPercent.setCustomFont(getContext(), customCircularProgressTxtPercentFont);

            if (customCircularProgressTxtPercentSize > 0)
                txtPercent.setTextSize(customCircularProgressTxtPercentSize);
        }

        if (txtSubtitle != null) {
            txtSubtitle.setText(customCircularProgressTxtSubtitleText);
            txtSubtitle.setTextColor(customCircularProgressTxtSubtitleColor);
            // The font string is used as an asset path. Typeface.createFromAsset throws a
            // RuntimeException if no such asset exists.
            txtSubtitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), customCircularProgressTxtSubtitleFont), Typeface.NORMAL);
            txtSubtitle.setAllCaps(customCircularProgressTxtSubtitleAllCaps);

            // getDimension returns pixels, so the subtitle size is set with COMPLEX_UNIT_PX to
            // avoid any further unit conversion.
            if (customCircularProgressTxtSubtitleSize > 0)
                txtSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, customCircularProgressTxtSubtitleSize);
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public CustomTextView getTxtPercent() {
        return txtPercent;
    }

    public TextView getTxtSubtitle() {
        return txtSubtitle;
    }
}
