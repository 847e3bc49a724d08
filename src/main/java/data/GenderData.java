package data;

import interfaces.ISpinnerItemExposable;

/**
 * A gender choice of the settings spinner, shown by its name.
 */
public class GenderData implements ISpinnerItemExposable {
    private int id;
    private String name;

    public GenderData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String GetItemName() {
        return name;
    }
}
