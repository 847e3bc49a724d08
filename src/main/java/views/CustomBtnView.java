/*
 * Builds a composite button from an inflated layout that holds a background image, a text view and
 * an icon image, styled from XML attributes. initialize reads each attribute, or its default,
 * through the public setters. The setters only store the value and call invalidate() and
 * requestLayout(). initDrawable then copies the stored fields onto the three child views. Because
 * onDraw calls initDrawable again, a later setter call is applied on the next draw pass, not at
 * the moment of the call. The getters expose the child views for direct changes.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import br.com.jalmevex.SportsMatch.R;

public class CustomBtnView extends FrameLayout {

    /**
     * Values of the customBtnStyleType attribute. initDrawable picks the empty-border background
     * for 0 and the filled one for any other value.
     */
    public static final int BUTTON_TYPE_EMPTY = 0;
    public static final int BUTTON_TYPE_FILLED = 1;

    private CustomImageView imgBtnBg;
    private CustomTextView txtBtnText;
    private CustomImageView imgBtnIcon;
    private float buttonTxtSize;
    private int buttonStyleType;
    private String buttonText;
    private String buttonCustomFont;
    /**
     * Holds a Drawable despite its name. When it is null, initDrawable leaves the icon view
     * exactly as the layout set it.
     */
    private Drawable buttonIconId;
    private int buttonBgColor;
    private int buttonTxtColor;
    private int buttonIconColor;
    private boolean buttonUsesIcon;
    private boolean buttonAllCaps;

    /**
     * Every setter below follows the same pattern: store the field, then ask for a redraw and
     * relayout. None of them touches the child views, which happens only in initDrawable.
     */
    public void setButtonTxtSize(float buttonTxtSize) {
        this.buttonTxtSize = buttonTxtSize;

        invalidate();
        requestLayout();
    }

    public void setButtonStyleType(int buttonStyleType) {
        this.buttonStyleType = buttonStyleType;

        invalidate();
        requestLayout();
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;

        invalidate();
        requestLayout();
    }

    public void setButtonCustomFont(String buttonCustomFont) {
        this.buttonCustomFont = buttonCustomFont;

        invalidate();
        requestLayout();
    }

    public void setButtonIconId(Drawable buttonIconId) {
        this.buttonIconId = buttonIconId;

        invalidate();
        requestLayout();
    }

    public void setButtonBgColor(int buttonBgColor) {
        this.buttonBgColor = buttonBgColor;

        invalidate();
        requestLayout();
    }

    public void setButtonTxtColor(int buttonTxtColor) {
        this.buttonTxtColor = buttonTxtColor;

        invalidate();
        requestLayout();
    }

    public void setButtonIconColor(int buttonIconColor) {
        this.buttonIconColor = buttonIconColor;

        invalidate();
        requestLayout();
    }

    public void setButtonUsesIcon(boolean buttonUsesIcon) {
        this.buttonUsesIcon = buttonUsesIcon;

        invalidate();
        requestLayout();
    }

    public void setButtonAllCaps(boolean buttonAllCaps) {
        this.buttonAllCaps = buttonAllCaps;

        invalidate();
        requestLayout();
    }


    public CustomBtnView(Context context) {
        super(context);
        initialize(context, null);
    }

    public CustomBtnView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context, attributeSet);
    }

    /**
     * Inflating with this view as parent makes the three children part of this FrameLayout, so
     * findViewById can find them right after. The setters run before initDrawable, so every field
     * holds either the XML value or its default by the time the children are styled.
     */
    void initialize(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.custom_btn_view, this);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CustomBtnView, 0, 0);
        try {
            imgBtnBg = (CustomImageView) findViewById(R.id.imgBtnBg);
            txtBtnText = (CustomTextView) findViewById(R.id.txtBtnText);
            imgBtnIcon = (CustomImageView) findViewById(R.id.imgBtnIcon);

            // -1 marks an unset size. initDrawable skips setTextSize for exactly that value, so
            // the text keeps the size from the layout.
            setButtonTxtSize(attributes == null ? -1 : attributes.getDimension(R.styleable.CustomBtnView_customBtnTextSize, -1));
            setButtonStyleType(attributes == null ? BUTTON_TYPE_FILLED : attributes.getInteger(R.styleable.CustomBtnView_customBtnStyleType, BUTTON_TYPE_FILLED));
            // A missing text becomes "" and a missing font becomes the font_gotham_black string,
            // so the text view never receives null for either.
            setButtonText(attributes == null || attributes.getString(R.styleable.CustomBtnView_customBtnText) == null ? "" : attributes.getString(R.styleable.CustomBtnView_customBtnText));
            setButtonCustomFont(attributes == null || attributes.getString(R.styleable.CustomBtnView_customBtnFont) == null ? context.getString(R.string.font_gotham_black) : attributes.getString(R.styleable.CustomBtnView_customBtnFont));
            setButtonIconId(attributes == null || attributes.getDrawable(R.styleable.CustomBtnView_customBtnIcon) == null ? null : attributes.getDrawable(R.styleable.CustomBtnView_customBtnIcon));
            // Defaults when an attribute is absent: white background, black text and icon, icon
            // off, no all-caps.
            setButtonBgColor(attributes == null ? ContextCompat.getColor(context, R.color.colorWhite) : attributes.getColor(R.styleable.CustomBtnView_customBtnBgColor, ContextCompat.getColor(context, R.color.colorWhite)));
            setButtonTxtColor(attributes == null ? ContextCompat.getColor(context, R.color.colorBlack) : attributes.getColor(R.styleable.CustomBtnView_customBtnTxtColor, ContextCompat.getColor(context, R.color.colorBlack)));
            setButtonIconColor(attributes == null ? ContextCompat.getColor(context, R.color.colorBlack) : attributes.getColor(R.styleable.CustomBtnView_customBtnIconColor, ContextCompat.getColor(context, R.color.colorBlack)));
            setButtonUsesIcon(attributes == null ? false : attributes.getBoolean(R.styleable.CustomBtnView_customBtnUseIcon, false));
            setButtonAllCaps(attributes == null ? false : attributes.getBoolean(R.styleable.CustomBtnView_customBtnIsAllCaps, false));
        } finally {
            attributes.recycle();
        }

        initDrawable();
    }

    /**
     * Every child view is null-checked before use, so a layout lacking one of the ids only skips
     * that part of the styling.
     */
    void initDrawable() {
        if (imgBtnBg != null) {
            Drawable bgDrawable = null;
            // Example: buttonStyleType 1, or an unexpected 5, both reach the default branch and
            // get the filled background.
            switch (buttonStyleType) {
                case BUTTON_TYPE_EMPTY:
                    // mutate() detaches this drawable's state from the resource's shared state,
                    // and newDrawable() builds a new instance from it. The tint below is therefore
                    // set on a drawable that belongs to this button alone.
                    bgDrawable = ContextCompat.getDrawable(getContext(), R.drawable.custom_rectangle_empty_round_border_white).mutate().getConstantState().newDrawable();
                    break;
                default:
                    bgDrawable = ContextCompat.getDrawable(getContext(), R.drawable.custom_rectangle_filled_round_border_white).mutate().getConstantState().newDrawable();
                    break;
            }

            if (bgDrawable != null) {
                // SRC_IN keeps the shape's alpha and replaces its color with buttonBgColor, so the
                // white resource shape takes the configured color.
                bgDrawable.setColorFilter(buttonBgColor, PorterDuff.Mode.SRC_IN);
                imgBtnBg.setBackground(bgDrawable);
            }
        }

        if (txtBtnText != null) {
            txtBtnText.setText(buttonText);
            txtBtnText.setTextColor(buttonTxtColor);
            txtBtnText.setCustomFont(getContext(), buttonCustomFont);
            txtBtnText.setAllCaps(buttonAllCaps);

            if (buttonTxtSize != -1)
                txtBtnText.setTextSize(buttonTxtSize);
        }

        // With no icon drawable this block is skipped, so buttonUsesIcon then has no effect.
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        if (imgBtnIcon != null && buttonIconId != null) {
            if (buttonUsesIcon) {
                imgBtnIcon.setImageDrawable(buttonIconId);
                imgBtnIcon.setColorFilter(buttonIconColor, PorterDuff.Mode.SRC_IN);
                imgBtnIcon.setVisibility(View.VISIBLE);
            } else {
                imgBtnIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reapplies all fields on each draw pass; this is how setter changes reach the child views.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        initDrawable();
    }

    public CustomImageView getImgBtnBg() {
        return imgBtnBg;
    }

    public CustomTextView getTxtBtnText() {
        return txtBtnText;
    }

    public CustomImageView getImgBtnIcon() {
        return imgBtnIcon;
    }
}
