/*
 * Stand-in for the Facebook SDK's FacebookSdk (com.facebook): keeps the application context and
 * reports itself initialized on the calling thread.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sApplicationContext;

    public interface InitializeCallback {
        void onInitialized();
    }

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        sApplicationContext = applicationContext.getApplicationContext();
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
