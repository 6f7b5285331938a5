/*
 * Connects an app to YouTube Live: it signs the user in with Google OAuth through AppAuth, then
 * turns the account's persistent broadcast into an RTMP ingest URL, reads its concurrent viewer
 * count and moves it to the complete state. Login runs as an authorization request followed by a
 * code-for-token exchange, after which the AuthState is saved under the TAG key that the
 * constructor loads on the next start. getUrl runs three chained HTTPS calls, each started from
 * the previous call's onPostExecute: list the persistent broadcast, update its title and
 * description, then read its bound stream. The broadcast ID found by the first call is kept in a
 * field and reused by getViewers and stop. Each YouTube API request obtains its access token
 * through OAuthUtil.performAction and does its network work on an AsyncTask worker thread.
 */
package com.tencent.gpclivelib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.api.client.util.DateTime;
import com.tencent.gpc.util.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.JsonUtil;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeUtil implements ILivePlatform {
    /**
     * Context kept for OAuthUtil.authorize, which login uses to open the authorization step.
     */
    private Context mContext = null;
    /**
     * OAuth state shared by login, every API call and authorized(); it is never null, because the
     * constructor and logout both fall back to an empty AuthState.
     */
    private AuthState mAuthState = null;
    private final static String TAG = "YoutubeUtil";
    /**
     * ID of the persistent broadcast, set by the first step of getUrl and read by the title
     * update, getViewers and requestFinish; it stays null until getUrl has found a broadcast.
     */
    private String mBroadCastID = null;
    /**
     * ID of the stream bound to that broadcast, taken from its contentDetails in step one and used
     * by step three to look up the ingestion address.
     */
    private String mStreamPersistentID = null;
    /**
     * Title and description sent in the broadcast update; getUrl overwrites both before any
     * request starts, so these defaults only matter until then.
     */
    private String mTitle = "untitled";
    private String mDesc = "";
    /**
     * Listener for the whole getUrl chain; all three steps report their failures, and step three
     * its final result, to this one listener.
     */
    private EventListener mGetUrlListener = null;
    /**
     * Listener for getViewers, stored only once a broadcast ID exists.
     */
    private EventListener mGetViewersListener = null;
    /**
     * Listener for the login flow; the cancel callback, the response handler and the token
     * exchange all call it, so login must have stored it before any of them run.
     */
    private EventListener mLoginListener = null;


    public YoutubeUtil(Context ctx) {
        mContext = ctx;


        OAuthUtil.initService(mContext);

        // Restores the state saved under TAG by an earlier successful login, so a returning user
        // can call getUrl without logging in again; with nothing stored, the empty AuthState makes
        // authorized() return false.
        mAuthState = OAuthUtil.loadAuthState(TAG);
        if( mAuthState == null ) {
            mAuthState = new AuthState();
        }

    }

    /**
     * Builds a new instance on each call, so every instance loads and holds its own copy of the
     * OAuth state.
     */
    public static YoutubeUtil init(Context ctx) {
        return new YoutubeUtil(ctx);
    }

    /**
     * Receives the outcome of the authorization step started in login: success passes the returned
     * intent on to be turned into a token request, cancel ends the login with -2003.
     */
    private OAuthUtil.AuthListener mAuthListener = new OAuthUtil.AuthListener() {
        @Override public void onSuccess(@NonNull Intent intent) {
            LogUtil.v(TAG, "login onSuccess");
            handleAuthorizationResponse(intent);
        }

        @Override public void onCancel() {
            LogUtil.v(TAG, "login onCancel");
            mLoginListener.onEvent(-2003, null);
        }
    };

    /**
     * Starts the OAuth authorization-code flow against Google's endpoints and returns at once; the
     * outcome arrives later through mAuthListener, and the final token or error code goes to the
     * listener stored here.
     */
    @Override
    public void login(EventListener listener){
        mLoginListener = listener;
        AuthorizationServiceConfiguration serviceConfiguration =  new AuthorizationServiceConfiguration(
                Uri.parse("https://accounts.google.com/o/oauth2/v2/auth") /* auth endpoint */,
                Uri.parse("https://www.googleapis.com/oauth2/v4/token") /* token endpoint */,
                Uri.parse("") /* registration endpoint */);

        // The client ID and redirect URI are read from the app's configuration through
        // Utils.getString; the redirect URI has to match the one registered for that client, or
        // Google refuses the request.
        String clientId = Utils.getString("YOUTUBE_CLIENT_ID");
        Uri redirectUri = Uri.parse(Utils.getString("YOUTUBE_REDIRECT_URI"));

        AuthorizationRequest.Builder authRequestBuilder =
                new AuthorizationRequest.Builder(
                        serviceConfiguration,
                        clientId,
                        ResponseTypeValues.CODE,
                        redirectUri
                );

        // The youtube scope is what lets the resulting token list and update broadcasts and
        // streams in the later calls.
        authRequestBuilder.setScopes("https://www.googleapis.com/auth/youtube");

        AuthorizationRequest authorizationRequest = authRequestBuilder.build();

        // Opens the authorization step; login itself does not wait for the result.
        OAuthUtil.authorize(mContext, authorizationRequest, mAuthListener);

    }

    /**
     * Turns the redirect intent into a token request or an error code: no response gives -2001
     * with the exception's message (or null), and a response without an authorization code gives
     * -2004.
     */
    @MainThread
    private void handleAuthorizationResponse(@NonNull Intent intent) {
        // update the AuthState
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException ex = AuthorizationException.fromIntent(intent);
        // The guard skips updating the state when the intent carries neither a response nor an
        // exception.
        if (response != null || ex != null) {
            mAuthState.update(response, ex);
        }

        if (response != null) {
            LogUtil.v(TAG, "login response:" + response.toString());
            if (response.authorizationCode != null) {
                // exchange the authorization code for a token
                requestToken(response.createTokenExchangeRequest());
            }else {
                mLoginListener.onEvent(-2004, null);
            }
        } else {
            mLoginListener.onEvent(-2001, ex!= null ?
                    ex.getMessage() : null);
        }
    }
    /**
     * Exchanges the authorization code for tokens: success sends code 0 with {"token": access
     * token} and then persists the state, a missing response gives -2002 with the exception's
     * message, and a failure while building the JSON gives -2006 with the stack trace.
     */
    private void requestToken(TokenRequest tokenRequest) {

        OAuthUtil.performTokenRequest(tokenRequest,
                new AuthorizationService.TokenResponseCallback() {
                    @Override public void onTokenRequestCompleted(@Nullable TokenResponse response,
                            @Nullable AuthorizationException ex) {
                        // exchange could be a success, or an error
                        // if successful, the AuthState is updated with the new access token data
                        // if unsuccessful, the listener is informed
                        if (response != null || ex != null) {
                            mAuthState.update(response, ex);
                        }

                        if (response != null) {
                            LogUtil.v(TAG, "login tokenResponse:" + response.toString());

                            // Checked after the update, so a token response that leaves no access
                            // token, or one AppAuth already reports as needing refresh, ends as
                            // -2501 instead of success.
                            if (!authorized()) {
                                mLoginListener.onEvent(-2501, null);
                            }else {

                                try {
                                    JSONObject json = new JSONObject()
                                            .put("token", response.accessToken);
                                    String rstStr = json.toString();
                                    mLoginListener.onEvent(0, rstStr);
                                    // Stored under TAG, the same key the constructor loads from,
                                    // so the login survives a restart.
                                    OAuthUtil.saveAuthState(TAG, mAuthState);
                                }catch (Throwable e) {
                                    LogUtil.w(TAG, e);
                                    mLoginListener.onEvent(-2006, LogUtil.stackTrace(e));
                                }
                            }
                        } else {
                            mLoginListener.onEvent(-2002, ex != null ?
                                    ex.getMessage() : null);
                        }
                    }
                });
    }


    /**
     * Entry point of the three-step chain; the title and description are stored first because the
     * update step reads them later on its worker thread.
     */
    @Override public void getUrl(String title, String desc, EventListener listener) {
        mTitle = title;
        mDesc = desc;
        mGetUrlListener = listener;
        // Without a usable token the chain never starts and the listener gets -2501 at once.
        if (!authorized()) {
            mGetUrlListener.onEvent(-2501, null);
        }else{
            requestListPersistentBroadcast();
        }
    }

    /**
     * Step one: lists the account's persistent broadcast (mine=true, broadcastType=persistent) and
     * keeps its ID and bound stream ID for the next two steps.
     */
    private  void requestListPersistentBroadcast() {

        OAuthUtil.performAction(mAuthState, new AuthState.AuthStateAction(){
            @Override
            public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                // tokens[0] is the access token handed to execute below; doInBackground does the
                // network call off the main thread and onPostExecute runs back on it.
                new AsyncTask<String, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(String... tokens) {

                        // Parts id, snippet, contentDetails and status are requested so the
                        // response includes contentDetails.boundStreamId, which step one needs.
                        String urlStr = String.format("%s?broadcastType=persistent&mine=true&part=id,snippet,contentDetails,status&key=%s", "https://www.googleapis.com/youtube/v3/liveBroadcasts", Utils.getString("YOUTUBE_API_KEY"));
                        HttpsURLConnection urlConnection = null;

                        try {
                            URL url = new URL(urlStr);
                            urlConnection = (HttpsURLConnection) url.openConnection();

                            urlConnection.setRequestMethod("GET");
                            urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", tokens[0]));

                            LogUtil.v(TAG, "urlConnection:" + urlConnection.toString());
                            int responseCode = urlConnection.getResponseCode();
                            InputStream ins;

                            if (responseCode == 200) {
                                // Success
                                ins = urlConnection.getInputStream();
                            } else {
                                // For a non-200 status the body is read from the error stream, so
                                // the API's error JSON still reaches the "error" branch of
                                // onPostExecute.
                                ins = urlConnection.getErrorStream();
                            }

                            String resp = Utils.readStream(ins);
                            LogUtil.v(TAG, "responseCode: " + responseCode + ", resp:" + resp);
                            // An empty body reports -2101 and returns null, so onPostExecute does
                            // nothing more and the chain stops here.
                            if (resp == null || resp.isEmpty()) {
                                LogUtil.v(TAG, "requestListPersistentBroadcast resp null");
                                mGetUrlListener.onEvent(-2101, null);
                                return null;
                            } else {

                                return new JSONObject(resp);
                            }

                        }catch (Exception e) {
                            LogUtil.w(TAG,e);
                            // Network or JSON failures report -2102 with the stack trace; the null
                            // returned afterwards ends the chain.
                            mGetUrlListener.onEvent(-2102, LogUtil.stackTrace(e));
                        }finally{
                            if (urlConnection != null) urlConnection.disconnect();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            // The reason of the first listed error picks the code:
                            // "liveStreamingNotEnabled" gives -2105, any other reason gives -2103,
                            // and both carry the API's message.
                            if (jsonObject.has("error")) {
                                try {
                                    ResponsErorr data = ResponsErorr.jsonDeserialize(jsonObject);
                                    String ErrorMsg =  data.getError().getMessage();
                                    String ErrorReason = data.getError().getErrors().get(0).getReason();
                                    if (ErrorReason.equals("liveStreamingNotEnabled")) {
                                        mGetUrlListener.onEvent(-2105, ErrorMsg);
                                    }else {
                                        mGetUrlListener.onEvent(-2103, ErrorMsg);
                                    }
                                }catch (Exception ex) {
                                    LogUtil.w(TAG,ex);
                                }
                            } else {
                               try {
                                   YoutubeListBroadcastResponse listBroadcastRsp = YoutubeListBroadcastResponse.jsonDeserialize(jsonObject);
                                   // Only the first listed broadcast is used; an empty or null ID
                                   // gives -2106, and an empty items list throws at get(0) and
                                   // ends in -2104.
                                   if ("".equals(listBroadcastRsp.getItems().get(0).getId()) || listBroadcastRsp.getItems().get(0).getId() == null) {
                                       mGetUrlListener.onEvent(-2106, null);
                                   }
                                   else {
                                       mBroadCastID = listBroadcastRsp.getItems().get(0).getId();
                                       // The bound stream ID read here is the one step three puts
                                       // into its liveStreams query.
                                       mStreamPersistentID = listBroadcastRsp.getItems().get(0).getContentDetails().getBoundStreamId();
                                       LogUtil.v(TAG, "requestListPersistentBroadcast mStreamPersistentID:" + mStreamPersistentID);
                                       // Step two starts only after both IDs are stored, since it
                                       // sends mBroadCastID and step three reads
                                       // mStreamPersistentID.
                                       requestUpdateLiveBroadCast();
                                   }

                               }catch (Exception e) {
                                   LogUtil.w(TAG,e);
                                   mGetUrlListener.onEvent(-2104, LogUtil.stackTrace(e));
                               }

                            }
                        }
                    }
                }.execute(accessToken);
            }
        });

    }


    /**
     * Step two: a PUT to liveBroadcasts sets the broadcast's title, description, public privacy
     * and a scheduled start of now, then starts step three if the response has no "error" key.
     */
    public void requestUpdateLiveBroadCast() {
        OAuthUtil.performAction(mAuthState, new AuthState.AuthStateAction(){
            @Override
            public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                new AsyncTask<String, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(String... tokens) {
                        String urlStr = String.format("%s?part=id,snippet,status&alt=json&key=%s", "https://www.googleapis.com/youtube/v3/liveBroadcasts", Utils.getString("YOUTUBE_API_KEY"));
                        // The scheduled start is the moment the request body is built, written in
                        // RFC 3339 form.
                        DateTime scheduleStartTime = new DateTime(System.currentTimeMillis());
                        String timeString = scheduleStartTime.toStringRfc3339();
                        JSONObject statusObject = new JSONObject();
                        JsonUtil.put(statusObject, "privacyStatus", "public");
                        JSONObject snippetObject = new JSONObject();
                        JsonUtil.put(snippetObject, "title", mTitle);
                        JsonUtil.put(snippetObject, "description", mDesc);
                        JsonUtil.put(snippetObject, "scheduledStartTime", timeString);
                        JSONObject requestObject = new JSONObject();
                        // The id selects which broadcast the PUT changes; it is the one found in
                        // step one, and the part list in the URL names the snippet and status sent
                        // below.
                        JsonUtil.put(requestObject, "id", mBroadCastID);
                        JsonUtil.put(requestObject, "snippet", snippetObject);
                        JsonUtil.put(requestObject, "status", statusObject);

                        HttpsURLConnection urlConnection = null;
                        // Stays null on an empty body or any exception, after the listener has had
                        // -2201 or -2202, which makes onPostExecute a no-op.
                        JSONObject respObject = null;
                        try {
                            URL url = new URL(urlStr);
                            urlConnection = (HttpsURLConnection) url.openConnection();

                            urlConnection.setRequestMethod("PUT");
                            urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", tokens[0]));

                            // Output must be enabled before getOutputStream so the JSON body can
                            // be sent; the stream is closed before the response code is read.
                            urlConnection.setDoOutput(true);
                            urlConnection.setRequestProperty("Content-Type", "application/json");

                            OutputStream outs = urlConnection.getOutputStream();
                            // The body is encoded as UTF-8, so titles and descriptions outside
                            // ASCII are sent intact.
                            outs.write(requestObject.toString().getBytes("UTF-8"));
                            outs.close();
                            LogUtil.v(TAG, "urlConnection:" + urlConnection.toString());

                            int responseCode = urlConnection.getResponseCode();

                            // A non-200 body is read from the error stream, so an API error such
                            // as invalidTitle reaches the "error" branch in onPostExecute.
                            InputStream ins = (responseCode == 200) ? urlConnection.getInputStream() : urlConnection.getErrorStream();

                            String respBody = Utils.readStream(ins);
                            if (respBody == null || respBody.isEmpty()) {
                                LogUtil.v(TAG, "requestUpdateLiveBroadCast respBody null");
                                mGetUrlListener.onEvent(-2201, null);
                            } else {
                                respObject = new JSONObject(respBody);
                            }
                        }catch (Exception e) {
                            LogUtil.w(TAG,e);
                            mGetUrlListener.onEvent(-2202, LogUtil.stackTrace(e));
                        }finally{
                            if (urlConnection != null) urlConnection.disconnect();
                        }

                        return respObject;
                    }

                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {

                        if (jsonObject != null) {
                            if (jsonObject.has("error")) {
                                try {
                                    ResponsErorr data = ResponsErorr.jsonDeserialize(jsonObject);
                                    String ErrorMsg = data.getError().getMessage();
                                    String ErrorReason = data.getError().getErrors().get(0).getReason();

                                    // "invalidTitle" as the first error's reason gives -2204; any
                                    // other reason gives -2203, both with the API's message.
                                    if (ErrorReason.equals("invalidTitle")) {
                                        mGetUrlListener.onEvent(-2204, ErrorMsg);
                                    }else {
                                        mGetUrlListener.onEvent(-2203, ErrorMsg);
                                    }
                                }catch (Exception ex) {
                                    LogUtil.w(TAG,ex);
                                }


                            } else {
                                // Any body without an "error" key counts as success and moves on
                                // to step three.
                                requestListPersistentStream();
                            }
                        }
                    }
                }.execute(accessToken);
            }
        });


    }

    /**
     * Step three: reads the stream bound to the broadcast and, on success, ends getUrl with the
     * RTMP ingest URL and the broadcast ID.
     */
    public void requestListPersistentStream() {
        OAuthUtil.performAction(mAuthState, new AuthState.AuthStateAction(){
            @Override
            public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                new AsyncTask<String, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(String... tokens) {
                        // mStreamPersistentID was set in step one from the broadcast's
                        // contentDetails.
                        String urlStr = String.format("%s?id=%s&part=id,snippet,cdn,status&key=%s", "https://www.googleapis.com/youtube/v3/liveStreams", mStreamPersistentID, Utils.getString("YOUTUBE_API_KEY"));
                        HttpsURLConnection urlConnection = null;

                        try {
                            URL url = new URL(urlStr);
                            urlConnection = (HttpsURLConnection) url.openConnection();

                            urlConnection.setRequestMethod("GET");
                            urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", tokens[0]));
                            LogUtil.v(TAG, "urlConnection:" + urlConnection.toString());

                            int responseCode = urlConnection.getResponseCode();

                            // Unlike the broadcast calls, a non-200 status becomes an exception
                            // here, so the listener gets -2302 with the stack trace instead of the
                            // error body.
                            if (responseCode != 200) {
                                throw new Exception("HTTP error responseCode: " + responseCode);
                            }

                            InputStream ins = urlConnection.getInputStream();

                            // the body carries the stream key, so it is not logged
                            String respBody = Utils.readStream(ins);
                            if (respBody == null || respBody.isEmpty()) {
                                LogUtil.v(TAG, "requestListPersistentBroadcast respBody null");
                                mGetUrlListener.onEvent(-2301, null);
                            } else {

                                return new JSONObject(respBody);
                            }
                        }catch (Exception e) {
                            LogUtil.w(TAG,e);
                            mGetUrlListener.onEvent(-2302, LogUtil.stackTrace(e));
                        }finally{
                            if (urlConnection != null) urlConnection.disconnect();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(JSONObject message) {

                        if (message != null) {
                            if (message.has("error")) {
                                // A body with an "error" key gives -2303, with its
                                // error_description text or "No description" when that field is
                                // absent.
                                mGetUrlListener.onEvent(-2303, message.optString("error_description", "No description"));
                            } else {
                                try {

                                    YoutubeListStreamResponse listStreamResponse = YoutubeListStreamResponse.jsonDeserialize(message);
                                    // Only the first listed stream is used; an empty or null ID
                                    // gives -2306 with "no stream", and an empty items list throws
                                    // at get(0) and ends in -2304.
                                    if ("".equals(listStreamResponse.getItems().get(0).getId()) || listStreamResponse.getItems().get(0).getId() == null) {
                                        mGetUrlListener.onEvent(-2306, "no stream");
                                    }
                                    else {

                                        // The ingest URL joins the ingestion address and the
                                        // stream name with a slash: address X and stream name K
                                        // give "X/K".
                                        String rtmpUrl = listStreamResponse.getItems().get(0).getCdn().getIngestionInfo().getIngestionAddress() + "/" + listStreamResponse.getItems().get(0).getCdn().getIngestionInfo().getStreamName();
                                        // only the ingestion address is logged, the stream name is a secret key
                                        LogUtil.v(TAG, "requestListPersistentStream Response ingestionAddress:" + listStreamResponse.getItems().get(0).getCdn().getIngestionInfo().getIngestionAddress());
                                        try {
                                            // The result is code 0 with {"id": broadcast ID,
                                            // "rtmpurl": ingest URL}, which completes getUrl.
                                            String rstStr = new JSONObject()
                                                    .put("id", mBroadCastID)
                                                    .put("rtmpurl", rtmpUrl)
                                                    .toString();
                                            mGetUrlListener.onEvent(0, rstStr);
                                        }catch (Throwable throwable) {
                                            LogUtil.w(TAG, throwable);
                                        }
                                    }

                                }catch (Exception e) {
                                    LogUtil.w(TAG,e);
                                    mGetUrlListener.onEvent(-2304, LogUtil.stackTrace(e));
                                }
                            }
                        }
                    }
                }.execute(accessToken);
            }
        });
    }

    /**
     * Reads the live viewer count through the videos endpoint, passing the broadcast ID as the
     * video ID and asking for liveStreamingDetails.
     */
    @Override
    public void getViewers(EventListener listener) {
        // Before getUrl has stored a broadcast ID, the call only logs; the listener is neither
        // stored nor called.
        if (mBroadCastID == null) { // not start broadcast
            LogUtil.v(TAG, "mBroadCastID null");
        }else {
            mGetViewersListener = listener;
            // Without a usable token the listener gets -2501 and no request is made.
            if (!this.authorized()) {
                mGetViewersListener.onEvent(-2501, null);
            }else {
                OAuthUtil.performAction(mAuthState, new AuthState.AuthStateAction(){
                    @Override
                    public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {

                        new AsyncTask<String, Void, JSONObject>() {
                            @Override
                            protected JSONObject doInBackground(String... tokens) {
                                String urlStr = String.format("%s?id=%s&part=id,liveStreamingDetails&key=%s", "https://www.googleapis.com/youtube/v3/videos", mBroadCastID, Utils.getString("YOUTUBE_API_KEY"));
                                HttpsURLConnection urlConnection = null;

                                try {
                                    URL url = new URL(urlStr);
                                    urlConnection = (HttpsURLConnection) url.openConnection();

                                    urlConnection.setRequestMethod("GET");
                                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", tokens[0]));
                                    LogUtil.v(TAG, "urlConnection:" + urlConnection.toString());

                                    int responseCode = urlConnection.getResponseCode();

                                    // A non-200 status is turned into an exception, so the
                                    // listener gets -2402 with the stack trace.
                                    if (responseCode != 200) {
                                        throw new Exception("HTTP error responseCode: " + responseCode);
                                    }

                                    InputStream ins = urlConnection.getInputStream();

                                    String respBody =  Utils.readStream(ins);
                                    LogUtil.v(TAG, "respBody:" + respBody);
                                    if (respBody == null || respBody.isEmpty()) {
                                        LogUtil.v(TAG, "requestListPersistentBroadcast respBody null");
                                        mGetViewersListener.onEvent(-2401, null);
                                    } else {

                                        return new JSONObject(respBody);
                                    }
                                } catch (Exception e) {
                                    LogUtil.w(TAG,e);
                                    mGetViewersListener.onEvent(-2402, LogUtil.stackTrace(e));
                                }finally{
                                    if (urlConnection != null) urlConnection.disconnect();
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(JSONObject message) {

                                if (message != null) {
                                    if (message.has("error")) {
                                        mGetViewersListener.onEvent(-2403, message.optString("error_description", "No description"));
                                    } else {
                                        try{
                                            String values = null;
                                            String viewCount = null;
                                            // Walks
                                            // items[0].liveStreamingDetails.concurrentViewers: a
                                            // count of 12 sends code 0 with {"viewers":"12"}, and
                                            // details without that field send "0".
                                            values = message.getString("items");
                                            JSONArray jsonArray = new JSONArray(values);
                                            // An empty items array sends no event at all.
                                            if (jsonArray.length() >= 1) {
                                                values = jsonArray.getString(0);
                                                // Missing liveStreamingDetails yields an empty
                                                // string, which the JSONObject constructor on the
                                                // next line rejects, so the listener gets -2404.
                                                values = new JSONObject(values).optString("liveStreamingDetails", "");
                                                viewCount = new JSONObject(values).optString("concurrentViewers", "0");
                                                String rstStr = new JSONObject().put("viewers", viewCount).toString();
                                                mGetViewersListener.onEvent(0, rstStr);

                                            }
                                        }catch (Exception e) {
                                            LogUtil.w(TAG,e);
                                            mGetViewersListener.onEvent(-2404, LogUtil.stackTrace(e));
                                        }
                                    }
                                }
                            }
                        }.execute(accessToken);
                    }
                });

            }
        }
    }

    /**
     * Moves the broadcast to the complete state with a POST to liveBroadcasts/transition; the
     * result, including the new lifeCycleStatus, is only logged and no listener is called.
     */
    private void requestFinish() {


        OAuthUtil.performAction(mAuthState, new AuthState.AuthStateAction(){
            @Override
            public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                new AsyncTask<String, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(String... tokens) {
                        String urlStr = String.format("%s?broadcastStatus=complete&part=id,snippet,contentDetails,status&key=%s&id=%s", "https://www.googleapis.com/youtube/v3/liveBroadcasts/transition", Utils.getString("YOUTUBE_API_KEY"),mBroadCastID );
                        HttpsURLConnection urlConnection = null;

                        try {
                            URL url = new URL(urlStr);
                            urlConnection = (HttpsURLConnection) url.openConnection();

                            urlConnection.setRequestMethod("POST");
                            urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", tokens[0]));
                            LogUtil.v(TAG, "urlConnection:" + urlConnection.toString());

                            int responseCode = urlConnection.getResponseCode();
                            // A non-200 status is thrown, logged in the catch block, and leads to
                            // a null result that onPostExecute ignores.
                            if (responseCode != 200) {
                                throw new Exception("HTTP error responseCode: " + responseCode);
                            }

                            InputStream ins = urlConnection.getInputStream();

                            String respBody = Utils.readStream(ins);
                            if (respBody == null || respBody.isEmpty()) {
                                LogUtil.v(TAG, "requestFinish respBody null");
                            } else {
                                LogUtil.v(TAG, "respBody:" + respBody);
                                return new JSONObject(respBody);
                            }
                        }catch (Exception e) {
                            LogUtil.w(TAG,e);
                        }finally{
                            if (urlConnection != null) urlConnection.disconnect();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(JSONObject message) {

                        if (message != null) {
                            if (message.has("error")) {
                                LogUtil.v(TAG, "requestFinish error:" + message.optString("error_description", "no description"));
                            } else {
                                try {
                                    // status.lifeCycleStatus of the returned broadcast is read
                                    // only for the log line.
                                    String values = message.getString("status");
                                    values = new JSONObject(values).getString("lifeCycleStatus");
                                    LogUtil.v(TAG, "requestFinish lifeCycleStatus:" + values);

                                }catch (Exception e) {
                                    LogUtil.w(TAG,e);
                                }
                            }
                        }

                    }
                }.execute(accessToken);
            }
        });
    }

    /**
     * True only when AppAuth holds an authorization and does not report the access token as
     * needing refresh; once the token expires, getUrl and getViewers answer -2501 and stop does
     * nothing until the user logs in again.
     */
    @Override
    public boolean authorized() {
        return mAuthState.isAuthorized() && !mAuthState.getNeedsTokenRefresh();
    }

    /**
     * Ends the broadcast only when a usable token exists; without one the call does nothing.
     */
    @Override
    public void stop(EventListener listener) {
        if (this.authorized())
            requestFinish();
    }

    /**
     * Passes null to saveAuthState under the TAG key the constructor loads from, then replaces the
     * in-memory state with an empty AuthState, so authorized() returns false from now on; the
     * stored broadcast ID and the listeners are left as they are.
     */
    @Override
    public void logout(EventListener listener) {
        OAuthUtil.saveAuthState(TAG, null);
        mAuthState = new AuthState();
    }

}
