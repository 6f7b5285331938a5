/*
 * Stand-in for the Facebook SDK's GraphResponse (com.facebook): the body of a Graph call as JSON,
 * or its error, with the raw text.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJsonObject;
    private final FacebookRequestError mError;
    private final String mRawResponse;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error, String rawResponse) {
        mJsonObject = jsonObject;
        mError = error;
        mRawResponse = rawResponse;
    }

    public JSONObject getJSONObject() {
        return mJsonObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    public String getRawResponse() {
        return mRawResponse;
    }

    @Override
    public String toString() {
        return "GraphResponse{json=" + (mJsonObject != null) + ", error=" + mError + "}";
    }
}
