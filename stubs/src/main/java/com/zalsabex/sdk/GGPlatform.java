/*
 * Stand-in for the Garena SDK's GGPlatform (com.zalsabex.sdk): the live service is a game's
 * server and its sign-in, so this keeps their state in memory: one signed-in user, the user's
 * channel, the stream (server address from the region, a key per stream) and its viewer count,
 * which the caller sets. Calls answer at once; without a session they fail.
 */
package com.zalsabex.sdk;

import android.app.Activity;

import com.ixtefen.pay.android.GGErrorCode;
import com.zalsabex.sdk.data.DataModel;
import com.zalsabex.sdk.plugin.GGPluginCallback;
import com.zalsabex.sdk.plugin.PluginResult;

import java.util.Locale;
import java.util.UUID;

public final class GGPlatform {
    /** Flag of a call about a channel or stream that does not exist. */
    public static final int FLAG_NOT_FOUND = 404;
    private static final int NO_SESSION = GGErrorCode.ACCESS_TOKEN_INVALID_GRANT.getCode();

    private static String sSession;
    private static String sChannelName;
    private static String sChannelDesc;
    private static String sStreamKey;
    private static int sViewers;

    private GGPlatform() {
    }

    /** The service's side: how many viewers the live stream has. */
    public static synchronized void setViewerCount(int viewers) {
        sViewers = viewers;
    }

    public static synchronized void GGLiveLogin(Activity activity, GGPluginCallback<PluginResult> callback) {
        sSession = UUID.randomUUID().toString();
        callback.onPluginResult(result(new PluginResult(), GGErrorCode.SUCCESS.getCode()));
    }

    public static synchronized void GGLiveLogout(Activity activity, GGPluginCallback<PluginResult> callback) {
        int flag = sSession != null ? GGErrorCode.SUCCESS.getCode() : NO_SESSION;
        sSession = null;
        callback.onPluginResult(result(new PluginResult(), flag));
    }

    public static synchronized void GGLiveChannelInfoGet(Activity activity,
                                                         GGPluginCallback<DataModel.GGLiveGetChannelInfoRet> callback) {
        DataModel.GGLiveGetChannelInfoRet ret = new DataModel.GGLiveGetChannelInfoRet();
        int flag = channelFlag();
        if (flag == GGErrorCode.SUCCESS.getCode()) {
            ret.name = sChannelName;
            ret.desc = sChannelDesc;
        }
        callback.onPluginResult(result(ret, flag));
    }

    public static synchronized void GGLiveChannelRegister(Activity activity, String name, String desc,
                                                          GGPluginCallback<PluginResult> callback) {
        int flag = sSession == null ? NO_SESSION : GGErrorCode.SUCCESS.getCode();
        if (flag == GGErrorCode.SUCCESS.getCode()) {
            setChannel(name, desc);
        }
        callback.onPluginResult(result(new PluginResult(), flag));
    }

    public static synchronized void GGLiveChannelInfoUpdate(Activity activity, String name, String desc,
                                                            GGPluginCallback<PluginResult> callback) {
        int flag = channelFlag();
        if (flag == GGErrorCode.SUCCESS.getCode()) {
            setChannel(name, desc);
        }
        callback.onPluginResult(result(new PluginResult(), flag));
    }

    private static void setChannel(String name, String desc) {
        sChannelName = name;
        sChannelDesc = desc;
    }

    public static synchronized void GGLiveChannelStreamInit(Activity activity, String region, int category,
                                                            GGPluginCallback<DataModel.GGLiveChannelStreamInitRet> callback) {
        DataModel.GGLiveChannelStreamInitRet ret = new DataModel.GGLiveChannelStreamInitRet();
        int flag = channelFlag();
        if (flag == GGErrorCode.SUCCESS.getCode()) {
            sStreamKey = UUID.randomUUID().toString().replace("-", "");
            ret.streamServerAddress = "rtmp://live-" + region.toLowerCase(Locale.ROOT) + ".garena.local/live/" + category;
            ret.streamKey = sStreamKey;
        }
        callback.onPluginResult(result(ret, flag));
    }

    public static synchronized void GGLiveHeartbeat(Activity activity,
                                                    GGPluginCallback<DataModel.GGLiveHeartbeatRet> callback) {
        DataModel.GGLiveHeartbeatRet ret = new DataModel.GGLiveHeartbeatRet();
        int flag = streamFlag();
        if (flag == GGErrorCode.SUCCESS.getCode()) {
            ret.numberViewer = sViewers;
        }
        callback.onPluginResult(result(ret, flag));
    }

    public static synchronized void GGLiveChannelStreamStop(Activity activity, GGPluginCallback<PluginResult> callback) {
        int flag = streamFlag();
        sStreamKey = null;
        callback.onPluginResult(result(new PluginResult(), flag));
    }

    /** Whether a stream was initialized and not stopped since. */
    public static synchronized boolean isStreaming() {
        return sStreamKey != null;
    }

    /** Success when signed in with a channel registered. */
    private static int channelFlag() {
        return sSession == null ? NO_SESSION : sChannelName == null ? FLAG_NOT_FOUND : GGErrorCode.SUCCESS.getCode();
    }

    private static int streamFlag() {
        return sSession == null ? NO_SESSION : sStreamKey == null ? FLAG_NOT_FOUND : GGErrorCode.SUCCESS.getCode();
    }

    private static <T extends PluginResult> T result(T result, int flag) {
        result.flag = flag;
        result.status = flag;
        return result;
    }
}
