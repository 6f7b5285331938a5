/*
 * Stand-in for AppAuth's AuthorizationService (net.openid.appauth): opens the authorization URI
 * in a browser through AuthorizationManagementActivity, and posts token requests to the token
 * endpoint on a background thread, answering on the main thread.
 */
package net.openid.appauth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.BrowserSelector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class AuthorizationService {
    private final Context mContext;
    private final AppAuthConfiguration mConfiguration;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }

    public AuthorizationService(Context context) {
        this(context, AppAuthConfiguration.DEFAULT);
    }

    public AuthorizationService(Context context, AppAuthConfiguration configuration) {
        mContext = context;
        mConfiguration = configuration;
    }

    public void performAuthorizationRequest(AuthorizationRequest request, PendingIntent completedIntent,
                                            PendingIntent canceledIntent) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, request.toUri());
        BrowserDescriptor browser = BrowserSelector.select(mContext, mConfiguration.browserMatcher);
        // When no browser is selected, the intent gets no package and the system chooses the
        // handler. AppAuth throws ActivityNotFoundException in that case instead.
        if (browser != null) {
            browserIntent.setPackage(browser.packageName);
        }
        Intent start = new Intent(mContext, AuthorizationManagementActivity.class)
                .putExtra(AuthorizationManagementActivity.KEY_BROWSER_INTENT, browserIntent)
                .putExtra(AuthorizationResponse.EXTRA_REQUEST, request.jsonSerializeString())
                .putExtra(AuthorizationManagementActivity.KEY_COMPLETE_INTENT, completedIntent)
                .putExtra(AuthorizationManagementActivity.KEY_CANCEL_INTENT, canceledIntent);
        if (!(mContext instanceof Activity)) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(start);
    }

    public void performTokenRequest(final TokenRequest request, final TokenResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TokenResponse response = null;
                AuthorizationException error = null;
                try {
                    JSONObject json = post(request);
                    if (json.has("error")) {
                        error = new AuthorizationException(json.getString("error"),
                                json.optString("error_description", null));
                    } else {
                        response = new TokenResponse(request, json);
                    }
                } catch (Exception e) {
                    error = new AuthorizationException("network_error", e.toString());
                }
                final TokenResponse result = response;
                final AuthorizationException ex = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTokenRequestCompleted(result, ex);
                    }
                });
            }
        }, "AppAuth-token").start();
    }

    private JSONObject post(TokenRequest request) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : request.getRequestParameters().entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = mConfiguration.connectionBuilder.openConnection(request.configuration.tokenEndpoint);
        try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + code + " without a body");
            }
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return new JSONObject(body);
        } finally {
            conn.disconnect();
        }
    }
}
