/*
 * Stand-in for the app's server, which can't be had. Part of the backend stand-in (see BackendServer).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Favourite athletes and the home comparator. Services 4-8 answer from sports, countries, clubs and
 * players, and keep each user's choice per sport and country in "favourites" (one row with idClub or
 * idPlayer: choosing marks it and drops the sibling, choosing it again clears it). Services 51 and 55
 * hand out the sets of athlete pairs of "comparator" and keep the answers in "comparator_answers"; a
 * right answer (the pick has the higher index) earns the user 60 points once per set.
 */
class FavouritesServices {

    private static final int RIGHT_ANSWER_POINTS = 60;

    static void register(Map<String, Service> services) {
        services.put("getSports", r -> Service.reply(200, r.data.list("sports")));

        services.put("getSportCountries", r -> {
            if (r.data.find("sports", "id", r.intParam("idSport")) == null) {
                return Service.reply(404, null);
            }
            JSONArray countries = new JSONArray();
            JSONArray all = r.data.list("countries");
            for (int i = 0; i < all.length(); i++) {
                JSONObject country = all.getJSONObject(i);
                if (athletes(r, r.intParam("idSport"), country.getInt("id")).length() > 0) {
                    countries.put(new JSONObject().put("id", country.getInt("id")).put("country", country.getString("country")));
                }
            }
            return Service.reply(200, countries);
        });

        services.put("getCountryAthletes", r -> {
            if (r.data.find("sports", "id", r.intParam("idSport")) == null || r.data.find("countries", "id", r.intParam("idCountry")) == null) {
                return Service.reply(404, null);
            }
            JSONObject favourite = favourite(r, r.intParam("idSport"), r.intParam("idCountry"));
            JSONArray athletes = athletes(r, r.intParam("idSport"), r.intParam("idCountry"));
            for (int i = 0; i < athletes.length(); i++) {
                JSONObject athlete = athletes.getJSONObject(i);
                String key = athlete.has("idClub") ? "idClub" : "idPlayer";
                athlete.put("fav", favourite != null && favourite.optInt(key, -1) == athlete.getInt(key) ? 1 : 0);
            }
            return Service.reply(200, athletes);
        });

        services.put("setUserPlayer", r -> choose(r, "players", "idPlayer"));
        services.put("setUserClub", r -> choose(r, "clubs", "idClub"));

        services.put("getMatchSplash", r -> {
            JSONObject set = nextSet(r);
            JSONObject matches = new JSONObject();
            JSONArray pairs = set.getJSONArray("pairs");
            for (int i = 0; i < pairs.length(); i++) {
                matches.put(String.valueOf(i + 1), new JSONObject()
                        .put("1", comparedPlayer(r, pairs.getJSONArray(i).getInt(0)))
                        .put("2", comparedPlayer(r, pairs.getJSONArray(i).getInt(1))));
            }
            return Service.reply(200, new JSONObject().put("idMatchSplash", set.getInt("id")).put("Matches", matches));
        });

        services.put("setMatchSplash", r -> {
            if (r.user == null) {
                return Service.reply(405, null);
            }
            JSONObject set = r.data.find("comparator", "id", r.intParam("idMatchSplash"));
            JSONArray pair = set != null ? pairOf(set, r.intParam("ps")) : null;
            if (pair == null) {
                return Service.reply(404, null);
            }
            int other = pair.getInt(0) == r.intParam("ps") ? pair.getInt(1) : pair.getInt(0);
            boolean right = index(r, r.intParam("ps")) > index(r, other);

            // Every answer is kept; the points come with the first right one of a set.
            boolean rightBefore = false;
            for (JSONObject answer : r.userRows("comparator_answers")) {
                rightBefore |= answer.getInt("idMatchSplash") == set.getInt("id") && answer.getInt("acertou") == 1;
            }
            r.addRow("comparator_answers")
                    .put("idMatchSplash", set.getInt("id"))
                    .put("ps", r.intParam("ps"))
                    .put("acertou", right ? 1 : 0);
            if (right && !rightBefore) {
                r.user.put("score", r.user.getInt("score") + RIGHT_ANSWER_POINTS);
            }
            return Service.reply(200, null);
        });
    }

    /** The clubs, then the players, of the sport and country, as {idClub | idPlayer, nickname}. */
    private static JSONArray athletes(Request r, int idSport, int idCountry) throws JSONException {
        JSONArray athletes = new JSONArray();
        String[][] tables = {{"clubs", "idClub"}, {"players", "idPlayer"}};
        for (String[] table : tables) {
            JSONArray rows = r.data.list(table[0]);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (row.optInt("idSport") == idSport && row.optInt("idCountry") == idCountry) {
                    athletes.put(new JSONObject().put(table[1], row.getInt("id")).put("nickname", row.getString("nickname")));
                }
            }
        }
        return athletes;
    }

    /** The signed-in user's row of "favourites" for the sport and country, or null. */
    private static JSONObject favourite(Request r, int idSport, int idCountry) throws JSONException {
        for (JSONObject row : r.userRows("favourites")) {
            if (row.getInt("idSport") == idSport && row.getInt("idCountry") == idCountry) {
                return row;
            }
        }
        return null;
    }

    /**
     * Services 7 and 8: the club or player must be of the sport and country. Choosing the current
     * favourite clears it (202); any other becomes the favourite (200), replacing its sibling.
     */
    private static JSONObject choose(Request r, String table, String key) throws JSONException {
        if (r.user == null) {
            return Service.reply(405, null);
        }
        JSONObject athlete = r.data.find(table, "id", r.intParam(key));
        if (athlete == null || athlete.optInt("idSport") != r.intParam("idSport") || athlete.optInt("idCountry") != r.intParam("idCountry")) {
            return Service.reply(404, null);
        }
        JSONObject favourite = favourite(r, r.intParam("idSport"), r.intParam("idCountry"));
        if (favourite != null) {
            r.data.remove("favourites", favourite);
            if (favourite.optInt(key, -1) == athlete.getInt("id")) {
                return Service.reply(202, null);
            }
        }
        r.addRow("favourites")
                .put("idSport", r.intParam("idSport"))
                .put("idCountry", r.intParam("idCountry"))
                .put(key, athlete.getInt("id"));
        return Service.reply(200, null);
    }

    /**
     * The set after the one the user answered last (the first set when none), so that each new
     * comparison brings a new set.
     */
    private static JSONObject nextSet(Request r) throws JSONException {
        List<JSONObject> answers = r.userRows("comparator_answers");
        return r.data.next("comparator", "id", answers.isEmpty() ? null : answers.get(answers.size() - 1).get("idMatchSplash"));
    }

    /** The set's pair that holds the player, or null. */
    private static JSONArray pairOf(JSONObject set, int idPlayer) throws JSONException {
        JSONArray pairs = set.getJSONArray("pairs");
        for (int i = 0; i < pairs.length(); i++) {
            if (pairs.getJSONArray(i).getInt(0) == idPlayer || pairs.getJSONArray(i).getInt(1) == idPlayer) {
                return pairs.getJSONArray(i);
            }
        }
        return null;
    }

    private static JSONObject comparedPlayer(Request r, int idPlayer) throws JSONException {
        JSONObject player = r.data.find("players", "id", idPlayer);
        return new JSONObject()
                .put("id", idPlayer)
                .put("name", player.getString("nickname"))
                .put("image", player.getString("image"))
                .put("index", index(r, idPlayer));
    }

    private static double index(Request r, int idPlayer) throws JSONException {
        return r.data.find("players", "id", idPlayer).getDouble("index");
    }
}
