/*
 * Parses a detection record from JSON: a numeric id, a list of SurfaceVO entries built from
 * "surface" and a list of strings from "func". The surface list can be read whole or by position,
 * and funcs can also be appended one at a time with addFunc.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetectionVO implements BaseVO {

    private int id = 0;

    // 点位
    private LinkedList<SurfaceVO> surfaceList;

    // 功能确认
    private LinkedList<String> funcList;

    public DetectionVO() {
        surfaceList = new LinkedList<SurfaceVO>();
        funcList = new LinkedList<String>();
    }

    public void create(JSONObject json) throws JSONException {

        // Read first because each SurfaceVO below is constructed with this id plus its array
        // index; the third surface of id 7 gets (7, 2).
        id = json.getInt("id");

        // create never clears either list, so calling it twice on one object appends a second set
        // of entries.
        if (json.has("surface")) {
            JSONArray surfaceArray = json.getJSONArray("surface");

            for (int i = 0; i < surfaceArray.length(); i++) {

                SurfaceVO surfaceVO = new SurfaceVO(id, i);
                JSONObject surfaceJson = surfaceArray.getJSONObject(i);

                surfaceVO.create(surfaceJson);

                surfaceList.add(surfaceVO);
            }

        }

        if (json.has("func")) {
            JSONArray funcs = json.getJSONArray("func");

            for (int i = 0; i < funcs.length(); i++) {
                funcList.add(funcs.getString(i));
            }

        }

    }

    public void setId(int id) {
        this.id = id;
    }

    public LinkedList<String> getFuncList() {
        return funcList;
    }

    public int getId() {
        return this.id;
    }

    public LinkedList<SurfaceVO> getSurfaceList() {
        return this.surfaceList;
    }

    public SurfaceVO getSurfaceVO(int index) {
        // Returns null when index is at or past the list size; a negative index passes this check
        // and LinkedList.get throws.
        if (surfaceList.size() > index)
            return surfaceList.get(index);
        else
            return null;
    }

    public void addFunc(String str) {
        funcList.add(str);
    }

    @Override
    public String debug() {
        StringBuffer strBuf = new StringBuffer();

        strBuf.append("[DetectionVO] id: " + this.id);


        strBuf.append(", surface len: " + surfaceList.size());

        return strBuf.toString();
    }
}
