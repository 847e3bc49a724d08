/*
 * Feeds a tutorial-style studies pager with a fixed four pages. Each page is a StudiesPageFragment
 * made from its index and the shared creation callback. Page titles are "PAGE:" followed by the
 * index.
 */
package adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragments.StudiesPageFragment;

public class StudiesPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private StudiesPageFragment.IFragmentCreation fragmentCreation;

    public StudiesPagerAdapter(FragmentManager fm, Context context, StudiesPageFragment.IFragmentCreation fragmentCreation) {
        super(fm);
        this.context = context;
        this.fragmentCreation = fragmentCreation;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the fragment manager holds no fragment for this position yet, so the
        // result is kept and reused.
        return StudiesPageFragment.newInstance(position, fragmentCreation);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 2 gives the title "PAGE:2".
        return "PAGE:" + String.valueOf(position);
    }
}
