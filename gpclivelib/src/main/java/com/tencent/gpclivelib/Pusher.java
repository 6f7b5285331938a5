/*
 * Wraps a QGameBridge to push a live stream, and reports its errors and status changes through one
 * EventListener. The constructor creates the bridge with both capture flags, calls setup, then
 * applies a fixed push config and privacy mode, and finally registers two internal listeners.
 * Those listeners forward every error code and status change to whatever EventListener is current.
 * start, stop, pause, resume and setMute pass straight through to the bridge, and their results
 * arrive only through the listeners.
 */
package com.tencent.gpclivelib;

import android.content.Context;

import com.tencent.gpclivelib.utils.LogUtil;
import com.tencent.qgame.livesdk.apollo.MediaTypeConstant;
import com.tencent.qgame.livesdk.bridge.QGameBridge;
import com.tencent.qgame.livesdk.live.ErrorCodeListener;
import com.tencent.qgame.livesdk.live.LivePushConfig;
import com.tencent.qgame.livesdk.live.OnLiveStatusChangedListener;

public class Pusher {

    private static final String TAG = "Pusher";
    private EventListener mEventListener = null;
    private QGameBridge mQGameBridge = null;

    /**
     * Passes the bridge's error code and message on unchanged; until setEventListener has been
     * called, the report is only logged.
     */
    private ErrorCodeListener mErrorCodeListener = new ErrorCodeListener() {
        @Override
        public void onResult(int errorCode, String message) {
            LogUtil.d(TAG, "ErrorCodeListener onResult:" + errorCode + ", " + message);
            if (mEventListener != null) {
                mEventListener.onError(errorCode, message);
            }
        }
    };

    /**
     * Passes the bridge's status code on unchanged; if no EventListener is set, the status is only
     * logged and lost.
     */
    private OnLiveStatusChangedListener mOnLiveStatusChangedListener = new OnLiveStatusChangedListener() {
        @Override
        public void onLiveStatusChanged(int status) {
            LogUtil.d(TAG, "OnLiveStatusChangedListener onLiveStatusChanged:" + status);
            if (mEventListener != null) {
                mEventListener.onStatus(status);
            }
        }
    }; 

    /**
     * Integer codes for LivePushConfig.videoResolutionType, numbered 0 to 10. Only code 9 is used
     * in this class.
     */
    public class VideoResolutionType {
        public static final int VideoResolutionType_180_320 = 0;
        public static final int VideoResolutionType_270_480 = 1;
        public static final int VideoResolutionType_360_640 = 2;
        public static final int VideoResolutionType_540_960 = 3;
        public static final int VideoResolutionType_720_1280 = 4;

        public static final int VideoResolutionType_320_180 = 5;
        public static final int VideoResolutionType_480_270 = 6;
        public static final int VideoResolutionType_640_360 = 7;
        public static final int VideoResolutionType_960_540 = 8;
        public static final int VideoResolutionType_1280_720 = 9;
        public static final int VideoResolutionType_320_480 = 10;
    }

    /**
     * Receives the raw codes from the bridge, so their meaning is whatever the bridge assigns.
     */
    public interface EventListener {

        public void onError(int errorCode, String message);
        public void onStatus(int status);

    }

    public Pusher(Context context) {
        // The two capture flags are combined with bitwise OR, so one int asks for both video
        // capture and the audio capture type.
        int captureType = MediaTypeConstant.CAPTURE_TYPE_VIDEO_CAPTURE | MediaTypeConstant.CAPTURE_TYPE_AUDIO_APOLLO_VOICE;
        mQGameBridge = new QGameBridge(context, captureType);
        mQGameBridge.setup();

        // The push settings are fixed here, and Pusher has no method to change them after
        // construction.
        LivePushConfig config = new LivePushConfig();
        config.videoResolutionType = VideoResolutionType.VideoResolutionType_1280_720;
        config.autoAdjustBitrate = false;
        config.videoBitrate = 1300;
        config.videoFPS = 20;
        config.videoEncodeGop = 3;
        config.enableNearestIP = false;
        mQGameBridge.setLivePushConfig(config);
        mQGameBridge.initPrivacyMode(null, "...");

        // Listeners are registered last, after setup, the push config and the privacy mode have
        // been applied to the bridge.
        mQGameBridge.setErrorCodeListener(mErrorCodeListener);
        mQGameBridge.setLiveStatusChangedListener(mOnLiveStatusChangedListener);
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding, so later events are only
     * logged.
     */
    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void start(String rtmpUrl) {
        mQGameBridge.startLiveBroadcast(rtmpUrl);
    }

    public void stop() {
        mQGameBridge.stopLiveBroadcast();
    }

    public void pause() {
        mQGameBridge.pauseLiveBroadcast();
    }

    public void resume() {
        mQGameBridge.resumeLiveBroadcast();
    }

    public void setMute(boolean mute) {
        mQGameBridge.setMute(mute);
    }
}
