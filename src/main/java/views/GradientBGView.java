package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import br.com.jalmevex.SportsMatch.R;

/**
 * Background view filled with a left-to-right linear gradient from a start colour to an end
 * colour, given in XML (gradientBGViewColorStart/End) or with setStartColor and setEndColor.
 */
public class GradientBGView extends View {

    private final GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, null);
    private int startColor;
    private int endColor;

    public GradientBGView(Context context) {
        super(context);
        initialize(context, null);
    }

    public GradientBGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public GradientBGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    void initialize(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GradientBGView, 0, 0);
        try {
            startColor = attributes.getColor(R.styleable.GradientBGView_gradientBGViewColorStart, 0);
            endColor = attributes.getColor(R.styleable.GradientBGView_gradientBGViewColorEnd, startColor);
        } finally {
            attributes.recycle();
        }

        gradient.setColors(new int[]{startColor, endColor});
        setBackground(gradient);
    }

    /** Only a background: under a wrap_content bar it takes no height of its own, and fills the bar's. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * The top bars call the setters on every draw, so an unchanged colour must not trigger
     * another redraw.
     */
    public void setStartColor(int startColor) {
        if (this.startColor == startColor)
            return;

        this.startColor = startColor;
        gradient.setColors(new int[]{this.startColor, endColor});
    }

    public void setEndColor(int endColor) {
        if (this.endColor == endColor)
            return;

        this.endColor = endColor;
        gradient.setColors(new int[]{startColor, this.endColor});
    }
}
