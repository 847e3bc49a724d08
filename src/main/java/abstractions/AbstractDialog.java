package abstractions;

import android.app.Activity;
import android.app.Dialog;

import java.util.Hashtable;

/**
 * Classe abstrata para implementação de um Dialog customizado
 * que tem ciclo de vida integrado à Activity principal do App.
 */
public abstract class AbstractDialog
{
    /**
     * Chave para determinar se o Dialog será exibido em Fullscreen, isto é,
     * ocupando todo o espaço disponível na tela.
     */
    public static final String PARAMS_FULLSCREEN = "fullscreen";

    /**
     * Chave para determinar se o Dialog poderá ser cancelado (dismissed)
     * clicando-se fora dele.
     */
    public static final String PARAMS_CANCELABLE = "cancelable";

    /**
     * Chave que define a cor de fundo do Dialog.
     */
    public static final String PARAMS_BACKGROUND_COLOR = "backgroundColor";

    /**
     * A implementação de um Dialog padrão, que será usado para fazer
     * toda a renderização.
     */
    protected Dialog dialog = null;

    /**
     * Cria um Dialog de acordo com o layout definido e parâmetros
     * previamente especificados.
     *
     * @param activity A Activity principal do App, que tem ciclo de vida iniciado.
     * @param layoutResId O layout do Dialog, definido num XML em res/layouts.
     * @param params Estrutura tipo Hashtable para especificar
     * configurações do Dialog.
     */
    public abstract Dialog CreateDialog(Activity activity,
                                        int layoutResId,
                                        Hashtable<String, Object> params);


    /**
     * Exibe na tela o Dialog criado (com/sem animação).
     */
    public abstract void ShowDialog(final Activity activity, int layoutResId, final Hashtable<String, Object> params);


    /**
     * Esconde da tela o Dialog criado (com/sem animação).
     */
    public abstract void DismissDialog();


    /**
     * Retonra o Dialog existente.
     */
    public abstract Dialog getDialog();

}
