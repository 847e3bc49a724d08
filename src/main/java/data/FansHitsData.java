package data;

/**
 * An entry of the fans hits chart: its score and its share of all scores in percent.
 */
public class FansHitsData {
    private String img;
    private String name;
    private double score;
    private double percent;

    public FansHitsData() {
        img = "";
        name = "";
        score = 0;
        percent = 0;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
