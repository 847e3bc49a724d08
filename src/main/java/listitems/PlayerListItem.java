package listitems;

import data.PlayersData;

/**
 * A row of the players list: a player, or a title row holding the letter that opens a group.
 * playersData is null on title rows.
 */
public class PlayerListItem {
    public int playerId;
    public String playerName;
    public String normalizedPlayerName;
    public String comparableOfficial;
    public String comparableNormalized;
    public String playerImageId;
    public PlayersData playersData;
    public boolean isTitle;

    public PlayerListItem(int id, String playerName, String normalizedPlayerName, String comparableOfficial, String comparableNormalized, String playerImageId, PlayersData playersData, boolean isTitle) {
        this.playerId = id;
        this.playerName = playerName;
        this.normalizedPlayerName = normalizedPlayerName;
        this.comparableOfficial = comparableOfficial;
        this.comparableNormalized = comparableNormalized;
        this.playerImageId = playerImageId;
        this.playersData = playersData;
        this.isTitle = isTitle;
    }
}
