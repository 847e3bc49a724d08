package listitems;

/**
 * A row of the ranking: a user's place, picture, name and score.
 */
public class RankingListItem {
    public int userId;
    public int userPosition;
    public String userImageId;
    public String userName;
    public int userScore;

    public RankingListItem(int userId, int userPosition, String userImageId, String userName, int userScore) {
        this.userId = userId;
        this.userPosition = userPosition;
        this.userImageId = userImageId;
        this.userName = userName;
        this.userScore = userScore;
    }
}
