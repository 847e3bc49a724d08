package interfaces;

import data.PlayersData;

/**
 * Told when the user picks a player of the players list or taps its favourite mark.
 */
public interface IPlayerSelection {
    void OnPlayerSelected(PlayersData playersData);

    void OnFavPlayerClicked(PlayersData playersData);
}
