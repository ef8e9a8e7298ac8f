package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An (id, 名称) pair: a sale type, a category entry or an express company.
 */
public class SaleTypeVO implements BaseVO {
    private static final String TAG = "SaleTypeVO";
    private int id = 0;
    private String type = "";

    public SaleTypeVO() {
    }

    /**
     * Both keys are required, as in CategoryVO: a missing one throws JSONException.
     */
    public void create(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.type = json.getString("type");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String debug() {
        return "[SaleTypeVO] id: " + id + ", type: " + type;
    }
}
