/*
 * Pairs a numeric id with a country name and shows only the name to spinners, through GetItemName.
 */
package data;

import interfaces.ISpinnerItemExposable;

/**
 * A country a user can hold citizenship of; a spinner shows its name.
 */
public class CitizenshipData implements ISpinnerItemExposable {
    private int id;
    private String country;

    /**
     * Starts with id 0 and an empty name until a setter or the two-argument constructor fills it.
     */
    public CitizenshipData() {
        id = 0;
        country = "";
    }

    public CitizenshipData(int id, String country) {
        this.id = id;
        this.country = country;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns country as stored, so an entry left unfilled shows an empty row.
     */
    @Override
    public String GetItemName() {
        return country;
    }
}
