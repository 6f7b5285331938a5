/*
 * Stand-in for the live SDK's ErrorCodeListener (com.tencent.qgame.livesdk.live).
 */
package com.tencent.qgame.livesdk.live;

public interface ErrorCodeListener {
    void onResult(int errorCode, String message);
}
