package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in's order and express apis (part of {@link BackendServer}). Orders live in the
 * seed's "orders" (OrderVO's keys plus gid, pay_way, "express" {com_id, name, express_no} and the
 * shipment "log" [{log, time}]). Status: 0 unpaid, 1 paying, 2 paid, 3 shipped, 4 received, 5 cancelled.
 * Every change marks an order unread (rd 1); its detail reads it. No payment ever reaches this server.
 */
class OrderApis {

    static void register(Map<String, BackendServer.Api> apis) {
        apis.put("express_units", OrderApis::expressUnits);
        apis.put("order_warranty", OrderApis::warranty);
        apis.put("order_submit", OrderApis::submit);
        apis.put("order_pay", OrderApis::pay);
        apis.put("order_items", OrderApis::items);
        apis.put("order_detail", OrderApis::detail);
        apis.put("order_cancel", OrderApis::cancel);
        apis.put("order_post", OrderApis::post);
        apis.put("order_receive", OrderApis::receive);
        apis.put("express_query", OrderApis::expressQuery);
    }

    /** The express companies (id sent back as com_id, type = name), stamp-cached. */
    static JSONObject expressUnits(BackendServer.Call call) throws Exception {
        return BackendServer.stamped(call, new JSONObject().put("list", call.store.seed.getJSONArray("express_units")));
    }

    /** The warranty fee of an inspected product in yuan: 5% of its price, rounded to whole yuan. */
    static JSONObject warranty(BackendServer.Call call) throws Exception {
        call.account();
        JSONObject product = GoodsApis.product(call, "gid");
        if (product.getInt("inspection") == 0) {
            throw new BackendServer.Refusal(3, "该商品不提供质保");
        }
        return new JSONObject().put("warranty_fee", String.format(Locale.ROOT, "%.2f", fee(product)));
    }

    static double fee(JSONObject product) throws Exception {
        return Math.round(product.getLong("price_fee") * 5 / 100 / 100.0);
    }

    /** A new unpaid order of the caller for a product on sale, sent to the caller's address; answers its pay params. */
    static JSONObject submit(BackendServer.Call call) throws Exception {
        JSONObject buyer = call.account();
        JSONObject product = GoodsApis.product(call, "gid");
        if (product.getInt("status") != GoodsApis.ON_SALE) {
            throw new BackendServer.Refusal(3, "商品已售出");
        }
        JSONObject address = Store.find(call.store.seed.getJSONArray("addresses"), "id", call.longParam("addr_id", 0));
        if (address == null || address.getInt("uid") != buyer.getInt("uid")) {
            throw new BackendServer.Refusal(3, "请选择收货地址");
        }
        boolean warranty = call.intParam("warranty", 0) == 1 && product.getInt("inspection") > 0;
        double fee = warranty ? fee(product) : 0;
        JSONArray orders = call.store.seed.getJSONArray("orders");
        long id = 0, orderNo = 0;
        for (int i = 0; i < orders.length(); i++) {
            id = Math.max(id, orders.getJSONObject(i).getLong("id"));
            orderNo = Math.max(orderNo, orders.getJSONObject(i).getLong("order_no"));
        }
        JSONObject order = new JSONObject().put("id", id + 1).put("order_no", orderNo + 1).put("gid", product.getInt("id"))
                .put("buyer_id", buyer.getInt("uid")).put("seller_id", product.getInt("seller_id"));
        for (String key : new String[] {"type", "pic", "capacity", "color", "new_pct", "inspection", "price"}) {
            order.put(key, product.get(key));
        }
        order.put("warranty", warranty ? 1 : 0).put("warranty_amount", String.format(Locale.ROOT, "%.2f", fee))
                .put("warranty_days", warranty ? "365" : "0")
                .put("amount", String.format(Locale.ROOT, "%.2f", product.getLong("price_fee") / 100.0 + fee))
                .put("timestamp", System.currentTimeMillis() / 1000).put("status", 0).put("rd", 1)
                .put("addr_id", address.getInt("id")).put("buyer_name", address.getString("name"))
                .put("buyer_tel", address.getString("tel"))
                .put("buyer_addr", address.getString("area") + address.getString("addr"));
        orders.put(order);
        return payParams(call, order);
    }

    /** The pay params of the caller's unpaid order. */
    static JSONObject pay(BackendServer.Call call) throws Exception {
        JSONObject order = order(call, "buyer_id");
        if (order.getInt("status") > 1) {
            throw new BackendServer.Refusal(3, "订单不能付款");
        }
        return payParams(call, order);
    }

    /** For pay_way 1 an Alipay order string, for 2 WeChat's pay params as JSON text (WxPayVO's keys). */
    static JSONObject payParams(BackendServer.Call call, JSONObject order) throws Exception {
        int payWay = call.intParam("pay_way", 0);
        String params;
        if (payWay == 1) {
            params = "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + order.getLong("order_no")
                    + "&total_amount=" + order.getString("amount") + "&subject=" + order.getString("type") + "&sign=stand-in";
        } else if (payWay == 2) {
            params = new JSONObject().put("appid", "wxstandin").put("partnerid", "1900000000")
                    .put("prepayid", "wx" + order.getLong("order_no")).put("package", "Sign=WXPay")
                    .put("noncestr", UUID.randomUUID().toString().replace("-", ""))
                    .put("timestamp", Long.toString(System.currentTimeMillis() / 1000)).put("sign", "stand-in").toString();
        } else {
            throw new BackendServer.Refusal(3, "请选择支付方式");
        }
        order.put("pay_way", payWay);
        return new JSONObject().put("params", params);
    }

    /**
     * The caller's orders as buyer or seller, newest first, count at most, older than before / newer than
     * after when given; status 0 all, 1 unpaid, 2 paid, 3 shipped. The unread counts per tab ride along.
     */
    static JSONObject items(BackendServer.Call call) throws Exception {
        int uid = call.account().getInt("uid");
        int tab = call.intParam("status", 0);
        long before = call.longParam("before", Long.MAX_VALUE);
        long after = call.longParam("after", 0);
        int count = call.intParam("count", 5);
        JSONArray list = new JSONArray();
        int[] unread = new int[4];
        for (JSONObject order : Lists.newestFirst(call.store.seed.getJSONArray("orders"))) {
            if (order.getInt("buyer_id") != uid && order.getInt("seller_id") != uid) {
                continue;
            }
            int status = order.getInt("status");
            int orderTab = status <= 1 ? 1 : status <= 3 ? status : 0;
            unread[orderTab] += order.getInt("rd");
            long time = order.getLong("timestamp");
            if ((tab == 0 || tab == orderTab) && time < before && time > after && list.length() < count) {
                list.put(order);
            }
        }
        return new JSONObject().put("list", list).put("nopay_rd", unread[1]).put("paid_rd", unread[2]).put("wait_rd", unread[3]);
    }

    /** One of the caller's orders; reading it clears its unread mark. */
    static JSONObject detail(BackendServer.Call call) throws Exception {
        JSONObject order = order(call, null);
        order.put("rd", 0);
        return new JSONObject(order.toString());
    }

    /** The buyer cancels an unpaid order. */
    static JSONObject cancel(BackendServer.Call call) throws Exception {
        JSONObject order = order(call, "buyer_id");
        if (order.getInt("status") > 1) {
            throw new BackendServer.Refusal(3, "订单不能取消");
        }
        order.put("status", 5).put("rd", 1);
        return new JSONObject();
    }

    /** The seller ships a paid order: express company com_id, tracking number express. */
    static JSONObject post(BackendServer.Call call) throws Exception {
        JSONObject order = order(call, "seller_id");
        JSONObject unit = Store.find(call.store.seed.getJSONArray("express_units"), "id", call.longParam("com_id", 0));
        String number = call.param("express").trim();
        if (order.getInt("status") != 2 || unit == null || number.isEmpty()) {
            throw new BackendServer.Refusal(3, order.getInt("status") != 2 ? "订单不能发货" : "请填写快递信息");
        }
        order.put("express", new JSONObject().put("com_id", unit.getInt("id")).put("name", unit.getString("type"))
                .put("express_no", number));
        order.put("log", new JSONArray().put(log("卖家已发货 " + unit.getString("type") + " " + number)));
        order.put("status", 3).put("rd", 1);
        return new JSONObject();
    }

    /** The buyer confirms receipt of a shipped order: it is finished. */
    static JSONObject receive(BackendServer.Call call) throws Exception {
        JSONObject order = order(call, "buyer_id");
        if (order.getInt("status") != 3) {
            throw new BackendServer.Refusal(3, "订单不能收货");
        }
        order.getJSONArray("log").put(log("已签收"));
        order.put("status", 4).put("rd", 1);
        return new JSONObject();
    }

    /** The shipment of the caller's order with this order_no: company, state (0 on the way, 3 signed), log newest first. */
    static JSONObject expressQuery(BackendServer.Call call) throws Exception {
        int uid = call.account().getInt("uid");
        JSONObject order = Store.find(call.store.seed.getJSONArray("orders"), "order_no", call.longParam("order_no", 0));
        if (order == null || !order.has("express") || order.getInt("buyer_id") != uid && order.getInt("seller_id") != uid) {
            throw new BackendServer.Refusal(3, "没有物流信息");
        }
        JSONObject express = order.getJSONObject("express");
        boolean signed = order.getInt("status") == 4;
        JSONArray log = order.getJSONArray("log");
        JSONArray detail = new JSONArray();
        for (int i = log.length() - 1; i >= 0; i--) {
            detail.put(log.get(i));
        }
        return new JSONObject().put("name", express.getString("name")).put("express_no", express.getString("express_no"))
                .put("state", signed ? 3 : 0).put("msg", signed ? "已签收" : "运输中").put("detail", detail);
    }

    /** The order named by "id" where the caller is the party (buyer_id / seller_id; null: either); else result 3. */
    static JSONObject order(BackendServer.Call call, String party) throws Exception {
        int uid = call.account().getInt("uid");
        JSONObject order = Store.find(call.store.seed.getJSONArray("orders"), "id", call.longParam("id", 0));
        if (order == null || (party == null ? order.getInt("buyer_id") != uid && order.getInt("seller_id") != uid
                : order.getInt(party) != uid)) {
            throw new BackendServer.Refusal(3, "订单不存在");
        }
        return order;
    }

    static JSONObject log(String text) throws Exception {
        return new JSONObject().put("log", text).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }
}
