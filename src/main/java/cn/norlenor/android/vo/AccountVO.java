/*
 * Holds the logged-in account's uid, phone-number user name, nick, avatar, token and admin value.
 * Each stays at 0 or "" until its setter is called, and debug builds a one-line text from them.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

/**
 * 登陆用户信息, filled field by field from the login replies (no create()).
 */
public class AccountVO implements BaseVO {
    private static final String TAG = "AccountVO";
    private int uid = 0;
    private String uname = ""; // 用户名(手机号)
    private String nick = ""; // 昵称
    private String head_img = ""; // 头像
    /**
     * Stays "" until setToken is called; unlike the other fields it is left out of debug().
     */
    private String token = "";
    private int admin = 0;

    public AccountVO() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    @Override
    public String debug() {
        StringBuffer sb = new StringBuffer();
        sb.append("[AccountVO]");
        sb.append(" uid: " + uid);
        sb.append(", uname: " + uname);
        sb.append(", nick: " + nick);
        sb.append(", head_img: " + head_img);
        sb.append(", admin: " + admin);
        return sb.toString();
    }
}
