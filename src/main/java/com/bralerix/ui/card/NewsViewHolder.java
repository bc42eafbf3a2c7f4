/*
 * Binds one news story to a row: title, source, up to three thumbnails, a type badge and an
 * optional looping video. bindNews resets the gif and video flags, hides the image slots and then
 * shows one per usable image, choosing for each between an animated GIF, an autoplay video over a
 * still, or a plain image; GIF and video start at bind only when isWifi holds. The row's click
 * handler reads those flags: a first tap starts a GIF or video that did not start at bind, and
 * only a later tap reaches OnNewsClickListener.
 */
package com.bralerix.ui.card;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.model.app.NewsList;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.EmojiUtils;
import com.bralerix.utils.TimeUtils;
import com.bralerix.widget.VideoPlayer;
import com.yqritc.scalablevideoview.ScalableType;

import java.util.ArrayList;
import java.util.List;

public class NewsViewHolder extends RecyclerView.ViewHolder {

    public AppCompatTextView titleView;
    public AppCompatTextView sourceView;
    public AppCompatTextView timeView;
    public ImageView[] images = new ImageView[3];
    public ImageView typeIcon;
    public VideoPlayer videoView;

    private OnNewsClickListener listener;
    /**
     * bindNews resets gifShown and videoPlayed on every bind.
     */
    private boolean gifShown = false;
    private boolean videoPlayed = false;
    /**
     * Default thumbnail height in pixels; resetImageHeights restores it because bindNews may
     * override a slot's height per image.
     */
    private int imageHeight;

    public interface OnNewsClickListener {
        void onNewsClick(View view, NewsList.News newsList);
    }

    public NewsViewHolder(View itemView) {
        super(itemView);
        titleView = (AppCompatTextView) itemView.findViewById(R.id.g3);
        timeView = (AppCompatTextView) itemView.findViewById(R.id.ql);
        // bindNews sets this view's text but never its visibility, so the time stays hidden.
        timeView.setVisibility(View.GONE);
        sourceView = (AppCompatTextView) itemView.findViewById(R.id.qm);

        typeIcon = (ImageView) itemView.findViewById(R.id.qn);
        images[0] = (ImageView) itemView.findViewById(R.id.qj);
        images[1] = (ImageView) itemView.findViewById(R.id.qc);
        images[2] = (ImageView) itemView.findViewById(R.id.qd);
        videoView = (VideoPlayer) itemView.findViewById(R.id.qk);

        imageHeight = titleView.getResources().getDimensionPixelOffset(R.dimen.h7);
    }

    private void resetImageHeights() {

        for (ImageView v : images) {
            if (v != null) {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = imageHeight;
                v.setLayoutParams(params);
            }
        }
    }

    /**
     * image must not be null; only a null imageView or url is checked. Transformed results are
     * cached on disk (RESULT), and the color resource shows while loading and on error.
     */
    private void loadImage(NewsList.Images image, ImageView imageView) {

        if (imageView == null || image.url == null) {
            return;
        }

        Glide.with(imageView.getContext())
                .load(image.url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(R.color.cj)
                .placeholder(R.color.cj)
                .into(imageView);
    }

    /**
     * Sets gifShown so a later tap goes to the listener instead of loading again. Glide is given
     * the application context, so the request follows the application's lifecycle rather than the
     * view's.
     */
    private void loadGif(final NewsList.News news, ImageView imageView) {
        if (news.gif == null || TextUtils.isEmpty(news.gif.url) || imageView == null) {
            return;
        }

        imageView.setVisibility(View.VISIBLE);

        final String gifUrl = news.gif.url;
        if (typeIcon != null) {
            typeIcon.setVisibility(View.GONE);
        }
        gifShown = true;
        Glide.with(IMEApplication.getAppContext())
                .load(gifUrl)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.color.cj)
                .error(R.color.cj)
                .into(imageView);
    }

    /**
     * The stub slot stays visible and the player hidden until onPrepared, which then shows the
     * player and starts looping playback.
     */
    private void playVideo(final NewsList.News news, final VideoPlayer videoPlayer, final ImageView stub) {
        if (news.video == null || TextUtils.isEmpty(news.video.url) || videoPlayer == null || stub == null) {
            return;
        }

        final String url = news.video.url;
        if (typeIcon != null) {
            typeIcon.setVisibility(View.GONE);
        }

        stub.setVisibility(View.VISIBLE);
        videoPlayer.setVisibility(View.GONE);

        try {
            videoPlayer.setVideoUri(videoPlayer.getContext(), Uri.parse(url));
            videoPlayer.setScalableType(ScalableType.FIT_XY);
            videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false lets MediaPlayer go on to call its completion listener, as
                    // the platform's error contract defines.
                    return false;
                }
            });
            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoPlayer.setVisibility(View.VISIBLE);
                    mp.setLooping(true);
                    mp.start();
                }
            });
        } catch (Exception e) {
            // a failed video setup leaves the still image in place
        }
        // Set even when setup throws, so after a failure a tap goes to the listener instead of
        // retrying.
        videoPlayed = true;
    }

    private boolean isWifi() {
        // Compares the network type reported by EmojiUtils with 1; no other value enables GIF or
        // autoplay.
        return EmojiUtils.getNetworkType(IMEApplication.getAppContext()) == 1;
    }

    private boolean hasGif(NewsList.News news) {
        return news != null && news.gif != null && !TextUtils.isEmpty(news.gif.url);
    }

    private boolean hasAutoPlayVideo(NewsList.News news) {
        return news != null && news.video != null
                && !TextUtils.isEmpty(news.video.url) && news.video.autoPlay == 1;
    }

    public void bindNews(final NewsList.News news) {
        gifShown = false;
        videoPlayed = false;
        final Context context = itemView.getContext();
        if (titleView != null) {
            final String title = news.title;
            titleView.setText(title);
        }
        if (timeView != null) {
            final long createTime = news.createTime;
            timeView.setText(TimeUtils.formatTime(context, createTime));
        }
        if (sourceView != null) {
            sourceView.setText(news.sourceName);
        }
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
        // Heights are reset first, since a recycled slot may still carry a previous story's
        // displayHeight.
        resetImageHeights();
        if (news.images != null) {
            final List<NewsList.Images> list = new ArrayList<>();
            list.addAll(news.images);

            if (typeIcon != null) {
                // When a story has both, the badge shows video over gif; the badge is only updated
                // when the story has an images list.
                if (news.video != null) {
                    typeIcon.setVisibility(View.VISIBLE);
                    typeIcon.setImageResource(R.drawable.re);
                } else if (news.gif != null) {
                    typeIcon.setVisibility(View.VISIBLE);
                    typeIcon.setImageResource(R.drawable.rc);
                } else {
                    typeIcon.setVisibility(View.GONE);
                }
            }
            // With an empty images list the slots keep the visibility they had, because hiding
            // happens only inside this branch.
            if (list.size() != 0) {
                final int length = list.size();
                for (ImageView v : images) {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }

                // Example: with four images and the second URL empty, only slot 0 is shown; the
                // loop stops at index 1 and slots 1 and 2 stay hidden.
                for (int i = 0; i < length && i < 3; i++) {
                    final NewsList.Images image = list.get(i);
                    if (images[i] == null || image == null || TextUtils.isEmpty(image.url)) {
                        break;
                    }
                    images[i].setVisibility(View.VISIBLE);
                    if (image.displayHeight > 0) {
                        // displayHeight is in dp; 0 or less keeps the default height set by
                        // resetImageHeights.
                        images[i].getLayoutParams().height = DensityUtils.dpToPx(IMEApplication.getAppContext(), image.displayHeight);
                    }

                    // GIF wins over video when both exist. Every visible slot then loads the same
                    // GIF URL, and for autoplay video each slot calls playVideo on the single
                    // player before loading its still.
                    if (hasGif(news) && isWifi()) {
                        loadGif(news, images[i]);
                    } else if (hasAutoPlayVideo(news) && isWifi()) {
                        playVideo(news, videoView, images[i]);
                        loadImage(image, images[i]);
                    } else {
                        loadImage(image, images[i]);
                    }
                }
            }
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Example: a GIF story bound when isWifi is false has gifShown false, so the
                    // first tap loads the GIF into slot 0 and sets the flag; the second tap calls
                    // onNewsClick. With no listener set, taps do nothing at all.
                    if (hasGif(news) && !gifShown && images[0] != null) {
                        loadGif(news, images[0]);
                    } else if (hasAutoPlayVideo(news) && !videoPlayed && images[0] != null && videoView != null) {
                        playVideo(news, videoView, images[0]);
                    } else {
                        listener.onNewsClick(itemView, news);
                    }
                }
            }
        });
    }

    public void setListener(OnNewsClickListener listener) {
        this.listener = listener;
    }
}
