/*
 * A ViewPager page transformer that holds each page in place while its newsContainer slides with
 * the swipe and its picture and title shrink and fade. For a page within one width of centre, the
 * page is shifted against its position and the container by it. The picture and title then get an
 * alpha and scale of 1 − 2·|position|. Pages further away are left unchanged.
 */
package views;

import android.support.v4.view.ViewPager;
import android.view.View;

import br.com.jalmevex.SportsMatch.R;

public class CustomNewsPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        View newsContainer = view.findViewById(R.id.newsContainer);
        View imgNewsPicture = view.findViewById(R.id.imgNewsPicture);
        View txtNewsTitle = view.findViewById(R.id.txtNewsTitle);

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
        } else if (position <= 0) { // [-1,0]
            // Example: width 1000 and position -0.25 shift the page by 250 and the container by
            // -250, and give an alpha and scale of 0.5. Both values reach 0 at position -0.5.
            view.setTranslationX(pageWidth * -position);

            if(newsContainer != null){
                newsContainer.setTranslationX(pageWidth * position);
            }

            if(imgNewsPicture != null){
                imgNewsPicture.setAlpha(2 * position + 1);
                imgNewsPicture.setScaleX(2 * position + 1);
                imgNewsPicture.setScaleY(2 * position + 1);
            }

            if(txtNewsTitle != null){
                txtNewsTitle.setAlpha(2 * position + 1);
                txtNewsTitle.setScaleX(2 * position + 1);
                txtNewsTitle.setScaleY(2 * position + 1);
            }
        } else if (position <= 1) {   // (0,1]
            view.setTranslationX(pageWidth * -position);

            if(newsContainer != null){
                newsContainer.setTranslationX(pageWidth * position);
            }

            if(imgNewsPicture != null){
                // Mirrors the left case: position 0.25 gives 0.5, and position 0.5 gives 0.
                imgNewsPicture.setAlpha(1 - 2 * position);
                imgNewsPicture.setScaleX(1 - 2 * position);
                imgNewsPicture.setScaleY(1 - 2 * position);
            }

            if(txtNewsTitle != null){
                txtNewsTitle.setAlpha(1 - 2 * position);
                txtNewsTitle.setScaleX(1 - 2 * position);
                txtNewsTitle.setScaleY(1 - 2 * position);
            }
        } else {
            // This page is way off-screen to the right.
        }
    }
}
