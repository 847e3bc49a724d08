package views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import br.com.jalmevex.SportsMatch.R;

/**
 * One row of a player's stats column: a title, then the player's position, a bar filled to a
 * percentage and the value. The colour comes from the layout passed in (custom_stats_bar_green,
 * _blue or _red), which must hold the ids read here. A header row shows only its title; a text row
 * shows a text in place of the bar and value. The left column's bars fill towards the centre,
 * from the right.
 */
public class CustomStatsBarView extends FrameLayout {

    public CustomStatsBarView(Context context, boolean isLeftColumn, String title, String position, String value,
                              int fillPercent, int layoutResId, boolean isHeader, boolean isTxtBar, String txt) {
        super(context);
        inflate(context, layoutResId, this);

        CustomTextView txtStatsTitle = (CustomTextView) findViewById(R.id.txtStatsTitle);
        LinearLayout frameStatsBar = (LinearLayout) findViewById(R.id.frameStatsBar);
        CustomTextView txtStatsPosition = (CustomTextView) findViewById(R.id.txtStatsPosition);
        LinearLayout frameStatsTrack = (LinearLayout) findViewById(R.id.frameStatsTrack);
        View viewStatsFill = findViewById(R.id.viewStatsFill);
        CustomTextView txtStatsValue = (CustomTextView) findViewById(R.id.txtStatsValue);
        CustomTextView txtStatsTxt = (CustomTextView) findViewById(R.id.txtStatsTxt);

        int side = isLeftColumn ? Gravity.RIGHT : Gravity.LEFT;
        txtStatsTitle.setText(title);
        txtStatsTitle.setGravity(side);
        txtStatsTxt.setGravity(side);

        if (isHeader) {
            frameStatsBar.setVisibility(GONE);
            txtStatsTxt.setVisibility(GONE);
        } else if (isTxtBar) {
            frameStatsBar.setVisibility(GONE);
            txtStatsTxt.setVisibility(VISIBLE);
            txtStatsTxt.setText(txt);
        } else {
            txtStatsTxt.setVisibility(GONE);
            txtStatsPosition.setText(position);
            txtStatsValue.setText(value);

            // The track's weightSum is 100, so the fill's weight is its share of the width. The
            // percentage comes unchecked from the callers (below 0 for an inverted stat above its
            // maximum, huge when a maximum is 0), hence the clamp.
            LinearLayout.LayoutParams fillParams = (LinearLayout.LayoutParams) viewStatsFill.getLayoutParams();
            fillParams.weight = Math.max(0, Math.min(100, fillPercent));
            viewStatsFill.setLayoutParams(fillParams);
            frameStatsTrack.setGravity(side | Gravity.CENTER_VERTICAL);
        }
    }
}
