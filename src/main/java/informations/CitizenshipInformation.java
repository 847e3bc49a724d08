/*
 * Keeps a process-wide static list of citizenship entries, created empty on first access and
 * filled by callers through the returned reference. The lookups scan it in order and return the
 * first match, or null or an empty string when none is found.
 */
package informations;

import data.CitizenshipData;

import java.util.ArrayList;
import java.util.List;

public class CitizenshipInformation {

	private static List<CitizenshipData> citizenshipDataList;
	
	public static List<CitizenshipData> getCitizenshipDataList() {
		// Because the list is created lazily, the getter never returns null, so the null test in
		// hasCitizenshipRegistered always passes.
		if (citizenshipDataList == null)
			citizenshipDataList = new ArrayList<CitizenshipData>();
		
		return citizenshipDataList;
	}
	
	public static boolean hasCitizenshipRegistered() {
		return (getCitizenshipDataList() != null && getCitizenshipDataList().size() > 0);
	}
	
	public static CitizenshipData getCitizenshipDataByName(String name) {
		if (hasCitizenshipRegistered()) {
			for (CitizenshipData c : getCitizenshipDataList()) {
				// name is used as a regular expression against the whole upper-cased country; for
				// example "BRAZIL" matches "Brazil", and characters such as '.' act as regex
				// syntax.
				if (c.getCountry().toUpperCase().matches(name.toUpperCase())) {
					return c;
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns an empty string when no entry has this id.
	 */
	public static String getCitizenshipNameById(int Id) {
		if (hasCitizenshipRegistered()) {
			for (CitizenshipData cd : getCitizenshipDataList()) {
				if (cd.getId() == Id) {
					return cd.getCountry();
				}
			}
		}
		
		return "";
	}
}
