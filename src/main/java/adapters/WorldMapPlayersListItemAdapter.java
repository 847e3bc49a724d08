/*
 * Shows PlayersData entries as display-only rows, each with an alternating background, the
 * player's name and a round portrait. Views are reused through a view holder kept in each row's
 * tag. Portraits load with Picasso and fall back to a local avatar on error. No click listeners
 * are attached.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.jalmevex.SportsMatch.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import data.PlayersData;

import java.util.ArrayList;
import java.util.List;

import utils.RoundImage;

import views.CustomTextView;

public class WorldMapPlayersListItemAdapter extends ArrayAdapter<PlayersData> {

    List<PlayersData> data = new ArrayList<PlayersData>();

    int layoutResourceId;
    Context context;

    public WorldMapPlayersListItemAdapter(Context context, int layoutResourceId, List<PlayersData> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PlayerListItemHolder holder = null;

        // A row is inflated and its three child views are looked up only when there is no recycled
        // view. Otherwise the holder is read from the tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new PlayerListItemHolder();
            holder.bg = (FrameLayout)row.findViewById(R.id.bg);
            holder.imgPlayerPortrait = (ImageView)row.findViewById(R.id.imgPlayerPortrait);
            holder.txtPlayerName = (CustomTextView) row.findViewById(R.id.txtPlayerName);

            row.setTag(holder);
        }
        else {
            holder = (PlayerListItemHolder)row.getTag();
        }

        final PlayersData player = data.get(position);
        final PlayerListItemHolder finalHolder = holder;

        // Even positions are white and odd positions light gray.
        finalHolder.bg.setBackgroundColor(ContextCompat.getColor(getContext(), position % 2 == 0 ? R.color.colorWhite : R.color.colorGrayLight));

        finalHolder.txtPlayerName.setText(player.getName());

        // When isImageComesFromUrl() is true, the image value is used as given. Otherwise it is
        // appended to the fixed media base path.
        Picasso.with(getContext())
                .load((player.isImageComesFromUrl() ? "" : "http://media.example/Content/images/") + player.getImage())
                .transform(new RoundImage())
                .into(finalHolder.imgPlayerPortrait, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // On a failed load the round local avatar fills the portrait slot.
                        Picasso.with(getContext()).load(R.drawable.avatar).transform(new RoundImage()).into(finalHolder.imgPlayerPortrait);
                    }
                });

        return row;
    }

    static class PlayerListItemHolder
    {
        FrameLayout bg;
        ImageView imgPlayerPortrait;
        CustomTextView txtPlayerName;
    }
}
