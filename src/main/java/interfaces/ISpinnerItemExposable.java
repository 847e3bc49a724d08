package interfaces;

/**
 * An item a CustomSpinnerAdapter can show: it gives the text of its row.
 */
public interface ISpinnerItemExposable {
    String GetItemName();
}
