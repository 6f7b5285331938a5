/*
 * Stand-in for the Garena SDK's DataModel (com.zalsabex.sdk.data): the results of the live calls
 * that carry data.
 */
package com.zalsabex.sdk.data;

import com.zalsabex.sdk.plugin.PluginResult;

public class DataModel {
    public static class GGLiveGetChannelInfoRet extends PluginResult {
        public String name;
        public String desc;
    }

    public static class GGLiveChannelStreamInitRet extends PluginResult {
        public String streamServerAddress;
        public String streamKey;
    }

    public static class GGLiveHeartbeatRet extends PluginResult {
        public int numberViewer;
    }
}
