/*
 * Stand-in for the app's server, which can't be had. Part of the backend stand-in (see BackendServer).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Profile, ranking and settings (services 3, 32, 33, 34, 37, 38). 3 ranks the users ("users") and
 * the other players ("ranking") by points and gives the top ten; 32 and 38 give a user's
 * achievement counters ("achievements", or the player's own row in "ranking") and coins; 33 keeps
 * the uploaded picture ("pictures") and makes it the user's image; 34 keeps the agents and press
 * message ("contact_messages"); 37 writes the profile's new values into the user's row.
 */
class ProfileServices {

    /** How many rows the ranking gives. */
    private static final int RANKING_SIZE = 10;

    static void register(Map<String, Service> services) {
        services.put("getRank", r -> {
            List<JSONObject> players = ranked(r);
            players.sort((a, b) -> b.optInt("Points") - a.optInt("Points"));
            JSONArray top = new JSONArray();
            for (int i = 0; i < players.size() && i < RANKING_SIZE; i++) {
                top.put(players.get(i).put("Rank", i + 1));
            }
            return Service.reply(200, top);
        });

        services.put("getProfile", r -> {
            if (r.user == null) {
                return Service.reply(404, null);
            }
            return Service.reply(200, userProfile(r, r.user));
        });

        services.put("getUserProfile", r -> {
            JSONObject user = r.data.find("users", "id", r.intParam("idUser"));
            if (user != null) {
                return Service.reply(200, userProfile(r, user));
            }
            JSONObject player = r.data.find("ranking", "UserId", r.intParam("idUser"));
            if (player == null) {
                return Service.reply(404, null);
            }
            return Service.reply(200, profile(player, player.getInt("coins")));
        });

        services.put("uploadPicture", r -> {
            byte[] picture = r.files.get("sourceFile");
            if (r.user == null || picture == null || picture.length == 0) {
                return Service.reply(404, null);
            }
            String fileName = r.param("sourceFile");
            String img = "user" + r.user.getInt("id") + "_" + (r.data.list("pictures").length() + 1)
                    + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
            r.addRow("pictures")
                    .put("img", img)
                    .put("bytes", Base64.getEncoder().encodeToString(picture));
            r.user.put("image", img);
            return Service.reply(200, null).put("img", img);
        });

        services.put("sendContactForm", r -> {
            if (r.param("nome").trim().isEmpty() || r.param("email").trim().isEmpty() || r.param("msg").trim().isEmpty()) {
                return Service.reply(404, null);
            }
            r.addRow("contact_messages")
                    .put("nome", r.param("nome"))
                    .put("email", r.param("email"))
                    .put("msg", r.param("msg"));
            return Service.reply(200, null);
        });

        services.put("updateUser", r -> {
            if (r.user == null) {
                return Service.reply(404, null);
            }
            // An empty value (password unchanged, no nationality chosen) keeps the stored one.
            copy(r, "nome", "nickname");
            copy(r, "email", "email");
            copy(r, "senha", "password");
            copy(r, "dn", "dn");
            if (!r.param("idCitizenship").isEmpty()) {
                r.user.put("idCitizenship", r.intParam("idCitizenship"));
            }
            if (!r.param("news").isEmpty()) {
                r.user.put("acceptNews", r.intParam("news"));
            }
            if (r.params.containsKey("sexo")) {
                r.user.put("sexo", r.param("sexo"));
            }
            return Service.reply(200, null);
        });
    }

    /**
     * Everyone the ranking orders, as {UserId, Name, Points, ImageUser, ImageClub}: the users
     * ("users"), then the other ranked players ("ranking").
     */
    private static List<JSONObject> ranked(Request r) throws JSONException {
        List<JSONObject> players = new ArrayList<>();
        JSONArray users = r.data.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            players.add(new JSONObject()
                    .put("UserId", user.getInt("id"))
                    .put("Name", user.getString("nickname"))
                    .put("Points", user.getInt("score"))
                    .put("ImageUser", user.getString("image"))
                    .put("ImageClub", ""));
        }
        JSONArray others = r.data.list("ranking");
        for (int i = 0; i < others.length(); i++) {
            JSONObject player = others.getJSONObject(i);
            players.add(new JSONObject()
                    .put("UserId", player.getInt("UserId"))
                    .put("Name", player.getString("Name"))
                    .put("Points", player.getInt("Points"))
                    .put("ImageUser", player.getString("ImageUser"))
                    .put("ImageClub", player.getString("ImageClub")));
        }
        return players;
    }

    /** The rank of these points in the ranking: 1 + how many of the ranked have more. */
    static int rank(Request r, int score) throws JSONException {
        int rank = 1;
        for (JSONObject player : ranked(r)) {
            if (player.getInt("Points") > score) {
                rank++;
            }
        }
        return rank;
    }

    /** The user's achievement counters ("achievements"; all 0 without a row) and coins. */
    private static JSONObject userProfile(Request r, JSONObject user) throws JSONException {
        return profile(r.data.find("achievements", "idUser", user.getInt("id")), user.getInt("coins"));
    }

    /** The achievement counters of the row (all 0 when it is null) and the coins, as parseProfile reads them. */
    private static JSONObject profile(JSONObject counters, int coins) throws JSONException {
        JSONObject profile = new JSONObject().put("coins", coins);
        for (String key : new String[] {"BR", "al", "MM", "in"}) {
            profile.put(key, counters != null ? counters.getInt(key) : 0);
        }
        return profile;
    }

    /** Writes the request's non-empty parameter into the user's row under key. */
    private static void copy(Request r, String param, String key) throws JSONException {
        if (!r.param(param).isEmpty()) {
            r.user.put(key, r.param(param));
        }
    }
}
