/*
 * Settings screen that lets the signed-in user edit nickname, email, password, gender, birth date,
 * nationality and newsletter opt-in, starting from the values held in
 * UserInformation.getUserData(). onCreate binds the views, builds the two spinner lists, then
 * RefreshInfo copies the stored profile into the inputs. SaveChanges validates the edited fields
 * and starts one AsyncOperation; its result comes back through CallHandler, is posted to
 * handlerOp, and is routed to OnAsyncOperationSuccess or OnAsyncOperationError. The
 * isUpdatingUserInfo flag blocks a second request until one of those callbacks clears it, and a
 * successful reply updates the shared user data, saves it to prefs and refreshes the form.
 */
package br.com.jalmevex.SportsMatch;

import adapters.CustomSpinnerAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import data.CitizenshipData;
import data.GenderData;

import informations.CitizenshipInformation;
import informations.UserInformation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.TRACKING;
import utils.UTILS;

import views.TopBarStyle2;

public class Settings2Activity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback {
    /**
     * Operation id passed to AsyncOperation and matched in the success and error callbacks; it is
     * the only operation this screen starts.
     */
    private static final int OP_UPATE_USER_INFO = 0;

    TopBarStyle2 topBar;

    LinearLayout btnChangeName, btnChangeEmail, btnChangePassword, btnChangeGender, btnChangeDateOfBirth, btnNacionalitySpinner;
    TextView btnSave;
    EditText editTxtName, etxtPass, editTxtEmail, editTxtBirthDate;
    Spinner spinnerGender, spinnerNacionality;
    SwitchCompat switchNews;

    /**
     * Spinner items: index 0 holds a placeholder entry with id 0, followed by every entry from
     * CitizenshipInformation in its order.
     */
    List<CitizenshipData> citizenships;
    CustomSpinnerAdapter<CitizenshipData> citizenshipAdapter;

    CustomSpinnerAdapter<GenderData> genderAdapter;

    /**
     * Set when a save request starts and cleared only in OnAsyncOperationSuccess or
     * OnAsyncOperationError, so repeated taps on Save send a single request.
     */
    private boolean isUpdatingUserInfo = false;

    /**
     * Entry whose id equals the user's stored idCitizenship, or null if none matches; used only to
     * preselect the nationality spinner.
     */
    CitizenshipData currentCitizenship = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings2);
        topBar = (TopBarStyle2) findViewById(R.id.topBar);

        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoBack();
            }
        });

        // -- Inicializar botões
        btnChangeName = (LinearLayout) findViewById(R.id.btnChangeName);
        btnChangeEmail = (LinearLayout) findViewById(R.id.btnChangeEmail);
        btnChangePassword = (LinearLayout) findViewById(R.id.btnChangePassword);
        btnChangeGender = (LinearLayout) findViewById(R.id.btnChangeGender);
        btnChangeDateOfBirth = (LinearLayout) findViewById(R.id.btnChangeDateOfBirth);
        btnNacionalitySpinner = (LinearLayout) findViewById(R.id.btnNacionalitySpinner);

        btnSave = (TextView) findViewById(R.id.btnSave);

        // -- Inicializar text inputs
        editTxtName = (EditText) findViewById(R.id.editTxtName);
        etxtPass = (EditText) findViewById(R.id.etxtPass);
        editTxtEmail = (EditText) findViewById(R.id.editTxtEmail);
        editTxtBirthDate = (EditText) findViewById(R.id.editTxtBirthDate);

        // -- Inicializar spinners
        spinnerGender = (Spinner) findViewById(R.id.spinnerGender);
        spinnerNacionality = (Spinner) findViewById(R.id.spinnerNacionality);

        switchNews = (SwitchCompat) findViewById(R.id.switchNews);

        // Each settings row only moves focus to its own input, so a tap anywhere on the row starts
        // editing that field.
        btnChangeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTxtName.requestFocus();
            }
        });
        btnChangeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTxtEmail.requestFocus();
            }
        });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etxtPass.requestFocus();
            }
        });

        btnChangeGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerGender.requestFocus();
            }
        });

        btnChangeDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTxtBirthDate.requestFocus();
            }
        });

        btnNacionalitySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerNacionality.requestFocus();
            }
        });


        UTILS.ConfigureBirthDataInput(editTxtBirthDate);

        //Configurar nacionalidade do usuário
        citizenships = new ArrayList<>();
        // The placeholder takes position 0, so real nationalities start at position 1 and a saved
        // selection of 0 means none chosen.
        citizenships.add(new CitizenshipData(0, getString(R.string.nacionality)));
        for (CitizenshipData citizenship : CitizenshipInformation.getCitizenshipDataList()) {
            citizenships.add(citizenship);
            if (UserInformation.getUserData().getIdCitizenship() == citizenship.getId()) {
                currentCitizenship = citizenship;
            }
        }
        citizenshipAdapter = new CustomSpinnerAdapter<CitizenshipData>(this,
                R.layout.custom_simple_spinner,
                citizenships);
        citizenshipAdapter.setAlignRight(true);
        citizenshipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNacionality.setAdapter(citizenshipAdapter);
        if (currentCitizenship != null) {
            // currentCitizenship is the same object that was added to citizenships, so getPosition
            // locates it; with no match the placeholder at 0 is shown.
            spinnerNacionality.setSelection(citizenshipAdapter.getPosition(currentCitizenship));
        } else {
            spinnerNacionality.setSelection(0);
        }
        citizenshipAdapter.notifyDataSetChanged();

        // -- Configurar gênero do usuário
        String[] genderArr = this.getResources().getStringArray(R.array.gender_array);
        // Each GenderData id equals its index in gender_array, so spinner positions and ids line
        // up from 0.
        int idxGender = 0;

        List<GenderData> genders = new ArrayList<>();
        for (String sG: genderArr) {
            genders.add(new GenderData(idxGender, sG));
            idxGender++;
        }

        genderAdapter = new CustomSpinnerAdapter<GenderData>(this,
                R.layout.custom_simple_spinner,
                genders);
        genderAdapter.setAlignRight(true);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGender.setAdapter(genderAdapter);
        genderAdapter.notifyDataSetChanged();

        // Position 1 stands for "M" and 2 for "F", matching SaveChanges; e.g. a stored sexo of
        // "masc" upper-cases to "MASC", starts with M, and selects position 1 when the array has
        // at least two entries, otherwise the first entry.
        if (UserInformation.getUserData().getSexo().toUpperCase().startsWith("M")) {
            if (genderAdapter.getCount() > 1) {
                spinnerGender.setSelection(1);
            } else {
                spinnerGender.setSelection(0);
            }
        } else if (UserInformation.getUserData().getSexo().toUpperCase().startsWith("F")) {
            if (genderAdapter.getCount() > 2) {
                spinnerGender.setSelection(2);
            } else {
                spinnerGender.setSelection(0);
            }
        } else {
            spinnerGender.setSelection(0);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveChanges();
            }
        });

        // Runs after both adapters are set because it reads genderAdapter.getCount() and selects
        // spinner positions.
        RefreshInfo();

        ClearFocus();
    }

    /**
     * Removes focus from the four text inputs only; the spinners and switch are left as they are.
     */
    void ClearFocus() {
        editTxtName.clearFocus();
        etxtPass.clearFocus();
        editTxtEmail.clearFocus();
        editTxtBirthDate.clearFocus();
    }

    @Override
    public void onBackPressed() {
        GoBack();
    }

    void GoBack() {
        this.finish();
    }

    /**
     * Overwrites every input with the shared user data, discarding unsaved edits; it is also
     * called after a successful save to show what the server returned.
     */
    void RefreshInfo() {
        editTxtName.setText(UserInformation.getUserData().getNickname());
        // The current password is never shown; leaving the field empty tells SaveChanges not to
        // change it.
        etxtPass.setText("");
        etxtPass.setHint("******");
        editTxtEmail.setText(UserInformation.getUserData().getEmail());
        editTxtBirthDate.setText(String.valueOf(UserInformation.getUserData().getBirthDate()));
        // Same gender-to-position mapping as in onCreate.
        if (UserInformation.getUserData().getSexo().toUpperCase().startsWith("M")) {
            if (genderAdapter.getCount() > 1) {
                spinnerGender.setSelection(1);
            } else {
                spinnerGender.setSelection(0);
            }
        } else if (UserInformation.getUserData().getSexo().toUpperCase().startsWith("F")) {
            if (genderAdapter.getCount() > 2) {
                spinnerGender.setSelection(2);
            } else {
                spinnerGender.setSelection(0);
            }
        } else {
            spinnerGender.setSelection(0);
        }
        // Only the stored value 1 turns the switch on; any other value leaves it off.
        switchNews.setChecked(UserInformation.getUserData().getAcceptNews() == 1);
    }

    /**
     * Checks fields in the order name, email, password, birth date; the first invalid one shows a
     * toast and returns before any request is built. Unchanged or emptied fields fall back to the
     * stored values, so every key is always filled.
     */
    void SaveChanges() {
        String email, nome, dn, pass, sexo;
        int news;

        if (switchNews.isChecked()) {
            news = 1;
        } else {
            news = 0;
        }

        // Checar nome
        nome = editTxtName.getText().toString().trim();
        // Changed only when non-empty and different from the stored nickname; e.g. clearing the
        // field keeps the old nickname instead of sending an empty one.
        boolean changedName = !(nome.equals(UserInformation.getUserData().getNickname()) || nome.isEmpty());
        if (changedName) {
            // Venho aqui verificar o input
            if (!UTILS.isValidNicknameCriteria(nome)) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_nickname), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            nome = UserInformation.getUserData().getNickname();
        }


        // Checar email
        email = editTxtEmail.getText().toString().trim();
        boolean changedEmail = !(email.equals(UserInformation.getUserData().getEmail()) || email.isEmpty());
        if (changedEmail) {
            if (!UTILS.isValidEmail(email)) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_email), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            email = UserInformation.getUserData().getEmail();
        }

        //  Checar senha
        pass = etxtPass.getText().toString().trim();
        // Any non-empty password counts as a change and must pass the criteria check; an empty one
        // is sent as "" in the request.
        boolean changedPass = !pass.isEmpty();
        if (changedPass) {
            // Venho aqui verificar o input
            if (!UTILS.isValidPasswordCriteria(pass)) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_no_spacing_password), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            pass = "";
        }

        // Obter gênero do usuário
        if (spinnerGender.getSelectedItemPosition() == 0) {
            sexo = "";
        } else if (spinnerGender.getSelectedItemPosition() == 1) {
            sexo = "M";
        } else {
            sexo = "F";
        }

        // Checar nascimento
        dn = editTxtBirthDate.getText().toString().trim();
        // Like name and email, an empty or unchanged date falls back to the stored date.
        boolean changedBirthDate = !(dn.equals(UserInformation.getUserData().getBirthDate()) || dn.isEmpty());
        if (changedBirthDate) {
            // Venho aqui verificar o input
            if (!UTILS.isValidBirthDate(dn)) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_birth_date), Toast.LENGTH_SHORT).show();
                return;
            }

            // A date can pass isValidBirthDate and still be rejected here if formatBirthDate
            // returns an empty string; the formatted value is what gets sent.
            if (UTILS.formatBirthDate(dn).length() <= 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_birth_date_format), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            dn = UserInformation.getUserData().getBirthDate();
        }

        // Obter nacionalidade
        CitizenshipData selectedCitizenship = (CitizenshipData) (spinnerNacionality.getSelectedItem());

        // Validation above still runs while a request is pending, but no second request is built
        // until the flag is cleared.
        if (!isUpdatingUserInfo) {
            isUpdatingUserInfo = true;
            Hashtable<String, Object> param = new Hashtable<>();
            param.put("nome", nome);
            param.put("email", email);
            param.put("senha", pass);
            param.put("dn", UTILS.formatBirthDate(dn));
            // Only a real nationality (id greater than 0) is sent; the placeholder or no selection
            // sends an empty string.
            param.put("idCitizenship", (selectedCitizenship != null && selectedCitizenship.getId() > 0) ? selectedCitizenship.getId() : "");
            param.put("news", news);
            param.put("sexo", sexo);

            // The last argument is a tracking id for the save button; the result arrives through
            // CallHandler with OP_UPATE_USER_INFO.
            new AsyncOperation(this, 37, OP_UPATE_USER_INFO, this, TRACKING.BTN_ID_CONFIGURACOES_SALVAR).execute(param);
        }
    }

    /**
     * Sends the stored profile unchanged with a new password, under the same operation id and busy
     * flag as SaveChanges. Unlike SaveChanges it sends no "sexo" key and passes the stored birth
     * date without formatBirthDate.
     */
    void ChangePassword(String newPass) {
        if (!isUpdatingUserInfo) {
            isUpdatingUserInfo = true;
            Hashtable<String, Object> param = new Hashtable<>();
            param.put("nome", UserInformation.getUserData().getNickname());
            param.put("email", UserInformation.getUserData().getEmail());
            param.put("dn", UserInformation.getUserData().getBirthDate());
            param.put("idCitizenship", UserInformation.getUserData().getIdCitizenship());
            param.put("news", UserInformation.getUserData().getAcceptNews());
            param.put("senha", newPass);

            new AsyncOperation(this, 37, OP_UPATE_USER_INFO, this).execute(param);
        }
    }


    /**
     * Shown only after a successful save; pressing OK finishes the activity.
     */
    void CallSuccessDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(getString(R.string.info_updated)).setCancelable(true).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Created while the activity is constructed, so messages are handled on the thread that
     * created the activity, where views and the busy flag can be touched.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int opId;
            JSONObject response;
            boolean success;
            try {
                opId = msg.getData().getInt("opId");
                // The response arrives as a string in the Bundle and is parsed here; if parsing
                // fails, the message is dropped and neither callback runs.
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }

            if (success) {
                OnAsyncOperationSuccess(opId, response);
            } else {
                OnAsyncOperationError(opId, response);
            }
            return false;
        }
    });

    /**
     * Packs the operation id, response text and success flag into a Message so the result is
     * handled by handlerOp instead of on the calling thread.
     */
    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("opId", opId);
        data.putString("response", response.toString());
        data.putBoolean("success", success);
        message.setData(data);
        handlerOp.sendMessage(message);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject result) {
        // Only OP_UPATE_USER_INFO is handled; other ids are ignored.
        switch (opId) {
            case OP_UPATE_USER_INFO:
                isUpdatingUserInfo = false;

                // Counts as success only when the reply has a non-null Status equal to 200; any
                // other status, or a missing one, shows the generic error toast.
                boolean success = false;
                String message = getString(R.string.error_could_not_update_user_info);
                try {
                    // success is set before the fields are copied, so a JSONException thrown while
                    // copying skips the prefs save and RefreshInfo but still shows the success
                    // dialog.
                    if (result.has("Status") && result.get("Status") != JSONObject.NULL) {
                        if (result.getInt("Status") == 200) {
                            success = true;
                            if (result.has("nome") && result.get("nome") != JSONObject.NULL) {
                                UserInformation.getUserData().setNickname(result.getString("nome"));
                            }

                            if (result.has("email") && result.get("email") != JSONObject.NULL) {
                                UserInformation.getUserData().setEmail(result.getString("email"));
                            }

                            if (result.has("dn") && result.get("dn") != JSONObject.NULL) {
                                UserInformation.getUserData().setBirthDate(result.getString("dn"));
                            }

                            // idCitizenship and news are also skipped when they are empty strings,
                            // since getInt could not read them as numbers.
                            if (result.has("idCitizenship") && result.get("idCitizenship") != JSONObject.NULL && !String.valueOf(result.get("idCitizenship")).isEmpty()) {
                                UserInformation.getUserData().setIdCitizenship(result.getInt("idCitizenship"));
                            }

                            if (result.has("news") && result.get("news") != JSONObject.NULL && !String.valueOf(result.get("news")).isEmpty()) {
                                UserInformation.getUserData().setAcceptNews(result.getInt("news"));
                            }

                            if (result.has("sexo") && result.get("sexo") != JSONObject.NULL) {
                                UserInformation.getUserData().setSexo(result.getString("sexo"));
                            }

                            // The updated user data is saved under "autologin_data" as JSON so it
                            // outlives this screen.
                            prefs.put("autologin_data", UserInformation.getUserData().toJSON().toString());
                            RefreshInfo();
                        }
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                }

                if (success) {
                    CallSuccessDialog();
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject result) {
        switch (opId) {
            case OP_UPATE_USER_INFO:
                isUpdatingUserInfo = false;
                break;
        }
    }
}
