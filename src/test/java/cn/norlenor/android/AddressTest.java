/*
 * Robolectric tests of the seed buyer's address book, driven through the My tab's address manager
 * and the edit screen against the backend server: listing, adding with the area wheels, editing,
 * deleting and the limit on addresses. setUp resets the server's store, and each test logs in
 * afresh and opens the loaded list. Each test checks both the rows the list shows and the store's
 * seed addresses array, which addresses and address read. save closes the answer's alert and hands
 * the editor's result to the manager through back, so rows are checked on the same manager screen.
 */
package cn.norlenor.android;

import static cn.norlenor.android.AppRun.back;
import static cn.norlenor.android.AppRun.closeAlert;
import static cn.norlenor.android.AppRun.confirm;
import static cn.norlenor.android.AppRun.row;
import static cn.norlenor.android.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import cn.norlenor.android.activity.AddressManagerActivity;
import cn.norlenor.android.activity.EditAddressActivity;
import cn.norlenor.android.activity.MainHomeActivity;
import cn.norlenor.android.vo.AddressVO;
import kankan.wheel.widget.WheelView;

/** The address book of the seed buyer (uid 1: 北京 海淀 and the default 广州 天河). */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void myAddressesListsTheBookWithTheDefaultMarked() {
        ListView list = openAddresses().findViewById(R.id.addrListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("王小明 13800000001 北京市北京市海淀区 中关村大街1号 邮编： 100080", row(list, 0));
        // the 广州 address (no postcode) in the row view the 北京 one showed
        assertEquals("王小明 13800000001 广东省广州市天河区 天河路2号 邮编：",
                Launcher.texts(list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list)));
        // isbDef carries the default mark, and only the second row has it.
        assertFalse(((AddressVO) list.getAdapter().getItem(0)).isbDef());
        assertTrue(((AddressVO) list.getAdapter().getItem(1)).isbDef());
    }

    @Test
    public void anAddedAddressTakesItsAreaFromTheWheelsAndEditingItAtOnceChangesIt() throws Exception {
        AddressManagerActivity manager = openAddresses();
        // Row -1 opens an empty editor through the add button.
        EditAddressActivity edit = open(manager, -1);
        edit.findViewById(R.id.areaET).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        // Index 1 is picked on the province, city and district wheels in that order, since each
        // wheel's choice decides what the next one holds.
        pick(wheels, R.id.countryWheel, 1);
        pick(wheels, R.id.cityWheel, 1);
        pick(wheels, R.id.areaWheel, 1);
        wheels.findViewById(R.id.sureButton).performClick();
        fill(edit, "李四", "13900000000", "深南大道3号");
        save(manager, edit, "保存成功.");
        ListView list = manager.findViewById(R.id.addrListView);
        // The new address is appended as row 2, and the store gives it id 3, after the two seed
        // ids.
        assertEquals("李四 13900000000 广东省深圳市福田区 深南大道3号 邮编：", row(list, 2));
        assertEquals("广东省深圳市福田区", address(3).getString("area"));
        // edited before any reload: the row keeps the server's id, so no second address is made
        edit = open(manager, 2);
        ((EditText) edit.findViewById(R.id.nameET)).setText("李四四");
        save(manager, edit, "保存成功.");
        // The count stays 3 both in the list and in the store, so the second save changed the new
        // address instead of adding another.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, addresses().length());
        assertEquals("李四四", address(3).getString("name"));
    }

    @Test
    public void editingAnAddressStartsFromItsAreaAndChangesThatAddress() throws Exception {
        AddressManagerActivity manager = openAddresses();
        // Row 1 is the default address; the editor opens with its fields filled in.
        EditAddressActivity edit = open(manager, 1);
        assertEquals("天河路2号", text(edit, R.id.addressET));
        edit.findViewById(R.id.areaET).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        // the wheels stand at 广东省 广州市 天河区: the district wheel holds 广州's districts
        pick(wheels, R.id.areaWheel, 1);
        wheels.findViewById(R.id.sureButton).performClick();
        // reopened and cancelled, the picker leaves the confirmed area as it is
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        edit.findViewById(R.id.areaET).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        save(manager, edit, "保存成功.");
        ListView list = manager.findViewById(R.id.addrListView);
        // The street is unchanged and only the district differs. The store keeps the new area text
        // and a numeric code for it, and still holds two addresses, so the existing one was
        // changed.
        assertEquals("王小明 13800000001 广东省广州市越秀区 天河路2号 邮编：", row(list, 1));
        assertEquals(2, addresses().length());
        assertEquals(440104, address(2).getLong("code"));
        assertEquals("广东省广州市越秀区", address(2).getString("area"));
    }

    @Test
    public void deletingAnAddressToastsAndDropsItsRow() throws Exception {
        AddressManagerActivity manager = openAddresses();
        EditAddressActivity edit = open(manager, 0);
        // The delete needs a confirm. The editor then finishes by itself once the answer arrives,
        // and the toast is read after that.
        edit.findViewById(R.id.deleteAddrBtn).performClick();
        confirm("确认删除该地址？");
        AppRun.waitUntil(edit::isFinishing);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        back(edit, manager);
        ListView list = manager.findViewById(R.id.addrListView);
        assertEquals(1, list.getAdapter().getCount());
        // The remaining row is the seed address with id 2.
        assertEquals(2, ((AddressVO) list.getAdapter().getItem(0)).getId());
        assertEquals(1, addresses().length());
    }

    @Test
    public void aFullAddressBookRefusesANewAddress() throws Exception {
        // Copies of address 1 with ids 3 to 10 bring the book to 10 addresses before the app loads
        // it, and a save on top of that is refused.
        for (int id = 3; id <= 10; id++) {
            addresses().put(new JSONObject(address(1).toString()).put("id", id));
        }
        AddressManagerActivity manager = openAddresses();
        EditAddressActivity edit = open(manager, -1);
        fill(edit, "李四", "13900000000", "深南大道3号");
        edit.findViewById(R.id.areaET).performClick();
        // The picker is confirmed without turning any wheel, so the area comes from the wheels'
        // starting position.
        ShadowDialog.getLatestDialog().findViewById(R.id.sureButton).performClick();
        save(manager, edit, "收货地址栏已满.");
        // The editor finishes with no result intent, so the manager has nothing to add, and the
        // store still holds 10 addresses.
        assertNull(shadowOf(edit).getResultIntent());
        assertEquals(10, addresses().length());
    }

    /** The My tab's "my addresses", its list loaded. */
    private static AddressManagerActivity openAddresses() {
        // Each call starts a new logged-in home, so every test works on its own activities.
        MainHomeActivity home = AppRun.startLoggedIn(1);
        home.findViewById(R.id.id_tab_four).performClick();
        // The My tab's address entry is only found once the tab has switched, so the wait polls
        // for it.
        AppRun.waitUntil(() -> home.findViewById(R.id.myAddr) != null);
        home.findViewById(R.id.myAddr).performClick();
        AddressManagerActivity manager = AppRun.follow(home, AddressManagerActivity.class);
        ListView list = manager.findViewById(R.id.addrListView);
        // The list loads asynchronously; the wait ends once at least one row is there.
        AppRun.waitUntil(() -> list.getAdapter().getCount() > 0);
        return manager;
    }

    /** The editor for a row, or for a new address when row is -1. */
    private static EditAddressActivity open(AddressManagerActivity manager, int row) {
        ListView list = manager.findViewById(R.id.addrListView);
        if (row < 0) {
            manager.findViewById(R.id.addAddr).performClick();
        } else {
            // performItemClick is given a freshly built view of the row, as a tap on that row
            // would pass it.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        return AppRun.follow(manager, EditAddressActivity.class);
    }

    /** Turns a wheel to the index and lets go, as a finger would. */
    private static void pick(Dialog wheels, int id, int index) {
        WheelView wheel = wheels.findViewById(id);
        wheel.setCurrentItem(index);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Fills only name, phone and street; the area comes from the wheel dialog.
     */
    private static void fill(EditAddressActivity edit, String name, String tel, String addr) {
        ((EditText) edit.findViewById(R.id.nameET)).setText(name);
        ((EditText) edit.findViewById(R.id.telET)).setText(tel);
        ((EditText) edit.findViewById(R.id.addressET)).setText(addr);
    }

    /** Saves, waits for the answer's dialog, closes it and hands the editor's result to the list. */
    private static void save(AddressManagerActivity manager, EditAddressActivity edit, String says) {
        edit.findViewById(R.id.saveAddr).performClick();
        closeAlert(says);
        // The editor must have finished itself once the alert is closed, before back passes its
        // result on.
        assertTrue(edit.isFinishing());
        back(edit, manager);
    }

    private JSONArray addresses() throws Exception {
        // The store's seed object is read directly, so the array shows what the server holds now,
        // including changes made by the app's requests.
        return server.store.seed.getJSONArray("addresses");
    }

    private JSONObject address(int id) throws Exception {
        // A linear search by id that re-reads the array at each step; it returns null when no
        // address has the id.
        for (int i = 0; i < addresses().length(); i++) {
            if (addresses().getJSONObject(i).getInt("id") == id) {
                return addresses().getJSONObject(i);
            }
        }
        return null;
    }
}
