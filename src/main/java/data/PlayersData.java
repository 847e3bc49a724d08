package data;

import java.io.Serializable;

/**
 * A player of the players list, with the name forms the search compares and the title flag the
 * list sets on its letter rows. Serializable, since matches pass players in a Bundle.
 */
public class PlayersData implements Serializable {
    private int id;
    private String name;
    private String image;
    private boolean fav;
    private boolean imageComesFromUrl;
    private String normalizedName;
    private String comparableOfficial;
    private String comparableNormalized;
    private boolean title;

    public PlayersData() {
        id = 0;
        name = "";
        image = "";
        fav = false;
        imageComesFromUrl = false;
        normalizedName = "";
        comparableOfficial = "";
        comparableNormalized = "";
        title = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    /**
     * True when image is a URL ("http..." or "www...") rather than a file name on the server.
     */
    public boolean isImageComesFromUrl() {
        return imageComesFromUrl;
    }

    public void setImageComesFromUrl(boolean imageComesFromUrl) {
        this.imageComesFromUrl = imageComesFromUrl;
    }

    /**
     * The name with its accents and other non-ASCII characters dropped.
     */
    public String getNormalizedName() {
        return normalizedName;
    }

    public void setNormalizedName(String normalizedName) {
        this.normalizedName = normalizedName;
    }

    public String getComparableOfficial() {
        return comparableOfficial;
    }

    public void setComparableOfficial(String comparableOfficial) {
        this.comparableOfficial = comparableOfficial;
    }

    public String getComparableNormalized() {
        return comparableNormalized;
    }

    public void setComparableNormalized(String comparableNormalized) {
        this.comparableNormalized = comparableNormalized;
    }

    public boolean isTitle() {
        return title;
    }

    public void setIsTitle(boolean title) {
        this.title = title;
    }
}
