/*
 * Runs one timed quiz question at a time. The question comes from the intent or is fetched from
 * the server; its alternatives are shown as tappable rows while a fifteen-second countdown runs. A
 * tap, or the countdown ending, sends one answer request, and the server's "isRight" reply, routed
 * back through handlerOp and answerCallback, switches the screen to a coloured result view. The
 * flags answered, isSendingAnswer and isRequestingQuestion stop duplicate requests. Any failure
 * shows a toast and returns to the main menu, finishing this activity.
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
import utils.PARSER;
import utils.TRACKING;
import utils.UTILS;

import views.CustomBtnView;
import views.CustomImageView;
import views.CustomTextView;
import views.RoundImageView;
import views.TopBarStyle4;
import views.TopBarStyle5;

public class PlayoffsActivity extends CustomAppCompatActivity implements IAnswerSelection, AsyncOperation.IAsyncOpCallback {

    AnswerListItemAdapter adapter;

    FrameLayout container;
    LinearLayout llAnswers;
    ProgressBar progressBar;
    FrameLayout flTimer;
    TopBarStyle5 topBarResult;
    TopBarStyle4 topBar;
    ProgressBar timeProgressBar;
    CustomTextView txtTimer;
    CustomTextView txtQuestion;
    ListView listViewAnswers;
    CustomBtnView btnNewChallenge;
    CustomBtnView btnAnswer;

    /**
     * The alternative the player tapped; ConfigureResult marks it wrong when the reply says so,
     * and it stays null when time ran out, so then only the right answer is coloured.
     */
    private AnswerData answerSelected = null;
    /**
     * Set while an answer or question request is in flight and cleared when its reply arrives,
     * whether it succeeded or failed, so a second request is never started on top of the first.
     */
    boolean isSendingAnswer = false;
    boolean isRequestingQuestion = false;
    /**
     * Set by the animator's cancel callback so onAnimationEnd, which ValueAnimator also fires
     * after a cancel, does not treat a stopped timer as time up.
     */
    boolean timerCancelled = false;
    /**
     * Makes AnswerQuestion run once per question, whether the tap or the time-up comes first;
     * ConfigureQuestion resets it for the next question.
     */
    boolean answered = false;

    OnQuestionAnswered answerCallback = null;

    /**
     * Posted from the new-challenge button; loads with the tracking flag set, so that request
     * carries the button's tracking id.
     */
    Handler getQuestionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            GetQuestion(true);
            return false;
        }
    });

    /**
     * Cancelling goes through a message, so StopTimer can be called from any callback and the
     * cancel runs later on this handler's looper.
     */
    private Handler stopTimerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (progressAnimator!=null){
                progressAnimator.cancel();
            }
            return false;
        }
    });

    /**
     * Sends a time-up answer with choiceId 0 and isRight false; if the player already answered,
     * AnswerQuestion ignores it because answered is set.
     */
    private Handler timeUpHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {

                int questionId = msg.getData().getInt("questionId");

                AnswerQuestion(questionId,0,false);

            }else{
                CallError();
            }

        }
    };

    /**
     * Operation codes handed to AsyncOperation and returned through CallHandler, so one handler
     * can route every reply.
     */
    private static final int OP_ANSWER_PLAYOFFS=0;
    private static final int OP_GET_PLAYOFFS=1;
    private static final int OP_SAVE_TRACKING=2;
    /**
     * Turns the bundled reply back into a JSONObject and dispatches it; if the response text
     * cannot be parsed, the reply is only logged and neither callback runs.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int opId;
            JSONObject response;
            boolean isSuccess;
            try {
                opId = msg.getData().getInt("opId");
                response = new JSONObject(msg.getData().getString("response"));
                isSuccess = msg.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            if (isSuccess) OnAsyncOperationSuccess(opId, response);
            else OnAsyncOperationError(opId, response);

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playoffs);

        //region PasseParametro
        QuestionData question = null;
        Bundle b = getIntent().getExtras();
        // A "question" extra must exist. If it holds null, the extras are cleared and a question
        // is fetched instead; if it is absent, the screen leaves at once.
        if (b != null && b.containsKey("question")) {

            question = (QuestionData) b.getSerializable("question");
            if (question==null){
                b.clear();
                getIntent().putExtras(b);

                //Todo melhorar
                GetQuestion();
            }
        } else {
            // The return skips all view setup, because CallError has already finished the
            // activity.
            CallError();
            return;
        }
        //endregion

        //GetViewRefs

        container = (FrameLayout) findViewById(R.id.container);
        llAnswers = (LinearLayout) findViewById(R.id.llAnswers);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        flTimer = (FrameLayout) findViewById(R.id.flTimer);
        topBarResult = (TopBarStyle5) findViewById(R.id.topBarResult);
        topBar = (TopBarStyle4) findViewById(R.id.topBar);
        timeProgressBar = (ProgressBar) findViewById(R.id.timeProgressBar);
        txtTimer = (CustomTextView) findViewById(R.id.txtTimer);
        txtQuestion = (CustomTextView) findViewById(R.id.txtQuestion);
        listViewAnswers = (ListView) findViewById(R.id.listViewAnswers);
        btnNewChallenge = (CustomBtnView) findViewById(R.id.btnNewChallenge);
        btnAnswer = (CustomBtnView) findViewById(R.id.btnAnswer);

        //region Listeners
        topBarResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallMainMenu();
            }
        });


        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallMainMenu();
            }
        });

        //endregion

        final QuestionData finalQuestion = question;

        // On first access a warning is shown and the question is configured only after it is
        // dismissed, so the countdown does not run behind the warning.
        if(UTILS.isFirstAccessPlayoffs(getApplicationContext(), true)){

            // Given a root, inflate attaches the warning layout to container and returns container
            // itself, so v, and the GONE set on it below, refer to container.
            final View v = getLayoutInflater().inflate(R.layout.dialog_warning, container);

            final CustomTextView txtWarning = (CustomTextView) v.findViewById(R.id.txtWarning);
            final CustomBtnView btnGotIt = (CustomBtnView) v.findViewById(R.id.btnGotIt);

            txtWarning.setText(getString(R.string.first_time_playoffs_info));
            btnGotIt.getTxtBtnText().setText(getString(R.string.ok_informal));

            btnGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    v.setVisibility(View.GONE);
                    if (finalQuestion!=null) {
                        ConfigureQuestion(finalQuestion);
                    }
                }
            });

        }else{
            if (question != null){
                ConfigureQuestion(question);
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so a time-up answer is not sent for a screen that is going away.
        StopTimer();
    }

    void GetQuestion() {
        GetQuestion(false);
    }

    void GetQuestion(boolean isFromButtonNewChallenge) {
        // Ignored while a request is pending. The two branches differ only in the new-challenge
        // tracking id; cancelling the loading dialog aborts the request and leaves for the main
        // menu.
        if (!isRequestingQuestion) {
            isRequestingQuestion = true;
            ShowLoadingDialog();

            if(isFromButtonNewChallenge){
                final AsyncOperation asyncOp = new AsyncOperation(this, 21, OP_GET_PLAYOFFS, this,TRACKING.BTN_ID_MATAMATA_RESULTADO_NOVO_DESAFIO);

                if (loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null) {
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
            }else{
                final AsyncOperation asyncOp = new AsyncOperation(this, 21, OP_GET_PLAYOFFS, this);
                if (loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null) {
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
    }

    void ConfigureQuestion(QuestionData question) {
        // Clearing the selection greys the answer button; answered and timerCancelled are reset
        // before StartMatch so an earlier answer or cancellation cannot block this question.
        setAnswerSelected(null);
        ConfigureBtnAnswer();
        answered = false;
        timerCancelled = false;

        topBarResult.setVisibility(View.GONE);
        topBar.setVisibility(View.VISIBLE);
        btnNewChallenge.setVisibility(View.GONE);
        btnAnswer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        flTimer.setVisibility(View.VISIBLE);
        txtTimer.setVisibility(View.VISIBLE);

        txtQuestion.setText(question.getQuestion());

        llAnswers.removeAllViews();
        llAnswers.setVisibility(View.VISIBLE);

        final int size = question.getRespostas().size();
        // One row is inflated per alternative; each click passes that row's AnswerData to
        // OnAnswerSelected.
        for (int i = 0; i < size; i++) {
            View v = getLayoutInflater().inflate(R.layout.list_item_answer, null);
            final FrameLayout btnAlternative = (FrameLayout) v.findViewById(R.id.btnAlternative);
            final RoundImageView rivBg = (RoundImageView) v.findViewById(R.id.rivBg);
            final CustomTextView txtAlternative = (CustomTextView) v.findViewById(R.id.txtAlternative);
            final CustomImageView imgThumb = (CustomImageView) v.findViewById(R.id.imgThumb);

            txtAlternative.setText("\u2022 " + question.getRespostas().get(i).getAnswer());

            int color = ContextCompat.getColor(getApplicationContext(), R.color.colorFullTransparent);

            rivBg.setRoundImageViewColorStart(color);
            rivBg.setRoundImageViewColorEnd(color);
            // The thumb is preloaded yellow but hidden; newDrawable gives each row its own
            // drawable instance, so rows do not share drawable state.
            imgThumb.setAlpha(0.0F);
            imgThumb.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle_thumb_yellow).getConstantState().newDrawable());

            final int finalIndex = i;
            btnAlternative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnAnswerSelected(question.getRespostas().get(finalIndex));
                }
            });
            llAnswers.addView(v);
        }

        // Captures this question so the answer reply is shown against it in ConfigureResult.
        answerCallback = new OnQuestionAnswered() {
            @Override
            public void OnAnswered(boolean isRight) {

                ConfigureResult(question, isRight);
            }
        };

        StartMatch(question);
    }

    /**
     * Rebuilds the rows from each AnswerData's background and thumb state: the right answer turns
     * green, a wrongly chosen one red, and any other keeps the NONE state set when the player
     * selected.
     */
    void ConfigureResult(QuestionData question, boolean isRight) {
        int color;

        llAnswers.removeAllViews();

        topBarResult.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.GONE);
        // The new-challenge button appears only while the question reports a following one.
        btnNewChallenge.setVisibility(question.hasNext() ? View.VISIBLE : View.GONE);
        btnAnswer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        flTimer.setVisibility(View.GONE);
        txtTimer.setVisibility(View.INVISIBLE);

        topBarResult.getTxtTitle().setText(getString(isRight ? R.string.youre_right : R.string.youre_wrong));
        topBarResult.getTxtSubtitleFirst().setText(getString(isRight ? R.string.earned : R.string.lost));
        int score = isRight ? 1 : 1;
        topBarResult.getTxtSubtitleSecond().setText(String.valueOf(score));
        topBarResult.getTxtSubtitleThird().setText(getString(score == 1 ? R.string.point : R.string.points));

        // 3 = correct answer state, 2 = wrong answer state
        question.getRightAnswer().setBgState(AnswerData.STATE_RIGHT);
        question.getRightAnswer().setThumbState(AnswerData.STATE_RIGHT);

        // answerSelected was set in OnAnswerSelected; after a time-up it is null and no row is
        // marked wrong.
        if (!isRight && answerSelected != null) {
            answerSelected.setBgState(AnswerData.STATE_WRONG);
            answerSelected.setThumbState(AnswerData.STATE_WRONG);
        }

        final int size = question.getRespostas().size();
        for (int i = 0; i < size; i++) {

            View v = getLayoutInflater().inflate(R.layout.list_item_answer, null);
            final FrameLayout btnAlternative = (FrameLayout) v.findViewById(R.id.btnAlternative);
            final RoundImageView rivBg = (RoundImageView) v.findViewById(R.id.rivBg);
            final CustomTextView txtAlternative = (CustomTextView) v.findViewById(R.id.txtAlternative);
            final CustomImageView imgThumb = (CustomImageView) v.findViewById(R.id.imgThumb);

            btnAlternative.setMeasureAllChildren(true);
            txtAlternative.setText("\u2022 " + question.getRespostas().get(i).getAnswer());

            switch (question.getRespostas().get(i).getBgState()) {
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

            // The row is measured before it is attached so its natural height, in pixels, sizes
            // the background.
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            final int height = v.getMeasuredHeight();
            rivBg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

            // Thumbs become visible for coloured rows; the default case hides them again.
            imgThumb.setAlpha(1.0F);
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
                default:
                    imgThumb.setAlpha(0.0F);
                    imgThumb.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle_thumb_yellow).getConstantState().newDrawable());
                    break;
            }
            llAnswers.addView(v);
        }
        // The new question is requested through getQuestionHandler rather than directly.
        btnNewChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getQuestionHandler.sendEmptyMessage(0);
            }
        });

    }

    ValueAnimator progressAnimator;

    /**
     * The animated fraction, not the 1 to 1000 value, drives both displays. For a fraction of 0.4
     * the progress is 1000 - 400 = 600 and the text is (int)(15 - 6) = "9"; the cast truncates, so
     * 0.99 shows "0".
     */
    void StartMatch(final QuestionData question) {
        btnAnswer.setVisibility(View.GONE);

        // Cancelling an earlier animator first keeps two countdowns from running at once.
        if (progressAnimator!=null){
            progressAnimator.cancel();
        }

        progressAnimator = ValueAnimator.ofInt(1, 1000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progressBar.setProgress(1000 - (int) (1000 * valueAnimator.getAnimatedFraction()));
                txtTimer.setText(String.valueOf((int) (15 - (15 * valueAnimator.getAnimatedFraction()))));
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                UTILS.DebugLog(TAG, "AniEnd");
                // Only a natural ending triggers time-up, because onAnimationCancel sets
                // timerCancelled before onAnimationEnd runs.
                if (!timerCancelled) {
                    CallTimeUp(question.getId());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                timerCancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // 15000 ms matches the 15 seconds shown in the timer text.
        progressAnimator.setDuration(15000);
        progressAnimator.start();
    }

    void StopTimer() {
        stopTimerHandler.sendEmptyMessage(0);
    }

    void CallTimeUp(int questionId) {

        // Stops the countdown, then passes the question id to timeUpHandler in a bundle so the
        // time-up answer is sent from the main looper.
        StopTimer();

        Bundle b = new Bundle();
        b.putInt("questionId", questionId);
        Message msg = new Message();
        msg.setData(b);

        timeUpHandler.sendMessage(msg);
    }

    void AnswerQuestion(int questionId, int choiceId, boolean isRight) {

        // answered is set before anything else, so a tap after time-up, or a time-up after a tap,
        // is dropped.
        if (!answered) {
            answered = true;
            StopTimer();
            if (!isSendingAnswer) {
                isSendingAnswer = true;

                ShowLoadingDialog();
                // Sets MainMenuActivity's static refresh flag whenever an answer is sent.
                MainMenuActivity.REFRESH_USER_INFO_REQUEST = true;

                //Cria hashtable de params async
                Hashtable<String, Object> params = new Hashtable<>();
                params.put("questionId", questionId);
                params.put("choiceId", choiceId);
                params.put("isRight", isRight);

                // The chosen choiceId is also passed for tracking; cancelling the loading dialog
                // aborts the send and returns to the main menu.
                final AsyncOperation asyncOp = new AsyncOperation(this, 22, OP_ANSWER_PLAYOFFS, this, TRACKING.BTN_ID_MATAMATA_RESPONDER, choiceId);

                if (loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null) {
                    loadingDialogDisplayer.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (asyncOp != null)
                                asyncOp.cancelRequest();
                            CallMainMenu();
                        }
                    });
                }

                //Executa async com parametros
                asyncOp.execute(params);
            }
        }

    }

    void CallError() {
        CallError(getString(R.string.error_an_error_has_occurred));
    }

    /**
     * Shows the message, then leaves through CallMainMenu.
     */
    void CallError(String error) {
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        CallMainMenu();
    }

    void CallMainMenu() {
        // finish removes this activity from the back stack, so Back from the menu does not return
        // to an answered or expired question.
        Intent newIntent = new Intent(this, MainMenuActivity.class);
        startActivity(newIntent);
        finish();
    }

    @Override
    public void OnAnswerSelected(AnswerData answer) {
        // Ignored after an answer. Every alternative's states are reset before the chosen one is
        // marked, so only one row is ever selected; selecting submits the answer at once.
        if (!answered && answer!=null) {
            for (AnswerData alternative : answer.getQuestionData().getRespostas()) {
                alternative.setBgState(AnswerData.STATE_NONE);
                alternative.setThumbState(AnswerData.STATE_NONE);
            }

            answer.setBgState(AnswerData.STATE_SELECTED);
            answer.setThumbState(AnswerData.STATE_SELECTED);

            setAnswerSelected(answer);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The local isCorrect value is only sent; the result shown comes from the server
            // reply's "isRight".
            AnswerQuestion(answer.getQuestionData().getId(), answer.getId(), answer.isCorrect());
        }
    }

    //GET_SET answerSelected
    public void setAnswerSelected(AnswerData answerSelected) {
        // Going through this setter keeps the answer button's colours in step with the selection.
        this.answerSelected = answerSelected;
        ConfigureBtnAnswer();
    }

    void ConfigureBtnAnswer() {

        // Grey button with dark text means nothing is selected; white with the highlight text
        // colour means an alternative is chosen.
        if (answerSelected == null) {
            btnAnswer.getImgBtnBg().setDrawableColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
            btnAnswer.getTxtBtnText().setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGrayDark));
        } else {
            btnAnswer.getImgBtnBg().setDrawableColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
            btnAnswer.getTxtBtnText().setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBonusSecond));
        }

    }

    /**
     * The link from the answer reply to the result screen; ConfigureQuestion sets a new one for
     * each question.
     */
    private interface OnQuestionAnswered {
        void OnAnswered(boolean isRight);
    }

    //region AsyncOp
    @Override
    public void CallHandler(int operationCode, JSONObject serverResponse, boolean isSuccess) {
        // The reply is sent as text because a Bundle cannot hold a JSONObject; handlerOp parses it
        // again.
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", operationCode);
        b.putString("response", serverResponse.toString());
        b.putBoolean("success", isSuccess);
        msg.setData(b);
        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int operationCode, JSONObject serverResponse) {

        // Each branch clears its in-flight flag and dismisses the loading dialog before parsing,
        // so a later request can start even if parsing fails.
        switch (operationCode) {
            case OP_ANSWER_PLAYOFFS:
                isSendingAnswer = false;
                DismissLoadingDialog();

                try {
                    // A reply needs a non-null "isRight" and a current answerCallback; any other
                    // case leaves with the server-busy message.
                    if (serverResponse.has("isRight") && serverResponse.get("isRight") != JSONObject.NULL) {
                        if (answerCallback != null) {
                            answerCallback.OnAnswered(serverResponse.getBoolean("isRight"));
                        } else {
                            CallError(getString(R.string.error_server_busy));
                        }

                    } else {
                        CallError(getString(R.string.error_server_busy));
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError(getString(R.string.error_server_busy));
                }

                return;
            case OP_GET_PLAYOFFS:
                isRequestingQuestion = false;
                DismissLoadingDialog();
                try {
                    if (serverResponse.has("Object") && serverResponse.get("Object") != JSONObject.NULL) {
                        // A null parse result, or a JSONException, leaves with the
                        // players-not-found message; otherwise the new question replaces the
                        // screen.
                        QuestionData question = PARSER.parseQuestions(serverResponse.getJSONObject("Object"));
                        if (question != null) {
                            ConfigureQuestion(question);
                        } else {
                            CallError(getString(R.string.error_players_not_found));
                        }
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError(getString(R.string.error_players_not_found));
                }

                return;

            case OP_SAVE_TRACKING:
        }
    }

    @Override
    public void OnAsyncOperationError(int operationCode, JSONObject serverResponse) {
        // The dialog is dismissed for every code. Answer and question failures clear their flag
        // and leave, and the tracking code does nothing more.
        DismissLoadingDialog();
        switch (operationCode) {
            case OP_ANSWER_PLAYOFFS:
                isSendingAnswer = false;

                CallError(getString(R.string.error_server_busy));
                return;
            case OP_GET_PLAYOFFS:
                isRequestingQuestion = false;

                CallError(getString(R.string.error_playoffs_not_found));
                return;
            case OP_SAVE_TRACKING:
        }
    }

    //endregion
}
