/*
 * Callback that receives a chosen product type name and its index.
 */
package cn.norlenor.android.activity.inf;

/**
 * 商品类型选择接口
 */
public interface ChooseSaleTypeListener {
    void onChoose(String type, int typeIndex);
}
