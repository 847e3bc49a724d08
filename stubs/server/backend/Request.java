/*
 * Stand-in for the app's server, which can't be had. Part of the backend stand-in (see BackendServer).
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request as a service sees it: its parameters (form fields, all strings), the files
 * of a multipart upload, the stand-in's data and the user its token names.
 */
public class Request {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    public final Map<String, String> params = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Data data;
    /** The user whose token came with the request, or null when none did. */
    public final JSONObject user;

    Request(String contentType, InputStream body, Data data) throws IOException {
        this.data = data;
        String text = new String(readAll(body), StandardCharsets.ISO_8859_1);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            readMultipart(text, contentType.substring(contentType.indexOf("boundary=") + 9));
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        user = param("token").isEmpty() ? null : data.find("users", "token", param("token"));
    }

    /** The parameter's value, "" when it was not sent. */
    public String param(String name) {
        String value = params.get(name);
        return value != null ? value : "";
    }

    /** The parameter as an int, 0 when it was not sent. */
    public int intParam(String name) {
        String value = param(name);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /** The user's sport: the one chosen in the main menu (the row's idSport), Football (1) by default. */
    public int sport() {
        return user != null ? user.optInt("idSport", 1) : 1;
    }

    /** The signed-in user's rows of the table (idUser is the user's id), oldest first; none without a user. */
    public List<JSONObject> userRows(String table) {
        return user != null ? data.rows(table, "idUser", user.opt("id")) : Collections.<JSONObject>emptyList();
    }

    /** The signed-in user's first row of the table whose key holds the value, or null. */
    public JSONObject userRow(String table, String key, Object value) {
        for (JSONObject row : userRows(table)) {
            if (Data.holds(row, key, value)) {
                return row;
            }
        }
        return null;
    }

    /** Adds to the table a row of the signed-in user (idUser, 0 without one) and hands it back to be filled. */
    public JSONObject addRow(String table) throws JSONException {
        JSONObject row = new JSONObject().put("idUser", user != null ? user.getInt("id") : 0);
        data.list(table).put(row);
        return row;
    }

    private void readMultipart(String text, String boundary) {
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                continue;
            }
            String content = part.substring(headersEnd + 4, part.lastIndexOf("\r\n"));
            Matcher filename = FILENAME.matcher(part.substring(0, headersEnd));
            if (filename.find()) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                params.put(name.group(1), filename.group(1));
            } else {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
