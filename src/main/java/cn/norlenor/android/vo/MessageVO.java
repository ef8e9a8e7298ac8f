/*
 * Plain holder of two strings and an int that start empty or 0; it has no JSON parsing, so callers
 * fill it through the setters.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

public class MessageVO implements BaseVO {
    private static final String TAG = "MessageVO";
    private String stag = "";
    private String content = "";
    private int rd = 0;

    public MessageVO() {
    }

    public String getStag() {
        return stag;
    }

    public void setStag(String stag) {
        this.stag = stag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRd() {
        return rd;
    }

    public void setRd(int rd) {
        this.rd = rd;
    }

    @Override
    public String debug() {
        return null;
    }

}
