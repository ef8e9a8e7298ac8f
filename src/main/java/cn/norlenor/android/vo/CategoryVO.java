/*
 * Parses a category and its nested subcategories from JSON into a tree of CategoryVO objects.
 * create reads the node's own fields, then recurses into each element of "sub" and attaches every
 * parsed child with addCategory; debug reports only the node itself.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryVO implements BaseVO {
    private static final String TAG = "CategoryVO";

    // 数据区
    private int id;
    private String label = "";
    private String icon = "";
    private String icon_sel = "";
    private int did; // 父目录

    // 次级目录
    private LinkedList<CategoryVO> subCategory;

    public CategoryVO() {
        this.subCategory = new LinkedList<>();
    }

    // JSON 数据定义
    public void create(JSONObject json) throws JSONException {
        // "id", "label" and "icon" are required, and getInt or getString throws JSONException when
        // any is missing; "icon_sel" and "did" are optional, and did stays 0 without its key.
        id = json.getInt("id");
        label = json.getString("label");
        // Must run before setIcon_sel, because setIcon also copies the icon into icon_sel: an
        // "icon_sel" key then overrides that copy, and without one the selected icon equals the
        // normal one.
        setIcon(json.getString("icon"));

        if (json.has("icon_sel"))
            setIcon_sel(json.getString("icon_sel"));

        if (json.has("did")) {
            did = json.getInt("did");
        }

        // 解析subcategory
        if (json.has("sub")) {
            JSONArray subjson = json.getJSONArray("sub");

            for (int i = 0; i < subjson.length(); i++) {
                CategoryVO vo = new CategoryVO();
                // A JSONException from a child propagates up through every parent call, and
                // children already added to this node stay in subCategory.
                vo.create(subjson.getJSONObject(i));

                addCategory(vo);
            }

        }

    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
        this.icon_sel = this.icon;
    }

    public String getIcon_sel() {
        return icon_sel;
    }

    public void setIcon_sel(String icon_sel) {
        this.icon_sel = icon_sel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public LinkedList<CategoryVO> getSubCategory() {
        return subCategory;
    }

    public void addCategory(CategoryVO vo) {
        subCategory.add(vo);
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    @Override
    public String debug() {
        // sub目录不显示吧！

        StringBuffer strBuf = new StringBuffer();

        strBuf.append("[CategoryVO]");
        strBuf.append(" id: " + this.id);
        strBuf.append(" did: " + this.did);
        strBuf.append(" label: " + this.label);
        strBuf.append(" icon: " + this.icon);
        strBuf.append(" icon_sel: " + this.icon_sel);

        return strBuf.toString();
    }
}
