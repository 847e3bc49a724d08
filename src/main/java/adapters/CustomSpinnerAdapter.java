package adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.jalmevex.SportsMatch.R;

import interfaces.ISpinnerItemExposable;

import java.util.ArrayList;
import java.util.List;

import utils.UTILS;

/**
 * Essa classe engloba o conceito de converter um Spinner em um
 * simples menu de seleção avançada.
 */
public class CustomSpinnerAdapter<T> extends ArrayAdapter<T>
{
    private static final String TAG = "CustomSpinnerAdapter";

    //Flag que determinada se o Spinner deve ter gravidade para direita.
    private boolean alignRight = false;

    //A referência da Activity que contém o Spinner.
    private Activity activity;

    //Os dados usados para se saber a quantidade de itens.
    private List<T> data = null;

    //A interface com os dados usados para chamar o nome do item em GetItemName(), etc.
    private List<ISpinnerItemExposable> dataCallback = null;


    /**
     * Every item must implement ISpinnerItemExposable. A failing cast is logged and leaves a null
     * entry in dataCallback, which keeps one entry per item of data.
     */
    public CustomSpinnerAdapter(Activity activity, int textViewResourceId, List<T> dados)
    {
        super(activity.getApplicationContext(), textViewResourceId, dados);

        this.activity = activity;
        this.data = dados;

        dataCallback = new ArrayList<ISpinnerItemExposable>();
        for(T item : dados)
        {
            try
            {
                dataCallback.add((ISpinnerItemExposable)item);
            }
            catch(ClassCastException e)
            {
                dataCallback.add(null);
                UTILS.DebugLog(TAG, "A classe "+dados.getClass().getSimpleName()+" deve implementar a interface ISpinnerItemExposable!\n\n"+e);
            }
        }
    }

    public boolean isAlignRight()
    {
        return this.alignRight;
    }

    public void setAlignRight(boolean alignRight)
    {
        this.alignRight = alignRight;
    }


    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public T getItem(int i)
    {
        return data.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The ID is just the position, so IDs do not follow an item when the list changes.
        return (long) i;
    }


    /**
     * Método chamado para desenhar o texto da caixa dropdown.
     */
    @Override
    public View getView(int pos, View view, ViewGroup group)
    {
        // A new TextView is built on every call. The recycled view is ignored, so no holder is
        // needed.
        TextView tv = new TextView(activity.getApplicationContext());
        if(alignRight)
        {
            // END rather than RIGHT, so the alignment follows the layout direction.
            tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));

        //Define o label.
        if(dataCallback != null && dataCallback.get(pos) != null)
        {
            tv.setText(dataCallback.get(pos).GetItemName());
        }
        else
        {
            UTILS.DebugLog(TAG, "A classe "+data.getClass().getSimpleName()+" deve implementar a interface ISpinnerItemExposable!");
        }

        return tv;
    }


    /**
     * Método chamado para desenhar os itens de opção do Spinner dropdown.
     */
    @Override
    public View getDropDownView(int pos, View cnvtView, ViewGroup prnt)
    {
        TextView tv = new TextView(activity.getApplicationContext());
        if(alignRight)
        {
            tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
        tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));

        int padding = (int)UTILS.convertDpToPixel(10, getContext());
        tv.setPadding(padding, padding, padding, padding);

        //Define o label.
        if(dataCallback != null && dataCallback.get(pos) != null)
        {
            tv.setText(dataCallback.get(pos).GetItemName());
        }
        else
        {
            UTILS.DebugLog(TAG, "A classe "+data.getClass().getSimpleName()+" deve implementar a interface ISpinnerItemExposable!");
        }

        return tv;
    }

}
