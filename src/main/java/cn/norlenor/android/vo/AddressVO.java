package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址. It travels in Intents, hence Serializable.
 */
public class AddressVO implements BaseVO, Serializable {
    private static final String TAG = "AddressVO";

    // 0 means a new address: saveAddress sends "id" only when it is > 0.
    private int id = 0;
    private String name = ""; // 收货人
    private String tel = "";
    private String area = ""; // 省市区文字
    private String addr = ""; // 详细地址
    private long code = 0; // 地区编码
    private long postcode = 0; // 邮编, 0 = none
    private boolean bDef = false; // 默认地址

    public AddressVO() {
    }

    /**
     * "id" is required (a reply without it throws, so no address is taken); the other keys are
     * optional. bDef is not read here: the list call sets it from its "default" index.
     */
    public void create(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.name = json.has("name") ? json.getString("name") : "";
        this.tel = json.has("tel") ? json.getString("tel") : "";
        this.area = json.has("area") ? json.getString("area") : "";
        this.addr = json.has("addr") ? json.getString("addr") : "";
        this.code = json.has("code") ? json.getLong("code") : 0;
        this.postcode = json.has("postcode") ? json.getLong("postcode") : 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public long getPostcode() {
        return postcode;
    }

    public void setPostcode(long postcode) {
        this.postcode = postcode;
    }

    public boolean isbDef() {
        return bDef;
    }

    public void setbDef(boolean bDef) {
        this.bDef = bDef;
    }

    @Override
    public String debug() {
        StringBuffer sb = new StringBuffer();
        sb.append("[AddressVO]");
        sb.append(" id: " + id);
        sb.append(", name: " + name);
        sb.append(", tel: " + tel);
        sb.append(", area: " + area);
        sb.append(", addr: " + addr);
        sb.append(", code: " + code);
        sb.append(", postcode: " + postcode);
        sb.append(", bDef: " + bDef);
        return sb.toString();
    }
}
