/*
 * Passes the Intent it was started with to the one static listener, if one is set, then finishes
 * at once.
 */
package com.tencent.gpclivelib.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OAuthActivity extends Activity {

    public static interface OAuthIntentListener {
        public void onIntent(Intent intent);
    }

    private static OAuthIntentListener sOAuthIntentListener = null;

    /**
     * Replaces any previous listener; null makes the activity just finish.
     */
    public static void setOAuthIntentListener(OAuthIntentListener listener) {
        sOAuthIntentListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sOAuthIntentListener != null) {
            sOAuthIntentListener.onIntent(getIntent());
        }
        finish();
    }
}
