/*
 * Writes SDK errors to Android's error log under one tag, as a message or a throwable's stack
 * trace.
 */
package com.zalsabex.sdk.helper;

import android.util.Log;

/**
 * The SDK's logger over android.util.Log.
 */
public class BBLogger
{
    private static final String TAG = "BBLogger";

    public static void e(String msg)
    {
        Log.e(TAG, msg);
    }

    public static void e(Throwable tr)
    {
        Log.e(TAG, Log.getStackTraceString(tr));
    }
}
