package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat open SDK (billing; an installed WeChat whose user leaves every payment unpaid).
 */
public abstract class BaseReq {
}
