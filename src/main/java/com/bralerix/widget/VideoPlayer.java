/*
 * Plays a muted video through a MediaPlayer that draws onto this TextureView's surface.
 * setVideoUri releases any previous player, builds a new one and prepares it asynchronously. The
 * surface and the player can come in either order, because whichever comes second attaches the
 * surface to the player. Prepare and error events go to the listeners set on this view, read when
 * each event fires, and detaching from the window releases the player.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.yqritc.scalablevideoview.ScalableType;

import java.io.IOException;

/**
 * Shows a video (muted) on a TextureView, stretched to the view ({@link ScalableType#FIT_XY});
 * the prepared listener starts it.
 */
public class VideoPlayer extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer mediaPlayer;
    private ScalableType scalableType = ScalableType.FIT_XY;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private Surface surface;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Starts loading the video; the prepared listener is told when it can play.
     */
    public void setVideoUri(Context context, Uri uri) throws IOException {
        // The previous player is released first, so at most one player is held at a time.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(context, uri);
        // A volume of zero on both channels mutes the video.
        mediaPlayer.setVolume(0f, 0f);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // This returns false when no listener handles the error, which lets MediaPlayer go
                // on to its completion callback.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        // When the texture already exists, its surface is attached now; otherwise
        // onSurfaceTextureAvailable attaches it later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        // prepareAsync returns at once, and the wrapper above reports readiness later.
        mediaPlayer.prepareAsync();
    }

    public void setScalableType(ScalableType type) {
        scalableType = type;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Stops the video and releases the player.
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in states such as idle or preparing; it is
                // caught so that release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            mediaPlayer.release();
            // Setting the player to null makes a second release, and a later surface callback,
            // skip the player.
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The surface wraps the new texture and is kept so that a player created afterwards can
        // use it.
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window stops and frees the player.
        release();
    }
}
