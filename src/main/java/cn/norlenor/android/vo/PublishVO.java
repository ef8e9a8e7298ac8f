/*
 * Collects the publish form's ids, texts and image list through setters; debug renders them all on
 * one line.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

/**
 * 发布商品的表单数据, sent by submitPubPdcInfo. Strings start as "" because every one is sent as
 * a request value.
 */
public class PublishVO implements BaseVO {
    private static final String TAG = "PublishVO";
    private int id = 0; // 商品ID, 0 = 新发布
    private int i_type = 0; // 型号(分类)ID
    private int iOld = 0; // 新旧
    private int inspection = 0; // 检测类型
    /**
     * Write-only here: there is no getter, and debug is the only reader in this class.
     */
    private String pdcName = "";
    private String pdcColor = "";
    private String pdcSize = ""; // 容量
    /**
     * The text of an amount in 分, e.g. "1999" stands for 19.99 元.
     */
    private String price = ""; // 价格, 单位分
    private String remark = "";
    /**
     * Starts empty, and stays non-null unless setImgList is given null.
     */
    private LinkedList<String> imgList = new LinkedList<String>();

    public PublishVO() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getI_type() {
        return i_type;
    }

    public void setI_type(int i_type) {
        this.i_type = i_type;
    }

    public int getiOld() {
        return iOld;
    }

    public void setiOld(int iOld) {
        this.iOld = iOld;
    }

    public int getInspection() {
        return inspection;
    }

    public void setInspection(int inspection) {
        this.inspection = inspection;
    }

    public void setPdcName(String pdcName) {
        this.pdcName = pdcName;
    }

    public String getPdcColor() {
        return pdcColor;
    }

    public void setPdcColor(String pdcColor) {
        this.pdcColor = pdcColor;
    }

    public String getPdcSize() {
        return pdcSize;
    }

    public void setPdcSize(String pdcSize) {
        this.pdcSize = pdcSize;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the live list, so adding to it changes this object's images directly.
     */
    public LinkedList<String> getImgList() {
        return imgList;
    }

    /**
     * Replaces the reference, so the caller's list is then shared, not copied.
     */
    public void setImgList(LinkedList<String> imgList) {
        this.imgList = imgList;
    }

    @Override
    public String debug() {
        StringBuffer sb = new StringBuffer();
        sb.append("[PublishVO]");
        sb.append(" id: " + id);
        sb.append(", i_type: " + i_type);
        sb.append(", name: " + pdcName);
        sb.append(", color: " + pdcColor);
        sb.append(", size: " + pdcSize);
        sb.append(", old: " + iOld);
        sb.append(", price: " + price);
        sb.append(", inspection: " + inspection);
        sb.append(", remark: " + remark);
        // LinkedList.toString prints the entries as [a, b].
        sb.append(", images: " + imgList);
        return sb.toString();
    }
}
