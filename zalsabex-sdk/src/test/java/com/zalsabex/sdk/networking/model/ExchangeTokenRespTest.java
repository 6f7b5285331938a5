/*
 * Checks, under Robolectric, how ExchangeTokenResp.parse turns a JSON body into a response: a body
 * with no error key gives SUCCESS and its fields, known error strings map to their own
 * GGErrorCode, any other error maps to the generic exchange failure, and empty, null or malformed
 * input gives the parse-failure code.
 */
package com.zalsabex.sdk.networking.model;

import static org.junit.Assert.assertEquals;

import com.ixtefen.pay.android.GGErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTokenRespTest {

    @Test
    public void successBodyGivesItsFields() {
        // JSON keys differ from the getter names: expiry_time is read through getExpireTime and
        // main_active_platform through getPrimaryPlatform.
        ExchangeTokenResp resp = ExchangeTokenResp.parse("{\"open_id\":\"u1\",\"access_token\":\"t1\","
                + "\"expiry_time\":1700000000,\"platform\":3,\"main_active_platform\":1}");
        assertEquals(GGErrorCode.SUCCESS.getCode(), resp.errorCode);
        assertEquals("u1", resp.getOpenId());
        assertEquals("t1", resp.getAccessToken());
        assertEquals(1700000000, resp.getExpireTime());
        assertEquals(3, resp.getPlatform());
        assertEquals(1, resp.getPrimaryPlatform());
    }

    @Test
    public void errorStringsMapToTheirCodes() {
        assertEquals(GGErrorCode.ERROR_USER_BANNED.getCode(),
                ExchangeTokenResp.parse("{\"error\":\"error_user_ban\"}").errorCode);
        assertEquals(GGErrorCode.ACCESS_TOKEN_INVALID_GRANT.getCode(),
                ExchangeTokenResp.parse("{\"error\":\"invalid_grant\"}").errorCode);
        // An unrecognised error string falls back to the generic exchange failure, and the
        // access_token sent beside it is ignored, so the getter gives an empty string rather than
        // t.
        ExchangeTokenResp other = ExchangeTokenResp.parse("{\"error\":\"server_busy\",\"access_token\":\"t\"}");
        assertEquals(GGErrorCode.ACCESS_TOKEN_EXCHANGE_FAILED.getCode(), other.errorCode);
        assertEquals("", other.getAccessToken());
    }

    @Test
    public void emptyOrMalformedInputIsAParseFailure() {
        assertEquals(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL.getCode(), ExchangeTokenResp.parse("").errorCode);
        // A null body must not throw; it gets the same parse-failure code as an empty or broken
        // one.
        assertEquals(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL.getCode(), ExchangeTokenResp.parse(null).errorCode);
        assertEquals(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL.getCode(), ExchangeTokenResp.parse("{not json").errorCode);
    }
}
