package listitems;

import data.NewsGroupData;

/**
 * A news group row: the group, its count of news and whether it is expanded.
 */
public class NewsGroupListItem {
    public NewsGroupData newsGroupData;
    public int noticias;
    public boolean isSelected;

    public NewsGroupListItem(NewsGroupData newsGroupData, int noticias, boolean isSelected) {
        this.newsGroupData = newsGroupData;
        this.noticias = noticias;
        this.isSelected = isSelected;
    }
}
