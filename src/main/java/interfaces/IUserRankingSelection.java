package interfaces;

import listitems.RankingListItem;

/**
 * Told when the user taps a row of the ranking.
 */
public interface IUserRankingSelection {
    void OnUserRankingSelected(RankingListItem rankingListItem);
}
