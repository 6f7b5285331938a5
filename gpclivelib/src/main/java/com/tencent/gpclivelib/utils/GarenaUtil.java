/*
 * Implements ILivePlatform through GGPlatform plugin calls, each answered asynchronously through a
 * GGPluginCallback. getUrl runs a chain: it first fetches channel info, then updates the channel
 * if the fetch succeeded or registers one if it failed, and on success it initialises the stream
 * and reports the URL as server/key. Login and logout results keep an in-memory mAuthorized flag,
 * which starts false on every new instance. Each operation keeps its listener in its own field, so
 * a repeated call replaces the listener for any reply still pending.
 */
package com.tencent.gpclivelib.utils;

import android.app.Activity;
import android.content.Context;

import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.data.DataModel;
import com.zalsabex.sdk.plugin.GGPluginCallback;
import com.zalsabex.sdk.plugin.PluginResult;
import com.ixtefen.pay.android.GGErrorCode;
import com.tencent.gpc.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GarenaUtil implements ILivePlatform {

    private static final String TAG = "GarenaUtil";
    private Activity mActivity = null;
    /**
     * Changed only by the login and logout callbacks, and not kept across instances.
     */
    private boolean mAuthorized = false;
    private String mTitle = "untitled";
    private String mDesc = "";

    /**
     * The cast throws ClassCastException for a non-Activity context; init checks the type first
     * and returns null instead.
     */
    public GarenaUtil(Context context) {
        mActivity = (Activity) context;
    }

    public static GarenaUtil init(Context context) {
        GarenaUtil garenaUtil = null;
        if (context instanceof Activity) {
            garenaUtil = new GarenaUtil(context);
        } else {
            LogUtil.w(TAG, "init failed, not activity");
        }
        return garenaUtil;
    }

    private ILivePlatform.EventListener mLoginListener = null;

    @Override
    public void login(EventListener listener) {
        mLoginListener = listener;
        login();
    }

    /**
     * Status 0 reports 0 with null and then sets mAuthorized, so calling authorized() inside that
     * onEvent still returns the old value. Any other status reports -4101 with the status as text.
     */
    private void login() {
        GGPlatform.GGLiveLogin(mActivity, new GGPluginCallback<PluginResult>() {
            @Override
            public void onPluginResult(PluginResult result) {
                if (result.status == 0) {
                    LogUtil.d(TAG, "login succeeded");
                    mLoginListener.onEvent(0, null);
                    mAuthorized = true;
                } else {
                    LogUtil.d(TAG, "login failed");
                    mLoginListener.onEvent(-4101, Integer.toString(result.status));
                }
            }
        });
    }

    @Override
    public boolean authorized() {
        return mAuthorized;
    }

    private ILivePlatform.EventListener mLogoutListener = null;

    /**
     * On success, mAuthorized is cleared before the listener runs. Failure reports -4102 with the
     * status as text.
     */
    @Override
    public void logout(ILivePlatform.EventListener listener) {
        mLogoutListener = listener;
        GGPlatform.GGLiveLogout(mActivity, new GGPluginCallback<PluginResult>() {
            @Override
            public void onPluginResult(PluginResult result) {
                if (result.status == 0) {
                    LogUtil.d(TAG, "logout succeeded");
                    mAuthorized = false;
                    mLogoutListener.onEvent(0, null);
                } else {
                    LogUtil.d(TAG, "logout failed");
                    mLogoutListener.onEvent(-4102, Integer.toString(result.status));
                }
            }
        });
    }

    private ILivePlatform.EventListener mGetUrlListener = null;

    /**
     * Title and description are stored for the register or update step that follows.
     */
    @Override
    public void getUrl(String title, String desc, ILivePlatform.EventListener listener) {
        mTitle = title;
        mDesc = desc;
        mGetUrlListener = listener;
        getChannelInfo();
    }

    private void getChannelInfo() {
        GGPlatform.GGLiveChannelInfoGet(mActivity, new GGPluginCallback<DataModel.GGLiveGetChannelInfoRet>() {
            @Override
            public void onPluginResult(DataModel.GGLiveGetChannelInfoRet result) {
                // A successful fetch means the channel already exists, so it is updated with the
                // new title and description. Any other flag leads to registering a channel.
                if (result.flag == GGErrorCode.SUCCESS.getCode()) {
                    LogUtil.d(TAG, "getChannelInfo result.name:" + result.name);
                    LogUtil.d(TAG, "getChannelInfo result.desc:" + result.desc);
                    updateChannel();
                } else {
                    registerChannel();
                }
            }
        });
    }

    private void registerChannel() {
        // Success moves on to initStream; any other flag reports -4201 with the flag.
        GGPlatform.GGLiveChannelRegister(mActivity, mTitle, mDesc, new GGPluginCallback<PluginResult>() {
            @Override
            public void onPluginResult(PluginResult result) {
                LogUtil.d(TAG, "registerChannel result:" + result.toString());
                if (result.flag == GGErrorCode.SUCCESS.getCode()) {
                    initStream();
                } else {
                    mGetUrlListener.onEvent(-4201, Integer.toString(result.flag));
                }

            }
        });
    }

    private void updateChannel() {
        // Success moves on to initStream; any other flag reports -4202 with the flag.
        GGPlatform.GGLiveChannelInfoUpdate(mActivity, mTitle, mDesc, new GGPluginCallback<PluginResult>() {
            @Override
            public void onPluginResult(PluginResult result) {
                LogUtil.d(TAG, "updateChannel result:" + result.toString());
                if (result.flag == GGErrorCode.SUCCESS.getCode()) {
                    initStream();
                } else {
                    mGetUrlListener.onEvent(-4202, Integer.toString(result.flag));
                }

            }
        });
    }

    private void initStream() {
        String region = Utils.getString("GARENA_REGION");
        // GARENA_CATEGORY must be a decimal int. A missing or non-numeric value makes parseInt
        // throw before the SDK call, and no listener is notified.
        int category = Integer.parseInt(Utils.getString("GARENA_CATEGORY"));
        GGPlatform.GGLiveChannelStreamInit(mActivity, region, category, new GGPluginCallback<DataModel.GGLiveChannelStreamInitRet>() {
            @Override
            public void onPluginResult(DataModel.GGLiveChannelStreamInitRet result) {
                LogUtil.d(TAG, "initStream result:" + result.toString());
                if (result.flag == GGErrorCode.SUCCESS.getCode()) {
                    LogUtil.d(TAG, "initStream result.streamServerAddress:" + result.streamServerAddress);
                    LogUtil.d(TAG, "initStream result.streamKey present:" + (result.streamKey != null));
                    // Joins server address and key with a slash: server "S" and key "K" give
                    // "S/K".
                    String rtmpurl = String.format("%s/%s", result.streamServerAddress, result.streamKey);
                    try {
                        String info = new JSONObject()
                                .put("rtmpurl", rtmpurl)
                                .toString();
                        mGetUrlListener.onEvent(0, info);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e);
                        // -4302 means the JSON could not be built; -4301 carries the stream-init
                        // flag when it fails.
                        mGetUrlListener.onEvent(-4302, LogUtil.stackTrace(e));
                    }
                } else {
                    mGetUrlListener.onEvent(-4301, Integer.toString(result.flag));
                }
            }
        });
    }

    private ILivePlatform.EventListener mGetViewersListener = null;

    @Override
    public void getViewers(ILivePlatform.EventListener listener) {
        mGetViewersListener = listener;
        getViewers();
    }

    /**
     * The heartbeat reply supplies the viewer count. Success reports 0 with JSON holding viewers;
     * other flags report -4401. A JSON failure is only logged.
     */
    private void getViewers() {
        GGPlatform.GGLiveHeartbeat(mActivity, new GGPluginCallback<DataModel.GGLiveHeartbeatRet>() {
            @Override
            public void onPluginResult(DataModel.GGLiveHeartbeatRet result) {
                LogUtil.d(TAG, "getViewers result:" + result.toString());
                if (result.flag == GGErrorCode.SUCCESS.getCode()) {
                    try {
                        String info = new JSONObject()
                                .put("viewers", result.numberViewer)
                                .toString();
                        mGetViewersListener.onEvent(0, info);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e);
                    }
                } else {
                    mGetViewersListener.onEvent(-4401, Integer.toString(result.flag));
                }
            }
        });
    }

    private ILivePlatform.EventListener mStopListener = null;

    @Override
    public void stop(ILivePlatform.EventListener listener) {
        mStopListener = listener;
        GGPlatform.GGLiveChannelStreamStop(mActivity, new GGPluginCallback<PluginResult>() {
            @Override
            public void onPluginResult(PluginResult result) {
                if (result.flag == GGErrorCode.SUCCESS.getCode()) {
                    LogUtil.d(TAG, "stop succeeded");
                    mStopListener.onEvent(0, null);
                } else {
                    LogUtil.d(TAG, "stop failed");
                    mStopListener.onEvent(-4501, Integer.toString(result.flag));
                }
            }
        });
    }
}
