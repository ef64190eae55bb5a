// Stand-in for ScalableVideoView (com.yqritc:android-scalablevideoview), which no registry here
// serves: a TextureView playing a raw resource video with a MediaPlayer. Where the player cannot
// work (e.g. no codec under Robolectric) the failure is logged and the view stays still.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Only plays the video: no transform is ever set on the TextureView, so the frame is shown at the
 * view's bounds. The library instead scales it by its ScalableType, which this stub cannot set.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "ScalableVideoView";

    private MediaPlayer mMediaPlayer;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setRawData(int rawResId) throws IOException {
        AssetFileDescriptor fd = getResources().openRawResourceFd(rawResId);
        try {
            release();
            mMediaPlayer = new MediaPlayer();
            if (isAvailable())
                mMediaPlayer.setSurface(new Surface(getSurfaceTexture()));
            mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } catch (RuntimeException e) {
            Log.e(TAG, "setRawData", e);
            release();
        } finally {
            fd.close();
        }
    }

    /**
     * Returns at once when setRawData has failed, and a failing prepare releases the player, so
     * later start, pause and setLooping calls do nothing and isPlaying gives false. The library's
     * methods let MediaPlayer's exceptions through instead of logging them.
     */
    public void prepare(MediaPlayer.OnPreparedListener listener) throws IOException {
        if (mMediaPlayer == null)
            return;
        mMediaPlayer.setOnPreparedListener(listener);
        try {
            mMediaPlayer.prepare();
        } catch (RuntimeException e) {
            Log.e(TAG, "prepare", e);
            release();
        }
    }

    public void setLooping(boolean looping) {
        if (mMediaPlayer != null)
            mMediaPlayer.setLooping(looping);
    }

    public boolean isPlaying() {
        try {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (RuntimeException e) {
            Log.e(TAG, "isPlaying", e);
            return false;
        }
    }

    public void start() {
        try {
            if (mMediaPlayer != null)
                mMediaPlayer.start();
        } catch (RuntimeException e) {
            Log.e(TAG, "start", e);
        }
    }

    public void pause() {
        try {
            if (mMediaPlayer != null)
                mMediaPlayer.pause();
        } catch (RuntimeException e) {
            Log.e(TAG, "pause", e);
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mMediaPlayer != null)
            mMediaPlayer.setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
