package data;

/**
 * A curiosity card: its question, its answer and the ARGB colour shown once it is turned.
 * selected is true while the card shows the answer.
 */
public class CuriosityData {
    private int id;
    private int color;
    private String icon;
    private String question;
    private String answer;
    private boolean selected;

    public CuriosityData() {
        id = 0;
        color = 0;
        icon = "";
        question = "";
        answer = "";
        selected = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
