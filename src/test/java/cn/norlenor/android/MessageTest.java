/*
 * Checks messages, comment and system message lists, app feedback, service records, settings, the
 * unread red dots and their polling, QR scanning, the test panel and the sale-type list under
 * Robolectric, shaping each server answer by editing server.store.seed. setUp empties the seeded
 * orders so no order is unread unless a test adds one. Screens are reached through the helpers
 * messages, my and settings and picked up with AppRun.follow; loads are awaited with
 * AppRun.waitUntil, while pollUntil also moves the main looper's clock so the app's timed unread
 * polls run. dot and icon read a row's red dot visibility and an item's drawable resource.
 */
package cn.norlenor.android;

import static cn.norlenor.android.AppRun.closeAlert;
import static cn.norlenor.android.AppRun.row;
import static cn.norlenor.android.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.norlenor.android.activity.ChatItemsActivity;
import cn.norlenor.android.activity.FeedbackActivity;
import cn.norlenor.android.activity.MainHomeActivity;
import cn.norlenor.android.activity.MipcaActivityCapture;
import cn.norlenor.android.activity.ProductDetailActivity;
import cn.norlenor.android.activity.RepairActivity;
import cn.norlenor.android.activity.SysChatItemsActivity;
import cn.norlenor.android.activity.SystemSettingActivity;
import cn.norlenor.android.activity.TestPanelActivity;
import cn.norlenor.android.file.FileTools;
import cn.norlenor.android.fragment.MyFragment;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.ProductManagerApi;
import cn.norlenor.android.vo.SaleTypeVO;
import cn.norlenor.android.vo.base.BaseVO;

/** Messages, feedback, service records, settings, red dots and the remaining screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Server for the current test; tests change its store.seed (orders, chats, sys_messages,
     * accounts, feedbacks, repairs) before or while the app runs.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // no order of the buyer is unread, whatever the seed has
        server.store.seed.put("orders", new JSONArray());
    }

    @Test
    public void theMessagesTabShowsTheLatestCommentAndSystemMessageWithTheirUnreadDots() {
        // For user 2 row 0 is the latest comment and row 1 the latest system message; the comment
        // has no dot, the system message has one.
        RecyclerView rows = messages(AppRun.startLoggedIn(2));
        assertEquals("留言 还在吗？", Launcher.texts(rows.getChildAt(0)));
        assertEquals("系统 验机服务升级", Launcher.texts(rows.getChildAt(1)));
        assertEquals(View.INVISIBLE, dot(rows, 0));
        assertEquals(View.VISIBLE, dot(rows, 1));
    }

    @Test
    public void commentMessagesListTheCommentsForTheUserAndOpenTheirProductThenTheyAreRead() throws Exception {
        // Setting rd to 1 on chat 7 gives user 2 an unread comment, so the comments row gets its
        // dot until the list has been opened.
        chat(7).put("rd", 1);
        MainHomeActivity home = AppRun.startLoggedIn(2);
        RecyclerView rows = messages(home);
        assertEquals(View.VISIBLE, dot(rows, 0));
        rows.getChildAt(0).performClick();
        ChatItemsActivity chats = AppRun.follow(home, ChatItemsActivity.class);
        ListView list = chats.findViewById(R.id.listView);
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 6);
        assertEquals("iPhone 6 还在吗？", row(list, 0));
        assertEquals("iPhone 6 请问电池健康度多少？", row(list, 5));
        // getView with a null convertView builds a fresh row, so the dot is read even if row 0 is
        // not laid out.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.my_reddot_iv).getVisibility());
        list.performItemClick(null, 0, 0);
        assertEquals("iPhone 6 64G 深空灰", text(AppRun.follow(chats, ProductDetailActivity.class), R.id.productTitleTV));
        // Leaving the messages tab and opening it again reloads its rows, which must then show the
        // comment as read.
        home.findViewById(R.id.id_tab_one).performClick();
        messages(home);
        AppRun.waitUntil(() -> dot(rows, 0) == View.INVISIBLE);
    }

    @Test
    public void systemMessagesPageByTimeAndARowShowsItsContentWhichIsThenRead() throws Exception {
        // eight older messages, read like the first one: the newest (id 2) is the only one unread
        JSONArray read = new JSONArray().put(1);
        for (int i = 3; i <= 10; i++) {
            server.store.seed.getJSONArray("sys_messages").put(new JSONObject().put("id", i).put("title", "通知" + i)
                    .put("content", "内容" + i).put("date", "2025-11-0" + (i - 2)).put("timestamp", 1763000000 - i));
            read.put(i);
        }
        // The first seeded account gets sys_read [1, 3, 4, ..., 10], which leaves id 2 as the only
        // unread message.
        server.store.seed.getJSONArray("accounts").getJSONObject(0).put("sys_read", read);
        MainHomeActivity home = AppRun.startLoggedIn(1);
        messages(home).getChildAt(1).performClick();
        SysChatItemsActivity sys = AppRun.follow(home, SysChatItemsActivity.class);
        ListView list = sys.findViewById(R.id.listView);
        // The first page has at least seven rows; selecting its last row loads the rest until all
        // ten are listed.
        AppRun.waitUntil(() -> list.getAdapter().getCount() >= 7);
        list.setSelection(list.getAdapter().getCount() - 1);
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals("验机服务升级 2025-12-01 平台寄售的设备现在提供更详细的功能检测报告。", row(list, 0));
        assertEquals("欢迎使用 2025-11-20 欢迎来到二手数码交易平台，买卖请走平台担保交易。", row(list, 1));
        assertEquals("通知10 2025-11-08 内容10", row(list, 9));
        list.performItemClick(null, 0, 0);
        // The content dialog opens asynchronously, so the wait needs both a dialog and its
        // chatTitle view.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.chatTitle) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("关闭 消息详情 验机服务升级 2025-12-01 平台寄售的设备现在提供更详细的功能检测报告。",
                Launcher.texts(dialog.getWindow().getDecorView()));
        // the Back key closes it too, and the row opens it again
        dialog.onBackPressed();
        AppRun.waitUntil(() -> true);
        list.performItemClick(null, 0, 0);
        // Requiring a dialog other than the closed one shows the second click really opened a new
        // one.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.chatTitle) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        home.findViewById(R.id.id_tab_one).performClick();
        RecyclerView rows = messages(home);
        // Opening the message marks it read, so the system row's dot must go once the tab is
        // reloaded.
        AppRun.waitUntil(() -> dot(rows, 1) == View.INVISIBLE);
    }

    @Test
    public void theAppStartedAgainAfterBackShowsTheMessagesWaitOnItsNewHome() {
        // The first home is backed out of and destroyed through its controller; the dialog shown
        // while the messages tab loads on the new home must belong to that new home, not the
        // destroyed one.
        MainHomeActivity first = AppRun.startLoggedIn(2);
        messages(first);
        first.onBackPressed();
        AppRun.controller(first).pause().stop().destroy();
        MainHomeActivity home = AppRun.startLoggedIn(2);
        messages(home);
        Context owner = ShadowDialog.getLatestDialog().getContext();
        // Unwraps base contexts until an Activity is reached; a context that is neither Activity
        // nor ContextWrapper would fail the test with a ClassCastException.
        while (!(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame(home, owner);
    }

    @Test
    public void appFeedbackIsSentAndKeptByTheServer() throws Exception {
        // The text is sent with its surrounding spaces trimmed, stored with uid 1 of the logged-in
        // user, and the screen finishes once the alert is closed.
        SystemSettingActivity settings = settings(AppRun.startLoggedIn(1));
        settings.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = AppRun.follow(settings, FeedbackActivity.class);
        ((TextView) feedback.findViewById(R.id.editText)).setText("  希望能加上按价格排序的功能  ");
        feedback.findViewById(R.id.onSubmitFeedback).performClick();
        closeAlert("感谢您提出的宝贵意见.");
        assertTrue(feedback.isFinishing());
        JSONObject kept = server.store.seed.getJSONArray("feedbacks").getJSONObject(0);
        assertEquals("希望能加上按价格排序的功能", kept.getString("content"));
        assertEquals(1, kept.getInt("uid"));
    }

    @Test
    public void feedbackThatIsEmptyOrShorterThanTenCharactersIsNotSent() {
        // Built directly without a login, since the checks here never reach the server.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.onSubmitFeedback).performClick();
        assertEquals("内容为空.", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.editText)).setText(" 太慢了，不好用 ");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        feedback.findViewById(R.id.onSubmitFeedback).performClick();
        assertEquals("内容不得少于10个字.", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void serviceRecordsShowTheProductStatusAndTheRepairItems() {
        // User 1 has two service records; the first lists its status and repair items, item 1 with
        // the a_no icon and item 2 with a_ok.
        MainHomeActivity home = AppRun.startLoggedIn(1);
        my(home).findViewById(R.id.myFeedbackService).performClick();
        RecyclerView list = AppRun.follow(home, RepairActivity.class).findViewById(R.id.repairListView);
        AppRun.waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        assertEquals("iPhone 6 维修中：设备已收到，正在检测 报修项目 电源键 音量键 电池 触摸 屏幕 照相机 蓝牙功能 WIFI功能 光线感应",
                Launcher.texts(list.getChildAt(0)));
        ListView items = list.getChildAt(0).findViewById(R.id.repairInfo);
        assertEquals(R.drawable.a_no, icon(items.getChildAt(1)));
        assertEquals(R.drawable.a_ok, icon(items.getChildAt(2)));
    }

    @Test
    public void serviceRecordsWithoutAListFromTheServerShowADataErrorAndClose() {
        // Without "repairs" in the seed the server's answer has no list, so the screen shows a
        // data error alert and finishes when it is closed.
        server.store.seed.remove("repairs");
        MainHomeActivity home = AppRun.startLoggedIn(1);
        my(home).findViewById(R.id.myFeedbackService).performClick();
        RepairActivity repair = AppRun.follow(home, RepairActivity.class);
        closeAlert("数据异常");
        assertTrue(repair.isFinishing());
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolders() throws Exception {
        SystemSettingActivity settings = settings(AppRun.startLoggedIn(1));
        // A file made in FileTools' cache folder must be gone once the completion toast shows;
        // pollUntil drives the looper until that toast appears.
        File cached = new File(FileTools.getInstance()._cacheDir, "picture.jpg");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.clearCache).performClick();
        pollUntil(() -> "清理完成.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
    }

    @Test
    public void theTabDotsFollowTheServersUnreadCountsAndMyTabFollowsTheOrders() throws Exception {
        // the server fails the first poll (HTTP 500): the next poll still comes
        server.store.seed.put("sys_messages", new JSONArray(server.store.seed.getJSONArray("sys_messages").toString()) {
            // Flips on the first length call so only that one throws; every later call reads the
            // copied messages normally.
            boolean failed;

            @Override
            public int length() {
                if (!failed) {
                    failed = true;
                    throw new IllegalStateException("server error");
                }
                return super.length();
            }
        });
        MainHomeActivity home = AppRun.startLoggedIn(1);
        View msgDot = home.findViewById(R.id.msg_reddot_iv);
        View myDot = home.findViewById(R.id.id_tab_four).findViewById(R.id.my_reddot_iv);
        // With orders emptied in setUp, the messages dot appears while both My dots stay hidden.
        pollUntil(() -> msgDot.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, myDot.getVisibility());
        View myTabDot = my(home).findViewById(R.id.my_reddot_iv);
        assertEquals(View.INVISIBLE, myTabDot.getVisibility());
        // an unread order: a poll brings it, the next one tells the My tab (S12)
        server.store.seed.getJSONArray("orders").put(new JSONObject().put("buyer_id", 1).put("seller_id", 2).put("rd", 1));
        pollUntil(() -> myTabDot.getVisibility() == View.VISIBLE);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        home.findViewById(R.id.id_tab_one).performClick();
        // After the tab switch the My dot on the bottom tab also shows the unread order.
        assertEquals(View.VISIBLE, myDot.getVisibility());
    }

    @Test
    public void aRedDotAnswerAfterTheHomeScreenIsDestroyedStartsNoMorePolls() {
        MainHomeActivity home = AppRun.startLoggedIn(1);
        // Counts each poll notified through App.mObservable; one second of looper time gives
        // exactly one.
        int[] polls = {0};
        App.mObservable.addObserver((observable, data) -> polls[0]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, polls[0]);
        // the home screen is destroyed while the server's answer is on its way
        AppRun.controller(home).pause().stop().destroy();
        View msgDot = home.findViewById(R.id.msg_reddot_iv);
        // The answer still arrives after destroy and sets the dot, but thirty more seconds of
        // looper time must bring no second poll, so the count stays 1.
        AppRun.waitUntil(() -> msgDot.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, polls[0]);
    }

    @Test
    public void theUnreadCountsComeFromTheCacheOnlyWhileTheStampIsTheSame() throws Exception {
        MainHomeActivity home = AppRun.startLoggedIn(1);
        View msgDot = home.findViewById(R.id.msg_reddot_iv);
        pollUntil(() -> msgDot.getVisibility() == View.VISIBLE);
        // same stamp: the server answers 1 and the app replays its cache
        String cached = App.sharedPreferences.readPreference("other_watchdata", "");
        // The replace only matches the exact text "message":2; any other format leaves the cache
        // as it was and the dot visible.
        App.sharedPreferences.writePreference("other_watchdata", cached.replace("\"message\":2", "\"message\":0"));
        pollUntil(() -> msgDot.getVisibility() == View.INVISIBLE);
        // the counts change: another stamp, the whole answer again
        server.store.seed.getJSONArray("orders").put(new JSONObject().put("buyer_id", 1).put("seller_id", 2).put("rd", 1));
        // A new unread order changes the counts and so the stamp, making the app use the full
        // answer: the dot returns and iOrder becomes 1.
        pollUntil(() -> msgDot.getVisibility() == View.VISIBLE);
        assertEquals(1, App.globalCheckVO.getiOrder());
    }

    @Test
    public void aQrCodeInACameraFrameIsDecodedAndShown() throws Exception {
        MainHomeActivity home = AppRun.startLoggedIn(1);
        my(home).findViewById(R.id.searchQrcode).performClick();
        MipcaActivityCapture capture = AppRun.follow(home, MipcaActivityCapture.class);
        BitMatrix code = new QRCodeWriter().encode("http://example.com/goods/11", BarcodeFormat.QR_CODE, 240, 240);
        // One luminance byte per pixel, 240 * 240 = 57600 bytes; index i maps to x = i % 240 and y
        // = i / 240, e.g. i = 241 is (1, 1), a dark module becoming 0 and a light one 255.
        byte[] frame = new byte[240 * 240];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (code.get(i % 240, i / 240) ? 0 : 255);
        }
        // onPreviewFrame returns the decoded text, which the screen also shows in an alert;
        // closing the alert finishes the capture screen.
        assertEquals("http://example.com/goods/11", capture.onPreviewFrame(frame, 240, 240));
        closeAlert("http://example.com/goods/11");
        assertTrue(capture.isFinishing());
    }

    @Test
    public void theTestPanelOpensByAnExplicitIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestPanelActivity.class);
        // A non-null resolve shows the panel is declared so an explicit intent reaches it; the
        // built panel shows only its title text.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        TestPanelActivity panel = Robolectric.buildActivity(TestPanelActivity.class, intent).setup().get();
        assertEquals("测试面板", Launcher.texts(panel.getWindow().getDecorView()));
    }

    @Test
    public void theSaleTypeListComesFromTheServer() {
        AtomicReference<LinkedList<BaseVO>> types = new AtomicReference<>();
        // onError does nothing, so a failed request leaves types null and the wait below never
        // succeeds.
        ProductManagerApi.getInstence().getProductTypeList(new ApiCallback() {
            @Override
            public void onSuccess(LinkedList<BaseVO> list, String msg) {
                types.set(list);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        AppRun.waitUntil(() -> types.get() != null);
        StringBuilder text = new StringBuilder();
        for (BaseVO type : types.get()) {
            text.append(((SaleTypeVO) type).getId()).append(((SaleTypeVO) type).getType()).append(' ');
        }
        // Each SaleTypeVO is written as id then type name, giving three types with ids 1 to 3.
        assertEquals("1iPhone 2iPad 3Mac ", text.toString());
    }

    /** Runs the main looper a second of its clock at a time (the red-dot polls) until the condition holds. */
    private static void pollUntil(BooleanSupplier condition) {
        // Each check first idles the main looper one clock second, so timed polls fire between
        // checks.
        AppRun.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    /**
     * Finds a seeded chat by id with a linear search; an unknown id throws, so a wrong id fails
     * the test at once.
     */
    private JSONObject chat(int id) throws Exception {
        JSONArray chats = server.store.seed.getJSONArray("chats");
        for (int i = 0; i < chats.length(); i++) {
            if (chats.getJSONObject(i).getInt("id") == id) {
                return chats.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no chat " + id);
    }

    /** Opens the messages tab and waits for its two rows. */
    private static RecyclerView messages(MainHomeActivity home) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        home.findViewById(R.id.id_tab_three).performClick();
        // The tab's view may not exist yet, so the null check comes before the cast; two children
        // means both message rows are laid out.
        AppRun.waitUntil(() -> home.findViewById(R.id.messageRecyclerView) != null
                && ((RecyclerView) home.findViewById(R.id.messageRecyclerView)).getChildCount() == 2);
        return home.findViewById(R.id.messageRecyclerView);
    }

    /** Opens the My tab; answers its view. */
    private static View my(MainHomeActivity home) {
        home.findViewById(R.id.id_tab_four).performClick();
        // The My tab's fragment view is only there after the tab has been shown, so it is awaited
        // before being returned.
        AppRun.waitUntil(() -> MyFragment.getInstance(home).getView() != null);
        return MyFragment.getInstance(home).getView();
    }

    private static SystemSettingActivity settings(MainHomeActivity home) {
        my(home).findViewById(R.id.settingImageView).performClick();
        return AppRun.follow(home, SystemSettingActivity.class);
    }

    /**
     * Reads by child index, so only laid-out rows work; messages waits until both are laid out.
     */
    private static int dot(RecyclerView rows, int row) {
        return rows.getChildAt(row).findViewById(R.id.my_reddot_iv).getVisibility();
    }

    /**
     * Answers the resource id the item's drawable was created from, as recorded by Robolectric's
     * drawable shadow.
     */
    private static int icon(View item) {
        return shadowOf(((ImageView) item.findViewById(R.id.funcPic)).getDrawable()).getCreatedFromResId();
    }
}
