/*
 * Inflates the same fragment_news layout for every page and hands it, with its page number, to the
 * INewsFragmentCreation callback. The view does not depend on the page, so the host must use the
 * number to fill in that page's content. The page survives in the arguments Bundle; the callback
 * is a plain field set only by newInstance.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.jalmevex.SportsMatch.R;

public class NewsPageFragment extends Fragment {

	private static final String ARG_PAGE_NUMBER = "page_number";
    private INewsFragmentCreation newsFragmentCreation;

    public static NewsPageFragment newInstance(int page, INewsFragmentCreation newsFragmentCreation) {

    	NewsPageFragment fragment = new NewsPageFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NUMBER, page);
        fragment.setArguments(args);
        
        fragment.newsFragmentCreation = newsFragmentCreation;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A missing argument gives -1; unlike the switch-based page fragments, a view is still
        // inflated and the callback receives -1.
        int page = getArguments().getInt(ARG_PAGE_NUMBER, -1);
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        if (this.newsFragmentCreation != null) {
        	this.newsFragmentCreation.OnNewsFragmentCreated(rootView, page);
        }

        return rootView;
    }

    /**
     * Called once per onCreateView, after inflation and before the view is returned.
     */
    public interface INewsFragmentCreation {
    	void OnNewsFragmentCreated(View view, int page);
    }
}
