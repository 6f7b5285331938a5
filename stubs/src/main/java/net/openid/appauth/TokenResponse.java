/*
 * Stand-in for AppAuth's TokenResponse (net.openid.appauth): what the token endpoint answered.
 */
package net.openid.appauth;

import org.json.JSONObject;

public class TokenResponse {
    public final TokenRequest request;
    public final String accessToken;
    public final String tokenType;
    public final Long accessTokenExpirationTime;
    public final String refreshToken;
    public final String idToken;

    TokenResponse(TokenRequest request, JSONObject json) {
        this.request = request;
        this.accessToken = json.optString("access_token", null);
        this.tokenType = json.optString("token_type", null);
        this.accessTokenExpirationTime = json.has("expires_in")
                ? System.currentTimeMillis() + json.optLong("expires_in") * 1000L : null;
        this.refreshToken = json.optString("refresh_token", null);
        this.idToken = json.optString("id_token", null);
    }

    @Override
    public String toString() {
        return "TokenResponse{tokenType=" + tokenType + ", accessToken=" + (accessToken != null)
                + ", refreshToken=" + (refreshToken != null) + ", expiresAt=" + accessTokenExpirationTime + "}";
    }
}
