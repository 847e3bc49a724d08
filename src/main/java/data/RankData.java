/*
 * Holds one ranking row: a user id, name, points, rank position, and club and user image strings.
 * Only the user image setter transforms its input; every other setter stores the value as given.
 */
package data;

public class RankData {
    private String ImageClub;
    private String ImageUser;
    private int UserId;
    private int Points;
    private String Name;
    private int Rank;

    @SuppressWarnings("unused")
    public String getImageClub() {
        return ImageClub;
    }
    public void setImageClub(String imageClub) {
        this.ImageClub = imageClub;
    }

    @SuppressWarnings("unused")
    public String getImageUser() {
        return ImageUser;
    }
    /**
     * Rewrites every "http:" in the string to "https:", so "http:x" becomes "https:x" while a
     * string without "http:" passes unchanged. A null argument throws NullPointerException from
     * contains.
     */
    public void setImageUser(String imageUser) {
        this.ImageUser = imageUser.contains("http:") ? imageUser.replace("http:", "https:") : imageUser;
    }

    public int getUserId() {
        return UserId;
    }
    public void setUserId(int userId) {
        this.UserId = userId;
    }

    @SuppressWarnings("unused")
    public int getPoints() {
        return Points;
    }
    public void setPoints(int points) {
        this.Points = points;
    }

    @SuppressWarnings("unused")
    public String getName() {
        return Name;
    }
    public void setName(String name) {
        this.Name = name;
    }

    @SuppressWarnings("unused")
    public int getRank() {
        return Rank;
    }
    public void setRank(int rank) {
        this.Rank = rank;
    }
}
