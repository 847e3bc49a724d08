/*
 * Shows achievement progress for either the signed-in user or a user opened from the ranking,
 * depending on the contentType extra. In the signed-in mode, a spinning loader stays up while
 * GetProfile runs as an async operation. When the result comes back through CallHandler and
 * handlerOp, OnAsyncOperationSuccess parses it and ConfigureProfile animates four circular
 * progress bars. In the ranking mode, the profile and the top-bar values come from the intent
 * extras, and no request is made. Camera and gallery results go through onActivityResult to
 * UploadPicture. A successful upload updates the stored user data and the top bar. Boolean flags
 * block duplicate profile requests and uploads until their results are handled.
 */
package br.com.jalmevex.SportsMatch;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import data.ProfileData;

import informations.UserInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CONSTANTS;
import utils.CustomAppCompatActivity;
import utils.DialogDisplayer;
import utils.PARSER;
import utils.RoundImage;
import utils.TRACKING;
import utils.UTILS;

import views.CustomBtnView;
import views.CustomCircularProgress;
import views.CustomTextView;
import views.TopBarStyle6;

public class AchievementsActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback {

    // region Constants
    public static final String PROFILE_CONTENT_TYPE_KEY = "contentType";
    /**
     * Values of the contentType extra. Any value other than PROFILE_CONTENT_TYPE_RANK_USER, or no
     * extras at all, selects the signed-in user.
     */
    public static final int PROFILE_CONTENT_TYPE_CURRENT_USER = 0;
    public static final int PROFILE_CONTENT_TYPE_RANK_USER = 1;

    private static final int OP_GET_PROFILE = 0;
    private static final int OP_UPLOAD_PICTURE = 1;
    /**
     * These two are request codes for startActivityForResult and are matched in onActivityResult.
     * The other OP_ values identify async operations in the result callbacks.
     */
    private static final int OP_GET_IMAGE_FROM_CAMERA = 2;
    private static final int OP_GET_IMAGE_FROM_GALLERY = 3;
    private static final int OP_SAVE_TRACKING = 4;
    // endregion
    TopBarStyle6 topBar;
    ScrollView scrollAchievements;
    CustomCircularProgress progressBarBonusRound,progressRandomMatch,progressPlayoffs,progressInteractions;
    CustomBtnView btnConfigure;
    FrameLayout frameLoading;
    CustomTextView txtYourAchievements;

    // region Fields
    private int curretType = PROFILE_CONTENT_TYPE_CURRENT_USER;
    /**
     * Set while the media picker dialog is open, so back dismisses the dialog instead of closing
     * the screen; the dialog's dismiss listener clears it.
     */
    private boolean isOnImagePicker = false;
    /**
     * Set when a profile request starts and cleared in both the success and the error callback, so
     * GetProfile issues one request at a time.
     */
    private boolean isRequestingProfile = false;
    private boolean isUploadingPicture = false;

    // endregion
    final DialogDisplayer mediaPicker = new DialogDisplayer();
    /**
     * Bitmap of the most recently picked image. It is set in onActivityResult and cleared when an
     * upload fails or the activity is destroyed.
     */
    private Bitmap currentSelectedAvatar = null;
    /**
     * Created only by StartCurrentUserLoad; it stays null in the ranking mode, which is why each
     * cancel checks for null.
     */
    private ObjectAnimator loadingAnim = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);

        topBar = (TopBarStyle6)findViewById(R.id.topBar);
        topBar.getBtnRanking().setVisibility(View.GONE);
        topBar.getBtnBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        scrollAchievements = (ScrollView)findViewById(R.id.scrollAchievements);

        progressBarBonusRound = (CustomCircularProgress)findViewById(R.id.progressBarBonusRound);
        progressRandomMatch = (CustomCircularProgress)findViewById(R.id.progressRandomMatch);
        progressPlayoffs = (CustomCircularProgress)findViewById(R.id.progressPlayoffs);
        progressInteractions = (CustomCircularProgress)findViewById(R.id.progressInteractions);
        btnConfigure = (CustomBtnView)findViewById(R.id.btnConfigure);
        frameLoading = (FrameLayout)findViewById(R.id.frameLoading);

        txtYourAchievements = (CustomTextView)findViewById(R.id.txtYourAchievements);

        // check if we have parameter info or not
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            if (extras.containsKey(PROFILE_CONTENT_TYPE_KEY)) {

                int display = extras.getInt(PROFILE_CONTENT_TYPE_KEY);
                // The ranking mode needs the profileData, userName, userScore, userImageId and
                // userPosition extras, all supplied by the caller.
                if (display == PROFILE_CONTENT_TYPE_RANK_USER) {

                    curretType = PROFILE_CONTENT_TYPE_RANK_USER;
                    ProfileData profile = (ProfileData)extras.getSerializable("profileData");
                    String userName = extras.getString("userName");
                    int userScore = extras.getInt("userScore");
                    String image = extras.getString("userImageId");
                    int userPosition = extras.getInt("userPosition");
                    // Nothing is fetched in this mode; the screen is filled at once from the
                    // extras.
                    StartRankUserLoad(profile, userName, userScore, image, userPosition);

                } else {

                    StartCurrentUserLoad();
                }
            } else {

                StartCurrentUserLoad();
            }
        }else{

            StartCurrentUserLoad();
        }

    }

    @Override
    public void onResume(){

        super.onResume();
        // Refreshes the top bar with the signed-in user on every resume, including after returning
        // from ProfileActivity. A ranked user's bar keeps the values StartRankUserLoad set.
        if (curretType == PROFILE_CONTENT_TYPE_CURRENT_USER) {
            // The signed-in top bar is refreshed here because ProfileActivity may have changed the
            // picture or data while this screen was paused.
            topBar.UpdateTopBarInfo();
        }
    }

    void StartRankUserLoad(ProfileData profile, String userName, int userScore, String userImageId, int userPosition){
        // this is a user inside the ranking



        txtYourAchievements.setText(getString(R.string.achievements));

        scrollAchievements.setVisibility(View.VISIBLE);
        // No request runs in this mode, so the loader is hidden at once and the settings button is
        // removed.
        frameLoading.setVisibility(View.GONE);
        btnConfigure.setVisibility(View.GONE);


        ConfigureProfile(profile);

        topBar.getTxtCoins().setText(String.valueOf(profile.getCoins()));
        topBar.getTxtRanking().setText(String.valueOf(userPosition));
        topBar.getTxtScore().setText(String.valueOf(userScore));
        topBar.getTxtUserName().setText(userName);

        // An image id without "http" is treated as a file name on the app host: "abc.png" gets the
        // images folder prefix, while an id that already contains "http" is used unchanged.
        String url = ((userImageId.contains("http")) ? "" : "http://app-host.example/Content/images/");
        url += userImageId;

        Picasso.with(getApplicationContext())
                .load(url)
                .transform(new RoundImage()).into(topBar.getImgPortrait(), new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {

            }

            // If the remote image fails to load, the bundled default avatar is shown, rounded the
            // same way.
            @Override
            public void onError() {

                Picasso.with(getApplicationContext())
                        .load(R.drawable.avatar)
                        .transform(new RoundImage()).into(topBar.getImgPortrait());
            }
        });




    }
    void StartCurrentUserLoad(){

        txtYourAchievements.setText(getString(R.string.your_achievements));
        topBar.getTxtEditPicture().setVisibility(View.VISIBLE);
        topBar.getBtnEditPicture().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The static flag tells ProfileActivity to start the picture change once it opens.
                ProfileActivity.triggerPictureChange = true;
                Intent newIntent = new Intent(AchievementsActivity.this, ProfileActivity.class);
                startActivity(newIntent);

            }
        });

        scrollAchievements.setVisibility(View.GONE);
        // The content stays hidden and the loader visible until ConfigureProfile or CallError
        // replaces them.
        frameLoading.setVisibility(View.VISIBLE);


        // Loading animation
        loadingAnim = ObjectAnimator.ofFloat(frameLoading, "rotation", 0f, 360f);

        loadingAnim.setInterpolator(new LinearInterpolator());
        // Turns once every 2000 ms, without end, at a constant speed; it stops only in
        // ConfigureProfile or onDestroy.
        loadingAnim.setDuration(2000);
        loadingAnim.setRepeatCount(ObjectAnimator.INFINITE);
        loadingAnim.setRepeatMode(ObjectAnimator.RESTART);
        loadingAnim.start();

        btnConfigure.setVisibility(View.VISIBLE);
        btnConfigure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // The tracking operation is fired before ProfileActivity opens, and its result is
                // not handled in either callback.
                new AsyncOperation(AchievementsActivity.this, 40, OP_SAVE_TRACKING, AchievementsActivity.this, TRACKING.BTN_ID_PERFIL_VER_CONFIGURACOES).execute();

                CallSettings();
            }
        });


        // Runs last, after the loader and the buttons are set up, so a quick result can't be
        // overwritten by this setup.
        GetProfile();



    }

    @Override
    public void onBackPressed() {

        // While the picker is open, back only closes the dialog; the dismiss listener then clears
        // isOnImagePicker.
        if(isOnImagePicker){
            if(mediaPicker!=null) {
                mediaPicker.DismissDialog();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        currentSelectedAvatar = null;

        // The loader spins for ever unless cancelled, and it holds this activity.
        if (loadingAnim != null) {
            loadingAnim.cancel();
        }

    }

    void CallSettings(){

        Intent newIntent = new Intent(this, ProfileActivity.class);
        startActivity(newIntent);

    }

    void UploadPicture(String filePath){

        // A second upload request made while one is in flight is ignored. Both result callbacks
        // clear the flag.
        if(!isUploadingPicture) {

            isUploadingPicture = true;
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("sourceFile", filePath);
            new AsyncOperation(this, 33, OP_UPLOAD_PICTURE, this).execute(params);
        }
    }

    void CallMediaPickersDialog() {

        // The flag is set before the dialog is shown, so a back press during display is already
        // routed to the dialog.
        isOnImagePicker = true;

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("fullscreen", true);
        params.put("backgroundColor", R.color.colorLoginHalfTransparent);
        params.put("cancelable", true);

        mediaPicker.ShowDialog(this, R.layout.dialog_media_picker, params);

        FrameLayout btnChoosePicture = (FrameLayout) mediaPicker.getDialog().findViewById(R.id.btnChoosePicture);

        mediaPicker.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isOnImagePicker = false;
            }
        });

        // Only the gallery button is wired here. The gallery activity is started first, and then
        // the dialog is dismissed, which resets isOnImagePicker.
        btnChoosePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 CallPickImageFromGallery();
                 mediaPicker.DismissDialog();

            }
        });

    }
    void CallPickImageFromGallery(){

        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, OP_GET_IMAGE_FROM_GALLERY);
    }

    void CallPickImageFromCamera() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        startActivityForResult(takePictureIntent, OP_GET_IMAGE_FROM_CAMERA);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri selectedImage;
        String[] filePath;

        switch (requestCode) {

            case OP_GET_IMAGE_FROM_CAMERA:
                // The camera returns a thumbnail bitmap; save it to disk before uploading it.

                try {
                    // A cancelled capture or missing data only logs.
                    if (resultCode == Activity.RESULT_OK && data != null) {

                        boolean success = true;

                        Bundle extras = data.getExtras();
                        // If no "data" bitmap is returned, compress below throws inside the inner
                        // try, so the user sees the busy message and nothing is uploaded.
                        Bitmap imageBitmap = (Bitmap) extras.get("data");
                        currentSelectedAvatar = imageBitmap;

                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

                        // Delete if already exist
                        File delFile = new File(CONSTANTS.AVATAR_FILENAME+ CONSTANTS.AVATAR_FILENAME_EXTENSION);

                        if (delFile.exists()) {
                            delFile.delete();
                            UTILS.DebugLog(TAG, "file exist " + delFile + ",Bitmap= " + CONSTANTS.AVATAR_FILENAME);
                        }

                        // Save the bitmap as a PNG in the DCIM folder
                        File targetFile = new File(path,CONSTANTS.AVATAR_FILENAME+ CONSTANTS.AVATAR_FILENAME_EXTENSION);

                        // Try-with-resources closes the stream even when compress or flush throws.
                        try (OutputStream out = new FileOutputStream(targetFile)) {
                            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();

                        } catch (Exception e) {
                            success = false;
                            UTILS.DebugLog(TAG, e);
                        }

                        if(success){

                            // Now we upload the picture

                           UploadPicture(targetFile.getAbsolutePath());

                        }else{

                            Toast.makeText(getApplicationContext(), getString(R.string.error_server_busy), Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        UTILS.DebugLog(TAG, "Result not ok, or data is null");

                    }

                } catch (Exception e) {

                    UTILS.DebugLog(TAG,e);

                }

                break;

            case OP_GET_IMAGE_FROM_GALLERY:

                try {

                    if (resultCode == Activity.RESULT_OK && data != null) {


                        selectedImage = data.getData();
                        filePath = new String[]{MediaStore.Images.Media.DATA};
                        // Asks the media store for the file-system path column of the picked item,
                        // so the upload receives a plain file path.
                        Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                        String picturePath;
                        try {
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePath[0]);

                            picturePath = c.getString(columnIndex);
                        } finally {
                            // The cursor is closed even if reading the column fails; the outer
                            // catch then logs the failure.
                            c.close();
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        // The decoded bitmap is only kept in memory; the upload sends the file at
                        // picturePath.
                        currentSelectedAvatar = BitmapFactory.decodeFile(picturePath, options);
                        UTILS.DebugLog(TAG, "Picked Image from " + picturePath);

                        UploadPicture(picturePath);


                    } else {

                        UTILS.DebugLog(TAG, "Result not ok, or data is null");
                    }

                } catch (Exception e) {

                    UTILS.DebugLog(TAG, e);

                }

                break;

        }
    }

    void GetProfile(){

        if(!isRequestingProfile) {

            isRequestingProfile = true;
            new AsyncOperation(this, 32, OP_GET_PROFILE, this).execute();
        }
    }

    void ConfigureProfile(final ProfileData profile){

        // Each bar animates from 0 to its profile value over 2000 ms with deceleration; the four
        // animations start together.
        ObjectAnimator animBonusRound = ObjectAnimator.ofInt(progressBarBonusRound.getProgressBar(), "progress",0,profile.getBonusRound());


        animBonusRound.setDuration(2000);
        animBonusRound.setInterpolator(new DecelerateInterpolator());
        animBonusRound.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {


                // The label follows the interpolated fraction of the bar's own target. For a value
                // of 80, fraction 0.5 shows "40%" and fraction 0.99 truncates 79.2 to "79%"; the
                // last frame shows "80%".
                progressBarBonusRound.getTxtPercent().setText((int)(animation.getAnimatedFraction() * profile.getBonusRound()) +"%");

            }
        });


        animBonusRound.start();


        ObjectAnimator animRandomMatch = ObjectAnimator.ofInt(progressRandomMatch.getProgressBar(), "progress",0,profile.getRandomMatch());

        animRandomMatch.setDuration(2000);
        animRandomMatch.setInterpolator(new DecelerateInterpolator());
        animRandomMatch.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {


                progressRandomMatch.getTxtPercent().setText((int)(animation.getAnimatedFraction() * profile.getRandomMatch()) +"%");

            }
        });


        animRandomMatch.start();


        ObjectAnimator animPlayoffs = ObjectAnimator.ofInt(progressPlayoffs.getProgressBar(), "progress",0,profile.getPlayoffs());

        animPlayoffs.setDuration(2000);
        animPlayoffs.setInterpolator(new DecelerateInterpolator());
        animPlayoffs.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {


                progressPlayoffs.getTxtPercent().setText((int)(animation.getAnimatedFraction() * profile.getPlayoffs()) +"%");

            }
        });


        animPlayoffs.start();


        ObjectAnimator animInteractions = ObjectAnimator.ofInt(progressInteractions.getProgressBar(), "progress",0,profile.getInteractions());

        animInteractions.setDuration(2000);
        animInteractions.setInterpolator(new DecelerateInterpolator());
        animInteractions.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {


                progressInteractions.getTxtPercent().setText((int)(animation.getAnimatedFraction() * profile.getInteractions()) +"%");

            }
        });


        animInteractions.start();

        scrollAchievements.setVisibility(View.VISIBLE);
        // The content is revealed only after the animations start, and the endless loader is
        // stopped here so it doesn't keep running behind the content.
        frameLoading.setVisibility(View.GONE);
        if (loadingAnim != null) {
            loadingAnim.cancel();
        }


    }

    void CallError(){

        CallError(getString(R.string.error_an_error_has_occurred));

    }


    void CallError(String message){

        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

        // Any error routed here shows a toast and then leaves the screen for the main menu.
        CallMainMenu();


    }

    void CallMainMenu(){

        Intent newIntent = new Intent(this, MainMenuActivity.class);

        startActivity(newIntent);

        // Finishing removes this screen, so back from the main menu doesn't return to it.
        finish();

    }

    // region Async Requester

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {

        // Passes the result to handlerOp as a Bundle, so the callbacks below run on the thread
        // whose looper the handler was created on, not on the thread calling CallHandler.
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("opId", opId);
        bundle.putString("response", response.toString());
        bundle.putBoolean("success", success);

        msg.setData(bundle);

        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {

        switch (opId) {

            case OP_GET_PROFILE:

                isRequestingProfile = false;
                boolean canParseProfile = false;
                ProfileData profile = null;

                try {

                    // The profile counts as loaded only when "Object" is present, not JSON null,
                    // and parses to a non-null profile. Anything else, including a JSONException,
                    // goes to CallError and returns to the main menu.
                    if(response.has("Object") && response.get("Object")!=JSONObject.NULL){

                        profile = PARSER.parseProfile(response.getJSONObject("Object"));

                        if(profile!=null){

                            canParseProfile = true;

                        }

                    }

                }catch(JSONException e){

                    UTILS.DebugLog(TAG,e);

                }
                if(canParseProfile){

                    ConfigureProfile(profile);
                }else{

                    CallError(getString(R.string.error_could_not_load_profile));
                }


                break;

            case OP_UPLOAD_PICTURE:

                isUploadingPicture = false;

                try {

                    // A reply without a usable "Status" and "img" is treated as an error and
                    // returns to the main menu.
                    if(!response.has("Status") || response.get("Status")==JSONObject.NULL || !response.has("img") || response.get("img")==JSONObject.NULL){

                        CallError(getString(R.string.error_could_not_upload_picture));

                    }else{

                        // A Status other than 200, or an empty img, leaves the stored image
                        // unchanged and shows no message.
                        if(response.getInt("Status")==200){
                            String img = response.getString("img");

                            if(img.length()>0){

                                UserInformation.getUserData().setImage(img);

                                // Stores the updated user data as JSON under "autologin_data", so
                                // the new image is kept for later sessions.
                                prefs.put("autologin_data", UserInformation.getUserData().toJSON().toString());

                                // Refreshing the top bar shows the new picture, which is read from
                                // the updated user data.
                                topBar.UpdateTopBarInfo();
                                Toast.makeText(getApplicationContext(), getString(R.string.photo_uploaded_successfuly), Toast.LENGTH_SHORT).show();
                            }

                        }

                    }

                }catch(JSONException e){

                    UTILS.DebugLog(TAG,e);

                }


                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject errorResponse) {

        switch (opId) {

            case OP_GET_PROFILE:

                isRequestingProfile = false;
                // A failed profile request leaves no content to show, so the user is sent to the
                // main menu.
                CallError(getString(R.string.error_could_not_load_profile));

                break;

            case OP_UPLOAD_PICTURE:

                // A failed upload keeps the user on this screen: it drops the picked bitmap,
                // clears the upload flag so a new upload can start, and shows a toast.
                currentSelectedAvatar = null;
                isUploadingPicture = false;
                Toast.makeText(getApplicationContext(), getString(R.string.error_server_busy) , Toast.LENGTH_SHORT).show();

                break;
        }
    }

    /**
     * Created together with the activity, so it is bound to the main thread's looper, where the
     * result callbacks change views.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            int opId;
            JSONObject response;
            boolean success;

            try {

                opId = msg.getData().getInt("opId");
                // If the response string can't be parsed back into JSON, the message is logged and
                // dropped, so neither callback runs and any in-flight flag stays set.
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
    // endregion
}
