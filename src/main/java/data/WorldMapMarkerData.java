package data;

import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

/**
 * A country on the world map with its most searched athlete. Serializable, since the markers go
 * to the map screen in a Bundle.
 */
public class WorldMapMarkerData implements Serializable {
    private int idCountry;
    private String nickname;
    private String image;
    private float latitude;
    private float longitude;
    /** The marker drawn for this country; it is not Serializable, and is set only on the map. */
    private transient Marker marker;

    public WorldMapMarkerData() {
        idCountry = 0;
        nickname = "";
        image = "";
        latitude = 0f;
        longitude = 0f;
    }

    public int getIdCountry() {
        return idCountry;
    }

    public void setIdCountry(int idCountry) {
        this.idCountry = idCountry;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
