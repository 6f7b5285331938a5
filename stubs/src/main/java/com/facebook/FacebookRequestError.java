/*
 * Stand-in for the Facebook SDK's FacebookRequestError (com.facebook): the "error" object of a
 * Graph response.
 */
package com.facebook;

public class FacebookRequestError {
    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError{message=" + mErrorMessage + "}";
    }
}
