package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one detection record: its surface points in array order and its function-check strings.
 */
public class DetectionVO implements BaseVO {

    private int id = 0;

    // 点位
    private LinkedList<SurfaceVO> surfaceHm;

    // 功能确认
    private LinkedList<String> funcHm;

    public DetectionVO() {
        surfaceHm = new LinkedList<SurfaceVO>();
        funcHm = new LinkedList<String>();
    }

    public void create(JSONObject json) throws JSONException {

        // "id" is required and is read first because each SurfaceVO is built with this id and its
        // array index.
        id = json.getInt("id");

        if (json.has("surface")) {
            JSONArray jsons = json.getJSONArray("surface");

            for (int i = 0; i < jsons.length(); i++) {

                SurfaceVO surfaceVO = new SurfaceVO(id, i);
                JSONObject sjs = jsons.getJSONObject(i);

                // A failure in any surface entry aborts the parse and leaves the earlier surfaces
                // already added.
                surfaceVO.create(sjs);

                surfaceHm.add(surfaceVO);
            }

        }

        if (json.has("func")) {
            JSONArray funcs = json.getJSONArray("func");

            for (int i = 0; i < funcs.length(); i++) {
                funcHm.add(funcs.getString(i));
            }

        }

    }

    public void setId(int id) {
        this.id = id;
    }

    public LinkedList<String> getFuncHm() {
        return funcHm;
    }

    public int getId() {
        return this.id;
    }

    public LinkedList<SurfaceVO> getSurfaceHm() {
        return this.surfaceHm;
    }

    /**
     * Returns null when the index is at or past the end. A negative index passes the check (size >
     * -1) and makes LinkedList.get throw IndexOutOfBoundsException.
     */
    public SurfaceVO getSurfaceVO(int index) {
        if (surfaceHm.size() > index)
            return surfaceHm.get(index);
        else
            return null;
    }

    public void addFunc(String str) {
        funcHm.add(str);
    }

    @Override
    public String debug() {
        StringBuffer strBuf = new StringBuffer();

        strBuf.append("[DetectionVO] id: " + this.id);


        strBuf.append(", surface len: " + surfaceHm.size());

        return strBuf.toString();
    }
}
