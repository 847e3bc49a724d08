/*
 * Serializable record that pairs two entries, each with an id, a float index, a name and an image
 * string, plus an id for the record itself and a chosen id. It only stores values: nothing here
 * ties chosenId to idP1 or idP2, so any check that the choice belongs to the pair lies with
 * callers.
 */
package data;

import java.io.Serializable;

public class HomeComparatorData implements Serializable {
    private int id;
    private int idP1;
    private float indexP1;
    private String nameP1;
    private String imageP1;
    private int idP2;
    private float indexP2;
    private String nameP2;
    private String imageP2;
    private int chosenId;

    /**
     * Starts every number at 0 and every string empty, so no getter returns null before a setter
     * runs; a chosenId of 0 therefore cannot be told apart from a real choice of id 0.
     */
    public HomeComparatorData() {
        id = 0;
        idP1 = 0;
        indexP1 = 0;
        nameP1 = "";
        imageP1 = "";
        idP2 = 0;
        indexP2 = 0;
        nameP2 = "";
        imageP2 = "";
        chosenId = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdP1() {
        return idP1;
    }

    public void setIdP1(int idP1) {
        this.idP1 = idP1;
    }

    public float getIndexP1() {
        return indexP1;
    }

    public void setIndexP1(float indexP1) {
        this.indexP1 = indexP1;
    }

    public String getNameP1() {
        return nameP1;
    }

    public void setNameP1(String nameP1) {
        this.nameP1 = nameP1;
    }

    public String getImageP1() {
        return imageP1;
    }

    public void setImageP1(String imageP1) {
        this.imageP1 = imageP1;
    }

    public int getIdP2() {
        return idP2;
    }

    public void setIdP2(int idP2) {
        this.idP2 = idP2;
    }

    public float getIndexP2() {
        return indexP2;
    }

    public void setIndexP2(float indexP2) {
        this.indexP2 = indexP2;
    }

    public String getNameP2() {
        return nameP2;
    }

    public void setNameP2(String nameP2) {
        this.nameP2 = nameP2;
    }

    public String getImageP2() {
        return imageP2;
    }

    public void setImageP2(String imageP2) {
        this.imageP2 = imageP2;
    }

    public int getChosenId() {
        return chosenId;
    }

    public void setChosenId(int chosenId) {
        this.chosenId = chosenId;
    }
}
