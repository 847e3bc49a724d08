/*
 * Composite top bar that inflates its own layout, reads the TopBarStyle1 XML attributes into
 * fields, and then pushes those values onto the inflated child views. Both constructors call
 * initialize, which looks up the children, resolves each attribute with a resource default,
 * recycles the TypedArray and finally calls initDrawable, so initDrawable relies on the fields
 * being filled first. The close and right-button containers are exposed through getters so callers
 * can attach behaviour after construction.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import br.com.jalmevex.SportsMatch.R;

/**
 * Top bar com título no centro, ícone opcional e botão opcional à direita.
 */

@SuppressWarnings("unused")
public class TopBarStyle1 extends FrameLayout {

    /**
     * Children of the inflated layout; any may be null if the layout lacks that id, which is why
     * initDrawable checks each one before use.
     */
    private GradientBGView frameTopBar1Bg;
    private FrameLayout btnClose;
    private CustomTextView txtTitle;
    private FrameLayout btnRight;
    private CustomTextView txtBtnRight;
    private CustomImageView imgRightIcon;

    /**
     * Values resolved once in initialize and read only by initDrawable, so changing them later has
     * no visible effect unless initDrawable runs again.
     */
    private String topBar1Title;
    private boolean topBar1UpperCase;
    private int topBar1TitleColor;
    private int topBar1BgColorStart;
    private int topBar1BgColorEnd;
    private boolean topBar1HasRightIcon;
    private int topBar1RightIconColor;
    /**
     * Holds the drawable itself rather than a resource id, falling back to the close drawable when
     * the attribute is absent.
     */
    private Drawable topBar1RightIconId;
    private boolean topBar1HasRightButton;
    private String topBar1RightButtonText;
    private int topBar1RightButtonColor;
    private boolean topBar1RightButtonTextAllCaps;

    /**
     * Programmatic constructor: with null attrs every field takes its default, giving an empty
     * upper-case white title, a hidden close container and the right button left as the layout
     * defines it.
     */
    public TopBarStyle1(Context context) {
        super(context);
        initialize(context, null);
    }

    public TopBarStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Inflation must come first because the findViewById calls below search the views it attaches
     * to this FrameLayout.
     */
    void initialize(Context context, AttributeSet attrs) {
        inflate(context, R.layout.top_bar_style_1_view, this);
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TopBarStyle1, 0, 0);

        try {
            frameTopBar1Bg = (GradientBGView) findViewById(R.id.frameTopBarBg);
            btnClose = (FrameLayout) findViewById(R.id.btnClose);
            txtTitle = (CustomTextView) findViewById(R.id.txtTitle);
            btnRight = (FrameLayout) findViewById(R.id.btnRight);
            txtBtnRight = (CustomTextView) findViewById(R.id.txtBtnRight);
            imgRightIcon = (CustomImageView) findViewById(R.id.imgRightIcon);

            // A missing title attribute yields an empty string rather than null, so setText always
            // receives a real string.
            topBar1Title = styledAttrs == null || styledAttrs.getString(R.styleable.TopBarStyle1_topBar1Title) == null ? "" : styledAttrs.getString(R.styleable.TopBarStyle1_topBar1Title);
            topBar1TitleColor = styledAttrs == null ? ContextCompat.getColor(context, R.color.colorWhite) : styledAttrs.getColor(R.styleable.TopBarStyle1_topBar1TitleColor, ContextCompat.getColor(context, R.color.colorWhite));
            topBar1BgColorStart = styledAttrs == null ? ContextCompat.getColor(context, R.color.colorTopBar6UpperFirst) : styledAttrs.getColor(R.styleable.TopBarStyle1_topBar1BgColorStart, ContextCompat.getColor(context, R.color.colorTopBar6UpperFirst));
            topBar1BgColorEnd = styledAttrs == null ? ContextCompat.getColor(context, R.color.colorTopBar6UpperSecond) : styledAttrs.getColor(R.styleable.TopBarStyle1_topBar1BgColorEnd, ContextCompat.getColor(context, R.color.colorTopBar6UpperSecond));
            // Defaults: title upper-cased, right icon and right button off, button text not forced
            // to caps; colours default to white except the two gradient ends.
            topBar1UpperCase = styledAttrs == null ? true : styledAttrs.getBoolean(R.styleable.TopBarStyle1_topBar1UpperCase, true);
            topBar1HasRightIcon = styledAttrs == null ? false : styledAttrs.getBoolean(R.styleable.TopBarStyle1_topBar1HasRightIcon, false);
            topBar1RightIconColor = styledAttrs == null ? ContextCompat.getColor(context, R.color.colorWhite) : styledAttrs.getColor(R.styleable.TopBarStyle1_topBar1RightIconColor, ContextCompat.getColor(context, R.color.colorWhite));
            topBar1RightIconId = styledAttrs == null || styledAttrs.getDrawable(R.styleable.TopBarStyle1_topBar1RightIcon) == null ? ContextCompat.getDrawable(getContext(), R.drawable.close) : styledAttrs.getDrawable(R.styleable.TopBarStyle1_topBar1RightIcon);
            topBar1HasRightButton = styledAttrs == null ? false : styledAttrs.getBoolean(R.styleable.TopBarStyle1_topBar1HasRightButton, false);
            topBar1RightButtonText = styledAttrs == null || styledAttrs.getString(R.styleable.TopBarStyle1_topBar1RightButtonText) == null ? "" : styledAttrs.getString(R.styleable.TopBarStyle1_topBar1RightButtonText);
            topBar1RightButtonColor = styledAttrs == null ? ContextCompat.getColor(context, R.color.colorWhite) : styledAttrs.getColor(R.styleable.TopBarStyle1_topBar1RightButtonColor, ContextCompat.getColor(context, R.color.colorWhite));
            topBar1RightButtonTextAllCaps = styledAttrs == null ? false : styledAttrs.getBoolean(R.styleable.TopBarStyle1_topBar1RightButtonTextAllCaps, false);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the casts above throws.
            if (styledAttrs != null) styledAttrs.recycle();
        }

        // Runs after recycle because it only reads the copied fields, never the TypedArray.
        initDrawable();
    }

    void initDrawable() {

        if (txtTitle != null) {
            txtTitle.setText(topBar1Title);
            txtTitle.setTextColor(topBar1TitleColor);
            txtTitle.setAllCaps(topBar1UpperCase);
        }

        if (frameTopBar1Bg != null) {
            frameTopBar1Bg.setStartColor(topBar1BgColorStart);
            frameTopBar1Bg.setEndColor(topBar1BgColorEnd);
        }

        // SRC_IN tinting keeps only the icon's alpha shape, so every opaque pixel takes
        // topBar1RightIconColor.
        if (btnClose != null && imgRightIcon != null) {
            if (topBar1HasRightIcon) {
                btnClose.setVisibility(VISIBLE);

                imgRightIcon.setImageDrawable(topBar1RightIconId);
                imgRightIcon.setColorFilter(topBar1RightIconColor, PorterDuff.Mode.SRC_IN);

            } else {
                btnClose.setVisibility(GONE);
            }
        }

        // Only ever switches the button on; when the flag is false nothing is touched, so its
        // visibility stays whatever the inflated layout gives it.
        if (btnRight != null && txtBtnRight != null && topBar1HasRightButton) {
            btnRight.setVisibility(VISIBLE);

            txtBtnRight.setText(topBar1RightButtonText);
            txtBtnRight.setTextColor(topBar1RightButtonColor);
            txtBtnRight.setAllCaps(topBar1RightButtonTextAllCaps);
        }
    }

    /**
     * Returns the live child, so listeners or changes set through it act on the displayed bar.
     */
    @SuppressWarnings("unused")
    public FrameLayout getBtnClose() {
        return btnClose;
    }

    @SuppressWarnings("unused")
    public CustomTextView getTxtTitle() {
        return txtTitle;
    }

    @SuppressWarnings("unused")
    public FrameLayout getBtnRight() {
        return btnRight;
    }

    @SuppressWarnings("unused")
    public CustomTextView getTxtBtnRight() {
        return txtBtnRight;
    }

}
