/*
 * Callback that receives the AddressVO a user picks as a common address.
 */
package cn.norlenor.android.activity.inf;

import cn.norlenor.android.vo.AddressVO;

/**
 * 常用地址选择回调
 */
public interface AddressChooseCallback {
    void onChoose(AddressVO address);
}
