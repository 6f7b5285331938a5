/*
 * Runs AppAuth authorization through one shared AuthorizationService and keeps AuthState as JSON
 * in shared preferences. initService must run before authorize, performAction or
 * performTokenRequest, because those calls use the static service without checking it. authorize
 * stores the caller's listener, registers a static intent listener with OAuthActivity and gives
 * AppAuth two PendingIntents that reopen OAuthActivity. When that activity forwards one of them,
 * the listener routes it to onSuccess or onCancel and then drops the caller's listener.
 */
package com.tencent.gpclivelib.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.gpc.util.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.BrowserMatcher;
import net.openid.appauth.browser.BrowserSelector;
import net.openid.appauth.browser.ExactBrowserMatcher;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import org.json.JSONException;

public class OAuthUtil {
    private static final String TAG = "OAuthUtil";
    /**
     * Receives the outcome of one authorize call; onSuccess gets the completion intent that
     * OAuthActivity forwarded.
     */
    public interface AuthListener {
        void onSuccess(Intent intent);
        void onCancel();
    }

    /**
     * Extra keys marking which PendingIntent reopened OAuthActivity; authorize sets exactly one of
     * them on each intent, next to a TAG extra.
     */
    public static final String CANCEL_INTENT = "AUTH_CANCEL";
    public static final String COMPLETE_INTENT = "AUTH_COMPLETE";

    /**
     * Null until initService creates it; every later call reuses it.
     */
    private static AuthorizationService sAuthorizationService = null;
    private static final String[] SUPPORTED_BROWSERS = {
            "com.android.chrome",
            "com.UCMobile",
            "org.mozilla.firefox",
            "com.oupeng.browser"
          };
    private static Set<String> sSupportedBrowsers =
        new HashSet<String>(Arrays.asList(SUPPORTED_BROWSERS));


    /**
     * Picks the first installed browser, in BrowserSelector's order, whose package is in the
     * supported set, and pins AppAuth to it; with no match, AppAuth's default browser choice is
     * used. Once the service exists, later calls do nothing, so the first call's context and
     * browser are kept.
     */
    public static void initService(Context context) {
        if ( sAuthorizationService == null ) {
            BrowserMatcher browserMatcher = null;
            List<BrowserDescriptor> browsers = BrowserSelector.getAllBrowsers(context);
            for (BrowserDescriptor desc : browsers) {
                if (desc.packageName.equals(SUPPORTED_BROWSERS[0])
                    || sSupportedBrowsers.contains(desc.packageName)) {
                    LogUtil.d(TAG, "use browser:" + desc.packageName);

                    browserMatcher = new ExactBrowserMatcher(desc);
                    break;
                }
            }

            if (browserMatcher != null) {
                AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
                builder.setBrowserMatcher(browserMatcher);
                builder.setConnectionBuilder(DefaultConnectionBuilder.INSTANCE);
                sAuthorizationService = new AuthorizationService(context, builder.build());
                return;
            }

            sAuthorizationService = new AuthorizationService(context);
        }
    }

    /**
     * Returns null when the key holds nothing or its JSON fails to parse; a parse error is logged.
     */
    public static AuthState loadAuthState(String key) {
        AuthState state = null;
        SharedPreferences sp =
                Utils.getSharedPreferences(TAG);
        String json = sp.getString(key, null);
        if (json != null) {
            try {
                state = AuthState.jsonDeserialize(json);
            } catch (JSONException e) {
                LogUtil.e(TAG, e);
            }
        }
        return state;
    }

    public static void saveAuthState(String key, AuthState authState) {
        SharedPreferences sp =
                Utils.getSharedPreferences(TAG);
        // A null state deletes the key, so a later loadAuthState returns null; commit writes
        // before returning.
        if (authState == null) {
            sp.edit().remove(key).commit();
        } else {
            sp.edit().putString(key, authState.jsonSerializeString()).commit();
        }
    }

    private static AuthListener sAuthListener = null;
    private static OAuthActivity.OAuthIntentListener sOAuthIntentListener =
                new OAuthActivity.OAuthIntentListener() {
        @Override
        public void onIntent(Intent intent) {
            // Intents without the TAG extra, or arriving after the listener was cleared, are
            // ignored; clearing it makes each authorize report at most once.
            if (intent.hasExtra(TAG) && sAuthListener != null) {
                if (intent.hasExtra(COMPLETE_INTENT)) {
                    sAuthListener.onSuccess(intent);
                } else if (intent.hasExtra(CANCEL_INTENT)){
                    sAuthListener.onCancel();
                }
                sAuthListener = null;
            }
        }
    };
    public static void authorize(Context context,
                                 AuthorizationRequest request,
                                 AuthListener listener) {
        // A second authorize before the first one finishes replaces this listener, so only the
        // latest caller hears the result.
        sAuthListener = listener;

        Intent intent = new Intent(context, OAuthActivity.class);
        intent.putExtra(TAG, true);
        intent.putExtra(COMPLETE_INTENT, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent postAuthorizationIntent = PendingIntent.getActivity(context, 0, intent, 0);

        Intent cancelIntent = new Intent(context, OAuthActivity.class);
        cancelIntent.putExtra(TAG, true);
        cancelIntent.putExtra(CANCEL_INTENT, true);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // distinct request code so this PendingIntent is not merged with the completion one
        PendingIntent cancelPendingIntent = PendingIntent.getActivity(context, 1, cancelIntent,0);

        // Registered just before the request starts, so OAuthActivity can forward whichever
        // PendingIntent AppAuth fires.
        OAuthActivity.setOAuthIntentListener(sOAuthIntentListener);
        sAuthorizationService.performAuthorizationRequest(
                request,
                postAuthorizationIntent,
                cancelPendingIntent);
    }

    /**
     * AppAuth refreshes the tokens through the shared service when needed, then calls action.
     */
    public static void performAction(AuthState authState, AuthState.AuthStateAction action) {
        authState.performActionWithFreshTokens(sAuthorizationService, action);
    }

    public static void performTokenRequest(TokenRequest tokenRequest,
                                    AuthorizationService.TokenResponseCallback callback) {
        sAuthorizationService.performTokenRequest(tokenRequest, callback);
    }
}
