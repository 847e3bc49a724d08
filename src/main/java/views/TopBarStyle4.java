/*
 * Composite top bar with a gradient background, an optional left icon, title, subtitle and a right
 * button that shows either an icon or a text label. Both constructors call initialize, which
 * inflates the layout, looks up the children, resolves every TopBarStyle4 attribute into a field
 * with a resource default and recycles the TypedArray before calling initDrawable. initDrawable is
 * the one place that copies the fields onto the child views, and it also runs from onDraw, so
 * whenever the bar draws it reapplies the XML-derived state onto those children.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import br.com.jalmevex.SportsMatch.R;

/**
 * Barra do topo.
 * Possui ícone à esquerda, título, subtítulo, e um botão à direita, que pode ter ícone ou texto.
 */

@SuppressWarnings("unused")
public class TopBarStyle4 extends FrameLayout {

    /**
     * Children of the inflated layout; each may be null if the layout lacks that id, so
     * initDrawable guards them before use.
     */
    private GradientBGView frameTopBarBg;
    private CustomImageView imgLeftIcon;
    private CustomTextView txtTitle;
    private CustomTextView txtSubtitle;
    private FrameLayout rightButton;
    private CustomImageView imgRightIcon;
    private CustomTextView rightBtnText;

    /**
     * Attribute-derived settings read by initDrawable on every call, including each time onDraw
     * runs.
     */
    private int topBar4BgColorStart;
    private int topBar4BgColorEnd;
    private boolean topBar4HasLeftIcon;
    private Drawable topBar4LeftIconId;
    private int topBar4LeftIconColor;
    private boolean topBar4HasRightIcon;
    private Drawable topBar4RightIconId;
    private int topBar4RightIconColor;
    private boolean topBar4HasTitle;
    private int topBar4TitleColor;
    private String topBar4TitleText;
    private String topBar4SubtitleText;
    private boolean topBar4HasSubtitle;
    private int topBar4SubtitleColor;
    private String topBar4RightBtnTextText;
    private boolean topBar4HasRightBtnText;
    private int topBar4RightBtnTextColor;
    private String topBar4TitleTextFont;
    /**
     * Sizes use -1 to mean not set; initDrawable applies a size only when it is above zero.
     */
    private float topBar4TitleTextSize;
    private boolean topBar4TitleTextAllCaps;
    private String topBar4SubtitleTextFont;
    private float topBar4SubtitleTextSize;
    private boolean topBar4SubtitleTextAllCaps;

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public FrameLayout getRightButton() {
        return rightButton;
    }

    /**
     * Replaces only the field reference; the view already in the hierarchy is unchanged, and later
     * initDrawable calls act on the new reference.
     */
    @SuppressWarnings("unused")
    public void setRightButton(FrameLayout rightButton) {
        this.rightButton = rightButton;
    }

    @SuppressWarnings("unused")
    public CustomTextView getTxtSubtitle() {
        return txtSubtitle;
    }

    @SuppressWarnings("unused")
    public CustomImageView getImgLeftIcon() {
        return imgLeftIcon;
    }

    /**
     * Besides swapping the reference, schedules a redraw and relayout, during which onDraw, if
     * invoked, applies the left-icon settings to the new view.
     */
    @SuppressWarnings("unused")
    public void setImgLeftIcon(CustomImageView imgLeftIcon) {
        this.imgLeftIcon = imgLeftIcon;
        invalidate();
        requestLayout();
    }

    /**
     * Programmatic constructor: with null attrs the bar shows a white left logo, a white close
     * icon and a title, with subtitle and right text hidden.
     */
    public TopBarStyle4(Context context) {
        super(context);
        initialize(context, null);
    }

    public TopBarStyle4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    void initialize(Context context, AttributeSet attrs) {
        // Inflation must precede the lookups below, which search the views it attaches to this
        // FrameLayout.
        inflate(context, R.layout.top_bar_style_4_view, this);
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TopBarStyle4, 0, 0);

        try {
            frameTopBarBg = (GradientBGView) findViewById(R.id.frameTopBarBg);
            imgLeftIcon = (CustomImageView) findViewById(R.id.imgLeftIcon);
            txtTitle = (CustomTextView) findViewById(R.id.txtTitle);
            txtSubtitle = (CustomTextView) findViewById(R.id.txtSubtitle);
            rightButton = (FrameLayout) findViewById(R.id.rightButton);
            imgRightIcon = (CustomImageView) findViewById(R.id.imgRightIcon);
            rightBtnText = (CustomTextView) findViewById(R.id.rightBtnText);


            // Both gradient ends default to the same colour, so the background is flat unless one
            // of them is overridden.
            topBar4BgColorStart = styledAttrs == null ? ContextCompat.getColor(context, R.color.colorGreenLight) : styledAttrs.getColor(R.styleable.TopBarStyle4_topBar4BgColorStart, ContextCompat.getColor(context, R.color.colorGreenLight));
            topBar4BgColorEnd = styledAttrs == null ? ContextCompat.getColor(context, R.color.colorGreenLight) : styledAttrs.getColor(R.styleable.TopBarStyle4_topBar4BgColorEnd, ContextCompat.getColor(context, R.color.colorGreenLight));
            // By default the left icon, right icon and title are shown while the subtitle and
            // right text are hidden.
            topBar4HasLeftIcon = styledAttrs == null ? true : styledAttrs.getBoolean(R.styleable.TopBarStyle4_topBar4HasLeftIcon, true);
            topBar4LeftIconId = styledAttrs == null || styledAttrs.getDrawable(R.styleable.TopBarStyle4_topBar4LeftIcon) == null ? ContextCompat.getDrawable(context, R.drawable.icon_logo) : styledAttrs.getDrawable(R.styleable.TopBarStyle4_topBar4LeftIcon);
            topBar4LeftIconColor = styledAttrs == null ? ContextCompat.getColor(context, R.color.colorWhite) : styledAttrs.getColor(R.styleable.TopBarStyle4_topBar4LeftIconColor, ContextCompat.getColor(context, R.color.colorWhite));
            topBar4HasRightIcon = styledAttrs == null ? true : styledAttrs.getBoolean(R.styleable.TopBarStyle4_topBar4HasRightIcon, true);
            topBar4RightIconId = styledAttrs == null || styledAttrs.getDrawable(R.styleable.TopBarStyle4_topBar4RightIcon) == null ? ContextCompat.getDrawable(context, R.drawable.close) : styledAttrs.getDrawable(R.styleable.TopBarStyle4_topBar4RightIcon);
            topBar4RightIconColor = styledAttrs == null ? ContextCompat.getColor(context, R.color.colorWhite) : styledAttrs.getColor(R.styleable.TopBarStyle4_topBar4RightIconColor, ContextCompat.getColor(context, R.color.colorWhite));
            topBar4HasTitle = styledAttrs == null ? true : styledAttrs.getBoolean(R.styleable.TopBarStyle4_topBar4HasTitle, true);
            topBar4TitleColor = styledAttrs == null ? ContextCompat.getColor(context, R.color.colorWhite) : styledAttrs.getColor(R.styleable.TopBarStyle4_topBar4TitleColor, ContextCompat.getColor(context, R.color.colorWhite));
            topBar4TitleText = styledAttrs == null ? "" : styledAttrs.getString(R.styleable.TopBarStyle4_topBar4TitleText);
            topBar4SubtitleText = styledAttrs == null ? "" : styledAttrs.getString(R.styleable.TopBarStyle4_topBar4SubtitleText);
            topBar4HasSubtitle = styledAttrs == null ? false : styledAttrs.getBoolean(R.styleable.TopBarStyle4_topBar4HasSubtitle, false);
            topBar4SubtitleColor = styledAttrs == null ? ContextCompat.getColor(context, R.color.colorWhite) : styledAttrs.getColor(R.styleable.TopBarStyle4_topBar4SubtitleColor, ContextCompat.getColor(context, R.color.colorWhite));
            topBar4RightBtnTextText = styledAttrs == null ? "" : styledAttrs.getString(R.styleable.TopBarStyle4_topBar4RightBtnText);
            topBar4HasRightBtnText = styledAttrs == null ? false : styledAttrs.getBoolean(R.styleable.TopBarStyle4_topBar4HasRightBtnText, false);
            topBar4RightBtnTextColor = styledAttrs == null ? ContextCompat.getColor(context, R.color.colorWhite) : styledAttrs.getColor(R.styleable.TopBarStyle4_topBar4RightBtnTextColor, ContextCompat.getColor(context, R.color.colorWhite));
            // A missing font attribute falls back to a string resource, which initDrawable hands
            // to setCustomFont.
            topBar4TitleTextFont = styledAttrs == null || styledAttrs.getString(R.styleable.TopBarStyle4_topBar4TitleFont) == null ? context.getResources().getString(R.string.font_gotham_black) : styledAttrs.getString(R.styleable.TopBarStyle4_topBar4TitleFont);
            // getDimension returns the size already converted to pixels; -1 marks an absent
            // attribute.
            topBar4TitleTextSize = styledAttrs == null ? -1 : styledAttrs.getDimension(R.styleable.TopBarStyle4_topBar4TitleSize, -1);
            topBar4SubtitleTextSize = topBar4TitleTextSize != -1 ? topBar4SubtitleTextSize * context.getResources().getDisplayMetrics().density : -1;
            topBar4TitleTextAllCaps = styledAttrs == null ? true : styledAttrs.getBoolean(R.styleable.TopBarStyle4_topBar4TitleAllCaps, true);
            topBar4SubtitleTextFont = styledAttrs == null || styledAttrs.getString(R.styleable.TopBarStyle4_topBar4SubtitleFont) == null ? context.getResources().getString(R.string.font_opensans_regular) : styledAttrs.getString(R.styleable.TopBarStyle4_topBar4SubtitleFont);
            // -1 again marks an absent subtitle size, which initDrawable then skips.
            topBar4SubtitleTextSize = styledAttrs == null ? -1 : styledAttrs.getDimension(R.styleable.TopBarStyle4_topBar4SubtitleSize, -1);
            topBar4SubtitleTextAllCaps = styledAttrs == null ? true : styledAttrs.getBoolean(R.styleable.TopBarStyle4_topBar4SubtitleAllCaps, true);
        } finally {
            // Recycling in finally returns the TypedArray even if a cast above throws.
            if (styledAttrs != null) styledAttrs.recycle();
        }

        // Runs after recycle because it only reads the copied fields.
        initDrawable();
    }

    void initDrawable() {

        if (frameTopBarBg != null) {
            frameTopBarBg.setStartColor(topBar4BgColorStart);
            frameTopBarBg.setEndColor(topBar4BgColorEnd);
        }

        // When shown, the icon is tinted with SRC_IN so its opaque pixels take
        // topBar4LeftIconColor.
        if (imgLeftIcon != null) {
            if (topBar4HasLeftIcon) {
                imgLeftIcon.setVisibility(VISIBLE);
                imgLeftIcon.setImageDrawable(topBar4LeftIconId);
                imgLeftIcon.setColorFilter(topBar4LeftIconColor, PorterDuff.Mode.SRC_IN);
            } else {
                imgLeftIcon.setVisibility(GONE);
            }
        }

        // The right slot is exclusive: the icon shows only when the icon flag is set and the text
        // flag is not, the text only in the reverse case, and both flags true or both false hide
        // both. For example the defaults, icon true and text false, show the white close icon and
        // hide the label.
        if (rightButton != null) {
            if (topBar4HasRightIcon && !topBar4HasRightBtnText) {
                imgRightIcon.setVisibility(VISIBLE);

                if (imgRightIcon != null) {
                    imgRightIcon.setImageDrawable(topBar4RightIconId);
                    imgRightIcon.setColorFilter(topBar4RightIconColor, PorterDuff.Mode.SRC_IN);
                }
            } else {
                imgRightIcon.setVisibility(GONE);
            }

            if (rightBtnText != null) {
                if (!topBar4HasRightIcon && topBar4HasRightBtnText) {
                    rightBtnText.setVisibility(VISIBLE);
                    rightBtnText.setText(topBar4RightBtnTextText);
                    rightBtnText.setTextColor(topBar4RightBtnTextColor);
                } else {
                    rightBtnText.setVisibility(GONE);
                }
            }
        }

        // When shown, font, caps and colour are reapplied each call; the size is set only if
        // positive, so the -1 default keeps the layout's size.
        if (txtTitle != null) {
            if (topBar4HasTitle) {
                txtTitle.setVisibility(VISIBLE);
                txtTitle.setText(topBar4TitleText);
                txtTitle.setTextColor(topBar4TitleColor);
                txtTitle.setAllCaps(topBar4TitleTextAllCaps);
                txtTitle.setCustomFont(getContext(), topBar4TitleTextFont);
                if (topBar4TitleTextSize > 0)
                    txtTitle.setTextSize(topBar4TitleTextSize);

            } else {
                txtTitle.setVisibility(GONE);
            }
        }

        // Same pattern as the title, using the subtitle's own font, caps setting and size.
        if (txtSubtitle != null) {
            if (topBar4HasSubtitle) {
                txtSubtitle.setVisibility(VISIBLE);

                txtSubtitle.setText(topBar4SubtitleText);
                txtSubtitle.setTextColor(topBar4SubtitleColor);
                txtSubtitle.setAllCaps(topBar4SubtitleTextAllCaps);
                txtSubtitle.setCustomFont(getContext(), topBar4SubtitleTextFont);
                if (topBar4SubtitleTextSize > 0)
                    txtSubtitle.setTextSize(topBar4SubtitleTextSize);

            } else {
                txtSubtitle.setVisibility(GONE);
            }
        }
    }

    /**
     * Because initDrawable calls setters such as setText and setVisibility, text or visibility set
     * directly on the children from outside is replaced with the attribute values whenever this
     * runs.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initDrawable();
    }
}
