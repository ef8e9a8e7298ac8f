package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat open SDK (billing; an installed WeChat whose user leaves every payment unpaid).
 */
public abstract class BaseResp {
    /** 0 success, -2 cancelled by the user, else failed. */
    public int errCode;

    public abstract int getType();
}
