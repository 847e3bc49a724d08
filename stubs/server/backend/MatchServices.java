/*
 * Stand-in for the app's server, which can't be had. Part of the backend stand-in (see BackendServer).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The friendly comparison and the random match, from "players". Service 18 lists the athletes and 16
 * draws two of them, each with the signed-in user's heart (fav 0/1) from "favourite_players"; 35 toggles
 * the user's heart on idPlayer (200 set, 202 cleared). Service 17 compares p1 and p2 from their own
 * records: the index, its share of the sport's best index and that best athlete's image, and the bars
 * of "stats_bars" with each stat's maximum and rank over the sport's athletes. The random match's pick, ps
 * (0 on a time-out), is kept as the other games' answers are: +5 points for the athlete with the higher
 * index (p2 on a tie, as the result screen tells), -5 otherwise.
 */
class MatchServices {

    private static final Random RANDOM = new Random();

    static void register(Map<String, Service> services) {
        services.put("getPlayers", r -> {
            JSONArray players = new JSONArray();
            JSONArray all = r.data.list("players");
            for (int i = 0; i < all.length(); i++) {
                players.put(listed(r, all.getJSONObject(i), "nickname"));
            }
            return Service.reply(200, players);
        });

        services.put("getRandomMatch", r -> {
            JSONArray all = r.data.list("players");
            int first = RANDOM.nextInt(all.length());
            int second = (first + 1 + RANDOM.nextInt(all.length() - 1)) % all.length();
            return Service.reply(200, new JSONArray()
                    .put(listed(r, all.getJSONObject(first), "name"))
                    .put(listed(r, all.getJSONObject(second), "name")));
        });

        services.put("matchPlayers", r -> {
            JSONObject p1 = r.data.find("players", "id", r.intParam("p1"));
            JSONObject p2 = r.data.find("players", "id", r.intParam("p2"));
            if (p1 == null || p2 == null) {
                return Service.reply(404, null);
            }
            if (r.user != null && r.params.containsKey("ps")) {
                JSONObject best = p1.getDouble("index") > p2.getDouble("index") ? p1 : p2;
                QuizServices.keep(r, "random", p1.getInt("id"), r.intParam("ps"), r.intParam("ps") == best.getInt("id") ? 5 : -5);
            }
            return Service.reply(200, new JSONArray().put(result(r, p1)).put(result(r, p2)));
        });

        services.put("favPlayer", r -> {
            if (r.user == null) {
                return Service.reply(405, null);
            }
            if (r.data.find("players", "id", r.intParam("idPlayer")) == null) {
                return Service.reply(404, null);
            }
            JSONObject heart = r.userRow("favourite_players", "idPlayer", r.intParam("idPlayer"));
            if (heart != null) {
                r.data.remove("favourite_players", heart);
                return Service.reply(202, null);
            }
            r.addRow("favourite_players").put("idPlayer", r.intParam("idPlayer"));
            return Service.reply(200, null);
        });
    }

    /** An athlete as the lists show it: id, its nickname under nameKey, image and the user's heart (fav 0/1). */
    private static JSONObject listed(Request r, JSONObject player, String nameKey) throws JSONException {
        return new JSONObject()
                .put("id", player.getInt("id"))
                .put(nameKey, player.getString("nickname"))
                .put("image", player.getString("image"))
                .put("fav", r.userRow("favourite_players", "idPlayer", player.getInt("id")) != null ? 1 : 0);
    }

    /** One side of a comparison: {"Player": {...}} as PARSER.parseMatchResult reads it. */
    private static JSONObject result(Request r, JSONObject player) throws JSONException {
        JSONObject best = player;
        for (JSONObject other : r.data.rows("players", "idSport", player.getInt("idSport"))) {
            if (other.getDouble("index") > best.getDouble("index")) {
                best = other;
            }
        }
        JSONObject sport = r.data.find("sports", "id", player.getInt("idSport"));
        double index = player.getDouble("index");
        return new JSONObject().put("Player", new JSONObject()
                .put("id", player.getInt("id"))
                .put("img", player.getString("image"))
                .put("name", player.getString("nickname"))
                .put("charttitle", "")
                .put("pos", player.getString("position"))
                .put("country", player.getString("country"))
                .put("pt", Math.round(index * 100))
                .put("ps", Math.round(index / best.getDouble("index") * 100))
                .put("mpe", best.getString("image"))
                .put("index", index)
                .put("icon", sport != null ? sport.getString("icon") : "")
                .put("Barras", bars(r, player)));
    }

    /**
     * The athlete's bars, keyed "1", "2", ... in the sport's order: a header {tit}, a text bar
     * {tit, max, txt} or a bar {tit, max, pla, pos, desc}, its max and rank (pos 1 = best) taken over
     * the sport's athletes.
     */
    private static JSONObject bars(Request r, JSONObject player) throws JSONException {
        JSONObject bars = new JSONObject();
        JSONObject sport = r.data.find("stats_bars", "idSport", player.getInt("idSport"));
        if (sport == null) {
            return bars;
        }
        JSONArray defs = sport.getJSONArray("bars");
        JSONObject stats = player.getJSONObject("stats");
        List<JSONObject> sportPlayers = r.data.rows("players", "idSport", player.getInt("idSport"));
        for (int i = 0; i < defs.length(); i++) {
            JSONObject def = defs.getJSONObject(i);
            JSONObject bar = new JSONObject().put("tit", def.getString("tit"));
            if (def.optInt("text") == 1) {
                bar.put("max", 0).put("txt", stats.getString(def.getString("stat")));
            } else if (def.has("stat")) {
                String stat = def.getString("stat");
                boolean desc = def.optInt("desc") == 1;
                double value = stats.getDouble(stat);
                double max = 0;
                int pos = 1;
                for (JSONObject other : sportPlayers) {
                    double otherValue = other.getJSONObject("stats").getDouble(stat);
                    max = Math.max(max, otherValue);
                    pos += (desc ? otherValue < value : otherValue > value) ? 1 : 0;
                }
                bar.put("max", max).put("pla", value).put("pos", pos).put("desc", desc ? 1 : 0);
            }
            bars.put(String.valueOf(i + 1), bar);
        }
        return bars;
    }
}
