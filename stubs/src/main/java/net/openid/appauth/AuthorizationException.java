/*
 * Stand-in for AppAuth's AuthorizationException (net.openid.appauth): an OAuth error from the
 * redirect or the token endpoint, or a failed request.
 */
package net.openid.appauth;

import android.content.Intent;
import android.net.Uri;

public class AuthorizationException extends Exception {
    public final String error;
    public final String errorDescription;

    public AuthorizationException(String error, String errorDescription) {
        super(errorDescription != null ? errorDescription : error);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    /**
     * The error the redirect carries in its query or fragment, or a state that does not match the
     * request's; null when there is neither.
     */
    public static AuthorizationException fromIntent(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return null;
        }
        for (Uri params : new Uri[] {data, AuthorizationResponse.fragmentParams(data)}) {
            String error = params.getQueryParameter("error");
            if (error != null) {
                return new AuthorizationException(error, params.getQueryParameter("error_description"));
            }
        }
        AuthorizationRequest request = AuthorizationResponse.requestOf(intent);
        if (request != null && !AuthorizationResponse.stateMatches(request, data)) {
            return new AuthorizationException("state_mismatch", "the redirect's state is not the request's");
        }
        return null;
    }
}
