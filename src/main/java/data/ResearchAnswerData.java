package data;

/**
 * How many users chose an answer of a research or dilemma.
 */
public class ResearchAnswerData {
    private int id;
    private int qtde;

    public ResearchAnswerData() {
        id = 0;
        qtde = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQtde() {
        return qtde;
    }

    public void setQtde(int qtde) {
        this.qtde = qtde;
    }
}
