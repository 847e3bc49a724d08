/*
 * Shows one of two fixed about pages, picked by a page number. newInstance stores the number in
 * the arguments Bundle and keeps the callback in a plain field. onCreateView reads the number
 * back, inflates the matching layout and passes the view and number to the callback so the host
 * can fill it in. The callback is not in the Bundle, so an instance rebuilt through the no-arg
 * constructor has a null callback and skips that step.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.jalmevex.SportsMatch.R;

public class AboutPageFragment extends Fragment {

    public static final int PAGE_ABOUT_0 = 0;
    public static final int PAGE_ABOUT_1 = 1;

	private static final String ARG_PAGE_NUMBER = "page_number";
    private IFragmentCreation fragmentCreation;

    public static AboutPageFragment newInstance(int page, IFragmentCreation fragmentCreation) {

        AboutPageFragment fragment = new AboutPageFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NUMBER, page);
        fragment.setArguments(args);

        fragment.fragmentCreation = fragmentCreation;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no argument the default -1 is used, which matches no case below.
        int page = getArguments().getInt(ARG_PAGE_NUMBER, -1);
        View rootView = null;

        // Any page other than 0 or 1 leaves rootView null, so the callback gets a null view and
        // the fragment shows no UI.
        switch (page) {
            case PAGE_ABOUT_0:
                rootView = inflater.inflate(R.layout.fragment_about_0, container, false);
                break;

            case PAGE_ABOUT_1:
                rootView = inflater.inflate(R.layout.fragment_about_1, container, false);
                break;
        }

        if (fragmentCreation != null) {
            fragmentCreation.OnFragmentCreated(rootView, page);
        }

        return rootView;
    }


    /**
     * Implemented by the host to wire up each inflated page.
     */
    public interface IFragmentCreation {
        void OnFragmentCreated(View view, int page);
    }

}
