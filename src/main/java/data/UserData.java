/*
 * Holds the signed-in user's profile as plain fields that setters fill and getters read back with
 * no checks. toJSON turns the fields into a JSONObject, and getNacionality resolves the
 * citizenship id to a country name through CitizenshipInformation. AsyncOperation reads the token
 * from a UserData for the token field of each request it posts.
 */
package data;

import informations.CitizenshipInformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user. toJSON writes the keys PARSER.parseCurrentUser reads, so the saved
 * autologin data restores the same user.
 */
public class UserData {
    private int id;
    private String nickname;
    private String email;
    private String token;
    private String phone;
    private String createdAt;
    private int score;
    private int acceptNews;
    private int age;
    private int coins;
    private int rank;
    private String image;
    private String birthDate;
    /**
     * Holds an id, not a name; getNacionality turns it into a country name only when asked.
     */
    private int idCitizenship;
    private String sexo;
    private String gcm;

    /**
     * Each text starts as "" and each number as 0, so toJSON on a fresh instance writes empty
     * strings and zeros rather than leaving keys out.
     */
    public UserData() {
        id = 0;
        nickname = "";
        email = "";
        token = "";
        phone = "";
        createdAt = "";
        score = 0;
        acceptNews = 0;
        age = 0;
        coins = 0;
        rank = 0;
        image = "";
        birthDate = "";
        idCitizenship = 0;
        sexo = "";
        gcm = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The session token the server gave at sign-in; sent with every request.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * 1 when the user accepts news, 0 otherwise.
     */
    public int getAcceptNews() {
        return acceptNews;
    }

    public void setAcceptNews(int acceptNews) {
        this.acceptNews = acceptNews;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public int getIdCitizenship() {
        return idCitizenship;
    }

    public void setIdCitizenship(int idCitizenship) {
        this.idCitizenship = idCitizenship;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    /**
     * The push token of this device; "" while none is known.
     */
    public String getGcm() {
        return gcm;
    }

    /**
     * The country of idCitizenship, or "" while the citizenship list is not loaded.
     */
    public String getNacionality() {
        return CitizenshipInformation.getCitizenshipNameById(idCitizenship);
    }

    /**
     * Writes every field under the key PARSER.parseCurrentUser reads it from.
     */
    public JSONObject toJSON() throws JSONException {
        // org.json drops a key when put gets a null value, so a text field set to null through its
        // setter is missing from the output instead of being written as null.
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("nickname", nickname);
        json.put("email", email);
        json.put("token", token);
        json.put("phone", phone);
        // The key differs from the field name here; the reading side must look for created_at, not
        // createdAt.
        json.put("created_at", createdAt);
        json.put("score", score);
        json.put("acceptNews", acceptNews);
        json.put("age", age);
        json.put("coins", coins);
        json.put("rank", rank);
        json.put("image", image);
        // birthDate goes under the short key dn, the name the reading side must use for it.
        json.put("dn", birthDate);
        // Only the id is written, not the country name, so the name has to be looked up again
        // after the JSON is read back.
        json.put("idCitizenship", idCitizenship);
        json.put("sexo", sexo);
        return json;
    }
}
