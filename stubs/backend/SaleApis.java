package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's selling apis (part of {@link BackendServer}). A seller's product goes
 * 1 (platform: awaiting the estimate, then shipping) -> 2 (shipped to the platform) -> 4 (ready to
 * publish; a self-published product comes here at once) -> 9 (on sale) <-> 8 (off sale); 20 is sold.
 * The platform's own work stands in from the seed: by the seller's next look (sale_items,
 * sale_detail) an unpriced product gets its model's price from "estimates" and a shipped one is
 * inspected with "inspection_report"; each such change is marked unread (rd 1).
 */
class SaleApis {

    static final int AWAITING_ESTIMATE = 1;
    static final int SHIPPED = 2;
    static final int READY = 4;
    static final int OFF_SALE = 8;
    static final int SOLD = 20;

    static void register(Map<String, BackendServer.Api> apis) {
        apis.put("sale_referImages", SaleApis::referImages);
        apis.put("sale_postaddr", SaleApis::postAddr);
        apis.put("sale_submit", SaleApis::submit);
        apis.put("sale_post", SaleApis::post);
        apis.put("sale_publish", SaleApis::publish);
        apis.put("sale_items", SaleApis::items);
        apis.put("sale_detail", SaleApis::detail);
        apis.put("sale_deleteImage", SaleApis::deleteImage);
        apis.put("sale_onsale", SaleApis::onSale);
    }

    /** Example photos by family (iphone, ipad, mac). */
    static JSONObject referImages(BackendServer.Call call) throws Exception {
        return new JSONObject().put("data", call.store.seed.getJSONArray("refer_images"));
    }

    /** Where a consigned device is sent. */
    static JSONObject postAddr(BackendServer.Call call) throws Exception {
        return new JSONObject(call.store.seed.getJSONObject("post_addr").toString());
    }

    /**
     * Makes (or with gid updates) the caller's product from the form: the uploaded FILES0.. are kept
     * after the pictures it has already; answers the product. Self-published (inspection 0) it is
     * ready to publish at the given price; consigned it awaits the platform's estimate, or, already
     * inspected, is ready to publish again.
     */
    static JSONObject submit(BackendServer.Call call) throws Exception {
        int uid = call.account().getInt("uid");
        boolean platform = call.intParam("inspection", 0) == 1;
        int cid = call.intParam("i_type", 0);
        String type = leafLabel(call.store.seed.getJSONArray("categories"), cid);
        if (type == null) {
            throw new BackendServer.Refusal(3, "请选择产品名称");
        }
        JSONObject product;
        if (call.params.containsKey("gid")) {
            product = mine(call, uid);
        } else {
            int id = 0;
            for (int i = 0; i < call.store.products.length(); i++) {
                id = Math.max(id, call.store.products.getJSONObject(i).getInt("id"));
            }
            product = new JSONObject().put("id", id + 1).put("seller_id", uid).put("status", AWAITING_ESTIMATE)
                    .put("price", "").put("price_fee", "0").put("rd", 0).put("timestamp", System.currentTimeMillis() / 1000);
            call.store.products.put(product);
        }
        JSONArray desc = new JSONArray().put(new JSONObject().put("t", "text").put("v", call.param("s_desc")));
        for (String image : images(product)) {
            desc.put(new JSONObject().put("t", "image").put("v", image));
        }
        for (int i = 0; call.files.containsKey("FILES" + i); i++) {
            String url = call.store.keepUpload(call.files.get("FILES" + i), call.fileNames.get("FILES" + i));
            desc.put(new JSONObject().put("t", "image").put("v", url));
        }
        String newPct = call.intParam("b_old", 1) == 0 ? "全新" : "二手";
        JSONObject detail = product.has("detail") ? product.getJSONObject("detail") : new JSONObject();
        detail.put("type", type).put("capacity", call.param("i_storage")).put("color", call.param("s_color"))
                .put("new_pct", newPct);
        product.put("cid", cid).put("type", type).put("capacity", call.param("i_storage"))
                .put("color", call.param("s_color")).put("new_pct", newPct).put("inspection", platform ? 1 : 0)
                .put("detail", detail);
        describe(product, desc);
        if (!platform) {
            price(product, call.longParam("i_price", 0));
        }
        if (!platform || product.getInt("status") > SHIPPED) {
            product.put("status", READY);
        }
        return new JSONObject(product.toString());
    }

    /** The consigned device is on its way, back to the caller's address addr_id: answers status 2. */
    static JSONObject post(BackendServer.Call call) throws Exception {
        int uid = call.account().getInt("uid");
        JSONObject product = mine(call, uid);
        if (product.getInt("status") != AWAITING_ESTIMATE || "0".equals(product.getString("price_fee"))) {
            throw new BackendServer.Refusal(3, "平台尚未估价");
        }
        JSONObject address = Store.find(call.store.seed.getJSONArray("addresses"), "id", call.longParam("addr_id", 0));
        if (address == null || address.getInt("uid") != uid) {
            throw new BackendServer.Refusal(3, "请选择退货地址");
        }
        product.put("status", SHIPPED).put("post", new JSONObject().put("addr_id", address.getInt("id"))
                .put("express", call.param("express")).put("com_id", call.intParam("com_id", 0)));
        return new JSONObject().put("status", SHIPPED);
    }

    /** Puts a product that is ready (or off sale) on sale, as the newest. */
    static JSONObject publish(BackendServer.Call call) throws Exception {
        JSONObject product = mine(call, call.account().getInt("uid"));
        if (product.getInt("status") != READY && product.getInt("status") != OFF_SALE) {
            throw new BackendServer.Refusal(3, "商品尚未验机，不能发布");
        }
        // a second back: a list asks for what is older than the second it opens in
        product.put("status", GoodsApis.ON_SALE).put("timestamp", System.currentTimeMillis() / 1000 - 1);
        return new JSONObject();
    }

    /**
     * The caller's products, newest first: pub_ok 1 those on sale, off sale or sold, pub_ok 0 those
     * still in the publish flow; rd and pub_rd count the unread ones of each. Listed rows are read.
     */
    static JSONObject items(BackendServer.Call call) throws Exception {
        int uid = call.account().getInt("uid");
        platformWork(call);
        boolean published = call.intParam("pub_ok", 0) == 1;
        JSONArray list = new JSONArray();
        int rd = 0;
        int pubRd = 0;
        for (JSONObject product : Lists.newestFirst(call.store.products)) {
            int status = product.getInt("status");
            if (product.optInt("seller_id") != uid || status < AWAITING_ESTIMATE) {
                continue;
            }
            boolean onShelf = status == GoodsApis.ON_SALE || status == OFF_SALE || status == SOLD;
            if (onShelf) {
                pubRd += product.getInt("rd");
            } else {
                rd += product.getInt("rd");
            }
            if (onShelf == published) {
                list.put(new JSONObject(product.toString()));
                product.put("rd", 0);
            }
        }
        return new JSONObject().put("list", list).put("rd", rd).put("pub_rd", pubRd);
    }

    /** One of the caller's products, now read. */
    static JSONObject detail(BackendServer.Call call) throws Exception {
        platformWork(call);
        JSONObject product = mine(call, call.account().getInt("uid"));
        JSONObject reply = new JSONObject(product.toString());
        product.put("rd", 0);
        return reply;
    }

    /** Drops one picture (by its URL) from the caller's product. */
    static JSONObject deleteImage(BackendServer.Call call) throws Exception {
        JSONObject product = mine(call, call.account().getInt("uid"));
        JSONArray desc = product.getJSONArray("desc");
        for (int i = 0; i < desc.length(); i++) {
            if ("image".equals(desc.getJSONObject(i).optString("t")) && call.param("image").equals(desc.getJSONObject(i).optString("v"))) {
                desc.remove(i);
                describe(product, desc);
                return new JSONObject();
            }
        }
        throw new BackendServer.Refusal(3, "图片不存在");
    }

    /** onsale 1 puts a product that is off sale back on sale, 0 takes one on sale off. */
    static JSONObject onSale(BackendServer.Call call) throws Exception {
        JSONObject product = mine(call, call.account().getInt("uid"));
        if (product.getInt("status") != GoodsApis.ON_SALE && product.getInt("status") != OFF_SALE) {
            throw new BackendServer.Refusal(3, "商品未发布");
        }
        product.put("status", call.intParam("onsale", 0) == 1 ? GoodsApis.ON_SALE : OFF_SALE);
        return new JSONObject();
    }

    /** The platform's part, as far as its data goes: estimates of unpriced models, inspections of shipped devices. */
    static void platformWork(BackendServer.Call call) throws Exception {
        JSONObject seed = call.store.seed;
        JSONObject report = seed.getJSONObject("inspection_report");
        for (int i = 0; i < call.store.products.length(); i++) {
            JSONObject product = call.store.products.getJSONObject(i);
            long estimate = seed.getJSONObject("estimates").optLong(product.optString("cid"), 0);
            if (product.getInt("status") == AWAITING_ESTIMATE && "0".equals(product.getString("price_fee")) && estimate > 0) {
                price(product, estimate);
                product.put("rd", 1);
            } else if (product.getInt("status") == SHIPPED) {
                JSONObject found = report.getJSONObject("detail");
                for (Iterator<String> keys = found.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    product.getJSONObject("detail").put(key, found.get(key));
                }
                product.put("surface", report.get("surface")).put("function", report.get("function"))
                        .put("status", READY).put("rd", 1);
            }
        }
    }

    /** The caller's product named by gid; another's or none is result 3. */
    static JSONObject mine(BackendServer.Call call, int uid) throws Exception {
        JSONObject product = Store.find(call.store.products, "id", call.longParam("gid", 0));
        if (product == null || product.optInt("seller_id") != uid) {
            throw new BackendServer.Refusal(3, "商品不存在");
        }
        return product;
    }

    static List<String> images(JSONObject product) throws Exception {
        List<String> images = new ArrayList<String>();
        JSONArray desc = product.optJSONArray("desc");
        for (int i = 0; desc != null && i < desc.length(); i++) {
            if ("image".equals(desc.getJSONObject(i).optString("t"))) {
                images.add(desc.getJSONObject(i).getString("v"));
            }
        }
        return images;
    }

    /** Sets the description; the first picture is the product's picture. */
    static void describe(JSONObject product, JSONArray desc) throws Exception {
        product.put("desc", desc);
        product.put("pic", images(product).isEmpty() ? "" : images(product).get(0));
    }

    /** The price in fen (price_fee) and in yuan as shown (price). */
    static void price(JSONObject product, long fee) throws Exception {
        product.put("price_fee", Long.toString(fee)).put("price", String.format(Locale.ROOT, "%d.%02d", fee / 100, fee % 100));
    }

    /** The label of the leaf category with this id; null when there is none. */
    static String leafLabel(JSONArray nodes, int id) throws Exception {
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            String label = node.has("sub") ? leafLabel(node.getJSONArray("sub"), id)
                    : node.getInt("id") == id ? node.getString("label") : null;
            if (label != null) {
                return label;
            }
        }
        return null;
    }
}
