/*
 * Serializable set of five integer counters for a profile: bonus rounds, random matches, playoffs,
 * interactions and coins. It only stores values with no range checks, so negative counts are kept
 * as given.
 */
package data;

import java.io.Serializable;

public class ProfileData implements Serializable {
    private int bonusRound;
    private int randomMatch;
    private int playoffs;
    private int interactions;
    private int coins;

    /**
     * Explicit zeroing matches Java's default for int fields, so a new profile reads every counter
     * as 0.
     */
    public ProfileData() {
        bonusRound = 0;
        randomMatch = 0;
        playoffs = 0;
        interactions = 0;
        coins = 0;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getInteractions() {
        return interactions;
    }

    public void setInteractions(int interactions) {
        this.interactions = interactions;
    }

    public int getPlayoffs() {
        return playoffs;
    }

    /**
     * The annotation only silences an unused-member warning and does not change behaviour.
     */
    @SuppressWarnings("unused")
    public void setPlayoffs(int playoffs) {
        this.playoffs = playoffs;
    }

    public int getRandomMatch() {
        return randomMatch;
    }

    public void setRandomMatch(int randomMatch) {
        this.randomMatch = randomMatch;
    }

    public int getBonusRound() {
        return bonusRound;
    }

    public void setBonusRound(int bonusRound) {
        this.bonusRound = bonusRound;
    }
}
