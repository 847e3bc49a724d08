/*
 * Shows the photo named by the "fullPath" extra, lets the user turn it in quarter turns, and
 * returns a path as RESULT_OK when closed. Turns are counted modulo 4 in rotationCount. On close,
 * a nonzero count makes ReturnResult copy the file into the cache directory, rotate the copy by
 * rotationCount × 90 degrees and return the copy's path, leaving the original file unchanged. Back
 * returns RESULT_CANCELED, and a missing extra or file shows an error and closes.
 */
package br.com.jalmevex.SportsMatch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;

import utils.CustomAppCompatActivity;
import utils.UTILS;

public class CameraPhotoPickerActivity extends CustomAppCompatActivity {

    String fullPath = "";

    /**
     * Quarter turns applied by the user, kept in 0..3.
     */
    int rotationCount = 0;

    ImageView imgPortrait,btnRotate,btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_photo_picker);

        imgPortrait = (ImageView) findViewById(R.id.imgPortrait);
        btnRotate = (ImageView) findViewById(R.id.btnRotate);
        btnClose = (ImageView) findViewById(R.id.btnClose);

        Bundle b = this.getIntent().getExtras();
        // No extras, no "fullPath" key, or a path with no file each end in the same error toast
        // and finish.
        if (b != null ) {
            if(b.containsKey("fullPath")) {
                fullPath = b.getString("fullPath");
                File f = new File(fullPath);
                if (f.exists()) {
                    Picasso.with(this).load(f).into(imgPortrait);
                    btnRotate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RotatePicture();
                        }
                    });

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReturnResult(fullPath);
                        }
                    });
                }else{
                    Toast.makeText(getApplication(),R.string.error_loading_media,Toast.LENGTH_SHORT).show();
                    finish();
                }
            }else {
                Toast.makeText(getApplication(), R.string.error_loading_media, Toast.LENGTH_SHORT).show();
                finish();
            }
        }else{
            Toast.makeText(getApplication(), R.string.error_loading_media, Toast.LENGTH_SHORT).show();
            finish();
        }
    }



    private boolean isRotating = false;
    void RotatePicture() {
        // Taps during the 500 ms animation are ignored, so rotationCount counts only turns the
        // view actually performs.
        if (!isRotating) {
            isRotating = true;

            // Animates from the view's current angle, so the view angle keeps growing (90, 180,
            // 270, 360, ...) while rotationCount wraps.
            ObjectAnimator rotate = ObjectAnimator.ofFloat(imgPortrait, "rotation", imgPortrait.getRotation(), imgPortrait.getRotation() + 90f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(500);

            rotate.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isRotating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    isRotating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            rotate.start();

            // Example: five taps leave rotationCount at 1 while the view shows 450 degrees, which
            // looks the same as 90.
            rotationCount++;
            if (rotationCount >= 4)
                rotationCount = 0;
        }
    }

    @Override
    public void onBackPressed() {
        Cancel();
    }

    void Cancel() {
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    void ReturnResult(String media) {
        // With no net rotation the original path is returned as is, without copying or
        // re-encoding.
        if(rotationCount > 0){
            try {
                final File originalFile = new File(media);
                final File outputDir = getCacheDir(); // context being the Activity pointer
                // The rotated image is written to a temporary copy in the cache directory, so the
                // original file is never overwritten.
                final File dstFile = File.createTempFile("temp", ".jpg", outputDir);
                UTILS.CopyFile(originalFile,dstFile);
                final String dstPath = dstFile.getPath();

                Bitmap bitmap = BitmapFactory.decodeFile(dstPath);
                // Example: rotationCount 3 rotates the bitmap by 270 degrees before it is saved as
                // JPEG at quality 100.
                bitmap = UTILS.rotateImage(bitmap,rotationCount*90);
                FileOutputStream out = new FileOutputStream(dstPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                media = dstPath;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        Intent resultIntent = new Intent();
        Bundle data = new Bundle();
        data.putString("fullPath",media);
        resultIntent.putExtras(data);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
