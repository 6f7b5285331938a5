package com.zalsabex.sdk.networking.model;

/**
 * Base of the SDK's network responses: parse methods set errorCode to a GGErrorCode code.
 */
public class BaseResp
{
    public int errorCode;

    public BaseResp()
    {
    }
}
