/*
 * Binds each HomeComparatorData into a row with two round portraits and two names, and reuses
 * inflated rows through a HomeComparatorDataHolder kept as the row's tag. A row whose item has a
 * negative chosen id is dimmed to 0.3 alpha, and the first time a holder shows such an item the
 * dimming is animated. Picasso loads the portraits asynchronously through a RoundImage transform.
 * When a callback was given, a tap on either portrait passes the row's item to
 * IComparatorSelection.
 */
package adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalmevex.SportsMatch.R;

import com.squareup.picasso.Picasso;

import data.HomeComparatorData;

import java.util.ArrayList;
import java.util.List;

import utils.RoundImage;

public class HomeComparatorListItemAdapter extends ArrayAdapter<HomeComparatorData> {

    int layoutResourceId;
    Context context;
    List<HomeComparatorData> data = new ArrayList<HomeComparatorData>();
    IComparatorSelection callback = null;

    /**
     * The context must be an Activity, because getView casts it to get a layout inflater. A null
     * callback leaves the portraits without click listeners.
     */
    public HomeComparatorListItemAdapter(Context context, int layoutResourceId, List<HomeComparatorData> data, IComparatorSelection callback) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        HomeComparatorDataHolder holder = null;

        // A null convertView means there is no row to reuse, so one is inflated and its child
        // views are looked up once and cached in the holder. A reused row takes its cached holder
        // from the tag instead.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new HomeComparatorDataHolder();
            holder.bg = (LinearLayout)row.findViewById(R.id.bg);
            holder.imgPortrait1 = (ImageView)row.findViewById(R.id.imgPortrait1);
            holder.imgPortrait2 = (ImageView)row.findViewById(R.id.imgPortrait2);
            holder.txtName1 = (TextView)row.findViewById(R.id.txtName1);
            holder.txtName2 = (TextView)row.findViewById(R.id.txtName2);

            row.setTag(holder);
        }
        else
        {
            holder = (HomeComparatorDataHolder)row.getTag();
        }

        final HomeComparatorData item = data.get(position);
        // A chosen id of zero or more counts as chosen and shows the row fully opaque, while -1
        // gives 0.3.
        holder.bg.setAlpha((item.getChosenId() < 0) ? 0.3f : 1.0f);

        if (item.getChosenId() >= 0) {
            holder.bg.setAlpha(1.0f);
            holder.isFaded = true;
        } else if(!holder.isFaded) {
            holder.isFaded = true;
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(holder.bg, "alpha", 1.0f, 0.3f);
            fadeAnim.setDuration(200);
            fadeAnim.setInterpolator(new LinearInterpolator());
            fadeAnim.start();
        }

        boolean imageP1ComesFromURL = false;
        // Names starting with "http" in any case are loaded as given, and "www" ones get the
        // "http://" scheme. Anything else is appended to the media base path, so "p1.jpg" becomes
        // ".../Content/images/p1.jpg". A null name throws NullPointerException here.
        if (item.getImageP1().toLowerCase().startsWith("http") || item.getImageP1().toLowerCase().startsWith("www"))
            imageP1ComesFromURL = true;

        Picasso.with(context)
                .load((imageP1ComesFromURL ? (item.getImageP1().toLowerCase().startsWith("www") ? "http://" : "") : "http://media.example/Content/images/") + item.getImageP1())
                .transform(new RoundImage())
                .into(holder.imgPortrait1);

        // The second portrait follows the same URL rule as the first.
        boolean imageP2ComesFromURL = false;
        if (item.getImageP2().toLowerCase().startsWith("http") || item.getImageP2().toLowerCase().startsWith("www"))
            imageP2ComesFromURL = true;

        Picasso.with(context)
                .load((imageP2ComesFromURL ? (item.getImageP2().toLowerCase().startsWith("www") ? "http://" : "") : "http://media.example/Content/images/") + item.getImageP2())
                .transform(new RoundImage())
                .into(holder.imgPortrait2);

        holder.txtName1.setText(item.getNameP1());
        holder.txtName2.setText(item.getNameP2());

        // Listeners are set again on every bind and replace those left by the item a reused row
        // showed before, so a tap reports the item now displayed.
        if (callback != null) {
            holder.imgPortrait1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.OnPlayerOneSelected(item);
                }
            });

            holder.imgPortrait2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.OnPlayerTwoSelected(item);
                }
            });
        }

        return row;
    }

    /**
     * Caches the row's child views so that findViewById runs once per inflated row. isFaded is
     * never set back to false, so each holder animates its fade at most once.
     */
    static class HomeComparatorDataHolder {

        LinearLayout bg;
        ImageView imgPortrait1;
        ImageView imgPortrait2;
        TextView txtName1;
        TextView txtName2;

        boolean isFaded = false;
    }

    /**
     * Receives the row's item when its first or second portrait is tapped.
     */
    public interface IComparatorSelection {
        void OnPlayerOneSelected(HomeComparatorData data);
        void OnPlayerTwoSelected(HomeComparatorData data);
    }
}
