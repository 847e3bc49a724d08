/*
 * Paints a rounded gradient backdrop beneath the image. The colours are read once from XML in
 * initialize or changed later through the setters, and onDraw rebuilds the shader from them on
 * every pass before ImageView draws the src on top.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import br.com.jalmevex.SportsMatch.R;

/**
 * ImageView drawn over a rounded shape (a circle when square, a pill otherwise) filled with a
 * left-to-right gradient between two colours, given in XML (roundImageViewColorStart/End) or with
 * the setters.
 */
public class RoundImageView extends ImageView {

    /**
     * Reused across draws; only its shader is replaced in onDraw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int roundImageViewColorStart;
    private int roundImageViewColorEnd;

    /**
     * Skips initialize, so both colours stay 0, fully transparent, and no shape shows until the
     * setters are called.
     */
    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    void initialize(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundImageView, 0, 0);
        try {
            roundImageViewColorStart = attributes.getColor(R.styleable.RoundImageView_roundImageViewColorStart, 0);
            // The end defaults to the start colour, so giving only the start colour yields a flat
            // fill.
            roundImageViewColorEnd = attributes.getColor(R.styleable.RoundImageView_roundImageViewColorEnd, roundImageViewColorStart);
        } finally {
            attributes.recycle();
        }
    }

    public void setRoundImageViewColorStart(int roundImageViewColorStart) {
        this.roundImageViewColorStart = roundImageViewColorStart;
        invalidate();
    }

    public void setRoundImageViewColorEnd(int roundImageViewColorEnd) {
        this.roundImageViewColorEnd = roundImageViewColorEnd;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // Half the shorter side makes the ends fully round: a 100×40 view gets radius 20 and
        // becomes a pill, while a 60×60 view gets radius 30 and becomes a circle.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // Built anew on each pass because the gradient runs from x 0 to the current width, which
        // can change between draws.
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, roundImageViewColorStart, roundImageViewColorEnd, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(bounds, radius, radius, paint);

        // The image (src), if any, goes over the shape.
        super.onDraw(canvas);
    }
}
