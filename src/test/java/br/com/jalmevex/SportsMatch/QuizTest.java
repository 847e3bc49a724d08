package br.com.jalmevex.SportsMatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Data;
import data.QuestionData;
import informations.UserInformation;
import testing.AppTest;
import utils.PARSER;
import views.TopBarStyle5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the quiz games (bonus round, playoffs, researches, dilemmas, curiosities, blur game), from
 * the main menu or, for the bonus round, from the LoadingActivity key the random match's offer uses.
 */
public class QuizTest extends AppTest {

    private static final String REAL_TIMER = "robolectric.useRealCountDownTimer";
    private static final long FRAME_MS = 16;

    @Before
    public void signInAna() throws Exception {
        signIn(0);
        // The games' timers run on Robolectric's clock, which moves only as a test says (waitFor,
        // passTime): unpaused, the choreographer would run a question's 15 s animator out at the
        // first idle, and the blur game's CountDownTimer would wait for the test to tick it.
        ShadowChoreographer.setPaused(true);
        System.setProperty(REAL_TIMER, "true");
    }

    @After
    public void fakeTimers() {
        System.clearProperty(REAL_TIMER);
    }

    // ---- jobs ----

    @Test
    public void bonusRoundRightPickEarns15PointsAndNewChallengeStartsARandomMatch() throws Exception {
        BonusRoundActivity bonus = load(LoadingActivity.SCREEN_BONUS_ROUND, BonusRoundActivity.class);
        QuestionData question = (QuestionData) bonus.getIntent().getSerializableExtra("question");
        assertEquals(question.getQuestion(), text(bonus, R.id.txtQuestion));
        assertEquals("15", text(bonus, R.id.txtTimer));

        pick(bonus, question.getRightAnswer().getAnswer());
        TopBarStyle5 result = verdict(bonus);
        assertEquals(string(R.string.youre_right), result.getTxtTitle().getText().toString());
        assertEquals("You earned 15 points", subtitle(result));
        assertEquals(3, question.getRightAnswer().getBgState());
        assertEquals(1250 + 15, user(0).optInt("score"));

        bonus.findViewById(R.id.btnNewChallenge).performClick();
        Intent next = shadowOf(bonus).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoadingActivity.SCREEN_RANDOM_MATCH, next.getIntExtra("screenKey", -1));
    }

    @Test
    public void playoffsShowTheNoticeThenAskQuestionsWhileTheServerHasANextOne() throws Exception {
        PlayoffsActivity playoffs = fromMenu(R.id.btnPlayoffs, PlayoffsActivity.class);
        FrameLayout notice = playoffs.findViewById(R.id.container);
        assertEquals(string(R.string.first_time_playoffs_info), text(notice, R.id.txtWarning));
        assertEquals("", text(playoffs, R.id.txtQuestion));

        notice.findViewById(R.id.btnGotIt).performClick();
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals("How long is a football match, without extra time?", text(playoffs, R.id.txtQuestion));
        pick(playoffs, "90 minutes");
        assertEquals("You earned 1 point", subtitle(verdict(playoffs)));
        assertTrue(MainMenuActivity.REFRESH_USER_INFO_REQUEST);

        playoffs.findViewById(R.id.btnNewChallenge).performClick();
        waitFor(() -> text(playoffs, R.id.txtQuestion).equals("How many quarters does a basketball game have?"));
        assertEquals(View.GONE, playoffs.findViewById(R.id.topBarResult).getVisibility());
    }

    @Test
    public void researchAnswerShowsTheVoteSplitAndNewResearchFetchesTheNextOne() throws Exception {
        ResearchesActivity research = fromMenu(R.id.btnResearches, ResearchesActivity.class);
        assertEquals("Where do you usually watch the games?", text(research, R.id.txtQuestion));

        pick(research, "At home, on TV");
        LinearLayout split = split(research);
        assertEquals("You earned 1 point", subtitle(research.findViewById(R.id.topBarResult)));
        assertBar(split.getChildAt(0), "At home, on TV", "60%", 60, true);
        assertBar(split.getChildAt(1), "At the stadium", "30%", 30, false);
        assertBar(split.getChildAt(2), "At a bar with friends", "10%", 10, false);

        research.findViewById(R.id.btnNewResearch).performClick();
        waitFor(() -> text(research, R.id.txtQuestion).equals("How do you follow sports news?"));
        assertEquals(View.GONE, research.findViewById(R.id.btnNewResearch).getVisibility());
    }

    @Test
    public void dilemmaSkipFetchesTheNextAtOnceAndADilemmaWithNoVotesShowsZero() throws Exception {
        DilemmasActivity dilemmas = fromMenu(R.id.btnDilemmas, DilemmasActivity.class);
        FrameLayout notice = dilemmas.findViewById(R.id.container);
        assertEquals(string(R.string.first_time_dilemmas_info), text(notice, R.id.txtWarning));
        notice.findViewById(R.id.btnGotIt).performClick();
        assertEquals(View.GONE, notice.getVisibility());

        dilemmas.findViewById(R.id.btnSkip).performClick();
        waitFor(() -> text(dilemmas, R.id.txtQuestion).equals("Last penalty of the shoot-out: you shoot..."));
        assertEquals(View.GONE, dilemmas.findViewById(R.id.framePercents).getVisibility());

        // Nobody has voted on this one yet (the mended division by zero).
        pick(dilemmas, "Placed, in the corner");
        LinearLayout split = split(dilemmas);
        assertBar(split.getChildAt(0), "Hard, in the middle", "0%", 0, false);
        assertBar(split.getChildAt(1), "Placed, in the corner", "0%", 0, true);
        assertEquals(View.VISIBLE, dilemmas.findViewById(R.id.btnNewDilemma).getVisibility());
    }

    @Test
    public void curiosityCardFlipsToItsAnswerTrackedWithItsIdAndBack() throws Exception {
        CuriositiesActivity curiosities = fromMenu(R.id.btnCuriosities, CuriositiesActivity.class);
        ListView cards = curiosities.findViewById(R.id.listViewCuriosities);
        assertEquals(3, cards.getAdapter().getCount());
        View card = cards.getAdapter().getView(0, null, cards);
        assertEquals("Which country has won the most World Cups?", text(card, R.id.txtCuriosity));
        ColorFilter green = new PorterDuffColorFilter(Color.parseColor("#2E7D32"), PorterDuff.Mode.SRC_IN);
        assertEquals(green, ((ImageView) card.findViewById(R.id.civIcon)).getColorFilter());

        card.performClick();
        passTime(Duration.ofMillis(600));
        View answer = cards.getAdapter().getView(0, null, cards);
        assertEquals("Brazil, with five titles.", text(answer, R.id.txtCuriosity));
        assertEquals(Color.WHITE, ((TextView) answer.findViewById(R.id.txtCuriosity)).getCurrentTextColor());
        waitFor(() -> trackingHits(124, 1) == 1);

        card.performClick();
        passTime(Duration.ofMillis(600));
        assertEquals("Which country has won the most World Cups?", text(cards.getAdapter().getView(0, null, cards), R.id.txtCuriosity));
        assertEquals(1, trackingHits(124, 1));
    }

    @Test
    public void blurGameGivesHintsAsTimePassesAndAPickShowsTheVerdictThenPlayAgainStartsANewGame() throws Exception {
        ActivityController<BlurGameActivity> controller = blurGame();
        BlurGameActivity blur = controller.get();
        ViewPager hints = blur.findViewById(R.id.llHints);
        GridView names = blur.findViewById(R.id.llAnswers);
        assertEquals(1, hints.getAdapter().getCount());
        assertEquals(4, names.getAdapter().getCount());

        passTime(Duration.ofSeconds(5));
        assertEquals(2, hints.getAdapter().getCount());
        assertEquals(1, hints.getCurrentItem());

        option(names, "Lionel Messi").performClick();
        assertEquals(View.VISIBLE, blur.findViewById(R.id.llResult).getVisibility());
        assertEquals(string(R.string.youre_right), text(blur, R.id.txtResultLabel));
        assertEquals("You earned 1 point", text(blur, R.id.txtResultScore));
        waitFor(() -> user(0).optInt("score") == 1250 + 1);

        // Robolectric's recreate() shows the new window through a message that a paused
        // choreographer would hold back.
        ShadowChoreographer.setPaused(false);
        blur.findViewById(R.id.btnPlayAgain).performClick();
        waitFor(() -> controller.get() != blur);
        WebView picture = controller.get().findViewById(R.id.webView);
        waitFor(() -> shadowOf(picture).getLastLoadedUrl() != null);
        assertEquals("http://app-server.example/api/v1/getGameImg?id=22", shadowOf(picture).getLastLoadedUrl());
    }

    @Test
    public void pointsReachTheMainMenusRefresh() throws Exception {
        PlayoffsActivity playoffs = fromMenu(R.id.btnPlayoffs, PlayoffsActivity.class);
        playoffs.findViewById(R.id.btnGotIt).performClick();
        pick(playoffs, "90 minutes");
        verdict(playoffs).performClick();

        open(next(playoffs), MainMenuActivity.class);
        waitFor(() -> UserInformation.getUserData().getScore() == 1250 + 1);
        assertFalse(MainMenuActivity.REFRESH_USER_INFO_REQUEST);
    }

    // ---- rules, branches and errors ----

    @Test
    public void bonusRoundWrongPickIsRedTheRightAnswerGreenAndEarnsNothing() throws Exception {
        BonusRoundActivity bonus = load(LoadingActivity.SCREEN_BONUS_ROUND, BonusRoundActivity.class);
        QuestionData question = (QuestionData) bonus.getIntent().getSerializableExtra("question");
        int right = question.getRespostas().indexOf(question.getRightAnswer());
        int wrong = right == 0 ? 1 : 0;

        pick(bonus, question.getRespostas().get(wrong).getAnswer());
        TopBarStyle5 result = verdict(bonus);
        assertEquals(string(R.string.youre_wrong), result.getTxtTitle().getText().toString());
        assertEquals("", subtitle(result));
        for (int i = 0; i < question.getRespostas().size(); i++) {
            assertEquals(i == right ? 3 : i == wrong ? 2 : 0, question.getRespostas().get(i).getBgState());
        }
        assertEquals(1250, user(0).optInt("score"));
    }

    @Test
    public void playoffsTimeUpLosesAPointAndTheLastQuestionOffersNoNext() throws Exception {
        PlayoffsActivity playoffs = fromMenu(R.id.btnPlayoffs, PlayoffsActivity.class);
        playoffs.findViewById(R.id.btnGotIt).performClick();
        pick(playoffs, "90 minutes");
        verdict(playoffs);
        playoffs.findViewById(R.id.btnNewChallenge).performClick();
        waitFor(() -> text(playoffs, R.id.txtQuestion).startsWith("How many quarters"));

        passTime(Duration.ofSeconds(16));
        TopBarStyle5 result = verdict(playoffs);
        assertEquals(string(R.string.youre_wrong), result.getTxtTitle().getText().toString());
        assertEquals("You lost 1 point", subtitle(result));
        waitFor(() -> user(0).optInt("score") == 1250 + 1 - 1);

        playoffs.findViewById(R.id.btnNewChallenge).performClick();
        waitFor(() -> text(playoffs, R.id.txtQuestion).equals("What is a score of zero called in tennis?"));
        pick(playoffs, "Nil");
        verdict(playoffs);
        assertEquals(View.GONE, playoffs.findViewById(R.id.btnNewChallenge).getVisibility());
    }

    @Test
    public void votesAreCountedForTheNextFans() throws Exception {
        pick(fromMenu(R.id.btnResearches, ResearchesActivity.class), "At the stadium");
        waitFor(() -> user(0).optInt("score") == 1250 + 1);

        signIn(1);
        ResearchesActivity research = fromMenu(R.id.btnResearches, ResearchesActivity.class);
        pick(research, "At home, on TV");
        LinearLayout split = split(research);
        assertBar(split.getChildAt(0), "At home, on TV", "54%", 54, true);
        assertBar(split.getChildAt(1), "At the stadium", "36%", 36, false);
    }

    @Test
    public void dilemmaBarsAreScaledToTheMostVotedAnswer() throws Exception {
        DilemmasActivity dilemmas = fromMenu(R.id.btnDilemmas, DilemmasActivity.class);
        pick(dilemmas, "The wedding");
        LinearLayout split = split(dilemmas);
        assertBar(split.getChildAt(0), "The final", "75%", 100, false);
        assertBar(split.getChildAt(1), "The wedding", "25%", 33, true);
    }

    @Test
    public void blurGameTimeUpShowsTheRightNameAndLosesAPoint() throws Exception {
        BlurGameActivity blur = blurGame().get();
        passTime(Duration.ofSeconds(21));

        assertEquals(string(R.string.times_up), text(blur, R.id.txtResultLabel));
        assertEquals("You lost 1 point", text(blur, R.id.txtResultScore));
        GridView names = blur.findViewById(R.id.llAnswers);
        assertEquals(1f, option(names, "Lionel Messi").getAlpha(), 0f);
        assertEquals(0.4f, option(names, "Neymar").getAlpha(), 0f);
        waitFor(() -> user(0).optInt("score") == 1250 - 1);
    }

    // ---- helpers ----

    /**
     * AppTest.waitUntil for a paused choreographer: each round also lets one frame's time pass, so
     * that frames are drawn (a pending layout holds the main thread's other messages back until
     * then). 16 ms of the app's clock per 10 ms round leaves the games' timers far from running out.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            passTime(Duration.ofMillis(FRAME_MS));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("condition not met within 10 s");
    }

    /** Lets the app's clock run for this long, frame by frame. */
    private static void passTime(Duration time) {
        for (long ms = 0; ms < time.toMillis(); ms += FRAME_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        }
    }

    private void signIn(int row) throws Exception {
        String text = new String(Files.readAllBytes(new File("stubs/server/data/users.json").toPath()), "UTF-8");
        PARSER.parseCurrentUser(((JSONArray) new JSONTokener(text).nextValue()).getJSONObject(row));
    }

    /** Clicks the main menu's button and opens the screen it leads to, through LoadingActivity if it goes there. */
    private <T extends Activity> T fromMenu(int button, Class<T> screen) throws InterruptedException {
        Intent intent = clickInMenu(button);
        if (intent.getComponent().getClassName().equals(LoadingActivity.class.getName())) {
            intent = next(Robolectric.buildActivity(LoadingActivity.class, intent).setup().get());
        }
        return open(intent, screen);
    }

    private Intent clickInMenu(int button) throws InterruptedException {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        shadowOf(menu).clearNextStartedActivities();
        menu.findViewById(button).performClick();
        return next(menu);
    }

    /** The screen that LoadingActivity opens for the key. */
    private <T extends Activity> T load(int screenKey, Class<T> screen) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("screenKey", screenKey);
        return open(next(Robolectric.buildActivity(LoadingActivity.class, intent).setup().get()), screen);
    }

    /**
     * The blur game from the main menu, once its picture has loaded: Robolectric's WebView loads no
     * page, so the test makes the call a finished page load makes to the WebView's client.
     */
    private ActivityController<BlurGameActivity> blurGame() throws InterruptedException {
        Intent intent = clickInMenu(R.id.btnBlurGame);
        assertEquals(BlurGameActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BlurGameActivity> controller = Robolectric.buildActivity(BlurGameActivity.class, intent).setup();
        WebView picture = controller.get().findViewById(R.id.webView);
        waitFor(() -> shadowOf(picture).getLastLoadedUrl() != null);
        assertEquals("http://app-server.example/api/v1/getGameImg?id=11", shadowOf(picture).getLastLoadedUrl());
        shadowOf(picture).getWebViewClient().onPageFinished(picture, shadowOf(picture).getLastLoadedUrl());
        return controller;
    }

    private Intent next(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the answer row with this text. */
    private static void pick(Activity activity, String answer) {
        LinearLayout rows = activity.findViewById(R.id.llAnswers);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.txtAlternative).equals("\u2022 " + answer)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        fail("no answer " + answer);
    }

    private TopBarStyle5 verdict(Activity activity) throws InterruptedException {
        TopBarStyle5 result = activity.findViewById(R.id.topBarResult);
        waitFor(() -> result.getVisibility() == View.VISIBLE);
        return result;
    }

    private LinearLayout split(Activity activity) throws InterruptedException {
        LinearLayout split = activity.findViewById(R.id.framePercents);
        waitFor(() -> split.getVisibility() == View.VISIBLE);
        return split;
    }

    private static void assertBar(View row, String answer, String percent, int bar, boolean bold) {
        TextView txtAnswer = row.findViewById(R.id.txtAnswer);
        assertEquals(answer, txtAnswer.getText().toString());
        assertEquals(percent, text(row, R.id.txtPercent));
        assertEquals(bar, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
        assertEquals(bold, (txtAnswer.getTypefaceStyle() & Typeface.BOLD) != 0 || txtAnswer.getPaint().isFakeBoldText());
    }

    private static View option(GridView names, String name) {
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            View option = names.getAdapter().getView(i, null, names);
            if (text(option, R.id.txtTitle).equals(name)) {
                return option;
            }
        }
        throw new AssertionError("no option " + name);
    }

    private static String subtitle(TopBarStyle5 bar) {
        return (bar.getTxtSubtitleFirst().getText() + " " + bar.getTxtSubtitleSecond().getText() + " " + bar.getTxtSubtitleThird().getText()).trim();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The stand-in's row of users.json at this position, as it holds it now. */
    private static JSONObject user(int row) {
        return data().list("users").optJSONObject(row);
    }

    /** The tracking hits the stand-in kept for the button and content. */
    private static int trackingHits(int button, int content) {
        JSONArray hits = data().list("tracking");
        int count = 0;
        for (int i = 0; i < hits.length(); i++) {
            if (hits.optJSONObject(i).optInt("idButton") == button && hits.optJSONObject(i).optInt("idContent") == content) {
                count++;
            }
        }
        return count;
    }

    /** What the stand-in holds (no service reads tracking or scores back). */
    private static Data data() {
        try {
            Field data = BackendServer.class.getDeclaredField("data");
            data.setAccessible(true);
            return (Data) data.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
