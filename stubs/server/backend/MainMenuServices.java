/*
 * Stand-in for the app's server, which can't be had. Part of the backend stand-in (see BackendServer).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the main menu shows (services 10, 11, 31, 36, 41), for the user's sport (the users row's
 * idSport, Football when absent): 10 the home news of "news" (the items marked "home"), 11 the fans'
 * hits of the sport's athletes ("fans_hits", "players"), 31 the sports with the user's one marked,
 * 36 changes the user's sport, 41 the user's score, coins and rank.
 */
class MainMenuServices {

    static void register(Map<String, Service> services) {
        services.put("getHomeNews", r -> {
            JSONArray home = new JSONArray();
            for (JSONObject group : r.data.rows("news", "idSport", r.sport())) {
                JSONArray news = group.getJSONArray("news");
                for (int j = 0; j < news.length(); j++) {
                    JSONObject item = news.getJSONObject(j);
                    if (item.optBoolean("home")) {
                        home.put(new JSONObject()
                                .put("idNoticia", item.getInt("idNoticia"))
                                .put("image", item.getString("image"))
                                .put("titulo", item.getString("titulo")));
                    }
                }
            }
            return Service.reply(200, home);
        });

        services.put("getFansHits", r -> {
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject player : r.data.rows("players", "idSport", r.sport())) {
                JSONObject row = r.data.find("fans_hits", "idPlayer", player.getInt("id"));
                hits.add(new JSONObject()
                        .put("img", player.getString("image"))
                        .put("name", player.getString("nickname"))
                        .put("score", row != null ? row.getInt("hits") : 0));
            }
            hits.sort((a, b) -> b.optInt("score") - a.optInt("score"));
            return Service.reply(200, new JSONArray(hits));
        });

        services.put("getUserSports", r -> {
            JSONArray sports = new JSONArray();
            JSONArray all = r.data.list("sports");
            for (int i = 0; i < all.length(); i++) {
                JSONObject sport = all.getJSONObject(i);
                sports.put(new JSONObject()
                        .put("id", sport.getInt("id"))
                        .put("esporte", sport.getString("esporte"))
                        .put("color", sport.getString("color"))
                        .put("icon", sport.getString("icon"))
                        .put("fav", sport.getInt("id") == r.sport() ? 1 : 0));
            }
            return Service.reply(200, sports);
        });

        services.put("setUserSport", r -> {
            if (r.user == null || r.data.find("sports", "id", r.intParam("idSport")) == null) {
                return Service.reply(404, null);
            }
            r.user.put("idSport", r.intParam("idSport"));
            return Service.reply(200, null);
        });

        services.put("getUserInfo", r -> {
            if (r.user == null) {
                return Service.reply(404, null);
            }
            return Service.reply(200, new JSONObject()
                    .put("score", r.user.getInt("score"))
                    .put("coins", r.user.getInt("coins"))
                    .put("rank", ProfileServices.rank(r, r.user.getInt("score"))));
        });
    }
}
