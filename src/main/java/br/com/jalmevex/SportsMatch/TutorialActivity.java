/*
 * Runs a one-time tutorial as a swipeable pager whose pages come from TutorialPagerAdapter, with a
 * row of page indicators and a gradient background that slides sideways as pages change. Page
 * fragments report their root views back through OnFragmentCreated, and onPageSelected later reads
 * those stored views to animate the seekbar on page 2. Both exits (Skip, and the start button on
 * the last page) send a tracking request through AsyncOperation. They then either open the splash
 * screen or just finish, depending on the static cameFromSettings flag. Async results come back
 * through CallHandler, are re-posted via handlerOp to the thread that created the activity, and
 * are then dispatched to the success or error callback.
 */
package br.com.jalmevex.SportsMatch;

import adapters.TutorialPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import fragments.TutorialPageFragment;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.TRACKING;
import utils.UTILS;

import views.CustomBtnView;
import views.CustomCircularSeekbarStyle1;
import views.CustomImageView;
import views.GradientBGView;

public class TutorialActivity extends CustomAppCompatActivity implements ViewPager.OnPageChangeListener, TutorialPageFragment.IFragmentCreation, AsyncOperation.IAsyncOpCallback
{
    /**
     * The only operation id this screen starts; it is handed to AsyncOperation and comes back as
     * opId in the callbacks.
     */
    private static final int OP_SAVE_TRACKING = 0;

    /**
     * One slot per adapter page, indexed by page position; a slot stays null when the layout has
     * no matching indicator id, and every reader checks for that.
     */
    CustomImageView[] circleIndicator;
    CustomBtnView btnSkip;
    GradientBGView bgMove;
    ViewPager pager;
    /**
     * Static, so it outlives this instance; when true, both exit buttons just finish back to the
     * caller instead of opening the splash screen. Nothing in this class sets it back to false.
     */
    public static boolean cameFromSettings = false;
    TutorialPagerAdapter adapter;
    /**
     * Page root views stored by fragment id as each fragment reports creation; an entry is null
     * until its fragment has been created.
     */
    View[] views;
    /**
     * Page index at which the background's previous slide ended, used as the start offset of the
     * next slide.
     */
    private int previousBgPositionIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        // Stores "FALSE" under show_tutorial on every open, before any page is shown or any button
        // is pressed.
        prefs.put("show_tutorial", "FALSE");

        btnSkip = (CustomBtnView)findViewById(R.id.btnSkip);
        bgMove = (GradientBGView)findViewById(R.id.bgMove);
        pager = (ViewPager)findViewById(R.id.pager);


        btnSkip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The skip id here and the start id on the last-page button tell the two exits
                // apart. The call is not awaited: the activity may finish before its result
                // reaches the handler.
                new AsyncOperation(TutorialActivity.this, 40, OP_SAVE_TRACKING, TutorialActivity.this, TRACKING.BTN_ID_SKIP_TUTORIAL).execute();

                if(!cameFromSettings)
                    CallSplashScreen();
                else
                    finish();
            }
        });

        pager.addOnPageChangeListener(this);

        // The adapter is given this activity, which implements
        // TutorialPageFragment.IFragmentCreation, so page fragments can call OnFragmentCreated.
        adapter = new TutorialPagerAdapter(getSupportFragmentManager(), getApplicationContext(), this);

        pager.setAdapter(adapter);

        // Both arrays are sized from the page count so that page position, fragment id and
        // indicator index share one range, 0 to count - 1.
        int maxPages = adapter.getCount();
        views = new View[maxPages];
        circleIndicator = new CustomImageView[maxPages];

        for(int i = 0; i < circleIndicator.length; i++)
        {
            try
            {
                // Resolves the generated ids imgCircleIndicator0, imgCircleIndicator1, and so on
                // by name; a missing id only prints a stack trace and leaves that slot null.
                Field field = R.id.class.getField("imgCircleIndicator" + i);
                // The field is static, so the argument to getInt is ignored.
                circleIndicator[i] = (CustomImageView)findViewById(field.getInt(field));

                if(circleIndicator[i] != null)
                    circleIndicator[i].setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.custom_white_circle_empty));
            } catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }

        // Shows only the first indicator, matching the page the pager starts on.
        SetCircleIndicator(0);
    }

    /**
     * Makes the indicator at index visible and the rest INVISIBLE, so they keep their layout
     * space; for example, index 2 with five slots shows only slot 2. An index out of range hides
     * them all.
     */
    public void SetCircleIndicator(int index)
    {
        for(int i = 0; i < circleIndicator.length; i++)
        {
            if(circleIndicator[i] != null)
                circleIndicator[i].setVisibility( (i == index) ? View.VISIBLE : View.INVISIBLE );
        }
    }

    /**
     * Opens the splash screen and finishes, so Back does not return to the tutorial.
     */
    void CallSplashScreen()
    {
        Intent splashIntent = new Intent(this, SplashScreenActivity.class);
        startActivity(splashIntent);

        finish();
    }

    /**
     * Records a page's root view and wires page-specific controls. Only id 4, the last page, has
     * any wiring: its start button gets the same exit as Skip but a different tracking id.
     */
    @Override
    public void OnFragmentCreated(View v, int id)
    {
        if(v != null)
            views[id] = v;

        switch(id)
        {
            case 4: //last page

                CustomBtnView btnStartToCompare = (CustomBtnView)v.findViewById(R.id.btnStartToCompare);
                if(btnStartToCompare != null)
                {
                    btnStartToCompare.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            new AsyncOperation(TutorialActivity.this, 40, OP_SAVE_TRACKING, TutorialActivity.this, TRACKING.BTN_ID_START_TO_COMPARE).execute();

                            if(!cameFromSettings)
                                CallSplashScreen();
                            else
                                finish();
                        }
                    });
                }

                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Skip is shown again on every page change, because page 4 hides it.
        btnSkip.setVisibility(View.VISIBLE);

        if(position == 2)
        {
            if(views[position] != null)
            {
                CustomCircularSeekbarStyle1 ccss1 = (CustomCircularSeekbarStyle1)views[position].findViewById(R.id.customCSS1);
                if(ccss1 != null)
                {
                    // The animation replays each time page 2 is selected. If page 2's view was
                    // never reported, the code logs "1"; if the seekbar is missing from it, the
                    // code logs "2".
                    ccss1.AnimateInner(0.0f, 43, ContextCompat.getDrawable(getApplicationContext(), R.drawable.ranking1), false);
                    ccss1.AnimateOutter(0.0f, 86, ContextCompat.getDrawable(getApplicationContext(), R.drawable.ranking3), true);
                }
                else
                {
                    UTILS.DebugLog(TAG, "2");
                }
            }
            else
                UTILS.DebugLog(TAG, "1");
        }

        else if(position == 4)
        {
            btnSkip.setVisibility(View.GONE);
        }

        int from = 0;
        int pageWidth = bgMove.getWidth()/adapter.getCount();

        // Each earlier page adds -pageWidth px, so from = previous index × -pageWidth. For
        // example, with 720 px per page, index 3 gives -2160.
        switch(previousBgPositionIndex)
        {
            case 0:
                from = 0;
                break;
            case 1:
                from = -pageWidth;
                break;
            case 2:
                from = -2 * pageWidth;
                break;
            case 3:
                from = -3 * pageWidth;
                break;
            case 4:
                from = -4 * pageWidth;
                break;
        }

        // The target is -(width / pageCount × position), using integer division first. For
        // example, width 3600 with 5 pages gives 720 per page, so page 3 ends at -2160. The start
        // offsets above are the previous page's end.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, from, Animation.ABSOLUTE, -(pageWidth * position), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        // Fill-after keeps the background at its end offset after the 250 ms slide, which is why
        // the next slide can start from the previous page's offset.
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(250);

        bgMove.setAnimation(translateAnimation);
        bgMove.startAnimation(translateAnimation);

        // Updated only after the animation is built, because the switch above must still read the
        // old index.
        previousBgPositionIndex = position;
        SetCircleIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * Built when the activity is constructed, so it is bound to that thread's looper and its
     * callbacks run there. A response string that no longer parses as JSON is logged and dropped.
     */
    private Handler handlerOp = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            int opId;
            JSONObject response;
            boolean success;

            try
            {
                opId = msg.getData().getInt("opId");
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            } catch(JSONException e)
            {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            if(success)
                OnAsyncOperationSuccess(opId, response);
            else
                OnAsyncOperationError(opId, response);

            return false;
        }
    });

    /**
     * Packs the operation result into a Bundle, sending the JSON as a string, and posts it to
     * handlerOp. The response must be non-null, because its toString() is called.
     */
    @Override
    public void CallHandler(int opId, JSONObject response, boolean success)
    {
        Message message = new Message();

        Bundle b = new Bundle();
        b.putInt("opId", opId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);

        message.setData(b);

        handlerOp.sendMessage(message);
    }

    /**
     * Tracking results need no handling here.
     */
    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response)
    {

    }

    /**
     * Only dismisses the loading dialog; the screen stays on the tutorial.
     */
    @Override
    public void OnAsyncOperationError(int opId, JSONObject response)
    {
        DismissLoadingDialog();
    }
}
