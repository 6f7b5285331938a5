/*
 * Stand-in for AppAuth's TokenRequest (net.openid.appauth): the form posted to the token
 * endpoint, for a code exchange or a refresh.
 */
package net.openid.appauth;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class TokenRequest {
    public final AuthorizationServiceConfiguration configuration;
    public final String clientId;
    public final String grantType;
    public final String authorizationCode;
    public final Uri redirectUri;
    public final String refreshToken;

    TokenRequest(AuthorizationServiceConfiguration configuration, String clientId, String grantType,
                 String authorizationCode, Uri redirectUri, String refreshToken) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.grantType = grantType;
        this.authorizationCode = authorizationCode;
        this.redirectUri = redirectUri;
        this.refreshToken = refreshToken;
    }

    Map<String, String> getRequestParameters() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("grant_type", grantType);
        params.put("client_id", clientId);
        if (authorizationCode != null) {
            params.put("code", authorizationCode);
        }
        if (redirectUri != null) {
            params.put("redirect_uri", redirectUri.toString());
        }
        if (refreshToken != null) {
            params.put("refresh_token", refreshToken);
        }
        return params;
    }
}
