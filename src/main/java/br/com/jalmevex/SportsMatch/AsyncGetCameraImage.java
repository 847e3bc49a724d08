/*
 * Decodes a captured camera frame, rotates it to match the screen orientation and the camera in
 * use, and writes it as a PNG under the app's Pictures folder on external storage. A
 * non-cancelable progress dialog is shown in onPreExecute and dismissed when the work ends. The
 * caller learns the outcome through IAsyncCameraCallback.OnFinish, which receives the saved path,
 * or an empty string when saving failed.
 */
package br.com.jalmevex.SportsMatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.UTILS;

class AsyncGetCameraImage extends AsyncTask<Void, Void, Boolean> {
    private Activity activity;
    private CameraActivity.CameraRotation currentRotation;
    /**
     * Raw picture bytes as handed over by the camera; they are decoded in doInBackground.
     */
    private byte[] data;
    private Camera camera;
    private IAsyncCameraCallback callback;
    private ProgressDialog dialog;

    public AsyncGetCameraImage(Activity activity, CameraActivity.CameraRotation currentRotation, byte[] data, Camera camera, IAsyncCameraCallback callback) {
        this.activity = activity;
        this.currentRotation = currentRotation;
        this.data = data;
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Showing progress dialog.
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setMessage(activity.getString(R.string.loading));
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // Stays empty unless the file is written, and only then is it passed to the callback.
        String picturePath = "";

        boolean success = false;

        try {
            Bitmap bitmap_in = BitmapFactory.decodeByteArray(data, 0, data.length);

            boolean exists = true;

            File picturesDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_name) + "/Pictures/");

            // If the folder is missing and mkdirs fails, exists becomes false, nothing is written,
            // and the callback gets success false.
            if (!picturesDir.exists())
                exists = picturesDir.mkdirs();

            if (exists) {
                String filepath = Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_name) + "/Pictures/";
                // Each file is named after the current time in milliseconds followed by .png.
                picturePath = filepath + System.currentTimeMillis() + ".png";

                FileOutputStream fos = new FileOutputStream(picturePath);

                // The rotation depends on both the orientation and CameraActivity.isFront. For
                // example, in the default case the rear camera turns the image 90 degrees and the
                // front camera 270, while Landscape rotates only front shots (90) and
                // ReverseLandscape only rear shots (180).
                switch (currentRotation) {
                    case Landscape:
                        if (CameraActivity.isFront)
                            bitmap_in = UTILS.rotateImage(bitmap_in, 90);

                        break;
                    case ReverseLandscape:
                        if (!CameraActivity.isFront)
                            bitmap_in = UTILS.rotateImage(bitmap_in, 180);

                        break;
                    case ReversePortrait:
                        bitmap_in = UTILS.rotateImage(bitmap_in, CameraActivity.isFront ? 180 : 270);
                        break;
                    default:
                        bitmap_in = UTILS.rotateImage(bitmap_in, CameraActivity.isFront ? 270 : 90);
                }

                // Compressed as PNG at quality 100; PNG ignores the quality value, so the output
                // is lossless.
                byte[] bitmap_data = toByteArray(bitmap_in);

                try {
                    fos.write(bitmap_data);
                } finally {
                    // The stream is closed even if write throws; the IOException then reaches the
                    // outer catch and success stays false.
                    fos.close();
                }

                success = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // OnFinish is called here on the background thread, before onPostExecute. The dialog is
        // dismissed first so it is gone by the time the caller reacts.
        if (callback != null) {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();

                dialog = null;
            }

            callback.OnFinish(success, success ? picturePath : "");
        }

        // The return value is not used; onPostExecute only cleans up the dialog.
        return null;
    }

    public interface IAsyncCameraCallback {
        void OnFinish(boolean success, String imagePath);
    }

    private byte[] toByteArray(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

        return stream.toByteArray();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Repeats the dismissal for the case where no callback was given, since doInBackground
        // closes the dialog only when callback is non-null.
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();

            dialog = null;
        }
    }
}
