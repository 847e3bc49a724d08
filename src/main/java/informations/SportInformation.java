/*
 * Stores the sports in a static list created on first access. Callers can clear it, test whether
 * it is loaded and look up a sport by id.
 */
package informations;

import data.SportData;

import java.util.ArrayList;
import java.util.List;

public class SportInformation {
	
	private static List<SportData> sportDataList;

	public static List<SportData> getSportDataList() {
		if (sportDataList == null)
			sportDataList = new ArrayList<SportData>();
		
		return sportDataList;
	}
	
	public static void ClearSportDataList() { 
		getSportDataList().clear(); 
	}

	public static boolean IsSportListLoaded() {
		return getSportDataList().size() > 0;
	}
	
	/**
	 * Scans in list order and returns the first sport with this id, or null when the list is empty
	 * or nothing matches.
	 */
	public static SportData getSportById(int Id) {
		if (IsSportListLoaded()) {
			for (SportData sd : getSportDataList()) {
				if (sd.getId() == Id) {
					return sd;
				}
			}
		}
		
		return null;
	}

}
