/*
 * Renders ranking rows with the position, a round portrait, the name and the score. The row
 * background is a left-to-right two-colour gradient. The current user's row, matched against
 * UserInformation, shows an extra "your position" frame. Ranks 1 to 3 get gold, silver and bronze
 * gradients and white text. Other rows alternate white and light gray with black text. The current
 * user's row gets its own gradient when it is at list index 3 or later. Row taps go to the hosting
 * Activity through IUserRankingSelection.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.jalmevex.SportsMatch.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import informations.UserInformation;

import interfaces.IUserRankingSelection;

import java.util.ArrayList;
import java.util.List;

import listitems.RankingListItem;

import utils.RoundImage;

import views.CustomTextView;

public class RankingListItemAdapter extends ArrayAdapter<RankingListItem> {

    List<RankingListItem> data = new ArrayList<>();
    IUserRankingSelection userRankingSelectionCallback = null;

    int layoutResourceId;
    Context context;

    public RankingListItemAdapter(Context context, int layoutResourceId, List<RankingListItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        // The context must also implement IUserRankingSelection, or this cast throws
        // ClassCastException.
        userRankingSelectionCallback = (IUserRankingSelection)context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RankingListItemHolder holder = null;

        // With no recycled view, the row is inflated and its child views are stored in a holder on
        // the tag, so reused rows skip findViewById.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RankingListItemHolder();
            holder.bg = (LinearLayout)row.findViewById(R.id.bg);

            holder.txtRankUserPosition = (CustomTextView) row.findViewById(R.id.txtRankUserPosition);
            holder.imgRankUserPortrait = (ImageView)row.findViewById(R.id.imgRankUserPortrait);
            holder.txtRankUserName = (CustomTextView) row.findViewById(R.id.txtRankUserName);
            holder.txtRankUserScore = (CustomTextView) row.findViewById(R.id.txtRankUserScore);

            holder.frameYourPosition = (LinearLayout) row.findViewById(R.id.frameYourPosition);
            holder.frameLine1 = (FrameLayout)row.findViewById(R.id.frameLine1);
            holder.txtYourPosition = (CustomTextView) row.findViewById(R.id.txtYourPosition);
            holder.frameLine2 = (FrameLayout)row.findViewById(R.id.frameLine2);

            row.setTag(holder);
        }
        else {
            holder = (RankingListItemHolder)row.getTag();
        }

        final RankingListItem user = data.get(position);
        final RankingListItemHolder finalHolder = holder;

        // Compares this row's user id with the logged-in user's id. The result drives the frame's
        // visibility, the row's colours and the frame's styling.
        final boolean isMe = (user.userId == UserInformation.getUserData().getId());

        // The frame is set on every bind, so a recycled row from the current user does not carry
        // it onto another user's row.
        finalHolder.frameYourPosition.setVisibility(isMe ? View.VISIBLE : View.GONE);

        GradientDrawable horizontalGradient = new GradientDrawable();
        horizontalGradient.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

        // Text starts white. Only the default case below switches it to black, and every path
        // assigns a colour, so recycled rows never keep a stale text colour.
        int textColor = ContextCompat.getColor(getContext(), R.color.colorWhite);
        int[] gradientColors = new int[2];

        // The test uses the list index, not the rank. If the current user is at index 5, the row
        // gets the highlight gradient. If the user is at index 0 with rank 1, the row falls
        // through to gold.
        if (isMe && position >= 3){

            gradientColors[0] = ContextCompat.getColor(getContext(), R.color.colorTopBar6UpperFirst);
            gradientColors[1] = ContextCompat.getColor(getContext(), R.color.colorTopBar6UpperSecond);
        }
        else {

            // The colours are chosen by rank. Ranks 1, 2 and 3 map to gold, silver and bronze. Any
            // other rank uses a flat gradient of two equal colours: white on even indices and
            // light gray on odd ones.
            switch (user.userPosition){
                case 1:

                    gradientColors[0] = ContextCompat.getColor(getContext(), R.color.colorGoldFirst);
                    gradientColors[1] = ContextCompat.getColor(getContext(), R.color.colorGoldSecond);

                    break;
                case 2:

                    gradientColors[0] = ContextCompat.getColor(getContext(), R.color.colorSilverFirst);
                    gradientColors[1] = ContextCompat.getColor(getContext(), R.color.colorSilverSecond);

                    break;
                case 3:

                    gradientColors[0] = ContextCompat.getColor(getContext(), R.color.colorBronzeFirst);
                    gradientColors[1] = ContextCompat.getColor(getContext(), R.color.colorBronzeSecond);

                    break;
                default:

                    textColor = ContextCompat.getColor(getContext(), R.color.colorBlack);
                    gradientColors[0] = ContextCompat.getColor(getContext(), position % 2 == 0 ? R.color.colorWhite : R.color.colorGrayLight);
                    gradientColors[1] = ContextCompat.getColor(getContext(), position % 2 == 0 ? R.color.colorWhite : R.color.colorGrayLight);

                    break;
            }
        }

        // A new GradientDrawable is built for each bind, so rows never share one background
        // instance.
        horizontalGradient.setColors(gradientColors);
        finalHolder.bg.setBackground(horizontalGradient);

        if (isMe){

            // mutate() detaches the gradient's state, and newDrawable() makes a second instance.
            // This gives the frame its own drawable rather than the one already attached to the
            // row background.
            holder.frameYourPosition.setBackground(horizontalGradient.mutate().getConstantState().newDrawable());
            holder.frameLine1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            holder.txtYourPosition.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            holder.frameLine2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        }

        // An image id containing "http" anywhere is used as given. Any other id is appended to the
        // fixed media base path.
        String userImageUrl = (user.userImageId.contains("http") ? "" : "http://media.example/Content/images/") + user.userImageId;

        finalHolder.txtRankUserPosition.setText(String.valueOf(user.userPosition));
        finalHolder.txtRankUserPosition.setTextColor(textColor);

        Picasso.with(getContext())
                .load(userImageUrl)
                .transform(new RoundImage())
                .into(finalHolder.imgRankUserPortrait, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // On a failed load the round local avatar is shown in place of the
                        // portrait.
                        Picasso.with(getContext()).load(R.drawable.avatar).transform(new RoundImage()).into(finalHolder.imgRankUserPortrait);
                    }
                });

        finalHolder.txtRankUserName.setText(user.userName);
        finalHolder.txtRankUserName.setTextColor(textColor);

        finalHolder.txtRankUserScore.setText(String.valueOf(user.userScore));
        finalHolder.txtRankUserScore.setTextColor(textColor);

        // The whole ranking item is passed to the host Activity, not only the user id.
        finalHolder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userRankingSelectionCallback != null){
                    userRankingSelectionCallback.OnUserRankingSelected(user);
                }
            }
        });

        return row;
    }

    static class RankingListItemHolder
    {
        LinearLayout bg;

        CustomTextView txtRankUserPosition;
        ImageView imgRankUserPortrait;
        CustomTextView txtRankUserName;
        CustomTextView txtRankUserScore;
        LinearLayout frameYourPosition;
        FrameLayout frameLine1;
        CustomTextView txtYourPosition;
        FrameLayout frameLine2;
    }
}
