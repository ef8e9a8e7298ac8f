/*
 * Holds one category entry of the search page: a numeric id, a title and two icon strings, one for
 * the normal state and one for the selected state. It has plain getters and setters and no
 * parsing, and each field starts as 0 or an empty string until set.
 */
package cn.norlenor.android.vo;

/**
 * 搜索页的一个分类项, filled from a CategoryVO.
 */
public class SearchItemVO {
    private int id = 0;
    private String title = "";
    private String icon = "";
    private String iconSel = ""; // 选中时的图标

    public SearchItemVO() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconSel() {
        return iconSel;
    }

    public void setIconSel(String iconSel) {
        this.iconSel = iconSel;
    }
}
