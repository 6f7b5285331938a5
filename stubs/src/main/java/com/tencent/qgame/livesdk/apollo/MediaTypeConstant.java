/*
 * Stand-in for the live SDK's MediaTypeConstant (com.tencent.qgame.livesdk.apollo): capture type
 * flags, combined with |.
 */
package com.tencent.qgame.livesdk.apollo;

public final class MediaTypeConstant {
    public static final int CAPTURE_TYPE_VIDEO_CAPTURE = 1;
    public static final int CAPTURE_TYPE_AUDIO_APOLLO_VOICE = 2;

    private MediaTypeConstant() {
    }
}
