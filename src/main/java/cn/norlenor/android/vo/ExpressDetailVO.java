package cn.norlenor.android.vo;

import java.io.Serializable;

/**
 * 一条物流跟踪记录. Serializable because ExpressInfoVO holds a list of them.
 */
public class ExpressDetailVO implements Serializable {
    private String info; // 物流描述 ("log")
    private String time;

    public ExpressDetailVO(String info, String time) {
        this.info = info;
        this.time = time;
    }

    public String getInfo() {
        return info;
    }

    public String getTime() {
        return time;
    }
}
