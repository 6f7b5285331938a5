/*
 * Stand-in for AppAuth's authorization activity (net.openid.appauth): opens the browser on its
 * first resume; when the redirect comes back to it (the app's manifest gives it the redirect
 * URI's scheme and launchMode singleTask) it sends the completion PendingIntent with the
 * redirect, and when the user comes back without one, the cancel PendingIntent.
 */
package net.openid.appauth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class AuthorizationManagementActivity extends Activity {
    static final String KEY_BROWSER_INTENT = "net.openid.appauth.browserIntent";
    static final String KEY_COMPLETE_INTENT = "net.openid.appauth.completeIntent";
    static final String KEY_CANCEL_INTENT = "net.openid.appauth.cancelIntent";
    private static final String KEY_BROWSER_STARTED = "net.openid.appauth.browserStarted";

    private Bundle mState;
    private boolean mBrowserStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mState = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        mBrowserStarted = mState.getBoolean(KEY_BROWSER_STARTED, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mBrowserStarted) {
            mBrowserStarted = true;
            startActivity((Intent) mState.getParcelable(KEY_BROWSER_INTENT));
            return;
        }
        Uri redirect = getIntent().getData();
        try {
            if (redirect != null) {
                Intent result = new Intent().setData(redirect)
                        .putExtra(AuthorizationResponse.EXTRA_REQUEST,
                                mState.getString(AuthorizationResponse.EXTRA_REQUEST));
                ((PendingIntent) mState.getParcelable(KEY_COMPLETE_INTENT)).send(this, 0, result);
            } else {
                ((PendingIntent) mState.getParcelable(KEY_CANCEL_INTENT)).send();
            }
        } catch (PendingIntent.CanceledException e) {
            Log.w("AppAuth", "authorization result not delivered", e);
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(mState);
        outState.putBoolean(KEY_BROWSER_STARTED, mBrowserStarted);
    }
}
