/*
 * Runs one timed bonus question: it reads a serialized QuestionData from the launching intent,
 * draws one row per answer and starts a 15-second countdown animator. A tap on a row, or the
 * countdown ending on its own, leads to AnswerQuestion, where the answered latch lets at most one
 * answer request go out through AsyncOperation. The async result is repacked into a Bundle, posted
 * through handlerOp, and passed to OnAsyncOperationSuccess or OnAsyncOperationError. On success
 * the server's isRight goes to answerCallback, which redraws the rows in result colors through
 * ConfigureResult. Failures show a toast and return to the main menu, and the result screen offers
 * a new random match.
 */
package br.com.jalmevex.SportsMatch;

import adapters.AnswerListItemAdapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import data.AnswerData;
import data.QuestionData;

import interfaces.IAnswerSelection;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.TRACKING;
import utils.UTILS;

import views.CustomBtnView;
import views.CustomImageView;
import views.CustomTextView;
import views.RoundImageView;
import views.TopBarStyle4;
import views.TopBarStyle5;

/**
 * Implements IAnswerSelection to receive answer taps and IAsyncOpCallback to receive network
 * results.
 */
public class BonusRoundActivity extends CustomAppCompatActivity implements IAnswerSelection, AsyncOperation.IAsyncOpCallback {

    TopBarStyle5 topBarResult;
    TopBarStyle4 topBar;
    LinearLayout llAnswers;
    ProgressBar progressBar;
    FrameLayout flTimer;
    ProgressBar timeProgressBar;
    CustomTextView txtTimer;
    CustomTextView txtQuestion;
    AnswerListItemAdapter adapter;
    ListView listViewAnswers;
    CustomBtnView btnNewChallenge;
    CustomBtnView btnAnswer;
    /**
     * Countdown animator, rebuilt by StartMatch and cancelled only through stopTimerHandler.
     */
    ValueAnimator progressAnimator;

    /**
     * Answer the user tapped; stays null when time runs out, which ConfigureResult relies on so
     * that it marks no wrong row.
     */
    private AnswerData answerSelected = null;
    boolean isSendingAnswer = false;
    /**
     * Set by onAnimationCancel and checked in onAnimationEnd, because ValueAnimator calls
     * onAnimationEnd after a cancel too; without it, stopping the timer would also trigger a
     * time-up.
     */
    private boolean timerCancelled = false;
    /**
     * One-way latch that is never reset, so a tap and a time-up racing each other produce a single
     * answer request.
     */
    private boolean answered = false;

    /**
     * Lets ConfigureQuestion capture its question in a closure, so the async success path can
     * build the result screen without keeping the question in a field.
     */
    private interface OnQuestionAnswered{

        void OnAnswered(boolean isRight);
    }

    OnQuestionAnswered answerCallback = null;

    /**
     * Bound to the main looper so AnswerQuestion and its dialog work run on the UI thread. A
     * time-up sends choice id 0 with isRight false.
     */
    private Handler timeUpHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {

            if (msg != null){

                int questionId = msg.getData().getInt("questionId");

                AnswerQuestion(questionId, 0, false);

            }else {

                CallError();
            }
        }
    };

    /**
     * Created during field initialization, so it uses the looper of the thread that constructs the
     * activity. Cancelling through a posted message defers the cancel until the current message
     * finishes.
     */
    private Handler stopTimerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (progressAnimator != null)
                progressAnimator.cancel();

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_round);

        Bundle bundle = getIntent().getExtras();

        // A missing extra or a null deserialized question sends the user back to the main menu,
        // and no views are looked up in that case.
        if (bundle == null || !bundle.containsKey("question")){

            CallError();

        }else {

            final QuestionData question = (QuestionData) bundle.getSerializable("question");

            if (question == null){

                CallError();

            }else {

                topBarResult = (TopBarStyle5) findViewById(R.id.topBarResult);
                topBar = (TopBarStyle4) findViewById(R.id.topBar);
                llAnswers = (LinearLayout) findViewById(R.id.llAnswers);
                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                flTimer = (FrameLayout) findViewById(R.id.flTimer);
                timeProgressBar = (ProgressBar) findViewById(R.id.timeProgressBar);
                txtTimer = (CustomTextView) findViewById(R.id.txtTimer);
                txtQuestion = (CustomTextView) findViewById(R.id.txtQuestion);
                listViewAnswers = (ListView) findViewById(R.id.listViewAnswers);
                btnNewChallenge = (CustomBtnView) findViewById(R.id.btnNewChallenge);
                btnAnswer = (CustomBtnView) findViewById(R.id.btnAnswer);

                topBarResult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        CallMainMenu();
                    }
                });

                topBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        CallMainMenu();
                    }
                });

                // answerSelected is still null here, so the answer button starts in its gray
                // state.
                ConfigureBtnAnswer();

                ConfigureQuestion(question);

            }
        }
    }

    @Override
    public void onDestroy(){

        super.onDestroy();

        // The cancel is posted rather than run directly. When it runs, onAnimationCancel sets
        // timerCancelled first, so the following onAnimationEnd does not fire a time-up after
        // destroy.
        StopTimer();
    }

    /**
     * Resets the screen to question mode and inflates one row per answer. Each row's click hands
     * its own AnswerData, captured through finalIndex, to OnAnswerSelected.
     */
    void ConfigureQuestion(final QuestionData question){

        topBarResult.setVisibility(View.GONE);
        topBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        flTimer.setVisibility(View.VISIBLE);
        txtTimer.setVisibility(View.VISIBLE);
        btnNewChallenge.setVisibility(View.GONE);
        btnAnswer.setVisibility(View.VISIBLE);

        txtQuestion.setText(question.getQuestion());

        llAnswers.removeAllViews();

        llAnswers.setVisibility(View.VISIBLE);

        int size = question.getRespostas().size();

        for (int i = 0; i < size; i++){

            View v = getLayoutInflater().inflate(R.layout.list_item_answer, null);

            FrameLayout btnAlternative = (FrameLayout) v.findViewById(R.id.btnAlternative);
            RoundImageView rivBg = (RoundImageView) v.findViewById(R.id.rivBg);
            CustomTextView txtAlternative = (CustomTextView) v.findViewById(R.id.txtAlternative);
            CustomImageView imgThumb = (CustomImageView) v.findViewById(R.id.imgThumb);

            txtAlternative.setText("\u2022 " + question.getRespostas().get(i).getAnswer());

            int fullTransparent = ContextCompat.getColor(getApplicationContext(), R.color.colorFullTransparent);

            rivBg.setRoundImageViewColorStart(fullTransparent);
            rivBg.setRoundImageViewColorEnd(fullTransparent);

            // The thumb is hidden until the result screen. newDrawable() gives each row its own
            // drawable instance instead of one shared constant state.
            imgThumb.setAlpha(0.0f);
            imgThumb.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle_thumb_yellow).getConstantState().newDrawable());

            final int finalIndex = i;

            btnAlternative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    OnAnswerSelected(question.getRespostas().get(finalIndex));
                }
            });

            llAnswers.addView(v);
        }

        // Assigned before the timer starts, so the answer's success response always finds a
        // callback bound to this question.
        answerCallback = new OnQuestionAnswered() {
            @Override
            public void OnAnswered(boolean isRight) {

                ConfigureResult(question, isRight);
            }
        };

        StartMatch(question);
    }

    /**
     * Rebuilds the rows from the per-answer states. The right answer is forced to green, and a
     * wrong pick is set to red. For example, if the user picked row 2 and row 1 is right, row 1
     * shows green and row 2 red. On a time-up only the right row is colored.
     */
    void ConfigureResult(final QuestionData question, boolean isRight){

        llAnswers.removeAllViews();
        progressBar.setVisibility(View.GONE);
        flTimer.setVisibility(View.GONE);
        txtTimer.setVisibility(View.INVISIBLE);
        topBarResult.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.GONE);
        btnNewChallenge.setVisibility(View.VISIBLE);
        btnAnswer.setVisibility(View.GONE);

        timeProgressBar.setVisibility(View.INVISIBLE);
        txtTimer.setVisibility(View.INVISIBLE);

        topBarResult.getTxtTitle().setText(getString(isRight ? R.string.youre_right : R.string.youre_wrong));
        topBarResult.getTxtSubtitleFirst().setText(isRight ? getString(R.string.earned) : "");
        // Shows a fixed 15 points when the answer is right; nothing here takes the amount from the
        // response.
        topBarResult.getTxtSubtitleSecond().setText(isRight ? String.valueOf(15) : "");
        topBarResult.getTxtSubtitleThird().setText(isRight ? getString(R.string.points) : "");

        question.getRightAnswer().setBgState(AnswerData.STATE_RIGHT);
        question.getRightAnswer().setThumbState(AnswerData.STATE_RIGHT);

        if (!isRight && answerSelected != null){

            answerSelected.setBgState(AnswerData.STATE_WRONG);
            answerSelected.setThumbState(AnswerData.STATE_WRONG);
        }

        int size = question.getRespostas().size();

        for (int i = 0; i < size; i++){

            View v = getLayoutInflater().inflate(R.layout.list_item_answer, null);

            FrameLayout btnAlternative = (FrameLayout) v.findViewById(R.id.btnAlternative);
            RoundImageView rivBg = (RoundImageView) v.findViewById(R.id.rivBg);
            CustomTextView txtAlternative = (CustomTextView) v.findViewById(R.id.txtAlternative);
            CustomImageView imgThumb = (CustomImageView) v.findViewById(R.id.imgThumb);

            btnAlternative.setMeasureAllChildren(true);
            txtAlternative.setText("\u2022 " + question.getRespostas().get(i).getAnswer());

            int color;

            switch (question.getRespostas().get(i).getBgState()){

                case AnswerData.STATE_SELECTED:
                    color = ContextCompat.getColor(getApplicationContext(), R.color.colorAnswerYellow);
                    break;
                case AnswerData.STATE_WRONG:
                    color = ContextCompat.getColor(getApplicationContext(), R.color.colorAnswerRed);
                    break;
                case AnswerData.STATE_RIGHT:
                    color = ContextCompat.getColor(getApplicationContext(), R.color.colorAnswerGreen);
                    break;
                default:
                    color = ContextCompat.getColor(getApplicationContext(), R.color.colorFullTransparent);
                    break;
            }

            rivBg.setRoundImageViewColorStart(color);
            rivBg.setRoundImageViewColorEnd(color);

            // Measures the row with no size limits and gives the colored background that height,
            // so the fill covers the whole row, including long answer text.
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            int height = v.getMeasuredHeight();

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

            rivBg.setLayoutParams(lp);
            imgThumb.setAlpha(1.0f);

            switch (question.getRespostas().get(i).getThumbState()) {

                case AnswerData.STATE_SELECTED:
                    imgThumb.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle_thumb_yellow).getConstantState().newDrawable());
                    break;
                case AnswerData.STATE_WRONG:
                    imgThumb.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle_thumb_red).getConstantState().newDrawable());
                    break;
                case AnswerData.STATE_RIGHT:
                    imgThumb.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle_thumb_green).getConstantState().newDrawable());
                    break;
                // Rows left in STATE_NONE keep a transparent thumb.
                default:
                    imgThumb.setAlpha(0.0f);
                    imgThumb.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle_thumb_yellow).getConstantState().newDrawable());
                    break;
            }

            llAnswers.addView(v);
        }

        btnNewChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CallRandomMatch();
            }
        });
    }

    /**
     * Fires a tracking operation that OnAsyncOperationSuccess ignores, then opens LoadingActivity
     * in random-match mode. NO_HISTORY keeps the loading screen out of the back stack; this
     * activity is not finished here.
     */
    void CallRandomMatch(){

        new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_BONUS_ROUND_RESULTADO_NOVO_DESAFIO).execute();

        Intent i = new Intent(this, LoadingActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt(LoadingActivity.LOADING_SCREEN_KEY, LoadingActivity.SCREEN_RANDOM_MATCH);

        i.putExtras(bundle);
        i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
    }

    /**
     * The answer button is hidden because a tap on a row submits at once. The animator's int
     * values are unused; both displays come from the animated fraction.
     */
    void StartMatch(final QuestionData question){

        btnAnswer.setVisibility(View.GONE);

        if (progressAnimator != null)
            progressAnimator.cancel();

        progressAnimator = ValueAnimator.ofInt(1, 1000);

        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // At 6 s the fraction is 0.4, so progress is 1000 - 400 = 600 and the timer reads
                // (int)(15 - 6) = 9. Truncation means "15" shows only at the very start.
                progressBar.setProgress(1000 - (int) (animation.getAnimatedFraction() * 1000.0f));
                txtTimer.setText(String.valueOf((int)(15.0f - animation.getAnimatedFraction() * 15.0f)));
            }
        });

        progressAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Reached both on natural expiry and after a cancel; only natural expiry reports a
                // time-up.
                if (!timerCancelled)
                    CallTimeUp(question.getId());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                timerCancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        progressAnimator.setDuration(15000L);
        progressAnimator.start();
    }

    void StopTimer(){

        stopTimerHandler.sendEmptyMessage(0);
    }

    /**
     * Runs from onAnimationEnd. Posting the time-up as a message puts AnswerQuestion in a later
     * main-thread message, after the animator callback has returned.
     */
    void CallTimeUp(int questionId){

        StopTimer();

        Bundle bundle = new Bundle();
        bundle.putInt("questionId", questionId);

        Message msg = new Message();
        msg.setData(bundle);

        timeUpHandler.sendMessage(msg);
    }

    /**
     * Latches answered, stops the timer and sends one answer request. The cancel listener is
     * attached after ShowLoadingDialog, so dismissing the dialog by back or touch cancels the
     * pending request.
     */
    void AnswerQuestion(int questionId, int answerId, boolean isRight){

        if (!answered){

            answered = true;

            StopTimer();

            if (!isSendingAnswer){

                isSendingAnswer = true;

                ShowLoadingDialog();

                Hashtable<String, Object> params = new Hashtable<>();

                params.put("questionId", questionId);
                params.put("choiceId", answerId);
                params.put("isRight", isRight);

                // The tracking id travels with the answer operation itself.
                final AsyncOperation asyncOp = new AsyncOperation(this, 20, OP_ANSWER_BONUS_ROUND, this, TRACKING.BTN_ID_BONUS_ROUND_PERGUNTA_RESPONDER);

                // The loading dialog or its displayer may be absent, in which case the request
                // cannot be cancelled from the UI.
                if (loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null){

                    loadingDialogDisplayer.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            if (asyncOp != null)
                                asyncOp.cancelRequest();
                        }
                    });
                }

                asyncOp.execute(params);
            }
        }
    }

    void CallError(){

        CallError(getString(R.string.error_an_error_has_occurred));

    }

    /**
     * Toasts with the application context, which outlives this activity, and then finishes through
     * CallMainMenu.
     */
    void CallError(String error){

        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

        CallMainMenu();

    }

    /**
     * Finishes this activity, so returning from the main menu does not resume a question in
     * progress.
     */
    void CallMainMenu(){

        Intent i = new Intent(this, MainMenuActivity.class);

        startActivity(i);
        finish();
    }

    /**
     * Clears every answer of the question to STATE_NONE before marking the tapped one, so only a
     * single row is ever selected. It submits right away, sending the locally known correctness,
     * although the result screen uses the server's isRight.
     */
    @Override
    public void OnAnswerSelected(AnswerData answer) {

        if (!answered){

            if (answer != null){

                for (AnswerData a : answer.getQuestionData().getRespostas()){

                    a.setBgState(AnswerData.STATE_NONE);
                    a.setThumbState(AnswerData.STATE_NONE);
                }

                answer.setBgState(AnswerData.STATE_SELECTED);
                answer.setThumbState(AnswerData.STATE_SELECTED);

                setAnswerSelected(answer);

                if (adapter != null)
                    adapter.notifyDataSetChanged();

                AnswerQuestion(answer.getQuestionData().getId(), answer.getId(), answer.isCorrect());
            }
        }
    }

    /**
     * Also refreshes the answer button's colors to match the new selection.
     */
    public void setAnswerSelected(AnswerData answerSelected) {

        this.answerSelected = answerSelected;

        ConfigureBtnAnswer();
    }

    /**
     * Gray means nothing selected; white with the bonus color means a choice exists.
     */
    void ConfigureBtnAnswer(){

        if (answerSelected == null){

            btnAnswer.getImgBtnBg().setDrawableColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
            btnAnswer.getTxtBtnText().setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGrayDark));

        }else{

            btnAnswer.getImgBtnBg().setDrawableColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
            btnAnswer.getTxtBtnText().setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBonusSecond));
        }
    }

    /**
     * Operation ids passed to AsyncOperation and echoed back to CallHandler to route each result.
     */
    private static final int OP_ANSWER_BONUS_ROUND = 0;
    private static final int OP_SAVE_TRACKING = 1;
    /**
     * Flattens the response to a string inside a Bundle and posts it to handlerOp, so the result
     * is handled on that handler's looper and not on the caller's thread.
     */
    @Override
    public void CallHandler(int operationId, JSONObject response, boolean success) {

        Message msg = new Message();

        Bundle data = new Bundle();

        data.putInt("opId", operationId);
        data.putString("response", response.toString());
        data.putBoolean("success", success);

        msg.setData(data);

        handlerOp.sendMessage(msg);
    }

    /**
     * Reparses the JSON string. A parse failure is only logged and the result is dropped, which
     * leaves the loading dialog showing.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            int opId;
            JSONObject response;
            boolean success;

            try {

                opId = message.getData().getInt("opId");
                response = new JSONObject(message.getData().getString("response"));
                success = message.getData().getBoolean("success");

            } catch (JSONException e) {

                UTILS.DebugLog(TAG, "Error getting handlers params.");

                return false;
            }

            if (success){

                OnAsyncOperationSuccess(opId, response);

            }else {

                OnAsyncOperationError(opId, response);
            }

            return false;
        }
    });

    /**
     * Only the answer operation is acted on; tracking results fall through to default.
     */
    @Override
    public void OnAsyncOperationSuccess(int operationId, JSONObject response) {

        switch (operationId){

            case OP_ANSWER_BONUS_ROUND:

                DismissLoadingDialog();

                try {

                    // A missing or JSON-null isRight is treated as a busy server and the user is
                    // sent home.
                    if (!response.has("isRight") || response.get("isRight") == JSONObject.NULL){

                        CallError(getString(R.string.error_server_busy));

                    }else {

                        if (answerCallback != null){

                            answerCallback.OnAnswered(response.getBoolean("isRight"));

                        }else {

                            CallError(getString(R.string.error_server_busy));
                        }
                    }
                } catch (JSONException e) {

                    UTILS.DebugLog(TAG, e);

                    CallError(getString(R.string.error_server_busy));
                }

                break;

            default:
                break;
        }
    }

    /**
     * The dialog is dismissed for every operation, but only a failed answer clears isSendingAnswer
     * and leaves the screen. A failed tracking call is ignored.
     */
    @Override
    public void OnAsyncOperationError(int operationId, JSONObject response) {

        DismissLoadingDialog();

        switch (operationId){

            case OP_ANSWER_BONUS_ROUND:

                isSendingAnswer = false;
                CallError();
                break;

            default:
                break;
        }
    }
}
