package interfaces;

import listitems.NewsGroupListItem;

/**
 * Told when the user taps a news group row.
 */
public interface INewsGroupSelection {
    void OnNewsGroupSelected(NewsGroupListItem newsGroupListItem);
}
