/*
 * Plain holder for one followed sport: setters store each value as given and getters return it,
 * with no checks.
 */
package data;

/**
 * A sport the signed-in user follows, with its colour and icon; fav marks a favourite.
 */
public class UserSportsData {
    private int id;
    private String esporte;
    private int color;
    private String icon;
    /**
     * Starts false, so a sport counts as a favourite only after setFav(true).
     */
    private boolean fav;

    public UserSportsData() {
        id = 0;
        esporte = "";
        color = 0;
        icon = "";
        fav = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEsporte() {
        return esporte;
    }

    public void setEsporte(String esporte) {
        this.esporte = esporte;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isFav() {
        return fav;
    }

    /**
     * Changes this sport's flag alone; nothing here limits favourites to one, so several sports
     * can be marked at once.
     */
    public void setFav(boolean fav) {
        this.fav = fav;
    }
}
