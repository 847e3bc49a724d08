package listitems;

import data.CuriosityData;

/**
 * A curiosity card of the list, with the curiosity it shows.
 */
public class CuriositiesListItem {
    public int color;
    public String icon;
    public String question;
    public String answer;
    public CuriosityData curiosityData;

    public CuriositiesListItem(int color, String icon, String question, String answer, CuriosityData curiosityData) {
        this.color = color;
        this.icon = icon;
        this.question = question;
        this.answer = answer;
        this.curiosityData = curiosityData;
    }
}
