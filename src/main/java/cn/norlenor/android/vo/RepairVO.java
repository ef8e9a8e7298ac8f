/*
 * Fills a 维修记录 from a server JSON object: model, status text, picture and a list of repair items.
 * Each item pairs one value of the "function" array with its name from Global.PRODUCT_FUNCTIONS.
 * Getters read the state back, and debug reports only the item count.
 */
package cn.norlenor.android.vo;

import android.util.Log;

import cn.norlenor.android.util.Global;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维修记录
 */
public class RepairVO implements BaseVO {
    private static final String TAG = "RepairVO";
    private String type = ""; // 商品型号
    private String desc = ""; // 维修状态
    private String pic = "";
    // 维修项目: flag 0 = 未选, 其他 = 已选
    private LinkedList<FuncVO> itemsList = new LinkedList<FuncVO>();

    public RepairVO() {
    }

    /**
     * Every key is optional. "function" is positional like ProductVO's: element i pairs with
     * Global.PRODUCT_FUNCTIONS[i].
     */
    public void create(JSONObject json) throws JSONException {
        if (json.has("type"))
            this.type = json.getString("type");
        if (json.has("desc"))
            this.desc = json.getString("desc");
        if (json.has("pic"))
            this.pic = json.getString("pic");

        // create appends to itemsList, so calling it twice on one object lists every item twice.
        if (json.has("function")) {
            JSONArray funcArray = json.getJSONArray("function");
            for (int i = 0; i < funcArray.length(); i++) {
                // The array must not be longer than Global.PRODUCT_FUNCTIONS, or the index throws;
                // e.g. [0, 1] adds FuncVO(PRODUCT_FUNCTIONS[0], 0) and then
                // FuncVO(PRODUCT_FUNCTIONS[1], 1).
                itemsList.add(new FuncVO(Global.PRODUCT_FUNCTIONS[i], funcArray.getInt(i)));
                Log.e(TAG, "[function]: key: " + Global.PRODUCT_FUNCTIONS[i]
                        + ", value: " + funcArray.getInt(i));
            }
        }
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getPic() {
        return pic;
    }

    /**
     * Live list, so changes made by callers show up here.
     */
    public LinkedList<FuncVO> getItemsList() {
        return itemsList;
    }

    @Override
    public String debug() {
        StringBuffer sb = new StringBuffer();
        sb.append("[RepairVO]");
        sb.append(" type: " + type);
        sb.append(", desc: " + desc);
        sb.append(", pic: " + pic);
        sb.append(", items: " + itemsList.size());
        return sb.toString();
    }
}
