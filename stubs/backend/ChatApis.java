package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's comment and message apis (part of {@link BackendServer}).
 * Comments live in the seed key "chats" as ChatVO rows (gid = the product) with rid (the comment
 * replied to, 0 for none), uid (the writer), owner_id (whom it is for: the seller, or the writer
 * replied to), rd (unread by the owner) and timestamp.
 */
class ChatApis {

    static void register(Map<String, BackendServer.Api> apis) {
        apis.put("chat_tree", ChatApis::tree);
        apis.put("chat_publish", ChatApis::publish);
    }

    /**
     * A product's comments, newest first, each followed by the replies under it (oldest first),
     * count rows from offset. A comment answers gid 0, a reply the product (the app indents gid > 0).
     */
    static JSONObject tree(BackendServer.Call call) throws Exception {
        int gid = Integer.parseInt(call.param("gid"));
        JSONArray chats = call.store.seed.getJSONArray("chats");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject chat : Lists.newestFirst(chats)) {
            if (chat.getInt("gid") == gid && chat.getInt("rid") == 0) {
                rows.add(new JSONObject(chat.toString()).put("gid", 0));
                for (int i = 0; i < chats.length(); i++) {
                    JSONObject reply = chats.getJSONObject(i);
                    if (reply.getInt("rid") != 0 && root(chats, reply) == chat.getInt("id")) {
                        rows.add(reply);
                    }
                }
            }
        }
        int offset = call.intParam("offset", 0);
        int count = call.intParam("count", 5);
        return new JSONObject().put("list", new JSONArray(rows.subList(Math.min(offset, rows.size()),
                Math.min(offset + count, rows.size()))));
    }

    /** The id of the comment a reply (or a reply to a reply) hangs under. */
    static int root(JSONArray chats, JSONObject chat) {
        while (chat.optInt("rid") != 0) {
            chat = Store.find(chats, "id", chat.optInt("rid"));
        }
        return chat.optInt("id");
    }

    /** A comment on product gid (rid 0) or a reply to comment rid, by the caller. */
    static JSONObject publish(BackendServer.Call call) throws Exception {
        JSONObject account = call.account();
        JSONObject product = GoodsApis.product(call, "gid");
        int rid = call.intParam("rid", 0);
        JSONArray chats = call.store.seed.getJSONArray("chats");
        JSONObject replied = Store.find(chats, "id", rid);
        if (rid != 0 && (replied == null || replied.getInt("gid") != product.getInt("id"))) {
            throw new BackendServer.Refusal(1, "留言不存在");
        }
        int id = 0;
        for (int i = 0; i < chats.length(); i++) {
            id = Math.max(id, chats.getJSONObject(i).getInt("id"));
        }
        int owner = rid == 0 ? product.getInt("seller_id") : replied.getInt("uid");
        chats.put(new JSONObject()
                .put("id", id + 1)
                .put("gid", product.getInt("id"))
                .put("rid", rid)
                .put("uid", account.getInt("uid"))
                .put("owner_id", owner)
                .put("title", product.getString("type"))
                .put("content", call.param("content"))
                .put("image", account.getString("head_img"))
                .put("nick", account.getString("nick"))
                .put("rd", owner == account.getInt("uid") ? 0 : 1)
                .put("timestamp", System.currentTimeMillis() / 1000));
        return new JSONObject();
    }
}
