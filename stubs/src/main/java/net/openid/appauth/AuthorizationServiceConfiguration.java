/*
 * Stand-in for AppAuth's AuthorizationServiceConfiguration (net.openid.appauth): the
 * authorization, token and registration endpoints of one OAuth service.
 */
package net.openid.appauth;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationServiceConfiguration {
    public final Uri authorizationEndpoint;
    public final Uri tokenEndpoint;
    public final Uri registrationEndpoint;

    public AuthorizationServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint,
                                             Uri registrationEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
        this.tokenEndpoint = tokenEndpoint;
        this.registrationEndpoint = registrationEndpoint;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "authorizationEndpoint", authorizationEndpoint.toString());
        JsonUtil.put(json, "tokenEndpoint", tokenEndpoint.toString());
        JsonUtil.putIfNotNull(json, "registrationEndpoint",
                registrationEndpoint == null ? null : registrationEndpoint.toString());
        return json;
    }

    static AuthorizationServiceConfiguration fromJson(JSONObject json) throws JSONException {
        String registration = JsonUtil.getStringIfDefined(json, "registrationEndpoint");
        return new AuthorizationServiceConfiguration(
                Uri.parse(json.getString("authorizationEndpoint")),
                Uri.parse(json.getString("tokenEndpoint")),
                registration == null ? null : Uri.parse(registration));
    }
}
