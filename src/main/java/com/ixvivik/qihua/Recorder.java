/*
 * Plays one voice file at a time through a MediaPlayer and reports idle or playing to a single
 * optional listener. startPlayback always stops and releases any previous player first. Completion
 * and player errors both lead back to stop. setState calls the listener only when the state really
 * changes.
 */
package com.ixvivik.qihua;

import android.media.MediaPlayer;

/**
 * 播放语音消息。状态：0 停止，1 录音，2 播放；状态变化和出错通知监听者
 */
public class Recorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final int IDLE_STATE = 0;
    public static final int PLAYING_STATE = 2;

    /**
     * The state starts at idle, the same value stop() sets, so calling stop() before any playback
     * fires no event.
     */
    private int mState = IDLE_STATE;
    private MediaPlayer mPlayer;
    private OnStateChangedListener mOnStateChangedListener;

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int error);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public void startPlayback(String path) {
        // Stopping first releases the previous player and sets the state to idle, so a new file
        // never plays over an old one.
        stop();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            // If any set-up step fails, the half-built player is released and error code 1 is
            // reported. The state stays idle, because stop() already set it.
            mPlayer.release();
            mPlayer = null;
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onError(1);
            }
            return;
        }
        setState(PLAYING_STATE);
    }

    public void stop() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // 出错状态下无法停止，直接释放
            }
            mPlayer.release();
            mPlayer = null;
        }
        setState(IDLE_STATE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onError(what);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        return true;
    }

    private void setState(int state) {
        // Repeats are skipped, for example stop() while already idle, so the listener only hears
        // real changes.
        if (state == mState) {
            return;
        }
        mState = state;
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(state);
        }
    }
}
