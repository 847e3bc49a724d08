package adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragments.HintPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta classe provê o ViewPager para o layout da dica.
 */
public class HintPagerAdapter extends FragmentPagerAdapter
{
    IHintRefreshable callback = null;

    //A referência para o contexto atual onde o Pager está sendo usado.
    private Context context;

    //O callback usado para criação do Fragment de exibição dos conteúdos.
    private HintPageFragment.IFragmentCreation fragmentCreation;

    //Os textos das dicas exibidos em cada Fragment.
    List<String> hints = new ArrayList<String>();


    /**
     * Count starts at 1 and is set from outside, independently of hints. It must never exceed
     * hints.size(), or getItem throws IndexOutOfBoundsException.
     */
    private int count = 1;


    public HintPagerAdapter(FragmentManager fm, Context context, HintPageFragment.IFragmentCreation callback, List<String> hints)
    {
        super(fm);

        this.context          = context;
        this.fragmentCreation = callback;
        this.hints = hints;
    }

    public void setCallback(IHintRefreshable callback)
    {
        this.callback = callback;
    }


    public void setCount(int count)
    {
        this.count = count;
    }


    @Override
    public Fragment getItem(int position)
    {
        // Each page receives its position and the hint text at that same index.
        return HintPageFragment.newInstance(position, hints.get(position), fragmentCreation);
    }


    @Override
    public int getCount()
    {
        return this.count;
    }


    @Override
    public CharSequence getPageTitle(int position)
    {
        return String.valueOf(position);
    }


    /**
     * The callback runs after the pager has been told to refresh, and only when one was set
     * through setCallback.
     */
    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();

        //Notifica que o DataSet foi alterado.
        if(callback != null)
        {
            callback.OnDataSetChanged();
        }
    }


    /**
     * Interface para ser notificado que o conjunto de dados deste adapter foi alterado.
     */
    public interface IHintRefreshable
    {
        void OnDataSetChanged();
    }

}
