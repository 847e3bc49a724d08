/*
 * Shows the signed-in user's profile header: portrait, nickname, rank, score and coins, plus a
 * back button, a settings group and an edit-picture label. initialize finds the child views, reads
 * three visibility flags from XML, wires the ranking button to open the ranking screen and then
 * calls initDrawable. initDrawable applies the flags and calls UpdateTopBarInfo, which fills the
 * portrait and counters from the static user data. The public flag setters go through the same
 * initDrawable path, so each change also reloads the user info.
 */
package views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.jalmevex.SportsMatch.R;
import br.com.jalmevex.SportsMatch.RankingActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import informations.UserInformation;

import utils.RoundImage;

public class TopBarStyle6  extends FrameLayout {

    /**
     * Child views found once after inflation; null for any id the layout lacks.
     */
    private ImageView imgPortrait;
    private CustomTextView txtEditPicture;
    private FrameLayout btnEditPicture;
    private CustomTextView txtUserName;
    private FrameLayout btnBack;
    private CustomTextView txtRanking;
    private CustomTextView txtScore;
    private CustomTextView txtCoins;
    private LinearLayout frameSettings;
    private FrameLayout btnSettings;
    private FrameLayout btnSports;
    private LinearLayout btnRanking;
    private CustomImageView imgSideMenu;

    public CustomImageView getImgSideMenu() {
        return imgSideMenu;
    }

    /**
     * Only swaps the stored reference. The new view is not added to this layout, and
     * getImgSideMenu returns it from then on.
     */
    public void setImgSideMenu(CustomImageView imgSideMenu) {
        this.imgSideMenu = imgSideMenu;
        invalidate();
        requestLayout();
    }

    /**
     * These setters store flags and apply them through initDrawable, which also refreshes the
     * user info.
     */
    public void setTopBar6ShowBackBtn(boolean topBar6ShowBackBtn) {
        this.topBar6ShowBackBtn = topBar6ShowBackBtn;
        // The field must be set before this call, because initDrawable reads it. The call also
        // reloads the portrait and counters as a side effect.
        initDrawable();
        invalidate();
        requestLayout();
    }

    public void setTopBar6ShowSettingsFrame(boolean topBar6ShowSettingsFrame) {
        this.topBar6ShowSettingsFrame = topBar6ShowSettingsFrame;
        initDrawable();
        invalidate();
        requestLayout();
    }

    public void setTopBar6ShowEditPictureBtn(boolean topBar6ShowEditPictureBtn) {
        this.topBar6ShowEditPictureBtn = topBar6ShowEditPictureBtn;
        initDrawable();
        invalidate();
        requestLayout();
    }

    public TopBarStyle6(Context context) {
        super(context);
        initialize(context, null);
    }

    public TopBarStyle6(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Inflate first so the findViewById lookups below can find the layout's children.
     */
    void initialize(Context context, AttributeSet attrs) {
        inflate(context, R.layout.top_bar_style_6_view, this);

        // Style attribute and style resource are 0, so the flags come only from the XML tag and
        // the theme.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TopBarStyle6, 0, 0);
        try {
            imgPortrait = (ImageView) findViewById(R.id.imgPortrait);
            txtEditPicture = (CustomTextView) findViewById(R.id.txtEditPicture);
            btnEditPicture = (FrameLayout) findViewById(R.id.btnEditPicture);
            txtUserName = (CustomTextView) findViewById(R.id.txtUserName);
            btnBack = (FrameLayout) findViewById(R.id.btnBack);
            txtRanking = (CustomTextView) findViewById(R.id.txtRanking);
            txtScore = (CustomTextView) findViewById(R.id.txtScore);
            txtCoins = (CustomTextView) findViewById(R.id.txtCoins);
            frameSettings = (LinearLayout) findViewById(R.id.frameSettings);
            btnSettings = (FrameLayout) findViewById(R.id.btnSettings);
            btnSports = (FrameLayout) findViewById(R.id.btnSports);
            btnRanking = (LinearLayout) findViewById(R.id.btnRanking);
            imgSideMenu = (CustomImageView) findViewById(R.id.imgSideMenu);

            // Defaults: back hidden, settings shown, edit-picture label hidden. The flags are set
            // directly; initDrawable below applies them once.
            topBar6ShowBackBtn = typedArray == null ? false : typedArray.getBoolean(R.styleable.TopBarStyle6_topBar6ShowBackBtn, false);
            topBar6ShowSettingsFrame = typedArray == null ? true : typedArray.getBoolean(R.styleable.TopBarStyle6_topBar6ShowSettingsFrame, true);
            topBar6ShowEditPictureBtn = typedArray == null ? false : typedArray.getBoolean(R.styleable.TopBarStyle6_topBar6ShowEditPictureBtn, false);

            // Attached only when the layout has a ranking button. A tap starts the ranking screen
            // through CallRanking.
            if (btnRanking != null) {
                btnRanking.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallRanking();
                    }
                });
            }

        } finally {
            // Recycled in finally so the array is released even if a cast above throws.
            if (typedArray != null)
                typedArray.recycle();
        }
        // Runs at construction, so building this view outside the layout editor starts the
        // portrait load and reads the user data right away.
        initDrawable();
    }

    void initDrawable() {
        // Back button and settings frame are mutually exclusive, and each needs the other flag
        // off. With back true and settings false, only back shows. With both true or both false,
        // both are GONE. Neither visibility is changed unless both views exist.
        if (frameSettings != null && btnBack != null) {
            btnBack.setVisibility(topBar6ShowBackBtn && !topBar6ShowSettingsFrame ? View.VISIBLE : View.GONE);
            frameSettings.setVisibility(topBar6ShowSettingsFrame && !topBar6ShowBackBtn ? View.VISIBLE : View.GONE);
        }
        if (txtEditPicture != null) {
            txtEditPicture.setVisibility(topBar6ShowEditPictureBtn ? View.VISIBLE : View.GONE);
        }

        // Called on every initDrawable run, so any flag setter also triggers a fresh image request
        // and text update.
        UpdateTopBarInfo();
    }


    /**
     * Set from XML in initialize or through the public setters, and read only by initDrawable.
     */
    private boolean topBar6ShowBackBtn;
    private boolean topBar6ShowSettingsFrame;
    private boolean topBar6ShowEditPictureBtn;

    public ImageView getImgPortrait() {
        return imgPortrait;
    }

    public CustomTextView getTxtEditPicture() {
        return txtEditPicture;
    }

    public FrameLayout getBtnEditPicture() {
        return btnEditPicture;
    }

    public CustomTextView getTxtUserName() {
        return txtUserName;
    }

    public FrameLayout getBtnBack() {
        return btnBack;
    }

    public CustomTextView getTxtRanking() {
        return txtRanking;
    }

    public CustomTextView getTxtScore() {
        return txtScore;
    }

    public CustomTextView getTxtCoins() {
        return txtCoins;
    }

    public LinearLayout getFrameSettings() {
        return frameSettings;
    }

    public FrameLayout getBtnSettings() {
        return btnSettings;
    }

    public FrameLayout getBtnSports() {
        return btnSports;
    }

    public LinearLayout getBtnRanking() {
        return btnRanking;
    }

    /**
     * Does nothing in the layout editor's preview, where isInEditMode is true, so the static user
     * data is not read there. Otherwise getImgPortrait and the text getters must return non-null
     * views, since they are used without checks.
     */
    public void UpdateTopBarInfo() {
        if (!isInEditMode()) {
            // Clears the old bitmap first so the previous portrait does not stay visible while the
            // new request loads.
            getImgPortrait().setImageBitmap(null);
            // Builds the address by appending the user's image name to a fixed base path and crops
            // the result with RoundImage before showing it.
            Picasso.with(getContext())
                    .load("http://images.example/Content/images/" + UserInformation.getUserData().getImage())
                    .transform(new RoundImage())
                    .into(getImgPortrait(), new Callback() {

                        @Override
                        public void onSuccess() {
                        }

                        // On a failed download the bundled avatar drawable is loaded instead, with
                        // the same round transform so it matches a successful load.
                        @Override
                        public void onError() {
                            // fall back to the default avatar
                            Picasso.with(getContext()).load(R.drawable.avatar)
                                    .transform(new RoundImage())
                                    .into(getImgPortrait());
                        }
                    });

            // Rank, score and coins are turned into text with String.valueOf before display.
            getTxtRanking().setText(String.valueOf(UserInformation.getUserData().getRank()));
            getTxtScore().setText(String.valueOf(UserInformation.getUserData().getScore()));
            getTxtCoins().setText(String.valueOf(UserInformation.getUserData().getCoins()));
            getTxtUserName().setText(String.valueOf(UserInformation.getUserData().getNickname()));
        }
    }

    /**
     * Starts the ranking screen from this view's context with a plain explicit intent and no extra
     * flags.
     */
    void CallRanking () {
        Intent newIntent = new Intent(getContext(), RankingActivity.class);
        getContext().startActivity(newIntent);
    }
}
