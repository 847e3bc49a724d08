/*
 * Shows curiosities as tappable cells whose look depends on each item's selected flag. An
 * unselected cell shows the question in black on white, with its icon tinted in the item's color.
 * A selected cell shows the answer in white on a fill of the item's color, with a white icon.
 * Icons are loaded by Picasso from the item's icon name, with a local drawable on error. A tap
 * passes the data and the cell's views to the hosting context, which the constructor casts to
 * ICuriositySelection.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.jalmevex.SportsMatch.R;

import com.squareup.picasso.Picasso;

import interfaces.ICuriositySelection;

import java.util.ArrayList;
import java.util.List;

import listitems.CuriositiesListItem;

import views.CustomTextView;
import views.RoundImageView;

/**
 * Abaixo seguem os customizadores para exibir as "Curiosidades" em grid prontas
 * para o toque do usuário.
 */

public class CuriositiesListItemAdapter extends ArrayAdapter<CuriositiesListItem>
{
    //A lista de dados que será exibida.
    List<CuriositiesListItem> data = new ArrayList<CuriositiesListItem>();

    //O layout XML definido para ser usado para cada item na ListView.
    int layoutResourceId;

    //O contexto (Activity principal do App) que contém e utiliza esta ListView.
    Context context;

    //Protocolo para informar da seleção do item.
    ICuriositySelection curositySelection = null;


    public CuriositiesListItemAdapter(Context context, int layoutResourceId, List<CuriositiesListItem> data)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context          = context;
        this.data             = data;

        // The cast throws ClassCastException if the context does not implement
        // ICuriositySelection, so only such a host can build this adapter.
        curositySelection = (ICuriositySelection)context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        CuriositiesListItemHolder holder = null;

        // Inflation and view lookups happen only for new rows; recycled rows return their holder
        // from the tag.
        if(row == null)
        {
            // The context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new CuriositiesListItemHolder();
            holder.txtCuriosity   = (CustomTextView)    row.findViewById(R.id.txtCuriosity);
            holder.civIcon        = (ImageView)    row.findViewById(R.id.civIcon);
            holder.curiosityBtn   = (FrameLayout)     row.findViewById(R.id.curiosityBtn);
            holder.roundBg        = (RoundImageView)  row.findViewById(R.id.roundBg);

            row.setTag(holder);
        }
        else
        {
            holder = (CuriositiesListItemHolder)row.getTag();
        }

        final CuriositiesListItem curiosity = data.get(position);
        final CuriositiesListItemHolder finalHolder = holder;

        // Rebinding the listener on each call keeps a recycled cell tied to the curiosity now at
        // its position.
        holder.curiosityBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(curositySelection != null)
                {
                    // Along with the data, the host receives this cell's background, text and icon
                    // views, so it can act on the exact views shown.
                    curositySelection.OnCuriositySelected(curiosity.curiosityData, finalHolder.roundBg, finalHolder.txtCuriosity, finalHolder.civIcon);
                }
            }
        });

        //Carrega o ícone.
        Picasso.with(getContext())
                .load("http://cdn.example/Content/images/" + curiosity.icon)
                .error(R.drawable.curiosities)
                .into(finalHolder.civIcon);

        //Define a cor de background.
        finalHolder.roundBg.setRoundImageViewColorStart(curiosity.curiosityData.isSelected() ? curiosity.color : ContextCompat.getColor(context, R.color.colorWhite));
        // Both ends read the same flag, so the fill is solid: the item's color when selected,
        // white otherwise.
        finalHolder.roundBg.setRoundImageViewColorEnd(curiosity.curiosityData.isSelected() ? curiosity.color : ContextCompat.getColor(context, R.color.colorWhite));

        //Define o conteúdo.
        finalHolder.txtCuriosity.setText(curiosity.curiosityData.isSelected() ? curiosity.answer : curiosity.question);

        //Muda cores conforme status.
        if(curiosity.curiosityData.isSelected())
        {
            // White icon and text stay readable on the colored fill used for selected cells.
            finalHolder.civIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorWhite), PorterDuff.Mode.SRC_IN);
            finalHolder.txtCuriosity.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        }
        else
        {
            // On the white unselected fill, the icon carries the item's color and the text turns
            // black; both branches set both colors, so recycled cells never keep stale tints.
            finalHolder.civIcon.setColorFilter(curiosity.color, PorterDuff.Mode.SRC_IN);
            finalHolder.txtCuriosity.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        }

        //Retorna a célula.
        return row;
    }


    //Classe get/set para os dados na célula da ListView.
    static class CuriositiesListItemHolder
    {
        /**
         * The lookups run once per inflated row, and these fields are then reused on each rebind.
         */
        CustomTextView        txtCuriosity;
        ImageView             civIcon;
        FrameLayout           curiosityBtn;
        RoundImageView        roundBg;
    }
}
