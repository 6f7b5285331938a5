/*
 * Stand-in for AppAuth's AuthState (net.openid.appauth): the tokens of one sign-in, kept up to
 * date from authorization and token responses, saved and loaded as JSON, refreshed through the
 * token endpoint when they expire.
 */
package net.openid.appauth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthState {
    /** A token this close to its expiry is refreshed before use. */
    private static final long EXPIRY_TOLERANCE_MS = 60000L;

    private AuthorizationServiceConfiguration mConfiguration;
    private String mClientId;
    private String mAccessToken;
    private Long mAccessTokenExpirationTime;
    private String mRefreshToken;
    private String mIdToken;
    private AuthorizationException mAuthorizationException;

    public interface AuthStateAction {
        void execute(String accessToken, String idToken, AuthorizationException ex);
    }

    public AuthState() {
    }

    /** A new authorization replaces the earlier tokens; an error leaves the state unauthorized. */
    public void update(AuthorizationResponse response, AuthorizationException ex) {
        // Every error is kept here, whereas AppAuth's AuthState keeps only OAuth authorization
        // errors and ignores other failures, such as network ones.
        if (ex != null) {
            mAuthorizationException = ex;
            return;
        }
        mAuthorizationException = null;
        mConfiguration = response.request.configuration;
        mClientId = response.request.clientId;
        mAccessToken = response.accessToken;
        mAccessTokenExpirationTime = response.accessTokenExpirationTime;
        mRefreshToken = null;
        mIdToken = null;
    }

    public void update(TokenResponse response, AuthorizationException ex) {
        // Likewise every error is kept, where AppAuth keeps only OAuth token errors.
        if (ex != null) {
            mAuthorizationException = ex;
            return;
        }
        mAuthorizationException = null;
        mAccessToken = response.accessToken;
        mAccessTokenExpirationTime = response.accessTokenExpirationTime;
        if (response.refreshToken != null) {
            mRefreshToken = response.refreshToken;
        }
        if (response.idToken != null) {
            mIdToken = response.idToken;
        }
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public boolean isAuthorized() {
        // An ID token alone does not count, unlike AppAuth, which also treats a state that holds
        // only an ID token as authorized.
        return mAuthorizationException == null && mAccessToken != null;
    }

    public boolean getNeedsTokenRefresh() {
        if (mAccessToken == null) {
            return true;
        }
        return mAccessTokenExpirationTime != null
                && mAccessTokenExpirationTime <= System.currentTimeMillis() + EXPIRY_TOLERANCE_MS;
    }

    /**
     * Runs the action with the current access token, refreshing it first when it has expired. A
     * refresh needs a refresh token; without one the action gets an exception.
     */
    public void performActionWithFreshTokens(AuthorizationService service, final AuthStateAction action) {
        if (!getNeedsTokenRefresh()) {
            action.execute(mAccessToken, mIdToken, null);
            return;
        }
        if (mRefreshToken == null || mConfiguration == null) {
            action.execute(null, null, new AuthorizationException("invalid_request", "no refresh token"));
            return;
        }
        TokenRequest refresh = new TokenRequest(mConfiguration, mClientId, "refresh_token", null, null,
                mRefreshToken);
        // Each call starts its own refresh, whereas AppAuth queues callers that arrive while a
        // refresh is running and answers them all from that one request.
        service.performTokenRequest(refresh, new AuthorizationService.TokenResponseCallback() {
            @Override
            public void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex) {
                update(response, ex);
                if (ex != null) {
                    action.execute(null, null, ex);
                } else {
                    action.execute(mAccessToken, mIdToken, null);
                }
            }
        });
    }

    public String jsonSerializeString() {
        JSONObject json = new JSONObject();
        if (mConfiguration != null) {
            JsonUtil.put(json, "configuration", mConfiguration.toJson());
        }
        JsonUtil.putIfNotNull(json, "clientId", mClientId);
        JsonUtil.putIfNotNull(json, "accessToken", mAccessToken);
        JsonUtil.putIfNotNull(json, "accessTokenExpirationTime",
                mAccessTokenExpirationTime == null ? null : mAccessTokenExpirationTime.toString());
        JsonUtil.putIfNotNull(json, "refreshToken", mRefreshToken);
        JsonUtil.putIfNotNull(json, "idToken", mIdToken);
        if (mAuthorizationException != null) {
            JsonUtil.put(json, "error", mAuthorizationException.error);
            JsonUtil.putIfNotNull(json, "errorDescription", mAuthorizationException.errorDescription);
        }
        return json.toString();
    }

    public static AuthState jsonDeserialize(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        AuthState state = new AuthState();
        if (json.has("configuration")) {
            state.mConfiguration = AuthorizationServiceConfiguration.fromJson(json.getJSONObject("configuration"));
        }
        state.mClientId = JsonUtil.getStringIfDefined(json, "clientId");
        state.mAccessToken = JsonUtil.getStringIfDefined(json, "accessToken");
        String expiry = JsonUtil.getStringIfDefined(json, "accessTokenExpirationTime");
        state.mAccessTokenExpirationTime = expiry == null ? null : Long.valueOf(expiry);
        state.mRefreshToken = JsonUtil.getStringIfDefined(json, "refreshToken");
        state.mIdToken = JsonUtil.getStringIfDefined(json, "idToken");
        String error = JsonUtil.getStringIfDefined(json, "error");
        if (error != null) {
            state.mAuthorizationException = new AuthorizationException(error,
                    JsonUtil.getStringIfDefined(json, "errorDescription"));
        }
        return state;
    }
}
