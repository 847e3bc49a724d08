package data;

import java.util.ArrayList;
import java.util.List;

/**
 * A blur game round: the time allowed in seconds, the tips, the player options and the URL of the
 * blurred picture of the right player.
 */
public class BlurGameData {
    private int id;
    private int tempo;
    private List<String> dicas;
    private List<BlurPlayer> players;
    private String url;

    public BlurGameData() {
        id = 0;
        tempo = 0;
        dicas = new ArrayList<>();
        players = new ArrayList<>();
        url = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTempo() {
        return tempo;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    /**
     * The live list of tips, never null.
     */
    public List<String> getDicas() {
        return dicas;
    }

    /**
     * The live list of options, never null.
     */
    public List<BlurPlayer> getPlayers() {
        return players;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * One option of the round; correta marks the right player, selected the one last tapped.
     */
    public class BlurPlayer {
        private int id;
        private String nome;
        private boolean correta;
        private boolean selected;

        public BlurPlayer() {
            id = 0;
            nome = "";
            correta = false;
            selected = false;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public boolean isCorreta() {
            return correta;
        }

        public void setCorreta(boolean correta) {
            this.correta = correta;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
