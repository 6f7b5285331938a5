/*
 * Stand-in for the live SDK's OnLiveStatusChangedListener (com.tencent.qgame.livesdk.live).
 */
package com.tencent.qgame.livesdk.live;

public interface OnLiveStatusChangedListener {
    void onLiveStatusChanged(int status);
}
