/*
 * Singleton that coordinates a streaming session. It selects one of four platform helpers, drives
 * login, stream-url retrieval and stop through the ILivePlatform interface, and pushes the stream
 * through a Pusher created on first use. Pusher status callbacks set mLiveState, and the pause,
 * resume, stop and no-argument startPush calls act only in certain states, so they depend on the
 * last reported status. init has to run before a platform is selected, because setLivePlatform
 * assigns the helpers that init creates. An optional background thread polls the platform for
 * viewer counts while the state is 4 and passes them to a listener.
 */
package com.tencent.gpclivelib;

import android.Manifest;
import android.content.Context;

import com.tencent.gpc.util.Utils;
import com.tencent.gpclivelib.utils.FacebookUtil;
import com.tencent.gpclivelib.utils.GarenaUtil;
import com.tencent.gpclivelib.utils.ILivePlatform;
import com.tencent.gpclivelib.utils.LogUtil;
import com.tencent.gpclivelib.utils.TwitchUtil;
import com.tencent.gpclivelib.utils.YoutubeUtil;

import org.json.JSONObject;

public class LiveManager implements Pusher.EventListener {
    private final static String TAG = "LiveManager";

    public enum LivePlatformType {
        NONE,
        FACEBOOK,
        YOUTUBE,
        TWITCH,
        GARENA
    };

    /**
     * Created by the first getInstance call, which uses no locking.
     */
    private static LiveManager sInstance = null;

    private Context mContext = null;
    private String mTitle = "untitled";
    private String mDesc = "";
    private String mUrl = "";
    private Pusher mPusher = null;
    /**
     * Last status reported by the Pusher, 0 before any report. It is written in onStatus and read
     * by the viewer thread, hence volatile.
     */
    private volatile int mLiveState = 0;
    private LivePlatformType mLivePlatformType = LivePlatformType.NONE;
    private ILivePlatform mCurPlatform = null;
    private FacebookUtil mFacebookUtil = null;
    private TwitchUtil mTwitchUtil = null;
    private YoutubeUtil mYoutubeUtil = null;
    private GarenaUtil mGarenaUtil = null;
    private volatile boolean mUpdateViewers = true;
    private volatile GetViewersThread mGetViewersThread = null;
    private volatile boolean mGetViewersThreadStarted = false;
    /**
     * Milliseconds between polls. It is read on every loop, so a change applies from the next
     * sleep.
     */
    private volatile int mViewersRefreshInterval = 5000;

    public static LiveManager getInstance() {
        if (sInstance == null) {
            sInstance = new LiveManager();
        }
        return sInstance;
    }

    private LiveManager() {
    }

    public void init(Context context) {
        Utils.init(context);
        mContext = context;
        mFacebookUtil = FacebookUtil.init(context);
        mTwitchUtil = TwitchUtil.init(context);
        mYoutubeUtil = YoutubeUtil.init(context);
        mGarenaUtil = GarenaUtil.init(context);
    }

    public boolean authorized() {
        return (mCurPlatform != null) ? mCurPlatform.authorized() : false;
    }

    /**
     * Any type without a helper, NONE included, clears the platform; login, getUrl, getViewers and
     * the platform stop step then do nothing. The helpers are null if init has not run.
     */
    public void setLivePlatform(LivePlatformType platform) {
        mLivePlatformType = platform;
        switch (mLivePlatformType) {
            case FACEBOOK:
                mCurPlatform = mFacebookUtil;
                break;
            case YOUTUBE:
                mCurPlatform = mYoutubeUtil;
                break;
            case TWITCH:
                mCurPlatform = mTwitchUtil;
                break;
            case GARENA:
                mCurPlatform = mGarenaUtil;
                break;
            default:
                mCurPlatform = null;
                break;
        }
    }

    public LivePlatformType getLivePlatform() {
        return mLivePlatformType;
    }

    public void login() {
        if (mCurPlatform != null) {
            LogUtil.d(TAG, "login platform:" + mLivePlatformType);
            mCurPlatform.login(new ILivePlatform.EventListener() {
                @Override
                public void onEvent(int result, String msg) {
                    LogUtil.d(TAG, "onLoginComplete result:" + result + ", msg:" + msg);
                    if (mPlatformEventListener != null) {
                        mPlatformEventListener.onLoginComplete(result, msg);
                    }
                    // The listener hears the result first; after that, any non-zero result
                    // triggers a logout of the same platform.
                    if (result != 0) {
                        LogUtil.d(TAG, "login error, logout");
                        logout();
                    }
                }
            });
        }
    }

    public void logout() {
        if (mCurPlatform != null) {
            LogUtil.d(TAG, "logout platform:" + mLivePlatformType);
            mCurPlatform.logout(new ILivePlatform.EventListener() {
                @Override
                public void onEvent(int result, String msg) {
                    LogUtil.d(TAG, "logout result:" + result + ", msg:" + msg);
                }
            });
        }
    }

    public void getUrl() {
        if (mCurPlatform != null) {
            LogUtil.d(TAG, "getUrl platform:" + mLivePlatformType);
            mCurPlatform.getUrl(mTitle, mDesc, new ILivePlatform.EventListener() {
                @Override
                public void onEvent(int result, String msg) {
                    // msg carries the stream url with its key, so it is not logged
                    LogUtil.d(TAG, "onGetStreamUrlComplete result:" + result);
                    // On success mUrl takes the JSON "rtmpurl" value, which the no-argument
                    // startPush uses. If parsing fails, mUrl keeps its earlier value, and the
                    // listener still gets the result and the raw message.
                    if (result == 0) {
                        try {
                            JSONObject jsonData = new JSONObject(msg);
                            mUrl = jsonData.getString("rtmpurl");
                        } catch (Throwable e) {
                            LogUtil.w(e);
                        }
                    } else {
                        LogUtil.d(TAG, "onGetStreamUrl error, logout");
                        logout();
                    }
                    if (mPlatformEventListener != null) {
                        mPlatformEventListener.onGetStreamUrlComplete(result, msg);
                    }
                }
            });
        }
    }

    public interface PlatformEventListener {
        void onLoginComplete(int result, String msg);
        void onGetStreamUrlComplete(int result, String msg);
    }

    public void setPlatformEventListener(PlatformEventListener listener) {
        mPlatformEventListener = listener;
    }

    public void setTitleAndDescription(String title, String description) {
        // A null title leaves both title and description unchanged; a null description is stored
        // as given.
        if (title != null) {
            mTitle = title;
            mDesc = description;
            LogUtil.d(TAG, "setTitleAndDescription title:" + mTitle + " description: " + mDesc);
        }
    }

    public void onPause() {
        if (mPusher == null) {
            LogUtil.d(TAG, "onPause, mPusher not init");
        } else {
            // Pauses only in state 4 or 6, while onResume resumes only in state 4 or 5.
            if (mLiveState == 4 || mLiveState == 6) {
                mPusher.pause();
            }
        }
    }

    public void onResume() {
        if (mPusher == null) {
            LogUtil.d(TAG, "onResume, mPusher not init");
        } else {
            if (mLiveState == 4 || mLiveState == 5) {
                mPusher.resume();
            }
        }
    }

    /**
     * Starts with the given url whatever mLiveState is. The first call creates the Pusher,
     * registers this manager for its events and unmutes it.
     */
    public void startPush(String url) {
        if (mPusher == null) {
            mPusher = new Pusher(mContext);
            mPusher.setEventListener(this);
            mPusher.setMute(false);
        }

        mPusher.start(url);
    }

    public void startPush() {
        // Starts only from state 0, 8 or 9. It uses the url from the last successful getUrl, or
        // the empty string if there was none.
        if (mLiveState == 0 || mLiveState == 8 || mLiveState == 9) {
            startPush(mUrl);
        }
    }

    public void stopPush() {
        if (mPusher == null) {
            LogUtil.d(TAG, "stopPush, mPusher not init");
        } else {
            // In state 4, 5 or 6 this stops the pusher and then asks the current platform to stop
            // too; that result is only logged.
            if (mLiveState == 4 || mLiveState == 5 || mLiveState == 6) {
                mPusher.stop();

                // A push started with a direct url may have no platform to stop.
                if (mCurPlatform != null) {
                    mCurPlatform.stop(new ILivePlatform.EventListener() {
                        @Override
                        public void onEvent(int result, String msg) {
                            LogUtil.d(TAG, "stopStreaming result:" + result + ", msg:" + msg);
                        }
                    });
                }
            }
        }
    }

    public void setMicOn(boolean on) {
        if (mPusher == null) {
            LogUtil.d(TAG, "setMicOn, mPusher not init");
        } else {
            // Needs both an existing Pusher and the RECORD_AUDIO permission; otherwise the mute
            // state stays as it was.
            if (!Utils.permissionGranted(Manifest.permission.RECORD_AUDIO)) {
                LogUtil.w(TAG, "open camera failed, no permission");
            } else {
                mPusher.setMute(!on);
                LogUtil.d(TAG, "setMicOn on:" + on);
            }
        }
    }

    private Pusher.EventListener mPushListener = null;

    public void setPushListener(Pusher.EventListener listener) {
        mPushListener = listener;
    }

    @Override
    public void onError(int errorCode, String msg) {
        LogUtil.d(TAG, "onError:" + errorCode + ", msg:" + msg);
        if (mPushListener != null) {
            mPushListener.onError(errorCode, msg);
        }
    }

    @Override
    public void onStatus(int status) {
        LogUtil.d(TAG, "onStatus:" + status);
        // Stored before the listener is called, so getLiveState already returns the new status
        // inside the callback.
        mLiveState = status;
        if (mPushListener != null) {
            mPushListener.onStatus(status);
        }
    }

    public interface ViewersListener {
        void onViewers(String viewers);
    }

    /**
     * Replaces the listener and starts a new thread. The previous thread is no longer
     * mGetViewersThread, so it ends at its next loop check.
     */
    public void startViewersRefresh(ViewersListener listener) {
        mViewersListener = listener;
        mGetViewersThreadStarted = true;
        mGetViewersThread = new GetViewersThread();
        mGetViewersThread.start();
    }

    public void stopViewersRefresh() {
        // The thread ends at its next loop check, after finishing its current sleep.
        mGetViewersThreadStarted = false;
    }

    public void setViewersRefreshInterval(int interval) {
        mViewersRefreshInterval = interval;
    }

    public void setUpdateViewers(boolean update) {
        mUpdateViewers = update;
    }

    private class GetViewersThread extends Thread {
        @Override
        public void run() {
            LogUtil.d(TAG, "GetViewersThread start");
            // A later startViewersRefresh replaces this thread, which then ends.
            while (mGetViewersThreadStarted && mGetViewersThread == this) {
                try {
                    if (mUpdateViewers) {
                        if (mLiveState == 4) {
                            getViewers();
                        }
                    }
                    // Sleeps even when nothing was fetched, so polling starts within one interval
                    // of the state reaching 4.
                    Thread.sleep(mViewersRefreshInterval);
                } catch (Throwable error) {
                    // Any error, including an interrupted sleep, is logged, and the loop continues
                    // while its conditions hold.
                    LogUtil.e(TAG, "GetViewersThread error:" + LogUtil.stackTrace(error));
                }
            }
            LogUtil.d(TAG, "GetViewersThread stop");
        }
    }

    public void getViewers() {
        if (mCurPlatform != null) {
            LogUtil.d(TAG, "getViewers platform:" + mLivePlatformType);
            mCurPlatform.getViewers(mGetViewersCompleteListener);
        }
    }

    public int getLiveState() {
        return mLiveState;
    }


    private ILivePlatform.EventListener mGetViewersCompleteListener = new ILivePlatform.EventListener() {
        @Override
        public void onEvent(int result, String msg) {
            LogUtil.d(TAG, "onGetViewersComplete result:" + result + ", msg:" + msg);
            // Non-zero results are ignored. On success the "viewers" value is passed on as a
            // string, and a malformed reply is only logged.
            if (result == 0) {
                try {
                    JSONObject jsonData = new JSONObject(msg);
                    String viewers = jsonData.getString("viewers");
                    if (mViewersListener != null) {
                        mViewersListener.onViewers(viewers);
                    }
                } catch (Throwable error) {
                    LogUtil.w(error);
                }
            }
        }
    };

    private ViewersListener mViewersListener = null;

    private PlatformEventListener mPlatformEventListener = null;
}
