/*
 * Stand-in for AppAuth's AuthorizationRequest (net.openid.appauth): builds the authorization URI
 * (client_id, response_type, redirect_uri, scope, state) that the browser opens.
 */
package net.openid.appauth;

import android.net.Uri;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationRequest {
    public final AuthorizationServiceConfiguration configuration;
    public final String clientId;
    public final String responseType;
    public final Uri redirectUri;
    public final String scope;
    public final String state;

    AuthorizationRequest(AuthorizationServiceConfiguration configuration, String clientId,
                         String responseType, Uri redirectUri, String scope, String state) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.responseType = responseType;
        this.redirectUri = redirectUri;
        this.scope = scope;
        this.state = state;
    }

    /**
     * The URI carries no nonce and no PKCE code_challenge, both of which AppAuth's builder adds by
     * default.
     */
    public Uri toUri() {
        Uri.Builder builder = configuration.authorizationEndpoint.buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("redirect_uri", redirectUri.toString())
                .appendQueryParameter("state", state);
        if (scope != null) {
            builder.appendQueryParameter("scope", scope);
        }
        return builder.build();
    }

    String jsonSerializeString() {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "configuration", configuration.toJson());
        JsonUtil.put(json, "clientId", clientId);
        JsonUtil.put(json, "responseType", responseType);
        JsonUtil.put(json, "redirectUri", redirectUri.toString());
        JsonUtil.putIfNotNull(json, "scope", scope);
        JsonUtil.put(json, "state", state);
        return json.toString();
    }

    static AuthorizationRequest jsonDeserialize(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        return new AuthorizationRequest(
                AuthorizationServiceConfiguration.fromJson(json.getJSONObject("configuration")),
                json.getString("clientId"),
                json.getString("responseType"),
                Uri.parse(json.getString("redirectUri")),
                JsonUtil.getStringIfDefined(json, "scope"),
                json.getString("state"));
    }

    public static final class Builder {
        private final AuthorizationServiceConfiguration mConfiguration;
        private final String mClientId;
        private final String mResponseType;
        private final Uri mRedirectUri;
        private String mScope;

        /**
         * Nothing is checked here, whereas AppAuth rejects an empty client ID or response type and
         * a null redirect URI.
         */
        public Builder(AuthorizationServiceConfiguration configuration, String clientId,
                       String responseType, Uri redirectUri) {
            mConfiguration = configuration;
            mClientId = clientId;
            mResponseType = responseType;
            mRedirectUri = redirectUri;
        }

        public Builder setScopes(String... scopes) {
            mScope = TextUtils.join(" ", Arrays.asList(scopes));
            return this;
        }

        /**
         * A new state is drawn on each build, as 32 hex digits from 16 bytes, whereas AppAuth's
         * builder draws it once, encodes it in Base64 and allows setState.
         */
        public AuthorizationRequest build() {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder state = new StringBuilder();
            for (byte b : bytes) {
                state.append(String.format("%02x", b));
            }
            return new AuthorizationRequest(mConfiguration, mClientId, mResponseType, mRedirectUri,
                    mScope, state.toString());
        }
    }
}
