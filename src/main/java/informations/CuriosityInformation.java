/*
 * Holds curiosity entries in a static list that is created empty on first access and filled by
 * callers through the getter. hasCuriosityRegistered reports whether any entry has been added.
 */
package informations;

import data.CuriosityData;

import java.util.ArrayList;
import java.util.List;

public class CuriosityInformation {

	private static List<CuriosityData> curiosityDataList;
	
	public static List<CuriosityData> getCuriosityDataList() {
		if (curiosityDataList == null)
			curiosityDataList = new ArrayList<CuriosityData>();
		
		return curiosityDataList;
	}

	public static boolean hasCuriosityRegistered() {
		return (getCuriosityDataList() != null && getCuriosityDataList().size() > 0);
	}
}
