/*
 * Static wrappers over android.util.Log for the library. The overload without a tag logs under
 * "gpclivelib", and e with a Throwable logs the full stack trace as message text.
 */
package com.tencent.gpclivelib.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The library's logging over android.util.Log.
 */
public class LogUtil {
    private static final String TAG = "gpclivelib";

    /**
     * Private, so the class only ever holds static helpers.
     */
    private LogUtil() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void w(Throwable tr) {
        Log.w(TAG, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, stackTrace(tr));
    }

    /** The throwable's stack trace as text, with its causes. */
    public static String stackTrace(Throwable tr) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the trace and each "Caused by" section into the writer.
        tr.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
