/*
 * Stand-in for the live SDK's LivePushConfig (com.tencent.qgame.livesdk.live): encoder settings.
 */
package com.tencent.qgame.livesdk.live;

public class LivePushConfig {
    public int videoResolutionType;
    public boolean autoAdjustBitrate;
    public int videoBitrate;
    public int videoFPS;
    public int videoEncodeGop;
    public boolean enableNearestIP;
}
