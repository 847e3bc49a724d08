/*
 * Runs one round of a timed choice between two players. ConfigureRandomMatch shows both portraits
 * and names, wires taps on them and starts a 15-second countdown. A tap, or the countdown reaching
 * zero, passes both ids and the chosen one (0 for none) to LoadingActivity through MatchPlayers,
 * and this screen closes. Skip stops the countdown and requests a new pair, whose reply comes back
 * through CallHandler and handlerOp and restarts the round. StopTimer and the time-up step go
 * through handlers so their work runs on the looper thread.
 */
package br.com.jalmevex.SportsMatch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import data.PlayersData;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.PARSER;
import utils.RoundImage;
import utils.TRACKING;
import utils.UTILS;

import views.CustomTextView;
import views.TopBarStyle4;

/**
 * Classe que controla a interface grafica da tela de partida aleatoria
 * */
public class RandomMatchGameActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback   {

    /* CONSTANTS */
    private static final int OP_GET_RANDOM_MATCH = 0;
    /**
     * Tracking requests use this id; no case in either callback handles it, so their replies have
     * no effect on the screen.
     */
    private static final int OP_SAVE_TRACKING = 1;

    /* COMPONENTS */
    TopBarStyle4 topBar;
    ImageView imgComparablePortrait1;
    CustomTextView txtComparableName1;
    ProgressBar timeProgressBar;
    CustomTextView txtTimer;
    ImageView imgComparablePortrait2;
    CustomTextView txtComparableName2;
    FrameLayout btnSkip;

    /* Variables */
    ValueAnimator progressAnimator = null;
    /**
     * Static, so the count carries over across instances of this activity in the same process;
     * only HideSkipButtonAnimation resets it.
     */
    private static int skipCount = 0;
    /**
     * Per instance and never set back to true, so once the button is hidden every later skip tap
     * on this screen is ignored.
     */
    private boolean canSkip = true;
    private boolean isRequesting = false;
    /**
     * Set by the animator's cancel callback and read in its end callback, so a cancelled countdown
     * does not trigger CallTimeUp.
     */
    private boolean timerCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_match_game);

        // initialize components
        topBar = (TopBarStyle4)findViewById(R.id.topBar);
        imgComparablePortrait1 = (ImageView)findViewById(R.id.imgComparablePortrait1);
        txtComparableName1 = (CustomTextView)findViewById(R.id.txtComparableName1);
        timeProgressBar = (ProgressBar)findViewById(R.id.timeProgressBar);
        txtTimer = (CustomTextView)findViewById(R.id.txtTimer);
        imgComparablePortrait2 = (ImageView)findViewById(R.id.imgComparablePortrait2);
        txtComparableName2 = (CustomTextView)findViewById(R.id.txtComparableName2);
        btnSkip = (FrameLayout)findViewById(R.id.btnSkip);

        // get intent parameters
        Bundle b = getIntent().getExtras();
        if  (b != null) {
            // The extras carry an Object array that is cast element by element into PlayersData;
            // ConfigureRandomMatch reads indices 0 and 1, so at least two entries are needed.
            Object[] objects = (Object[])b.getSerializable("players");
            int size = objects.length;
            PlayersData[] temp = new PlayersData[size];
            for  (int i=0; i<size; i++)    {
                temp[i] = (PlayersData)objects[i];
            }
            final PlayersData players[] = temp;
            if  (players != null)   {
                ConfigureRandomMatch(players);
            }   else    {
                CallError(getString(R.string.error_players_not_found));
            }
        } else  {
            CallError(getString(R.string.error_players_not_found));
        }

        // skip button click listener
        btnSkip.setVisibility(View.VISIBLE);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each allowed skip first logs a tracking event; IncreaseSkipCount then stops the
                // timer and asks for a new pair.
                if  (canSkip)   {
                    // save tracking
                    new AsyncOperation(RandomMatchGameActivity.this,
                            40,
                            OP_SAVE_TRACKING,
                            RandomMatchGameActivity.this,
                            TRACKING.BTN_ID_GAME_PULAR).execute();

                    // get randomic players
                    IncreaseSkipCount();
                }
            }
        });
    }


    @Override
    protected void onDestroy()  {
        // StopTimer only posts the cancel, so the animator is cancelled on a later pass of the
        // handler's looper, not within this call.
        super.onDestroy();

        // stop timer if still running
        StopTimer();
    }



    /** *********************************************** METHODS ********************************* */

    /**
     * Function that calls the match game screen
     * */
    void MatchPlayers(int id1, int id2, int idSelected)   {
        // force refresh of user info
        MainMenuActivity.REFRESH_USER_INFO_REQUEST = true;

        // sstop timer if still running
        StopTimer();

        // call the match screen
        Intent  newIntent = new Intent(this, LoadingActivity.class);

        // p1 and p2 are the pair in display order and ps is the chosen id, or 0 after a time-out.
        // For ids 7 and 9, tapping the second portrait sends p1=7, p2=9, ps=9.
        Bundle bundle = new Bundle();
        bundle.putInt("p1", id1);
        bundle.putInt("p2", id2);
        bundle.putInt("ps", idSelected);
        bundle.putInt(LoadingActivity.LOADING_SCREEN_KEY, LoadingActivity.SCREEN_RANDOM_MATCH_RESULT);

        newIntent.putExtras(bundle);
        // With NO_HISTORY, LoadingActivity is not kept in the back stack once the user leaves it,
        // and finish() removes this screen as well.
        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(newIntent);

        finish();
    }


    /**
     * Displays an error and return to main menu
     * */
    void CallError()   {
        // Falls back to the generic error text.
        CallError(getString(R.string.error_an_error_has_occurred));
    }
    void CallError(String msg)   {
        /**
         * Mensagem e redirecionamento para o menu principal.
         * */
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        // Every error shows a toast and then leads to MainMenuActivity, which stops the timer and
        // ends this screen.
        CallMainMenu();
    }


    /**
     * Calls the main menu screeen
     * */
    void CallMainMenu()  {
        // stop timer if still running
        StopTimer();

        // set main menu intent
        Intent mmIntent = new Intent(this, MainMenuActivity.class);
        // A new main menu is started with no flags, and this screen is finished afterwards.
        startActivity(mmIntent);
        finish();
    }


    /**
     * Increases skip count and restarts players
     * */
    void IncreaseSkipCount()   {
        // stop timer
        StopTimer();

        // gets new players
        GetPlayers();

        // increases skip count and hides skip button if necessary
        skipCount++;
        // Starting from 0, the third counted skip brings the count to 3 and hides the button, and
        // a new pair is still requested for that skip. Because the count is static, skips made on
        // an earlier instance count toward this threshold.
        if  (skipCount >= 3)    {
            HideSkipButtonAnimation();
        }
    }


    /**
     * Cancels the progress animator if running
     * */
    void StopTimer()   {
        // The cancel is posted to stopTimerHandler, so it runs later on that handler's looper
        // thread and not during this call.
        stopTimerHandler.sendEmptyMessage(0);
    }
    private Handler stopTimerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Null until the first StartMatch. cancel triggers onAnimationCancel, which sets
            // timerCancelled, so the onAnimationEnd that follows skips CallTimeUp.
            if (progressAnimator != null)   {
                progressAnimator.cancel();
            }
            return false;
        }
    });


    /**
     * Calls a new random match
     * */
    void GetPlayers()   {
        // isRequesting blocks a second pair request until a reply handler clears it; a skip tap in
        // the meantime still stops the timer and counts.
        if (!isRequesting)  {
            isRequesting = true;

            ShowLoadingDialog();

            final AsyncOperation asyncOp = new AsyncOperation(this, 16, OP_GET_RANDOM_MATCH, this);
            if  (   (loadingDialogDisplayer != null) &&
                    (loadingDialogDisplayer.getDialog() != null)
                )   {
                // Cancelling the loading dialog drops the pending request and leaves for the main
                // menu.
                loadingDialogDisplayer.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (asyncOp != null)
                            asyncOp.cancelRequest();
                        CallMainMenu();
                    }
                });
            }
            asyncOp.execute();
        }
    }


    /**
     * Configures random match comparable pair and load their portraits
     * */
    void ConfigureRandomMatch(final PlayersData[] players)   {
        // Player 1 picture
        Picasso picassoP1 = Picasso.with(this);
        // When isImageComesFromUrl is true, getImage is used as the full address; otherwise it is
        // appended to a fixed image base path. Images are rounded by RoundImage and show a spinner
        // placeholder until they load.
        RequestCreator creatorP1 = picassoP1.load(((players[0].isImageComesFromUrl()) ? "" : "http://images.example/Content/images/") + players[0].getImage())
                .transform(new RoundImage())
                .placeholder(R.drawable.spinner_loading);
        creatorP1.into(imgComparablePortrait1, new Callback() {
            @Override
            public void onSuccess() {
                imgComparablePortrait1.setRotation(0.0f);
            }

            @Override
            public void onError() {
                // Rotation is reset on both outcomes, and a failed load shows the default avatar
                // in place of the spinner.
                imgComparablePortrait1.setRotation(0.0f);
                imgComparablePortrait1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.avatar));
            }
        });

        // Player 2 pricture
        Picasso picassoP2 = Picasso.with(this);
        // Same loading rules as player 1.
        RequestCreator creatorP2 = picassoP2.load(((players[1].isImageComesFromUrl()) ? "" : "http://images.example/Content/images/") + players[1].getImage())
                .transform(new RoundImage())
                .placeholder(R.drawable.spinner_loading);
        creatorP2.into(imgComparablePortrait2, new Callback() {
            @Override
            public void onSuccess() {
                imgComparablePortrait2.setRotation(0.0f);
            }

            @Override
            public void onError() {
                imgComparablePortrait2.setRotation(0.0f);
                imgComparablePortrait2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.avatar));
            }
        });

        // Players names
        txtComparableName1.setText(players[0].getName());
        txtComparableName2.setText(players[1].getName());

        // set click listeners
        imgComparablePortrait1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save tracking for player selection
                new AsyncOperation(RandomMatchGameActivity.this,
                        40,
                        OP_SAVE_TRACKING,
                        RandomMatchGameActivity.this,
                        TRACKING.BTN_ID_GAME_BOTAO_JOGADOR_1).execute();

                // The pair is always passed in display order, with the tapped player's id as the
                // selection.
                MatchPlayers(players[0].getId(), players[1].getId(), players[0].getId());
            }
        });
        imgComparablePortrait2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save tracking for player selection
                new AsyncOperation(RandomMatchGameActivity.this,
                        40,
                        OP_SAVE_TRACKING,
                        RandomMatchGameActivity.this,
                        TRACKING.BTN_ID_GAME_BOTAO_JOGADOR_2).execute();

                MatchPlayers(players[0].getId(), players[1].getId(), players[1].getId());
            }
        });

        // start match
        StartMatch(players);
    }



    /**
     * Function to start animation for 15 seconds
     */
    void StartMatch(final PlayersData[] players)   {
        // configure animator
        if  (progressAnimator != null) {
            // Cancelling the old animator runs its cancel callback, which sets timerCancelled to
            // true. The reset below must come after it, or the new countdown would never reach
            // CallTimeUp.
            progressAnimator.cancel();
        }
        // a new match gets its own timer
        timerCancelled = false;
        progressAnimator = ValueAnimator.ofInt(1, 100);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Both values come from the animated fraction, not the int value. At fraction 0.5
                // the progress is 50 and the text is 7, because 15 - 7.5 = 7.5 truncates to 7. At
                // fraction 1 both show 0.
                timeProgressBar.setProgress(100 - (int)(valueAnimator.getAnimatedFraction() * 100));
                txtTimer.setText(String.valueOf((int)(15 - valueAnimator.getAnimatedFraction() * 15)));
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // Also reached after a cancel, so the flag separates a real time-out from
                // StopTimer or a restart.
                if  (!timerCancelled)
                    CallTimeUp(players);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                timerCancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        // 15000 ms matches the 15 used for the countdown text.
        progressAnimator.setDuration(15000);
        progressAnimator.start();
    }


    /**
     * Calls a elapsed random match
     * */
    void CallTimeUp(final PlayersData[] players)   {
        // stop timer
        StopTimer();

        // avoid click on players
        imgComparablePortrait1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        // Both portraits now get no-op listeners, so a tap during the pause after time-out cannot
        // start a second MatchPlayers.
        imgComparablePortrait2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });

        // send message to handler
        Bundle bundle = new Bundle();
        // Only the two ids travel to the handler; the selection is fixed to 0 when MatchPlayers is
        // called.
        bundle.putInt("p1", players[0].getId());
        bundle.putInt("p2", players[1].getId());
        Message msg = new Message();
        msg.setData(bundle);
        timeUpHandler.sendMessage(msg);
    }
    private Handler timeUpHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if  (msg != null)   {

                Bundle bundle = msg.getData();
                final int p1 = bundle.getInt("p1");
                final int p2 = bundle.getInt("p2");

                // A background thread waits about one second so the final 0 stays visible.
                // MatchPlayers runs in finally, so an interrupted sleep still moves on, unless the
                // user left the screen meanwhile. StopTimer inside it posts its cancel to the
                // looper, so it is usable from this thread.
                Thread timerThread = new Thread()   {
                    @Override
                    public void run()   {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            UTILS.DebugLog(TAG, e);
                        } finally {
                            /**
                             * Ao final da animação (Caso o tempo chegue a 0), enviar sem
                             * jogador selecionado (ps = 0)
                             * */
                            if  (!isFinishing())
                                MatchPlayers(p1, p2, 0);

                            interrupt();
                        }
                    }

                };
                timerThread.start();
            }   else    {
                CallError();
            }
            return false;
        }
    });


    /**
     * Hides the skip button
     * */
    void HideSkipButtonAnimation()  {
        // Cleared before the animation starts, so skip taps during the 500 ms shrink are already
        // ignored.
        canSkip = false;

        // set scale y animator
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(btnSkip, "scaleY", 1f, 0f);
        scaleYAnimator.setDuration(500);
        scaleYAnimator.start();

        // set scale x animator
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(btnSkip, "scaleX", 1f, 0f);
        scaleXAnimator.setDuration(500);
        scaleXAnimator.start();

        // set alpha animator
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(btnSkip, "alpha", 1f, 0f);
        alphaAnimator.setDuration(500);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the alpha animator's end removes the button from the layout; the two scale
                // animators run alongside it with the same duration.
                btnSkip.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        alphaAnimator.start();

        // reset skip count
        skipCount = 0;
    }






    /** ********************************************* HANDLER CALLBACK ************************************************** */

    @Override
    public void CallHandler(int opId, JSONObject content, boolean isSuccess) {
        // The reply travels as text in a Bundle and is parsed again in handlerOp, so the success
        // and error callbacks run on that handler's looper thread and can update views.
        Message operationMsg = new Message();
        Bundle operationData = new Bundle();
        operationData.putInt("opId", opId);
        operationData.putString("response", content.toString());
        operationData.putBoolean("success", isSuccess);
        operationMsg.setData(operationData);

        handlerOp.sendMessage(operationMsg);
    }
    /**
     * Response text that fails to parse is logged and dropped, and neither callback runs for it.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            int opId;
            JSONObject response;
            boolean success;
            try {
                opId = msg.getData().getInt("opId");
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            }   catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            if  (success)   {
                OnAsyncOperationSuccess(opId, response);
            }   else    {
                OnAsyncOperationError(opId, response);
            }
            return false;
        }
    });

    @Override
    public void OnAsyncOperationSuccess(int operationId, JSONObject content) {
        switch (operationId)    {

            case OP_GET_RANDOM_MATCH:
                // Cleared before parsing, so a later skip can request again whatever the outcome.
                isRequesting = false;
                try {

                    // Only a non-null "Object" that parses to players replaces the pair and
                    // restarts the countdown. Any other reply leaves with an error.
                    if  (content.has("Object") && (content.get("Object") != JSONObject.NULL))   {
                        PlayersData[] players = PARSER.parseRandomMatchPlayers(content.getJSONArray("Object"));
                        if  (players != null)   {
                            // The dialog is dismissed before the new round starts, and
                            // ConfigureRandomMatch rewires the taps and restarts the countdown
                            // from 15.
                            DismissLoadingDialog();
                            ConfigureRandomMatch(players);
                        }   else    {
                            CallError(getString(R.string.error_players_not_found));
                            DismissLoadingDialog();
                        }

                    }   else    {
                        CallError(getString(R.string.error_players_not_found));
                        DismissLoadingDialog();
                    }

                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError(getString(R.string.error_players_not_found));
                    DismissLoadingDialog();
                }
                break;

        }
    }

    @Override
    public void OnAsyncOperationError(int operationId, JSONObject content) {
        switch (operationId)    {

            // Only a failed pair request is handled here. A failed tracking request is ignored and,
            // as on success, leaves isRequesting unchanged.
            case OP_GET_RANDOM_MATCH:

                isRequesting = false;

                DismissLoadingDialog();
                // A failed request leaves for the main menu instead of keeping the current pair on
                // screen.
                CallError(getString(R.string.error_players_not_found));
                break;

        }
    }
}
