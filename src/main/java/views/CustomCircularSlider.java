package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import br.com.jalmevex.SportsMatch.R;

/**
 * The thumb laid over a circular progress ring: a round portrait placed on the ring at a given
 * angle, optionally with a star badge and a percentage label. The ring's centre is this view's
 * centre and its radius is circularSliderRadius, so the view must be centred on the ring and large
 * enough for the thumb (circularSliderThumbRadius) to stick out of it.
 */
public class CustomCircularSlider extends View {

    private float radius;
    private float thumbRadius;
    private float angle = (float) (Math.PI / 2);
    private int targetProgress;
    private boolean hasStar;
    private boolean displayPercentage;
    private int thumbColor;
    private Drawable thumbImage;
    private int thumbSize = 100;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public CustomCircularSlider(Context context) {
        super(context);
        initialize(context, null);
    }

    public CustomCircularSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CustomCircularSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    void initialize(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomCircularSlider, 0, 0);
        try {
            radius = attributes.getDimension(R.styleable.CustomCircularSlider_circularSliderRadius, 100 * density);
            thumbRadius = attributes.getDimension(R.styleable.CustomCircularSlider_circularSliderThumbRadius, 24 * density);
        } finally {
            attributes.recycle();
        }

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        starPaint.setColor(0xFFFFD600);
        labelPaint.setColor(0xCC000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(11 * density);
    }

    /**
     * The progress (0..100) the thumb stands for, shown as "NN%" when the percentage is displayed.
     */
    public void setTargetProgress(int targetProgress) {
        this.targetProgress = targetProgress;
        invalidate();
    }

    public void setHasStar(boolean hasStar) {
        this.hasStar = hasStar;
        invalidate();
    }

    public void setDisplayPercentage(boolean displayPercentage) {
        this.displayPercentage = displayPercentage;
        invalidate();
    }

    /**
     * The colour filling the thumb's circle behind the portrait (0 or transparent for none).
     */
    public void setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
        invalidate();
    }

    /**
     * The portrait drawn, cropped to a circle, inside the thumb; null draws none.
     */
    public void setThumbImage(Drawable thumbImage) {
        this.thumbImage = thumbImage;
        invalidate();
    }

    /**
     * The thumb's position in radians, counter-clockwise from 3 o'clock: π/2 is 12 o'clock, 0 is
     * 3 o'clock.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * The thumb's scale in percent of its full size (0..100).
     */
    public void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = getWidth() / 2f + radius * (float) Math.cos(angle);
        float cy = getHeight() / 2f - radius * (float) Math.sin(angle);
        float r = thumbRadius * thumbSize / 100f;
        if (r <= 0)
            return;

        if (Color.alpha(thumbColor) != 0) {
            fillPaint.setColor(thumbColor);
            canvas.drawCircle(cx, cy, r, fillPaint);
        }

        if (thumbImage != null) {
            path.reset();
            path.addCircle(cx, cy, r, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(path);
            thumbImage.setBounds((int) (cx - r), (int) (cy - r), (int) (cx + r), (int) (cy + r));
            thumbImage.draw(canvas);
            canvas.restore();
        }
        canvas.drawCircle(cx, cy, r, borderPaint);

        if (hasStar)
            drawStar(canvas, cx + r * 0.7f, cy - r * 0.7f, r * 0.4f);

        if (displayPercentage) {
            String label = targetProgress + "%";
            float halfWidth = textPaint.measureText(label) / 2f + textPaint.getTextSize() / 2f;
            float halfHeight = textPaint.getTextSize() * 0.7f;
            float labelY = cy + r * 0.75f;
            rect.set(cx - halfWidth, labelY - halfHeight, cx + halfWidth, labelY + halfHeight);
            canvas.drawRoundRect(rect, halfHeight, halfHeight, labelPaint);
            canvas.drawText(label, cx, labelY - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }

    /**
     * A five-pointed star centred on (x, y), with the given outer radius, pointing up.
     */
    private void drawStar(Canvas canvas, float x, float y, float outer) {
        float inner = outer * 0.4f;
        path.reset();
        for (int i = 0; i < 10; i++) {
            double vertexAngle = Math.PI / 2 + i * Math.PI / 5;
            float vertexRadius = i % 2 == 0 ? outer : inner;
            float px = x + vertexRadius * (float) Math.cos(vertexAngle);
            float py = y - vertexRadius * (float) Math.sin(vertexAngle);
            if (i == 0)
                path.moveTo(px, py);
            else
                path.lineTo(px, py);
        }
        path.close();
        canvas.drawPath(path, starPaint);
    }
}
