package data;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of player pairs offered for comparison on the home comparator screen.
 */
public class MatchSplashData {
    private int id;
    private List<HomeComparatorData> matches;

    public MatchSplashData() {
        id = 0;
        matches = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The live list, never null; an entry is null when its pair could not be read.
     */
    public List<HomeComparatorData> getMatches() {
        return matches;
    }
}
