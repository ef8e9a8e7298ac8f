package cn.norlenor.android.vo;

import java.io.Serializable;

/**
 * 功能检测项. Serializable because ProductVO holds a list of them.
 */
public class FuncVO implements Serializable {
    private String title;
    private int flag; // 0 正常, 1 故障, 其他 未检测

    public FuncVO(String title, int flag) {
        this.title = title;
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public int getFlag() {
        return flag;
    }
}
