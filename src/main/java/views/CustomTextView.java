package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.HashMap;

import br.com.jalmevex.SportsMatch.R;

/**
 * TextView whose typeface comes from a font file in the assets (an asset path such as
 * "fonts/Gotham-Black.ttf"), set from XML with customTextViewFont or in code with setCustomFont.
 * Text sizes given in code are pixels, as every caller passes a resolved dimension.
 */
public class CustomTextView extends TextView {

    // One Typeface per asset path: loading a font file is slow, and reusing the same instance lets
    // setTypeface skip the relayout when the font did not change.
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    void initialize(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);
        try {
            setCustomFont(context, attributes.getString(R.styleable.CustomTextView_customTextViewFont));
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Sets the typeface loaded from the given asset path. A null path or a font file that cannot
     * be loaded leaves the current typeface.
     */
    public void setCustomFont(Context ctx, String assetPath) {
        if (assetPath == null)
            return;

        // Views are only built on the main thread, so the cache needs no lock.
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(ctx.getAssets(), assetPath);
            } catch (RuntimeException e) {
                return;
            }
            typefaces.put(assetPath, typeface);
        }
        setTypeface(typeface);
    }

    /**
     * The size is in pixels (callers pass TypedArray.getDimension or Resources.getDimension
     * results), not in sp as in TextView.
     */
    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
