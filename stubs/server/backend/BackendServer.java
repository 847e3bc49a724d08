/*
 * Stand-in for the app's server, which can't be had. The tests and the app's start run it in-process.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import utils.TRACKING;

/**
 * A small HTTP server on the address of the app's server_url. Each POST to server_url + endpoint goes
 * to the Service registered for that endpoint; the reply is {"Status": .., "Object": ..} plus every
 * request parameter, sent with Status as the HTTP status. A token that names no user gets 405, an
 * endpoint with no service 404. One line is printed per call: the endpoint and the tracking button.
 */
public final class BackendServer {

    /** Name of the thread that holds the server; a start in another class loader stops it through it. */
    private static final String THREAD_NAME = "backend-stand-in";

    private static final Data data = new Data();
    private static Map<String, Service> services;
    private static String basePath;
    private static Thread holder;

    private BackendServer() {
    }

    /** Every service of the stand-in, by endpoint (the names of AsyncOperation's table). */
    private static Map<String, Service> services() {
        Map<String, Service> services = new HashMap<>();
        TrackingServices.register(services);
        AccountServices.register(services);
        MainMenuServices.register(services);
        MatchServices.register(services);
        SocialServices.register(services);
        ProfileServices.register(services);
        NewsServices.register(services);
        FavouritesServices.register(services);
        QuizServices.register(services);
        return services;
    }

    /** Starts the server on serverUrl's host and port, with fresh data; does nothing when it runs. */
    public static synchronized void start(String serverUrl) throws Exception {
        if (holder != null) {
            return;
        }
        // Robolectric loads these classes once per sandbox: a server started by another copy of
        // this class holds the port, so stop it first.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (THREAD_NAME.equals(thread.getName())) {
                thread.interrupt();
                thread.join();
            }
        }
        URL url = new URL(serverUrl);
        basePath = url.getPath();
        data.load();
        services = services();
        final HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(basePath, BackendServer::handle);
        server.start();
        holder = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                server.stop(0);
            }
        }, THREAD_NAME);
        holder.setDaemon(true);
        holder.start();
    }

    public static synchronized void stop() throws InterruptedException {
        if (holder != null) {
            holder.interrupt();
            holder.join();
            holder = null;
        }
    }

    /** Reloads the data from the files, dropping what the services kept. */
    public static synchronized void reset() throws Exception {
        data.load();
    }

    /** A copy of the table as the services keep it now: the tests read through it what the app sent. */
    public static synchronized JSONArray table(String name) {
        try {
            return new JSONArray(data.list(name).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String endpoint = exchange.getRequestURI().getPath().substring(basePath.length());
            Request r = new Request(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody(), data);
            System.out.println("[backend] " + endpoint + " " + TRACKING.getTrackingButtonName(r.intParam("idButton")));
            Service service = services.get(endpoint);
            if (!r.param("token").isEmpty() && r.user == null) {
                reply = Service.reply(405, null);
            } else if (service == null) {
                reply = Service.reply(404, null);
            } else {
                reply = service.handle(r);
            }
            for (Map.Entry<String, String> param : r.params.entrySet()) {
                if (!reply.has(param.getKey())) {
                    reply.put(param.getKey(), param.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new JSONObject();
            try {
                reply.put("Status", 500);
            } catch (JSONException ignored) {
                // put with a name and an int does not throw
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.optInt("Status", 500), body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
