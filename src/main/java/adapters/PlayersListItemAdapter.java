/*
 * Fills a player list from PlayerListItem entries, which are either section title rows or player
 * rows. For fast scrolling it keeps a letter index of where each initial letter first appears.
 * Rows are recycled through a view holder, so each branch of getView sets every property it
 * touches. Taps on a player row or its like button go to the hosting Activity through
 * IPlayerSelection. Portraits are loaded with Picasso, cropped round, and fall back to a local
 * avatar on error.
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
import android.widget.SectionIndexer;

import br.com.jalmevex.SportsMatch.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import interfaces.IPlayerSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import listitems.PlayerListItem;

import utils.RoundImage;

import views.CustomImageView;
import views.CustomTextView;

public class PlayersListItemAdapter extends ArrayAdapter<PlayerListItem> implements SectionIndexer {

    List<PlayerListItem> data = new ArrayList<>();
    IPlayerSelection playerSelectionCallback = null;

    /**
     * Maps an upper-case first letter to the first list index whose normalized name starts with
     * it.
     */
    HashMap<String, Integer> alphaIndexer;
    /**
     * The letters of alphaIndexer in sorted order. getPositionForSection uses an index into this
     * array to look up alphaIndexer.
     */
    String[] sections = null;

    int layoutResourceId;
    Context context;

    public PlayersListItemAdapter(Context context, int layoutResourceId, List<PlayerListItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        // The context must also implement IPlayerSelection, or this cast throws ClassCastException
        // when the adapter is built.
        playerSelectionCallback = (IPlayerSelection)context;

        //region To create the section for each letter

        alphaIndexer = new HashMap<>();

        // Only the first hit per letter is kept. For "ana", "bruno", "bia" this gives A→0 and B→1,
        // and "bia" adds nothing. An empty normalized name makes substring(0, 1) throw.
        int size = data.size();
        for (int i = 0; i < size; i++) {
            String ch = data.get(i).normalizedPlayerName.substring(0, 1);
            ch = ch.toUpperCase();

            if (!alphaIndexer.containsKey(ch))
                alphaIndexer.put(ch, i);
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        // The HashMap key set has no order, so the letters are copied and sorted to give a stable
        // A-to-Z section order.
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sectionList.toArray(sections);

        //endregion

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PlayerListItemHolder holder = null;

        // With no recycled view, the layout is inflated and the child views are looked up once and
        // stored in the tag. A reused row takes its holder back from the tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new PlayerListItemHolder();
            holder.bg = (FrameLayout)row.findViewById(R.id.bg);
            holder.imgPlayerPortrait = (ImageView)row.findViewById(R.id.imgPlayerPortrait);
            holder.txtPlayerName = (CustomTextView) row.findViewById(R.id.txtPlayerName);
            holder.btnLike = (FrameLayout)row.findViewById(R.id.btnLike);
            holder.imgLike = (CustomImageView)row.findViewById(R.id.imgLike);

            row.setTag(holder);
        }
        else {
            holder = (PlayerListItemHolder)row.getTag();
        }

        final PlayerListItem player = data.get(position);
        final PlayerListItemHolder finalHolder = holder;

        // Title entries can have no player data, hence the null check before passing the title
        // flag on.
        if (player.playersData != null){
            player.playersData.setIsTitle(player.isTitle);
        }

        // Alternates white and light gray by position, so even rows are white and odd rows gray.
        finalHolder.bg.setBackgroundColor(ContextCompat.getColor(getContext(), position % 2 == 0 ? R.color.colorWhite : R.color.colorGrayLight));

        // Title rows hide the portrait and the like button, use the larger font with left padding,
        // and replace both listeners with no-ops. Without that, a recycled view would keep a click
        // handler for a player.
        if (player.isTitle) {

            finalHolder.btnLike.setVisibility(View.GONE);
            finalHolder.txtPlayerName.setText(player.playerName);
            finalHolder.txtPlayerName.setTextSize(getContext().getResources().getDimension(R.dimen.font_size_gotham_14));
            finalHolder.txtPlayerName.setPadding(20,0,0,0);
            finalHolder.imgPlayerPortrait.setVisibility(View.GONE);

            // Title rows are not clickable
            finalHolder.btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // The empty listener replaces any listener left over from a player row that reused
            // this view.
            finalHolder.bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        else {

            // These lines undo the title styling, in case this view was last used for a title row.
            finalHolder.txtPlayerName.setTextSize(getContext().getResources().getDimension(R.dimen.font_size_gotham_6));
            finalHolder.txtPlayerName.setPadding(0,0,0,0);
            finalHolder.imgPlayerPortrait.setVisibility(View.VISIBLE);

            finalHolder.btnLike.setVisibility(View.VISIBLE);
            // The heart icon shows the current favourite state, like_on when isFav() is true.
            finalHolder.imgLike.setDrawableId(ContextCompat.getDrawable(getContext(), player.playersData.isFav() ? R.drawable.like_on : R.drawable.like_off));

            finalHolder.txtPlayerName.setText(player.playersData.getName());

            // An image id starting with "http" or "www", in any case, is used as given. Any other
            // id is appended to the fixed media base path.
            boolean imageComesFromUrl = (player.playerImageId.toLowerCase().startsWith("http") || player.playerImageId.toLowerCase().startsWith("www"));

            Picasso.with(getContext())
                    .load((imageComesFromUrl ? "" : "http://media.example/Content/images/") + player.playerImageId)
                    .transform(new RoundImage())
                    .into(finalHolder.imgPlayerPortrait, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // On a failed load the round local avatar is shown, so the portrait is
                            // never left blank or showing a stale image.
                            Picasso.with(getContext()).load(R.drawable.avatar).transform(new RoundImage()).into(finalHolder.imgPlayerPortrait);
                        }
                    });

            // Sends the player's data to the host Activity, which decides how the favourite state
            // changes.
            finalHolder.btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playerSelectionCallback != null) {
                        playerSelectionCallback.OnFavPlayerClicked(player.playersData);
                    }
                }
            });

            finalHolder.bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playerSelectionCallback != null) {
                        playerSelectionCallback.OnPlayerSelected(player.playersData);
                    }
                }
            });
        }

        return row;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Turns a section index into the stored first position for that letter. For sections [A,
        // B] and section 1, it returns alphaIndexer.get("B").
        return alphaIndexer.get(section < sections.length ? sections[section] : sections.length);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    static class PlayerListItemHolder
    {
        FrameLayout bg;
        ImageView imgPlayerPortrait;
        CustomTextView txtPlayerName;
        FrameLayout btnLike;
        CustomImageView imgLike;
    }
}
