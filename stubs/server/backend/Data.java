/*
 * Stand-in for the app's server, which can't be had. Part of the backend stand-in (see BackendServer).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's data: one table per JSON file in stubs/server/data (users.json is the table "users"),
 * loaded at start and on reset, changed in memory by the services.
 */
public class Data {

    private static final File DIR = new File("stubs/server/data");

    private final Map<String, Object> tables = new HashMap<>();

    void load() throws IOException, JSONException {
        tables.clear();
        File[] files = DIR.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no data folder " + DIR.getAbsolutePath());
        }
        for (File file : files) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            tables.put(file.getName().replace(".json", ""), new JSONTokener(text).nextValue());
        }
    }

    /** The table held as a JSON array (for example "users"). */
    public JSONArray list(String table) {
        return (JSONArray) tables.get(table);
    }

    /** The rows of the table whose key holds the value (compared as text), in the table's order. */
    public List<JSONObject> rows(String table, String key, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = list(table);
        for (int i = 0; i < all.length(); i++) {
            if (holds(all.optJSONObject(i), key, value)) {
                rows.add(all.optJSONObject(i));
            }
        }
        return rows;
    }

    /** The first row of the table whose key holds the value (compared as text), or null. */
    public JSONObject find(String table, String key, Object value) {
        return list(table).optJSONObject(indexOf(table, key, value));
    }

    /**
     * The row after the first one whose key holds the value, the first row following the last one;
     * the first row when the value is null.
     */
    public JSONObject next(String table, String key, Object value) {
        int at = value != null ? indexOf(table, key, value) : -1;
        return list(table).optJSONObject((at + 1) % list(table).length());
    }

    /** Takes that row (the very object) out of the table. */
    public void remove(String table, JSONObject row) {
        JSONArray rows = list(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.opt(i) == row) {
                rows.remove(i);
                return;
            }
        }
    }

    /** Position of the first row of the table whose key holds the value, or -1. */
    private int indexOf(String table, String key, Object value) {
        JSONArray rows = list(table);
        for (int i = 0; i < rows.length(); i++) {
            if (holds(rows.optJSONObject(i), key, value)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the row's key holds the value, compared as text. */
    static boolean holds(JSONObject row, String key, Object value) {
        return row != null && String.valueOf(value).equals(String.valueOf(row.opt(key)));
    }
}
