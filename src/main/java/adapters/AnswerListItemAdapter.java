/*
 * Renders the answer options of a hint as list rows, reusing inflated rows through a holder kept
 * in each row's tag. For each bind, the row's AnswerData supplies two states: one picks the
 * background fill color and the other picks the thumb drawable. A tap hands that AnswerData to the
 * hosting context, which the constructor casts to IAnswerSelection. The data list passed in is the
 * one read by position in getView.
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

import br.com.jalmevex.SportsMatch.R;

import data.AnswerData;

import interfaces.IAnswerSelection;

import java.util.ArrayList;
import java.util.List;

import listitems.AnswerListItem;

import views.CustomImageView;
import views.CustomTextView;
import views.RoundImageView;

/**
 * Adapter para exibir as alternativas de resposta no objeto HintObject.
 */

public class AnswerListItemAdapter extends ArrayAdapter<AnswerListItem>
{
    //A lista de dados que será exibida.
    List<AnswerListItem> data = new ArrayList<AnswerListItem>();

    //O layout XML definido para ser usado para cada item na ListView.
    int layoutResourceId;

    //O contexto (Activity principal do App) que contém e utiliza esta ListView.
    Context context;

    //Objeto que notifica quando uma opção foi selecionada pelo usuário.
    IAnswerSelection answerSelectionCallback = null;


    public AnswerListItemAdapter(Context context, int layoutResourceId, List<AnswerListItem> data)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context          = context;
        this.data             = data;

        // A context that does not implement IAnswerSelection makes this cast throw
        // ClassCastException, so the adapter can only be built by a host that receives selections.
        answerSelectionCallback = (IAnswerSelection)context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        AnswerItemHolder holder = null;

        // Child views are looked up only when a row is newly inflated; a recycled row already
        // carries its holder, so those lookups run once per row view.
        if(row == null)
        {
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new AnswerItemHolder();
            holder.btnAlternative  = (FrameLayout)      row.findViewById(R.id.btnAlternative);
            holder.rivBg           = (RoundImageView)   row.findViewById(R.id.rivBg);
            holder.txtAlternative  = (CustomTextView)   row.findViewById(R.id.txtAlternative);
            holder.imgThumb        = (CustomImageView)  row.findViewById(R.id.imgThumb);

            row.setTag(holder);
        }
        else
        {
            holder = (AnswerItemHolder)row.getTag();
        }

        final AnswerListItem answer = data.get(position);
        final AnswerItemHolder finalHolder = holder;

        //Preenche os dados.
        finalHolder.txtAlternative.setText(answer.answer);

        //Define a cor de background.
        int bgColor = 0;
        // Any background state other than selected, wrong or right falls to the fully transparent
        // color, so an untouched option shows no fill.
        switch(answer.answerData.getBgState())
        {
            case AnswerData.STATE_SELECTED:
                bgColor = ContextCompat.getColor(getContext(), R.color.colorAnswerYellow);
                break;

            case AnswerData.STATE_WRONG:
                bgColor = ContextCompat.getColor(getContext(), R.color.colorAnswerRed);
                break;

            case AnswerData.STATE_RIGHT:
                bgColor = ContextCompat.getColor(getContext(), R.color.colorAnswerGreen);
                break;

            default:
                bgColor = ContextCompat.getColor(getContext(), R.color.colorFullTransparent);
                break;
        }

        // Start and end get the same color, giving a solid fill; every branch above assigns a
        // color, so a recycled row never keeps an old one.
        finalHolder.rivBg.setRoundImageViewColorStart(bgColor);
        finalHolder.rivBg.setRoundImageViewColorEnd(bgColor);

       //Define o ícone/thumb de estado.
        finalHolder.imgThumb.setAlpha(1.0f);
        // The alpha set to 1 just before this switch undoes the hiding that the default branch may
        // have applied when this view showed another answer.
        switch(answer.answerData.getThumbState())
        {
            case AnswerData.STATE_SELECTED:
                // Each thumb is a new Drawable created from the resource's constant state rather
                // than the instance returned by getDrawable.
                finalHolder.imgThumb.setDrawableId(ContextCompat.getDrawable(getContext(), R.drawable.circle_thumb_yellow).getConstantState().newDrawable());
                break;

            case AnswerData.STATE_WRONG:
                finalHolder.imgThumb.setDrawableId(ContextCompat.getDrawable(getContext(), R.drawable.circle_thumb_red).getConstantState().newDrawable());
               break;

            case AnswerData.STATE_RIGHT:
                finalHolder.imgThumb.setDrawableId(ContextCompat.getDrawable(getContext(), R.drawable.circle_thumb_green).getConstantState().newDrawable());
                break;

            default:
                // The default state hides the thumb through alpha 0 but still assigns a drawable,
                // so the view always holds one.
                finalHolder.imgThumb.setAlpha(0.0f);
                finalHolder.imgThumb.setDrawableId(ContextCompat.getDrawable(getContext(), R.drawable.circle_thumb_yellow).getConstantState().newDrawable());
                break;
        }


        //Notifica ao callback que uma opção foi selecionada.
        finalHolder.btnAlternative.setOnClickListener(new View.OnClickListener()
        {
            // The listener is replaced on every bind, so a recycled row reports the answer now at
            // its position, not the one it showed before.
            @Override
            public void onClick(View view)
            {
                if(answerSelectionCallback != null)
                {
                    // The callback receives the AnswerData, not the list item, so the host works
                    // with the same object whose states drive the colors above.
                    answerSelectionCallback.OnAnswerSelected(answer.answerData);
                }
            }
        });


        //Retorna a view neste ponto.
        return row;
    }


    //Classe get/set para os dados na célula da ListView.
    static class AnswerItemHolder
    {
        /**
         * Each field is filled once from the inflated layout and reused for as long as the row
         * view is recycled.
         */
        FrameLayout     btnAlternative;
        RoundImageView  rivBg;
        CustomTextView  txtAlternative;
        CustomImageView imgThumb;
    }
}
