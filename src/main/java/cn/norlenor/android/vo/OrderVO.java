/*
 * Holds one trade order parsed from JSON: order, buyer and seller ids, money values kept as
 * strings, item description, warranty and inspection types, creation time, status, an rd counter
 * and the buyer's shipping details. create assigns almost every field on each call, using either
 * the key's value or a fixed default, so one object can be refilled without keeping data from an
 * earlier order. The class is Serializable, so any field added must also be serializable.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderVO implements BaseVO, Serializable {
    private static final String TAG = "OrderVO";

    /**
     * The -1 default is seen only on objects never passed to create, because create writes 0 when
     * "id" is absent.
     */
    private int id = -1; // 订单ID
    private long order_no = 0; // 订单号
    private int buyerId = 0; // 买方ID
    private int sellerId = 0; // 卖方ID
    /**
     * Money values stay as the strings the JSON carried, so no rounding or formatting happens
     * here; callers must parse them for arithmetic.
     */
    private String price = ""; // 单价
    private String amount = ""; // 支付金额
    private String type = ""; // 商品型号
    private String pic = "";
    private String capacity = ""; // 商品容量
    private String color = ""; // 商品颜色
    private String new_pct = ""; // 商品新旧程度比率
    /**
     * warranty and inspection have no initialiser and so start at 0.
     */
    private int warranty; // 保障类型
    private int inspection; // 检测类型
    private int addr_id = 0; // 地址ID
    private long timestamp = 0; // 创建时间
    private int status = 0; // 交易状态
    private int rd = 0; // 未读信息

    private String warranty_amount = ""; // 第二次支付金额
    private String warranty_days = ""; // 保障时间
    private String buyer_tel = ""; // 收货人电话
    private String buyer_name = ""; // 收货人
    private String buyer_addr = ""; // 收货地址

    public OrderVO() {

    }

    public void create(JSONObject json) throws JSONException {
        // Each line follows one pattern: has() guards the read and the ternary supplies 0 or ""
        // when the key is missing. A present key holding an unreadable value still makes the
        // getter throw JSONException, which stops create with the earlier fields already
        // overwritten.
        this.id = json.has("id") ? json.getInt("id") : 0;
        // order_no and timestamp are read with getLong into long fields, so values above
        // Integer.MAX_VALUE fit.
        this.order_no = json.has("order_no") ? json.getLong("order_no") : 0;
        this.buyerId = json.has("buyer_id") ? json.getInt("buyer_id") : 0;
        this.sellerId = json.has("seller_id") ? json.getInt("seller_id") : 0;
        this.price = json.has("price") ? json.getString("price") : "";
        this.amount = json.has("amount") ? json.getString("amount") : "";
        this.warranty = json.has("warranty") ? json.getInt("warranty") : 0;
        this.timestamp = json.has("timestamp") ? json.getLong("timestamp") : 0;
        this.status = json.has("status") ? json.getInt("status") : 0;
        this.type = json.has("type") ? json.getString("type") : "";
        this.pic = json.has("pic") ? json.getString("pic") : "";
        this.capacity = json.has("capacity") ? json.getString("capacity") : "";
        this.color = json.has("color") ? json.getString("color") : "";
        this.new_pct = json.has("new_pct") ? json.getString("new_pct") : "";
        this.addr_id = json.has("addr_id") ? json.getInt("addr_id") : 0;
        this.rd = json.has("rd") ? json.getInt("rd") : 0;
        this.warranty_amount = json.has("warranty_amount") ? json.getString("warranty_amount") : "";
        this.warranty_days = json.has("warranty_days") ? json.getString("warranty_days") : "";
        this.buyer_tel = json.has("buyer_tel") ? json.getString("buyer_tel") : "";
        this.buyer_name = json.has("buyer_name") ? json.getString("buyer_name") : "";
        this.buyer_addr = json.has("buyer_addr") ? json.getString("buyer_addr") : "";

        // Unlike every other field, inspection is left unchanged when its key is absent, so a
        // reused object keeps the previous order's value.
        if (json.has("inspection"))
            this.inspection = Integer.parseInt(json.getString("inspection"));

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getOrder_no() {
        return order_no;
    }

    public void setOrder_no(long order_no) {
        this.order_no = order_no;
    }

    public int getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(int buyerId) {
        this.buyerId = buyerId;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getWarranty() {
        return warranty;
    }

    public void setWarranty(int warranty) {
        this.warranty = warranty;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getNew_pct() {
        return new_pct;
    }

    public void setNew_pct(String new_pct) {
        this.new_pct = new_pct;
    }

    public int getInspection() {
        return inspection;
    }

    public void setInspection(int inspection) {
        this.inspection = inspection;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRd() {
        return rd;
    }

    public void setRd(int rd) {
        this.rd = rd;
    }

    public int getAddr_id() {
        return addr_id;
    }

    public void setAddr_id(int addr_id) {
        this.addr_id = addr_id;
    }

    public String getWarranty_amount() {
        return warranty_amount;
    }

    public void setWarranty_amount(String warranty_amount) {
        this.warranty_amount = warranty_amount;
    }

    public String getBuyer_tel() {
        return buyer_tel;
    }

    public void setBuyer_tel(String buyer_tel) {
        this.buyer_tel = buyer_tel;
    }

    public String getBuyer_name() {
        return buyer_name;
    }

    public void setBuyer_name(String buyer_name) {
        this.buyer_name = buyer_name;
    }

    public String getBuyer_addr() {
        return buyer_addr;
    }

    public void setBuyer_addr(String buyer_addr) {
        this.buyer_addr = buyer_addr;
    }

    /**
     * warranty_days has a getter but no setter, so only create changes it.
     */
    public String getWarranty_days() {
        return warranty_days;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public String debug() {
        return null;
    }

}
