/*
 * Feeds a swipeable news pager. Each position becomes a NewsPageFragment built from its index and
 * the shared creation callback. The page count is the news home data list size plus one.
 */
package adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragments.NewsPageFragment;

import informations.NewsInformation;

public class NewsPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private NewsPageFragment.INewsFragmentCreation newsFragmentCreation;

    public NewsPagerAdapter(FragmentManager fm, Context context, NewsPageFragment.INewsFragmentCreation newsFragmentCreation) {
        super(fm);
        this.context = context;
        this.newsFragmentCreation = newsFragmentCreation;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment manager has no fragment for the
        // position yet, so a page is built once and then reused.
        return NewsPageFragment.newInstance(position, newsFragmentCreation);
    }

    @Override
    public int getCount() {
        // One more page than there are news entries, so three entries give four pages. An empty
        // list still gives one page.
        return NewsInformation.getNewsHomeDataList().size() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
