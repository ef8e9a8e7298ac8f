/*
 * Parses a marked point from JSON: a string key, a position (x, y), a second position (tx, ty) and
 * a list of strings stored by index. getValue looks the strings up by that index, and debug prints
 * every field plus each index:value pair.
 */
package cn.norlenor.android.vo;

import android.util.Log;

import cn.norlenor.android.vo.base.BaseVO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointVO implements BaseVO {

    public PointVO        () {
        this.value = new HashMap<>();
    }

    /**
     * Keys are the positions in the "value" array (0, 1, 2, ...) unless addValue stores others;
     * HashMap iteration order is not defined, so debug may list the pairs in any order.
     */
    public HashMap<Integer, String> value;

    public String key;

    public int x, y;
    public int tx, ty;

    public void create(JSONObject json) throws JSONException {

        if( json.has("key") ){
            this.key = json.getString("key");
        }
        else{
            Log.e("", "****** no key" );
        }

        if( json.has("x") ){
            this.x = json.getInt("x");
        }
        if( json.has("y") ){
            this.y = json.getInt("y");
        }
        if( json.has("tx") ){
            this.tx = json.getInt("tx");
        }
        else {
            // Falls back to x, so x must be read first; with {"x":5,"y":8} both positions become
            // (5, 8).
            this.tx = this.x;
        }
        if( json.has("ty") ){
            this.ty = json.getInt("ty");
        }
        else {
            this.ty = this.y;
        }

        if( json.has("value") ){
            JSONArray ary = json.getJSONArray("value");

            for( int i=0; i<ary.length(); i++ ){
                this.value.put(i, ary.getString(i));
            }
        }

    }

    public void addValue(int key, String value) {
        this.value.put(key, value);
    }

    public String getValue(int key) {
        if( this.value.containsKey(key) ){
            return this.value.get(key);
        }
        // A missing index yields an empty string rather than null.
        return "";
    }

    @Override
    public String debug() {

        StringBuffer sb = new StringBuffer();
        sb.append("[PointVO]");

        sb.append(" key: " + this.key);
        sb.append(", x: " + this.x);
        sb.append(", y: " + this.y);
        sb.append(", tx: " + this.tx);
        sb.append(", ty: " + this.ty);

        for (Map.Entry<Integer, String> entry : this.value.entrySet()) {
            sb.append(", [" + entry.getKey() + ":" + entry.getValue() + "]");
        }

        return sb.toString();
    }
}
