/*
 * Stand-in for AppAuth's AuthorizationResponse (net.openid.appauth): what the redirect carries,
 * a code in its query (fromIntent) or, for Twitch's implicit grant, an access token in its
 * fragment (fromTwitchIntent).
 */
package net.openid.appauth;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;

public class AuthorizationResponse {
    static final String EXTRA_REQUEST = "net.openid.appauth.AuthorizationRequest";

    public final AuthorizationRequest request;
    public final String state;
    public final String authorizationCode;
    public final String accessToken;
    public final String tokenType;
    public final String scope;
    public final Long accessTokenExpirationTime;

    AuthorizationResponse(AuthorizationRequest request, String state, String authorizationCode,
                          String accessToken, String tokenType, String scope,
                          Long accessTokenExpirationTime) {
        this.request = request;
        this.state = state;
        this.authorizationCode = authorizationCode;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.scope = scope;
        this.accessTokenExpirationTime = accessTokenExpirationTime;
    }

    /**
     * AppAuth's fromIntent reads a response that its management activity stored in an intent
     * extra. This stub parses the redirect URI itself and gives null when the request extra is
     * missing or unreadable, or when the redirect carries an error or a state that does not match
     * the request's.
     */
    public static AuthorizationResponse fromIntent(Intent intent) {
        return from(intent, false);
    }

    /**
     * AppAuth has no counterpart to this method; it reads the same parameters from the redirect's
     * fragment instead of its query.
     */
    public static AuthorizationResponse fromTwitchIntent(Intent intent) {
        return from(intent, true);
    }

    private static AuthorizationResponse from(Intent intent, boolean fragment) {
        Uri data = intent.getData();
        AuthorizationRequest request = requestOf(intent);
        if (data == null || request == null || AuthorizationException.fromIntent(intent) != null) {
            return null;
        }
        Uri params = fragment ? fragmentParams(data) : data;
        Long expiry = null;
        String expiresIn = params.getQueryParameter("expires_in");
        if (expiresIn != null) {
            expiry = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        }
        return new AuthorizationResponse(request, params.getQueryParameter("state"),
                params.getQueryParameter("code"), params.getQueryParameter("access_token"),
                params.getQueryParameter("token_type"), params.getQueryParameter("scope"), expiry);
    }

    public TokenRequest createTokenExchangeRequest() {
        return new TokenRequest(request.configuration, request.clientId, "authorization_code",
                authorizationCode, request.redirectUri, null);
    }

    /** The fragment's parameters, readable as a query. */
    static Uri fragmentParams(Uri data) {
        String fragment = data.getEncodedFragment();
        return Uri.parse("?" + (fragment == null ? "" : fragment));
    }

    static AuthorizationRequest requestOf(Intent intent) {
        String json = intent.getStringExtra(EXTRA_REQUEST);
        if (json == null) {
            return null;
        }
        try {
            return AuthorizationRequest.jsonDeserialize(json);
        } catch (JSONException e) {
            return null;
        }
    }

    static boolean stateMatches(AuthorizationRequest request, Uri data) {
        String state = data.getQueryParameter("state");
        if (state == null) {
            state = fragmentParams(data).getQueryParameter("state");
        }
        return request.state.equals(state);
    }

    @Override
    public String toString() {
        return "AuthorizationResponse{state=" + state + ", code=" + (authorizationCode != null)
                + ", accessToken=" + (accessToken != null) + ", scope=" + scope + "}";
    }
}
