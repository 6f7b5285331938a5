/*
 * Connects the app to a Twitch account and channel for live streaming. login runs an OAuth
 * implicit-grant authorization through OAuthUtil and keeps the resulting AuthState, which is
 * persisted under the TAG key. getUrl fetches the user's channel, builds an RTMP push address from
 * its stream key and chains into updateContent, which sets the channel status to the title and
 * reports the ids and URLs. getViewers polls the live stream's viewer count. Each call stores its
 * listener in a field, and every outcome goes through EventListener.onEvent as an integer code (0
 * on success, negative on failure) plus an optional JSON or text payload. The channel fields
 * filled by getUrl are shared state, so getViewers does nothing until getUrl has loaded a channel.
 */
package com.tencent.gpclivelib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tencent.gpc.util.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.JsonUtil;

import org.json.JSONObject;

public class TwitchUtil implements ILivePlatform {
    private static final String TAG = "TwitchUtil";
    private Context mContext = null;
    /**
     * Authorization state: it starts as the saved state or a blank one, is updated by each login
     * response and is replaced by a blank one on logout.
     */
    private AuthState mAuthState = null;

    /**
     * Access token from the latest login response; empty until then.
     */
    private String mAccessToken = "";
    /**
     * Title from the last getUrl call; updateContent sends it as the channel status.
     */
    private String mTitle = "untitled";
    private String mDesc = "";
    /**
     * Channel id from the channel response; it stays null until getUrl's fetch succeeds, and
     * getViewers returns early while it is null.
     */
    private String mChannelId = null;
    /**
     * Channel page URL taken from the response's url field.
     */
    private String mPlayUrl = "";
    private String mRtmpUrl = "";

    /**
     * Initialises the OAuth service first, then restores the state saved under TAG, falling back
     * to an empty AuthState so that authorized() returns false instead of dereferencing null.
     */
    public TwitchUtil(Context context) {
        mContext = context;
        OAuthUtil.initService(context);
        mAuthState = OAuthUtil.loadAuthState(TAG);
        if (mAuthState == null) {
            mAuthState = new AuthState();
        }
    }

    public static TwitchUtil init(Context context) {
        return new TwitchUtil(context);
    }

    /**
     * Receiver of login results; login sets it before authorization starts, and both callbacks
     * below use it.
     */
    private ILivePlatform.EventListener mLoginListener = null;

    /**
     * Routes OAuthUtil's result back into this object: success hands the returned intent to
     * handleAuthorizationResponse, and cancel reports -3002 with no payload.
     */
    private OAuthUtil.AuthListener mAuthListener = new OAuthUtil.AuthListener() {
        @Override
        public void onSuccess(Intent data) {
            LogUtil.v(TAG, "login onSuccess");
            handleAuthorizationResponse(data);
        }

        @Override
        public void onCancel() {
            LogUtil.v(TAG, "login onCancel");
            mLoginListener.onEvent(-3002, null);
        }
    };

    @Override
    public void login(ILivePlatform.EventListener listener) {
        mLoginListener = listener;
        // Twitch's authorize and token endpoints. The request uses response type token, so the
        // access token comes back in the redirect instead of from a code exchange.
        AuthorizationServiceConfiguration serviceConfiguration= new AuthorizationServiceConfiguration(
                Uri.parse("https://api.twitch.tv/kraken/oauth2/authorize"),
                Uri.parse("https://api.twitch.tv/kraken/oauth2/token"),
                Uri.parse(""));
        // The redirect URI and client id come from Utils.getString and must match what is
        // registered for the app, as OAuth requires.
        Uri redirectUri = Uri.parse(Utils.getString("TWITCH_REDIRECT_URI"));
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                serviceConfiguration,
                Utils.getString("TWITCH_CLIENT_ID"),
                "token",
                redirectUri);
        // The scopes cover reading the user and channel and editing the channel, which match the
        // GET and PUT requests made later.
        builder.setScopes("user_read", "channel_read", "channel_editor");
        AuthorizationRequest request = builder.build();

        OAuthUtil.authorize(mContext, request, mAuthListener);
    }

    /**
     * Turns the redirect intent into a login result. The state is updated only when a response or
     * an error was parsed, so an intent carrying neither leaves it untouched and reports -3001
     * with a null message.
     */
    private void handleAuthorizationResponse(@NonNull Intent intent) {
        AuthorizationResponse response = AuthorizationResponse.fromTwitchIntent(intent);
        AuthorizationException error = AuthorizationException.fromIntent(intent);
        if (response != null || error != null) {
            mAuthState.update(response, error);
        }

        if (response != null) {
            LogUtil.v(TAG, "login response:" + response.toString());
            mAccessToken = response.accessToken;
            mAuthState.setRefreshToken(mAccessToken);
            // Checked after the update: if the state still reports unauthorized or already needs a
            // refresh, login fails with -3401 and nothing is saved.
            if (!authorized()) {
                mLoginListener.onEvent(-3401, null);
            }
            else {
                try {
                    // The success payload is {"token": accessToken} with code 0. The state is
                    // persisted under TAG only after the listener has been told, and any throw in
                    // this block is reported as -3003 with the stack trace.
                    String jsonStr = (new JSONObject()
                            .put("token", mAccessToken))
                            .toString();
                    mLoginListener.onEvent(0, jsonStr);
                    OAuthUtil.saveAuthState(TAG, mAuthState);
                }
                catch (Throwable e) {
                    LogUtil.w(TAG, e);
                    mLoginListener.onEvent(-3003, LogUtil.stackTrace(e));
                }
            }
        }
        else {
            // No response was parsed, so -3001 carries the error's message if an error was found,
            // otherwise null.
            mLoginListener.onEvent(-3001, error != null ? error.getMessage() : null);
        }
    }

    /**
     * True only when AuthState reports authorization and does not flag a needed token refresh.
     * getUrl and getViewers check this first and report -3401 when it is false.
     */
    @Override
    public boolean authorized() {
        return mAuthState.isAuthorized() && !mAuthState.getNeedsTokenRefresh();
    }

    /**
     * Receives both getUrl's and updateContent's results, because updateContent is chained from
     * getUrl's success path.
     */
    private ILivePlatform.EventListener mGetUrlListener = null;

    @Override
    public void getUrl(String title, String desc, ILivePlatform.EventListener listener) {
        // Title and description are stored before the authorization check, so they change even
        // when the call fails with -3401.
        mTitle = title;
        mDesc = desc;
        mGetUrlListener = listener;
        if (!authorized()) {
            mGetUrlListener.onEvent(-3401, null);
            return;
        }

        // The action's accessToken is passed to the task as its only argument and read back as
        // tokens[0] for the Authorization header.
        OAuthUtil.performAction(mAuthState, new AuthState.AuthStateAction() {
            @Override
            public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                new AsyncTask<String, Void, JSONObject>() {
                    // Runs on an AsyncTask worker thread, so the failure codes sent from here
                    // reach the listener off the main thread: -3101 for an empty body, and -3102
                    // for a non-200 status or a network or JSON error. Returning null tells
                    // onPostExecute to do nothing.
                    @Override
                    protected JSONObject doInBackground(String... tokens) {
                        String urlStr = "https://api.twitch.tv/kraken/channel";
                        HttpsURLConnection urlConnection = null;
                        try {
                            URL url = new URL(urlStr);
                            urlConnection = (HttpsURLConnection)url.openConnection();
                            urlConnection.setRequestMethod("GET");
                            // Accept selects the v5 API, and Client-ID plus the OAuth token
                            // identify the app and the user; the URL names no channel, so the
                            // token decides which channel is returned.
                            urlConnection.setRequestProperty("Accept", "application/vnd.twitchtv.v5+json");
                            urlConnection.setRequestProperty("Client-ID", Utils.getString("TWITCH_CLIENT_ID"));
                            urlConnection.setRequestProperty("Authorization", String.format("%s %s", "OAuth", tokens[0]));
                            LogUtil.v(TAG, "urlConnection:" + urlConnection.toString());
                            int responseCode = urlConnection.getResponseCode();
                            // Any status other than 200 becomes an exception so that it shares the
                            // -3102 path below.
                            if (responseCode != HttpsURLConnection.HTTP_OK) {
                                throw new Exception("HTTP error responseCode: " + responseCode);
                            }
                            InputStream ins = urlConnection.getInputStream();
                            String respBody = Utils.readStream(ins);
                            // the body carries the stream key, so only its size is logged
                            LogUtil.v(TAG, "respBody:" + (null == respBody ? "null" : respBody.length() + " chars"));
                            if (null == respBody || respBody.isEmpty()) {
                                LogUtil.v(TAG, "requestListPersistentBroadcast respBody null");
                                mGetUrlListener.onEvent(-3101, null);
                                return null;
                            }
                            return (new JSONObject(respBody));
                        }
                        catch (Exception e) {
                            LogUtil.w(TAG, e);
                            mGetUrlListener.onEvent(-3102, LogUtil.stackTrace(e));
                        }
                        finally {
                            // The connection is released on every path, including the early return
                            // for an empty body.
                            if (null != urlConnection) {
                                urlConnection.disconnect();
                            }
                        }
                        return null;
                    }
                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        // failures were already reported in doInBackground
                        if (null == jsonObject) {
                            return;
                        }
                        // A missing stream_key makes the reply unusable, so it is forwarded as
                        // text with -3103. Otherwise the id, page URL and RTMP address are cached
                        // before updateContent runs, since it reads mChannelId.
                        String streamKey = jsonObject.optString("stream_key", null);
                        if (null != streamKey) {
                            mChannelId = jsonObject.optString("_id", "");
                            mPlayUrl = jsonObject.optString("url", "");
                            mRtmpUrl = "rtmp://live.twitch.tv/app/" + streamKey;
                            updateContent();
                        }
                        else {
                            mGetUrlListener.onEvent(-3103, jsonObject.toString());
                        }
                    }
                }.execute(accessToken);
            }
        });
    }

    /**
     * Sets the channel status to mTitle with PUT /kraken/channels/{mChannelId}. When the reply
     * carries an _id, it reports the cached id, play URL and RTMP URL through mGetUrlListener. It
     * relies on getUrl having filled mChannelId and mGetUrlListener and does not call authorized()
     * itself.
     */
    public void updateContent() {
        OAuthUtil.performAction(mAuthState, new AuthState.AuthStateAction() {
            @Override
            public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                new AsyncTask<String, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(String... tokens) {
                        // For a title of My game the body becomes {"channel":{"status":"My
                        // game"}}.
                        JSONObject jsonStatus = new JSONObject();
                        JsonUtil.put(jsonStatus, "status", mTitle);
                        JSONObject json = new JSONObject();
                        JsonUtil.put(json, "channel", jsonStatus);
                        String urlStr = "https://api.twitch.tv/kraken/channels/" + mChannelId;
                        HttpsURLConnection urlConnection = null;
                        try {
                            URL url = new URL(urlStr);
                            urlConnection = (HttpsURLConnection)url.openConnection();
                            urlConnection.setRequestMethod("PUT");
                            urlConnection.setRequestProperty("Accept", "application/vnd.twitchtv.v5+json");
                            urlConnection.setRequestProperty("Client-ID", Utils.getString("TWITCH_CLIENT_ID"));
                            urlConnection.setRequestProperty("Authorization", String.format("%s %s", "OAuth", tokens[0]));
                            // Output must be enabled, and the body written and closed, before
                            // getResponseCode, which sends the request and waits for the reply.
                            urlConnection.setDoOutput(true);
                            urlConnection.setRequestProperty("Content-Type", "application/json");
                            OutputStream outs = urlConnection.getOutputStream();
                            outs.write(json.toString().getBytes("UTF-8"));
                            outs.close();
                            LogUtil.v(TAG, "urlConnection:" + urlConnection.toString());
                            int responseCode = urlConnection.getResponseCode();
                            if (responseCode != HttpsURLConnection.HTTP_OK) {
                                throw new Exception("HTTP error responseCode: " + responseCode);
                            }
                            InputStream ins = urlConnection.getInputStream();
                            String respBody = Utils.readStream(ins);
                            LogUtil.v(TAG, "respBody:" + respBody);
                            // An empty body gives -3301 and any exception gives -3302, both sent
                            // from the worker thread.
                            if (null == respBody || respBody.isEmpty()) {
                                LogUtil.v(TAG, "requestListPersistentBroadcast respBody null");
                                mGetUrlListener.onEvent(-3301, null);
                                return null;
                            }
                            return (new JSONObject(respBody));
                        }
                        catch (Exception e) {
                            LogUtil.w(TAG, e);
                            mGetUrlListener.onEvent(-3302, LogUtil.stackTrace(e));
                        }
                        finally {
                            if (null != urlConnection) {
                                urlConnection.disconnect();
                            }
                        }
                        return null;
                    }
                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        // failures were already reported in doInBackground
                        if (null == jsonObject) {
                            return;
                        }
                        String id = jsonObject.optString("_id", null);
                        if (null != id) {
                            try {
                                // The success payload is {"id":…, "playurl":…, "rtmpurl":…} with
                                // code 0. Its values come from the cached fields, not from this
                                // reply, which only has to contain _id.
                                String jsonStr = (new JSONObject()
                                        .put("id", mChannelId)
                                        .put("playurl", mPlayUrl)
                                        .put("rtmpurl", mRtmpUrl))
                                        .toString();
                                mGetUrlListener.onEvent(0, jsonStr);
                            }
                            catch (Throwable e) {
                                LogUtil.w(TAG, e);
                                mGetUrlListener.onEvent(-3302, LogUtil.stackTrace(e));
                            }
                        }
                        else {
                            mGetUrlListener.onEvent(-3301, jsonObject.toString());
                        }
                    }
                }.execute(accessToken);
            }
        });
    }

    /**
     * Receiver of viewer counts; it is replaced on every getViewers call that gets past the
     * channel check.
     */
    private ILivePlatform.EventListener mGetViewersListener = null;

    @Override
    public void getViewers(ILivePlatform.EventListener listener) {
        // Without a channel id no request is made, and the call returns without invoking the
        // listener, so the caller gets no event in this case.
        if (null == mChannelId) {
            LogUtil.v(TAG, "getViewers mChannelID null");
            return;
        }
        mGetViewersListener = listener;
        if (!authorized()) {
            mGetViewersListener.onEvent(-3401, null);
            return;
        }

        OAuthUtil.performAction(mAuthState, new AuthState.AuthStateAction() {
            @Override
            public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                new AsyncTask<String, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(String... tokens) {
                        // Unlike the other two requests, this one sends no Authorization header,
                        // only Client-ID.
                        String urlStr = "https://api.twitch.tv/kraken/streams/" + mChannelId;
                        HttpsURLConnection urlConnection = null;
                        try {
                            URL url = new URL(urlStr);
                            urlConnection = (HttpsURLConnection)url.openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setRequestProperty("Accept", "application/vnd.twitchtv.v5+json");
                            urlConnection.setRequestProperty("Client-ID", Utils.getString("TWITCH_CLIENT_ID"));
                            LogUtil.v(TAG, "urlConnection:" + urlConnection.toString());
                            int responseCode = urlConnection.getResponseCode();
                            if (responseCode != HttpsURLConnection.HTTP_OK) {
                                throw new Exception("HTTP error responseCode: " + responseCode);
                            }
                            InputStream ins = urlConnection.getInputStream();
                            String respBody = Utils.readStream(ins);
                            LogUtil.v(TAG, "respBody:" + respBody);
                            if (null == respBody || respBody.isEmpty()) {
                                LogUtil.v(TAG, "requestListPersistentBroadcast respBody null");
                                mGetViewersListener.onEvent(-3201, null);
                                return null;
                            }
                            return (new JSONObject(respBody));
                        }
                        catch (Exception e) {
                            LogUtil.w(TAG, e);
                            mGetViewersListener.onEvent(-3202, LogUtil.stackTrace(e));
                        }
                        finally {
                            if (null != urlConnection) {
                                urlConnection.disconnect();
                            }
                        }
                        return null;
                    }
                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        // A null result was already reported as -3201 or -3202 from the worker
                        // thread, so here it is only logged.
                        if (null == jsonObject) {
                            LogUtil.w(TAG, "jsonObject null, ignore");
                            return;
                        }
                        // optString turns a JSON null into the text null, so both Java null and
                        // that string count as no live stream and are reported as -3201 with the
                        // whole reply. Otherwise the stream object's viewers value is reported as
                        // a string, e.g. 42 becomes {"viewers":"42"}, with 0 when the value is
                        // absent.
                        String streamJson = jsonObject.optString("stream", null);
                        if (null != streamJson && !streamJson.equals("null")) {
                            try {
                                JSONObject streamObj = new JSONObject(streamJson);
                                String viewers = streamObj.optString("viewers", "0");
                                String jsonStr = (new JSONObject()
                                        .put("viewers", viewers))
                                        .toString();
                                mGetViewersListener.onEvent(0, jsonStr);
                            }
                            catch (Throwable e) {
                                // A parse failure here is only logged, and the listener gets no
                                // event.
                                LogUtil.w(TAG, e);
                            }
                        }
                        else {
                            mGetViewersListener.onEvent(-3201, jsonObject.toString());
                        }
                    }
                }.execute(accessToken);
            }
        });
    }

    @Override
    public void stop(EventListener listener) {
    }

    /**
     * Clears the persisted state by saving null under TAG and starts a blank AuthState, so
     * authorized() returns false afterwards; the listener is not called.
     */
    @Override
    public void logout(EventListener listener) {
        OAuthUtil.saveAuthState(TAG, null);
        mAuthState = new AuthState();
    }
}
