package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The backend stand-in's address apis (part of {@link BackendServer}). Addresses live in the seed's
 * "addresses" (AddressVO's keys plus the owner "uid"), each account's default address id in
 * "address_defaults" (uid -> id).
 */
class AddressApis {

    static final int BOOK_LIMIT = 10;

    static void register(Map<String, BackendServer.Api> apis) {
        apis.put("user_addrarea", AddressApis::area);
        apis.put("user_addrlist", AddressApis::list);
        apis.put("user_addredit", AddressApis::edit);
        apis.put("user_addrdel", AddressApis::delete);
        apis.put("user_addrget", AddressApis::getDefault);
        apis.put("user_addrselect", AddressApis::select);
    }

    /** The province -> city -> district tree, stamp-cached. */
    static JSONObject area(BackendServer.Call call) throws Exception {
        return BackendServer.stamped(call, new JSONObject().put("list", call.store.seed.getJSONArray("areas")));
    }

    /** The caller's addresses; "default" is the default one's index in the list. */
    static JSONObject list(BackendServer.Call call) throws Exception {
        int uid = call.account().getInt("uid");
        JSONArray list = mine(call, uid);
        JSONObject reply = new JSONObject().put("list", list);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("id") == defaultId(call, uid)) {
                reply.put("default", i);
            }
        }
        return reply;
    }

    /** Saves an address: with "id" that one, else a new one (result 1 when the book is full). */
    static JSONObject edit(BackendServer.Call call) throws Exception {
        int uid = call.account().getInt("uid");
        JSONArray addresses = call.store.seed.getJSONArray("addresses");
        String area = areaText(call.store.seed.getJSONArray("areas"), call.longParam("code", 0), 1);
        if (area == null) {
            throw new BackendServer.Refusal(3, "请选择区域地址");
        }
        JSONObject address;
        if (call.params.containsKey("id")) {
            address = owned(call, uid);
        } else {
            if (mine(call, uid).length() >= BOOK_LIMIT) {
                throw new BackendServer.Refusal(1, "收货地址栏已满");
            }
            int id = 0;
            for (int i = 0; i < addresses.length(); i++) {
                id = Math.max(id, addresses.getJSONObject(i).getInt("id"));
            }
            address = new JSONObject().put("id", id + 1).put("uid", uid);
            addresses.put(address);
            if (defaultId(call, uid) == 0) {
                call.store.seed.getJSONObject("address_defaults").put(Integer.toString(uid), id + 1);
            }
        }
        address.put("name", call.param("name")).put("tel", call.param("tel")).put("addr", call.param("addr"))
                .put("code", call.longParam("code", 0)).put("area", area)
                .put("postcode", call.longParam("postcode", 0));
        return new JSONObject().put("id", address.getInt("id"));
    }

    static JSONObject delete(BackendServer.Call call) throws Exception {
        int uid = call.account().getInt("uid");
        JSONObject address = owned(call, uid);
        JSONArray addresses = call.store.seed.getJSONArray("addresses");
        for (int i = 0; i < addresses.length(); i++) {
            if (addresses.getJSONObject(i) == address) {
                addresses.remove(i);
                break;
            }
        }
        if (defaultId(call, uid) == address.getInt("id")) {
            call.store.seed.getJSONObject("address_defaults").remove(Integer.toString(uid));
        }
        return new JSONObject();
    }

    /** The caller's default address as the top-level object; none is result 3. */
    static JSONObject getDefault(BackendServer.Call call) throws Exception {
        int uid = call.account().getInt("uid");
        JSONObject address = Store.find(call.store.seed.getJSONArray("addresses"), "id", defaultId(call, uid));
        if (address == null || address.getInt("uid") != uid) {
            throw new BackendServer.Refusal(3, "没有默认地址");
        }
        return new JSONObject(address.toString());
    }

    static JSONObject select(BackendServer.Call call) throws Exception {
        int uid = call.account().getInt("uid");
        JSONObject address = owned(call, uid);
        call.store.seed.getJSONObject("address_defaults").put(Integer.toString(uid), address.getInt("id"));
        return new JSONObject();
    }

    /** The caller's address named by "id"; another's or none is result 3. */
    static JSONObject owned(BackendServer.Call call, int uid) throws Exception {
        JSONObject address = Store.find(call.store.seed.getJSONArray("addresses"), "id", call.longParam("id", 0));
        if (address == null || address.getInt("uid") != uid) {
            throw new BackendServer.Refusal(3, "地址不存在");
        }
        return address;
    }

    static JSONArray mine(BackendServer.Call call, int uid) throws Exception {
        JSONArray addresses = call.store.seed.getJSONArray("addresses");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < addresses.length(); i++) {
            if (addresses.getJSONObject(i).getInt("uid") == uid) {
                mine.put(addresses.getJSONObject(i));
            }
        }
        return mine;
    }

    static int defaultId(BackendServer.Call call, int uid) throws Exception {
        return call.store.seed.getJSONObject("address_defaults").optInt(Integer.toString(uid));
    }

    /** The names from province to the district with this code, joined; null when no district has it. */
    static String areaText(JSONArray nodes, long code, int level) throws Exception {
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            String below = level == 3 ? (node.getLong("c") == code ? "" : null)
                    : areaText(node.optJSONArray("sub"), code, level + 1);
            if (below != null) {
                return node.getString("v") + below;
            }
        }
        return null;
    }
}
