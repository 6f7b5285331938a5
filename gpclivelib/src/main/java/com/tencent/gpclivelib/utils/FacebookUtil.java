/*
 * Implements ILivePlatform on top of the Facebook SDK. init starts the SDK and makes the caller
 * wait until the SDK's init callback fires. login creates a fresh static CallbackManager, and the
 * host Activity must feed its results back through the static onActivityResult. getUrl checks the
 * publish_video permission, then POSTs a live video; the returned id is kept in mId, and
 * getViewers needs it. Each async operation keeps its listener in a field, so starting a second
 * call of the same kind before the first finishes sends both results to the newer listener.
 */
package com.tencent.gpclivelib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tencent.gpc.util.Utils;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONObject;

public class FacebookUtil implements ILivePlatform {

    /**
     * Static so the static onActivityResult can reach it; it is non-null only from login until the
     * next activity result.
     */
    private static CallbackManager sCallbackManager = null;
    private static final String TAG = "FacebookUtil";
    private String mTitle = "untitled";
    private String mDesc = "";
    private String mId = null;
    private AccessToken mAccessToken;
    private Activity mActivity = null;
    /**
     * Volatile so the polling loop in init sees the write made in the SDK's init callback.
     */
    private static volatile boolean sInit = false;
    private static final String PUBLISH_VIDEO = "publish_video";

    /**
     * Picks up any token the SDK already holds, so authorized() can be true without a new login.
     */
    public FacebookUtil(Activity activity) {
        mActivity = activity;
        mAccessToken = AccessToken.getCurrentAccessToken();
        LogUtil.v(TAG, "mAccessToken null:" + (mAccessToken == null));
    }

    /**
     * Must be called from the host Activity's onActivityResult. It hands the result to the manager
     * that login created, then clears it, so a later result with no new login is ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.v(TAG, "onActivityResult");
        if (sCallbackManager != null) {
            sCallbackManager.onActivityResult(requestCode, resultCode, data);
            sCallbackManager = null;
        }
    }

    /**
     * Returns null for a non-Activity context. The SDK is given the application context, and the
     * loop polls every millisecond until sInit is set.
     */
    public static FacebookUtil init(Context context) {
        FacebookUtil facebookUtil = null;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            FacebookSdk.sdkInitialize(activity.getApplicationContext(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    sInit = true;
                }
            });

            // block until the SDK reports it is initialized
            while (!sInit) {
                // Interruptions and any other throwable during the sleep are swallowed, so the
                // loop just keeps polling.
                try {
                    Thread.sleep(1);
                } catch(Throwable tr) {}
            }

            LogUtil.v(TAG, "facebook sdk init finish");
            facebookUtil = new FacebookUtil(activity);
        } else {
            LogUtil.w(TAG, "init failed, not activity");
        }
        return facebookUtil;
    }

    private EventListener mLoginListener = null;

    /**
     * Login outcomes: 0 with JSON holding token and puserid; -1012 if publish_video was not
     * granted; -1011 on cancel; -1013 with the stack trace text on error.
     */
    private FacebookCallback mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            LogUtil.v(TAG, "fb login onSuccess");
            // Stored before the check because checkPermission reads mAccessToken, not the login
            // result.
            mAccessToken = loginResult.getAccessToken();
            if (checkPermission()) {
                try{
                    String info = new JSONObject()
                                    .put("token", mAccessToken.getToken())
                                    .put("puserid", mAccessToken.getUserId())
                                    .toString();
                    // If building the JSON throws, the failure is only logged and the listener
                    // gets no event.
                    mLoginListener.onEvent(0, info);
                } catch (Throwable tr) {
                    LogUtil.w(tr);
                }
            } else {
                mLoginListener.onEvent(-1012, "no permission");
            }
        }

        @Override
        public void onCancel() {
            LogUtil.v(TAG, "fb login onCancel");
            mLoginListener.onEvent(-1011, "User Cancelled");
        }

        @Override
        public void onError(FacebookException exception) {
            LogUtil.v(TAG, "fb login onError");
            LogUtil.w(exception);
            mLoginListener.onEvent(-1013, LogUtil.stackTrace(exception));
        }
    };

    /**
     * Each call replaces the login listener and the static callback manager, and asks only for the
     * publish_video permission.
     */
    @Override
    public void login(EventListener listener) {
        mLoginListener = listener;
        sCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(sCallbackManager, mFacebookCallback);
        LoginManager.getInstance().logInWithPublishPermissions(mActivity, Arrays.asList(PUBLISH_VIDEO));
    }

    @Override
    public void stop(EventListener listener) {

    }

    /**
     * Clears both the local token and the SDK login; the listener is not called.
     */
    @Override
    public void logout(EventListener listener) {
        mAccessToken = null;
        LoginManager.getInstance().logOut();
    }

    private EventListener mGetUrlListener = null;

    /**
     * Outcomes: 0 with JSON of id and rtmpurl, taken from the response's id and stream_url; -1202
     * with the Graph error message; -1203 with the raw response when there is neither a body nor
     * an error; -1201 when reading a field throws.
     */
    private GraphRequest.Callback mGetUrlCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            try {
                LogUtil.v(TAG, "requestStreamUrl response:" + response.toString());
                if (response.getJSONObject() != null) {
                    // Kept so getViewers can query this live video later; it is set before the
                    // rest of the parsing, so a later failure can still leave it updated.
                    mId = response.getJSONObject().getString("id");
                    String rtmpurl = response.getJSONObject().getString("stream_url");
                    String info = new JSONObject()
                                .put("id", mId)
                                .put("rtmpurl", rtmpurl)
                                .toString();
                    mGetUrlListener.onEvent(0, info);
                } else {
                    if (response.getError() != null) {
                        mGetUrlListener.onEvent(-1202, response.getError().getErrorMessage());
                    } else {
                        mGetUrlListener.onEvent(-1203, response.getRawResponse());
                    }
                }
            } catch (Exception e) {
                LogUtil.w(e);
                mGetUrlListener.onEvent(-1201, LogUtil.stackTrace(e));
            }
        }
    };

    /**
     * Title and description are stored for requestStreamUrl. Without publish_video the call
     * reports -1101 and sends no request.
     */
    @Override
    public void getUrl(String title, String desc, EventListener listener) {
        mTitle = title;
        mDesc = desc;
        mGetUrlListener = listener;
        boolean hasPermission = checkPermission();
        if (!hasPermission) {
            mGetUrlListener.onEvent(-1101, PUBLISH_VIDEO + " not granted");
        } else {
            requestStreamUrl();
        }
    }

    /**
     * POSTs to /{userId}/live_videos with title, description, public privacy and status LIVE_NOW.
     * It uses the SDK's current token, not mAccessToken.
     */
    private void requestStreamUrl() {
        Bundle params = new Bundle();
        params.putString("title", mTitle);
        params.putString("description", mDesc);
        params.putString("privacy", "{\"value\": \"EVERYONE\"}");
        params.putString("status", "LIVE_NOW");

        // game_specs is added only when FB_OVERWATCH_APP_NAME is a non-empty config string.
        // store_url is FB_STORE_URL with the package name appended, so "S" plus package "p.q"
        // gives "Sp.q".
        if (Utils.getString("FB_OVERWATCH_APP_NAME") != null && !Utils.getString("FB_OVERWATCH_APP_NAME").isEmpty()) {
            String game_specs = String.format("{name:\"%s\",store_url:\"%s\",package_name:\"%s\",platform:\"android\"}",
                                            Utils.getString("FB_OVERWATCH_APP_NAME"),
                                            Utils.getString("FB_STORE_URL") + mActivity.getApplicationContext().getPackageName(),
                                            mActivity.getApplicationContext().getPackageName());
            params.putString("game_specs", game_specs);
        }

        GraphRequest req = new GraphRequest(AccessToken.getCurrentAccessToken(),
                                        String.format("/%s/live_videos",
                                        AccessToken.getCurrentAccessToken().getUserId()),
                                        params, HttpMethod.POST, mGetUrlCallback);
        LogUtil.v(TAG, "requestStreamUrl req:" + req.toString());
        req.executeAsync();
    }

    private EventListener mGetViewersListener = null;

    /**
     * Reports 0 with JSON of id and viewers, taken from the live_views field. Any exception,
     * including a response with no JSON body, reports -1301.
     */
    private GraphRequest.Callback mGetViewersCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            try {
                LogUtil.v(TAG, "getViewers response:" + response.getJSONObject().toString());
                String id = response.getJSONObject().getString("id");
                String viewers = response.getJSONObject().getString("live_views");
                String info = new JSONObject()
                                .put("id", id)
                                .put("viewers", viewers)
                                .toString();
                mGetViewersListener.onEvent(0, info);
            } catch (Exception e) {
                LogUtil.w(e);
                mGetViewersListener.onEvent(-1301, LogUtil.stackTrace(e));
            }
        }
    };

    /**
     * Needs the mId set by a successful getUrl; without it the call only logs, and the listener is
     * never called.
     */
    @Override
    public void getViewers(EventListener listener) {
        if (mId == null) {
            LogUtil.v(TAG, "mId null");
        } else {
            mGetViewersListener = listener;
            requestGetViewers(mId);
        }
    }

    /**
     * GETs /{id} and asks only for the live_views field.
     */
    private void requestGetViewers(String id) {
        Bundle params = new Bundle();
        params.putString("fields", "live_views");
        GraphRequest req = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/" + id, params, HttpMethod.GET, mGetViewersCallback);
        req.executeAsync();
    }

    /**
     * True only when a token is present, not expired, and includes publish_video.
     */
    @Override
    public boolean authorized() {
        boolean ret = false;
        if (mAccessToken != null) {
            boolean isExpired = mAccessToken.isExpired();
            boolean hasPermission = checkPermission();
            LogUtil.v(TAG, "authorized" + " isExpired:" + isExpired + ", hasPermission:" + hasPermission);
            ret = !isExpired && hasPermission;
        } else {
            LogUtil.v(TAG, "AccessToken null");
        }
        return ret;
    }

    /**
     * Returns false for a null token; otherwise checks whether publish_video is in the token's
     * granted permissions.
     */
    private boolean checkPermission() {
        boolean hasPermission = false;
        if (mAccessToken != null) {
            Set<String> permissions = mAccessToken.getPermissions();
            LogUtil.v(TAG, "checkPermission:" + permissions.toString());
            hasPermission = permissions.contains(PUBLISH_VIDEO);
        }
        return hasPermission;
    }
}
