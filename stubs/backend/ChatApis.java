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
 * System messages are the seed key "sys_messages" (SysChatVO rows); the ids an account has read are
 * its "sys_read" (other_watchdata counts the rest as unread).
 */
class ChatApis {

    static void register(Map<String, BackendServer.Api> apis) {
        apis.put("chat_tree", ChatApis::tree);
        apis.put("chat_publish", ChatApis::publish);
        apis.put("chat_outline", ChatApis::outline);
        apis.put("chat_items", ChatApis::items);
        apis.put("chat_sysItems", ChatApis::sysItems);
        apis.put("chat_syscontent", ChatApis::sysContent);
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

    /** The latest comment for the caller and the latest system message, each with its unread count. */
    static JSONObject outline(BackendServer.Call call) throws Exception {
        JSONObject account = call.account();
        int uid = account.getInt("uid");
        JSONObject seed = call.store.seed;
        JSONObject reply = new JSONObject();
        for (JSONObject chat : Lists.newestFirst(seed.getJSONArray("chats"))) {
            if (chat.getInt("owner_id") == uid) {
                reply.put("chat", chat.getString("content"))
                        .put("chat_rd", Lists.sum(seed.getJSONArray("chats"), "owner_id", uid, "rd"));
                break;
            }
        }
        JSONArray sys = seed.getJSONArray("sys_messages");
        if (sys.length() > 0) {
            reply.put("sys", Lists.newestFirst(sys).get(0).getString("title"))
                    .put("sys_rd", sys.length() - sysRead(account).length());
        }
        return reply;
    }

    /** The comments and replies for the caller, newest first, paged by time; the rows sent are read from then on. */
    static JSONObject items(BackendServer.Call call) throws Exception {
        int uid = call.account().getInt("uid");
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject chat : Lists.newestFirst(call.store.seed.getJSONArray("chats"))) {
            if (chat.getInt("owner_id") == uid) {
                mine.add(chat);
            }
        }
        JSONArray list = page(call, mine, 12);
        for (int i = 0; i < list.length(); i++) {
            Store.find(call.store.seed.getJSONArray("chats"), "id", list.getJSONObject(i).getInt("id")).put("rd", 0);
        }
        return new JSONObject().put("list", list);
    }

    /** The system messages, newest first, paged by time. */
    static JSONObject sysItems(BackendServer.Call call) throws Exception {
        call.account();
        return new JSONObject().put("list", page(call, Lists.newestFirst(call.store.seed.getJSONArray("sys_messages")), 7));
    }

    /** One system message, read by the caller from then on; result 1 when there is none. */
    static JSONObject sysContent(BackendServer.Call call) throws Exception {
        JSONObject account = call.account();
        int id = Integer.parseInt(call.param("id"));
        JSONObject message = Store.find(call.store.seed.getJSONArray("sys_messages"), "id", id);
        if (message == null) {
            throw new BackendServer.Refusal(1, "消息不存在");
        }
        JSONArray read = sysRead(account);
        if (GoodsApis.indexOf(read, id) < 0) {
            read.put(id);
        }
        return new JSONObject(message.toString());
    }

    /** The ids of the system messages the account has read. */
    static JSONArray sysRead(JSONObject account) throws Exception {
        if (!account.has("sys_read")) {
            account.put("sys_read", new JSONArray());
        }
        return account.getJSONArray("sys_read");
    }

    /** Copies of the rows (newest first) older than before / newer than after when given, count at most. */
    static JSONArray page(BackendServer.Call call, List<JSONObject> rows, int defCount) throws Exception {
        long before = call.longParam("before", Long.MAX_VALUE);
        long after = call.longParam("after", 0);
        int count = call.intParam("count", defCount);
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            long time = row.getLong("timestamp");
            if (time < before && time > after && list.length() < count) {
                list.put(new JSONObject(row.toString()));
            }
        }
        return list;
    }
}
