/*
 * Shows the signed-in user's profile from UserInformation, sends each settings row to another
 * activity, and lets the user replace the profile picture. Most row handlers also start a tracking
 * AsyncOperation before navigating. For the picture, CallMediaPickersDialog checks runtime
 * permissions and then shows a dialog that starts either CameraActivity or the system gallery. In
 * onActivityResult a gallery image is scaled to 512 px wide, saved as a JPEG in the cache and
 * passed to CameraPhotoPickerActivity; the path that activity returns, and the path from the
 * camera, both go to UploadPicture. Async results come in through CallHandler and are passed on a
 * Handler to OnAsyncOperationSuccess or OnAsyncOperationError.
 */
package br.com.jalmevex.SportsMatch;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import informations.UserInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CircleTransform;
import utils.CustomAppCompatActivity;
import utils.DialogDisplayer;
import utils.RoundImage;
import utils.TRACKING;
import utils.UTILS;

import views.CustomTextView;
import views.TopBarStyle1;

/**
 * Implements IAsyncOpCallback so every AsyncOperation built here with this as callback reports
 * back through CallHandler.
 */
public class ProfileActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback {

    /**
     * Another screen can set this before launching the activity. onCreate reads it, resets it to
     * false and clicks the change-picture label, so the media picker opens at once. onDestroy also
     * clears it, so a request left over from one visit cannot open the picker on the next.
     */
    public static boolean triggerPictureChange = false;

    TopBarStyle1 topBar;

    ImageView imgPortrait;
    TextView txtName;
    CustomTextView txtEmail;
    CustomTextView txtGender;
    CustomTextView txtBirthDate;
    CustomTextView txtNacionality;
    CustomTextView txtLabelEmail;
    TextView btnEdit;

    LinearLayout btnChangeFavoriteAthletes;
    LinearLayout btnAgentsAndRepresentatives;
    TextView btnChangeAccount;
    LinearLayout btnPolicyPrivacy;
    LinearLayout btnUseTerms;
    LinearLayout btnAboutUs;
    LinearLayout btnSeeTutorial;
    LinearLayout btnLogout;

    TextView txtChangePicture;

    /**
     * Set by UploadPicture and cleared by both async callbacks for OP_UPLOAD_PICTURE. While it is
     * true, further upload requests are dropped, so only one upload runs at a time.
     */
    private boolean isUploadingPicture = false;

    /**
     * Permission request code. It shares the value 0 with OP_GET_IMAGE_FROM_GALLERY without
     * clashing, because permission results and activity results arrive through separate callbacks.
     */
    private static final int RQ_PERMISSIONS_MEDIA = 0;
    /**
     * The first three codes are passed to startActivityForResult and matched in onActivityResult.
     * The last two identify AsyncOperation results in the callbacks.
     */
    private static final int OP_GET_IMAGE_FROM_GALLERY = 0;
    private static final int OP_GET_IMAGE_FROM_CAMERA = 1;
    private static final int OP_GET_IMAGE_FROM_GALLERY_IMAGE_PICKER = 2;
    private static final int OP_UPLOAD_PICTURE = 3;
    private static final int OP_SAVE_TRACKING = 4;

    /**
     * One DialogDisplayer is reused for every showing; getDialog only returns the dialog after
     * ShowDialog has built it.
     */
    DialogDisplayer mediaPicker = new DialogDisplayer();
    /**
     * True while the media picker dialog is open; the dialog's dismiss listener resets it.
     */
    private boolean isOnImagePicker = false;
    /**
     * Holds the bitmap decoded during one onActivityResult call; it is reset to null at the end of
     * every call.
     */
    Bitmap currentSelectedMedia = null;
    Uri currentImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The close button and the back key both leave through GoBack, which just finishes the
        // activity.
        topBar = (TopBarStyle1)findViewById(R.id.topBar);
        topBar.getBtnClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoBack();
            }
        });

        imgPortrait = (ImageView)findViewById(R.id.imgPortrait);
        txtName = (TextView) findViewById(R.id.txtName);
        txtEmail = (CustomTextView) findViewById(R.id.txtEmail);
        txtGender = (CustomTextView)findViewById(R.id.txtGender);
        txtBirthDate = (CustomTextView)findViewById(R.id.txtBirthDate);
        txtNacionality = (CustomTextView)findViewById(R.id.txtNacionality);
        txtLabelEmail = (CustomTextView)findViewById(R.id.txtLabelEmail);
        btnChangeFavoriteAthletes = (LinearLayout)findViewById(R.id.btnChangeFavoriteAthletes);
        btnPolicyPrivacy = (LinearLayout)findViewById(R.id.btnPolicyPrivacy);
        btnUseTerms = (LinearLayout)findViewById(R.id.btnUseTerms);
        btnAgentsAndRepresentatives = (LinearLayout)findViewById(R.id.btnAgentsAndRepresentatives);
        btnAboutUs = (LinearLayout)findViewById(R.id.btnAboutUs);
        btnSeeTutorial = (LinearLayout)findViewById(R.id.btnSeeTutorial);
        btnLogout = (LinearLayout)findViewById(R.id.btnLogout);

        txtChangePicture = (TextView)findViewById(R.id.txtChangePicture);
        btnEdit = (TextView)findViewById(R.id.btnEdit);
        btnChangeAccount = (TextView) findViewById(R.id.btnChangeAccount);

        // The label and the portrait image both open the same picker flow.
        txtChangePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallMediaPickersDialog();
            }
        });

        imgPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallMediaPickersDialog();
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallEditInformation();
            }
        });

        btnChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallChangeAccount();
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

        // Checked only after all listeners are set, because callOnClick only works once
        // txtChangePicture has its click listener.
        if(triggerPictureChange){
            triggerPictureChange = false;
            txtChangePicture.callOnClick();
        }
    }

    @Override
    protected void onDestroy() {
        triggerPictureChange = false;
        super.onDestroy();
    }

    /**
     * Logs a tracking event every time it runs. That includes the second run from
     * onRequestPermissionsResult after a grant, so one tap that needed permissions logs twice.
     */
    void CallMediaPickersDialog(){
        AsyncOperation operation = new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIG_FOTO);
        operation.execute();

        boolean hasPermission = true;
        // On API 23 and later, camera, write-storage and read-storage must all be granted. If any
        // is missing, the permissions are requested and no dialog is shown now;
        // onRequestPermissionsResult calls this method again once all are granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                AskForMediaPermission();
            }
        }

        if(hasPermission) {
            isOnImagePicker = true;
            // DialogDisplayer options: a fullscreen dialog on a translucent black background that
            // can be cancelled by touch or back.
            Hashtable<String, Object> options = new Hashtable<String, Object>();
            options.put("fullscreen", true);
            options.put("backgroundColor", R.color.colorBlackCC);
            options.put("cancelable", true);

            mediaPicker.ShowDialog(this, R.layout.dialog_media_picker_new, options);

            // The buttons are looked up on the dialog built by the ShowDialog call just above, so
            // this must come after that call.
            LinearLayout btnTakePicture = (LinearLayout) mediaPicker.getDialog().findViewById(R.id.btnTakePicture);
            LinearLayout btnChoosePicture = (LinearLayout) mediaPicker.getDialog().findViewById(R.id.btnChoosePicture);

            mediaPicker.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isOnImagePicker = false;
                }
            });

            btnTakePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the camera activity and then closes the picker; the dismiss listener
                    // resets isOnImagePicker.
                    CallPickImageFromCamera();
                    mediaPicker.DismissDialog();
                }
            });
            btnChoosePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CallPickImageFromGallery();
                    mediaPicker.DismissDialog();
                }
            });
        }
    }

    /**
     * ACTION_PICK on external images returns a content Uri, which onActivityResult turns into a
     * file path.
     */
    void CallPickImageFromGallery(){
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, OP_GET_IMAGE_FROM_GALLERY);
    }

    /**
     * Opens CameraActivity with an "id" extra of 1; a successful result is expected to carry the
     * saved file's path in the "fullPath" extra.
     */
    void CallPickImageFromCamera() {
        Intent it = new Intent(this, CameraActivity.class);
        Bundle b = new Bundle();
        b.putInt("id", 1);
        it.putExtras(b);
        startActivityForResult(it, OP_GET_IMAGE_FROM_CAMERA);
    }

    void AskForMediaPermission(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RQ_PERMISSIONS_MEDIA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode){
            case RQ_PERMISSIONS_MEDIA:
                if(grantResults.length > 0){
                    for(int i = 0; i < grantResults.length; i++){
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){

                            Toast.makeText(getApplicationContext(), R.string.error_media_permission_not_granted, Toast.LENGTH_SHORT).show();

                            return;
                        }

                    }
                    CallMediaPickersDialog();
                }else{
                    Toast.makeText(getApplicationContext(), R.string.error_media_permission_not_granted, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
    }


    /**
     * Shows the loading dialog and uploads the file given as "sourceFile". The dialog is closed
     * and the guard cleared in OnAsyncOperationSuccess or OnAsyncOperationError.
     */
    void UploadPicture(String fileUrl){
        if(!isUploadingPicture) {
            isUploadingPicture = true;
            ShowLoadingDialog();
            Hashtable<String, Object> options = new Hashtable<String, Object>();
            options.put("sourceFile", fileUrl);
            AsyncOperation op = new AsyncOperation(this, 33, OP_UPLOAD_PICTURE, this);
            op.execute(options);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            switch (requestCode){
                case OP_GET_IMAGE_FROM_GALLERY:
                    if (resultCode == RESULT_OK && data != null) {
                        Uri pickedImage = data.getData();
                        // Let's read picked image path using content resolver
                        String[] filePath = { MediaStore.Images.Media.DATA };
                        // Asks the MediaStore for the DATA column of the picked Uri to get a file
                        // path; the finally block closes the cursor even if reading the column
                        // throws.
                        Cursor cursor = getContentResolver().query(pickedImage, filePath, null, null, null);
                        String imagePath;
                        try {
                            cursor.moveToFirst();
                            imagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                        } finally {
                            cursor.close();
                        }

                        Bitmap bitmap = null;

                        // Decodes at full ARGB_8888 quality before scaling.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmap = BitmapFactory.decodeFile(imagePath, options);

                        double w = bitmap.getWidth();
                        double h = bitmap.getHeight();

                        // Scales to a fixed width of 512 and keeps the aspect ratio. A 2048x1536
                        // image gives a factor of 0.25 and becomes 512x384; a 256-wide image is
                        // scaled up by a factor of 2.
                        double newW = 512.0d;
                        double percentual = newW / w;
                        double newH = h * percentual;

                        bitmap = Bitmap.createScaledBitmap(bitmap, (int)newW, (int)newH, true);

                        //Compressing the image to have a tiny size on server
                        UTILS.compressImage(getApplicationContext(), imagePath);

                        //preparing to copy image to avoid gallery delete
                        File inputFile = new File(imagePath);
                        // The temp file in the app cache first gets a copy of the original. The
                        // stream below then overwrites it with the scaled bitmap as a quality-100
                        // JPEG. If that write throws, the file keeps the unscaled copy.
                        File directory = getCacheDir();
                        File outputFile = File.createTempFile("temp", ".jpg", directory);
                        UTILS.CopyFile(inputFile, outputFile);
                        String path = outputFile.getPath();
                        try {
                            FileOutputStream out = new FileOutputStream(path);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        currentSelectedMedia = bitmap;
                        UTILS.DebugLog(TAG, "Picked Image from " + path);
                        // The cache path goes to CameraPhotoPickerActivity, whose result comes
                        // back under OP_GET_IMAGE_FROM_GALLERY_IMAGE_PICKER and is uploaded there.
                        CallCameraPhotoPicker(path);
                    }else{
                        UTILS.DebugLog(TAG, "Result not ok, or data is null");
                        Toast.makeText(getApplicationContext(), R.string.error_media_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case OP_GET_IMAGE_FROM_CAMERA:
                    if(resultCode == RESULT_OK && data != null){
                        // Reads the saved path from the "fullPath" extra and decodes the bitmap
                        // only if that file exists. UploadPicture runs with whatever path was
                        // read.
                        String fullPath = "";
                        boolean show = true;
                        try{
                            fullPath = data.getStringExtra("fullPath");
                            File file = new File(fullPath);
                            if(file.exists()) {
                                currentSelectedMedia = BitmapFactory.decodeFile(fullPath);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if(show){
                            UploadPicture(fullPath);
                        }else{
                            Toast.makeText(getApplicationContext(), getString(R.string.error_server_busy), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        UTILS.DebugLog(TAG, "Result not ok, or data is null");
                        Toast.makeText(getApplicationContext(), R.string.error_media_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case OP_GET_IMAGE_FROM_GALLERY_IMAGE_PICKER:
                    // The picker returns the final image path under "fullPath", and that path is
                    // uploaded.
                    if(resultCode == RESULT_OK && data != null){
                        String fullPath = data.getStringExtra("fullPath");
                        UploadPicture(fullPath);
                    }else{
                        Toast.makeText(getApplicationContext(), R.string.error_media_error, Toast.LENGTH_SHORT).show();
                    }
                default:
                    break;
            }
        }catch(Exception e){
            UTILS.DebugLog(TAG, e);
            Toast.makeText(getApplicationContext(), R.string.error_media_error, Toast.LENGTH_SHORT).show();
        }

        // Cleared after every result, whatever the request code, so no bitmap is kept between
        // picks.
        currentImageUri = null;
        currentSelectedMedia = null;
    }

    /**
     * Opens the photo picker on the prepared file with "hideInput" set to true.
     */
    void CallCameraPhotoPicker(String fullPath){
        Intent newIntent = new Intent(this, CameraPhotoPickerActivity.class);
        Bundle b = new Bundle();
        b.putString("fullPath", fullPath);
        b.putBoolean("hideInput", true);
        newIntent.putExtras(b);
        startActivityForResult(newIntent, OP_GET_IMAGE_FROM_GALLERY_IMAGE_PICKER);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(UserInformation.getUserData().getImage() != null && UserInformation.getUserData().getImage().length() > 0){
            Glide.with(getApplicationContext()).load("http://app-server.example/Content/images/" + UserInformation.getUserData().getImage()).transform(new CircleTransform(getApplicationContext())).into(imgPortrait);
            imgPortrait.setVisibility(View.VISIBLE);
        }
        RefreshInfo();
    }

    void CallEditInformation(){
        Intent newIntent = new Intent(this, Settings2Activity.class);
        startActivity(newIntent);
    }

    void CallChangeAccount(){
        AsyncOperation operation = new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIG_TROCAR_CONTA);
        operation.execute();

        Intent intent = new Intent(this, ProfileSignInActivity.class);

        startActivity(intent);
    }

    /**
     * Privacy policy and terms of use both open TermsOfUseActivity with no extras; only the
     * tracking id differs.
     */
    void CallPrivacyPolicy(){
        AsyncOperation operation = new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIGURACOES_POLÍTICA_DE_PRIVACIDADE);
        operation.execute();

        Intent newIntent = new Intent(this, TermsOfUseActivity.class);


        startActivity(newIntent);
    }

    void CallTermsOfUse(){
        AsyncOperation operation = new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIGURACOES_TERMOS_DE_USO);
        operation.execute();

        Intent newIntent = new Intent(this, TermsOfUseActivity.class);


        startActivity(newIntent);
    }

    @Override
    public void onBackPressed() {
        GoBack();
    }

    void GoBack(){
        finish();
    }

    /**
     * Fills the text fields from the shared user data. Gender text comes from
     * UTILS.getSexoExtended rather than from a user-data getter.
     */
    void RefreshInfo(){
        txtName.setText(UserInformation.getUserData().getNickname());
        txtEmail.setText(UserInformation.getUserData().getEmail());

        txtGender.setText(UTILS.getSexoExtended(getApplicationContext()));
        txtBirthDate.setText(String.valueOf(UserInformation.getUserData().getBirthDate()));
        txtNacionality.setText(String.valueOf(UserInformation.getUserData().getNacionality()));
    }

    void CallChangeFavoriteAthletes(){
        AsyncOperation operation = new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIGURACOES_ATLETAS_FAVORITOS);
        operation.execute();

        Intent newIntent = new Intent(this, AthleteSelectionActivity.class);
        startActivity(newIntent);
    }

    void CallAgentsAndRP(){
        AsyncOperation operation = new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIGURACOES_PARA_AGENTES_E_REPRESENTANTES);
        operation.execute();

        Intent newIntent = new Intent(this, AgentsAndRPActivity.class);
        startActivity(newIntent);
    }

    void CallAbout(){
        AsyncOperation operation = new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIGURACOES_SOBRE_NOS);
        operation.execute();

        Intent newIntent = new Intent(this, AboutActivity.class);
        startActivity(newIntent);
    }

    void CallTutorial(){
        AsyncOperation operation = new AsyncOperation(this, 40, OP_SAVE_TRACKING, this, TRACKING.BTN_ID_CONFIGURACOES_VEJA_O_TUTORIAL);
        operation.execute();

        // This static flag is set before the start, so TutorialActivity can tell it was opened
        // from this screen.
        TutorialActivity.cameFromSettings = true;
        Intent newIntent = new Intent(this, TutorialActivity.class);
        startActivity(newIntent);
    }

    /**
     * Clears stored user information, then starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and
     * finishes this screen.
     */
    void CallLogout(){
        UTILS.ClearInformations(getApplicationContext());
        Intent newIntent = new Intent(getApplicationContext(), LoginActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(newIntent);
        finish();
    }

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        Message handlerMessage = new Message();
        Bundle handlerData = new Bundle();
        handlerData.putInt("opId", opId);
        handlerData.putString("response", response.toString());
        handlerData.putBoolean("success", success);

        handlerMessage.setData(handlerData);

        handlerOp.sendMessage(handlerMessage);
    }

    /**
     * Parses the response string back into a JSONObject. A parse failure logs and drops the
     * message, so neither callback runs.
     */
    private Handler handlerOp = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            int opId;
            JSONObject response;
            boolean success;
            try{
                opId = msg.getData().getInt("opId");
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            }catch(JSONException ex){
                UTILS.DebugLog(TAG, "Error getting handlers params.");
                return false;
            }
            if(success)
                OnAsyncOperationSuccess(opId, response);
            else
                OnAsyncOperationError(opId, response);

            return false;
        }
    });

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        switch (opId){
            case OP_UPLOAD_PICTURE:
                isUploadingPicture = false;
                DismissLoadingDialog();
                imgPortrait.setImageBitmap(null);
                imgPortrait.setBackground(null);
                try {
                    if (response.has("img") && response.get("img") != JSONObject.NULL && response.getString("img").length() > 0) {
                        UserInformation.getUserData().setImage(response.getString("img"));
                        prefs.removeValue("autologin_data");
                        prefs.put("autologin_data", UserInformation.getUserData().toJSON().toString());

                        Picasso.with(getApplicationContext()).load("http://app-server.example/Content/images/" + response.getString("img")).transform(new RoundImage()).into(imgPortrait);

                        imgPortrait.setVisibility(View.VISIBLE);
                    }else{
                        Toast.makeText(getApplicationContext(), R.string.error_could_not_upload_profile_picture, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    UTILS.DebugLog(TAG, e);
                    Toast.makeText(getApplicationContext(), R.string.error_could_not_upload_profile_picture, Toast.LENGTH_SHORT).show();
                    return;
                }

                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        DismissLoadingDialog();
        switch (opId){
            case OP_UPLOAD_PICTURE:
                isUploadingPicture = false;
                Toast.makeText(getApplicationContext(), R.string.error_could_not_upload_profile_picture, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
