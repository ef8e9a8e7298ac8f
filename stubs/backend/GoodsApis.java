package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** The backend stand-in's product and favourite apis (part of {@link BackendServer}). */
class GoodsApis {

    static final int ON_SALE = 9;
    static final int FACADE_COUNT = 6;

    static void register(Map<String, BackendServer.Api> apis) {
        apis.put("goods_category", GoodsApis::category);
        apis.put("goods_facade", GoodsApis::facade);
        apis.put("goods_items", GoodsApis::items);
        apis.put("goods_detail", GoodsApis::detail);
        apis.put("fav_add", GoodsApis::favAdd);
        apis.put("fav_del", GoodsApis::favDel);
        apis.put("fav_items", GoodsApis::favItems);
    }

    /** Categories and detections, stamp-cached. */
    static JSONObject category(BackendServer.Call call) throws Exception {
        JSONObject full = new JSONObject()
                .put("list", call.store.seed.getJSONArray("categories"))
                .put("detections", call.store.seed.getJSONArray("detections"));
        return BackendServer.stamped(call, full);
    }

    /** The home page's recommended products: the newest on sale. */
    static JSONObject facade(BackendServer.Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject product : Lists.newestFirst(call.store.products)) {
            if (product.getInt("status") == ON_SALE && list.length() < FACADE_COUNT) {
                list.put(product);
            }
        }
        return new JSONObject().put("list", list);
    }

    /** A category's products on sale, newest first, count at most, older than before / newer than after when given. */
    static JSONObject items(BackendServer.Call call) throws Exception {
        int tid = Integer.parseInt(call.param("tid"));
        long before = call.longParam("before", Long.MAX_VALUE);
        long after = call.longParam("after", 0);
        int count = call.intParam("count", 12);
        JSONArray list = new JSONArray();
        for (JSONObject product : Lists.newestFirst(call.store.products)) {
            long time = product.getLong("timestamp");
            if (product.getInt("cid") == tid && product.getInt("status") == ON_SALE
                    && time < before && time > after && list.length() < count) {
                list.put(product);
            }
        }
        return new JSONObject().put("list", list);
    }

    /** One product, with fav 1 when the caller's account keeps it (a public call: logged out is fav 0). */
    static JSONObject detail(BackendServer.Call call) throws Exception {
        JSONObject product = product(call, "id");
        JSONObject account = call.store.accountByToken(call.token);
        boolean kept = account != null && indexOf(favs(call, account), product.getInt("id")) >= 0;
        return new JSONObject(product.toString()).put("fav", kept ? 1 : 0);
    }

    /** Keeps the product among the caller's favourites (once). */
    static JSONObject favAdd(BackendServer.Call call) throws Exception {
        JSONArray favs = favs(call, call.account());
        int id = product(call, "id").getInt("id");
        if (indexOf(favs, id) < 0) {
            favs.put(id);
        }
        return new JSONObject();
    }

    static JSONObject favDel(BackendServer.Call call) throws Exception {
        JSONArray favs = favs(call, call.account());
        int at = indexOf(favs, Integer.parseInt(call.param("id")));
        if (at >= 0) {
            favs.remove(at);
        }
        return new JSONObject();
    }

    /** The caller's favourites as products, the latest kept first. */
    static JSONObject favItems(BackendServer.Call call) throws Exception {
        JSONArray favs = favs(call, call.account());
        JSONArray list = new JSONArray();
        for (int i = favs.length() - 1; i >= 0; i--) {
            JSONObject product = Store.find(call.store.products, "id", favs.getInt(i));
            if (product != null) {
                list.put(new JSONObject(product.toString()).put("fav", 1));
            }
        }
        return new JSONObject().put("list", list);
    }

    /** The product whose id the parameter names; result 1 when there is none. */
    static JSONObject product(BackendServer.Call call, String param) throws Exception {
        JSONObject product = Store.find(call.store.products, "id", Integer.parseInt(call.param(param)));
        if (product == null) {
            throw new BackendServer.Refusal(1, "商品不存在");
        }
        return product;
    }

    static int indexOf(JSONArray ids, int id) throws Exception {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return i;
            }
        }
        return -1;
    }

    /** The account's favourite product ids (seed key "favs", by uid), kept in the order they were added. */
    static JSONArray favs(BackendServer.Call call, JSONObject account) throws Exception {
        JSONObject all = call.store.seed.getJSONObject("favs");
        String uid = String.valueOf(account.getInt("uid"));
        if (!all.has(uid)) {
            all.put(uid, new JSONArray());
        }
        return all.getJSONArray(uid);
    }
}
