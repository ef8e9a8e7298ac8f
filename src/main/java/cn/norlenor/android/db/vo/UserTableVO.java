/*
 * Plain holder for one user's id, access token, login time, phone number and nick, with no parsing
 * or logic; id can be set but has no getter here.
 */
package cn.norlenor.android.db.vo;

/**
 * A row of user_table.
 */
public class UserTableVO {
    private int id;
    /**
     * These strings stay null, not "", until their setters are called.
     */
    private String access_token;
    private String logintime;
    private String tel;
    private String nick;

    public UserTableVO() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
