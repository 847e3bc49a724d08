package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.jalmevex.SportsMatch.R;

import data.BlurGameData;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe para exibir as opções de seleção de jogadores na tela do GameBlurActivity.
 */
public class BlurGameOptionsAdapter extends ArrayAdapter<BlurGameData.BlurPlayer>
{
    //A lista de dados que será exibida.
    List<BlurGameData.BlurPlayer> data = new ArrayList<BlurGameData.BlurPlayer>();

    //O layout XML definido para ser usado para cada item na ListView.
    int layoutResourceId;

    //O contexto (Activity principal do App) que contém e utiliza esta ListView.
    Context context;

    //Flag para indicar que a classe está sendo usada para resultado final (tela de fim do jogo)
    private boolean configureForResult = false;

    //Objeto que notifica quando uma opção foi selecionada pelo usuário.
    IBlurGameOptionSelectable playerSelectionCallback = null;


    /**
     * The callback may be null. In that case no row gets a click listener.
     */
    public BlurGameOptionsAdapter(Context context, int layoutResourceId, List<BlurGameData.BlurPlayer> data, IBlurGameOptionSelectable callback)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.playerSelectionCallback = callback;
    }


    /**
     * Takes effect on the next getView. Rows are then colored by outcome, and taps stop reporting
     * a selection.
     */
    public void setConfigureForResult(boolean configureForResult)
    {
        this.configureForResult = configureForResult;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        Holder holder = null;

        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();
            holder.btnOption  = (RelativeLayout)    row.findViewById(R.id.btnOption);
            holder.imgColorBg = (ImageView)         row.findViewById(R.id.imgColorBg);
            holder.txtTitle   = (TextView)          row.findViewById(R.id.txtTitle);

            row.setTag(holder);
        }
        else
        {
            holder = (Holder)row.getTag();
        }

        //Itera sobre a lista de jogadores.
        final BlurGameData.BlurPlayer player = data.get(position);

        // Reset needed because a recycled row may have been dimmed to 0.4 in result mode.
        holder.btnOption.setAlpha(1);
        holder.txtTitle.setText(player.getNome());


        //Determina a cor do Header para resultados finais.
        int color = ContextCompat.getColor(getContext(), android.R.color.holo_red_light);
        if(configureForResult)
        {
            if(player.isCorreta())
            {
                color = ContextCompat.getColor(getContext(), android.R.color.holo_green_light);
            }
            else if(player.isSelected())
            {
                color = ContextCompat.getColor(getContext(), android.R.color.white);
            }
            else
            {
                //Caso não seja uma opção selecionada, apenas deixa mais transparente.
                holder.btnOption.setAlpha(0.4f);
            }
        }

        //Atualiza o resultado da cor via filtros (operação mais leve).
        holder.imgColorBg.setColorFilter(color, PorterDuff.Mode.SRC_IN);


        //Notifica o host de que um item foi selecionado.
        if(playerSelectionCallback != null)
        {
            holder.btnOption.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The flag is read at click time, not bind time, so switching to result mode
                    // also disables rows already on screen.
                    if(!configureForResult)
                    {
                        playerSelectionCallback.OnOptionSelected(player);
                    }
                }
            });
        }


        //Finaliza a célula e a retorna ao usuário.
        return row;
    }



    /**
     * Classe para armazenar os campos descritos pelo item XML associado
     * ao adapter.
     */
    static class Holder
    {
        RelativeLayout btnOption;
        ImageView      imgColorBg;
        TextView       txtTitle;
    }



    /**
     * Interface que dita o comportamento ao se selecionar uma das opções possíveis
     * na tela de jogo do GameBlurActivity, passando o objeto BlurPlayer com os dados.
     */
    public interface IBlurGameOptionSelectable
    {
        void OnOptionSelected(BlurGameData.BlurPlayer player);
    }

}
