/*
 * Feeds the tutorial pager with a fixed five pages. Each page is a TutorialPageFragment made from
 * its index and the shared creation callback. Page titles are "PAGE:" followed by the index.
 */
package adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragments.TutorialPageFragment;

public class TutorialPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private TutorialPageFragment.IFragmentCreation fragmentCreation;

    public TutorialPagerAdapter(FragmentManager fm, Context context, TutorialPageFragment.IFragmentCreation fragmentCreation) {
        super(fm);
        this.context = context;
        this.fragmentCreation = fragmentCreation;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only the first time a position is needed. Later visits
        // reuse the stored fragment.
        return TutorialPageFragment.newInstance(position, fragmentCreation);
    }

    @Override
    public int getCount() {
        // Positions 0 to 4 are valid. Changing this number means TutorialPageFragment must handle
        // the new indices.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "PAGE:" + String.valueOf(position);
    }
}
