/*
 * Robolectric tests for the quiz screens of the sports app. Each test signs in user 1, whose score
 * starts at 1250, and opens a game from the main menu or through LoadingActivity. It taps answers
 * by their visible text, waits for the verdict bar or the vote split, and then checks the texts,
 * the points and the score the server records. Setup pauses the choreographer and turns on real
 * count-down timers, so game time moves only when a test calls waitUntil or passTime. The private
 * helpers find rows by text, wait for views to become visible and read the vote bars.
 */
package br.com.jalmevex.SportsMatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import data.QuestionData;
import informations.UserInformation;
import testing.AppTest;
import views.TopBarStyle5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quiz games (bonus round, playoffs, researches, dilemmas, curiosities, blur game), from
 * the main menu or, for the bonus round, from the LoadingActivity key the random match's offer uses.
 */
public class QuizTest extends AppTest {

    /**
     * System property key that setup sets and teardown clears, so the real-timer switch is on for
     * each test here and is removed after it.
     */
    private static final String REAL_TIMER = "robolectric.useRealCountDownTimer";

    @Before
    public void signInAna() throws Exception {
        // User 1 is the account whose stored score the tests read back with user(1), and every
        // score assertion counts from its 1250.
        signIn(1);
        // The games' timers run on Robolectric's clock, which moves only as a test says (waitUntil,
        // passTime): unpaused, the choreographer would run a question's 15 s animator out at the
        // first idle, and the blur game's CountDownTimer would wait for the test to tick it.
        ShadowChoreographer.setPaused(true);
        System.setProperty(REAL_TIMER, "true");
    }

    @After
    public void fakeTimers() {
        // Only the property is cleared here; the choreographer stays paused until the next setup
        // sets it again.
        System.clearProperty(REAL_TIMER);
    }

    // ---- jobs ----

    @Test
    public void bonusRoundRightPickEarns15PointsAndNewChallengeStartsARandomMatch() throws Exception {
        BonusRoundActivity bonus = bonusRound();
        // The question is read back from the activity's own intent instead of being written into
        // the test, because LoadingActivity chooses which question the bonus round receives.
        QuestionData question = (QuestionData) bonus.getIntent().getSerializableExtra("question");
        assertEquals(question.getQuestion(), text(bonus, R.id.txtQuestion));
        // The timer still reads its full 15 s because the paused choreographer has not let the
        // animator advance.
        assertEquals("15", text(bonus, R.id.txtTimer));

        pick(bonus, question.getRightAnswer().getAnswer());
        TopBarStyle5 result = verdict(bonus);
        assertEquals(app().getString(R.string.youre_right), result.getTxtTitle().getText().toString());
        assertEquals("You earned 15 points", subtitle(result));
        // A bgState of 3 marks the right answer, as the wrong-pick test confirms: 3 for right, 2
        // for a wrong pick and 0 for untouched rows.
        assertEquals(3, question.getRightAnswer().getBgState());
        assertEquals(1250 + 15, user(1).optInt("score"));

        bonus.findViewById(R.id.btnNewChallenge).performClick();
        Intent next = shadowOf(bonus).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 matches no screen key, so a missing extra fails this assertion.
        assertEquals(LoadingActivity.SCREEN_RANDOM_MATCH, next.getIntExtra("screenKey", -1));
    }

    @Test
    public void playoffsShowTheNoticeThenAskQuestionsWhileTheServerHasANextOne() throws Exception {
        PlayoffsActivity playoffs = fromMenu(R.id.btnPlayoffs, PlayoffsActivity.class).get();
        FrameLayout notice = playoffs.findViewById(R.id.container);
        assertEquals(app().getString(R.string.first_time_playoffs_info), text(notice, R.id.txtWarning));
        // The question stays empty while the first-time notice covers the screen; it appears only
        // after Got it is tapped.
        assertEquals("", text(playoffs, R.id.txtQuestion));

        notice.findViewById(R.id.btnGotIt).performClick();
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals("How long is a football match, without extra time?", text(playoffs, R.id.txtQuestion));
        pick(playoffs, "90 minutes");
        assertEquals("You earned 1 point", subtitle(verdict(playoffs)));
        // This static flag tells the main menu to reload the user's data;
        // pointsReachTheMainMenusRefresh checks that the menu clears it again.
        assertTrue(MainMenuActivity.REFRESH_USER_INFO_REQUEST);

        playoffs.findViewById(R.id.btnNewChallenge).performClick();
        // The next question comes back from the server asynchronously, so the test polls for it
        // instead of reading it at once.
        waitUntil(() -> text(playoffs, R.id.txtQuestion).equals("How many quarters does a basketball game have?"));
        assertEquals(View.GONE, playoffs.findViewById(R.id.topBarResult).getVisibility());
    }

    @Test
    public void researchAnswerShowsTheVoteSplitAndNewResearchFetchesTheNextOne() throws Exception {
        ResearchesActivity research = fromMenu(R.id.btnResearches, ResearchesActivity.class).get();
        assertEquals("Where do you usually watch the games?", text(research, R.id.txtQuestion));

        pick(research, "At home, on TV");
        LinearLayout split = split(research);
        assertEquals("You earned 1 point", subtitle(research.findViewById(R.id.topBarResult)));
        // Arguments are the answer text, the percent label, the bar progress and whether the row
        // is bold; only the picked answer is bold.
        assertBar(split.getChildAt(0), "At home, on TV", "60%", 60, true);
        assertBar(split.getChildAt(1), "At the stadium", "30%", 30, false);
        assertBar(split.getChildAt(2), "At a bar with friends", "10%", 10, false);

        research.findViewById(R.id.btnNewResearch).performClick();
        waitUntil(() -> text(research, R.id.txtQuestion).equals("How do you follow sports news?"));
        assertEquals(View.GONE, research.findViewById(R.id.btnNewResearch).getVisibility());
    }

    @Test
    public void dilemmaSkipFetchesTheNextAtOnceAndADilemmaWithNoVotesShowsZero() throws Exception {
        DilemmasActivity dilemmas = fromMenu(R.id.btnDilemmas, DilemmasActivity.class).get();
        FrameLayout notice = dilemmas.findViewById(R.id.container);
        assertEquals(app().getString(R.string.first_time_dilemmas_info), text(notice, R.id.txtWarning));
        notice.findViewById(R.id.btnGotIt).performClick();
        assertEquals(View.GONE, notice.getVisibility());

        dilemmas.findViewById(R.id.btnSkip).performClick();
        waitUntil(() -> text(dilemmas, R.id.txtQuestion).equals("Last penalty of the shoot-out: you shoot..."));
        // A skip moves to the next dilemma without showing the vote split for the skipped one.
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
        CuriositiesActivity curiosities = fromMenu(R.id.btnCuriosities, CuriositiesActivity.class).get();
        ListView cards = curiosities.findViewById(R.id.listViewCuriosities);
        assertEquals(3, cards.getAdapter().getCount());
        View card = cards.getAdapter().getView(0, null, cards);
        assertEquals("Which country has won the most World Cups?", text(card, R.id.txtCuriosity));
        ColorFilter green = new PorterDuffColorFilter(Color.parseColor("#2E7D32"), PorterDuff.Mode.SRC_IN);
        // The card's icon must be tinted with this exact colour and SRC_IN mode; the assertion
        // compares the filter's colour and mode.
        assertEquals(green, ((ImageView) card.findViewById(R.id.civIcon)).getColorFilter());

        card.performClick();
        // Waiting 600 ms lets the flip finish; the card is then rendered again through getView to
        // read its new face.
        passTime(Duration.ofMillis(600));
        View answer = cards.getAdapter().getView(0, null, cards);
        assertEquals("Brazil, with five titles.", text(answer, R.id.txtCuriosity));
        assertEquals(Color.WHITE, ((TextView) answer.findViewById(R.id.txtCuriosity)).getCurrentTextColor());
        // The flip is recorded asynchronously, so the test polls until tracked(124, 1) reports one
        // record for card 124.
        waitUntil(() -> tracked(124, 1) == 1);

        card.performClick();
        passTime(Duration.ofMillis(600));
        assertEquals("Which country has won the most World Cups?", text(cards.getAdapter().getView(0, null, cards), R.id.txtCuriosity));
        // Flipping the card back to its question must not add a second record.
        assertEquals(1, tracked(124, 1));
    }

    @Test
    public void blurGameGivesHintsAsTimePassesAndAPickShowsTheVerdictThenPlayAgainStartsANewGame() throws Exception {
        ActivityController<BlurGameActivity> controller = blurGame();
        BlurGameActivity blur = controller.get();
        ViewPager hints = blur.findViewById(R.id.llHints);
        GridView names = blur.findViewById(R.id.llAnswers);
        // A game starts with one hint and four candidate names.
        assertEquals(1, hints.getAdapter().getCount());
        assertEquals(4, names.getAdapter().getCount());

        passTime(Duration.ofSeconds(5));
        assertEquals(2, hints.getAdapter().getCount());
        // After 5 s a second hint has been added and the pager has moved to it at index 1.
        assertEquals(1, hints.getCurrentItem());

        option(names, "Lionel Messi").performClick();
        assertEquals(View.VISIBLE, blur.findViewById(R.id.llResult).getVisibility());
        assertEquals(app().getString(R.string.youre_right), text(blur, R.id.txtResultLabel));
        assertEquals("You earned 1 point", text(blur, R.id.txtResultScore));
        // A right pick in the blur game adds one point on the server: 1250 + 1.
        waitUntil(() -> user(1).optInt("score") == 1250 + 1);

        // Robolectric's recreate() shows the new window through a message that a paused
        // choreographer would hold back.
        ShadowChoreographer.setPaused(false);
        blur.findViewById(R.id.btnPlayAgain).performClick();
        // recreate() swaps a new activity into the controller, so the test waits until
        // controller.get() no longer returns the old one.
        waitUntil(() -> controller.get() != blur);
        WebView picture = controller.get().findViewById(R.id.webView);
        waitUntil(() -> shadowOf(picture).getLastLoadedUrl() != null);
        // The new game loads picture id 22, while the first game in blurGame() loaded id 11.
        assertEquals("http://app-server.example/api/v1/getGameImg?id=22", shadowOf(picture).getLastLoadedUrl());
    }

    @Test
    public void pointsReachTheMainMenusRefresh() throws Exception {
        PlayoffsActivity playoffs = fromMenu(R.id.btnPlayoffs, PlayoffsActivity.class).get();
        playoffs.findViewById(R.id.btnGotIt).performClick();
        pick(playoffs, "90 minutes");
        // Tapping the verdict bar starts the main menu, which the next line opens from the started
        // intent.
        verdict(playoffs).performClick();

        open(started(playoffs, MainMenuActivity.class), MainMenuActivity.class);
        // The menu's refresh pulls the new score of 1251 into UserInformation and clears the
        // refresh flag.
        waitUntil(() -> UserInformation.getUserData().getScore() == 1250 + 1);
        assertFalse(MainMenuActivity.REFRESH_USER_INFO_REQUEST);
    }

    // ---- rules, branches and errors ----

    @Test
    public void bonusRoundWrongPickIsRedTheRightAnswerGreenAndEarnsNothing() throws Exception {
        BonusRoundActivity bonus = bonusRound();
        QuestionData question = (QuestionData) bonus.getIntent().getSerializableExtra("question");
        int right = question.getRespostas().indexOf(question.getRightAnswer());
        // Picks the first row that is not the right answer: if right is 0 then wrong is 1,
        // otherwise wrong is 0.
        int wrong = right == 0 ? 1 : 0;

        pick(bonus, question.getRespostas().get(wrong).getAnswer());
        TopBarStyle5 result = verdict(bonus);
        assertEquals(app().getString(R.string.youre_wrong), result.getTxtTitle().getText().toString());
        assertEquals("", subtitle(result));
        for (int i = 0; i < question.getRespostas().size(); i++) {
            // Expected states per row: 3 for the right answer, 2 for the wrong pick and 0 for
            // every other row.
            assertEquals(i == right ? 3 : i == wrong ? 2 : 0, question.getRespostas().get(i).getBgState());
        }
        assertEquals(1250, user(1).optInt("score"));
    }

    @Test
    public void playoffsTimeUpLosesAPointAndTheLastQuestionOffersNoNext() throws Exception {
        PlayoffsActivity playoffs = fromMenu(R.id.btnPlayoffs, PlayoffsActivity.class).get();
        playoffs.findViewById(R.id.btnGotIt).performClick();
        pick(playoffs, "90 minutes");
        verdict(playoffs);
        playoffs.findViewById(R.id.btnNewChallenge).performClick();
        waitUntil(() -> text(playoffs, R.id.txtQuestion).startsWith("How many quarters"));

        // Passing 16 s runs past the question's 15 s timer, which counts as a wrong answer.
        passTime(Duration.ofSeconds(16));
        TopBarStyle5 result = verdict(playoffs);
        assertEquals(app().getString(R.string.youre_wrong), result.getTxtTitle().getText().toString());
        assertEquals("You lost 1 point", subtitle(result));
        // The earlier right pick earned 1 point and the time-up cost 1, so the score is back to
        // 1250.
        waitUntil(() -> user(1).optInt("score") == 1250 + 1 - 1);

        playoffs.findViewById(R.id.btnNewChallenge).performClick();
        waitUntil(() -> text(playoffs, R.id.txtQuestion).equals("What is a score of zero called in tennis?"));
        pick(playoffs, "Nil");
        verdict(playoffs);
        // On the last question the server has no next one, so the new-challenge button stays
        // hidden.
        assertEquals(View.GONE, playoffs.findViewById(R.id.btnNewChallenge).getVisibility());
    }

    @Test
    public void dilemmaBarsAreScaledToTheMostVotedAnswer() throws Exception {
        DilemmasActivity dilemmas = fromMenu(R.id.btnDilemmas, DilemmasActivity.class).get();
        pick(dilemmas, "The wedding");
        LinearLayout split = split(dilemmas);
        // Bars are scaled to the most voted answer: 75% becomes a full bar of 100, and 25% becomes
        // 25 × 100 / 75 = 33.3, which truncates to 33.
        assertBar(split.getChildAt(0), "The final", "75%", 100, false);
        assertBar(split.getChildAt(1), "The wedding", "25%", 33, true);
    }

    @Test
    public void blurGameTimeUpShowsTheRightNameAndLosesAPoint() throws Exception {
        BlurGameActivity blur = blurGame().get();
        // 21 s runs past the blur game's timer, so the game ends without a pick.
        passTime(Duration.ofSeconds(21));

        assertEquals(app().getString(R.string.times_up), text(blur, R.id.txtResultLabel));
        assertEquals("You lost 1 point", text(blur, R.id.txtResultScore));
        GridView names = blur.findViewById(R.id.llAnswers);
        assertEquals(1f, option(names, "Lionel Messi").getAlpha(), 0f);
        // When time is up the right name stays fully opaque and every other name is dimmed to 0.4
        // alpha.
        assertEquals(0.4f, option(names, "Neymar").getAlpha(), 0f);
        waitUntil(() -> user(1).optInt("score") == 1250 - 1);
    }

    @Test
    public void questionScreensOpenedWithoutAQuestionLeaveWithNoFetchBehind() {
        for (Class<? extends Activity> type : new Class[] {PlayoffsActivity.class, ResearchesActivity.class, DilemmasActivity.class}) {
            // Opened with no question in its intent, each screen must report an error and send the
            // user back to the main menu.
            Activity screen = open(type);
            assertToast(R.string.error_an_error_has_occurred);
            assertEquals(MainMenuActivity.class.getName(), next(screen).getComponent().getClassName());
            assertTrue(screen.isFinishing());
            // If the screen showed a loading dialog, it would mean a request had been sent that
            // could answer after the screen has finished.
            assertNull("no loading dialog, no request whose reply would reach unbound views", ShadowDialog.getLatestDialog());
        }
    }

    // ---- helpers ----

    /** The bonus round, as the random match's offer opens it through LoadingActivity. */
    private static BonusRoundActivity bonusRound() throws InterruptedException {
        Intent intent = new Intent(app(), LoadingActivity.class).putExtra("screenKey", LoadingActivity.SCREEN_BONUS_ROUND);
        // load() follows LoadingActivity until it hands over to BonusRoundActivity and returns
        // that activity.
        return load(intent, BonusRoundActivity.class);
    }

    /**
     * The blur game from the main menu, once its picture has loaded: Robolectric's WebView loads no
     * page, so the test makes the call a finished page load makes to the WebView's client.
     */
    private static ActivityController<BlurGameActivity> blurGame() throws InterruptedException {
        ActivityController<BlurGameActivity> controller = fromMenu(R.id.btnBlurGame, BlurGameActivity.class);
        WebView picture = controller.get().findViewById(R.id.webView);
        waitUntil(() -> shadowOf(picture).getLastLoadedUrl() != null);
        assertEquals("http://app-server.example/api/v1/getGameImg?id=11", shadowOf(picture).getLastLoadedUrl());
        // Tells the WebView's client that the picture has finished loading, which the game needs
        // before it starts its timer and hints.
        shadowOf(picture).getWebViewClient().onPageFinished(picture, shadowOf(picture).getLastLoadedUrl());
        return controller;
    }

    /** Taps the answer row with this text. */
    private static void pick(Activity activity, String answer) {
        LinearLayout rows = activity.findViewById(R.id.llAnswers);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Answer rows show a bullet and a space before the answer text, so the match adds that
            // prefix.
            if (text(rows.getChildAt(i), R.id.txtAlternative).equals("\u2022 " + answer)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test if no row shows the given text.
        fail("no answer " + answer);
    }

    private static TopBarStyle5 verdict(Activity activity) throws InterruptedException {
        TopBarStyle5 result = activity.findViewById(R.id.topBarResult);
        // Answers are handled asynchronously, so the bar is returned only once it has become
        // visible.
        waitUntil(() -> result.getVisibility() == View.VISIBLE);
        return result;
    }

    private static LinearLayout split(Activity activity) throws InterruptedException {
        LinearLayout split = activity.findViewById(R.id.framePercents);
        // The vote split appears only after the votes arrive, so callers get it only once it is
        // visible.
        waitUntil(() -> split.getVisibility() == View.VISIBLE);
        return split;
    }

    private static void assertBar(View row, String answer, String percent, int bar, boolean bold) {
        TextView txtAnswer = row.findViewById(R.id.txtAnswer);
        assertEquals(answer, txtAnswer.getText().toString());
        assertEquals(percent, text(row, R.id.txtPercent));
        assertEquals(bar, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
        // A row counts as bold if either its typeface style or its paint's fake-bold flag is set,
        // because bold can be applied either way.
        assertEquals(bold, (txtAnswer.getTypefaceStyle() & Typeface.BOLD) != 0 || txtAnswer.getPaint().isFakeBoldText());
    }

    private static View option(GridView names, String name) {
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            // Each candidate name is built fresh from the adapter and matched on its title text.
            View option = names.getAdapter().getView(i, null, names);
            if (text(option, R.id.txtTitle).equals(name)) {
                return option;
            }
        }
        throw new AssertionError("no option " + name);
    }

    private static String subtitle(TopBarStyle5 bar) {
        // Joins the three subtitle parts with spaces and trims the result, so three empty parts
        // give "" (a wrong bonus pick) while filled parts read as "You earned 15 points".
        return (bar.getTxtSubtitleFirst().getText() + " " + bar.getTxtSubtitleSecond().getText() + " " + bar.getTxtSubtitleThird().getText()).trim();
    }
}
