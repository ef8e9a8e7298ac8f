/*
 * Fills its fields from a server JSON object in create and exposes them only through getters, with
 * no setters; debug puts every field on one line.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言: a product comment or an entry of the user's message list.
 */
public class ChatVO implements BaseVO, Serializable {
    private static final String TAG = "ChatVO";
    /**
     * Stays 0 when the reply has no "id" key; nothing here checks for that.
     */
    private int id = 0; // 留言ID
    private int gid = 0; // 商品ID
    private String title = "";
    private String content = "";
    private String image = ""; // 图片, "" = none (never null, adapters call startsWith)
    private String nick = "";
    /**
     * Stays 0 when the reply has no "rd" key.
     */
    private int rd = 0; // 未读数

    public ChatVO() {
    }

    /**
     * Every key is optional; a missing key leaves the default.
     */
    public void create(JSONObject json) throws JSONException {
        // Keys are read in this order, so a value that getInt or getString rejects throws
        // JSONException after the earlier fields were already set; getInt also accepts a numeric
        // string such as "3".
        if (json.has("id"))
            this.id = json.getInt("id");
        if (json.has("gid"))
            this.gid = json.getInt("gid");
        if (json.has("title"))
            this.title = json.getString("title");
        if (json.has("content"))
            this.content = json.getString("content");
        if (json.has("image"))
            this.image = json.getString("image");
        if (json.has("nick"))
            this.nick = json.getString("nick");
        if (json.has("rd"))
            this.rd = json.getInt("rd");
    }

    public int getId() {
        return id;
    }

    public int getGid() {
        return gid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getNick() {
        return nick;
    }

    public int getRd() {
        return rd;
    }

    @Override
    public String debug() {
        StringBuffer sb = new StringBuffer();
        sb.append("[ChatVO]");
        sb.append(" id: " + id);
        sb.append(", gid: " + gid);
        sb.append(", title: " + title);
        sb.append(", nick: " + nick);
        sb.append(", content: " + content);
        sb.append(", image: " + image);
        sb.append(", rd: " + rd);
        return sb.toString();
    }
}
