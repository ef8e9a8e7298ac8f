/*
 * Drives the selling screens as uid 1 under Robolectric: the self-publish flow, the platform
 * consignment flow, the my-published-items list with its tabs and red dots, and taking items off
 * sale and back on. Both publish flows are ViewPagers, and the current page index shows how far
 * the app got. Each tap goes through click, which moves the app clock past the one-second
 * double-tap guard. Pictures are added by addPicture, which answers the album and crop requests
 * itself and writes a real JPEG file for the app to upload. Outcomes are read from the screens and
 * from the server's product records through product(id), and red-dot cleanup is checked through
 * App.mObservable's observer count.
 */
package cn.norlenor.android;

import static cn.norlenor.android.AppRun.back;
import static cn.norlenor.android.AppRun.confirm;
import static cn.norlenor.android.AppRun.row;
import static cn.norlenor.android.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import backend.BackendServer;
import cn.norlenor.android.activity.AddressChooseActivity;
import cn.norlenor.android.activity.MainHomeActivity;
import cn.norlenor.android.activity.MyPublishActivity;
import cn.norlenor.android.activity.PlatformPublishFlowActivity;
import cn.norlenor.android.activity.ProductDetailActivity;
import cn.norlenor.android.activity.SearchActivity;
import cn.norlenor.android.activity.SelfPublishFlowActivity;

/**
 * Selling, as the seed buyer (uid 1) who also sells: self-publishing, platform consignment, my
 * published items and taking them off sale. Album and crop are other apps: a test hands back their
 * result, a small JPEG where the crop was to write it.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {

    /**
     * Tests edit seed addresses before opening screens and read products back through product(id).
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void aSelfPublishedProductIsPreviewedFromTheServerAndGoesOnSaleInItsCategory() throws Exception {
        MainHomeActivity home = AppRun.startLoggedIn(1);
        SelfPublishFlowActivity flow = open(home, R.id.selfPublishBtn, SelfPublishFlowActivity.class);
        // the reference pictures: two for the iPhone
        ImageView example = flow.findViewById(R.id.iphoneExp02);
        // Picasso hands its pictures over in batches, 200 ms apart on the app's clock
        AppRun.waitUntil(() -> {
            // Each poll moves the app clock 200 ms so that Picasso's batched delivery can happen;
            // the drawable is matched by its class's simple name.
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            return example.getDrawable() != null && example.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        // Several pages hold a nextFlowButton, so the button is looked up within the page holding
        // iphoneExp01 rather than on the whole activity.
        click(page(flow, R.id.iphoneExp01).findViewById(R.id.nextFlowButton));
        addPicture(flow);
        addPicture(flow);
        // Type 0 is iPhone and name row 2 gives the model shown in the preview title, iPhone 7.
        fill(flow, 0, 2, "黑色", "128G", "这台手机成色很好，没有维修过。");
        ((TextView) flow.findViewById(R.id.priceET)).setText("1500");
        flow.findViewById(R.id.radio_new).performClick();
        click(page(flow, R.id.pdcnameET).findViewById(R.id.nextFlowButton));
        // Page 2 is the preview, built from the server's answer to the upload.
        AppRun.waitUntil(() -> pager(flow).getCurrentItem() == 2);
        assertEquals("iPhone 7 128G 黑色", text(flow, R.id.productTitleTV));
        // The price typed as 1500 comes back formatted as 1500.00.
        assertEquals("1500.00", text(flow, R.id.priceTV));
        assertEquals("这台手机成色很好，没有维修过。", text(flow, R.id.pdcIntroText));
        ListView pictures = flow.findViewById(R.id.picListView);
        assertEquals(2, pictures.getAdapter().getCount());
        // the server serves the uploaded JPEG at the URL it gave
        assertEquals(0xff, new URL((String) pictures.getAdapter().getItem(1)).openStream().read());
        click(flow.findViewById(R.id.publishBtn));
        confirm("确定发布？");
        // Page 3 is the done page after the confirmed publish.
        AppRun.waitUntil(() -> pager(flow).getCurrentItem() == 3);
        flow.findViewById(R.id.sureButton).performClick();
        assertTrue(flow.isFinishing());

        home.findViewById(R.id.id_tab_one).performClick();
        // Category row 2 is iPhone 7, which now lists the new product first, ahead of the one seed
        // item.
        SearchActivity list = category(home, 2);
        ListView rows = list.findViewById(R.id.pull_refresh_list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("iPhone 7 128G 黑色 全新 ￥ 1500.00", row(rows, 0));
        rows.performItemClick(null, 0, 0);
        ProductDetailActivity detail = AppRun.follow(list, ProductDetailActivity.class);
        assertEquals("iPhone 7 128G 黑色", text(detail, R.id.productTitleTV));
        // The new product gets id 25, the same id the other tests look up as the first product
        // created.
        assertEquals("25", text(detail, R.id.productNO));
    }

    @Test
    public void theProductFormChecksEachFieldInTurn() throws Exception {
        SelfPublishFlowActivity flow = open(AppRun.startLoggedIn(1), R.id.selfPublishBtn, SelfPublishFlowActivity.class);
        click(page(flow, R.id.iphoneExp01).findViewById(R.id.nextFlowButton));
        View next = page(flow, R.id.pdcnameET).findViewById(R.id.nextFlowButton);
        // Fields are checked in a fixed order, starting with the pictures: with none uploaded, the
        // first toast asks for a picture.
        click(next);
        assertEquals("请上传有瑕疵的图片.", ShadowToast.getTextOfLatestToast());
        addPicture(flow);
        click(next);
        assertEquals("产品名称不能为空.", ShadowToast.getTextOfLatestToast());
        // The name dialog refuses to open before a type is chosen.
        click(flow.findViewById(R.id.pdcnameButton));
        assertEquals("请选择产品类别.", ShadowToast.getTextOfLatestToast());
        // Type 1 is iPad and name row 1 fills the name field; colour, capacity and description
        // stay empty.
        fill(flow, 1, 1, "", "", "");
        assertEquals("iPad mini 4", text(flow, R.id.pdcnameET));
        String[] says = {"产品颜色不能为空.", "产品容量不能为空.", "产品价格不能为空.", "产品描述不能为空.", "产品描述不得少于10个字符."};
        int[] fields = {R.id.pdccolorET, R.id.pdcsizeET, R.id.priceET, R.id.contentET};
        String[] values = {"银色", "64G", "900", "九成新"};
        // Each pass taps next, expects the toast for the first failing field, then fills that
        // field; the fifth pass has no field to fill and gets the length message, because the
        // description set in pass four has only 3 characters, under the 10 required.
        for (int i = 0; i < says.length; i++) {
            click(next);
            assertEquals(says[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                ((TextView) flow.findViewById(fields[i])).setText(values[i]);
            }
        }
        // No failed attempt created a product on the server.
        assertNull(product(25));
    }

    @Test
    public void aConsignedDeviceWithThreePicturesWaitsForThePlatformsEstimate() throws Exception {
        PlatformPublishFlowActivity flow = open(AppRun.startLoggedIn(1), R.id.platformPublishBtn, PlatformPublishFlowActivity.class);
        addPicture(flow);
        addPicture(flow);
        fill(flow, 2, 1, "深空灰", "256G", "屏幕有轻微划痕，其他正常。");
        click(flow.findViewById(R.id.toFlowTwoButton));
        // Consignment needs at least three pictures; two are refused with a toast.
        assertEquals("请上传有瑕疵的图片，图片不得少于3张.", ShadowToast.getTextOfLatestToast());
        addPicture(flow);
        click(flow.findViewById(R.id.toFlowTwoButton));
        AppRun.waitUntil(() -> pager(flow).getCurrentItem() == 1);
        JSONObject product = product(25);
        // The Mac entry (type 2, name row 1) is stored with status 1, inspection 1 and a price fee
        // of 0, awaiting the platform's estimate.
        assertEquals("MacBook Pro 13 1 1 0", product.getString("type") + " " + product.getInt("status") + " "
                + product.getInt("inspection") + " " + product.getString("price_fee"));
        // The product's desc array holds 4 entries after three pictures.
        assertEquals(4, product.getJSONArray("desc").length());
    }

    @Test
    public void anEstimatedDeviceIsShippedToThePlatform() throws Exception {
        MyPublishActivity mine = myPublish(AppRun.startLoggedIn(1));
        // Row 0 of the unpublished tab is the estimated iPhone 7; its flow opens straight at page
        // 2, the shipping page.
        click(tab(mine, R.id.unpublishedBtn, "iPhone 7").getChildAt(0).findViewById(R.id.pshLayout));
        PlatformPublishFlowActivity flow = AppRun.follow(mine, PlatformPublishFlowActivity.class);
        // The platform's receiving address is loaded after the page appears.
        AppRun.waitUntil(() -> pager(flow).getCurrentItem() == 2 && !text(flow, R.id.posAddr).isEmpty());
        assertEquals("广东省深圳市南山区科技园 平台验机中心 0755-00000000", text(flow, R.id.posAddr) + " " + text(flow, R.id.postTel));
        // Chooser row 1 is address id 2, as the stored post record below shows.
        chooseAddress(flow, 1);
        assertEquals("王小明 13800000001", text(flow, R.id.nameET) + " " + text(flow, R.id.phoneET));
        click(flow.findViewById(R.id.toNextFlowButton));
        assertEquals("快递单号为空.", ShadowToast.getTextOfLatestToast());
        click(flow.findViewById(R.id.expresscomButton));
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.typeListView) != null);
        // Row 0 of the courier dialog is the company stored as com_id 1.
        pick(0);
        ((TextView) flow.findViewById(R.id.devinumET)).setText("SF1234567890");
        click(flow.findViewById(R.id.toNextFlowButton));
        AppRun.waitUntil(() -> pager(flow).getCurrentItem() == 3);
        JSONObject product = product(21);
        // Shipping moves product 21 to status 2 and records the address, tracking number and
        // courier.
        assertEquals(2, product.getInt("status"));
        assertEquals("{\"addr_id\":2,\"express\":\"SF1234567890\",\"com_id\":1}", product.getJSONObject("post").toString());
    }

    @Test
    public void theShippingPageAsksForAReturnAddressWithPhoneAndName() throws Exception {
        JSONArray addresses = server.store.seed.getJSONArray("addresses");
        // Address 0 loses its phone number and address 1 loses its name, so each check can be hit
        // in turn.
        addresses.getJSONObject(0).put("tel", "");
        addresses.getJSONObject(1).put("name", "");
        MyPublishActivity mine = myPublish(AppRun.startLoggedIn(1));
        click(tab(mine, R.id.unpublishedBtn, "iPhone 7").getChildAt(0).findViewById(R.id.pshLayout));
        PlatformPublishFlowActivity flow = AppRun.follow(mine, PlatformPublishFlowActivity.class);
        ((TextView) flow.findViewById(R.id.devinumET)).setText("SF1234567890");
        click(flow.findViewById(R.id.toNextFlowButton));
        // Fields are checked in the order address, phone, then name, each with its own toast.
        assertEquals("请选择收货地址.", ShadowToast.getTextOfLatestToast());
        chooseAddress(flow, 0);
        click(flow.findViewById(R.id.toNextFlowButton));
        assertEquals("手机号码为空.", ShadowToast.getTextOfLatestToast());
        chooseAddress(flow, 1);
        click(flow.findViewById(R.id.toNextFlowButton));
        assertEquals("姓名为空.", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts changed product 21 from status 1.
        assertEquals(1, product(21).getInt("status"));
    }

    @Test
    public void anInspectedDeviceIsPreviewedWithItsReportAndPublished() throws Exception {
        MyPublishActivity mine = myPublish(AppRun.startLoggedIn(1));
        // Row 1 of the unpublished tab is the inspected iPhone 6s; its flow opens at page 4, the
        // preview with the inspection report.
        click(tab(mine, R.id.unpublishedBtn, "iPhone 7").getChildAt(1).findViewById(R.id.pshLayout));
        PlatformPublishFlowActivity flow = AppRun.follow(mine, PlatformPublishFlowActivity.class);
        AppRun.waitUntil(() -> pager(flow).getCurrentItem() == 4);
        assertEquals("iPhone 6s 64G 金色 1600.00 背面有一处划痕，功能都正常。", text(flow, R.id.productTitleTV) + " "
                + text(flow, R.id.priceTV) + " " + text(flow, R.id.pdcIntroText));
        click(flow.findViewById(R.id.showParams));
        RecyclerView params = ShadowDialog.getLatestDialog().findViewById(R.id.paramsListView);
        // The parameter list fills after the dialog opens, so it is waited for until more than two
        // children appear.
        AppRun.waitUntil(() -> params.getChildCount() > 2);
        assertTrue(Launcher.texts(params).startsWith("基础参数 类型 iPhone 6s 网络 4G 版本 颜色 金色 容量 64G 成色 二手"));
        // Each report dialog is closed before the next button is tapped, so getLatestDialog refers
        // to the new dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        click(flow.findViewById(R.id.faceCheck));
        assertEquals(2, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.faceViewPager)).getAdapter().getCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        click(flow.findViewById(R.id.funcCheck));
        assertEquals(9, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.funcTable)).getAdapter().getCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        click(flow.findViewById(R.id.publishBtn));
        confirm("确定发布？");
        AppRun.waitUntil(() -> pager(flow).getCurrentItem() == 5);
        flow.findViewById(R.id.sureButton).performClick();
        assertTrue(flow.isFinishing());
        // Publishing moves product 22 to status 9.
        assertEquals(9, product(22).getInt("status"));
    }

    @Test
    public void myPublishedItemsShowTheirTabsAndDotsOpenTheirDetailAndEditPictures() throws Exception {
        MyPublishActivity mine = myPublish(AppRun.startLoggedIn(1));
        RecyclerView rows = mine.findViewById(R.id.pshListRecyclerView);
        // The published tab shows iPhone 6 with edit and off-sale buttons, and a sold MacBook Air.
        assertEquals("iPhone 6 32G 银色 二手 ￥ 800.00 编辑 下架 | MacBook Air 13 128G 银色 二手 ￥ 3000.00 已售出 | ", rows(rows));
        // The sold row's options button is disabled.
        assertFalse(rows.getChildAt(1).findViewById(R.id.optionsBtn).isEnabled());
        // the platform has estimated one device and inspected another: the other tab's dot, then each row's
        assertEquals(View.VISIBLE, mine.findViewById(R.id.unpsh_reddot_iv).getVisibility());
        tab(mine, R.id.unpublishedBtn, "iPhone 7 128G 银色 二手 ￥ 2200.00 | iPhone 6s 64G 金色 二手 ￥ 1600.00 | ");
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.my_reddot_iv).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.my_reddot_iv).getVisibility());
        // Leaving the unpublished tab after seeing it clears that tab's dot.
        tab(mine, R.id.publishedBtn, "iPhone 6 ");
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.unpsh_reddot_iv).getVisibility());

        click(rows.getChildAt(0).findViewById(R.id.pshLayout));
        assertEquals("iPhone 6 32G 银色", text(AppRun.follow(mine, ProductDetailActivity.class), R.id.productTitleTV));
        // The edit button opens the self-publish flow at page 1 with the stored type, name and
        // price filled in.
        click(rows.getChildAt(0).findViewById(R.id.optionsBtn));
        SelfPublishFlowActivity edit = AppRun.follow(mine, SelfPublishFlowActivity.class);
        AppRun.waitUntil(() -> pager(edit).getCurrentItem() == 1);
        assertEquals("iPhone iPhone 6 800", text(edit, R.id.pdcTypeET) + " " + text(edit, R.id.pdcnameET) + " " + text(edit, R.id.priceET));
        GridView pictures = edit.findViewById(R.id.uploadpicGridView);
        // The grid shows the product's two pictures plus the add tile.
        AppRun.waitUntil(() -> pictures.getChildCount() == 3);
        // Two taps a clock advance apart on the second picture's tile remove it, leaving one
        // picture and the add tile.
        click(pictures.getChildAt(1).findViewById(R.id.layoutBtn));
        click(pictures.getChildAt(1).findViewById(R.id.layoutBtn));
        AppRun.waitUntil(() -> pictures.getChildCount() == 2);
        assertEquals(2, product(23).getJSONArray("desc").length());
        // The server keeps 2 desc entries, the second still pointing at phone.png.
        assertTrue(product(23).getJSONArray("desc").getJSONObject(1).getString("v").endsWith("/files/phone.png"));
    }

    @Test
    public void myPublishedItemsStopWatchingTheRedDotsWhenClosedByTheBackKey() {
        MyPublishActivity mine = myPublish(AppRun.startLoggedIn(1));
        // The count is taken with the screen open, so the assertion below only requires that this
        // screen's own observer is gone.
        int watching = App.mObservable.countObservers();
        mine.onBackPressed();
        assertTrue(mine.isFinishing());
        // Robolectric's onBackPressed only finishes the activity; the controller runs the
        // remaining lifecycle so that onDestroy happens.
        AppRun.controller(mine).pause().stop().destroy();
        assertEquals(watching - 1, App.mObservable.countObservers());
    }

    @Test
    public void anItemTakenOffSaleLeavesItsCategoryAndComesBack() throws Exception {
        MainHomeActivity home = AppRun.startLoggedIn(1);
        // Category row 0, iPhone 6, lists 3 products including the user's own iPhone 6.
        assertEquals(3, rows(category(home, 0)));
        MyPublishActivity mine = myPublish(home);
        TextView onOff = ((RecyclerView) mine.findViewById(R.id.pshListRecyclerView)).getChildAt(0).findViewById(R.id.upOrDownBtn);
        click(onOff);
        confirm("是否下架货品?");
        // The button's label changes after the server answers; it then offers putting the item
        // back on sale.
        AppRun.waitUntil(() -> "上架".equals(onOff.getText().toString()));
        // Returning to tab one makes the category list reachable again from home.
        home.findViewById(R.id.id_tab_one).performClick();
        assertEquals(2, rows(category(home, 0)));
        click(onOff);
        confirm("是否上架货品?");
        AppRun.waitUntil(() -> "下架".equals(onOff.getText().toString()));
        // Putting the item back on sale restores the category to 3 rows.
        assertEquals(3, rows(category(home, 0)));
    }

    @Test
    public void theTabsStopFollowingTheRedDotsWhenHomeIsLeftWithBack() {
        MainHomeActivity home = AppRun.startLoggedIn(1);
        home.findViewById(R.id.id_tab_two).performClick();
        // Moves past the one-second guard between the two tab taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        home.findViewById(R.id.id_tab_four).performClick();
        // Both tabs have built their content, including any red-dot observers, before home is
        // left.
        AppRun.waitUntil(() -> home.findViewById(R.id.platformPublishBtn) != null && home.findViewById(R.id.userTitle) != null);
        home.onBackPressed();
        AppRun.controller(home).pause().stop().destroy();
        // Zero means every observer registered during the test went away with home.
        assertEquals(0, App.mObservable.countObservers());
    }

    /** The publish tab's button opens its screen. */
    private static <T extends Activity> T open(MainHomeActivity home, int button, Class<T> type) {
        home.findViewById(R.id.id_tab_two).performClick();
        // The publish tab's content appears after the tap, so the button is waited for.
        AppRun.waitUntil(() -> home.findViewById(button) != null);
        home.findViewById(button).performClick();
        return AppRun.follow(home, type);
    }

    /** My published items, the first tab loaded. */
    private static MyPublishActivity myPublish(MainHomeActivity home) {
        MyPublishActivity mine = open(home, R.id.myPublishBtn, MyPublishActivity.class);
        RecyclerView rows = mine.findViewById(R.id.pshListRecyclerView);
        // RecyclerView rows exist only once the first tab's data has been bound.
        AppRun.waitUntil(() -> rows.getChildCount() > 0);
        return mine;
    }

    /** Switches to a tab and waits for its rows, which start with the text. */
    private static RecyclerView tab(MyPublishActivity mine, int button, String starts) {
        RecyclerView rows = mine.findViewById(R.id.pshListRecyclerView);
        click(mine.findViewById(button));
        // Matching on the joined text rather than a count tells the new tab's rows apart from the
        // old tab's rows while they are being replaced.
        AppRun.waitUntil(() -> rows(rows).startsWith(starts));
        return rows;
    }

    /** Picks the return address of a row in the address chooser, which hands it back. */
    private static void chooseAddress(PlatformPublishFlowActivity flow, int row) {
        click(flow.findViewById(R.id.addressButton));
        AddressChooseActivity chooser = AppRun.follow(flow, AddressChooseActivity.class);
        ListView list = chooser.findViewById(R.id.addrListView);
        AppRun.waitUntil(() -> list.getAdapter().getCount() > 0);
        // The row's view and its index are passed as the click's view and id so that the chooser's
        // listener sees a real row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The chooser finishes with its result and back returns to the flow with it.
        back(chooser, flow);
    }

    private static String rows(RecyclerView rows) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each child's text is followed by " | ", trailing one included, as the expected
            // strings show.
            texts.append(Launcher.texts(rows.getChildAt(i))).append(" | ");
        }
        return texts.toString();
    }

    private static int rows(SearchActivity list) {
        // Counts adapter items, not laid-out children, so rows off screen count too.
        return ((ListView) list.findViewById(R.id.pull_refresh_list)).getAdapter().getCount();
    }

    /** The home tab's iPhone model list (row 0 iPhone 6, 1 iPhone 6s, 2 iPhone 7), loaded. */
    private static SearchActivity category(MainHomeActivity home, int row) {
        // Tab one's model list appears after the tab is shown.
        AppRun.waitUntil(() -> home.findViewById(R.id.appleItemsList) != null);
        ((ListView) home.findViewById(R.id.appleItemsList)).performItemClick(null, row, 0);
        SearchActivity list = AppRun.follow(home, SearchActivity.class);
        // Returns only once the category has at least one row.
        AppRun.waitUntil(() -> ((ListView) list.findViewById(R.id.pull_refresh_list)).getAdapter().getCount() > 0);
        return list;
    }

    /** Fills the product form: type (0 iPhone, 1 iPad, 2 Mac) and name from their dialogs, colour, capacity, description. */
    private static void fill(Activity flow, int type, int name, String color, String capacity, String desc) {
        click(flow.findViewById(R.id.pdcTypeButton));
        // Each pick applies to the dialog the preceding tap just opened.
        pick(type);
        click(flow.findViewById(R.id.pdcnameButton));
        pick(name);
        ((TextView) flow.findViewById(R.id.pdccolorET)).setText(color);
        ((TextView) flow.findViewById(R.id.pdcsizeET)).setText(capacity);
        ((TextView) flow.findViewById(R.id.contentET)).setText(desc);
    }

    private static void pick(int row) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.typeListView)).performItemClick(null, row, 0);
    }

    /** The add tile, the album's answer, then the crop's answer with a small JPEG where the crop writes. */
    private static void addPicture(Activity flow) throws Exception {
        GridView grid = flow.findViewById(R.id.uploadpicGridView);
        // The adapter count is taken before the new picture, as the baseline for the wait below.
        int count = grid.getAdapter().getCount();
        // The last child in the grid is the add tile.
        click(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.layoutBtn));
        Intent album = shadowOf(flow).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // each answer comes a little later (the app names its files by the millisecond)
        Thread.sleep(5);
        // The album's answer is a fixed content URI.
        shadowOf(flow).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(flow).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 60 by 40 JPEG is written at the crop's "output" path, the file the app then reads as
        // the crop result.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        Thread.sleep(5);
        shadowOf(flow).receiveResult(crop, Activity.RESULT_OK, null);
        // The grid grows by one tile but stops at 4: with three pictures and the add tile it
        // already holds 4, and a fourth picture leaves it at 4.
        AppRun.waitUntil(() -> grid.getChildCount() == Math.min(count + 1, 4));
    }

    /** A tap a second after the last (the app drops a second tap on one button within a second). */
    private static void click(View view) {
        // The 2 s advance clears the one-second double-tap guard even when the same button was
        // tapped just before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
        // Lets AppRun.waitUntil make one pass after the tap before the caller checks the screen.
        AppRun.waitUntil(() -> true);
    }

    /** The flow page that holds the view with this id. */
    private static View page(Activity flow, int id) {
        ViewGroup pages = pager(flow);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // The first page whose subtree holds the id is returned, so ids that occur on several
            // pages resolve to the earliest page.
            if (pages.getChildAt(i).findViewById(id) != null) {
                return pages.getChildAt(i);
            }
        }
        // Fails the test directly when no page holds the view.
        throw new AssertionError("no page holds the view");
    }

    private static ViewPager pager(Activity flow) {
        return flow.findViewById(R.id.flowViewPager);
    }

    private JSONObject product(int id) throws Exception {
        // Reads the server's live seed, so products created or changed by the app show up.
        JSONArray products = server.store.seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getInt("id") == id) {
                return products.getJSONObject(i);
            }
        }
        // Null when no product has the id, which theProductFormChecksEachFieldInTurn relies on for
        // id 25.
        return null;
    }
}
