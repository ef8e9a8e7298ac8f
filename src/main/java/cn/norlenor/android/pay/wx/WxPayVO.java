/*
 * Holds the seven 微信支付 request fields, which create parses from a server JSON object and the
 * getters read back. There are no setters, so create is the only way to fill them.
 */
package cn.norlenor.android.pay.wx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付参数 from the server. Every value is kept as text (PayReq takes Strings).
 */
public class WxPayVO {
    private static final String TAG = "WxPayVO";
    /**
     * Every field starts as "", so a getter never returns null for a key the server left out.
     */
    private String appId = "";
    private String partnerId = "";
    private String prepayId = "";
    private String packageValue = "";
    private String noncestr = "";
    private String timestamp = "";
    private String sign = "";

    public WxPayVO() {
    }

    /**
     * Every key is optional and getString also takes numbers (e.g. timestamp); a missing key
     * leaves "".
     */
    public void create(JSONObject json) throws JSONException {
        // create only overwrites fields whose keys are present, so a second call keeps earlier
        // values for keys it lacks; if one getString throws, the fields set before it in this call
        // stay changed.
        if (json.has("appid"))
            this.appId = json.getString("appid");
        if (json.has("partnerid"))
            this.partnerId = json.getString("partnerid");
        if (json.has("prepayid"))
            this.prepayId = json.getString("prepayid");
        if (json.has("package"))
            this.packageValue = json.getString("package");
        if (json.has("noncestr"))
            this.noncestr = json.getString("noncestr");
        if (json.has("timestamp"))
            this.timestamp = json.getString("timestamp");
        if (json.has("sign"))
            this.sign = json.getString("sign");
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
