/*
 * Builds a top bar from an inflated layout holding a gradient background, a left icon, a title, a
 * three-part subtitle row and an optional right button. initialize reads the XML attributes once
 * and stores each one, or a default, in a private field. It then recycles the attribute array and
 * calls initDrawable. initDrawable pushes every stored value onto the child views and shows or
 * hides the optional parts. onDraw calls initDrawable again, so whenever a draw pass runs the
 * child views are reset to the stored attribute values. The getters hand out the child views so
 * callers can attach listeners or change them further.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import br.com.jalmevex.SportsMatch.R;

public class TopBarStyle5  extends FrameLayout {

    /**
     * Child views looked up once after inflation. Any of them can be null if the layout lacks the
     * id, which is why initDrawable checks each one before use.
     */
    private GradientBGView frameTopBarBg;
    private CustomImageView imgIcon;
    private CustomTextView txtTitle;
    private LinearLayout frameSubtitle;
    private CustomTextView txtSubtitleFirst;
    private CustomTextView txtSubtitleSecond;
    private CustomTextView txtSubtitleThird;
    private FrameLayout rightButton;
    private CustomImageView imgRightIcon;

    public TopBarStyle5(Context context) {
        super(context);
        initialize(context, null);
    }

    public TopBarStyle5(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Inflation has to come first, because findViewById below only finds children that the
     * inflated layout has added to this view. Every attribute is resolved to a concrete value
     * here, so initDrawable never touches the TypedArray.
     */
    void initialize(Context context, AttributeSet attrs) {
        inflate(context, R.layout.top_bar_style_5_view, this);

        // Resolved before the attribute array is read so they can serve as fallbacks for all the
        // colour attributes below: white for icons and text, light green for the background.
        int colorWhite = ContextCompat.getColor(context, R.color.colorWhite);
        int colorGreenLight = ContextCompat.getColor(context, R.color.colorGreenLight);
        // Style attribute and style resource are both 0, so values come only from the XML tag and
        // the theme, not from a default style.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TopBarStyle5, 0, 0);
        try {
            // Each cast throws ClassCastException if the layout gives that id to a different view
            // type. A missing id yields null instead.
            frameTopBarBg = (GradientBGView) findViewById(R.id.frameTopBarBg);
            imgIcon = (CustomImageView) findViewById(R.id.imgIcon);
            txtTitle = (CustomTextView) findViewById(R.id.txtTitle);
            frameSubtitle = (LinearLayout) findViewById(R.id.frameSubtitle);
            txtSubtitleFirst = (CustomTextView) findViewById(R.id.txtSubtitleFirst);
            txtSubtitleSecond = (CustomTextView) findViewById(R.id.txtSubtitleSecond);
            txtSubtitleThird = (CustomTextView) findViewById(R.id.txtSubtitleThird);
            rightButton = (FrameLayout) findViewById(R.id.rightButton);
            imgRightIcon = (CustomImageView) findViewById(R.id.imgRightIcon);

            // Both gradient ends fall back to the same light green, so with no attributes set the
            // background is one flat colour.
            topBar5BgColorStart = typedArray == null ? colorGreenLight : typedArray.getColor(R.styleable.TopBarStyle5_topBar5BgColorStart, colorGreenLight);
            topBar5BgColorEnd = typedArray == null ? colorGreenLight : typedArray.getColor(R.styleable.TopBarStyle5_topBar5BgColorEnd, colorGreenLight);
            // Reads the drawable twice, once to test for null and once to keep it, and falls back
            // to the logo drawable when the attribute is absent. The same pattern picks the right
            // icon, defaulting to the close drawable, and each font name, defaulting to a string
            // resource.
            topBar5LeftIconId = typedArray != null && typedArray.getDrawable(R.styleable.TopBarStyle5_topBar5LeftIcon) != null ? typedArray.getDrawable(R.styleable.TopBarStyle5_topBar5LeftIcon) : ContextCompat.getDrawable(context, R.drawable.icon_logo);
            topBar5LeftIconColor = typedArray == null ? colorWhite : typedArray.getColor(R.styleable.TopBarStyle5_topBar5LeftIconColor, colorWhite);
            // The right button is shown unless the XML sets this attribute to false.
            topBar5HasRightIcon = typedArray == null ? true : typedArray.getBoolean(R.styleable.TopBarStyle5_topBar5HasRightIcon, true);
            topBar5RightIconId = typedArray != null && typedArray.getDrawable(R.styleable.TopBarStyle5_topBar5RightIcon) != null ? typedArray.getDrawable(R.styleable.TopBarStyle5_topBar5RightIcon) : ContextCompat.getDrawable(context, R.drawable.close);
            topBar5RightIconColor = typedArray == null ? colorWhite : typedArray.getColor(R.styleable.TopBarStyle5_topBar5RightIconColor, colorWhite);
            topBar5HasTitle = typedArray == null ? true : typedArray.getBoolean(R.styleable.TopBarStyle5_topBar5HasTitle, true);
            topBar5TitleColor = typedArray == null ? colorWhite : typedArray.getColor(R.styleable.TopBarStyle5_topBar5TitleColor, colorWhite);
            // When the array exists but the attribute is unset, getString returns null, not the
            // empty string of the other branch. Every text field below therefore may hold null.
            topBar5TitleText = typedArray == null ? "" : typedArray.getString(R.styleable.TopBarStyle5_topBar5TitleText);
            topBar5HasSubtitle = typedArray == null ? false : typedArray.getBoolean(R.styleable.TopBarStyle5_topBar5HasSubtitle, false);
            topBar5TitleTextFont = typedArray != null && typedArray.getString(R.styleable.TopBarStyle5_topBar5TitleFont) != null ? typedArray.getString(R.styleable.TopBarStyle5_topBar5TitleFont) : context.getResources().getString(R.string.font_gotham_black);
            // -1 is a marker meaning no size was given. initDrawable only applies sizes greater
            // than 0, so with -1 the size from the inflated layout stays.
            topBar5TitleTextSize = typedArray == null ? -1 : typedArray.getDimension(R.styleable.TopBarStyle5_topBar5TitleSize, -1);
            topBar5TitleTextAllCaps = typedArray == null ? true : typedArray.getBoolean(R.styleable.TopBarStyle5_topBar5TitleAllCaps, true);

            // The three subtitle lines repeat the same five attributes each: text, colour, font
            // defaulting to the regular font string, size with the -1 marker, and all-caps
            // defaulting to true.
            topBar5SubtitleFirstText = typedArray == null ? "" : typedArray.getString(R.styleable.TopBarStyle5_topBar5SubtitleFirstText);
            topBar5SubtitleFirstColor = typedArray == null ? colorWhite : typedArray.getColor(R.styleable.TopBarStyle5_topBar5SubtitleFirstColor, colorWhite);
            topBar5SubtitleFirstTextFont = typedArray != null && typedArray.getString(R.styleable.TopBarStyle5_topBar5SubtitleFirstFont) != null ? typedArray.getString(R.styleable.TopBarStyle5_topBar5SubtitleFirstFont) : context.getResources().getString(R.string.font_opensans_regular);
            topBar5SubtitleFirstTextSize = typedArray == null ? -1 : typedArray.getDimension(R.styleable.TopBarStyle5_topBar5SubtitleFirstSize, -1);
            topBar5SubtitleFirstTextAllCaps = typedArray == null ? true : typedArray.getBoolean(R.styleable.TopBarStyle5_topBar5SubtitleFirstAllCaps, true);

            topBar5SubtitleSecondText = typedArray == null ? "" : typedArray.getString(R.styleable.TopBarStyle5_topBar5SubtitleSecondText);
            topBar5SubtitleSecondColor = typedArray == null ? colorWhite : typedArray.getColor(R.styleable.TopBarStyle5_topBar5SubtitleSecondColor, colorWhite);
            topBar5SubtitleSecondTextFont = typedArray != null && typedArray.getString(R.styleable.TopBarStyle5_topBar5SubtitleSecondFont) != null ? typedArray.getString(R.styleable.TopBarStyle5_topBar5SubtitleSecondFont) : context.getResources().getString(R.string.font_opensans_regular);
            topBar5SubtitleSecondTextSize = typedArray == null ? -1 : typedArray.getDimension(R.styleable.TopBarStyle5_topBar5SubtitleSecondSize, -1);
            topBar5SubtitleSecondTextAllCaps = typedArray == null ? true : typedArray.getBoolean(R.styleable.TopBarStyle5_topBar5SubtitleSecondAllCaps, true);

            topBar5SubtitleThirdText = typedArray == null ? "" : typedArray.getString(R.styleable.TopBarStyle5_topBar5SubtitleThirdText);
            topBar5SubtitleThirdColor = typedArray == null ? colorWhite : typedArray.getColor(R.styleable.TopBarStyle5_topBar5SubtitleThirdColor, colorWhite);
            topBar5SubtitleThirdTextFont = typedArray != null && typedArray.getString(R.styleable.TopBarStyle5_topBar5SubtitleThirdFont) != null ? typedArray.getString(R.styleable.TopBarStyle5_topBar5SubtitleThirdFont) : context.getResources().getString(R.string.font_opensans_regular);
            topBar5SubtitleThirdTextSize = typedArray == null ? -1 : typedArray.getDimension(R.styleable.TopBarStyle5_topBar5SubtitleThirdSize, -1);
            topBar5SubtitleThirdTextAllCaps = typedArray == null ? true : typedArray.getBoolean(R.styleable.TopBarStyle5_topBar5SubtitleThirdAllCaps, true);

        } finally {
            // Recycling sits in finally so the array goes back to the framework even if a cast
            // above throws.
            if (typedArray != null)
                typedArray.recycle();
        }
        // Runs after the array is recycled; from here on only the stored fields are used.
        initDrawable();
    }

    /**
     * Copies the stored fields onto the children and sets their visibility. It is safe to call
     * repeatedly because every call sets the same values again, and onDraw relies on this.
     */
    void initDrawable() {
        if (frameTopBarBg != null) {
            frameTopBarBg.setStartColor(topBar5BgColorStart);
            frameTopBarBg.setEndColor(topBar5BgColorEnd);
        }
        if (imgIcon != null) {
            // The left icon has no visibility flag and is made visible on every call.
            imgIcon.setVisibility(View.VISIBLE);
            imgIcon.setImageDrawable(topBar5LeftIconId);
            // SRC_IN keeps the icon's alpha shape and replaces its colours with the tint. With the
            // white default, every opaque pixel of the logo becomes white.
            imgIcon.setColorFilter(topBar5LeftIconColor, PorterDuff.Mode.SRC_IN);
        }
        if (rightButton != null) {
            // When the flag is false the whole button frame is GONE, so it takes no space and the
            // icon inside is left untouched.
            if (topBar5HasRightIcon) {
                rightButton.setVisibility(View.VISIBLE);
                if (imgRightIcon != null) {
                    imgRightIcon.setImageDrawable(topBar5RightIconId);
                    imgRightIcon.setColorFilter(topBar5RightIconColor, PorterDuff.Mode.SRC_IN);
                }
            }
            else {
                rightButton.setVisibility(View.GONE);
            }
        }
        if (txtTitle != null) {
            if (topBar5HasTitle) {
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(topBar5TitleText);
                txtTitle.setTextColor(topBar5TitleColor);
                txtTitle.setAllCaps(topBar5TitleTextAllCaps);
                txtTitle.setCustomFont(getContext(), topBar5TitleTextFont);
                // Example: with no size attribute the field holds -1, the test fails and the
                // layout's text size is kept. Any positive dimension read from XML is passed on.
                if (topBar5TitleTextSize > 0)
                    txtTitle.setTextSize(topBar5TitleTextSize);
            }
            else {
                txtTitle.setVisibility(View.GONE);
            }
        }
        if (frameSubtitle != null) {
            // The subtitle row is hidden by default because its flag defaults to false.
            if (topBar5HasSubtitle) {
                frameSubtitle.setVisibility(View.VISIBLE);
                // When the row is shown, all three lines are made visible whether or not their
                // text was set, so an unset line shows as whatever the text view does with a null
                // text.
                if (txtSubtitleFirst != null) {
                    txtSubtitleFirst.setVisibility(View.VISIBLE);
                    txtSubtitleFirst.setText(topBar5SubtitleFirstText);
                    txtSubtitleFirst.setTextColor(topBar5SubtitleFirstColor);
                    txtSubtitleFirst.setAllCaps(topBar5SubtitleFirstTextAllCaps);
                    txtSubtitleFirst.setCustomFont(getContext(), topBar5SubtitleFirstTextFont);
                    if (topBar5SubtitleFirstTextSize > 0)
                        txtSubtitleFirst.setTextSize(topBar5SubtitleFirstTextSize);
                }

                if (txtSubtitleSecond != null) {
                    txtSubtitleSecond.setVisibility(View.VISIBLE);
                    txtSubtitleSecond.setText(topBar5SubtitleSecondText);
                    txtSubtitleSecond.setTextColor(topBar5SubtitleSecondColor);
                    txtSubtitleSecond.setAllCaps(topBar5SubtitleSecondTextAllCaps);
                    txtSubtitleSecond.setCustomFont(getContext(), topBar5SubtitleSecondTextFont);
                    if (topBar5SubtitleSecondTextSize > 0)
                        txtSubtitleSecond.setTextSize(topBar5SubtitleSecondTextSize);
                }

                if (txtSubtitleThird != null) {
                    txtSubtitleThird.setVisibility(View.VISIBLE);
                    txtSubtitleThird.setText(topBar5SubtitleThirdText);
                    txtSubtitleThird.setTextColor(topBar5SubtitleThirdColor);
                    txtSubtitleThird.setAllCaps(topBar5SubtitleThirdTextAllCaps);
                    txtSubtitleThird.setCustomFont(getContext(), topBar5SubtitleThirdTextFont);
                    if (topBar5SubtitleThirdTextSize > 0)
                        txtSubtitleThird.setTextSize(topBar5SubtitleThirdTextSize);
                }
            }
            else {
                frameSubtitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reapplies the stored attributes on each draw pass. A colour, text or visibility that a
     * caller set on a child through a getter is overwritten by initDrawable the next time this
     * runs.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initDrawable();
    }

    /**
     * Filled once in initialize from the XML attributes or their defaults. Nothing in this class
     * writes them afterwards, so initDrawable always reapplies the same values.
     */
    private int topBar5BgColorStart;
    private int topBar5BgColorEnd;
    private Drawable topBar5LeftIconId;
    private int topBar5LeftIconColor;
    private boolean topBar5HasRightIcon;
    private Drawable topBar5RightIconId;
    private int topBar5RightIconColor;
    private int topBar5TitleColor;
    private boolean topBar5HasTitle;
    private String topBar5TitleText;
    private boolean topBar5HasSubtitle;
    private String topBar5TitleTextFont;
    private float topBar5TitleTextSize;
    private boolean topBar5TitleTextAllCaps;
    private String topBar5SubtitleFirstText;
    private int topBar5SubtitleFirstColor;
    private String topBar5SubtitleFirstTextFont;
    private float topBar5SubtitleFirstTextSize;
    private boolean topBar5SubtitleFirstTextAllCaps;
    private String topBar5SubtitleSecondText;
    private int topBar5SubtitleSecondColor;
    private String topBar5SubtitleSecondTextFont;
    private float topBar5SubtitleSecondTextSize;
    private boolean topBar5SubtitleSecondTextAllCaps;
    private String topBar5SubtitleThirdText;
    private int topBar5SubtitleThirdColor;
    private String topBar5SubtitleThirdTextFont;
    private float topBar5SubtitleThirdTextSize;
    private boolean topBar5SubtitleThirdTextAllCaps;

    /**
     * The getters return the live child views, not copies. Any property that initDrawable sets on
     * them is reset on the next draw.
     */
    public GradientBGView getFrameTopBarBg() {
        return frameTopBarBg;
    }

    public CustomImageView getImgIcon() {
        return imgIcon;
    }

    public CustomTextView getTxtTitle() {
        return txtTitle;
    }

    public LinearLayout getFrameSubtitle() {
        return frameSubtitle;
    }

    public CustomTextView getTxtSubtitleFirst() {
        return txtSubtitleFirst;
    }

    public CustomTextView getTxtSubtitleSecond() {
        return txtSubtitleSecond;
    }

    public CustomTextView getTxtSubtitleThird() {
        return txtSubtitleThird;
    }

    public FrameLayout getRightButton() {
        return rightButton;
    }

    public CustomImageView getImgRightIcon() {
        return imgRightIcon;
    }
}
