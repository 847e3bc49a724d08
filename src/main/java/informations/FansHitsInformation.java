/*
 * Keeps a static list of fan hit entries and computes aggregates over it. The total sums all
 * scores, and the highest score and percentage are seeded with the first entry. With an empty list
 * every aggregate returns 0.
 */
package informations;

import data.FansHitsData;

import java.util.ArrayList;
import java.util.List;

public class FansHitsInformation {

	private static List<FansHitsData> fansHitsDataList = null;

	public static List<FansHitsData> getFansHitsDataList() {
		if (fansHitsDataList == null)
			fansHitsDataList = new ArrayList<FansHitsData>();
		
		return fansHitsDataList;
	}
	
	public static boolean hasFansHitsRegistered() {
		return (getFansHitsDataList() != null && getFansHitsDataList().size() > 0);
	}
	
	/**
	 * For example, scores 2.5 and 4 give 6.5.
	 */
	public static double getTotalScore(){
		double total = 0;
		if(hasFansHitsRegistered()){
			for (FansHitsData f : getFansHitsDataList()){
				total += f.getScore();
			}
		}
		
		return total;
	}
	
	public static double getHighestScore(){
		double highest = 0;
		if(hasFansHitsRegistered()){
			// Seeding with the first entry instead of 0 keeps negative values correct: scores -3
			// and -1 give -1.
			highest = getFansHitsDataList().get(0).getScore();
			for (FansHitsData f : getFansHitsDataList()){
				if(f.getScore() > highest){
					highest = f.getScore();
                }
			}
		}
		
		return highest;
	}
	
	public static double getHighestPercentage(){
		double highest = 0;		
		if(hasFansHitsRegistered()){
			highest = getFansHitsDataList().get(0).getPercent();
			for (FansHitsData f : getFansHitsDataList()){
				if(f.getPercent() > highest){
					highest = f.getPercent();
				}
			}
		}
		
		return highest;
	}

}
