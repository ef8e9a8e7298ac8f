/*
 * Parses one system message from a JSON object into an id, a title, a content text, a display date
 * and a seconds timestamp, and formats them for debug output. create copies only the keys that are
 * present. A partial object therefore keeps the constructor's defaults, or the values of an
 * earlier create on the same instance. A key present with the wrong type still throws
 * JSONException.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class SysChatVO implements BaseVO {
    private static final String TAG = "SysChatVO";
    private int id = 0;
    private String title = "";
    private String content = "";
    private String date = ""; // 显示用日期文字
    private long timestamp = 0; // 秒, 分页游标

    public SysChatVO() {
    }

    /**
     * Every key is optional; a missing key leaves the default.
     */
    public void create(JSONObject json) throws JSONException {
        if (json.has("id"))
            this.id = json.getInt("id");
        if (json.has("title"))
            this.title = json.getString("title");
        if (json.has("content"))
            this.content = json.getString("content");
        if (json.has("date"))
            this.date = json.getString("date");
        if (json.has("timestamp"))
            this.timestamp = json.getLong("timestamp");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String debug() {
        // The content text is not included; only id, title, date and timestamp are printed.
        StringBuffer sb = new StringBuffer();
        sb.append("[SysChatVO]");
        sb.append(" id: " + id);
        sb.append(", title: " + title);
        sb.append(", date: " + date);
        sb.append(", timestamp: " + timestamp);
        return sb.toString();
    }
}
