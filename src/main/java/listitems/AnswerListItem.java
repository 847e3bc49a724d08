package listitems;

import data.AnswerData;

/**
 * An answer option of a question list, with the answer it shows.
 */
public class AnswerListItem {
    public String answer;
    public AnswerData answerData;

    public AnswerListItem(String answer, AnswerData answerData) {
        this.answer = answer;
        this.answerData = answerData;
    }
}
