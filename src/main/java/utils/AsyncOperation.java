/*
 * Each instance sends one request: the constructor fixes the endpoint and tracking ids, execute
 * hands doInBackground a Hashtable of form values, and onPostExecute passes the outcome to the
 * callback with the caller's opId. doInBackground merges the values with the token and tracking
 * fields, builds a multipart body for the upload service or a form-encoded one otherwise, reads
 * and parses the reply, and records in success whether it was a 2xx JSON reply. On every path
 * through its catches it returns a non-null JSONObject, with a Status entry added on failure when
 * the reply had none. Being an AsyncTask, an instance can be executed only once.
 */
package utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import br.com.jalmevex.SportsMatch.R;
import informations.UserInformation;

/**
 * One call to a service of the app's server, made off the main thread. It POSTs the given values,
 * the signed-in user's token and the tracking ids to the service's endpoint (server_url + name)
 * and hands the JSON reply to the callback's CallHandler on the main thread, once.
 */
public class AsyncOperation extends AsyncTask<Hashtable<String, Object>, Void, JSONObject> {

    private static final String TAG = "AsyncOperation";

    /** The service whose request carries a local file (the value of sourceFile) as its bytes. */
    private static final int SERVICE_UPLOAD_PICTURE = 33;

    /** Endpoint of each service id: the one table of the server's names. */
    private static final SparseArray<String> ENDPOINTS = new SparseArray<>();

    static {
        // An id not put here, such as 42 or 50, makes ENDPOINTS.get return null, and the
        // constructor's string concatenation then ends the url with the text null.
        ENDPOINTS.put(1, "login");
        ENDPOINTS.put(2, "signUp");
        ENDPOINTS.put(3, "getRank");
        ENDPOINTS.put(4, "getSports");
        ENDPOINTS.put(5, "getSportCountries");
        ENDPOINTS.put(6, "getCountryAthletes");
        ENDPOINTS.put(7, "setUserPlayer");
        ENDPOINTS.put(8, "setUserClub");
        ENDPOINTS.put(9, "checkVersion");
        ENDPOINTS.put(10, "getHomeNews");
        ENDPOINTS.put(11, "getFansHits");
        ENDPOINTS.put(12, "getNewsGroups");
        ENDPOINTS.put(13, "getGroupNews");
        ENDPOINTS.put(14, "getNews");
        ENDPOINTS.put(15, "likeNews");
        ENDPOINTS.put(16, "getRandomMatch");
        ENDPOINTS.put(17, "matchPlayers");
        ENDPOINTS.put(18, "getPlayers");
        ENDPOINTS.put(19, "getBonusRound");
        ENDPOINTS.put(20, "answerBonusRound");
        ENDPOINTS.put(21, "getPlayoffs");
        ENDPOINTS.put(22, "answerPlayoffs");
        ENDPOINTS.put(23, "getResearch");
        ENDPOINTS.put(24, "answerResearch");
        ENDPOINTS.put(25, "getDilemma");
        ENDPOINTS.put(26, "answerDilemma");
        ENDPOINTS.put(27, "getCuriosities");
        ENDPOINTS.put(28, "getCitizenships");
        ENDPOINTS.put(29, "getMapMarkers");
        ENDPOINTS.put(30, "getCountryPlayers");
        ENDPOINTS.put(31, "getUserSports");
        ENDPOINTS.put(32, "getProfile");
        ENDPOINTS.put(33, "uploadPicture");
        ENDPOINTS.put(34, "sendContactForm");
        ENDPOINTS.put(35, "favPlayer");
        ENDPOINTS.put(36, "setUserSport");
        ENDPOINTS.put(37, "updateUser");
        ENDPOINTS.put(38, "getUserProfile");
        ENDPOINTS.put(39, "forgotPassword");
        ENDPOINTS.put(40, "saveTracking");
        ENDPOINTS.put(41, "getUserInfo");
        ENDPOINTS.put(44, "loginTwitter");
        ENDPOINTS.put(47, "getHashtagsMyTeams");
        ENDPOINTS.put(48, "getHashtagsMySports");
        ENDPOINTS.put(49, "getHashtagsLive");
        ENDPOINTS.put(51, "getMatchSplash");
        ENDPOINTS.put(53, "getBlurGame");
        ENDPOINTS.put(54, "answerBlurGame");
        ENDPOINTS.put(55, "setMatchSplash");
    }

    private final String url;
    private final int serviceId;
    private final int opId;
    private final IAsyncOpCallback callback;
    private final int trackingButtonId;
    private final int trackingContentId;
    /**
     * Written at the end of doInBackground on the worker thread and read in onPostExecute on the
     * main thread; AsyncTask runs the two in that order, so it means nothing before the task
     * finishes.
     */
    private boolean success;

    /**
     * The shorter constructors send 0 for each tracking id they are not given.
     */
    public AsyncOperation(Activity act, int serviceId, int opId, IAsyncOpCallback cb) {
        this(act, serviceId, opId, cb, 0, 0);
    }

    public AsyncOperation(Activity act, int serviceId, int opId, IAsyncOpCallback cb, int trackingButtonId) {
        this(act, serviceId, opId, cb, trackingButtonId, 0);
    }

    public AsyncOperation(Activity act, int serviceId, int opId, IAsyncOpCallback cb, int trackingButtonId, int trackingContentId) {
        // The endpoint is resolved here, on the caller's thread, because getString needs the
        // Activity and the instance does not keep it for the background step.
        this.url = act.getString(R.string.server_url) + ENDPOINTS.get(serviceId);
        this.serviceId = serviceId;
        this.opId = opId;
        this.callback = cb;
        this.trackingButtonId = trackingButtonId;
        this.trackingContentId = trackingContentId;
    }

    /** Cancels the call: its reply, if any, reaches no callback. */
    public void cancelRequest() {
        // Passing true also asks AsyncTask to interrupt the worker thread.
        cancel(true);
    }

    @Override
    protected JSONObject doInBackground(Hashtable<String, Object>... params) {
        // Each caller value becomes text through String.valueOf, so an Integer 7 is sent as "7"
        // and a Boolean true as "true".
        Hashtable<String, String> fields = new Hashtable<>();
        if (params.length > 0) {
            for (Map.Entry<String, Object> entry : params[0].entrySet()) {
                fields.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // These three are put after the caller's values, so a caller key named token, idButton or
        // idContent is overwritten rather than sent.
        fields.put("token", UserInformation.getUserData().getToken());
        fields.put("idButton", String.valueOf(trackingButtonId));
        fields.put("idContent", String.valueOf(trackingContentId));

        // code stays 0 when the connection fails before a status arrives, and that 0 then becomes
        // the reply's Status.
        int code = 0;
        String body = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // The body is built before getOutputStream because both builders set Content-Type, and
            // HttpURLConnection refuses new request properties once it is connected.
            byte[] request = serviceId == SERVICE_UPLOAD_PICTURE ? multipart(connection, fields) : formEncoded(connection, fields);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            code = connection.getResponseCode();
            // Replies of 400 or above are read from the error stream, which can be null when there
            // is no body; body then stays null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                body = new String(readAll(in), "UTF-8");
            }
        } catch (IOException e) {
            // An I/O failure keeps whatever code was reached and leaves body null, so the call
            // ends as a failure below.
            UTILS.DebugLog(TAG, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        JSONObject response = null;
        if (body != null) {
            try {
                response = new JSONObject(body);
            } catch (JSONException e) {
                UTILS.DebugLog(TAG, e);
            }
        }
        // Example: a 200 whose text is not JSON fails here and gets Status 200; a 404 whose body
        // is {"Status":"x"} also fails but keeps the server's Status; a 404 with an HTML body
        // becomes an empty object with Status 404.
        success = response != null && code >= 200 && code < 300;
        if (response == null) {
            response = new JSONObject();
        }
        if (!success && !response.has("Status")) {
            try {
                response.put("Status", code);
            } catch (JSONException e) {
                UTILS.DebugLog(TAG, e);
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // Runs on the main thread and hands opId back unchanged, so one callback can tell several
        // calls apart.
        callback.CallHandler(opId, response, success);
    }

    /**
     * Example: fields a="x y" and b="1&2" become a=x+y&b=1%262; Hashtable keeps no insertion
     * order, so the pairs may come in any order.
     */
    private static byte[] formEncoded(HttpURLConnection connection, Hashtable<String, String> fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return sb.toString().getBytes("UTF-8");
    }

    /** The fields as multipart/form-data; sourceFile goes as the bytes of the file it names. */
    private static byte[] multipart(HttpURLConnection connection, Hashtable<String, String> fields) throws IOException {
        // The time in milliseconds makes the boundary differ between calls; the boundary text must
        // not occur inside any part, the file's bytes included.
        String boundary = "----SportsMatch" + System.currentTimeMillis();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (field.getKey().equals("sourceFile")) {
                // The value is a local path, so /tmp/p.jpg is sent with filename p.jpg; a missing
                // file throws FileNotFoundException, which doInBackground catches as an
                // IOException.
                File file = new File(field.getValue());
                out.write(("Content-Disposition: form-data; name=\"sourceFile\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                FileInputStream in = new FileInputStream(file);
                // readAll closes the file stream, so no separate close is needed here.
                out.write(readAll(in));
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n" + field.getValue()).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        return out.toByteArray();
    }

    /**
     * Copies the stream in 8192-byte chunks until read returns -1, and closes it even when a read
     * throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Receives the reply of an AsyncOperation. Only CallHandler is called by AsyncOperation; the
     * screens route it to the other two themselves.
     */
    public interface IAsyncOpCallback {
        /**
         * success is true only for a 2xx reply parsed as JSON; when it is false, response holds
         * the server's Status or else the HTTP code under Status.
         */
        void CallHandler(int opId, JSONObject response, boolean success);

        void OnAsyncOperationSuccess(int opId, JSONObject response);

        void OnAsyncOperationError(int opId, JSONObject response);
    }
}
