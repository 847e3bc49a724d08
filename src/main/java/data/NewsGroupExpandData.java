/*
 * Plain holder for one news row of an expanded group: setters store each value as given and
 * getters return it, with no checks, copies or conversions.
 */
package data;

import android.graphics.Bitmap;

/**
 * One news of an expanded group. imageBitmap holds a frame of the group's video, or null when
 * image names a picture or nothing.
 */
public class NewsGroupExpandData {
    private int idNoticia;
    private String dataHora;
    private String titulo;
    private String image;
    private Bitmap imageBitmap;
    private boolean wasRead;

    /**
     * A row read before it is filled holds empty texts, no bitmap and wasRead false, so it counts
     * as unread.
     */
    public NewsGroupExpandData() {
        idNoticia = 0;
        dataHora = "";
        titulo = "";
        image = "";
        imageBitmap = null;
        wasRead = false;
    }

    public int getIdNoticia() {
        return idNoticia;
    }

    public void setIdNoticia(int idNoticia) {
        this.idNoticia = idNoticia;
    }

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /**
     * Keeps a reference to the given Bitmap rather than a copy, so a caller that recycles or
     * changes that bitmap changes what this row holds.
     */
    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public boolean isWasRead() {
        return wasRead;
    }

    public void setWasRead(boolean wasRead) {
        this.wasRead = wasRead;
    }
}
