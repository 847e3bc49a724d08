/*
 * Stand-in for the app's server, which can't be had. Part of the backend stand-in (see BackendServer).
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One service of the stand-in: answers the request sent to one endpoint from the data and from the
 * request. The server copies the request's parameters into the reply and uses Status as the HTTP status.
 */
public interface Service {

    JSONObject handle(Request r) throws JSONException;

    /** A reply {"Status": status, "Object": object}; a null object leaves "Object" out. */
    static JSONObject reply(int status, Object object) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("Status", status);
        reply.put("Object", object);
        return reply;
    }
}
