/*
 * Holds three static lists (home feed items, news groups and news items), each created empty on
 * first access and filled by callers. It also holds a table of bitmaps keyed by integer for the
 * home feed. The id lookups scan their list in order and return the first match, or null when the
 * list is empty or nothing matches.
 */
package informations;

import android.graphics.Bitmap;

import data.NewsData;
import data.NewsGroupData;
import data.NewsHomeData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NewsInformation {

	private final static String TAG = "";
	private static List<NewsHomeData> newsHomeDataList = null;
	private static List<NewsGroupData> newsGroupDataList = null;
	private static List<NewsData> newsDataList = null;
	
	/* SAVING ALL THE BITMAPS THAT SHOWS IN THE FEED ON THE HOME PAGE */
	public static Hashtable<Integer, Bitmap> homeNewsBitmaps = new Hashtable<Integer, Bitmap>();
	
	/**
	 * Lazily created, so the has* checks reduce to a size test.
	 */
	public static List<NewsHomeData> getNewsHomeDataList() {
		if (newsHomeDataList == null)
			newsHomeDataList = new ArrayList<NewsHomeData>();
		
		return newsHomeDataList;
	}

	public static boolean hasNewsHomeRegistered() {
		return (getNewsHomeDataList() != null && getNewsHomeDataList().size() > 0);
	}
	
	public static List<NewsGroupData> getNewsGroupDataList() {
		if (newsGroupDataList == null)
			newsGroupDataList = new ArrayList<NewsGroupData>();
		
		return newsGroupDataList;
	}

	public static boolean hasNewsGroupRegistered() {
		return (getNewsGroupDataList() != null && getNewsGroupDataList().size() > 0);
	}

	/**
	 * Compares against getIdGrupo and returns the first group with that value.
	 */
	public static NewsGroupData getNewsGroupDataById(int idGrupo) {
		if (hasNewsGroupRegistered()) {
			for (NewsGroupData ngd : getNewsGroupDataList()) {
				if (ngd.getIdGrupo() == idGrupo)
					return ngd;
			}
		}
		
		return null;
	}
	
	public static List<NewsData> getNewsDataList() {
		if (newsDataList == null)
			newsDataList = new ArrayList<NewsData>();
		
		return newsDataList;
	}

	public static boolean hasNewsRegistered() {
		return (getNewsDataList() != null && getNewsDataList().size() > 0);
	}
	
	/**
	 * A duplicated id resolves to the earliest entry in the list.
	 */
	public static NewsData getNewsDataById(int Id) {
		if (hasNewsRegistered()) {
			for (NewsData nd : getNewsDataList()) {
				if (nd.getId() == Id)
					return nd;
			}
		}
		
		return null;
	}
}
