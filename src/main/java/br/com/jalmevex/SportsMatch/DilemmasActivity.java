/*
 * Runs one dilemma at a time: first a question with tappable answers, then, once it is answered, a
 * result view with each answer's vote share. The question comes either serialized in the launch
 * intent under "question" or, when that extra is null, from a server fetch. The fetch response may
 * also carry vote counts, which are parsed into the static answersResults and later handed to
 * ConfigureResult through answerCallback. Network work goes through AsyncOperation, whose
 * CallHandler callback repackages the result as a Message for handlerOp, which dispatches by
 * operation id. The flags isRequestingQuestion, isSendingAnswer and answered stop duplicate
 * requests, and failed requests or a cancelled loading dialog send the user back to
 * MainMenuActivity.
 */
package br.com.jalmevex.SportsMatch;

import adapters.AnswerListItemAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import data.AnswerData;
import data.QuestionData;
import data.ResearchAnswerData;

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

public class DilemmasActivity extends CustomAppCompatActivity implements IAnswerSelection, AsyncOperation.IAsyncOpCallback {

    /**
     * Operation ids passed to AsyncOperation and echoed back as opId; the success and error
     * switches branch on OP_ANSWER_DILEMMA and OP_GET_DILEMMA.
     */
    private static final int OP_ANSWER_DILEMMA = 0;
    private static final int OP_GET_DILEMMA = 1;
    private static final int OP_SAVE_TRACKING = 2;

    FrameLayout container;

    TopBarStyle4 topBar;
    TopBarStyle5 topBarResult;
    CustomBtnView btnNewDilemma, btnSkip;

    CustomTextView txtQuestion, txtTimer;
    LinearLayout llAnswers;
    ListView listViewAnswers;
    ProgressBar timeProgressBar;
    LinearLayout framePercents;

    /**
     * Vote counts from the latest fetch response. GetQuestion resets this to null before each
     * fetch, so counts from an earlier question are not reused for a new one.
     */
    public static ResearchAnswerData[] answersResults = null;

    /**
     * The answer the user tapped; ConfigureResult compares result ids against it to bold that row,
     * and ConfigureQuestion resets it to null.
     */
    private AnswerData answerSelected = null;

    AnswerListItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dilemmas);

        container = (FrameLayout) findViewById(R.id.container);

        llAnswers = (LinearLayout) findViewById(R.id.llAnswers);

        Bundle b = getIntent().getExtras();
        // Without a "question" extra the screen cannot start, and CallError returns to the main
        // menu; a present key with a null value means a question must be fetched instead.
        if(b != null && b.containsKey("question")) {

            QuestionData question = (QuestionData) b.getSerializable("question");

            if(question == null) {

                // After this the intent no longer has the "question" key, so a later read of it
                // through getIntent() goes to the else branch.
                b.clear();
                getIntent().putExtras(b);

                // This only starts the fetch; the response is handled later on the main thread,
                // after the views below are bound.
                GetQuestion();
            }

            topBarResult = (TopBarStyle5) findViewById(R.id.topBarResult);
            topBar = (TopBarStyle4) findViewById(R.id.topBar);

            txtQuestion = (CustomTextView) findViewById(R.id.txtQuestion);

            listViewAnswers = (ListView) findViewById(R.id.listViewAnswers);
            framePercents = (LinearLayout) findViewById(R.id.framePercents);
            framePercents.setVisibility(View.GONE);

            timeProgressBar = (ProgressBar) findViewById(R.id.timeProgressBar);
            txtTimer = (CustomTextView) findViewById(R.id.txtTimer);

            btnNewDilemma = (CustomBtnView) findViewById(R.id.btnNewDilemma);
            btnSkip = (CustomBtnView) findViewById(R.id.btnSkip);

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

            // Inflating with container as root adds the notice to container and returns container
            // itself, so v here is container and the button's handler hides container as a whole.
            if(UTILS.isFirstAccessDilemmas(getApplicationContext(), true)) {

                final View v = getLayoutInflater().inflate(R.layout.dialog_warning, container);

                CustomTextView txtWarning = (CustomTextView) v.findViewById(R.id.txtWarning);
                CustomBtnView btnGotIt = (CustomBtnView) v.findViewById(R.id.btnGotIt);

                txtWarning.setText(getString(R.string.first_time_dilemmas_info));

                btnGotIt.getTxtBtnText().setText(getString(R.string.ok_informal));

                btnGotIt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        v.setVisibility(View.GONE);
                    }
                });
            }

            if(question != null) {

                ConfigureQuestion(question);

            }
        } else {

            CallError();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static counts so they do not outlive this activity.
        answersResults = null;
        super.onDestroy();
    }

    void GetQuestion() { GetQuestion(false); }

    void GetQuestion(boolean isFromButtoNewDilemma) {
        // May be called from onCreate before the views are bound
        if(framePercents != null)
            framePercents.removeAllViews();

        // A call while a fetch is in flight is ignored; the flag is cleared only in the success or
        // error handler for OP_GET_DILEMMA.
        if(!isRequestingQuestion) {

            isRequestingQuestion = true;

            answersResults = null;

            ShowLoadingDialog();

            // The button path passes TRACKING.BTN_ID_DILEMA_RESULTADO_NOVO_DILEMA as an extra
            // argument with the request; otherwise the two branches match.
            if(isFromButtoNewDilemma) {

                final AsyncOperation asyncOp = new AsyncOperation(this, 25, OP_GET_DILEMMA, this, TRACKING.BTN_ID_DILEMA_RESULTADO_NOVO_DILEMA);

                // The cancel listener is attached only when a dialog exists; cancelling aborts the
                // request and leaves for the main menu.
                if (loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null) {
                    loadingDialogDisplayer.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (asyncOp != null) {
                                asyncOp.cancelRequest();
                            }

                            CallMainMenu();
                        }
                    });
                }

                asyncOp.execute();

            } else {

                final AsyncOperation asyncOp = new AsyncOperation(this, 25, OP_GET_DILEMMA, this);

                if (loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null) {
                    loadingDialogDisplayer.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            asyncOp.cancelRequest();

                            CallMainMenu();
                        }
                    });
                }

                asyncOp.execute();
            }
        }
    }

    boolean isRequestingQuestion = false;

    /**
     * Switches to question mode, building one tappable row per answer and arming answerCallback
     * with this question, so the result view that follows an answer is built from the same
     * question object.
     */
    void ConfigureQuestion(final QuestionData question) {
        setAnswerSelected(null);

        if(topBar != null && topBar.getImgLeftIcon() != null) {
            Glide.with(getApplicationContext())
                    .load("http://media.example/Content/images/" + question.getIcon())
                    .asBitmap()
                    .placeholder(R.drawable.icon_dilemmas)
                    .into(topBar.getImgLeftIcon());
        }

        // Reopens AnswerQuestion, which accepts one answer per question.
        answered = false;

        topBarResult.setVisibility(View.GONE);
        topBar.setVisibility(View.VISIBLE);
        btnNewDilemma.setVisibility(View.GONE);
        btnSkip.setVisibility(View.VISIBLE);

        txtQuestion.setText(question.getQuestion());

        llAnswers.removeAllViews();
        llAnswers.setVisibility(View.VISIBLE);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip sends answer id 0, which AnswerQuestion treats as a skip.
                AnswerQuestion(question.getId(), 0, question.getDilemmaId());
            }
        });

        final int size = question.getRespostas().size();
        for (int i=0; i<size; i++) {
            final View v = getLayoutInflater().inflate(R.layout.list_item_answer, null);
            FrameLayout btnAlternative = (FrameLayout) v.findViewById(R.id.btnAlternative);
            RoundImageView rivBg = (RoundImageView) v.findViewById(R.id.rivBg);
            CustomTextView txtAlternative = (CustomTextView) v.findViewById(R.id.txtAlternative);
            CustomImageView imgThumb = (CustomImageView) v.findViewById(R.id.imgThumb);

            txtAlternative.setText("\u2022 " + question.getRespostas().get(i).getAnswer());

            // Each row starts unselected: a transparent background and an invisible thumb.
            int color = ContextCompat.getColor(getApplicationContext(), R.color.colorFullTransparent);

            rivBg.setRoundImageViewColorStart(color);
            rivBg.setRoundImageViewColorEnd(color);

            imgThumb.setAlpha(0f);

            // newDrawable gives each row a separate Drawable object built from the shared constant
            // state.
            imgThumb.setDrawableId(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle_thumb_yellow).getConstantState().newDrawable());

            // A final copy of i is captured because the anonymous listener cannot read the
            // changing loop variable.
            final int finalI = i;

            btnAlternative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnAnswerSelected(question.getRespostas().get(finalI));
                }
            });

            llAnswers.addView(v);
        }

        // Each new question replaces this callback, so results are always built against the
        // question shown last.
        answerCallback = new OnQuestionAnswered() {
            @Override
            public void OnAnswered(ResearchAnswerData[] results) {
                ConfigureResult(question, results);
            }
        };
    }

    OnQuestionAnswered answerCallback = null;

    private interface OnQuestionAnswered {
        public void OnAnswered(ResearchAnswerData[] results);
    }

    /**
     * Both handlers are created with the activity on the main thread, so posting to them runs
     * GetQuestion there on a later pass of the message loop rather than inside the current click
     * or response. This one passes true, for the new-dilemma button.
     */
    Handler getQuestionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            GetQuestion(true);
            return false;
        }
    });

    /**
     * Same as above with false, used after a confirmed skip or when no vote counts are stored.
     */
    Handler getQuestionHandlerForNoAnswer = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            GetQuestion(false);
            return false;
        }
    });

    /**
     * Switches to result mode. Each answer gets its share of all votes as text, plus a bar scaled
     * to the most voted answer. Example: counts 3 and 1 give total 4, so the text shows 75% and
     * 25%, and the bars show 100 and 33. Integer division truncates, so three answers with 1 vote
     * each show 33% each, and the shares sum to 99. A dilemma nobody has voted on yet divides by 1,
     * so every row shows 0% and an empty bar.
     */
    void ConfigureResult(QuestionData question, ResearchAnswerData[] results) {
        btnSkip.setVisibility(View.GONE);
        llAnswers.removeAllViews();
        llAnswers.setVisibility(View.GONE);
        timeProgressBar.setVisibility(View.GONE);
        txtTimer.setVisibility(View.GONE);

        topBarResult.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.GONE);

        // The new-dilemma button appears only when the question reports a next one.
        btnNewDilemma.setVisibility(question.hasNext() ? View.VISIBLE : View.GONE);
        // The score is fixed at 1, so the subtitle shows 1 with the singular string.
        int score = 1;
        topBarResult.getTxtSubtitleSecond().setText(String.valueOf(score));
        topBarResult.getTxtSubtitleThird().setText(getString(score == 1 ? R.string.point : R.string.points));

        listViewAnswers.setAdapter(null);

        framePercents.removeAllViews();
        framePercents.setVisibility(View.VISIBLE);

        int size = results.length;
        int total = 0;
        for(int i=0;i<size;i++) {
            total += results[i].getQtde();
        }

        // Starts from the first entry, so results needs at least one element.
        int biggestValue = results[0].getQtde();
        int i;
        for(i=0;i<size;i++) {
            if(results[i].getQtde() > biggestValue)
                biggestValue = results[i].getQtde();
        }

        int answerCount = question.getRespostas().size();

        for (i=0;i<answerCount;i++) {
            final View v = getLayoutInflater().inflate(R.layout.custom_dilemma_bar, null);

            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            CustomTextView txtAnswer = (CustomTextView) v.findViewById(R.id.txtAnswer);
            CustomTextView txtPercent = (CustomTextView) v.findViewById(R.id.txtPercent);

            txtAnswer.setText(question.getRespostas().get(i).getAnswer());
            txtPercent.setText("0%");

            progressBar.setProgress(0);

            // Rows are matched to counts by answer id, not by position; an answer with no matching
            // entry keeps 0% and an empty bar.
            for(int j = 0; j<size; j++) {

                if(results[j].getId() == question.getRespostas().get(i).getId()) {

                    if(results[j].getId() == answerSelected.getId())
                        txtAnswer.setTypeface(null, Typeface.BOLD);

                    int percent = results[j].getQtde() * 100 / (total == 0 ? 1 : total);
                    txtPercent.setText(percent + "%");

                    int percentVisual = results[j].getQtde() * 100 / (biggestValue == 0 ? 1 : biggestValue);
                    progressBar.setProgress(percentVisual);

                    break;
                }
            }

            framePercents.addView(v);
        }

        btnNewDilemma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getQuestionHandler.sendEmptyMessage(0);
            }
        });
    }

    boolean isSendingAnswer = false;
    boolean answered = false;

    /**
     * answered blocks a second answer until ConfigureQuestion shows a new question, and
     * isSendingAnswer blocks a second request while one is in flight. Because answered is set
     * before sending, a failed send is not retried here; the error path leaves the screen instead.
     */
    void AnswerQuestion(int questionId, int answerId, int idDilema) {

        if(!answered) {
            answered = true;

            if(!isSendingAnswer) {

                isSendingAnswer = true;

                ShowLoadingDialog();

                MainMenuActivity.REFRESH_USER_INFO_REQUEST = true;

                Hashtable<String, Object> params = new Hashtable<>();
                params.put("questionId", questionId);
                params.put("choiceId", answerId);
                params.put("idDilema", idDilema);

                // An id of 0 or less, as from the skip button, adds skipQuestion; the success
                // handler fetches the next dilemma when the response echoes skipQuestion as true.
                if(answerId <= 0)
                    params.put("skipQuestion", true);

                // The fifth argument differs between a skip and a real answer, and the answer id
                // is passed as the last one.
                final AsyncOperation asyncOp = new AsyncOperation(this, 26, OP_ANSWER_DILEMMA, this,
                        answerId <= 0 ? 98 : 150, answerId);

                if (loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null) {
                    loadingDialogDisplayer.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (asyncOp != null) {
                                asyncOp.cancelRequest();
                            }

                            CallMainMenu();
                        }
                    });
                }

                asyncOp.execute(params);
            }
        }
    }

    void CallError() { CallError(getString(R.string.error_an_error_has_occurred)); }
    /**
     * Every error ends the screen: a short toast, then the main menu.
     */
    void CallError(String error) {
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        CallMainMenu();
    }

    void CallMainMenu() {
        Intent newIntent = new Intent(this, MainMenuActivity.class);
        startActivity(newIntent);
        // finish removes this activity, so back from the main menu does not return to a dilemma.
        finish();
    }

    @Override
    public void OnAnswerSelected(AnswerData answerData) {
        if(answerData != null) {

            // Every answer of the question is reset first, so at most one stays selected.
            for(AnswerData answer : answerData.getQuestionData().getRespostas()) {
                answer.setBgState(AnswerData.STATE_NONE);
                answer.setThumbState(AnswerData.STATE_NONE);
            }

            answerData.setBgState(AnswerData.STATE_SELECTED);
            answerData.setThumbState(AnswerData.STATE_SELECTED);

            setAnswerSelected(answerData);

            if(adapter != null)
                adapter.notifyDataSetChanged();

            AnswerQuestion(answerData.getQuestionData().getId(), answerData.getId(), answerData.getQuestionData().getDilemmaId());
        }
    }

    public void setAnswerSelected(AnswerData answerSelected) {
        this.answerSelected = answerSelected;
    }

    /**
     * Unpacks the Bundle written by CallHandler, rebuilds the JSON and dispatches on the success
     * flag. The response travels as a string because a Bundle cannot hold a JSONObject; if it
     * fails to parse, the message is only logged, and neither the success nor the error method
     * runs.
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

            if(success)
                OnAsyncOperationSuccess(opId, response);
            else OnAsyncOperationError(opId, response);

            return false;
        }
    });

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        Message message = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", opId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);
        message.setData(b);

        handlerOp.sendMessage(message);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        switch (opId) {

            case OP_ANSWER_DILEMMA:

                // Cleared before branching, so the next answer can be sent.
                isSendingAnswer = false;
                DismissLoadingDialog();

                try {

                    // Three outcomes: a confirmed skip fetches the next dilemma; otherwise stored
                    // counts plus a callback show results; with no counts the next dilemma is
                    // fetched. The counts come from the earlier fetch response, so they were taken
                    // before this answer was sent.
                    if(response.has("skipQuestion") && response.getBoolean("skipQuestion"))
                        getQuestionHandlerForNoAnswer.sendEmptyMessage(0);
                    else if(answerCallback != null && answersResults != null) {
                        answerCallback.OnAnswered(answersResults);
                    } else {
                        getQuestionHandlerForNoAnswer.sendEmptyMessage(0);
                    }

                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError(getString(R.string.error_server_busy));
                }

                break;

            case OP_GET_DILEMMA:

                isRequestingQuestion = false;
                DismissLoadingDialog();

                try {

                    // A response without Object, or with Object set to JSON null, leads to nothing
                    // more: the dialog is gone and the current screen stays.
                    if(response.has("Object") && response.get("Object") != JSONObject.NULL) {

                        // Counts are stored only when respostas is present; otherwise
                        // answersResults keeps the null set by GetQuestion, and answering leads
                        // straight to the next fetch.
                        if(response.getJSONObject("Object").has("respostas") && response.getJSONObject("Object").get("respostas") != JSONObject.NULL) {
                            answersResults = PARSER.parseResearchAnswer(response.getJSONObject("Object").getJSONArray("respostas"));
                        }

                        // PARSER may return null, which is reported as dilemma not found.
                        QuestionData question = PARSER.parseQuestions(response.getJSONObject("Object"));
                        if(question != null) {
                            ConfigureQuestion(question);
                        } else CallError(getString(R.string.error_dilemmas_not_found));
                    }

                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError(getString(R.string.error_dilemmas_not_found));
                }

                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {

        // The dialog is dismissed for any op id; each known failure then resets its flag and
        // leaves through CallError.
        DismissLoadingDialog();

        switch (opId) {

            case OP_ANSWER_DILEMMA:

                isSendingAnswer = false;
                CallError(getString(R.string.error_server_busy));

                break;

            case OP_GET_DILEMMA:

                isRequestingQuestion = false;
                CallError(getString(R.string.error_dilemmas_not_found));

                break;
        }
    }
}
