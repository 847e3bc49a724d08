/*
 * Shows a contact form whose name and email fields are prefilled from the stored user data, checks
 * the three fields, and sends them through an AsyncOperation. The operation reports back through
 * CallHandler, which packs the result into a Message for handlerOp. The handler unpacks it and
 * calls OnAsyncOperationSuccess or OnAsyncOperationError. The isSendingMessage flag is raised
 * before sending and cleared in both callbacks, so only one request is in flight at a time. A
 * failed send shows a toast and replaces this screen with the main menu.
 */
package br.com.jalmevex.SportsMatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import informations.UserInformation;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.TRACKING;
import utils.UTILS;

import views.CustomBtnView;
import views.TopBarStyle2;

public class AgentsAndRPActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback {

    /* Operations */
    private static final int OP_SEND_FORM_RP = 0;

    /* Helpers */
    private boolean isSendingMessage = false;

    /**
     * Created without an explicit Looper, so it is bound to the thread that builds the activity,
     * and the result callbacks run there rather than on the thread that called CallHandler.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            JSONObject response;
            int opId;
            boolean success = false;

            try {
                opId = msg.getData().getInt("opId");
                // If the response string cannot be parsed, the method returns before dispatching,
                // so neither callback runs and isSendingMessage stays set.
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            if (success)
                OnAsyncOperationSuccess(opId, response);
            else
                OnAsyncOperationError(opId, response);

            return false;
        }
    });

    /* UI */
    TopBarStyle2 topBar;
    EditText inputAGRPName;
    EditText inputAGRPEmail;
    EditText inputAGRPMessage;

    CustomBtnView btnSendAGRPMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agents_and_rp);

        // Getting UI elements.
        topBar = findViewById(R.id.topBar);

        inputAGRPName = findViewById(R.id.inputAGRPName);
        inputAGRPEmail = findViewById(R.id.inputAGRPEmail);
        inputAGRPMessage = findViewById(R.id.inputAGRPMessage);

        btnSendAGRPMessage = findViewById(R.id.btnSendAGRPMessage);

        // Setting initial UI data.
        inputAGRPName.setText(UserInformation.getUserData().getNickname());
        inputAGRPEmail.setText(UserInformation.getUserData().getEmail());


        // Setting UI actions.
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSendAGRPMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMessage();
            }
        });

        // Removing focus from edit texts.
        RemoveFocus();
    }

    void RemoveFocus() {
        inputAGRPName.clearFocus();
        inputAGRPEmail.clearFocus();
        inputAGRPMessage.clearFocus();
    }

    /**
     * Checks name, then email, then message, and stops at the first problem with a toast. The flag
     * is raised only once all three pass, so a rejected form never blocks a later attempt.
     */
    void SendMessage() {
        if (isSendingMessage)
            return;

        if (inputAGRPName.getText().length() <= 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_fill_name), Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty email is rejected before UTILS.isValidEmail is consulted.
        if (inputAGRPEmail.getText().length() <= 0 || !UTILS.isValidEmail(inputAGRPEmail.getText())) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_email), Toast.LENGTH_SHORT).show();
            return;
        }

        if (inputAGRPMessage.getText().length() <= 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_fill_message), Toast.LENGTH_SHORT).show();
            return;
        }

        isSendingMessage = true;

        Hashtable<String, Object> params = new Hashtable<>();
        // The EditText contents go in as their Editable objects, under the request keys nome,
        // email and msg.
        params.put("nome", inputAGRPName.getText());
        params.put("email", inputAGRPEmail.getText());
        params.put("msg", inputAGRPMessage.getText());

        // OP_SEND_FORM_RP is handed over so the result comes back with that opId, which lets the
        // switch statements below route it.
        new AsyncOperation(this, 34, OP_SEND_FORM_RP, this, TRACKING.BTN_ID_AGENTES_RP_REGISTRAR).execute(params);
    }

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        // Repackages the three values in a Bundle so handlerOp can rebuild them; the JSON travels
        // as a string and is parsed again in handleMessage.
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", opId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);
        msg.setData(b);

        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        switch (opId) {
            case OP_SEND_FORM_RP:
                isSendingMessage = false;

                try {
                    // A missing or JSON-null Status produces no toast and leaves the form as it
                    // is. A Status of 200 counts as sent, and any other number counts as a
                    // failure.
                    if (response.has("Status") && response.get("Status") != JSONObject.NULL) {
                        int status = response.getInt("Status");

                        if (status == 200) {
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_sent), Toast.LENGTH_SHORT).show();

                            // Only the message is cleared, so name and email stay filled for
                            // another send.
                            inputAGRPMessage.setText("");
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_could_not_send_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    // A Status that cannot be read as an int is treated like a failed request: a
                    // toast, then back to the main menu.
                    CallError(getString(R.string.error_could_not_send_message));
                }
                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        switch (opId) {
            case OP_SEND_FORM_RP:
                isSendingMessage = false;

                CallError(getString(R.string.error_could_not_send_message));
                break;
        }
    }

    void CallError() {
        CallError(getString(R.string.error_an_error_has_occurred));
    }

    @SuppressWarnings("SameParameterValue")
    void CallError(String error) {
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        CallMainMenu();
    }

    void CallMainMenu() {
        Intent i = new Intent(this, MainMenuActivity.class);
        // Finishing after the start removes this activity from the back stack, so pressing Back
        // from the main menu does not return to the form.
        startActivity(i);
        finish();
    }
}
