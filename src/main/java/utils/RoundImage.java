package utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops a picture to a circle (the centred square of the picture,
 * transparent outside the circle).
 */
public class RoundImage implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = CircleTransform.cropToCircle(source, Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "RoundImage";
    }
}
