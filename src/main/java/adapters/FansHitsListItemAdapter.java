/*
 * Lists fan percentages as rows with a circular athlete image, a bar and a text field that shows
 * the percentage to two decimals. Each bar's height is the row's percentage scaled against the
 * highest percentage reported by FansHitsInformation, so the top entry gets the full height.
 * Images are loaded with Glide from the item's image name, cropped by CircleTransform, and
 * replaced by an avatar drawable on error. Row views are recycled through a holder stored in each
 * row's tag.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.jalmevex.SportsMatch.R;

import com.bumptech.glide.Glide;

import data.FansHitsData;

import informations.FansHitsInformation;

import java.util.ArrayList;
import java.util.List;

import utils.CircleTransform;

import views.CustomImageView;
import views.CustomTextView;

public class FansHitsListItemAdapter extends ArrayAdapter<FansHitsData>
{
    //lista de dados que serão exibidos.
    List<FansHitsData> data = new ArrayList<FansHitsData>();

    //Layout XML utilizado para todas as celulas.
    int layoutResourceId;

    //A Activity contendo a ListView.
    Context context;


    public FansHitsListItemAdapter(Context context, int layoutResourceId, List<FansHitsData> data)
    {
        super(context, layoutResourceId, data);

        this.layoutResourceId = layoutResourceId;
        this.context          = context;
        this.data             = data;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        FansHitsListItemHolder holder = null;

        if(row == null)
        {
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new FansHitsListItemHolder();
            holder.imgAthletePicture = (CustomImageView) row.findViewById(R.id.imgAthletePicture);
            holder.txtAthleteName    = (CustomTextView)  row.findViewById(R.id.txtAthleteName);
            holder.imgBar            = (CustomImageView) row.findViewById(R.id.imgBar);

            row.setTag(holder);
        }
        else
            holder = (FansHitsListItemHolder) row.getTag();


        // The data list given to the constructor is read by position.
        final FansHitsData fansHitsData = data.get(position);
        final FansHitsListItemHolder finalHolder = holder;

        //A barra é dimensionada proporcionalmente ao maior percentual da lista.
        GradientDrawable background = (GradientDrawable) ((LayerDrawable)ContextCompat.getDrawable(getContext(), R.drawable.graph_bar_horizontal).mutate().getConstantState().newDrawable()).findDrawableByLayerId(R.id.graphBg);
        // The bar drawable is mutated before being copied, so the size set below does not change
        // the cached state that other rows load from the same resource. maxSize is the longest bar
        // length in pixels.
        float maxSize = getContext().getResources().getDimension(R.dimen.size_100);
        // Height = maxSize × percent ÷ highest; e.g. with maxSize 100 px, percent 25 and highest
        // 50, the bar is 50 px. A highest value of zero makes this floating division give infinity
        // or NaN, which the int cast below turns into Integer.MAX_VALUE or 0.
        double finalSize = (maxSize * (data.get(position).getPercent()) / FansHitsInformation.getHighestPercentage());

        // If the layer list has no layer with the graphBg id, no background is set, and a recycled
        // row keeps the bar it showed before.
        if(background != null)
        {
            // Width is fixed at the size_10 dimension, and the computed height is truncated to
            // whole pixels.
            background.setSize((int) getContext().getResources().getDimension(R.dimen.size_10), (int) finalSize);
            holder.imgBar.setBackground(background);
        }

        //Preenche os dados da celula.
        finalHolder.txtAthleteName.setText(String.format("%.2f", data.get(position).getPercent() )+"%");


        // Glide loads into the recycled image view on each bind, so a row's picture follows the
        // item now at its position.
        Glide.with(getContext())
                .load("http://cdn.example/Content/images/" + fansHitsData.getImg())
                .transform(new CircleTransform(getContext()))
                .error(R.drawable.avatar)
                .into(finalHolder.imgAthletePicture);

        return row;
    }


    /**
     * The three views are found once per inflated row and reused on every later bind of that row.
     */
    static class FansHitsListItemHolder
    {
        CustomImageView imgAthletePicture;
        CustomTextView  txtAthleteName;
        CustomImageView imgBar;
    }

}
