/*
 * Reads an optional colour attribute once at inflation and applies it as an SRC_IN colour filter,
 * which keeps the image's shape but replaces its colours.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import br.com.jalmevex.SportsMatch.R;

/**
 * ImageView whose image is painted in one colour (SRC_IN), given in XML with tintImageViewColor
 * or later with setColorFilter.
 */
public class TintImageView extends ImageView {

    /**
     * Has no attributes to read, so no tint is applied.
     */
    public TintImageView(Context context) {
        super(context);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    void initialize(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TintImageView, 0, 0);
        try {
            // Checked first, so a missing attribute leaves the image untinted instead of filtering
            // it with colour 0, which under SRC_IN would make it transparent.
            if (attributes.hasValue(R.styleable.TintImageView_tintImageViewColor))
                setColorFilter(attributes.getColor(R.styleable.TintImageView_tintImageViewColor, 0), PorterDuff.Mode.SRC_IN);
        } finally {
            attributes.recycle();
        }
    }
}
