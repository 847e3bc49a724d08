/*
 * Signs a user in with either an email and password or a Twitter session, and closes the screen
 * once the server accepts. Both sign-in paths check their input, set isLoggingIn, show the loading
 * dialog and start an AsyncOperation with this activity as its callback. The reply enters through
 * CallHandler, is copied into a Message and is handled by handlerOp, which calls
 * OnAsyncOperationSuccess or OnAsyncOperationError. Those two clear isLoggingIn and dismiss the
 * dialog. They then either store the parsed user and finish, or show an error toast.
 */
package br.com.jalmevex.SportsMatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import informations.UserInformation;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.PARSER;
import utils.TRACKING;
import utils.UTILS;

import views.CustomBtnView;
import views.RoundImageView;

public class ProfileSignInActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback   {

    /** Private Constants */
    private static final int OP_LOGIN = 0;
    /**
     * Ids passed to AsyncOperation and returned as opId, so the callbacks can tell which request
     * answered.
     */
    private static final int OP_LOGIN_TWITTER = 1;
    private static final int OP_LOGIN_DIGITS = 2;

    /** Components on Layout */
    ImageView btnClose;
    /**
     * SDK login button whose callback receives the new session; the round image button below
     * triggers it through callOnClick when no session is active.
     */
    TwitterLoginButton ibtnSignInTwitter;
    RoundImageView ibtnSignInTwitter2;
    EditText  etxtEmail;
    EditText  etxtPass;
    CustomBtnView btnEnter;

    /** Members to control activity flow */
    private boolean isLoggingIn = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_sign_in);

        // find components
        btnClose        = (ImageView) findViewById(R.id.btnClose);
        ibtnSignInTwitter  = (TwitterLoginButton) findViewById(R.id.ibtnSignInTwitter);
        ibtnSignInTwitter2  = (RoundImageView) findViewById(R.id.ibtnSignInTwitter2);
        etxtEmail       = (EditText) findViewById(R.id.etxtEmail);
        etxtPass        = (EditText) findViewById(R.id.etxtPass);
        btnEnter        = (CustomBtnView) findViewById(R.id.btnEnter);

        // add click listeners
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw field text is passed; trimming and validation happen inside
                // CallSignInWithEmail.
                CallSignInWithEmail(etxtEmail.getText().toString(), etxtPass.getText().toString());
            }
        });
        ibtnSignInTwitter2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored Twitter session is reused directly, so the SDK login flow only starts
                // when getSessionManager or its active session is null.
                if  (   (Twitter.getSessionManager() != null) &&
                        (Twitter.getSessionManager().getActiveSession() != null)
                    )   {
                    /**
                     * Calls SignInWithTwitter to verify and show user is connected
                     * */
                    SignInWithTwitter(Twitter.getSessionManager().getActiveSession());
                }   else    {
                    // Performs a click on the SDK button, which runs its own login flow and
                    // reports back through the callback set below.
                    ibtnSignInTwitter.callOnClick();
                }
            }
        });


        // configure twitter button
        ibtnSignInTwitter.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // call success callback
                SignInWithTwitter(result.data);
            }

            @Override
            public void failure(TwitterException exception) {
                // A failed SDK login only shows a toast; isLoggingIn is untouched because no
                // server request was started.
                Toast.makeText(getApplicationContext(), getString(R.string.error_an_error_has_occurred), Toast.LENGTH_SHORT).show();
            }
        });
    }





    /** ************************************************ METHODS ************************************************* */

    /**
     * Function to call and verify the login with email function.
     */
    void CallSignInWithEmail(String email, String pass)   {

        // email validation
        String mail = email.trim();
        if  (   mail.isEmpty() ||
                (!UTILS.isValidEmail(mail))
            )   {
            Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_email), Toast.LENGTH_SHORT).show();
            return;
        }

        // pass validation
        if  (   pass.isEmpty() ||
                (!UTILS.isValidPasswordCriteria(pass))
            )   {
            Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_password), Toast.LENGTH_SHORT).show();
            return;
        }

        // isLoggingIn stays true until one of the async callbacks resets it, so repeated taps
        // while a request is pending are ignored without a message.
        if  (!isLoggingIn)  {
            isLoggingIn = true;
            ShowLoadingDialog();

            Hashtable<String, Object> hashInfo = new Hashtable<>();
            hashInfo.put("email", mail);
            hashInfo.put("password", pass);
            // The token stored in prefs is preferred, with the one in user data as the default;
            // when the result is empty the "apns" key is left out of the request.
            String deviceToken = prefs.getString("gcm_token", UserInformation.getUserData().getGcm());
            if  (deviceToken.length() > 0)
                hashInfo.put("apns", deviceToken);
            // Unlike the Twitter path, this request also carries a TRACKING button id.
            AsyncOperation asyncOp = new AsyncOperation(this, 1, OP_LOGIN, this, TRACKING.BTN_ID_CONFIG_CONTA_EMAIL);
            asyncOp.execute(hashInfo);
        }
    }


    /**
     * Sends the session's user id, name, auth token and secret to the server; a null session only
     * produces an error toast.
     */
    void SignInWithTwitter(TwitterSession session)   {

        if  (session == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_an_error_has_occurred), Toast.LENGTH_SHORT).show();
            return;
        }

        if  (!isLoggingIn)  {
            isLoggingIn = true;

            // initialize loading dialog
            ShowLoadingDialog();

            // make twitter auto login
            Hashtable<String, Object> hashInfo = new Hashtable<>();
            hashInfo.put("TWuserID", session.getUserId());
            hashInfo.put("TWuserName", session.getUserName());
            hashInfo.put("TWauthToken", session.getAuthToken().token);
            hashInfo.put("TWauthTokenSecret", session.getAuthToken().secret);

            String deviceToken = prefs.getString("gcm_token", UserInformation.getUserData().getGcm());
            if  (deviceToken.length() > 0)
                hashInfo.put("apns", deviceToken);
            AsyncOperation asyncOp = new AsyncOperation(this, 44, OP_LOGIN_TWITTER, this);
            asyncOp.execute(hashInfo);
        }
    }





    /** ********************************************* HANDLER CALLBACK ************************************************** */

    @Override
    public void CallHandler(int opId, JSONObject content, boolean isSuccess) {
        // The reply travels as text in a Bundle and is parsed again in handlerOp; text that fails
        // to parse is logged and dropped, so neither callback runs.
        Message operationMsg = new Message();
        Bundle operationData = new Bundle();
        operationData.putInt("opId", opId);
        operationData.putString("response", content.toString());
        operationData.putBoolean("success", isSuccess);
        operationMsg.setData(operationData);

        handlerOp.sendMessage(operationMsg);
    }
    /**
     * Bound to the Looper of the thread that constructs the activity, so the operation callbacks
     * run there and can update views.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            int opId;
            JSONObject response;
            boolean success;
            try {
                opId = msg.getData().getInt("opId");
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            }   catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            if  (success)   {
                OnAsyncOperationSuccess(opId, response);
            }   else    {
                OnAsyncOperationError(opId, response);
            }
            return false;
        }
    });

    @Override
    public void OnAsyncOperationSuccess(int operationId, JSONObject content) {
        switch (operationId)   {

            case OP_LOGIN:
            case OP_LOGIN_TWITTER:
            case OP_LOGIN_DIGITS:
            {

                isLoggingIn = false;
                // success turns true only for Status 200 with a non-null Object that
                // parseCurrentUser accepts. Status 404 or 405 switches the text to the
                // invalid-credentials message. Any other status, or a JSONException such as a
                // missing Status, keeps the server-busy text.
                boolean success = false;
                String errorMessage = getString(R.string.error_server_busy);

                try {
                    int status = content.getInt("Status");
                    if (status == 200) {
                        // login succeeded
                        if  (content.has("Object") && (content.get("Object") != JSONObject.NULL))  {
                            if  (PARSER.parseCurrentUser(content.getJSONObject("Object")))
                                {
                                    // save user data
                                    prefs.put("autologin_data", UserInformation.getUserData().toJSON().toString());
                                    success = true;
                                }
                        }
                    }   else if (status == 404 || status == 405) {
                        // invalid email or password
                        errorMessage = getString(R.string.error_invalid_email_or_password);
                    }
                }   catch (JSONException e)  {
                    UTILS.DebugLog(TAG, e);
                }

                if  (success)   {
                    // save an alias for user
                    prefs.put("previous_email", UserInformation.getUserData().getEmail());

                    // signal activity that user is logged in
                    UTILS.setUserLoggedIn(true);
                    // finish() does not end this method, so DismissLoadingDialog below still runs
                    // on both branches.
                    finish();
                }   else    {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }

                DismissLoadingDialog();

                break;
            }



        }
    }

    @Override
    public void OnAsyncOperationError(int operationId, JSONObject content) {
        switch (operationId)  {

            case OP_LOGIN:
            case OP_LOGIN_TWITTER:
            case OP_LOGIN_DIGITS:
            {

                // Cleared first so a new attempt is possible whatever the error content is.
                isLoggingIn = false;



                // -1 stands for a missing Status and falls through to the server-busy toast.
                int statusError = -1;
                try {
                    // if server returns 404 or 405, it means the email or password is invalid
                    // dont even care about other
                    // status errors, so loading error
                    statusError = content.getInt("Status");
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }

                if (statusError == 404 || statusError == 405) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_email_or_password), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_server_busy), Toast.LENGTH_SHORT).show();
                }

                DismissLoadingDialog();

                break;
            }

        }
    }
}
