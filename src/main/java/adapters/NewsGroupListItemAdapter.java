/*
 * Shows news groups as a list of expandable rows, each with the group title, a news counter and an
 * up or down arrow. A selected group that has news registered gets one inflated child view per
 * news entry. A tap on a row's frame passes the item to the INewsGroupSelection that the context
 * implements, so the context must be both an Activity and that interface. Each entry shows either
 * a picture loaded by Picasso behind a spinning placeholder, or a video with a media controller, a
 * play arrow and a full-screen button that opens MediaPlayActivity at the current playback
 * position.
 */
package adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;

import br.com.jalmevex.SportsMatch.MediaPlayActivity;
import br.com.jalmevex.SportsMatch.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import interfaces.INewsGroupSelection;
import interfaces.IVideoViewCallbacks;

import java.util.ArrayList;
import java.util.List;

import listitems.NewsGroupListItem;

import utils.UTILS;

import views.CustomImageView;
import views.CustomTextView;
import views.CustomVideoView;

public class NewsGroupListItemAdapter extends ArrayAdapter<NewsGroupListItem> {

    int layoutResourceId;
    Context context;
    List<NewsGroupListItem> data = new ArrayList<NewsGroupListItem>();
    INewsGroupSelection newsGroupSelectionCallback = null;

    private boolean isEnabled = true;

    /**
     * The cast throws ClassCastException if the context does not implement INewsGroupSelection.
     */
    public NewsGroupListItemAdapter(Context context, int layoutResourceId, List<NewsGroupListItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.newsGroupSelectionCallback = (INewsGroupSelection)context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        NewsGroupListItemHolder holder = null;

        // New rows are inflated and their views cached in a holder stored as the tag, and reused
        // rows take that holder back.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new NewsGroupListItemHolder();

            holder.frameItem = (FrameLayout) row.findViewById(R.id.frameItem);
            holder.txtTitle = (CustomTextView) row.findViewById(R.id.txtTitle);
            holder.frameCounter = (FrameLayout) row.findViewById(R.id.frameCounter);
            holder.txtCounter = (CustomTextView) row.findViewById(R.id.txtCounter);
            holder.imgArrow = (CustomImageView) row.findViewById(R.id.imgArrow);
            holder.frameListInner = (LinearLayout) row.findViewById(R.id.frameListInner);

            row.setTag(holder);
        }
        else
        {
            holder = (NewsGroupListItemHolder)row.getTag();
        }

        final NewsGroupListItem item = data.get(position);

        holder.txtTitle.setText(item.newsGroupData.getGrupo());

        holder.frameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (newsGroupSelectionCallback != null) {
                    newsGroupSelectionCallback.OnNewsGroupSelected(item);
                }
            }
        });

        // Backgrounds alternate by position: even positions are white and odd positions light
        // gray, so positions 0, 1 and 2 give white, gray and white.
        holder.frameItem.setBackgroundColor(ContextCompat.getColor(getContext(), (position % 2 == 0 ? R.color.colorWhite : R.color.colorGrayLight)));

        // The counter is hidden when the group has zero or fewer news and shown otherwise.
        holder.frameCounter.setVisibility(item.noticias > 0 ? View.VISIBLE : View.GONE);
        holder.txtCounter.setText(String.valueOf(item.noticias));

        // The arrow points up for a selected group and down for the rest, and it is tinted dark
        // gray.
        holder.imgArrow.setDrawableId(ContextCompat.getDrawable(getContext(), (item.isSelected ? R.drawable.arrow_u : R.drawable.arrow_d)));
        holder.imgArrow.setDrawableColor(ContextCompat.getColor(getContext(), R.color.colorGrayDark));

        // Children from the previous bind are removed before anything is added, so a reused row
        // never keeps another group's news. An unselected group leaves the container empty.
        holder.frameListInner.setVisibility(View.VISIBLE);
        holder.frameListInner.removeAllViews();

        if (item.isSelected && item.newsGroupData.hasNewsRegistered()) {

            int size = item.newsGroupData.getNewsList().size();
            for(int i =0; i < size; i++) {

                LayoutInflater inflater = ((Activity)context).getLayoutInflater();

                // The entry is inflated without a parent and is only added to frameListInner at
                // the end of each iteration.
                View newsContainer = inflater.inflate(R.layout.list_item_news_group_expand, null);
                CustomTextView txtNewsDate = (CustomTextView) newsContainer.findViewById(R.id.txtNewsDate);
                CustomTextView txtNewsTitle = (CustomTextView) newsContainer.findViewById(R.id.txtNewsTitle);
                ImageView imgNewsPicture = (ImageView) newsContainer.findViewById(R.id.imgNewsPicture);
                FrameLayout frameVid = (FrameLayout) newsContainer.findViewById(R.id.frameVid);
                CustomVideoView vidNewsPicture = (CustomVideoView) newsContainer.findViewById(R.id.vidNewsPicture);
                FrameLayout btnFullScreen = (FrameLayout) newsContainer.findViewById(R.id.btnFullScreen);
                ImageView imgPlayArrow = (ImageView) newsContainer.findViewById(R.id.imgPlayArrow);

                txtNewsDate.setText(item.newsGroupData.getNewsList().get(i).getDataHora());
                txtNewsTitle.setText(item.newsGroupData.getNewsList().get(i).getTitulo());

                // UTILS.isImage decides by the entry's image name, and anything it rejects is
                // handled as a video.
                if (UTILS.isImage(item.newsGroupData.getNewsList().get(i).getImage())) {

                    imgNewsPicture.setVisibility(View.VISIBLE);
                    frameVid.setVisibility(View.GONE);

                    // The picture view itself spins once every 2 s while Picasso shows
                    // spinner_loading. The spin stops in either Picasso callback.
                    final ObjectAnimator loading = ObjectAnimator.ofFloat(imgNewsPicture, "rotation", 0f, 360f);
                    loading.setInterpolator(new LinearInterpolator());
                    loading.setDuration(2000);
                    loading.setRepeatCount(ObjectAnimator.INFINITE);
                    loading.setRepeatMode(ObjectAnimator.RESTART);
                    loading.start();

                    Picasso picasso = Picasso.with(getContext());
                    RequestCreator requestCreator = picasso.load("http://media.example/Content/images/" + item.newsGroupData.getNewsList().get(i).getImage())
                            .placeholder(R.drawable.spinner_loading);

                    final ImageView finalImgNewsPicture = imgNewsPicture;
                    requestCreator.into(imgNewsPicture, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            finalImgNewsPicture.setRotation(0);
                            loading.cancel();
                        }

                        // On failure the rotation is reset and the avatar drawable replaces the
                        // placeholder.
                        @Override
                        public void onError() {
                            finalImgNewsPicture.setRotation(0);
                            loading.cancel();
                            finalImgNewsPicture.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.avatar));
                        }
                    });

                } else {
                    // The loop counter is copied into a final local because an anonymous class can
                    // only capture effectively final variables.
                    final int newsIndex = i;
                    // These null checks allow an entry layout that lacks the video view or the
                    // full-screen button.
                    if (vidNewsPicture != null) {

                        if (btnFullScreen != null) {
                            btnFullScreen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("contentType", 1);
                                    bundle.putString("content", "http://media.example/Content/images/" + item.newsGroupData.getNewsList().get(newsIndex).getImage());
                                    // Bundles contentType 1, the full media path under "content"
                                    // and the video's current position under "seekBar", so the
                                    // full-screen activity can continue from where the inline
                                    // player is.
                                    bundle.putInt("seekBar", vidNewsPicture.getCurrentPosition());

                                    Intent newIntent = new Intent(getContext(), MediaPlayActivity.class);
                                    newIntent.putExtras(bundle);
                                    getContext().startActivity(newIntent);
                                }
                            });
                        }

                        // A new controller is created on each bind and anchored to this entry's
                        // video view.
                        MediaController mediaController = new MediaController(getContext());
                        mediaController.setAnchorView(vidNewsPicture);
                        vidNewsPicture.setMediaController(mediaController);

                        // The play arrow appears when playback finishes or pauses and hides while
                        // playing, and tapping the arrow starts playback.
                        vidNewsPicture.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                imgPlayArrow.setVisibility(View.VISIBLE);
                            }
                        });

                        vidNewsPicture.setOnVideoViewCallbacks(new IVideoViewCallbacks() {
                            @Override
                            public void OnPlay() {
                                imgPlayArrow.setVisibility(View.GONE);
                            }

                            @Override
                            public void OnPause() {
                                imgPlayArrow.setVisibility(View.VISIBLE);
                            }
                        });

                        final CustomVideoView finalVidNewsPicture = vidNewsPicture;
                        imgPlayArrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finalVidNewsPicture.start();
                            }
                        });

                        // The video source is the media base path plus the entry's image name, and
                        // the video view takes focus.
                        Uri uri = Uri.parse("http://media.example/Content/images/" + item.newsGroupData.getNewsList().get(i).getImage());
                        vidNewsPicture.setVideoURI(uri);
                        vidNewsPicture.requestFocus();
                    }
                }

                holder.frameListInner.addView(newsContainer);
            }
        }

        return row;
    }

    static class NewsGroupListItemHolder
    {
        FrameLayout frameItem;
        CustomTextView txtTitle;
        FrameLayout frameCounter;
        CustomTextView txtCounter;
        CustomImageView imgArrow;
        LinearLayout frameListInner;
    }


    /**
     * One flag covers the whole list, so disabling the adapter disables every row at once.
     */
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    /**
     * The ListView asks this for each position, and every position gets the same answer.
     */
    @Override
    public boolean isEnabled(int position) {
        return this.isEnabled;
    }
}
