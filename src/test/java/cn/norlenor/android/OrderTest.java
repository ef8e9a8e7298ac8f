/*
 * Drives the ordering and payment screens end to end under Robolectric, by tapping views and
 * polling with AppRun.waitUntil. It then checks both the screen text and the order records that
 * the backend holds in server.store.seed. PayTask.answer is a static shared by every test:
 * alipayPays swaps in a paying answer for one test, and tearDown puts back the answer captured
 * when the class loaded. The helpers reach the two entry points, the product order screen
 * (openDetail, openOrder) and my orders (openOrders, tab, payAgain). Afterwards order(id) and logs
 * read back the server records and the HttpTools log lines.
 */
package cn.norlenor.android;

import static cn.norlenor.android.AppRun.back;
import static cn.norlenor.android.AppRun.closeAlert;
import static cn.norlenor.android.AppRun.confirm;
import static cn.norlenor.android.AppRun.row;
import static cn.norlenor.android.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;
import cn.norlenor.android.activity.AddressChooseActivity;
import cn.norlenor.android.activity.ExpressInfoActivity;
import cn.norlenor.android.activity.MainHomeActivity;
import cn.norlenor.android.activity.MyOrderActivity;
import cn.norlenor.android.activity.OrderPayActivity;
import cn.norlenor.android.activity.PayFailActivity;
import cn.norlenor.android.activity.PaySuccessActivity;
import cn.norlenor.android.activity.ProductDetailActivity;
import cn.norlenor.android.activity.ProductOrderActivity;
import cn.norlenor.android.activity.SearchActivity;
import cn.norlenor.android.wxapi.WXPayEntryActivity;

/**
 * Ordering and payment against the backend stand-in. Seed orders of buyer uid 1 from seller uid 2, newest
 * first: 6 and 5 unpaid (5 with warranty), 4 paid, 3 shipped, 2 received, 1 cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Captured when the class loads, before any test replaces the answer, so tearDown can restore
     * it; tests that never call alipayPays get this answer, which leaves orders unpaid and leads
     * to PayFailActivity.
     */
    private static final PayTask.Answer UNPAID = PayTask.answer;
    /**
     * Tests both edit server.store.seed before opening screens and read it afterwards through
     * order(id) to see what the app wrote.
     */
    private BackendServer server;
    /**
     * Set by the alipayPays answer to the order string the app passed to PayTask; it stays null in
     * a test that never pays by Alipay.
     */
    private String paidOrder;

    @Before
    public void setUp() throws Exception {
        // Taken before every test; the server reference is the only per-test state besides
        // paidOrder.
        server = AppRun.server();
    }

    @After
    public void tearDown() {
        // Without this reset a later test in the same run would keep the paying answer, and
        // bothPayWaysAnswerUnpaidAndShowTheFailPage would reach the success page instead.
        PayTask.answer = UNPAID;
    }

    @Test
    public void anInspectedProductIsBoughtWithItsWarrantyAndPaidByAlipay() throws Exception {
        MainHomeActivity home = AppRun.startLoggedIn(1);
        ((ListView) home.findViewById(R.id.appleItemsList)).performItemClick(null, 0, 0);
        SearchActivity search = AppRun.follow(home, SearchActivity.class);
        ListView list = search.findViewById(R.id.pull_refresh_list);
        // The search list loads asynchronously; clicking before its three products arrive would
        // hit an empty adapter.
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);
        ProductDetailActivity detail = AppRun.follow(search, ProductDetailActivity.class);
        detail.findViewById(R.id.buyNow).performClick();
        ProductOrderActivity order = AppRun.follow(detail, ProductOrderActivity.class);
        // The order screen fills the default address and warranty price after its own requests, so
        // both the enabled button and a non-empty name line are waited for.
        AppRun.waitUntil(() -> order.findViewById(R.id.buyNow).isEnabled() && text(order, R.id.nametelTV).length() > 0);
        assertEquals("王小明 13800000001", text(order, R.id.nametelTV));
        assertEquals("广东省广州市天河区 天河路2号", text(order, R.id.addressTV));
        assertEquals("￥100.00", text(order, R.id.warranty_amount));
        // The shown total includes the warranty: 1999.0 + 100.00 = 2099.0; the two buySafe taps
        // below drop it to 1999.0 and restore it.
        assertEquals("￥2099.0", text(order, R.id.gopriceTV));
        order.findViewById(R.id.buySafe).performClick();
        AppRun.waitUntil(() -> "￥1999.0".equals(text(order, R.id.gopriceTV)));
        order.findViewById(R.id.buySafe).performClick();
        AppRun.waitUntil(() -> "￥2099.0".equals(text(order, R.id.gopriceTV)));
        order.findViewById(R.id.aliPay).performClick();
        // Must come before buyNow, because the payment request reads PayTask.answer when it is
        // made.
        alipayPays();
        order.findViewById(R.id.buyNow).performClick();
        AppRun.follow(order, PaySuccessActivity.class);
        // Seed ids run 1 to 6, so the first order made in a test is 7.
        JSONObject made = order(7);
        // Six fields are joined into one string so that a mismatch shows them all: product 11,
        // address 2, warranty on, amount 2099.00, status 0, pay way 1 (Alipay, as the fail-page
        // test also shows).
        assertEquals("11 2 1 2099.00 0 1", made.getInt("gid") + " " + made.getInt("addr_id") + " " + made.getInt("warranty")
                + " " + made.getString("amount") + " " + made.getInt("status") + " " + made.getInt("pay_way"));
        // The order string given to Alipay carries this order's trade number and the
        // warranty-inclusive total.
        assertTrue(paidOrder.contains("out_trade_no=20251206007&total_amount=2099.00"));
        // the paid order closes the detail, and the search list drops the product (S6)
        back(order, detail);
        back(detail, search);
        // The search list had 3 rows before the purchase; the bought product no longer appears.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void withoutADefaultAddressTheOrderAsksForOneToBeChosenThenForAPayWay() throws Exception {
        // With uid 1's default address removed, the order screen opens without an address and must
        // ask for one.
        server.store.seed.getJSONObject("address_defaults").remove("1");
        ProductOrderActivity order = openOrder(openDetail(1));
        AppRun.waitUntil(() -> order.findViewById(R.id.buyNow).isEnabled());
        order.findViewById(R.id.buyNow).performClick();
        assertEquals("请选择收货地址.", ShadowToast.getTextOfLatestToast());
        order.findViewById(R.id.addAddressLayout).performClick();
        AddressChooseActivity choose = AppRun.follow(order, AddressChooseActivity.class);
        ListView list = choose.findViewById(R.id.addrListView);
        // The chooser loads the buyer's two seed addresses asynchronously.
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        back(choose, order);
        assertEquals("北京市北京市海淀区 中关村大街1号", text(order, R.id.addressTV));
        // The app drops a second tap on the same button within a second, so the clock moves 2 s
        // before buyNow is tapped again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        order.findViewById(R.id.buyNow).performClick();
        assertEquals("请选择支付方式.", ShadowToast.getTextOfLatestToast());
        // Choosing an address on the order screen also stores it on the server as uid 1's default,
        // address 1.
        AppRun.waitUntil(() -> server.store.seed.optJSONObject("address_defaults").optInt("1") == 1);
    }

    @Test
    public void bothPayWaysAnswerUnpaidAndShowTheFailPage() throws Exception {
        ProductDetailActivity detail = openDetail(1);
        // Both pay ways run from the same detail screen; each pass creates a new order, 7 for
        // Alipay and then 8 for WeChat.
        for (int way : new int[] {R.id.aliPay, R.id.wechatPay}) {
            ProductOrderActivity order = openOrder(detail);
            AppRun.waitUntil(() -> text(order, R.id.nametelTV).length() > 0);
            order.findViewById(way).performClick();
            order.findViewById(R.id.buyNow).performClick();
            // WeChat answers by starting WXPayEntryActivity, which must be followed before the
            // fail page appears.
            if (way == R.id.wechatPay) {
                weChatLeavesUnpaid(order);
            }
            AppRun.follow(order, PayFailActivity.class);
            // Lets the next pass's buyNow tap on the detail screen pass the one-second double-tap
            // guard.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        }
        // Both orders stay at status 0 and keep their pay way: 1 for Alipay, 2 for WeChat.
        assertEquals("0 1 0 2", order(7).getInt("status") + " " + order(7).getInt("pay_way")
                + " " + order(8).getInt("status") + " " + order(8).getInt("pay_way"));
    }

    @Test
    public void aWarrantyAmountTheServerRefusesIsShownAndTheOrderCloses() throws Exception {
        // Row 0 of the home product list is opened before the server side changes.
        ProductDetailActivity detail = openDetail(0);
        // the inspected iPhone 6 (product 11) loses its inspection on the server meanwhile
        for (int i = 0; i < server.store.products.length(); i++) {
            // Every product is cleared rather than just product 11, which keeps the loop free of
            // any assumption about its position in the list.
            server.store.products.getJSONObject(i).put("inspection", 0);
        }
        ProductOrderActivity order = openOrder(detail);
        // The order screen asks the server for the warranty amount, gets a refusal, shows it in an
        // alert and finishes once the alert is closed.
        closeAlert("该商品不提供质保");
        assertTrue(order.isFinishing());
    }

    @Test
    public void myOrdersListFiveAtATimeInFourTabsWithRedDots() {
        MyOrderActivity orders = openOrders(1);
        ListView list = orders.findViewById(R.id.pull_refresh_list);
        // Six seed orders arrive five per page, newest first, so the first page stops before
        // cancelled order 1.
        assertEquals("待付款 待付款 待发货 待收货 交易完成", statuses(list));
        // Selecting the last loaded row triggers the next page, which adds the sixth row.
        list.setSelection(4);
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 6);
        assertEquals("我是买家 交易取消 iPhone 6s 128G 玫瑰金 全新 ￥ 2599.00", row(list, 5));
        // unread: the paid order 4 and the shipped order 3
        assertEquals(View.INVISIBLE, orders.findViewById(R.id.dfkorder_reddot_iv).getVisibility());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.dfhorder_reddot_iv).getVisibility());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.dshorder_reddot_iv).getVisibility());
        // The unpaid tab holds orders 6 and 5 only.
        orders.findViewById(R.id.dfkOrder).performClick();
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("待付款 待付款", statuses(list));
        orders.findViewById(R.id.dshOrder).performClick();
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 1);
        // The to-receive tab holds shipped order 3, whose row also offers the logistics button.
        assertEquals("我是买家 待收货 iPad Air 2 64G 银色 95新 ￥ 1899.00 物流信息", row(list, 0));
    }

    @Test
    public void aPageForTheTabLeftMeanwhileStaysOutOfTheNewTab() {
        MyOrderActivity orders = openOrders(1);
        ListView list = orders.findViewById(R.id.pull_refresh_list);
        // the server answers the all-orders tab's second page only once the unpaid tab is asked for
        synchronized (server.store) {
            list.setSelection(4);
            // The second GET is the all-orders tab's second page, triggered by the selection just
            // above.
            AppRun.waitUntil(() -> logs("[GET]", "api=order_items") == 2);
            orders.findViewById(R.id.dfkOrder).performClick();
            // The third GET is the unpaid tab's first page, sent while the second page is still
            // unanswered.
            AppRun.waitUntil(() -> logs("[GET]", "api=order_items") == 3);
        }
        // Three logged responses mean the late all-orders page has also arrived; the list must
        // still show only the unpaid tab's two rows.
        AppRun.waitUntil(() -> logs("<order_items>返回", "") == 3 && list.getAdapter().getCount() == 2);
        assertEquals("待付款 待付款", statuses(list));
    }

    @Test
    public void anUnpaidOrderIsOpenedAndPaidAgain() throws Exception {
        MyOrderActivity orders = openOrders(1);
        // The unpaid tab lists orders 6 and 5, in that order.
        ListView list = tab(orders, R.id.dfkOrder, 2);
        OrderPayActivity pay = payAgain(orders, list);
        assertEquals("订单未付款", text(pay, R.id.titleTextView));
        assertEquals("2099.00", text(pay, R.id.gopriceTV));
        pay.findViewById(R.id.aliPay).performClick();
        // Installed before buyNow, as in the first test.
        alipayPays();
        pay.findViewById(R.id.buyNow).performClick();
        AppRun.follow(pay, PaySuccessActivity.class);
        assertTrue(paidOrder.contains("out_trade_no=20251206005&total_amount=2099.00"));
        // the paid order leaves the unpaid tab (S6)
        back(pay, orders);
        // Order 6, still unpaid, is the only row left and keeps its cancel and pay buttons.
        assertEquals("我是买家 待付款 iPhone 6 16G 银色 8成新 ￥ 999.00 取消订单 去付款", row(list, 0));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void anUnpaidOrderLeftUnpaidInWeChatShowsTheFailPage() throws Exception {
        MyOrderActivity orders = openOrders(1);
        OrderPayActivity pay = payAgain(orders, tab(orders, R.id.dfkOrder, 2));
        pay.findViewById(R.id.wechatPay).performClick();
        pay.findViewById(R.id.buyNow).performClick();
        weChatLeavesUnpaid(pay);
        AppRun.follow(pay, PayFailActivity.class);
        // Order 5 stays unpaid (status 0) but records WeChat as its pay way (2).
        assertEquals("0 2", order(5).getInt("status") + " " + order(5).getInt("pay_way"));
    }

    @Test
    public void aCancelledOrderLeavesTheUnpaidTab() throws Exception {
        MyOrderActivity orders = openOrders(1);
        ListView list = tab(orders, R.id.dfkOrder, 2);
        // The adapter builds a fresh view for row 0 and that view's cancel button is pressed,
        // without going through the ListView's own children.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteOrderButton).performClick();
        confirm("确定取消订单吗？");
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("订单取消成功.", ShadowToast.getTextOfLatestToast());
        // Cancelling order 6 sets its status to 5.
        assertEquals(5, order(6).getInt("status"));
    }

    @Test
    public void theSellerShipsAPaidOrder() throws Exception {
        // Seller uid 2 sees its paid order 4 in the to-ship tab, with the warranty shown and a
        // ship button.
        MyOrderActivity orders = openOrders(2);
        ListView list = tab(orders, R.id.dfhOrder, 1);
        assertEquals("我是卖家 待发货 iPhone 7 32G 黑色 9成新 保修 ￥ 3149.00 发货", row(list, 0));
        list.getAdapter().getView(0, null, list).findViewById(R.id.formBotton).performClick();
        OrderPayActivity pay = AppRun.follow(orders, OrderPayActivity.class);
        assertEquals("订单待发货", text(pay, R.id.titleTextView));
        pay.findViewById(R.id.expresscomButton).performClick();
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.typeListView) != null);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.typeListView)).performItemClick(null, 1, 0);
        assertEquals("中通快递", text(pay, R.id.expressCom));
        ((EditText) pay.findViewById(R.id.devinumET)).setText("ZT2000000004");
        pay.findViewById(R.id.buyNow).performClick();
        closeAlert("提交成功.");
        assertTrue(pay.isFinishing());
        // Shipping moves order 4 from paid to status 3 and stores the courier and tracking number
        // on the order.
        assertEquals(3, order(4).getInt("status"));
        assertEquals("{\"com_id\":2,\"name\":\"中通快递\",\"express_no\":\"ZT2000000004\"}", order(4).getJSONObject("express").toString());
    }

    @Test
    public void theBuyerConfirmsReceipt() throws Exception {
        MyOrderActivity orders = openOrders(1);
        // The to-receive tab holds order 3; tapping the row itself opens it.
        ListView list = tab(orders, R.id.dshOrder, 1);
        list.performItemClick(null, 0, 0);
        OrderPayActivity pay = AppRun.follow(orders, OrderPayActivity.class);
        assertEquals("订单待收货", text(pay, R.id.titleTextView));
        pay.findViewById(R.id.buyNow).performClick();
        confirm("确认收货?");
        AppRun.waitUntil(() -> "已确认收货".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming receipt moves order 3 to status 4.
        assertEquals(4, order(3).getInt("status"));
    }

    @Test
    public void aShipmentIsTrackedAlongItsLog() {
        MyOrderActivity orders = openOrders(1);
        ListView list = tab(orders, R.id.dshOrder, 1);
        // The row's form button on a shipped order opens the tracking screen instead of a pay
        // page.
        list.getAdapter().getView(0, null, list).findViewById(R.id.formBotton).performClick();
        ExpressInfoActivity express = AppRun.follow(orders, ExpressInfoActivity.class);
        assertEquals("运输中 顺丰速运 SF1000000003", text(express, R.id.orderStatus) + " " + text(express, R.id.orderExpressInfo)
                + " " + text(express, R.id.orderNum));
        RecyclerView timeline = express.findViewById(R.id.recyclerView);
        // The timeline lists the newest log entry first.
        assertEquals("快件已到达 广州转运中心 2025-12-07 08:30 卖家已发货 顺丰速运 SF1000000003 2025-12-06 10:00",
                Launcher.texts(timeline));
    }

    /** WeChat (its stand-in) answers the screen's pay request by starting the app's WXPayEntryActivity, which closes. */
    private static void weChatLeavesUnpaid(Activity screen) {
        assertTrue(AppRun.follow(screen, WXPayEntryActivity.class).isFinishing());
    }

    /** The Alipay stand-in answers paid (only a test may), keeping the order string it was given. */
    private void alipayPays() {
        // The answer records the order string and returns resultStatus 9000; tests that install it
        // reach PaySuccessActivity, so the app treats this value as paid.
        PayTask.answer = orderInfo -> {
            paidOrder = orderInfo;
            return Collections.singletonMap("resultStatus", "9000");
        };
    }

    private static ProductDetailActivity openDetail(int row) {
        MainHomeActivity home = AppRun.startLoggedIn(1);
        ListView products = home.findViewById(R.id.productListView);
        // The home product list loads asynchronously; waiting for all six rows makes the row index
        // stable.
        AppRun.waitUntil(() -> products.getAdapter().getCount() == 6);
        products.performItemClick(null, row, 0);
        return AppRun.follow(home, ProductDetailActivity.class);
    }

    private static ProductOrderActivity openOrder(ProductDetailActivity detail) {
        // Opens a new order screen for the product on every call, which is why bothPayWays can
        // reuse one detail screen.
        detail.findViewById(R.id.buyNow).performClick();
        return AppRun.follow(detail, ProductOrderActivity.class);
    }

    /** My tab's "my orders", its first page loaded. */
    private static MyOrderActivity openOrders(int uid) {
        MainHomeActivity home = AppRun.startLoggedIn(uid);
        // Tab four's content appears after the tap, so the myOrder view is waited for before it is
        // clicked.
        home.findViewById(R.id.id_tab_four).performClick();
        AppRun.waitUntil(() -> home.findViewById(R.id.myOrder) != null);
        home.findViewById(R.id.myOrder).performClick();
        MyOrderActivity orders = AppRun.follow(home, MyOrderActivity.class);
        ListView list = orders.findViewById(R.id.pull_refresh_list);
        // Returns only once the first page has arrived; callers then switch tabs from a loaded
        // list.
        AppRun.waitUntil(() -> list.getAdapter().getCount() > 0);
        return orders;
    }

    /** The unpaid tab's second order (seed order 5) opened by its pay button. */
    private static OrderPayActivity payAgain(MyOrderActivity orders, ListView list) {
        // The pay button of row 1 is taken from a view freshly built by the adapter.
        list.getAdapter().getView(1, null, list).findViewById(R.id.formBotton).performClick();
        return AppRun.follow(orders, OrderPayActivity.class);
    }

    private static ListView tab(MyOrderActivity orders, int tab, int rows) {
        orders.findViewById(tab).performClick();
        ListView list = orders.findViewById(R.id.pull_refresh_list);
        // Waits for an exact row count, which also confirms that the tab switch replaced the
        // previous tab's rows.
        AppRun.waitUntil(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private JSONObject order(int id) throws Exception {
        // Reads the server's live seed JSON, so it sees orders the app created or changed during
        // the test.
        JSONArray orders = server.store.seed.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getInt("id") == id) {
                return orders.getJSONObject(i);
            }
        }
        // Returns null for an id not in the seed; a caller that chains getInt then fails with
        // NullPointerException.
        return null;
    }

    /** How many lines HttpTools logged with both texts. */
    private static long logs(String text, String and) {
        // An empty second text matches every line, since String.contains("") is always true.
        return ShadowLog.getLogsForTag("HttpTools").stream().filter(log -> log.msg.contains(text) && log.msg.contains(and)).count();
    }

    private static String statuses(ListView list) {
        StringBuilder statuses = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Keeps the second space-separated word of each row: the status that follows the buyer
            // or seller label.
            statuses.append(i == 0 ? "" : " ").append(row(list, i).split(" ")[1]);
        }
        return statuses.toString();
    }
}
