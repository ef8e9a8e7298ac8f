/*
 * Holds three counters parsed from JSON under the keys "message", "publish" and "order". create
 * overwrites only the counters whose key is present, so absent keys keep their current value,
 * which is 0 on a fresh object.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalCheckVO implements BaseVO {
    public static final String TAG = "GlobalCheckVO";

    // 私信数
    private int iMessage = 0;

    // 发布(交易)数
    private int iPublish = 0;

    // 订单数
    private int iOrder = 0;

    public void create(JSONObject json) throws JSONException {
        if (json.has("message"))
            this.iMessage = json.getInt("message");
        if (json.has("publish"))
            this.iPublish = json.getInt("publish");
        if (json.has("order"))
            this.iOrder = json.getInt("order");
    }

    public int getiMessage() {
        return iMessage;
    }

    public void setiMessage(int iMessage) {
        this.iMessage = iMessage;
    }

    public int getiPublish() {
        return iPublish;
    }

    public void setiPublish(int iPublish) {
        this.iPublish = iPublish;
    }

    public int getiOrder() {
        return iOrder;
    }

    public void setiOrder(int iOrder) {
        this.iOrder = iOrder;
    }

    /**
     * Copies the three counters from vo into this object; it overloads rather than overrides
     * Object.clone, and a null vo throws NullPointerException.
     */
    public void clone(GlobalCheckVO vo) {
        this.iMessage = vo.getiMessage();
        this.iOrder = vo.getiOrder();
        this.iPublish = vo.getiPublish();
    }

    @Override
    public String debug() {
        return null;
    }

}
