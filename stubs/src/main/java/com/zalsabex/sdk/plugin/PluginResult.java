/*
 * Stand-in for the Garena SDK's PluginResult (com.zalsabex.sdk.plugin): status (0 on success) and
 * a GGErrorCode flag.
 */
package com.zalsabex.sdk.plugin;

public class PluginResult {
    public int status;
    public int flag;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{status=" + status + ", flag=" + flag + "}";
    }
}
