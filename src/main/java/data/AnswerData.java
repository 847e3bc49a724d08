/*
 * Holds one answer option of a question: its text, id, whether it is the correct one, a back link
 * to its QuestionData and two display states. When the back link is set, serializing an answer
 * also carries its question and, through it, the sibling answers.
 */
package data;

import java.io.Serializable;

public class AnswerData implements Serializable {
    /**
     * Values shared by bgState and thumbState; both start at STATE_NONE, and the setters accept
     * any int, so nothing limits them to these four.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_WRONG = 2;
    public static final int STATE_RIGHT = 3;

    private QuestionData questionData;
    private boolean correct;
    private String answer;
    private int id;
    private int bgState = STATE_NONE;
    private int thumbState = STATE_NONE;

    public QuestionData getQuestionData() {
        return questionData;
    }
    public void setQuestionData(QuestionData questionData) { this.questionData = questionData; }

    public boolean isCorrect() {
        return correct;
    }

    public void setIsCorrect(boolean correct) {
        this.correct = correct;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBgState() {
        return bgState;
    }

    public void setBgState(int bgState) {
        this.bgState = bgState;
    }

    public int getThumbState() {
        return thumbState;
    }

    public void setThumbState(int thumbState) {
        this.thumbState = thumbState;
    }
}
