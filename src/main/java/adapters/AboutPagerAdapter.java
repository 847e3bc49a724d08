/*
 * Builds a pager with exactly two pages, each a fresh AboutPageFragment created from its position
 * and handed the creation callback given to the constructor.
 */
package adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragments.AboutPageFragment;

public class AboutPagerAdapter extends FragmentPagerAdapter
{
    private Context context;
    private AboutPageFragment.IFragmentCreation fragmentCreation;


    public AboutPagerAdapter(FragmentManager fm, Context context, AboutPageFragment.IFragmentCreation callback)
    {
        super(fm);

        this.context         = context;
        this.fragmentCreation = callback;
    }


    @Override
    public Fragment getItem(int position)
    {
        return AboutPageFragment.newInstance(position, fragmentCreation);
    }


    @Override
    public int getCount()
    {
        // The count is fixed, so getItem is only asked for positions 0 and 1.
        return 2;
    }


    @Override
    public CharSequence getPageTitle(int position)
    {
        // Titles are the position after a fixed label, e.g. position 1 gives "PAGE:1".
        return "PAGE:"+String.valueOf(position);
    }

}
