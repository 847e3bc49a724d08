/*
 * Holds one news entry: its id, a title, an image string, an optional decoded Bitmap and a flag
 * that marks the last page. Unlike most classes in this package it does not implement
 * Serializable.
 */
package data;

import android.graphics.Bitmap;

public class NewsHomeData {
    private int idNoticia;
    private String image;
    private String titulo;
    /**
     * Stays null until a caller sets it and is kept apart from the image string, so readers must
     * handle a missing bitmap.
     */
    private Bitmap imageBitmap;
    private boolean isLastPage;

    public NewsHomeData() {
        idNoticia = 0;
        image = "";
        titulo = "";
        imageBitmap = null;
        isLastPage = false;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.isLastPage = lastPage;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIdNoticia() {
        return idNoticia;
    }

    public void setIdNoticia(int idNoticia) {
        this.idNoticia = idNoticia;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}
