/*
 * Shows one of four study pages, each with its own layout. newInstance records the page number in
 * the arguments Bundle and keeps the callback as a field. onCreateView maps the number through a
 * switch to a layout, inflates it without attaching it to the container, and lets the callback
 * configure the result before returning it. Callers should pass one of the PAGE_STUDIES constants;
 * other values produce no view.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.jalmevex.SportsMatch.R;

public class StudiesPageFragment extends Fragment {

    /**
     * These values are also the switch labels, so adding a page needs a new constant, a case and a
     * layout.
     */
    public static final int PAGE_STUDIES_0 = 0;
    public static final int PAGE_STUDIES_1 = 1;
    public static final int PAGE_STUDIES_2 = 2;
    public static final int PAGE_STUDIES_3 = 3;

	private static final String ARG_PAGE_NUMBER = "page_number";
    private IFragmentCreation fragmentCreation;

    public static StudiesPageFragment newInstance(int page, IFragmentCreation fragmentCreation) {

        StudiesPageFragment fragment = new StudiesPageFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NUMBER, page);
        fragment.setArguments(args);

        fragment.fragmentCreation = fragmentCreation;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // -1 is used when no argument is set, and it falls through every case.
        int page = getArguments().getInt(ARG_PAGE_NUMBER, -1);
        View rootView = null;

        // For example, page 2 inflates fragment_studies_2, while page 7 leaves rootView null.
        switch (page) {
            case PAGE_STUDIES_0:
                rootView = inflater.inflate(R.layout.fragment_studies_0, container, false);
                break;

            case PAGE_STUDIES_1:
                rootView = inflater.inflate(R.layout.fragment_studies_1, container, false);
                break;

            case PAGE_STUDIES_2:
                rootView = inflater.inflate(R.layout.fragment_studies_2, container, false);
                break;

            case PAGE_STUDIES_3:
                rootView = inflater.inflate(R.layout.fragment_studies_3, container, false);
                break;
        }

        // The callback can receive a null view for an unknown page, so implementations must check
        // it.
        if (fragmentCreation != null) {
            fragmentCreation.OnFragmentCreated(rootView, page);
        }

        return rootView;
    }


    public interface IFragmentCreation {
        void OnFragmentCreated(View view, int page);
    }

}
