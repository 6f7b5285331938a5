/*
 * Stand-in for the Garena SDK's GGPluginCallback (com.zalsabex.sdk.plugin): receives a call's
 * result.
 */
package com.zalsabex.sdk.plugin;

public interface GGPluginCallback<T> {
    void onPluginResult(T result);
}
