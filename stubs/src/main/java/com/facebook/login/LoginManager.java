/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login): starts the stand-in login
 * screen for result, and turns its result (handed on by the CallbackManager) into a success with
 * the issued token, which becomes the current token, a cancel, or an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    private LoginManager() {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                if (data == null || data.getStringExtra(LoginActivity.EXTRA_TOKEN) == null) {
                    callback.onError(new FacebookException("the login result holds no access token"));
                    return;
                }
                String[] granted = data.getStringArrayExtra(LoginActivity.EXTRA_GRANTED);
                AccessToken token = new AccessToken(data.getStringExtra(LoginActivity.EXTRA_TOKEN),
                        data.getStringExtra(LoginActivity.EXTRA_USER_ID),
                        new HashSet<>(Arrays.asList(granted != null ? granted : new String[0])),
                        new Date(data.getLongExtra(LoginActivity.EXTRA_EXPIRES, 0L)));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    /**
     * Any permission is passed on as it is, whereas the real LoginManager throws a
     * FacebookException when a read permission is asked for here.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, LoginActivity.class)
                .putStringArrayListExtra(LoginActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * Only the current token is cleared, whereas the real logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
