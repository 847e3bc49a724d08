/*
 * Stand-in for the app's server, which can't be had. Part of the backend stand-in (see BackendServer).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.TRACKING;

/**
 * The Twitter timelines' hashtags and the world map of the most searched athletes.
 * Services 47-49 answer "Hashtags", a Twitter search query (hashtags joined by " OR "): 47 those of
 * the user's favourite clubs and players (FavouritesServices' "favourites"; a player's is "#" and
 * the nickname's letters and digits, e.g. "#NikolaStević"), 48 those of the sports
 * of these favourites, 49 the live broadcasts of "live" in these sports. With none the query is
 * blank (" "): the app's loading screen takes an empty one as a failure, while the timeline screen
 * shows its no-favourites dialog for a blank one.
 * Service 29 gives one marker per country of "world_map" (where it lies) that has players, with
 * its most searched player; 30 the country's players, most searched first. A player's searches are
 * those of "athlete_searches" plus each pick of the player in the comparator's search (tracking 63).
 */
class SocialServices {

    private static final String OR = " OR ";

    static void register(Map<String, Service> services) {
        services.put("getHashtagsMyTeams", r -> {
            Set<String> hashtags = new LinkedHashSet<>();
            for (JSONObject favourite : r.userRows("favourites")) {
                hashtags.add(favourite.has("idClub")
                        ? r.data.find("clubs", "id", favourite.getInt("idClub")).getString("hashtag")
                        : "#" + r.data.find("players", "id", favourite.getInt("idPlayer")).getString("nickname").replaceAll("[^\\p{L}\\p{N}]", ""));
            }
            return hashtags(hashtags);
        });

        services.put("getHashtagsMySports", r -> {
            Set<String> hashtags = new LinkedHashSet<>();
            for (int idSport : favouriteSports(r)) {
                hashtags.add(r.data.find("sports", "id", idSport).getString("hashtag"));
            }
            return hashtags(hashtags);
        });

        services.put("getHashtagsLive", r -> {
            Set<Integer> sports = favouriteSports(r);
            Set<String> hashtags = new LinkedHashSet<>();
            JSONArray live = r.data.list("live");
            for (int i = 0; i < live.length(); i++) {
                if (sports.contains(live.getJSONObject(i).getInt("idSport"))) {
                    hashtags.add(live.getJSONObject(i).getString("hashtag"));
                }
            }
            return hashtags(hashtags);
        });

        services.put("getMapMarkers", r -> {
            JSONArray markers = new JSONArray();
            JSONArray countries = r.data.list("world_map");
            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = countries.getJSONObject(i);
                List<JSONObject> players = playersBySearches(r, country.getInt("idCountry"));
                if (!players.isEmpty()) {
                    markers.put(new JSONObject()
                            .put("idCountry", country.getInt("idCountry"))
                            .put("nickname", players.get(0).getString("nickname"))
                            .put("image", players.get(0).getString("image"))
                            .put("latitude", country.getDouble("latitude"))
                            .put("longitude", country.getDouble("longitude")));
                }
            }
            return Service.reply(200, markers);
        });

        services.put("getCountryPlayers", r -> {
            if (r.data.find("world_map", "idCountry", r.intParam("idCountry")) == null) {
                return Service.reply(404, null);
            }
            JSONArray list = new JSONArray();
            for (JSONObject player : playersBySearches(r, r.intParam("idCountry"))) {
                list.put(new JSONObject().put("nickname", player.getString("nickname")).put("image", player.getString("image")));
            }
            return Service.reply(200, list);
        });
    }

    /** {"Status": 200, "Hashtags": the hashtags joined by " OR ", or " " when there are none}. */
    private static JSONObject hashtags(Collection<String> hashtags) throws JSONException {
        return Service.reply(200, null).put("Hashtags", hashtags.isEmpty() ? " " : String.join(OR, hashtags));
    }

    private static Set<Integer> favouriteSports(Request r) throws JSONException {
        Set<Integer> sports = new LinkedHashSet<>();
        for (JSONObject favourite : r.userRows("favourites")) {
            sports.add(favourite.getInt("idSport"));
        }
        return sports;
    }

    /** The country's players, the most searched first (by id when even). */
    private static List<JSONObject> playersBySearches(Request r, int idCountry) {
        List<JSONObject> players = r.data.rows("players", "idCountry", idCountry);
        players.sort((a, b) -> searches(r, a) != searches(r, b) ? searches(r, b) - searches(r, a) : a.optInt("id") - b.optInt("id"));
        return players;
    }

    /** The player's searches: those before (athlete_searches) and each pick in the comparator's search since. */
    private static int searches(Request r, JSONObject player) {
        JSONObject before = r.data.find("athlete_searches", "idPlayer", player.optInt("id"));
        int searches = before != null ? before.optInt("searches") : 0;
        for (JSONObject hit : r.data.rows("tracking", "idButton", TRACKING.BTN_ID_COMPARADOR_ESCOLHER_JOGADOR)) {
            if (hit.optInt("idContent") == player.optInt("id")) {
                searches++;
            }
        }
        return searches;
    }
}
