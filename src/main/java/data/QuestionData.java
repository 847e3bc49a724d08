/*
 * Serializable question with ids, its text, an icon string, a next flag and a list of AnswerData
 * options. There is no setter for the answer list: callers fill it by adding to the list returned
 * from getRespostas, which creates it on first use.
 */
package data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionData implements Serializable {
    private int id, researchId;
    private int dilemmaId;
    private boolean next;
    private String question;
    private List<AnswerData> respostas;
    private String icon;

    public int getDilemmaId() {
        return dilemmaId;
    }

    public void setDilemmaId(int dilemmaId) {
        this.dilemmaId = dilemmaId;
    }

    public int getResearchId() {
        return researchId;
    }

    public void setResearchId(int researchId) {
        this.researchId = researchId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public boolean hasNext() {
        return next;
    }

    public void setHasNext(boolean next) {
        this.next = next;
    }

    /**
     * Creates the list on the first call and keeps it, so every later call returns the same list
     * that callers add answers to.
     */
    public List<AnswerData> getRespostas() {
        if(respostas == null) {
            respostas = new ArrayList<>();
        }

        return respostas;
    }

    /**
     * The null check cannot fail, because getRespostas always returns a list, so this reduces to a
     * non-empty test.
     */
    public boolean hasAnswersRegistered() {
        return getRespostas() != null && getRespostas().size() > 0;
    }

    /**
     * Returns the first answer flagged correct in list order, or null when none is flagged or the
     * list is empty; if two are flagged, the earlier one wins.
     */
    public AnswerData getRightAnswer() {
        for(AnswerData answerData : getRespostas()) {
            if(answerData.isCorrect()) {
                return answerData;
            }
        }

        return null;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
