/*
 * Drives the app under Robolectric against BackendServer and checks browsing: opening a product
 * detail from the home list, paging a model's product list, the detail's picture, parameter,
 * surface and function dialogs, favouriting with and without a login, and posting comments and
 * replies. Each test takes its server in setUp, starts the app with AppRun.startToHome or
 * AppRun.startLoggedIn(user), clicks views, and picks up each started screen with AppRun.follow.
 * Data arrives asynchronously, so every check on loaded content first waits with AppRun.waitUntil
 * on a condition the screen can show. openDetail and rows are the shared helpers for reaching a
 * detail and reading a list as text.
 */
package cn.norlenor.android;

import static cn.norlenor.android.AppRun.back;
import static cn.norlenor.android.AppRun.closeAlert;
import static cn.norlenor.android.AppRun.confirm;
import static cn.norlenor.android.AppRun.row;
import static cn.norlenor.android.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import cn.norlenor.android.activity.LoginActivity;
import cn.norlenor.android.activity.MainHomeActivity;
import cn.norlenor.android.activity.MyFavorActivity;
import cn.norlenor.android.activity.ProductDetailActivity;
import cn.norlenor.android.activity.ProductFeedbackActivity;
import cn.norlenor.android.activity.ReplayFeedbackActivity;
import cn.norlenor.android.activity.SearchActivity;

/** Browsing: home, categories, product detail, favourites and comments, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Server the app talks to in this test; its store.products array is edited in place to change
     * what the app is served.
     */
    private BackendServer server;

    /**
     * Fetches the server before every test so the field and the running app refer to the same
     * server.
     */
    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    /**
     * Row 1 of the home list is product 12; without a login the favourite button opens the login
     * screen instead of asking to confirm.
     */
    @Test
    public void aRecommendedProductOpensItsDetailWhereFavouritingAsksForALoginFirst() {
        ProductDetailActivity detail = openDetail(AppRun.startToHome(), 1);
        assertEquals("iPhone 6s 128G 玫瑰金", text(detail, R.id.productTitleTV));
        assertEquals("12", text(detail, R.id.productNO));
        detail.findViewById(R.id.addFavor).performClick();
        // Robolectric only records the intent here, so the check reads the class name from the
        // next started intent rather than from a running activity.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aModelListsItsProductsTwelveAPageUntilAnEmptyPage() throws Exception {
        // 12 older copies of product 12 (iPhone 6s): 13 products, newest first, the copy 112 last
        JSONArray all = server.store.products;
        // Each copy is parsed anew from the JSON text of all[1], so later setting or removing
        // "fav" on the last copy leaves product 12 itself unchanged; e.g. i = 12 gives id 112 with
        // timestamp 1764900000 - 12, the oldest of all.
        for (int i = 1; i <= 12; i++) {
            all.put(new JSONObject(all.getJSONObject(1).toString()).put("id", 100 + i).put("timestamp", 1764900000 - i));
        }
        MainHomeActivity home = AppRun.startToHome();
        ((ListView) home.findViewById(R.id.appleItemsList)).performItemClick(null, 1, 0);
        SearchActivity search = AppRun.follow(home, SearchActivity.class);
        ListView list = search.findViewById(R.id.pull_refresh_list);
        // Twelve rows means the first page holds all products but the oldest copy 112.
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 12);
        // the second page fails once (its copy 112 unreadable), and comes when the end is reached again
        all.getJSONObject(all.length() - 1).put("fav", "?");
        // Selecting the last loaded row asks for the next page; its parse failure leaves the count
        // at 12, so the wait is on the ProductManagerApi log line instead.
        list.setSelection(11);
        AppRun.waitUntil(() -> ShadowLog.getLogsForTag("ProductManagerApi").stream()
                .anyMatch(log -> log.msg.contains("<getProductItems>parase json error")));
        // The store is locked while the bad field is removed, since the server may read the same
        // array from its own thread.
        synchronized (server.store) {
            all.getJSONObject(all.length() - 1).remove("fav");
        }
        list.setSelection(11);
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 13);
        // Row 12 is now the last, so a third page is asked for; it comes back as an empty list,
        // seen only in the HttpTools log, and must add no rows.
        list.setSelection(12);
        AppRun.waitUntil(() -> ShadowLog.getLogsForTag("HttpTools").stream()
                .anyMatch(log -> log.msg.contains("<goods_items>返回: {\"list\":[]")));
        assertEquals(13, list.getAdapter().getCount());
        list.performItemClick(null, 12, 0);
        // The 13th row opening product number 112 confirms the oldest copy sorts last.
        assertEquals("112", text(AppRun.follow(search, ProductDetailActivity.class), R.id.productNO));
    }

    @Test
    public void theDetailShowsPicturesDialogsAndCommentsFiveAtATime() {
        // Row 0 of the home list is the iPhone 6 product used by the detail checks and comments
        // below.
        ProductDetailActivity detail = openDetail(AppRun.startToHome(), 0);
        ListView pictures = detail.findViewById(R.id.picListView);
        assertEquals(1, pictures.getAdapter().getCount());
        ViewGroup picture = (ViewGroup) pictures.getChildAt(0);
        // The picture's last child opens the gallery dialog; clicking its image closes it again.
        picture.getChildAt(picture.getChildCount() - 1).performClick();
        Dialog gallery = ShadowDialog.getLatestDialog();
        ViewPager pages = gallery.findViewById(R.id.gallaryViewPager);
        AppRun.waitUntil(() -> pages.getChildCount() == 1);
        pages.getChildAt(0).findViewById(R.id.mIV).performClick();
        assertFalse(gallery.isShowing());

        detail.findViewById(R.id.showParams).performClick();
        RecyclerView params = ShadowDialog.getLatestDialog().findViewById(R.id.paramsListView);
        // The parameter rows are laid out asynchronously; more than two children means enough are
        // there for the texts to be read.
        AppRun.waitUntil(() -> params.getChildCount() > 2);
        assertTrue(Launcher.texts(params).startsWith("基础参数 类型 iPhone 6 网络 4G 版本 颜色 深空灰 容量 64G"));
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        // two surfaces: the detections of the category's did
        detail.findViewById(R.id.faceCheck).performClick();
        Dialog face = ShadowDialog.getLatestDialog();
        ViewPager surfaces = face.findViewById(R.id.faceViewPager);
        // The surface pager only gets an adapter once the detection data has loaded, so the
        // adapter, not the dialog, is awaited.
        AppRun.waitUntil(() -> surfaces.getAdapter() != null);
        assertEquals(2, surfaces.getAdapter().getCount());
        assertEquals(View.INVISIBLE, face.findViewById(R.id.loadingTV).getVisibility());
        face.findViewById(R.id.closeButton).performClick();
        detail.findViewById(R.id.funcCheck).performClick();
        GridView funcs = ShadowDialog.getLatestDialog().findViewById(R.id.funcTable);
        assertEquals(9, funcs.getAdapter().getCount());

        ListView comments = detail.findViewById(R.id.feedbackListView);
        // Comments load five per page: the first page gives 5, then scrolling myScrollView far
        // past its end loads the remaining 2, for 7, and the newest comments come first.
        AppRun.waitUntil(() -> comments.getAdapter().getCount() == 5);
        assertTrue(rows(comments).startsWith("买家小王 回复 还在吗？ | 买家小王 回复 包邮吗？ | "));
        detail.findViewById(R.id.myScrollView).scrollTo(0, 100000);
        AppRun.waitUntil(() -> comments.getAdapter().getCount() == 7);
        assertTrue(rows(comments).endsWith("买家小王 回复 请问电池健康度多少？ | 卖家老李 回复 电池健康度 89%。 | "));
    }

    @Test
    public void aFavouriteIsKeptAndTakenBack() {
        // User 1 has no favourite on product 12 at first, so the label starts as the plain
        // favourite text.
        MainHomeActivity home = AppRun.startLoggedIn(1);
        ProductDetailActivity detail = openDetail(home, 1);
        assertEquals("收藏", text(detail, R.id.favTextview));
        detail.findViewById(R.id.addFavor).performClick();
        confirm("确认加入收藏?");
        AppRun.waitUntil(() -> "已收藏".equals(text(detail, R.id.favTextview)));
        assertEquals("已收藏.", ShadowToast.getTextOfLatestToast());
        // the server keeps it: opened again, the detail says so
        ProductDetailActivity again = openDetail(home, 1);
        assertEquals("已收藏", text(again, R.id.favTextview));
        again.findViewById(R.id.addFavor).performClick();
        confirm("确认取消收藏?");
        AppRun.waitUntil(() -> "收藏".equals(text(again, R.id.favTextview)));
        assertEquals("已取消收藏.", ShadowToast.getTextOfLatestToast());
        assertEquals("收藏", text(openDetail(home, 1), R.id.favTextview));
    }

    @Test
    public void myFavouritesOpenTheirDetailAndACancelStaysCancelled() {
        // User 1 has two favourites: cancelling the first from the list leaves one, and cancelling
        // that one from its detail must leave none once back on the list.
        MainHomeActivity home = AppRun.startLoggedIn(1);
        home.findViewById(R.id.id_tab_four).performClick();
        AppRun.waitUntil(() -> home.findViewById(R.id.myFaver) != null);
        home.findViewById(R.id.myFaver).performClick();
        MyFavorActivity favor = AppRun.follow(home, MyFavorActivity.class);
        ListView list = favor.findViewById(R.id.favorListView);
        AppRun.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("iPhone 7 32G 黑色 9成新 ￥ 2999.00 取消收藏 | iPhone 6 64G 深空灰 95新 ￥ 1999.00 取消收藏 | ", rows(list));
        list.getChildAt(0).findViewById(R.id.cancelFavorButton).performClick();
        confirm("确定取消收藏吗？");
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("已取消收藏.", ShadowToast.getTextOfLatestToast());
        // the other one is cancelled in its detail; back here the list is loaded again (S11)
        list.performItemClick(null, 0, 0);
        ProductDetailActivity detail = AppRun.follow(favor, ProductDetailActivity.class);
        assertEquals("iPhone 6 64G 深空灰", text(detail, R.id.productTitleTV));
        detail.findViewById(R.id.addFavor).performClick();
        confirm("确认取消收藏?");
        AppRun.waitUntil(() -> "收藏".equals(text(detail, R.id.favTextview)));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        detail.findViewById(R.id.backButton).performClick();
        // The list is loaded again when the favourites screen is returned to, which is why its
        // count drops to 0 without any click on it.
        back(detail, favor);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aCommentShowsFirstInTheDetail() {
        // User 1 comments on product 0: an empty submit is refused with a toast, then the sent
        // comment must show on top of the detail's list after going back.
        ProductDetailActivity detail = openDetail(AppRun.startLoggedIn(1), 0);
        ListView comments = detail.findViewById(R.id.feedbackListView);
        AppRun.waitUntil(() -> comments.getAdapter().getCount() == 5);
        detail.findViewById(R.id.feedbackBtn).performClick();
        ProductFeedbackActivity feedback = AppRun.follow(detail, ProductFeedbackActivity.class);
        feedback.findViewById(R.id.onSubmitFeedback).performClick();
        assertEquals("留言内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.pdcFeedback)).setText("成色怎么样？");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        feedback.findViewById(R.id.onSubmitFeedback).performClick();
        closeAlert("发表成功.");
        back(feedback, detail);
        AppRun.waitUntil(() -> rows(comments).startsWith("买家小王 回复 成色怎么样？ | 买家小王 回复 还在吗？ | "));
    }

    @Test
    public void aReplyShowsUnderItsComment() {
        // User 2 opens the first comment and replies; the reply must sit directly under it, its
        // row showing placeholderLayout, which stays gone on the comment's own row.
        ProductDetailActivity detail = openDetail(AppRun.startLoggedIn(2), 0);
        ListView comments = detail.findViewById(R.id.feedbackListView);
        AppRun.waitUntil(() -> comments.getChildCount() == 5);
        comments.getChildAt(0).findViewById(R.id.feedbackLayout).performClick();
        ReplayFeedbackActivity reply = AppRun.follow(detail, ReplayFeedbackActivity.class);
        assertEquals("返回 回复留言 买家小王 还在吗？ 回复", Launcher.texts(reply.getWindow().getDecorView()));
        ((TextView) reply.findViewById(R.id.pdcFeedback)).setText("在的");
        reply.findViewById(R.id.onSubmitFeedback).performClick();
        closeAlert("回复成功.");
        back(reply, detail);
        AppRun.waitUntil(() -> rows(comments).startsWith("买家小王 回复 还在吗？ | 卖家老李 回复 在的 | 买家小王 回复 包邮吗？ | "));
        assertEquals(View.VISIBLE, comments.getChildAt(1).findViewById(R.id.placeholderLayout).getVisibility());
        assertEquals(View.GONE, comments.getChildAt(0).findViewById(R.id.placeholderLayout).getVisibility());
    }

    /**
     * Waits until the home list has its six recommended products so the click never lands on an
     * empty adapter, then returns the detail screen that click started.
     */
    private static ProductDetailActivity openDetail(MainHomeActivity home, int row) {
        ListView products = home.findViewById(R.id.productListView);
        AppRun.waitUntil(() -> products.getAdapter().getCount() == 6);
        products.performItemClick(null, row, 0);
        return AppRun.follow(home, ProductDetailActivity.class);
    }

    /**
     * Walks the adapter positions, not the laid-out children, and appends " | " after every row
     * including the last, so two rows a and b give "a | b | " and expected strings end with " | ".
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(row(list, i)).append(" | ");
        }
        return rows.toString();
    }
}
