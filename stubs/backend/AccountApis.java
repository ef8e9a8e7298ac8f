package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** The backend stand-in's account apis (part of {@link BackendServer}). */
class AccountApis {

    static void register(Map<String, BackendServer.Api> apis) {
        apis.put("account_loginauto", AccountApis::loginAuto);
        apis.put("account_login", AccountApis::login);
        apis.put("account_register", AccountApis::newAccount);
        apis.put("account_pwdreset", AccountApis::pwdReset);
        apis.put("account_logout", AccountApis::logout);
        apis.put("account_head", AccountApis::head);
    }

    /** The account fields the app reads after a login (those the account has), with the token it sends from now on. */
    static JSONObject accountReply(JSONObject account, String token) throws Exception {
        return new JSONObject()
                .put("uid", account.opt("uid"))
                .put("uname", account.opt("uname"))
                .put("nick", account.opt("nick"))
                .put("head_img", account.opt("head_img"))
                .put("admin", account.opt("admin"))
                .put("token", token);
    }

    /** Logs in again with a stored token; an unknown token is refused with 1011, never 1010. */
    static JSONObject loginAuto(BackendServer.Call call) throws Exception {
        JSONObject account = call.store.accountByToken(call.token);
        if (account == null) {
            throw new BackendServer.Refusal(1011, "登录已失效");
        }
        return accountReply(account, call.token);
    }

    /** The account of a phone number, or null. */
    static JSONObject byName(JSONArray accounts, String uname) {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.optJSONObject(i).optString("uname").equals(uname)) {
                return accounts.optJSONObject(i);
            }
        }
        return null;
    }

    /** Phone and password: a new token for the account. */
    static JSONObject login(BackendServer.Call call) throws Exception {
        JSONObject account = byName(call.store.accounts, call.param("uname"));
        if (account == null || !account.getString("password").equals(call.param("password"))) {
            throw new BackendServer.Refusal(3, "手机号或密码错误");
        }
        return accountReply(account, call.store.newToken(account.getInt("uid")));
    }

    /** A new account for a phone number not registered yet; its nick is the phone number. */
    static JSONObject newAccount(BackendServer.Call call) throws Exception {
        String uname = call.param("uname");
        if (byName(call.store.accounts, uname) != null) {
            throw new BackendServer.Refusal(4, "该手机号已注册");
        }
        int uid = 1;
        for (int i = 0; i < call.store.accounts.length(); i++) {
            uid = Math.max(uid, call.store.accounts.getJSONObject(i).getInt("uid") + 1);
        }
        JSONObject account = new JSONObject().put("uid", uid).put("uname", uname).put("password", call.param("password"))
                .put("nick", uname).put("head_img", "").put("admin", 0);
        call.store.accounts.put(account);
        return accountReply(account, call.store.newToken(uid));
    }

    /** A new password for a registered phone number, with a new token. */
    static JSONObject pwdReset(BackendServer.Call call) throws Exception {
        JSONObject account = byName(call.store.accounts, call.param("uname"));
        if (account == null) {
            throw new BackendServer.Refusal(5, "该手机号未注册");
        }
        account.put("password", call.param("password"));
        return new JSONObject().put("token", call.store.newToken(account.getInt("uid")));
    }

    /** The server forgets the caller's token (an unknown one is forgotten already). */
    static JSONObject logout(BackendServer.Call call) {
        call.store.tokens.remove(call.token);
        return new JSONObject();
    }

    /** Keeps the uploaded picture (part "head") as the caller's avatar and answers its URL. */
    static JSONObject head(BackendServer.Call call) throws Exception {
        JSONObject account = call.account();
        if (!call.files.containsKey("head")) {
            throw new BackendServer.Refusal(2, "缺少参数: head");
        }
        String url = call.store.keepUpload(call.files.get("head"), call.fileNames.get("head"));
        account.put("head_img", url);
        return new JSONObject().put("head_img", url);
    }
}
