/*
 * Holds the rank entries in a static list created on demand. It can be emptied in place and
 * reports whether any entry is loaded.
 */
package informations;

import data.RankData;

import java.util.ArrayList;
import java.util.List;

public class RankInformation {
	
	private static List<RankData> rankDataList;

	public static List<RankData> getRankDataList() { 
		if(rankDataList == null) { rankDataList = new ArrayList<RankData>(); }
		return rankDataList; 
	}
	/**
	 * Clears the existing list instead of replacing it, so references callers already hold also
	 * become empty.
	 */
	public static void ClearRankDataList() { getRankDataList().clear(); }
	
	public static boolean IsRankLoaded() {
		return getRankDataList().size() > 0;
	}
}
