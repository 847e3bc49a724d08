package views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with shortcuts to show a drawable and to paint it, and its background, in one colour.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the drawable as it is: a colour given earlier with setDrawableColor belonged to the
     * previous drawable and is not carried over.
     */
    public void setDrawableId(Drawable drawable) {
        setImageDrawable(drawable);
    }

    /**
     * Paints the image and the background in the colour, keeping their shapes (SRC_IN). Both are
     * mutated first, so other views showing the same resource keep their colours.
     */
    public void setDrawableColor(int color) {
        Drawable image = getDrawable();
        if (image != null)
            image.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        Drawable background = getBackground();
        if (background != null)
            background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        invalidate();
    }
}
