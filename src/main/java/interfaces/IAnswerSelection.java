package interfaces;

import data.AnswerData;

/**
 * Told when the user picks an answer of a question list.
 */
public interface IAnswerSelection {
    void OnAnswerSelected(AnswerData answerData);
}
