/*
 * Holds an order's status code and five counters, each read from a JSON key of the same name.
 * create sets a field only when its key is present, so missing keys leave the previous value,
 * which is 0 on a fresh object; nothing here resets them.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusVO implements BaseVO {

    private int status = 0; // 交易状态

    private int nopay_rd = 0; // 未付款数

    private int paid_rd = 0; // 已付款数

    private int wait_rd = 0; // 待确认数
    private int rd = 0; // 已确认数

    private int pub_rd = 0; // 未读交易数

    /**
     * All fields rely on their initialisers; only create and the setters change them.
     */
    public OrderStatusVO() {

    }

    public void create(JSONObject json) throws JSONException {

        // getInt throws JSONException when a present value cannot be read as an int, and any
        // fields assigned before that point stay changed.
        if (json.has("status"))
            this.status = json.getInt("status");

        // 未付款
        if (json.has("nopay_rd"))
            this.nopay_rd = json.getInt("nopay_rd");

        // 已付款数
        if (json.has("paid_rd"))
            this.paid_rd = json.getInt("paid_rd");

        // 待确认数
        if (json.has("wait_rd"))
            this.wait_rd = json.getInt("wait_rd");


        if (json.has("rd"))
            this.rd = json.getInt("rd");

        // 未读交易数
        if (json.has("pub_rd"))
            this.pub_rd = json.getInt("pub_rd");

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNopay_rd() {
        return nopay_rd;
    }

    public void setNopay_rd(int nopay_rd) {
        this.nopay_rd = nopay_rd;
    }

    public int getPaid_rd() {
        return paid_rd;
    }

    public void setPaid_rd(int paid_rd) {
        this.paid_rd = paid_rd;
    }

    public int getWait_rd() {
        return wait_rd;
    }

    public void setWait_rd(int wait_rd) {
        this.wait_rd = wait_rd;
    }

    public int getRd() {
        return rd;
    }

    public void setRd(int rd) {
        this.rd = rd;
    }

    public int getPub_rd() {
        return pub_rd;
    }

    public void setPub_rd(int pub_rd) {
        this.pub_rd = pub_rd;
    }

    @Override
    public String debug() {
        return null;
    }

}
