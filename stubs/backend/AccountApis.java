package backend;

import org.json.JSONObject;

import java.util.Map;

/** The backend stand-in's account apis (part of {@link BackendServer}). */
class AccountApis {

    static void register(Map<String, BackendServer.Api> apis) {
        apis.put("account_loginauto", AccountApis::loginAuto);
    }

    /** The account fields the app reads after a login, with the token it sends from now on. */
    static JSONObject accountReply(JSONObject account, String token) throws Exception {
        return new JSONObject()
                .put("uid", account.getInt("uid"))
                .put("uname", account.getString("uname"))
                .put("nick", account.getString("nick"))
                .put("head_img", account.getString("head_img"))
                .put("admin", account.getInt("admin"))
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
}
