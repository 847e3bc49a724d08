package data;

import java.io.Serializable;

/**
 * A full news item. state is 0 when the user neither liked nor disliked it, 1 when liked and 2
 * when disliked. Serializable, since the highlighted news goes to the news screen in a Bundle.
 */
public class NewsData implements Serializable {
    private int id;
    private String dataHora;
    private String titulo;
    private String image;
    private String texto;
    private int state;

    public NewsData() {
        id = 0;
        dataHora = "";
        titulo = "";
        image = "";
        texto = "";
        state = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
