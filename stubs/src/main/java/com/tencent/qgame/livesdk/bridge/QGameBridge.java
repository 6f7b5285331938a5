/*
 * Stand-in for the live SDK's QGameBridge (com.tencent.qgame.livesdk.bridge): capture, encoder
 * and RTMP pusher are a device and a renderer, so this keeps the config and mute flag and reports
 * each call's status: 4 live, 5 paused, 6 resumed, 8 stopped, 9 failed (with an error for a URL
 * it cannot push to: empty, or not rtmp://).
 */
package com.tencent.qgame.livesdk.bridge;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.qgame.livesdk.live.ErrorCodeListener;
import com.tencent.qgame.livesdk.live.LivePushConfig;
import com.tencent.qgame.livesdk.live.OnLiveStatusChangedListener;

public class QGameBridge {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LIVE = 4;
    public static final int STATUS_PAUSED = 5;
    public static final int STATUS_RESUMED = 6;
    public static final int STATUS_STOPPED = 8;
    public static final int STATUS_FAILED = 9;
    public static final int ERROR_INVALID_URL = -1001;

    private final Context mContext;
    private final int mCaptureType;
    private LivePushConfig mConfig;
    private boolean mMute;
    private ErrorCodeListener mErrorCodeListener;
    private OnLiveStatusChangedListener mStatusListener;

    public QGameBridge(Context context, int captureType) {
        mContext = context;
        mCaptureType = captureType;
    }

    /** Prepares capture and encoder; the stand-in has none, so it stays idle. */
    public void setup() {
    }

    public void setLivePushConfig(LivePushConfig config) {
        mConfig = config;
    }

    /** The image and text shown instead of the game while the push is paused. */
    public void initPrivacyMode(Bitmap image, String text) {
    }

    public void setErrorCodeListener(ErrorCodeListener listener) {
        mErrorCodeListener = listener;
    }

    public void setLiveStatusChangedListener(OnLiveStatusChangedListener listener) {
        mStatusListener = listener;
    }

    public void startLiveBroadcast(String rtmpUrl) {
        if (rtmpUrl == null || !rtmpUrl.startsWith("rtmp://")) {
            if (mErrorCodeListener != null) {
                mErrorCodeListener.onResult(ERROR_INVALID_URL, "cannot push to url: " + rtmpUrl);
            }
            setStatus(STATUS_FAILED);
            return;
        }
        setStatus(STATUS_LIVE);
    }

    public void stopLiveBroadcast() {
        setStatus(STATUS_STOPPED);
    }

    public void pauseLiveBroadcast() {
        setStatus(STATUS_PAUSED);
    }

    public void resumeLiveBroadcast() {
        setStatus(STATUS_RESUMED);
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public boolean isMute() {
        return mMute;
    }

    private void setStatus(int status) {
        if (mStatusListener != null) {
            mStatusListener.onLiveStatusChanged(status);
        }
    }
}
