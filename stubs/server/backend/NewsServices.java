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
            for (JSONObject group : r.data.rows("news", "idSport", r.sport())) {
                JSONArray news = group.getJSONArray("news");
                int unread = 0;
                for (int j = 0; j < news.length(); j++) {
                    if (r.userRow("news_reads", "idNoticia", news.getJSONObject(j).getInt("idNoticia")) == null) {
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
                items.put(listed(news.getJSONObject(i)));
            }
            return Service.reply(200, items);
        });

        services.put("getNews", r -> {
            JSONObject item = news(r, r.intParam("idNoticia"));
            if (item == null) {
                return Service.reply(404, null);
            }
            JSONObject reply = listed(item).put("texto", item.getString("texto"));
            JSONObject like = r.userRow("news_likes", "idNoticia", item.getInt("idNoticia"));
            if (like != null) {
                reply.put("curtiu", like.getInt("curtiu"));
            }
            if (r.user != null && r.userRow("news_reads", "idNoticia", item.getInt("idNoticia")) == null) {
                r.addRow("news_reads").put("idNoticia", item.getInt("idNoticia"));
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
            JSONObject like = r.userRow("news_likes", "idNoticia", r.intParam("idNoticia"));
            if (like != null) {
                r.data.remove("news_likes", like);
                if (like.getInt("curtiu") == r.intParam("curtiu")) {
                    return Service.reply(202, null);
                }
            }
            r.addRow("news_likes")
                    .put("idNoticia", r.intParam("idNoticia"))
                    .put("curtiu", r.intParam("curtiu"));
            return Service.reply(200, null);
        });
    }

    /** A news item as a group's list shows it: idNoticia, dataHora, titulo, image. */
    private static JSONObject listed(JSONObject item) throws JSONException {
        return new JSONObject()
                .put("idNoticia", item.getInt("idNoticia"))
                .put("dataHora", item.getString("dataHora"))
                .put("titulo", item.getString("titulo"))
                .put("image", item.getString("image"));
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
}
