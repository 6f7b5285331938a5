/*
 * Stand-in for the Facebook SDK's GraphRequest (com.facebook): one HTTPS call to the Graph API
 * (parameters and access_token in the query for GET, as a form for POST), made off the main
 * thread and answered on it.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class GraphRequest {
    private static final String GRAPH_URL = "https://graph.facebook.com";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters != null ? parameters : new Bundle();
        mHttpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        mCallback = callback;
    }

    /**
     * Returns nothing, unlike the Facebook SDK's executeAsync, which returns the
     * GraphRequestAsyncTask running the call; this stub starts a plain thread per call and posts
     * the response through a main-looper Handler.
     */
    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = execute();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onCompleted(response);
                        }
                    }
                });
            }
        }, "GraphRequest").start();
    }

    private GraphResponse execute() {
        Uri.Builder params = new Uri.Builder();
        for (String key : mParameters.keySet()) {
            params.appendQueryParameter(key, String.valueOf(mParameters.get(key)));
        }
        if (mAccessToken != null) {
            params.appendQueryParameter("access_token", mAccessToken.getToken());
        }
        String query = params.build().getEncodedQuery();
        String url = GRAPH_URL + mGraphPath;
        HttpURLConnection conn = null;
        try {
            boolean inQuery = mHttpMethod == HttpMethod.GET && query != null;
            conn = (HttpURLConnection) new URL(inQuery ? url + "?" + query : url).openConnection();
            conn.setRequestMethod(mHttpMethod.name());
            if (!inQuery && query != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String raw = "";
            if (in != null) {
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                raw = scanner.hasNext() ? scanner.next() : "";
                scanner.close();
            }
            JSONObject json = raw.isEmpty() ? null : new JSONObject(raw);
            if (json != null && json.has("error")) {
                JSONObject error = json.optJSONObject("error");
                return new GraphResponse(null, new FacebookRequestError(
                        error != null ? error.optString("message") : json.optString("error")), raw);
            }
            if (json == null && code >= 400) {
                return new GraphResponse(null, new FacebookRequestError("HTTP " + code), raw);
            }
            return new GraphResponse(json, null, raw);
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()), null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public String toString() {
        return "GraphRequest{" + mHttpMethod + " " + mGraphPath + ", parameters=" + mParameters.keySet() + "}";
    }
}
