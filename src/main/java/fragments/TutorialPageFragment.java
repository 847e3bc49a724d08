/*
 * Shows one of five tutorial pages, each tied to its own layout. newInstance saves the page number
 * in the arguments Bundle and stores the callback in a field. onCreateView reads the number,
 * inflates the matching layout and reports the view and number to the callback, which lets the
 * host attach listeners or data. Only the page number outlives recreation; the callback must be
 * set again through newInstance.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.jalmevex.SportsMatch.R;

public class TutorialPageFragment extends Fragment {

    /**
     * Valid page values, 0 to 4; they double as the switch labels below.
     */
    public static final int PAGE_TUTORIAL_0 = 0;
    public static final int PAGE_TUTORIAL_1 = 1;
    public static final int PAGE_TUTORIAL_2 = 2;
    public static final int PAGE_TUTORIAL_3 = 3;
    public static final int PAGE_TUTORIAL_4 = 4;

	private static final String ARG_PAGE_NUMBER = "page_number";
    private IFragmentCreation fragmentCreation;

    public static TutorialPageFragment newInstance(int page, IFragmentCreation fragmentCreation) {

        TutorialPageFragment fragment = new TutorialPageFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NUMBER, page);
        fragment.setArguments(args);

        fragment.fragmentCreation = fragmentCreation;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without arguments the page is -1, which no case handles.
        int page = getArguments().getInt(ARG_PAGE_NUMBER, -1);
        View rootView = null;

        // For example, page 4 inflates fragment_tutorial_4; a value outside 0 to 4 leaves rootView
        // null and the fragment returns no view.
        switch (page) {
            case PAGE_TUTORIAL_0:
                rootView = inflater.inflate(R.layout.fragment_tutorial_0, container, false);
                break;

            case PAGE_TUTORIAL_1:
                rootView = inflater.inflate(R.layout.fragment_tutorial_1, container, false);
                break;

            case PAGE_TUTORIAL_2:
                rootView = inflater.inflate(R.layout.fragment_tutorial_2, container, false);
                break;

            case PAGE_TUTORIAL_3:
                rootView = inflater.inflate(R.layout.fragment_tutorial_3, container, false);
                break;

            case PAGE_TUTORIAL_4:
                rootView = inflater.inflate(R.layout.fragment_tutorial_4, container, false);
                break;
        }

        // Runs after inflation but before the fragment manager attaches the view, because inflate
        // was called with attachToRoot false.
        if (fragmentCreation != null) {
            fragmentCreation.OnFragmentCreated(rootView, page);
        }

        return rootView;
    }


    /**
     * Implementations must allow for a null view when the page is unknown.
     */
    public interface IFragmentCreation {
        void OnFragmentCreated(View view, int page);
    }

}
