/*
 * Shows a swipeable set of about pages, with a row of circle indicators that marks the current
 * page. onCreate builds the pager and its adapter, then finds one indicator view for each page by
 * looking up its resource id by name. Page changes call SetCircleIndicator, which shows only the
 * selected indicator. When the adapter reports that fragment 1 was created, its studies button is
 * wired to CallStudies, which records a tracking event and then replaces this screen with
 * StudiesActivity. Async operation results come back through CallHandler, which passes them to
 * handlerOp as a Message.
 */
package br.com.jalmevex.SportsMatch;

import adapters.AboutPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import fragments.AboutPageFragment;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.TRACKING;
import utils.UTILS;

import views.CustomBtnView;
import views.CustomImageView;
import views.TopBarStyle4;

public class AboutActivity extends CustomAppCompatActivity implements ViewPager.OnPageChangeListener,
        AboutPageFragment.IFragmentCreation,
        AsyncOperation.IAsyncOpCallback {

    // region Fields
    private static final int OP_SAVE_TRACKING = 0;

    TopBarStyle4 topBar;
    ViewPager pager;
    AboutPagerAdapter adapter;
    /**
     * Holds one entry per adapter page, in page order; an entry stays null when its view or its id
     * field can't be found.
     */
    CustomImageView[] circleIndicator;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        topBar = (TopBarStyle4) findViewById(R.id.topBar);
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UTILS.DebugLog(TAG,"TOP BAR BTN RIGHT CLICKED");
                finish();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        // Registering this activity as listener lets onPageSelected keep the indicators in step
        // with swipes.
        pager.addOnPageChangeListener(this);

        // Passing this activity lets the adapter's fragments report their inflated views back
        // through OnFragmentCreated.
        adapter = new AboutPagerAdapter(getSupportFragmentManager(), getApplicationContext(), this);
        pager.setAdapter(adapter);


        // Initialize circle indicator
        int maxPages = adapter.getCount();
        // Sized from the adapter's page count, so the layout needs ids imgCircleIndicator0 up to
        // imgCircleIndicator(count - 1).
        circleIndicator = new CustomImageView[maxPages];

        // Get views from id
        for (int i = 0; i < circleIndicator.length; i++) {

            try {
                // Looks up the generated id by name, so with 3 pages it reads imgCircleIndicator0,
                // imgCircleIndicator1 and imgCircleIndicator2.
                Field id = R.id.class.getField("imgCircleIndicator" + i);

                // The id field is static, so the object passed to getInt is ignored.
                circleIndicator[i] = (CustomImageView) findViewById(id.getInt(id));
                if (circleIndicator[i] != null) {
                    circleIndicator[i].setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.custom_white_circle_empty));
                } else {
                    UTILS.DebugLog(TAG, "imgCircleIndicator" + i + " is null.");

                }

            } catch (NoSuchFieldException e) {
                // A missing id field leaves this indicator null; SetCircleIndicator skips null
                // entries.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

        // The pager opens on page 0, so that page's indicator is shown first.
        SetCircleIndicator(0);
    }

    public void SetCircleIndicator(int selectedIndex) {

        // Select current page
        for (int i = 0; i < circleIndicator.length; i++) {

            if(circleIndicator[i]!=null) {

                // Shows only the selected entry: with 3 indicators and selectedIndex 1, index 1 is
                // VISIBLE and indexes 0 and 2 are INVISIBLE, so the row keeps its layout.
                circleIndicator[i].setVisibility((i == selectedIndex)?View.VISIBLE:View.INVISIBLE);
            }

        }
    }

    @Override
    public void OnFragmentCreated(View view, int fragmentId) {

        switch (fragmentId) {

            // Only fragment 1 has extra wiring, and the button is wired only if that fragment's
            // layout contains it.
            case 1:
                // view is the root of the fragment that was created
                CustomBtnView btnCallStudies = (CustomBtnView) view.findViewById(R.id.btnCallStudies);
                if(btnCallStudies != null){

                    btnCallStudies.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallStudies();
                        }
                    }
                    );
                }
                break;
            default:

                break;

        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        SetCircleIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    void CallStudies() {

        // The tracking operation starts before StudiesActivity opens and this activity finishes.
        new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_SOBRE_DIRETRIZES_CENTRAIS).execute();
        Intent newIntent = new Intent(this, StudiesActivity.class);
        startActivity(newIntent);
        finish();

    }

    // region Async Requester
    @Override
    public void CallHandler(int opId, final JSONObject response, boolean success) {
        // Packs the result into a Bundle so that handlerOp can handle it on the thread whose
        // looper it was created on.
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("opId", opId);
        bundle.putString("response", response.toString());
        bundle.putBoolean("success", success);

        msg.setData(bundle);

        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, final JSONObject response) {

    }

    @Override
    public void OnAsyncOperationError(int opId, final JSONObject errorResponse) {

    }

    /**
     * Built when the activity is constructed, so it is bound to the main thread's looper.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            int opId;
            JSONObject response;
            boolean success;

            try {

                opId = msg.getData().getInt("opId");
                // The response crosses the handler as a string and is parsed back here; if parsing
                // fails, the message is logged and dropped.
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");

            } catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            // Routes to the success or error callback, based on the flag CallHandler packed.
            if (success)
                OnAsyncOperationSuccess(opId, response);
            else
                OnAsyncOperationError(opId, response);

            return false;
        }
    });
    // endregion
}
