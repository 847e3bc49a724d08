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
import java.util.HashMap;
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

    /** The first row of the table whose key holds the value (compared as text), or null. */
    public JSONObject find(String table, String key, Object value) {
        JSONArray rows = list(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && String.valueOf(value).equals(String.valueOf(row.opt(key)))) {
                return row;
            }
        }
        return null;
    }
}
