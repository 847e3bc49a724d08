/*
 * Stand-in for the app's server, which can't be had. Part of the backend stand-in (see BackendServer).
 */
package backend;

import java.util.Map;

/**
 * Tracking (service 40, "saveTracking"): keeps each hit (user, button, content) in the table
 * "tracking" and acknowledges it; the server's log line names the button.
 */
class TrackingServices {

    static void register(Map<String, Service> services) {
        services.put("saveTracking", r -> {
            r.addRow("tracking")
                    .put("idButton", r.intParam("idButton"))
                    .put("idContent", r.intParam("idContent"));
            return Service.reply(200, null);
        });
    }
}
