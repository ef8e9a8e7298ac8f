package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** The backend stand-in's other apis (part of {@link BackendServer}). */
class OtherApis {

    static void register(Map<String, BackendServer.Api> apis) {
        apis.put("other_watchdata", OtherApis::watchData);
        apis.put("other_servicetel", OtherApis::serviceTel);
    }

    /** The caller's unread counts of messages, sales and orders, stamp-cached. */
    static JSONObject watchData(BackendServer.Call call) throws Exception {
        JSONObject account = call.account();
        int uid = account.getInt("uid");
        JSONObject seed = call.store.seed;
        JSONArray sysRead = account.optJSONArray("sys_read");
        int message = seed.getJSONArray("sys_messages").length() - (sysRead == null ? 0 : sysRead.length())
                + Lists.sum(seed.optJSONArray("chats") == null ? new JSONArray() : seed.getJSONArray("chats"), "owner_id", uid, "rd");
        JSONArray orders = seed.optJSONArray("orders") == null ? new JSONArray() : seed.getJSONArray("orders");
        JSONObject changes = new JSONObject()
                .put("message", message)
                .put("publish", Lists.sum(call.store.products, "seller_id", uid, "rd"))
                .put("order", Lists.sum(orders, "buyer_id", uid, "rd") + Lists.sum(orders, "seller_id", uid, "rd"));
        return BackendServer.stamped(call, new JSONObject().put("changes", changes));
    }

    /** The customer-service phone number (no login needed). */
    static JSONObject serviceTel(BackendServer.Call call) throws Exception {
        return new JSONObject().put("tel", call.store.seed.getString("service_tel"));
    }
}
