/*
 * Serializable result for one player: identity fields, two percentages, a float index, image and
 * icon strings, and a list of PlayerResultBarsData. The constructor fills every field with zero,
 * an empty string or an empty list. getBars rebuilds the list if it has become null, so callers
 * can iterate over or add to the bars without a null check.
 */
package data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Only silences IDE warnings for unreferenced members and fields that could be locals; it has no
 * runtime effect.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class PlayerResultData implements Serializable {
    private int id;
    private String name;
    private String chartTitle;
    private String image;
    private float percentTotal;
    private float percentSport;
    private String imageBestPlayer;
    private String sportIcon;
    private String position;
    private String country;
    private float index;
    private List<PlayerResultBarsData> bars;

    public PlayerResultData() {
        id = 0;
        name = "";
        chartTitle = "";
        image = "";
        percentTotal = 0;
        percentSport = 0;
        imageBestPlayer = "";
        sportIcon = "";
        position = "";
        country = "";
        index = 0;
        bars = new ArrayList<>();
    }

    public float getIndex() {
        return index;
    }

    public void setIndex(float index) {
        this.index = index;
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

    public float getPercentTotal() {
        return percentTotal;
    }

    public void setPercentTotal(float percentTotal) {
        this.percentTotal = percentTotal;
    }

    public float getPercentSport() {
        return percentSport;
    }

    public void setPercentSport(float percentSport) {
        this.percentSport = percentSport;
    }

    public String getImageBestPlayer() {
        return imageBestPlayer;
    }

    public void setImageBestPlayer(String imageBestPlayer) {
        this.imageBestPlayer = imageBestPlayer;
    }

    public String getSportIcon() {
        return sportIcon;
    }

    public void setSportIcon(String sportIcon) {
        this.sportIcon = sportIcon;
    }

    // Replaces a null list, such as one left by setBars(null), with a new ArrayList stored in the
    // field. Later calls return that same instance, so additions made through it persist.
    public List<PlayerResultBarsData> getBars() {
        if (bars == null) {
            bars = new ArrayList<>();
        }
        return bars;
    }

    // Stores the given reference as is; a null here is repaired lazily by getBars rather than
    // rejected.
    public void setBars(List<PlayerResultBarsData> bars) {
        this.bars = bars;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }
}
