/*
 * Shows a live camera preview, takes one still picture and hands the saved file to
 * CameraPhotoPickerActivity. The SurfaceHolder callbacks drive the camera: surfaceCreated opens a
 * front or back camera according to the static isFront, surfaceChanged picks a picture size,
 * starts the preview and sets camCondition, and surfaceDestroyed releases it. TakePicture only
 * fires while camCondition is true, and the JPEG bytes go to AsyncGetCameraImage together with
 * currentRotation. Its callback reopens the camera and posts the outcome to the Handler, which
 * swaps the buttons. Switching camera or retaking recreates the whole activity, and the
 * orientation listener keeps currentRotation and the icon rotations in step with the device.
 */
package br.com.jalmevex.SportsMatch;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import utils.CustomAppCompatActivity;
import utils.UTILS;

public class CameraActivity extends CustomAppCompatActivity implements SurfaceHolder.Callback {
    /**
     * Request code for the picker opened by CallCameraPhotoPickerForResult; onActivityResult
     * forwards only results with this code.
     */
    public static final int OP_RESULT = 0;

    /**
     * Values expected in the "id" intent extra; SCREEN_NONE (0) is what remains when the extra is
     * missing, and it makes onCreate show an error and finish.
     */
    public static final int SCREEN_NONE = 0;
    public static final int SCREEN_PROFILE = 1;
    public static final int SCREEN_CONTACT_US = 2;
    public static final int SCREEN_WALL = 3;
    public static final int SCREEN_VISIBILITY = 4;

    private int currentScreen = SCREEN_NONE;

    /************************STATICS***************************/
    public static boolean isFront = false;
    /************************STATICS***************************/

    /************************Variables*************************/
    private OrientationListener orientationListener;
    /**
     * Read by surfaceChanged to orient the picture size bound and passed to AsyncGetCameraImage
     * with each shot; only the OrientationListener changes it.
     */
    private CameraRotation currentRotation = CameraRotation.Portrait;
    private SurfaceHolder surfaceHolder;
    /**
     * True only while a preview is running; it gates TakePicture and tells surfaceChanged and
     * ClearCamera whether the preview must be stopped.
     */
    private boolean camCondition;

    public enum CameraRotation
    {
        Portrait,
        ReversePortrait,
        Landscape,
        ReverseLandscape
    }
    /************************Variables**************************/

    /************************Layout Elements********************/
    private SurfaceView cameraPreview;
    private RelativeLayout btnSwitchCamera, btnTakePicture, btnNewPicture,btnAccept;
    ImageView imgCamera;
    /************************Layout Elements********************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        camCondition = false;

        //STARTING ORIENTATION LISTENER (To handle rotation)
        orientationListener = new OrientationListener(this);

        //getting elements from UI
        cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);
        btnSwitchCamera = (RelativeLayout) findViewById(R.id.btnSwitchCamera);
        btnTakePicture = (RelativeLayout) findViewById(R.id.btnTakePicture);
        btnNewPicture = (RelativeLayout) findViewById(R.id.btnNewPicture);
        btnAccept = (RelativeLayout) findViewById(R.id.btnAccept);

        //setting button states
        imgCamera = (ImageView) findViewById(R.id.imgCamera);
        // Starts in capture mode: take and switch are shown, retake and accept stay hidden until a
        // picture succeeds.
        btnNewPicture.setVisibility(View.GONE);
        btnAccept.setVisibility(View.GONE);
        btnTakePicture.setVisibility(View.VISIBLE);
        btnSwitchCamera.setVisibility(View.VISIBLE);

        //getting Intent params
        Bundle b = this.getIntent().getExtras();
        if(b != null && b.containsKey("id")){
            currentScreen = b.getInt("id");
        }
        if(currentScreen == SCREEN_NONE){
            Toast.makeText(getApplicationContext(),R.string.error_an_error_has_occurred,Toast.LENGTH_SHORT).show();
            finish();
        }

        //registering events
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Profile, wall and visibility screens open the picker for a result, so the chosen
                // path comes back through onActivityResult; contact-us opens it and finishes
                // without waiting.
                switch (currentScreen){
                    case SCREEN_PROFILE:
                    case SCREEN_WALL:
                    case SCREEN_VISIBILITY:
                        CallCameraPhotoPickerForResult(fullPath);
                        break;

                    case SCREEN_CONTACT_US:
                        CallCameraPhotoPicker(fullPath);
                        break;

                    default:
                        Toast.makeText(getApplicationContext(),R.string.error_an_error_has_occurred,Toast.LENGTH_SHORT).show();
                        finish();
                }

            }
        });

        btnNewPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The discarded picture is deleted before the retake, so each retake leaves at
                // most one saved file behind.
                if (fullPath != null && !fullPath.isEmpty()) {
                    try {
                        File f = new File(fullPath);
                        if (f.exists())
                            f.delete();
                    } catch (Exception e) {
                        UTILS.DebugLog(TAG, e);
                    }
                }
                // recreate() tears the activity down, so surfaceDestroyed releases the camera and
                // the new instance rebuilds the preview and the initial button states.
                recreate(); //recreating activity to setup camera and reset ui status
                camCondition = false;
            }
        });

        btnTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakePicture();
            }
        });

        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFront is static, so the flipped value survives recreate() and the new
                // instance's StartCamera opens the camera facing the other way.
                isFront = !isFront;
                recreate(); //recreating activity to setup camera and reset ui status
                camCondition = false;
            }
        });


        //SetUp surface holder to use camera
        surfaceHolder = cameraPreview.getHolder();
        getWindow().setFormat(PixelFormat.UNKNOWN);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        // From here the surface lifecycle, not onCreate, opens and configures the camera.
        surfaceHolder.addCallback(this);
    }

    /*SETTING UP CAMERA EVENT CALLBACK */
    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
           new AsyncGetCameraImage(CameraActivity.this, currentRotation, data,camera,new AsyncGetCameraImage.IAsyncCameraCallback() {
               @Override
               public void OnFinish(boolean success,String fullPath) {
                   // Calling these directly runs ClearCamera then StartCamera, which reopens the
                   // camera; camCondition stays false until surfaceChanged runs again.
                   surfaceDestroyed(surfaceHolder);
                   surfaceCreated(surfaceHolder);

                   //ends in the handler
                   final Bundle b = new Bundle();
                   b.putBoolean("success", success);
                   b.putString("fullPath",fullPath);
                   // The result goes through the Handler as a Bundle with "success" and "fullPath"
                   // keys, which handleMessage reads back.
                   final Message msg = new Message();
                   msg.setData(b);
                   handler.sendMessage(msg);
               }
           }).execute();
        }
    };

    /**
     * The Handler is created with the activity and uses the looper of the thread that creates it,
     * so handleMessage runs there and changes the views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            final Bundle b = message.getData();
            final boolean success = b.getBoolean("success");
            // Stored in the field so the accept and retake buttons use the path of the latest
            // picture.
            fullPath = b.getString("fullPath");
            if(success){
                btnNewPicture.setVisibility(View.VISIBLE);
                btnTakePicture.setVisibility(View.GONE);
                btnAccept.setVisibility(View.VISIBLE);
                btnSwitchCamera.setVisibility(View.GONE);
            }else{
                Toast.makeText(getApplicationContext(), R.string.error_an_error_has_occurred,Toast.LENGTH_SHORT).show();
                finish();//leave activity if fail to get an image
            }
            return false;
        }
    });

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED with an empty intent, so the caller gets no path.
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    String fullPath = "";
    /**
     * Returns the given path under "fullPath" as RESULT_OK and closes.
     */
    void ReturnIntentResult(String fullPath){
        Intent resultIntent = new Intent();
        Bundle data = new Bundle();
        data.putString("fullPath",fullPath);
        resultIntent.putExtras(data);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Starts the picker with the path and finishes at once; the picker's result then goes to
     * whatever activity is below this one.
     */
    void CallCameraPhotoPicker(String fullPath){
        //sending result to photo picker
        Intent intent = new Intent(this,CameraPhotoPickerActivity.class);
        Bundle b = new Bundle();
        b.putString("fullPath",fullPath);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    //sending result to photo picker
    void CallCameraPhotoPickerForResult(String fullPath){
        Intent intent = new Intent(this,CameraPhotoPickerActivity.class);
        Bundle b = new Bundle();
        b.putString("fullPath",fullPath);
        // "hideInput" is sent as true on this path; whatever the picker returns is copied to this
        // activity's own result in onActivityResult.
        b.putBoolean("hideInput",true);
        intent.putExtras(b);
        startActivityForResult(intent,OP_RESULT);
    }

    public void TakePicture() {
        // camCondition is true only after surfaceChanged has started the preview, so taps before
        // then do nothing. It is cleared here, so taps while the picture is being taken do
        // nothing either.
        if (camCondition) {
            camCondition = false;
            // Only the JPEG callback is given; shutter, raw and postview are null.
            camera.takePicture(null, null, null, mPictureCallback);
        }
    }

    //return from photo picker after selecting or rotating
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode){
            case OP_RESULT:
            {
                Intent resultIntent = new Intent();
                // Copies the picker's extras, including its "fullPath", and its result code to
                // this activity's caller, then closes.
                resultIntent.putExtras(data);
                setResult(resultCode, resultIntent);
                finish();
            }
                break;
            default:
                break;
        }
    }

    /*SETTING UP CAMERA TO WORK WITH SURFACE */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        StartCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A running preview is stopped before the parameters change, then restarted below.
        if (camCondition) {
            camera.stopPreview();
            camCondition = false;
        }
        if(camera != null){
            try {
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
                if (sizes != null && !sizes.isEmpty()) {
                    Camera.Size size = null;
                    // Takes the first listed size inside the bound, in the camera's order.
                    // Example: landscape with sizes 1280x960 then 1024x768 picks 1024x768 (width ≤
                    // 1024, height ≤ 800); in portrait the bound is swapped, so 1024x768 fails
                    // (width > 800) and a later 640x480 would be chosen. If nothing fits, the
                    // camera's current size is kept.
                    for (Camera.Size s : sizes) {
                        if (currentRotation == CameraRotation.Landscape || currentRotation == CameraRotation.ReverseLandscape) {
                            if (s.width <= 1024 && s.height <= 800) {
                                size = s;
                                break;
                            }
                        } else {
                            if (s.height <= 1024 && s.width <= 800) {
                                size = s;
                                break;
                            }
                        }
                    }
                    if (size != null)
                        parameters.setPictureSize(size.width, size.height);
                }

                camera.setParameters(parameters);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                camCondition = true;
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.error_an_error_has_occurred,Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ClearCamera();
    }

    /*CAMERA CODE */
    private Camera camera;
    /**
     * Releases any open camera first. With more than one camera it opens the first whose facing
     * matches isFront; with one camera, or if no match opened, it falls back to Camera.open().
     */
    void StartCamera(){
        ClearCamera();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        if(cameraCount > 1) {
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && isFront || cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !isFront) {
                    try {
                        camera = Camera.open(camIdx);
                        break;
                    } catch (RuntimeException e) {
                        UTILS.DebugLog(TAG, "Camera failed to open: " + e.getLocalizedMessage());
                    }
                }
            }
        }
        if(camera == null){
            camera = Camera.open();
        }

        // Display orientation is fixed at 90 degrees for the portrait preview, whatever
        // currentRotation is.
        camera.setDisplayOrientation(90);
    }

    @Override
    protected void onDestroy() {
        ClearCamera();
        camCondition = false;
        super.onDestroy();
    }

    /**
     * camera is nulled after release, so repeated calls, such as surfaceDestroyed followed by
     * onDestroy, do nothing the second time.
     */
    void ClearCamera(){
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            camCondition = false;
        }
    }

    /*SETTING UP ORIENTATION LISTENER*/
    @Override
    protected void onStart() {
        // The listener only runs between onStart and onStop.
        orientationListener.enable();
        super.onStart();
    }

    @Override
    protected void onStop() {
        orientationListener.disable();
        super.onStop();
    }

    //ORIENAITION CALLBACK
    private class OrientationListener extends OrientationEventListener {

        /**
         * State codes for the last applied orientation, kept in rotation so each change touches
         * the views only once.
         */
        final int ROTATION_0 = 1;
        final int ROTATION_90 = 2;
        final int ROTATION_180 = 3;
        final int ROTATION_270 = 4;

        /**
         * Starts at 0, which is none of the ROTATION_* values (ROTATION_0 is 1), so the first
         * reading near 0 degrees, or an unknown reading (-1), still applies portrait.
         */
        private int rotation = 0;

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Readings from 35 to 325 degrees, or any reading while already portrait, are matched
            // against three bands; a reading outside that range (below 35, above 325, or -1) from
            // a non-portrait state snaps back to portrait. Gaps between bands keep the current
            // state. Example: in landscape, a reading of 320 changes nothing, and 330 switches to
            // portrait.
            if(orientation >= 35 && orientation <= 325 || rotation == ROTATION_0){
                // Near 180 degrees the device is upside down, so the icons turn 180 and the state
                // becomes ReversePortrait.
                if(orientation > 145 && orientation < 215){
                    if(rotation != ROTATION_180){
                        rotation = ROTATION_180;

                        imgCamera.setRotation(180f);
                        btnSwitchCamera.setRotation(180f);

                        currentRotation = CameraRotation.ReversePortrait;
                    }
                }else if(orientation > 55 && orientation < 125){
                    if(rotation != ROTATION_270){
                        rotation = ROTATION_270;

                        imgCamera.setRotation(270f);
                        btnSwitchCamera.setRotation(270f);

                        currentRotation = CameraRotation.ReverseLandscape;
                    }
                }else if (orientation > 235 && orientation < 305) {
                    if(rotation != ROTATION_90){
                        rotation = ROTATION_90;

                        imgCamera.setRotation(90f);
                        btnSwitchCamera.setRotation(90f);

                        currentRotation = CameraRotation.Landscape;
                    }
                }
            }else{ //PORTRAIT (NORMAL)
                rotation = ROTATION_0;

                imgCamera.setRotation(0f);
                btnSwitchCamera.setRotation(0f);

                currentRotation = CameraRotation.Portrait;
            }
        }
    }
}
