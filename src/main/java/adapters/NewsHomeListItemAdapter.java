/*
 * Binds NewsHomeData items into news cards. An item marked as the last page becomes a "see all
 * news" card with a diagonal gradient. Other items show a Picasso-loaded picture or, for a video,
 * a frame extracted on a background thread and cached on the item with setImageBitmap. The holder
 * remembers its bound item and spinner, so rebinding a reused row cancels the earlier load and
 * ignores late extraction results for the old item. Taps go to IOnHomeNewsInteraction: OnCallNews
 * for the last-page card and OnCallNewsHighlighted with the news id for the others.
 */
package adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.jalmevex.SportsMatch.R;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import data.NewsHomeData;

import java.util.ArrayList;
import java.util.List;

import utils.UTILS;

import views.CustomTextView;

public class NewsHomeListItemAdapter extends ArrayAdapter<NewsHomeData> {

    /**
     * Tag passed to UTILS.DebugLog when frame extraction fails.
     */
    private static final String TAG = "NewsHomeListItemAdapter";

    int layoutResourceId;
    Activity context;
    List<NewsHomeData> data = new ArrayList<NewsHomeData>();
    IOnHomeNewsInteraction callback;

    /**
     * The context is typed as Activity, so getView gets the layout inflater without a cast.
     */
    public NewsHomeListItemAdapter(Activity context, int layoutResourceId, List<NewsHomeData> data, IOnHomeNewsInteraction callback) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        NewsHomeListItemHolder holder;

        if(row == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new NewsHomeListItemHolder();
            holder.newsContainer = (RelativeLayout) row.findViewById(R.id.newsContainer);
            holder.frameLoading = (FrameLayout) row.findViewById(R.id.frameLoading);
            holder.imgLoading = (ImageView) row.findViewById(R.id.imgLoading);
            holder.frameError = (FrameLayout) row.findViewById(R.id.frameError);

            holder.imgNewsPicture = (ImageView) row.findViewById(R.id.imgNewsPicture);

            holder.frameVid = (FrameLayout) row.findViewById(R.id.frameVid);
            holder.vidNewsPicture = (ImageView) row.findViewById(R.id.vidNewsPicture);
            holder.imgPlayArrow = (ImageView) row.findViewById(R.id.imgPlayArrow);

            holder.txtNewsTitleInner = (CustomTextView) row.findViewById(R.id.txtNewsTitleInner);
            holder.txtNewsTitleOutter = (CustomTextView) row.findViewById(R.id.txtNewsTitleOutter);

            row.setTag(holder);
        }
        else
        {
            holder = (NewsHomeListItemHolder)row.getTag();
        }

        if(data == null || data.size() == 0 || position >= data.size()) {
            row = null;
        } else {

            final NewsHomeData newsHomeData = data.get(position);
            final NewsHomeListItemHolder finalHolder = holder;

            // The click listener is set only when there is a callback. The last-page check runs at
            // tap time, against the item bound when the listener was set.
            if (callback != null) {
                finalHolder.newsContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (newsHomeData.isLastPage()) {
                            callback.OnCallNews();
                        } else {
                            callback.OnCallNewsHighlighted(newsHomeData.getIdNoticia());
                        }
                    }
                });
            }

            // Both the drawable and the bitmap are cleared, and the previous item's pending
            // download and spinner are stopped, so a recycled row does not show the previous
            // item's picture during the new load.
            finalHolder.item = newsHomeData;
            Picasso.with(context).cancelRequest(finalHolder.imgNewsPicture);
            if (finalHolder.loading != null) finalHolder.loading.cancel();
            finalHolder.imgNewsPicture.setImageDrawable(null);
            finalHolder.imgNewsPicture.setImageBitmap(null);

            // For the last-page card, the picture view carries the gradient. The outer title is
            // INVISIBLE, so it keeps its space, and the inner title shows the localized "see all
            // news" text in capitals.
            if (newsHomeData.isLastPage()) {

                finalHolder.imgNewsPicture.setVisibility(View.VISIBLE);
                finalHolder.frameVid.setVisibility(View.GONE);

                finalHolder.txtNewsTitleInner.setText(context.getString(R.string.see_all_news));
                finalHolder.txtNewsTitleInner.setAllCaps(true);
                finalHolder.txtNewsTitleOutter.setVisibility(View.INVISIBLE);

                // The gradient runs from colorLoginFirst at the top left to colorLoginSecond at
                // the bottom right, with corner radius size_20. Its intrinsic size is size_270 by
                // size_145 in pixels.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColors(new int[]{ContextCompat.getColor(context, R.color.colorLoginFirst), ContextCompat.getColor(context, R.color.colorLoginSecond)});
                gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
                gradientDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.size_20));
                gradientDrawable.setSize((int)context.getResources().getDimension(R.dimen.size_270),
                        (int)context.getResources().getDimension(R.dimen.size_145));
                finalHolder.imgNewsPicture.setImageDrawable(gradientDrawable);

            } else {

                // The loading spinner rotates imgLoading once every 2 s and repeats until the row
                // is bound again.
                final ObjectAnimator loading = ObjectAnimator.ofFloat(finalHolder.imgLoading, "rotation", 0f, 360f);
                loading.setInterpolator(new LinearInterpolator());
                loading.setDuration(2000);
                loading.setRepeatCount(ObjectAnimator.INFINITE);
                loading.setRepeatMode(ObjectAnimator.RESTART);
                loading.start();
                // The animator is kept in the holder so the next bind of this row can cancel it.
                finalHolder.loading = loading;

                finalHolder.frameLoading.setVisibility(View.VISIBLE);
                finalHolder.imgLoading.setVisibility(View.VISIBLE);
                finalHolder.frameError.setVisibility(View.GONE);

                finalHolder.txtNewsTitleInner.setText("");
                finalHolder.txtNewsTitleOutter.setVisibility(View.VISIBLE);
                // The outer title shows the item's title, and the inner one is cleared because it
                // is only used by the last-page card.
                finalHolder.txtNewsTitleOutter.setText(data.get(position).getTitulo());

                // An empty image name shows neither picture nor video, so the loading frame and
                // spinner stay up. A null name throws NullPointerException here.
                if (newsHomeData.getImage().length() > 0) {

                    finalHolder.imgNewsPicture.setDrawingCacheEnabled(true);

                    if (UTILS.isImage(newsHomeData.getImage())) {

                        // The first card gets a left padding of margin_10. The others get a left
                        // padding copied from the right padding, so a right padding of 8 px gives
                        // 8 px on both sides.
                        if (position == 0) {
                            int px = (int) context.getResources().getDimension(R.dimen.margin_10);
                            finalHolder.imgNewsPicture.setPadding(
                                    px,
                                    finalHolder.imgNewsPicture.getPaddingTop(),
                                    finalHolder.imgNewsPicture.getPaddingRight(),
                                    finalHolder.imgNewsPicture.getPaddingBottom());
                        } else {
                            finalHolder.imgNewsPicture.setPadding(
                                    finalHolder.imgNewsPicture.getPaddingRight(),
                                    finalHolder.imgNewsPicture.getPaddingTop(),
                                    finalHolder.imgNewsPicture.getPaddingRight(),
                                    finalHolder.imgNewsPicture.getPaddingBottom());
                        }

                        finalHolder.imgNewsPicture.setVisibility(View.VISIBLE);
                        finalHolder.frameVid.setVisibility(View.GONE);

                        // A bitmap already stored on the item is shown directly. Otherwise Picasso
                        // loads the image at high priority, bypassing the memory cache, and shows
                        // spinner_loading on error.
                        if (newsHomeData.getImageBitmap() == null)  {

                            Picasso.with(context)
                                    .load("http://media.example/Content/images/" + newsHomeData.getImage())
                                    .priority(Picasso.Priority.HIGH)
                                    .error(R.drawable.spinner_loading)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .into(finalHolder.imgNewsPicture);

                        } else {
                            finalHolder.imgNewsPicture.setImageBitmap(newsHomeData.getImageBitmap());
                        }

                    } else {

                        finalHolder.frameVid.setVisibility(View.VISIBLE);
                        finalHolder.imgNewsPicture.setVisibility(View.GONE);
                        finalHolder.imgPlayArrow.setVisibility(View.GONE);

                        // With no cached frame, extraction runs off the main thread. getView is
                        // called by the list on the main thread, so this Handler delivers its
                        // message there.
                        if (newsHomeData.getImageBitmap() == null) {

                            // Shows the extracted video frame, or the error frame if extraction
                            // failed, unless the row now shows another item
                            final Handler updateNewsHandler = new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message message) {

                                    // Identity comparison detects that the reused row now shows
                                    // another item, and the result is dropped. The bitmap stays on
                                    // the item for its next bind.
                                    if (finalHolder.item != newsHomeData) {
                                        return false;
                                    }

                                    // A non-null bitmap shows the frame and play arrow. A null one
                                    // means extraction failed and shows the error frame instead.
                                    if (newsHomeData.getImageBitmap() != null) {

                                        finalHolder.vidNewsPicture.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                finalHolder.vidNewsPicture.setImageBitmap(newsHomeData.getImageBitmap());
                                                finalHolder.frameLoading.setVisibility(View.GONE);
                                                finalHolder.frameError.setVisibility(View.GONE);
                                                finalHolder.imgPlayArrow.setVisibility(View.VISIBLE);
                                            }
                                        });

                                    } else {

                                        finalHolder.frameLoading.setVisibility(View.GONE);
                                        finalHolder.frameError.setVisibility(View.VISIBLE);
                                    }

                                    return false;
                                }
                            });

                            // The thread checks for a bitmap again before extracting. If any
                            // Throwable occurs, the bitmap is set to null and the message is still
                            // sent, so the handler always replaces the loading frame.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (newsHomeData.getImageBitmap() == null) {

                                        try {
                                            Bitmap bmp = UTILS.retriveVideoFrameFromVideo("http://media.example/Content/images/" + newsHomeData.getImage());
                                            newsHomeData.setImageBitmap(bmp);
                                            updateNewsHandler.sendEmptyMessage(0);
                                        } catch (Throwable throwable) {

                                            UTILS.DebugLog(TAG, throwable);
                                            newsHomeData.setImageBitmap(null);
                                            updateNewsHandler.sendEmptyMessage(0);
                                        }
                                    }
                                }
                            });
                            thread.start();
                        } else {

                            // A cached frame is shown at once with the play arrow, and the spinner
                            // frame is hidden.
                            finalHolder.vidNewsPicture.setImageBitmap(newsHomeData.getImageBitmap());
                            finalHolder.frameLoading.setVisibility(View.GONE);
                            finalHolder.frameError.setVisibility(View.GONE);
                            finalHolder.imgPlayArrow.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        return row;
    }

    static class NewsHomeListItemHolder
    {
        RelativeLayout newsContainer;
        FrameLayout frameLoading;
        ImageView imgLoading;
        FrameLayout frameError;

        ImageView imgNewsPicture;

        FrameLayout frameVid;
        ImageView vidNewsPicture;
        ImageView imgPlayArrow;

        CustomTextView txtNewsTitleInner;
        CustomTextView txtNewsTitleOutter;

        /**
         * item is the NewsHomeData last bound to this row, compared by identity in the extraction
         * handler. loading is that bind's spinner, cancelled on the next bind.
         */
        NewsHomeData item;
        ObjectAnimator loading;
    }

    /**
     * Receives taps on news cards: OnCallNews for the last-page card and OnCallNewsHighlighted
     * with the news id for the others.
     */
    public interface IOnHomeNewsInteraction {
        void OnCallNews();
        void OnCallNewsHighlighted(int newsId);
    }
}
