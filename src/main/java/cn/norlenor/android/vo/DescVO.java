package cn.norlenor.android.vo;

import java.io.Serializable;

/**
 * 商品描述项: key "text" or "image", value the text or the image url.
 * Serializable because ProductVO holds a list of them.
 */
public class DescVO implements Serializable {
    // "" rather than null: callers do getKey().equals("text")
    private String key = "";
    private String value = "";

    public DescVO() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
