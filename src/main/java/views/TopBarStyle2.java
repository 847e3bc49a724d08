/*
 * Inflates its layout into itself, looks up four child views, then styles them from the
 * TopBarStyle2 attributes, falling back to fixed colours, a close icon and an empty title. Callers
 * use the getters to attach click handling to the left button or to change the icon and title
 * later. Only the gradient background has no getter.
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
 * Top bar with a left button (an icon, used for back or close) and a centred title over a
 * gradient, styled through the TopBarStyle2 attributes.
 */
public class TopBarStyle2 extends FrameLayout {

    private GradientBGView frameTopBarBg;
    private FrameLayout leftButton;
    private CustomImageView imgLeftIcon;
    private CustomTextView txtTitle;

    /**
     * With no AttributeSet every attribute is missing, so all the defaults below apply.
     */
    public TopBarStyle2(Context context) {
        super(context);
        initialize(context, null);
    }

    public TopBarStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    void initialize(Context context, AttributeSet attrs) {
        // Must run before the lookups, since the ids exist only once the layout has been inflated
        // into this view.
        inflate(context, R.layout.top_bar_style_2_view, this);

        frameTopBarBg = (GradientBGView) findViewById(R.id.frameTopBarBg);
        leftButton = (FrameLayout) findViewById(R.id.leftButton);
        imgLeftIcon = (CustomImageView) findViewById(R.id.imgLeftIcon);
        txtTitle = (CustomTextView) findViewById(R.id.txtTitle);

        int colorWhite = ContextCompat.getColor(context, R.color.colorWhite);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TopBarStyle2, 0, 0);
        try {
            frameTopBarBg.setStartColor(attributes.getColor(R.styleable.TopBarStyle2_topBar2BgColorStart, ContextCompat.getColor(context, R.color.colorTopBar6UpperFirst)));
            frameTopBarBg.setEndColor(attributes.getColor(R.styleable.TopBarStyle2_topBar2BgColorEnd, ContextCompat.getColor(context, R.color.colorTopBar6UpperSecond)));

            Drawable leftIcon = attributes.getDrawable(R.styleable.TopBarStyle2_topBar2LeftIcon);
            // A missing topBar2LeftIcon attribute falls back to the close drawable.
            imgLeftIcon.setImageDrawable(leftIcon != null ? leftIcon : ContextCompat.getDrawable(context, R.drawable.close));
            // SRC_IN recolours the icon but keeps its shape; the colour is white unless
            // topBar2LeftIconColor is given.
            imgLeftIcon.setColorFilter(attributes.getColor(R.styleable.TopBarStyle2_topBar2LeftIconColor, colorWhite), PorterDuff.Mode.SRC_IN);

            String title = attributes.getString(R.styleable.TopBarStyle2_topBar2Title);
            // An absent title becomes an empty string, so the text view shows nothing.
            txtTitle.setText(title != null ? title : "");
            txtTitle.setTextColor(attributes.getColor(R.styleable.TopBarStyle2_topBar2TitleColor, colorWhite));
        } finally {
            attributes.recycle();
        }
    }

    public FrameLayout getLeftButton() {
        return leftButton;
    }

    public CustomImageView getImgLeftIcon() {
        return imgLeftIcon;
    }

    public CustomTextView getTxtTitle() {
        return txtTitle;
    }
}
