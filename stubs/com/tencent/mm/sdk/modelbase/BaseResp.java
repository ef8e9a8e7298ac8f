package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat open SDK (billing; no WeChat app on this device, so no payment is ever made).
 */
public abstract class BaseResp {
    /** 0 success, -2 cancelled by the user, else failed. */
    public int errCode;

    public abstract int getType();
}
