package data;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A news group with its count of news and, once expanded, the list of its news. v is the view
 * the news screen built for this group, or null before that.
 */
public class NewsGroupData {
    private int idGrupo;
    private String grupo;
    private int noticias;
    private int qn;
    private boolean selected;
    private List<NewsGroupExpandData> newsList;
    public View v;

    public NewsGroupData() {
        idGrupo = 0;
        grupo = "";
        noticias = 0;
        qn = 0;
        selected = false;
        newsList = new ArrayList<>();
        v = null;
    }

    public int getIdGrupo() {
        return idGrupo;
    }

    public void setIdGrupo(int idGrupo) {
        this.idGrupo = idGrupo;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public int getNoticias() {
        return noticias;
    }

    public void setNoticias(int noticias) {
        this.noticias = noticias;
    }

    public void setQn(int qn) {
        this.qn = qn;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The live list, never null; callers clear and fill it in place.
     */
    public List<NewsGroupExpandData> getNewsList() {
        return newsList;
    }

    public boolean hasNewsRegistered() {
        return newsList.size() > 0;
    }
}
