/*
 * Shows the signed-in user's profile and lets them edit the name, email, birth date and
 * nationality, change the password, or open related screens. The activity switches between a
 * normal state and an editing state: ToggleEditionEnabled swaps the read-only texts for inputs,
 * and ConfigureSettingsLayout rebinds the top-bar right button to either enter edit mode or save.
 * Saving and password changes both build a parameter table from the edit fields or the stored user
 * data and start an AsyncOperation. Results come back through CallHandler, are posted to
 * handlerOp, and are dispatched to OnAsyncOperationSuccess or OnAsyncOperationError. On success
 * the shared user data is updated, written to prefs, and shown again.
 */
package br.com.jalmevex.SportsMatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import data.CitizenshipData;

import informations.CitizenshipInformation;
import informations.UserInformation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.DialogDisplayer;
import utils.TRACKING;
import utils.UTILS;

import views.CustomBtnView;
import views.CustomTextView;
import views.TopBarStyle1;

public class SettingsActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback {

    /**
     * The two screen states held in currentState; GoBack and ConfigureSettingsLayout branch on
     * them, treating any value other than the editing state as normal.
     */
    private static final int SETTINGS_STATE_NORMAL = 0;
    private static final int SETTINGS_STATE_EDITTING = 1;

    /**
     * Operation ids passed to each AsyncOperation and returned in the callbacks, so the handlers
     * can tell a profile or password update from a tracking call; tracking results are ignored.
     */
    private static final int OP_UPATE_USER_INFO = 0;
    private static final int OP_SAVE_TRACKING = 1;

    //controls
    TopBarStyle1 topBar;

    LinearLayout btnChangeName;
    LinearLayout btnChangeEmail;
    LinearLayout btnChangeDateOfBirth;
    LinearLayout btnNacionalitySpinner;
    LinearLayout btnChangePassword;
    LinearLayout btnChangeFavoriteAthletes;
    LinearLayout btnPolicyPrivacy;
    LinearLayout btnUseTerms;
    LinearLayout btnAgentsAndRepresentatives;
    LinearLayout btnAboutUs;
    LinearLayout btnSeeTutorial;
    LinearLayout btnLogout;
    EditText editTxtName;
    EditText editTxtEmail;
    EditText editTxtBirthDate;
    Spinner spinnerNacionality;
    CustomTextView txtName;
    CustomTextView txtEmail;
    CustomTextView txtBirthDate;
    CustomTextView txtNacionality;
    CustomTextView txtLabelName;
    CustomTextView txtLabelEmail;

    //data
    private int currentState = SETTINGS_STATE_NORMAL;
    /**
     * Set before an update request is sent and cleared only when an OP_UPATE_USER_INFO result
     * arrives, so at most one profile or password update runs at a time; SaveChanges and
     * ChangePassword send nothing while it is true.
     */
    private boolean isUpdatingUserInfo = false;

    /**
     * The changed flags are set by text watchers while editing and cleared when edit mode is left.
     * A field whose flag is false, or that is empty, sends the stored value instead of the edit
     * text.
     */
    private boolean changedName = false;
    private boolean changedEmail = false;
    private boolean changedBirthDate = false;


    //Async handlers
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
            } catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            // The success flag set by the caller of CallHandler, not the response content, chooses
            // the callback; OnAsyncOperationSuccess still checks the Status field itself.
            if (success) {
                OnAsyncOperationSuccess(opId, response);
            } else {
                OnAsyncOperationError(opId, response);
            }

            return false;
        }
    });


    //initialization
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ConfigureSettingsLayout is called before the other views are looked up; it only needs
        // topBar, which is already bound. RefreshInfo must come after the text views are found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        topBar = findViewById(R.id.topBar);
        topBar.getBtnClose().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                GoBack();

            }
        });

        ConfigureSettingsLayout();

        txtName = findViewById(R.id.txtName);
        txtEmail = findViewById(R.id.txtEmail);
        txtBirthDate = findViewById(R.id.txtBirthDate);
        txtNacionality = findViewById(R.id.txtNacionality);
        txtLabelName = findViewById(R.id.txtLabelName);
        txtLabelEmail = findViewById(R.id.txtLabelEmail);

        btnChangeName = findViewById(R.id.btnChangeName);
        btnChangeEmail = findViewById(R.id.btnChangeEmail);
        btnChangeDateOfBirth = findViewById(R.id.btnChangeDateOfBirth);
        btnNacionalitySpinner = findViewById(R.id.btnNacionalitySpinner);
        btnChangePassword = findViewById(R.id.btnChangePassword);
        btnChangeFavoriteAthletes = findViewById(R.id.btnChangeFavoriteAthletes);
        btnPolicyPrivacy = findViewById(R.id.btnPolicyPrivacy);
        btnUseTerms = findViewById(R.id.btnUseTerms);
        btnAgentsAndRepresentatives = findViewById(R.id.btnAgentsAndRepresentatives);
        btnAboutUs = findViewById(R.id.btnAboutUs);
        btnSeeTutorial = findViewById(R.id.btnSeeTutorial);
        btnLogout = findViewById(R.id.btnLogout);

        editTxtName = findViewById(R.id.editTxtName);
        editTxtEmail = findViewById(R.id.editTxtEmail);
        editTxtBirthDate = findViewById(R.id.editTxtBirthDate);
        spinnerNacionality = findViewById(R.id.spinnerNacionality);

        UTILS.ConfigureBirthDataInput(editTxtBirthDate);

        RefreshInfo();

        // Stays empty when no citizenship id matches the user's, and then the spinner is left on
        // the placeholder at position 0.
        String currentCitizenship = "";

        List<String> spinnerArray = new ArrayList<String>();

        // Position 0 is the nationality label used as a placeholder, so each country sits one
        // position after its index in the citizenship list. SaveChanges treats position 0 as no
        // choice made.
        spinnerArray.add(getString(R.string.nacionality));

        for(int c = 0; c < CitizenshipInformation.getCitizenshipDataList().size(); ++c){
            spinnerArray.add(CitizenshipInformation.getCitizenshipDataList().get(c).getCountry());

            // For example, with the list [A (id 3), B (id 7)] and a user id of 7,
            // currentCitizenship becomes "B" and the adapter holds [label, "A", "B"].
            // getPosition("B") then returns 2.
            if(UserInformation.getUserData().getIdCitizenship() == CitizenshipInformation.getCitizenshipDataList().get(c).getId()){
                currentCitizenship = CitizenshipInformation.getCitizenshipDataList().get(c).getCountry();
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArray);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerNacionality.setAdapter(dataAdapter);

        if(currentCitizenship != null && !currentCitizenship.isEmpty())
            spinnerNacionality.setSelection(dataAdapter.getPosition(currentCitizenship));

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallChangePassword();
            }
        });

        btnAgentsAndRepresentatives.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallAgentsAndRP();
            }
        });

        btnAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallAbout();
            }
        });

        btnSeeTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallTutorial();
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallLogout();
            }
        });

        btnChangeFavoriteAthletes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallChangeFavoriteAthletes();
            }
        });

        btnUseTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallTermsOfUse();
            }
        });

        btnPolicyPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallPrivacyPolicy();
            }
        });
    }

    //http calls
    void CallPrivacyPolicy(){
        // A tracking call is fired first and the screen opens without waiting for its result; this
        // button starts TermsOfUseActivity.
        new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIGURACOES_POLÍTICA_DE_PRIVACIDADE).execute();
        Intent newIntent = new Intent(this, TermsOfUseActivity.class);
        startActivity(newIntent);
    }

    void CallTermsOfUse(){
        new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIGURACOES_TERMOS_DE_USO).execute();
        Intent newIntent = new Intent(this, TermsOfUseActivity.class);
        startActivity(newIntent);
    }

    //Internal behavior
    @Override
    public void onBackPressed() {

        GoBack();
    }

    void GoBack() {

        // In edit mode, leaving discards the typed values, because ToggleEditionEnabled(false)
        // clears the inputs and the changed flags. Only in normal mode is the activity finished.
        switch (currentState) {
            case SETTINGS_STATE_EDITTING:
                ToggleEditionEnabled(false);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Reads only the shared user data, not the edit fields, so it shows the stored values. It is
     * called at start-up and again after a successful update has written the response into that
     * data.
     */
    void RefreshInfo() {

        txtName.setText(UserInformation.getUserData().getNickname());
        txtEmail.setText(UserInformation.getUserData().getEmail());
        txtBirthDate.setText(String.valueOf(UserInformation.getUserData().getBirthDate()));
        txtNacionality.setText(String.valueOf(UserInformation.getUserData().getNacionality()));
    }

    //Dialog Callers

    void CallChangePassword() {

        // ShowDialog must run before getDialog is used, since the close and confirm views are
        // looked up inside the inflated dialog.
        final DialogDisplayer changePasswordDialog = new DialogDisplayer();

        Hashtable<String, Object> params = new Hashtable<>();
        params.put("fullscreen", true);
        params.put("backgroundColor", R.color.colorFullTransparent);
        params.put("cancelable", true);
        changePasswordDialog.ShowDialog(this, R.layout.dialog_change_password, params);

        FrameLayout btnClose = changePasswordDialog.getDialog().findViewById(R.id.btnClose);
        final EditText editTxtPassword = changePasswordDialog.getDialog().findViewById(R.id.editTxtPassword);
        final EditText editTxtConfirmPassword = changePasswordDialog.getDialog().findViewById(R.id.editTxtConfirmPassword);
        CustomBtnView btnConfirm = changePasswordDialog.getDialog().findViewById(R.id.btnConfirm);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePasswordDialog.DismissDialog();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //check password
                if (editTxtPassword.getText().length() > 0 && UTILS.isValidPasswordCriteria(editTxtPassword.getText())) {
                    //check if password match
                    if(!editTxtConfirmPassword.getText().toString().equals(editTxtPassword.getText().toString())){
                        Toast.makeText(getApplicationContext(), getString(R.string.error_password_doesnt_match), Toast.LENGTH_SHORT).show();
                    }else {
                        // The dialog closes right after the request is started. If an update is
                        // already running, ChangePassword sends nothing, but the dialog still
                        // closes.
                        ChangePassword(editTxtPassword.getText().toString());
                        changePasswordDialog.DismissDialog();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_password), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Replaces the right button's listener according to currentState, so it must run after every
     * state change; ToggleEditionEnabled calls it at its end. In normal mode the button logs a
     * tracking event and enters edit mode.
     */
    void ConfigureSettingsLayout() {

        switch (currentState) {
            case SETTINGS_STATE_EDITTING:
                topBar.getBtnRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // ToggleEditionEnabled(false) clears the edit fields and the changed
                        // flags, so SaveChanges has to read them before the edit mode is left.
                        // A failed check keeps the edit mode and the edits.
                        if (SaveChanges())
                            ToggleEditionEnabled(false);
                    }
                });
                break;
            default:
                topBar.getBtnRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AsyncOperation(SettingsActivity.this, 40, OP_SAVE_TRACKING, SettingsActivity.this, TRACKING.BTN_ID_CONFIGURACOES_EDITAR).execute();
                        ToggleEditionEnabled(true);
                    }
                });
                break;
        }
    }

    /**
     * Validates only the fields flagged as changed. Any failed check shows a toast and returns
     * false before a request is built.
     */
    boolean SaveChanges() {

        // Each value comes either from its edit field, when that field was changed and is
        // non-empty, or from the stored user data, so the request always carries a full set of
        // fields.
        String nome;
        String email;
        String dn;

        // A field typed in and then erased keeps the stored value, as an untouched field does.
        if(changedName && editTxtName.getText().length() > 0) {
            nome = editTxtName.getText().toString();
        }else {
            nome = UserInformation.getUserData().getNickname();
        }

        if(changedEmail && editTxtEmail.getText().length() > 0) {
            if (!UTILS.isValidEmail(editTxtEmail.getText())) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_email), Toast.LENGTH_SHORT).show();
                return false;
            }
            email = editTxtEmail.getText().toString();
        }else {
            email = UserInformation.getUserData().getEmail();
        }

        if(changedBirthDate && editTxtBirthDate.getText().length() > 0) {
            // The bare mask is not checked. A date that passes isValidBirthDate must also give a
            // non-empty result from formatBirthDate, or the save is refused.
            if (!editTxtBirthDate.getText().toString().matches("DD/MM/YYYY")) {
                if (!UTILS.isValidBirthDate(editTxtBirthDate.getText())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_birth_date), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    if (UTILS.formatBirthDate(editTxtBirthDate.getText().toString()).length() <= 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_birth_date_format), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
            dn = editTxtBirthDate.getText().toString();
        }else{
            dn = UserInformation.getUserData().getBirthDate();
        }

        // Nationality is checked on every save, even when the other fields are unchanged, because
        // the placeholder at position 0 has no citizenship id.
        if (spinnerNacionality.getSelectedItemPosition() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_select_your_nacionality), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // The selected label is mapped back to a citizenship by its country name. When the
            // lookup returns null, the stored citizenship id is kept.
            CitizenshipData citizenship = CitizenshipInformation.getCitizenshipDataByName((String) spinnerNacionality.getItemAtPosition(spinnerNacionality.getSelectedItemPosition()));
            int idCitizenship;
            if(citizenship != null)
                idCitizenship = citizenship.getId();
            else
                idCitizenship = UserInformation.getUserData().getIdCitizenship();

            // When a request is already in flight, nothing is sent, but the method still returns
            // true, so the caller leaves edit mode and the typed values are cleared.
            if (!isUpdatingUserInfo) {
                isUpdatingUserInfo = true;

                Hashtable <String, Object> params = new Hashtable<>();

                params.put("nome", nome);
                params.put("email", email);
                // The birth date is passed through formatBirthDate whether it came from the field
                // or from the stored data, so both sources reach the request in the same form.
                params.put("dn", UTILS.formatBirthDate(dn));
                params.put("idCitizenship", idCitizenship);
                params.put("news", UserInformation.getUserData().getAcceptNews());

                // Unlike ChangePassword, this request also carries a tracking id for the save
                // button.
                new AsyncOperation(this, 37, OP_UPATE_USER_INFO, this, TRACKING.BTN_ID_CONFIGURACOES_SALVAR).execute(params);
            }
        }
        return true;
    }

    void ToggleEditionEnabled(boolean toggleOn){

        // The state is set first because ConfigureSettingsLayout, called at the end, reads
        // currentState to choose the right button's listener.
        this.currentState = toggleOn ? SETTINGS_STATE_EDITTING : SETTINGS_STATE_NORMAL;

        topBar.getTxtBtnRight().setText(getString(toggleOn ? R.string.save : R.string.edit));
        txtName.setVisibility(toggleOn ? View.GONE : View.VISIBLE);
        txtEmail.setVisibility(toggleOn ? View.GONE : View.VISIBLE);
        txtBirthDate.setVisibility(toggleOn ? View.GONE : View.VISIBLE);
        txtNacionality.setVisibility(toggleOn ? View.GONE : View.VISIBLE);
        // The row holding the read-only nationality is hidden while the spinner is visible, and
        // shown again when editing ends.
        btnNacionalitySpinner.setVisibility(toggleOn ? View.GONE : View.VISIBLE);
        editTxtName.setVisibility(toggleOn ? View.VISIBLE : View.GONE);
        editTxtEmail.setVisibility(toggleOn ? View.VISIBLE : View.GONE);
        editTxtBirthDate.setVisibility(toggleOn ? View.VISIBLE : View.GONE);
        spinnerNacionality.setVisibility(toggleOn ? View.VISIBLE : View.GONE);

        txtLabelName.setText(getString(toggleOn ? R.string.change_name : R.string.name));
        txtLabelEmail.setText(getString(toggleOn ? R.string.change_email : R.string.email));

        if(toggleOn){
            // The current values are shown as hints and not as text, so the fields start empty and
            // the change flags stay false until the user types.
            editTxtName.setHint(UserInformation.getUserData().getNickname());
            editTxtEmail.setHint(UserInformation.getUserData().getEmail());
            editTxtBirthDate.setHint(UserInformation.getUserData().getBirthDate());
        }else{
            // Clearing the text fires any watchers already attached, which set the changed flags
            // to true. The flags are therefore reset only after the fields are emptied, and moving
            // these lines would leave the flags set.
            editTxtName.setText("");
            editTxtEmail.setText("");
            editTxtBirthDate.setText("");

            changedName = false;
            changedEmail = false;
            changedBirthDate = false;
        }

        if(toggleOn){
            // Any edit, including deleting characters, marks a field as changed. SaveChanges also
            // requires the field to be non-empty before it uses the typed value.
            editTxtName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    changedName = true;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            editTxtEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    changedEmail = true;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            editTxtBirthDate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    changedBirthDate = true;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }else {
            editTxtName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            editTxtEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            editTxtBirthDate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Rebinds the top-bar right button for the new state: in edit mode it saves, otherwise it
        // enters edit mode.
        ConfigureSettingsLayout();
    }

    /**
     * Sends the whole stored profile together with the new password under "senha", so the same
     * update operation changes the password without altering the other fields. The birth date goes
     * out as stored, without formatBirthDate.
     */
    void ChangePassword(String pass) {

        if (!isUpdatingUserInfo) {
            isUpdatingUserInfo = true;

            Hashtable <String, Object> params = new Hashtable<>();
            params.put("nome", UserInformation.getUserData().getNickname());
            params.put("email", UserInformation.getUserData().getEmail());
            params.put("dn", UserInformation.getUserData().getBirthDate());
            params.put("idCitizenship", UserInformation.getUserData().getIdCitizenship());
            params.put("news", UserInformation.getUserData().getAcceptNews());
            params.put("senha", pass);

            // No tracking id is passed here. The result still arrives as OP_UPATE_USER_INFO, so a
            // password change reports success or failure with the same toasts as a profile save.
            new AsyncOperation(this, 37, OP_UPATE_USER_INFO, this).execute(params);
        }
    }

    void CallChangeFavoriteAthletes() {

        new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIGURACOES_ATLETAS_FAVORITOS).execute();
        Intent newIntent = new Intent(this, AthleteSelectionActivity.class);
        startActivity(newIntent);
    }

    void CallAgentsAndRP() {

        new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIGURACOES_PARA_AGENTES_E_REPRESENTANTES).execute();
        Intent newIntent = new Intent(this, AgentsAndRPActivity.class);
        startActivity(newIntent);
    }

    void CallAbout() {

        new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIGURACOES_SOBRE_NOS).execute();
        Intent newIntent = new Intent(this, AboutActivity.class);
        startActivity(newIntent);
    }

    void CallTutorial() {

        new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIGURACOES_VEJA_O_TUTORIAL).execute();

        // The static flag is set before the activity starts, so TutorialActivity can read it when
        // it is created.
        TutorialActivity.cameFromSettings = true;

        Intent newIntent = new Intent(this, TutorialActivity.class);
        startActivity(newIntent);
    }

    void CallLogout() {

        // Stored user information is cleared before the login screen opens, and no tracking call
        // is sent for this button.
        UTILS.ClearInformations(this.getApplicationContext());
        Intent newIntent = new Intent(this.getApplicationContext(), LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity in the
        // task, and finish() removes this screen, so back does not return to the signed-in
        // screens.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
        finish();
    }

    //Async operation callback implementation
    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {

        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("opId", opId);
        bundle.putString("response", response.toString());
        bundle.putBoolean("success", success);
        message.setData(bundle);
        handlerOp.sendMessage(message);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {

        switch (opId) {
            case OP_UPATE_USER_INFO:
                // Cleared before the response is parsed, so a failed or unparsable response still
                // allows a new update.
                isUpdatingUserInfo = false;
                boolean success = false;
                String message = getString(R.string.error_could_not_update_user_info);

                try {
                    // Only a Status of 200 counts as success. A missing or null Status, any other
                    // code, or a JSON error all end in the generic update-error toast.
                    if (response.has("Status") && response.get("Status") != JSONObject.NULL) {
                        if (response.getInt("Status") == 200) {
                            success = true;

                            // Each field is copied only when the response has it and it is not
                            // JSON null, so a partial response leaves the other stored values
                            // untouched.
                            if(response.has("nome") && response.get("nome") != JSONObject.NULL)
                                UserInformation.getUserData().setNickname(response.getString("nome"));
                            if(response.has("email") && response.get("email") != JSONObject.NULL)
                                UserInformation.getUserData().setEmail(response.getString("email"));
                            if(response.has("dn") && response.get("dn") != JSONObject.NULL)
                                UserInformation.getUserData().setBirthDate(response.getString("dn"));
                            if(response.has("idCitizenship") && response.get("idCitizenship") != JSONObject.NULL)
                                UserInformation.getUserData().setIdCitizenship(response.getInt("idCitizenship"));
                            if(response.has("news") && response.get("news") != JSONObject.NULL)
                                UserInformation.getUserData().setAcceptNews(response.getInt("news"));

                            // The updated user data is saved as JSON under "autologin_data" before
                            // the screen is refreshed, so the stored copy holds the new values.
                            prefs.put("autologin_data", UserInformation.getUserData().toJSON().toString());

                            RefreshInfo();
                        }
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }

                if (success) {
                    Toast.makeText(getApplicationContext(), getString(R.string.info_updated), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {

        // A failed update only releases the in-flight flag and shows no toast; failed tracking
        // calls are ignored.
        switch (opId) {
            case OP_UPATE_USER_INFO:
                isUpdatingUserInfo = false;
                break;
        }
    }
}
