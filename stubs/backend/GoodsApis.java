package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** The backend stand-in's product apis (part of {@link BackendServer}). */
class GoodsApis {

    static final int ON_SALE = 9;
    static final int FACADE_COUNT = 6;

    static void register(Map<String, BackendServer.Api> apis) {
        apis.put("goods_category", GoodsApis::category);
        apis.put("goods_facade", GoodsApis::facade);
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
}
