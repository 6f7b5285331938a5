package com.ixtefen.pay.android;

/**
 * Result codes of the SDK; each constant carries its own number.
 */
public enum GGErrorCode
{
    SUCCESS(0),
    NETWORK_RESPONSE_PARSE_FAIL(1),
    ERROR_USER_BANNED(2),
    ACCESS_TOKEN_INVALID_GRANT(3),
    ACCESS_TOKEN_EXCHANGE_FAILED(4);

    private final int code;

    GGErrorCode(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
