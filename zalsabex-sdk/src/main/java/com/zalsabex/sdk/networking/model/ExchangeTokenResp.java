/*
 * Turns the body of a token-exchange reply into an ExchangeTokenResp whose errorCode tells callers
 * whether the getters hold data. Empty or invalid JSON and any non-empty "error" field return
 * early with a failure code, leaving the string fields empty and the numbers zero.
 */
package com.zalsabex.sdk.networking.model;

import android.text.TextUtils;

import com.zalsabex.sdk.helper.BBLogger;
import com.ixtefen.pay.android.GGErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeTokenResp extends BaseResp
{
    private String openId = "";
    private String accessToken = "";
    private long expireTime;
    private int platform;
    private int primaryPlatform;

    public ExchangeTokenResp()
    {
        super();
    }

    public static ExchangeTokenResp parse(String json)
    {
        ExchangeTokenResp resp = new ExchangeTokenResp();
        if (TextUtils.isEmpty(json)) {
            BBLogger.e("Empty response");
            resp.errorCode = GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL.getCode();
            return resp;
        }
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            BBLogger.e(e);
            resp.errorCode = GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL.getCode();
            return resp;
        }
        // optString yields an empty string when "error" is absent, so a reply without that key is
        // treated as a success.
        String error = jsonObj.optString("error");
        if (!TextUtils.isEmpty(error)) {
            // Only "error_user_ban" and "invalid_grant" get their own codes; any other error text
            // maps to the generic exchange failure.
            if ("error_user_ban".equals(error)) {
                resp.errorCode = GGErrorCode.ERROR_USER_BANNED.getCode();
            } else if ("invalid_grant".equals(error)) {
                resp.errorCode = GGErrorCode.ACCESS_TOKEN_INVALID_GRANT.getCode();
            } else {
                resp.errorCode = GGErrorCode.ACCESS_TOKEN_EXCHANGE_FAILED.getCode();
            }
            return resp;
        }
        resp.errorCode = GGErrorCode.SUCCESS.getCode();
        // Missing keys fall back to empty strings or zero, so a success can still carry an empty
        // token.
        resp.openId = jsonObj.optString("open_id");
        resp.accessToken = jsonObj.optString("access_token");
        resp.expireTime = jsonObj.optLong("expiry_time");
        resp.platform = jsonObj.optInt("platform");
        resp.primaryPlatform = jsonObj.optInt("main_active_platform");

        return resp;
    }

    public String getOpenId()
    {
        return openId;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public int getExpireTime()
    {
        // The cast keeps only the low 32 bits, so 2147483648 becomes -2147483648.
        return (int) expireTime;
    }

    public int getPlatform()
    {
        return platform;
    }

    public int getPrimaryPlatform()
    {
        return primaryPlatform;
    }
}
