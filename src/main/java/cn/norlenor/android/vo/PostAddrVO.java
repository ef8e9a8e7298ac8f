/*
 * Parses the platform's mailing address and phone from a JSON object and exposes them read-only.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台的邮寄地址
 */
public class PostAddrVO implements BaseVO {
    private static final String TAG = "PostAddrVO";
    /**
     * Starts as "" so the getters never return null.
     */
    private String addr = "";
    private String tel = "";

    public PostAddrVO() {
    }

    /**
     * Both keys are optional; a missing key leaves "".
     */
    public void create(JSONObject json) throws JSONException {
        // A second create call keeps the earlier value for any key the new object lacks.
        if (json.has("addr"))
            this.addr = json.getString("addr");
        if (json.has("tel"))
            this.tel = json.getString("tel");
    }

    public String getAddr() {
        return addr;
    }

    public String getTel() {
        return tel;
    }

    @Override
    public String debug() {
        return "[PostAddrVO] addr: " + addr + ", tel: " + tel;
    }
}
