/*
 * Shows a hint text on one shared layout, whatever the page number. newInstance puts both the page
 * number and the hint into the arguments Bundle, so they survive recreation, while the callback is
 * only a field. onCreateView inflates list_item_blur_hint, writes the hint into txtTitle and then
 * notifies the callback with the view and page.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.jalmevex.SportsMatch.R;

public class HintPageFragment extends Fragment {

	private static final String ARG_PAGE_NUMBER = "page_number";
    private static final String ARG_PAGE_NAME = "page_name";
    private IFragmentCreation fragmentCreation;

    public static HintPageFragment newInstance(int page, String hint, IFragmentCreation fragmentCreation) {

        HintPageFragment fragment = new HintPageFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NUMBER, page);
        args.putString(ARG_PAGE_NAME, hint);
        fragment.setArguments(args);

        fragment.fragmentCreation = fragmentCreation;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        int page = getArguments().getInt(ARG_PAGE_NUMBER, -1);
        // A missing key or a null hint yields the empty default, so the title is cleared rather
        // than keeping the layout's own text.
        String hint = getArguments().getString(ARG_PAGE_NAME, "");
        View rootView = inflater.inflate(R.layout.list_item_blur_hint, container, false);

        TextView tv = (TextView) rootView.findViewById(R.id.txtTitle);
        // A layout without txtTitle is tolerated; the view is still returned and the callback
        // still fires.
        if (tv != null) {
            tv.setText(hint);
        }

        if (fragmentCreation != null) {
            fragmentCreation.OnFragmentCreated(rootView, page);
        }

        return rootView;
    }


    public interface IFragmentCreation {
        void OnFragmentCreated(View view, int page);
    }

}
