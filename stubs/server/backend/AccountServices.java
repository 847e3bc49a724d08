/*
 * Stand-in for the app's server, which can't be had. Part of the backend stand-in (see BackendServer).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts and the app's start (services 1, 2, 9, 28, 39, 44). Login (1) and Twitter login (44)
 * answer the user of "users" (a Twitter account the stand-in has not seen becomes a new user);
 * sign-up (2) adds a user; 28 lists "citizenships"; 39 accepts a reset for a known email; 9 answers
 * whether the app's version is still served ("versions"). A user's rank is worked out as the
 * ranking (ProfileServices) orders the users and the other ranked players.
 */
class AccountServices {

    /** The keys of a user row that the app reads (PARSER.parseCurrentUser). */
    private static final String[] USER_KEYS = {"id", "nickname", "email", "token", "phone", "created_at", "score",
            "acceptNews", "age", "coins", "rank", "image", "dn", "idCitizenship", "sexo"};

    static void register(Map<String, Service> services) {
        services.put("login", r -> {
            JSONObject user = r.data.find("users", "email", r.param("email"));
            // A Twitter user has no password: it can only sign in with Twitter.
            if (user == null || user.getString("password").isEmpty() || !user.getString("password").equals(r.param("password"))) {
                return Service.reply(404, null);
            }
            return signedIn(r, user);
        });

        services.put("loginTwitter", r -> {
            if (r.param("TWuserID").isEmpty()) {
                return Service.reply(405, null);
            }
            JSONObject user = r.data.find("users", "twitterId", r.param("TWuserID"));
            if (user == null) {
                user = newUser(r, r.param("TWuserName"), "", "", "", 0, "", 0);
                user.put("twitterId", Long.parseLong(r.param("TWuserID")));
            }
            return signedIn(r, user);
        });

        services.put("signUp", r -> {
            // A taken email or an unknown nationality: the app reads 404 as bad credentials.
            if (r.data.find("users", "email", r.param("email")) != null
                    || r.data.find("citizenships", "id", r.intParam("idCitizenship")) == null) {
                return Service.reply(404, null);
            }
            JSONObject user = newUser(r, r.param("nome"), r.param("email"), r.param("senha"), r.param("dn"),
                    r.intParam("idCitizenship"), r.param("sexo"), r.intParam("news"));
            return signedIn(r, user);
        });

        services.put("getCitizenships", r -> Service.reply(200, r.data.list("citizenships")));

        services.put("forgotPassword", r -> Service.reply(r.data.find("users", "email", r.param("email")) != null ? 200 : 404, null));

        services.put("checkVersion", r -> {
            JSONObject version = r.data.find("versions", "version", r.param("version"));
            return Service.reply(version != null && version.getBoolean("served") ? 200 : 405, null);
        });
    }

    /** Keeps the device's push token (apns) when one is sent, and answers the user. */
    private static JSONObject signedIn(Request r, JSONObject user) throws JSONException {
        if (!r.param("apns").isEmpty()) {
            user.put("apns", r.param("apns"));
        }
        return Service.reply(200, publicUser(r, user));
    }

    /** What the app is told of a user: the keys it reads, with the rank worked out now. */
    static JSONObject publicUser(Request r, JSONObject user) throws JSONException {
        user.put("rank", ProfileServices.rank(r, user.getInt("score")));
        JSONObject shown = new JSONObject();
        for (String key : USER_KEYS) {
            shown.put(key, user.get(key));
        }
        return shown;
    }

    private static JSONObject newUser(Request r, String nickname, String email, String password, String dn,
                                      int idCitizenship, String sexo, int acceptNews) throws JSONException {
        JSONArray users = r.data.list("users");
        int id = 0;
        for (int i = 0; i < users.length(); i++) {
            id = Math.max(id, users.getJSONObject(i).getInt("id"));
        }
        JSONObject user = new JSONObject()
                .put("id", id + 1)
                .put("nickname", nickname)
                .put("email", email)
                .put("password", password)
                .put("token", "token-" + UUID.randomUUID())
                .put("phone", "")
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("score", 0)
                .put("coins", 0)
                .put("image", "")
                .put("dn", dn)
                .put("age", dn.isEmpty() ? 0 : Period.between(LocalDate.parse(dn), LocalDate.now()).getYears())
                .put("idCitizenship", idCitizenship)
                .put("sexo", sexo)
                .put("acceptNews", acceptNews);
        users.put(user);
        return user;
    }
}
