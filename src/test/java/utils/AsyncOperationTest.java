/*
 * Tests AsyncOperation against BackendServer. A callback records each opId, the latest response
 * and the success flag, and each test polls with waitUntil until a response arrives. The cases are
 * a successful reply that echoes the request, a rejected token with its status, and a cancelled
 * call that never calls back.
 */
package utils;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import informations.UserInformation;
import testing.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AsyncOperation against the backend stand-in: a reply, an error status and a cancelled call. */
public class AsyncOperationTest extends AppTest {

    /**
     * These fields are written only by the callback and read by the tests' waitUntil conditions
     * and assertions.
     */
    private Activity activity;
    private final List<Integer> opIds = new ArrayList<>();
    private JSONObject response;
    private boolean success;

    /**
     * Only CallHandler records anything; the success and error hooks are left empty, so the tests
     * observe CallHandler alone.
     */
    private final AsyncOperation.IAsyncOpCallback callback = new AsyncOperation.IAsyncOpCallback() {
        @Override
        public void CallHandler(int opId, JSONObject r, boolean s) {
            opIds.add(opId);
            response = r;
            success = s;
        }

        @Override
        public void OnAsyncOperationSuccess(int opId, JSONObject r) {
        }

        @Override
        public void OnAsyncOperationError(int opId, JSONObject r) {
        }
    };

    @Before
    public void setUp() {
        // A plain Activity is enough as the context the operations need.
        activity = open(Activity.class);
    }

    @Test
    public void replyCarriesStatusAndEchoesTheRequest() throws Exception {
        UserInformation.getUserData().setToken("token-ana-1");
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("isRight", true);
        // The third argument is the opId, which CallHandler hands back (3 below); the tracking
        // button and content id 12 come back in the reply as idButton and idContent.
        new AsyncOperation(activity, 40, 3, callback, TRACKING.BTN_ID_RANKING, 12).execute(params);

        waitUntil(() -> response != null);
        assertEquals(3, (int) opIds.get(0));
        assertTrue(success);
        assertEquals(200, response.getInt("Status"));
        assertTrue(response.getBoolean("isRight"));
        assertEquals("token-ana-1", response.getString("token"));
        assertEquals(TRACKING.BTN_ID_RANKING, response.getInt("idButton"));
        assertEquals(12, response.getInt("idContent"));
    }

    @Test
    public void unknownTokenIsAnErrorWithStatus() throws Exception {
        // BackendServer does not recognise this token, so the call fails with Status 405 and
        // success false.
        UserInformation.getUserData().setToken("expired-token");
        new AsyncOperation(activity, 40, 1, callback).execute();

        waitUntil(() -> response != null);
        assertFalse(success);
        assertEquals(405, response.getInt("Status"));
    }

    @Test
    public void cancelledRequestGetsNoCallback() throws Exception {
        // Operation 1 is cancelled right after it starts, so only operation 2's opId is ever
        // recorded.
        AsyncOperation cancelled = new AsyncOperation(activity, 40, 1, callback);
        cancelled.execute();
        cancelled.cancelRequest();
        // Tasks run one after another, so once the second answers the first is over.
        new AsyncOperation(activity, 40, 2, callback).execute();

        waitUntil(() -> response != null);
        assertEquals(1, opIds.size());
        assertEquals(2, (int) opIds.get(0));
    }
}
