/*
 * Stand-in for the app's server, which can't be had. Part of the backend stand-in (see BackendServer).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * News (services 12-15) from "news" (groups of news per sport). 12 lists the groups of the user's
 * sport with the count of news the user has not read; 13 lists a group's news; 14 gives one news item
 * with the user's vote and marks it read ("news_reads"); 15 keeps the user's vote ("news_likes"):
 * a new vote is set (200), the same vote again withdraws it (202).
 */
class NewsServices {

    static void register(Map<String, Service> services) {
        services.put("getNewsGroups", r -> {
            JSONArray groups = new JSONArray();
            JSONArray all = r.data.list("news");
            for (int i = 0; i < all.length(); i++) {
                JSONObject group = all.getJSONObject(i);
                if (group.getInt("idSport") != userSport(r)) {
                    continue;
                }
                JSONArray news = group.getJSONArray("news");
                int unread = 0;
                for (int j = 0; j < news.length(); j++) {
                    if (r.user == null || indexOf(r, "news_reads", news.getJSONObject(j).getInt("idNoticia")) < 0) {
                        unread++;
                    }
                }
                groups.put(new JSONObject()
                        .put("idGrupo", group.getInt("idGrupo"))
                        .put("grupo", group.getString("grupo"))
                        .put("noticias", unread)
                        .put("qn", news.length()));
            }
            return Service.reply(200, groups);
        });

        services.put("getGroupNews", r -> {
            JSONObject group = r.data.find("news", "idGrupo", r.intParam("idGrupo"));
            if (group == null) {
                return Service.reply(404, null);
            }
            JSONArray items = new JSONArray();
            JSONArray news = group.getJSONArray("news");
            for (int i = 0; i < news.length(); i++) {
                JSONObject item = news.getJSONObject(i);
                items.put(new JSONObject()
                        .put("idNoticia", item.getInt("idNoticia"))
                        .put("dataHora", item.getString("dataHora"))
                        .put("titulo", item.getString("titulo"))
                        .put("image", item.getString("image")));
            }
            return Service.reply(200, items);
        });

        services.put("getNews", r -> {
            JSONObject item = news(r, r.intParam("idNoticia"));
            if (item == null) {
                return Service.reply(404, null);
            }
            JSONObject reply = new JSONObject()
                    .put("idNoticia", item.getInt("idNoticia"))
                    .put("dataHora", item.getString("dataHora"))
                    .put("titulo", item.getString("titulo"))
                    .put("image", item.getString("image"))
                    .put("texto", item.getString("texto"));
            if (r.user != null) {
                int vote = indexOf(r, "news_likes", item.getInt("idNoticia"));
                if (vote >= 0) {
                    reply.put("curtiu", r.data.list("news_likes").getJSONObject(vote).getInt("curtiu"));
                }
                if (indexOf(r, "news_reads", item.getInt("idNoticia")) < 0) {
                    r.data.list("news_reads").put(new JSONObject()
                            .put("idUser", r.user.getInt("id"))
                            .put("idNoticia", item.getInt("idNoticia")));
                }
            }
            return Service.reply(200, reply);
        });

        services.put("likeNews", r -> {
            if (r.user == null) {
                return Service.reply(405, null);
            }
            if (news(r, r.intParam("idNoticia")) == null) {
                return Service.reply(404, null);
            }
            JSONArray likes = r.data.list("news_likes");
            int vote = indexOf(r, "news_likes", r.intParam("idNoticia"));
            if (vote >= 0 && likes.getJSONObject(vote).getInt("curtiu") == r.intParam("curtiu")) {
                likes.remove(vote);
                return Service.reply(202, null);
            }
            if (vote >= 0) {
                likes.remove(vote);
            }
            likes.put(new JSONObject()
                    .put("idUser", r.user.getInt("id"))
                    .put("idNoticia", r.intParam("idNoticia"))
                    .put("curtiu", r.intParam("curtiu")));
            return Service.reply(200, null);
        });
    }

    /** The sport whose news groups the user sees: the user's chosen sport, Football (1) by default. */
    private static int userSport(Request r) {
        return r.user != null ? r.user.optInt("idSport", 1) : 1;
    }

    /** The news item with that id, in any group, or null. */
    private static JSONObject news(Request r, int idNoticia) throws JSONException {
        JSONArray groups = r.data.list("news");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray news = groups.getJSONObject(i).getJSONArray("news");
            for (int j = 0; j < news.length(); j++) {
                if (news.getJSONObject(j).getInt("idNoticia") == idNoticia) {
                    return news.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** Position of the signed-in user's row about that news item in the table, or -1. */
    private static int indexOf(Request r, String table, int idNoticia) throws JSONException {
        JSONArray rows = r.data.list(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getInt("idUser") == r.user.getInt("id") && row.getInt("idNoticia") == idNoticia) {
                return i;
            }
        }
        return -1;
    }
}
