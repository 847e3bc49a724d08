/*
 * Runs a survey screen that shows one question with its answer choices, sends the chosen answer
 * (or a skip) to a web service, and then shows the percentage each choice received. The question
 * either comes in the launching intent's "question" extra or is fetched from the server. Requests
 * go through AsyncOperation, which reports back through CallHandler. CallHandler posts the result
 * to handlerOp, and handlerOp dispatches it to the success or error method by operation id. Two
 * flags stop a second request of the same kind while one is pending. The static researchResults
 * array carries the vote counts from the fetch response to the result screen.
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

public class ResearchesActivity extends CustomAppCompatActivity implements IAnswerSelection, AsyncOperation.IAsyncOpCallback {

    /**
     * Operation ids given to each AsyncOperation and returned with its response, so the success
     * and error handlers can tell which request finished.
     */
    private static final int OP_ANSWER_RESEARCH = 0;
    private static final int OP_GET_RESEARCH = 1;
    private static final int OP_SAVE_TRACKING = 2;


    TopBarStyle4 topBar;
    TopBarStyle5 topBarResult;
    LinearLayout llAnswers;
    ProgressBar timeProgressBar;
    CustomTextView txtTimer;
    CustomTextView txtQuestion;
    ListView listViewAnswers;
    AnswerListItemAdapter adapter;
    LinearLayout framePercents;
    CustomBtnView btnNewResearch;
    CustomBtnView btnSkip;
    /**
     * Read by ConfigureResult to bold the row of the choice the user picked.
     */
    private AnswerData answerSelected = null;
    /**
     * Each flag is set when its request starts and cleared in both the success and error paths;
     * while set, another request of that kind is not sent.
     */
    boolean isSendingAnswer = false;
    boolean isRequestingQuestion = false;

    /**
     * Static, so it is shared by every instance; it is filled from the fetch response's
     * "respostas" array and cleared before each new fetch and in onDestroy.
     */
    public static ResearchAnswerData[] researchResults;

    /**
     * Set on the first answer or skip and reset only when a new question is configured, so later
     * taps on the same question are ignored.
     */
    boolean answered = false;
    /**
     * Rebuilt by ConfigureQuestion so that it holds the current question for drawing the result
     * bars.
     */
    OnQuestionAnswered answerCallback = null;

    /**
     * Posting a message runs GetQuestion on a later main-loop pass instead of inside the current
     * click. This path passes true, which adds the new-research tracking id to the request.
     */
    Handler getQuestionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            GetQuestion(true);
            return false;
        }
    });

    /**
     * Same deferred fetch as getQuestionHandler but without the tracking id; it is used after a
     * skip or when no results are available to show.
     */
    Handler getQuestionHandlerForNoAnswer = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            GetQuestion(false);
            return false;
        }
    });

    private interface OnQuestionAnswered {
        void OnAnswered(ResearchAnswerData[] results);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_researches);


        Bundle b = getIntent().getExtras();

        // The activity needs the "question" key; if the key is absent, onCreate goes straight to
        // CallError.
        if (b != null && b.containsKey("question")) {

            final QuestionData question = (QuestionData) b.getSerializable("question");

            // A key that is present but holds null means the question must be fetched from the
            // server; the response arrives later through handlerOp, after the views below have
            // been bound.
            if (question == null) {
                b.clear();
                getIntent().putExtras(b);
                GetQuestion();
            }

            topBarResult = (TopBarStyle5) findViewById(R.id.topBarResult);
            topBar = (TopBarStyle4) findViewById(R.id.topBar);
            llAnswers = (LinearLayout) findViewById(R.id.llAnswers);
            timeProgressBar = (ProgressBar) findViewById(R.id.timeProgressBar);
            txtTimer = (CustomTextView) findViewById(R.id.txtTimer);
            txtQuestion = (CustomTextView) findViewById(R.id.txtQuestion);
            listViewAnswers = (ListView) findViewById(R.id.listViewAnswers);
            framePercents = (LinearLayout) findViewById(R.id.framePercents);
            framePercents.setVisibility(View.GONE);
            btnNewResearch = (CustomBtnView) findViewById(R.id.btnNewResearch);
            btnSkip = (CustomBtnView) findViewById(R.id.btnSkip);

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

            // When the key holds a question, it is shown immediately with no server call.
            if (question != null) {

                ConfigureQuestion(question);
            }

        } else {

            CallError();
        }


    }

    /**
     * Plain fetch with no tracking id, as used when the screen opens with no question.
     */
    void GetQuestion() {

        GetQuestion(false);
    }

    void GetQuestion(boolean isFromButtonNewResearch) {

        // May be called from onCreate before the views are bound
        if (framePercents != null)
            framePercents.removeAllViews();

        // A fetch that is already pending makes this call do nothing, apart from the clearing
        // above.
        if (!isRequestingQuestion) {

            isRequestingQuestion = true;

            // Clearing the results here means an answer to the next question cannot show counts
            // that belong to the previous one.
            researchResults = null;

            ShowLoadingDialog();

            if (isFromButtonNewResearch) {

                // The only difference from the other branch is the extra tracking id added for the
                // new-research button.
                final AsyncOperation asyncOp = new AsyncOperation(this, 23, OP_GET_RESEARCH, ResearchesActivity.this, TRACKING.BTN_ID_PESQUISA_RESULTADO_NOVA_PESQUISA);


                // Cancelling the loading dialog stops the request and leaves for the main menu, so
                // the user is never left on an empty screen.
                if (loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null)
                    loadingDialogDisplayer.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            if (asyncOp != null)
                                asyncOp.cancelRequest();

                            CallMainMenu();
                        }
                    });

                asyncOp.execute();
            } else{

                final AsyncOperation asyncOp = new AsyncOperation(this, 23, OP_GET_RESEARCH, ResearchesActivity.this);

                if (loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null)
                    loadingDialogDisplayer.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            if (asyncOp != null)
                                asyncOp.cancelRequest();

                            CallMainMenu();
                        }
                    });

                asyncOp.execute();

            }



        }
    }

    @Override
    protected void onDestroy() {

        // The static results would otherwise outlive this activity instance.
        researchResults = null;
        super.onDestroy();
    }

    /**
     * Configura a interface da tela para exibir a pergunta fornecida.
     */
    void ConfigureQuestion(final QuestionData question) {

        // Clears the previous question's choice so the result screen cannot bold a stale answer.
        setAnswerSelected(null);

        if (topBar != null && topBar.getImgLeftIcon() != null) {

            Glide.with(getApplicationContext())
                    .load("http://media-host.example/Content/images/" + question.getIcon())

                    .asBitmap()
                    .placeholder(R.drawable.icon_research)
                    .into(topBar.getImgLeftIcon());


        }
        answered = false;
        topBarResult.setVisibility(View.GONE);
        topBar.setVisibility(View.VISIBLE);
        btnNewResearch.setVisibility(View.GONE);
        btnSkip.setVisibility(View.VISIBLE);

        txtQuestion.setText(question.getQuestion());
        llAnswers.removeAllViews();
        llAnswers.setVisibility(View.VISIBLE);
        int size = question.getRespostas().size();
        // Each choice gets a row that starts with a transparent background and a hidden thumb; a
        // tap sends that choice to OnAnswerSelected.
        for (int i = 0; i < size; i++) {
            View v = getLayoutInflater().inflate(R.layout.list_item_answer, null);
            FrameLayout btnAlternative = (FrameLayout) v.findViewById(R.id.btnAlternative);
            RoundImageView rivBg = (RoundImageView) v.findViewById(R.id.rivBg);
            CustomTextView txtAlternative = (CustomTextView) v.findViewById(R.id.txtAlternative);
            CustomImageView imgThumb = (CustomImageView) v.findViewById(R.id.imgThumb);
            txtAlternative.setText("• " + question.getRespostas().get(i).getAnswer());
            int color = ContextCompat.getColor(getApplicationContext(), R.color.colorFullTransparent);
            rivBg.setRoundImageViewColorStart(color);
            rivBg.setRoundImageViewColorEnd(color);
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

        // The skip button uses a synthetic answer with id 0; AnswerQuestion treats any id of 0 or
        // below as a skip.
        final AnswerData skipAnswer = new AnswerData();
        skipAnswer.setId(0);
        skipAnswer.setAnswer(getString(R.string.do_not_want_to_answer_this_research));
        skipAnswer.setBgState(AnswerData.STATE_NONE);
        skipAnswer.setIsCorrect(false);
        skipAnswer.setQuestionData(question);
        skipAnswer.setThumbState(AnswerData.STATE_NONE);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OnAnswerSelected(skipAnswer);
            }
        });

        // Captures this question so the later success callback can draw its results without the
        // question being stored in a field.
        answerCallback = new OnQuestionAnswered() {
            @Override
            public void OnAnswered(ResearchAnswerData[] results) {

                ConfigureResult(question, results);
            }
        };
    }

    void ConfigureResult(final QuestionData question, ResearchAnswerData[] results) {

        llAnswers.removeAllViews();
        llAnswers.setVisibility(View.GONE);
        timeProgressBar.setVisibility(View.GONE);
        txtTimer.setVisibility(View.GONE);
        topBarResult.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.GONE);
        // The new-research button appears only when the question reports that another one follows.
        btnNewResearch.setVisibility(question.hasNext() ? View.VISIBLE : View.GONE);
        btnSkip.setVisibility(View.GONE);

        // The score is fixed at 1, so the label always uses the singular string.
        int score = 1;
        topBarResult.getTxtSubtitleSecond().setText(String.valueOf(score));
        topBarResult.getTxtSubtitleThird().setText(getString(score == 1 ? R.string.point : R.string.points));

        listViewAnswers.setAdapter(null);

        framePercents.removeAllViews();
        framePercents.setVisibility(View.VISIBLE);
        // The total counts every result entry, including entries whose id matches none of the
        // displayed choices.
        int size = results.length;
        int total = 0;
        for (int j = 0; j < size; j++) {
            total += results[j].getQtde();
        }
        int answerCount = question.getRespostas().size();
        for (int i = 0; i < answerCount; i++) {
            View v = getLayoutInflater().inflate(R.layout.custom_research_bar, null);
            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            CustomTextView txtAnswer = (CustomTextView) v.findViewById(R.id.txtAnswer);
            CustomTextView txtPercent = (CustomTextView) v.findViewById(R.id.txtPercent);

            txtAnswer.setText(question.getRespostas().get(i).getAnswer());
            txtPercent.setText("0%");
            progressBar.setProgress(0);
            // Each choice looks up its result by id, and choices with no match stay at 0%. Integer
            // division truncates: counts 3 and 1 give a total of 4, which yields 75% and 25%.
            // Counts 1, 1 and 1 each give 33%, which sums to 99%. With a total of 0 the divisor
            // becomes 1, so every bar shows 0%.
            for (int j = 0; j < size; j++) {
                if (results[j].getId() == question.getRespostas().get(i).getId()) {
                    if (results[j].getId() == answerSelected.getId()) {
                        txtAnswer.setTypeface(null, Typeface.BOLD);
                    }
                    int percent = (results[j].getQtde() * 100) / (total == 0 ? 1 : total);
                    txtPercent.setText(percent + "%");
                    progressBar.setProgress(percent);
                    break;
                }
            }
            framePercents.addView(v);
        }

        // The fetch is posted through the handler, which passes true so the new-research tracking
        // id is sent.
        btnNewResearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getQuestionHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Sends the chosen answer; answerId is 0 or less for a skip, which adds the skipQuestion flag
     * to the request.
     */
    void AnswerQuestion(int questionId, int answerId, int idResearch) {

        if (!answered) {
            // answered is set before the sending check, so one tap locks the question even if a
            // send is already under way.
            answered = true;

            if (!isSendingAnswer) {

                isSendingAnswer = true;

                ShowLoadingDialog();

                // Sets a static flag on MainMenuActivity once an answer is being sent.
                MainMenuActivity.REFRESH_USER_INFO_REQUEST = true;

                Hashtable<String, Object> params = new Hashtable<String, Object>();
                params.put("questionId", questionId);
                params.put("choiceId", answerId);
                params.put("idResearch", idResearch);

                if (answerId <= 0)
                    params.put("skipQuestion", true);

                // The tracking value is 93 for a skip and 151 for a real answer, and the answer id
                // is passed as well.
                final AsyncOperation asyncOp = new AsyncOperation(this, 24, OP_ANSWER_RESEARCH, ResearchesActivity.this, answerId <= 0 ? 93 : 151, answerId);

                if (loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null)
                    loadingDialogDisplayer.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            if (asyncOp != null)
                                asyncOp.cancelRequest();

                            CallMainMenu();
                        }
                    });

                asyncOp.execute(params);

            }
        }
    }


    /**
     * Chama a MainMenuActivity quando algum erro ocorre e apresenta uma mensagem de erro em Toast.
     */
    void CallError() {
        CallError(getString(R.string.error_an_error_has_occurred));
    }

    /**
     * Chama a MainMenuActivity quando algum erro ocorre e apresenta uma mensagem de erro em Toast.
     */
    void CallError(String error) {

        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

        CallMainMenu();
    }

    /**
     * Chama a tela principal do aplicativo.
     */
    void CallMainMenu() {

        Intent newIntent = new Intent(ResearchesActivity.this, MainMenuActivity.class);
        startActivity(newIntent);
        finish();
    }

    /**
     * Executa uma ação ao ocorrer a seleção de uma das alternativas e efetua o envio da
     * alternativa selecionada via Web Service.
     */
    @Override
    public void OnAnswerSelected(AnswerData answer) {

            // Taps after the first answer do nothing until ConfigureQuestion resets answered.
            if (!answered) {

                if (answer != null) {

                    // Resets every choice of the question, then marks only the tapped one as
                    // selected.
                    for (AnswerData answerData : answer.getQuestionData().getRespostas()) {
                        answerData.setBgState(AnswerData.STATE_NONE);
                        answerData.setThumbState(AnswerData.STATE_NONE);
                    }

                    answer.setBgState(AnswerData.STATE_SELECTED);
                    answer.setThumbState(AnswerData.STATE_SELECTED);

                    setAnswerSelected(answer);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    AnswerQuestion(answer.getQuestionData().getId(), answer.getId(), answer.getQuestionData().getResearchId());
                }
            }
    }

    public void setAnswerSelected(AnswerData answerSelected) {
        this.answerSelected = answerSelected;
    }

    /**
     * Runs the success or error method on the thread whose Looper this Handler was created with,
     * which is the thread that builds the activity. If the bundle cannot be parsed, it only logs,
     * so neither method runs and the pending flag stays set.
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

            } catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            if (success)
                OnAsyncOperationSuccess(opId, response);
            else
                OnAsyncOperationError(opId, response);

            return false;
        }
    });

    /**
     * Serialises the response to a string in a Bundle, because it is rebuilt into a JSONObject
     * when handlerOp processes the message.
     */
    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {

        Message m = new Message();

        Bundle b = new Bundle();
        b.putInt("opId", opId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);

        m.setData(b);

        handlerOp.sendMessage(m);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {

        switch (opId) {
            case OP_ANSWER_RESEARCH:
                isSendingAnswer = false;

                DismissLoadingDialog();

                try {

                    // If the server confirms a skip, the next question is fetched without
                    // tracking. Otherwise, the results saved from the fetch response are shown
                    // when both they and the callback exist, and a new question is loaded when
                    // they do not.
                    if (response.has("skipQuestion") && response.getBoolean("skipQuestion")) {

                        getQuestionHandlerForNoAnswer.sendEmptyMessage(0);

                    } else {
                        if (answerCallback != null && researchResults != null)
                            answerCallback.OnAnswered(researchResults);
                        else {
                            getQuestionHandlerForNoAnswer.sendEmptyMessage(0);
                        }
                    }

                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError(getString(R.string.error_server_busy));
                }

                break;
            case OP_GET_RESEARCH:

                isRequestingQuestion = false;

                DismissLoadingDialog();

                try {

                    // If the response has no usable "Object", only the dialog is closed and the
                    // flag cleared, and the screen stays unchanged.
                    if (response.has("Object") && response.get("Object") != JSONObject.NULL) {

                        QuestionData question = PARSER.parseQuestions(response.getJSONObject("Object"));

                        // Results are parsed before ConfigureQuestion runs, so the later answer
                        // callback can use them.
                        if (response.getJSONObject("Object").has("respostas") && response.getJSONObject("Object").get("respostas") != JSONObject.NULL)
                            researchResults = PARSER.parseResearchAnswer(response.getJSONObject("Object").getJSONArray("respostas"));

                        if (question != null) {

                            ConfigureQuestion(question);

                        } else
                            CallError(getString(R.string.error_researches_not_found));

                    }

                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    CallError(getString(R.string.error_researches_not_found));
                }

                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {

        // Every failure closes the dialog, clears the matching pending flag and returns to the
        // main menu with a message.
        DismissLoadingDialog();

        switch (opId) {
            case OP_ANSWER_RESEARCH:
                isSendingAnswer = false;

                CallError(getString(R.string.error_server_busy));
                break;
            case OP_GET_RESEARCH:

                isRequestingQuestion = false;

                CallError(getString(R.string.error_researches_not_found));
                break;
        }
    }


}
