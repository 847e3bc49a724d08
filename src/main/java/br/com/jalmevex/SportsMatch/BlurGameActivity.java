/*
 * Runs one round of a guessing game on a single screen. It requests the game through
 * AsyncOperation, loads the game's URL into a WebView and, only once that page has finished
 * loading, builds the hint pager and the answer grid and starts a countdown. Worker results arrive
 * in CallHandler, travel as a Message to handlerOp on the UI thread, and are routed by op id to
 * OnAsyncOperationSuccess or OnAsyncOperationError. The countdown unlocks hints at even intervals.
 * Picking an option (Answer) or the timer running out (TimeUp) stops the timer, shows the result
 * panel and sends one answer request guarded by isSendingAnswer.
 */
package br.com.jalmevex.SportsMatch;

import adapters.BlurGameOptionsAdapter;
import adapters.HintPagerAdapter;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import data.BlurGameData;

import fragments.HintPageFragment;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.PARSER;
import utils.UTILS;

import views.CustomScrollView;
import views.ExpandableHeightGridView;
import views.TopBarStyle1;

/**
 * The activity implements ViewPager.OnPageChangeListener, but its own callbacks at the end are
 * empty; hint page tracking is done by an anonymous listener added in ConfigureBlurGame.
 */
public class BlurGameActivity extends CustomAppCompatActivity implements ViewPager.OnPageChangeListener, HintPageFragment.IFragmentCreation, AsyncOperation.IAsyncOpCallback
{

    //op ids
    private static final int OP_GET_BLUR_GAME = 0;
    private static final int OP_ANSWER_BLUR_GAME = 1;

    //top bar
    TopBarStyle1 topBar;

    //scroll view
    CustomScrollView scrollView;

    //web view
    WebView webView;

    //time management
    ProgressBar pbTime;
    //hints management
    ViewPager llHints;
    ImageView pagerArrowLeft;
    ImageView pagerArrowRight;
    //options management
    ExpandableHeightGridView llAnswers;

    //result
    LinearLayout llResult;
    TextView txtResultLabel;
    TextView txtResultScore;
    RelativeLayout btnPlayAgain;

    //status bools
    private boolean isGettingBlurGame = false;
    private boolean isLoadingGameURL = false;
    private boolean isSendingAnswer = false;

    //data model
    BlurGameData game = null;

    //time vars
    int max = 0;
    int timeToReleaseNewHint = 0;
    int timePassed = 0;
    int totalTime = 0;
    int timeLeft = 0;
    int nextHint = 0;

    //hint page vars
    int currentPage = 0;
    HintPagerAdapter hintAdapter = null;

    //timer
    CountDownTimer timer = null;

    //options list
    BlurGameOptionsAdapter playerAdapter = null;

    //dispatches async operation results on the UI thread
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
                // These keys must match the ones CallHandler writes. If the response string cannot
                // be parsed back into JSON, the message is dropped after a log line.
                opId = msg.getData().getInt("opId");
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            }
            catch (JSONException e)
            {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            // Both outcomes run here on the thread that created the activity, so the callbacks can
            // touch views directly.
            if(success)
                OnAsyncOperationSuccess(opId, response);
            else
                OnAsyncOperationError(opId, response);

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //set content view
        setContentView(R.layout.activity_blur_game);

        //set top bar
        topBar = (TopBarStyle1) findViewById(R.id.topBar);
        //set scroll view
        scrollView = (CustomScrollView) findViewById(R.id.scrollView);
        //set web view
        webView = (WebView) findViewById(R.id.webView);
        //game UI
        pbTime = (ProgressBar) findViewById(R.id.pbTime);
        llHints = (ViewPager) findViewById(R.id.llHints);
        pagerArrowLeft = (ImageView) findViewById(R.id.pagerArrowLeft);
        pagerArrowRight = (ImageView) findViewById(R.id.pagerArrowRight);
        llAnswers = (ExpandableHeightGridView) findViewById(R.id.llAnswers);

        //resulting UI
        llResult = (LinearLayout) findViewById(R.id.llResult);
        txtResultLabel = (TextView) findViewById(R.id.txtResultLabel);
        txtResultScore = (TextView) findViewById(R.id.txtResultScore);
        btnPlayAgain = (RelativeLayout) findViewById(R.id.btnPlayAgain);

        //set result visibility to GONE
        llResult.setVisibility(View.GONE);

        //scroll up to the top
        sendScroll(true);

        //hide hint arrows until configuration is completed
        pagerArrowLeft.setVisibility(View.INVISIBLE);
        // Both arrows start hidden; the adapter's data-set callback in ConfigureBlurGame decides
        // which ones to show once hints exist.
        pagerArrowRight.setVisibility(View.INVISIBLE);

        //configure listeners
        pagerArrowLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pagerArrowLeft.getVisibility() == View.VISIBLE)
                {
                    // Only moves back when a previous page exists, so page 0 is never stepped
                    // below.
                    if (currentPage > 0)
                    {
                        llHints.setCurrentItem(currentPage - 1);
                    }
                }
            }
        });
        pagerArrowRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pagerArrowRight.getVisibility() == View.VISIBLE)
                {
                    if(hintAdapter != null)
                    {
                        // Upper bound check: with 3 pages, currentPage must be 0 or 1 to advance.
                        if(currentPage < hintAdapter.getCount() - 1)
                        {
                            llHints.setCurrentItem(currentPage + 1);
                        }
                    }
                }
            }
        });
        //configure listener to btnPlayAgain
        btnPlayAgain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //recreate the activity
                recreate();
            }
        });
        //add listener to topBar
        topBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //just finish this activity
                finish();
            }
        });

        //finally, get the game
        GetBlurGame();
    }

    @Override
    protected void onDestroy()
    {
        //check if timer is running
        if(timer != null)
        {
            //cancel
            timer.cancel();
            timer = null;
        }

        //propagate the call
        super.onDestroy();
    }

    /**
     * The flag is cleared in both the success and the error path of OP_GET_BLUR_GAME, so a failed
     * fetch does not block a later call.
     */
    void GetBlurGame()
    {
        //avoid redundant/concurrent calls
        if(!isGettingBlurGame)
        {
            //set as yes
            isGettingBlurGame = true;
            //show loading
            ShowLoadingDialog();
            //call the API
            new AsyncOperation(BlurGameActivity.this, 53, OP_GET_BLUR_GAME, this).execute();
        }
    }

    /**
     * All game setup is deferred to the page-finished callback, so the countdown only starts after
     * the URL has loaded. The division by hintSize means the game must carry at least one hint.
     */
    void ConfigureBlurGame(final BlurGameData game)
    {
        //configure on finished callback so we know its loaded
        UTILS.ConfigureWebViewForLoadFinishCallback(webView, new UTILS.IWebViewCallback()
        {
            @Override
            public void onPageFinishedLoading(WebView webView, String url)
            {
                //hint total
                final int hintSize = game.getDicas().size();
                //create hint adapter
                hintAdapter = new HintPagerAdapter(
                        getSupportFragmentManager(),
                        getApplicationContext(),
                        BlurGameActivity.this,
                        game.getDicas()
                );
                //configure callback
                hintAdapter.setCallback(new HintPagerAdapter.IHintRefreshable()
                {
                    @Override
                    public void OnDataSetChanged()
                    {
                        // A count of 1 hides both arrows. With more pages, the arrows depend on
                        // currentPage: the first page shows only the right arrow, the last page
                        // only the left, and any middle page both. A count of 0 leaves them as
                        // they were.
                        if(hintAdapter.getCount() == 1)
                        {
                            //single hint
                            pagerArrowLeft.setVisibility(View.INVISIBLE);
                            pagerArrowRight.setVisibility(View.INVISIBLE);
                        }
                        else if(hintAdapter.getCount() > 1)
                        {
                            //multiple hints
                            if(currentPage <= 0)
                            {
                                //first page
                                pagerArrowLeft.setVisibility(View.INVISIBLE);
                                pagerArrowRight.setVisibility(View.VISIBLE);
                            }
                            else if(currentPage == hintAdapter.getCount() - 1)
                            {
                                //last page
                                pagerArrowLeft.setVisibility(View.VISIBLE);
                                pagerArrowRight.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                //middle page
                                pagerArrowLeft.setVisibility(View.VISIBLE);
                                pagerArrowRight.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                //set adapter
                llHints.setAdapter(hintAdapter);
                //add listener to track pages
                llHints.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                    {}
                    // Each page change stores the new index and re-notifies the adapter, which is
                    // how this code refreshes the arrow visibility.
                    @Override
                    public void onPageSelected(int position)
                    {
                        //get current page
                        currentPage = position;
                        //refresh arrows, if adapter exists
                        if(hintAdapter != null)
                            hintAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onPageScrollStateChanged(int state)
                    {}
                });
                //reload data
                hintAdapter.notifyDataSetChanged();


                //setup time vars
                nextHint = 1;
                // Worked example: a game time of 30 seconds with 3 hints gives max 30000 ms and a
                // new hint every 10000 ms. So the tenth tick raises nextHint to 2 and the
                // twentieth raises it to 3, where it stays.
                max = game.getTempo() * 1000;
                timeLeft = max;
                timeToReleaseNewHint = max / hintSize;
                timePassed = 0;
                totalTime = 0;
                //finally setup the progressbar
                pbTime.setMax(max);
                // Secondary progress is filled to the maximum while primary progress grows from 0
                // as time passes.
                pbTime.setSecondaryProgress(max);
                pbTime.setProgress(0);
                //setup timer
                timer = new CountDownTimer(max + 1000, 1000)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        //update progress
                        pbTime.setProgress(max - (int) millisUntilFinished);
                        //inc timePassed
                        timePassed += 1000;
                        //inc totalTime
                        totalTime += 1000;
                        //check if its time to show next hint
                        if(timePassed >= timeToReleaseNewHint)
                        {
                            //reset time to release new hint
                            timePassed = 0;
                            //increment next hint (if possible)
                            if(nextHint < hintSize)
                                nextHint++;
                            //check adapter
                            if(hintAdapter != null)
                            {
                                //set count
                                hintAdapter.setCount(nextHint);
                                //notify data set changed
                                hintAdapter.notifyDataSetChanged();
                                //focus on new item
                                llHints.setCurrentItem(hintAdapter.getCount() - 1);
                                //notify data set changed again
                                hintAdapter.notifyDataSetChanged();

                            }
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        //finish progressbar
                        pbTime.setProgress(max);
                        //notify event
                        TimeUp(game);
                    }
                };

                //create player adapter
                playerAdapter = new BlurGameOptionsAdapter(BlurGameActivity.this, R.layout.list_item_blur_game_option_button, game.getPlayers(), new BlurGameOptionsAdapter.IBlurGameOptionSelectable()
                {
                    @Override
                    public void OnOptionSelected(BlurGameData.BlurPlayer option)
                    {
                        //loop through all options, and set them as NOT selected
                        for(BlurGameData.BlurPlayer player : game.getPlayers())
                        {
                            player.setSelected(false);
                        }

                        //set this option as selected
                        option.setSelected(true);

                        //set configureForResult
                        playerAdapter.setConfigureForResult(true);

                        //update list
                        playerAdapter.notifyDataSetChanged();

                        //time to answer this game
                        Answer(option, totalTime / 1000);
                    }
                });
                //set adapter
                llAnswers.setAdapter(playerAdapter);
                //expansive
                llAnswers.setExpanded(true);
                //notify data set changed
                playerAdapter.notifyDataSetChanged();

                //dismiss loading
                DismissLoadingDialog();
                //finish
                isLoadingGameURL = false;
                //start timer
                timer.start();
            }
        });
        //set is loading URL
        isLoadingGameURL = true;
        //finally, load game url
        webView.loadUrl(game.getUrl());
    }

    /**
     * The timer is cancelled first so TimeUp cannot fire after a pick. The result shows before the
     * request goes out, so the outcome appears whatever the network does. isSendingAnswer is never
     * reset in this class, so each activity instance sends at most one answer.
     */
    void Answer(BlurGameData.BlurPlayer player, int tempo)
    {
        // Without a loaded game there is nothing to answer, so the screen shows an error and
        // closes.
        if(game == null)
        {
            Toast.makeText(getApplicationContext(), R.string.error_an_error_has_occurred, Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            //cancel timer, if its there
            if(timer != null)
                timer.cancel();

            //configure for result
            ConfigureResult(player.isCorreta(), false);

            //if there isn't another answer in process
            if(!isSendingAnswer)
            {
                //set yes
                isSendingAnswer = true;

                //prepare params
                Hashtable<String, Object> params = new Hashtable<String, Object>();
                // idGameUFC, idPlayer and tempo are the parameter names the answer request
                // receives; tempo is in seconds.
                params.put("idGameUFC", game.getId());
                params.put("idPlayer", player.getId());
                params.put("tempo", tempo);

                //finally, execute the call
                new AsyncOperation(BlurGameActivity.this, 54, OP_ANSWER_BLUR_GAME, this).execute(params);
            }
        }
    }

    /**
     * Called from the timer's onFinish with the same game object. It locks the options into result
     * mode and reports a loss flagged as time up.
     */
    void TimeUp(BlurGameData game)
    {
        if(game == null)
        {
            Toast.makeText(getApplicationContext(), R.string.error_an_error_has_occurred, Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            //cancel the timer, if its there
            if(timer != null)
                timer.cancel();

            //check if player adapter is there
            if(playerAdapter != null)
            {
                //set flag
                playerAdapter.setConfigureForResult(true);
                //notify change
                playerAdapter.notifyDataSetChanged();
            }

            //configure result
            ConfigureResult(false, true);

            //if there isn't another answer in process
            if(!isSendingAnswer)
            {
                //set yes
                isSendingAnswer = true;

                //prepare params
                Hashtable<String, Object> params = new Hashtable<String, Object>();
                params.put("idGameUFC", game.getId());
                // With no option chosen, 0 is sent in place of a player id, and the full game time
                // in seconds is sent as tempo.
                params.put("idPlayer", 0);
                params.put("tempo", game.getTempo());

                //finally, execute the call
                new AsyncOperation(BlurGameActivity.this, 54, OP_ANSWER_BLUR_GAME, this).execute(params);
            }
        }
    }

    /**
     * isTimeUp takes priority over win for the label. The score is 1 on both branches, so the text
     * reads, for example, earned + " 1 " + point on a win, or lost + " 1 " + point otherwise.
     */
    void ConfigureResult(boolean win, boolean isTimeUp)
    {
        //set visibility
        llResult.setVisibility(View.VISIBLE);
        //set label
        txtResultLabel.setText(isTimeUp ? R.string.times_up : (win ? R.string.youre_right : R.string.youre_wrong));
        //set score
        int score = win ? 1 : 1;
        txtResultScore.setText(getString(win ? R.string.earned : R.string.lost) + " " + score + " " + ((score == 1 ? getString(R.string.point) : getString(R.string.points))));

        //send scroll
        sendScroll(false);
    }

    /**
     * A background thread sleeps 100 ms, then posts the scroll to a Handler made on the calling
     * thread, giving layout changes such as the newly visible result panel time to apply first. An
     * interrupted sleep is ignored and the scroll still happens.
     */
    private void sendScroll(final boolean up)
    {
        final Handler handler = new Handler();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //short delay before scrolling
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    ;
                }
                //request scroll
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        scrollView.fullScroll(up ? View.FOCUS_UP : View.FOCUS_DOWN);
                    }
                });
            }
        }).start();
    }

    /** Asynchronous call handling **/
    @Override
    public void CallHandler(int opId, JSONObject response, boolean success)
    {
        // This may run on a worker thread. The JSONObject is flattened to a string because a
        // Bundle cannot carry it, and handlerOp parses it back. response must be non-null, since
        // toString is called on it.
        Message m = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", opId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);
        m.setData(b);
        handlerOp.sendMessage(m);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response)
    {
        switch (opId)
        {
            // After a successful fetch, a response that PARSER cannot turn into a game closes the
            // screen with an error. Otherwise setup continues in ConfigureBlurGame.
            case OP_GET_BLUR_GAME:
                //set flag
                isGettingBlurGame = false;
                //hide loading dialog
                DismissLoadingDialog();
                //parse response as BlurGameData
                game = PARSER.parseBlurGame(response);
                //check response
                if (game != null)
                {
                    //success, configure fields
                    ConfigureBlurGame(game);
                }
                else
                {
                    //show error
                    Toast.makeText(getApplicationContext(), R.string.error_blur_game, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            // The answer response is ignored because the result was already shown locally when the
            // answer was sent.
            case OP_ANSWER_BLUR_GAME:
                //nothing to do here
                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response)
    {
        // The loading dialog is dismissed for any failed op. A failed fetch keeps the screen open
        // with a message and clears the fetch flag.
        DismissLoadingDialog();

        switch (opId)
        {
            case OP_GET_BLUR_GAME:
                //set flag
                isGettingBlurGame = false;
                //show error message
                Toast.makeText(getApplicationContext(), R.string.error_blur_game, Toast.LENGTH_SHORT).show();
                break;
            case OP_ANSWER_BLUR_GAME:
                //nothing to do here
                break;
        }
    }


    /**
     * The interface requires these callbacks; this class never registers itself with the pager, so
     * they stay empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {}

    @Override
    public void onPageSelected(int position)
    {}

    @Override
    public void onPageScrollStateChanged(int state)
    {}

    /**
     * Required by HintPageFragment.IFragmentCreation; nothing is done when a hint fragment reports
     * its view.
     */
    @Override
    public void OnFragmentCreated(View v, int position)
    {}
}
