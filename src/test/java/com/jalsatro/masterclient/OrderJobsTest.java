/*
 * Robolectric tests that drive a logged-in worker's order screens against the server held by
 * AppTestSupport, checking the lists, the status steps, the order detail, grabbing open orders,
 * refunds and calling the customer. Every test first calls start, then reaches a list through
 * list, and finds rows with row, which polls until a laid-out row shows all the given texts.
 * Clicks that open a dialog are followed by inDialog, which acts on the latest dialog; clicks that
 * open a screen are followed by started, which takes the next queued intent, and open, which
 * builds that screen from it. Between leave and comeBack the main screen is paused, so its lists
 * reload only when it resumes.
 */
package com.jalsatro.masterclient;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalsatro.masterclient.ui.activity.MainActivity;
import com.jalsatro.masterclient.ui.activity.MissionDetailActivity;
import com.jalsatro.masterclient.ui.activity.PickMissionDetailActivity;
import com.jalsatro.masterclient.ui.activity.RefoundDetailActivity;
import com.jalsatro.masterclient.ui.activity.RefundActivity;
import com.jalsatro.masterclient.ui.fragment.MissionTabFragment;
import com.karumi.dexter.DexterActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders of a logged-in worker: the lists, the status workflow, the detail, calling the customer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp")
public class OrderJobsTest extends AppTestSupport {

    /** Logs in through LoginActivity and starts the app's main screen. */
    static MainActivity start(String phone, String password) throws Exception {
        // Every test in this class begins here, so each works with the same account's orders.
        login(phone, password);
        return startMain();
    }

    /** The list of page 0 or 1 of the grab tab (2) or the orders tab (3); selects that page. */
    static RecyclerView list(MainActivity main, int tab, int page) {
        // The tab is shown first, so its MissionTabFragment and page headers exist before the
        // search below.
        showTab(main, tab);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The fragment's "tab" argument counts from the grab tab: list(main, 3, 1) looks for
            // the fragment whose argument is 1 and then picks its second page.
            if (f instanceof MissionTabFragment && f.getArguments().getInt("tab") == tab - 2) {
                // Page 0 clicks the first header; any other page value clicks the second.
                f.getView().findViewById(page == 0 ? R.id.tv_missiontab_first : R.id.tv_missiontab_second).performClick();
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    // After the header click, the child whose user-visible hint is set is the
                    // selected page, and its list is returned.
                    if (child.getUserVisibleHint()) {
                        return child.getView().findViewById(R.id.recycler_missionlist_missions);
                    }
                }
            }
        }
        // Reached when no fragment of that tab exists or none of its pages is marked visible.
        throw new AssertionError("no list");
    }

    /** Waits for the row showing all these texts. */
    static View row(RecyclerView list, String... shown) throws Exception {
        // A one-element array lets the lambda store the match, since a captured local must be
        // effectively final.
        View[] found = new View[1];
        waitFor(() -> {
            // Only child views are searched, i.e. rows the RecyclerView has laid out; the very
            // tall screen from @Config gives room for whole lists. The loop stops at the first
            // matching row.
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                // A row matches only if every given text is among its texts, so row(list, name,
                // status) fails to match a row whose status has not changed yet.
                if (Arrays.stream(shown).allMatch(texts(list.getChildAt(i))::contains)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Clicks a view of the latest dialog, after typing into its edit field (if given). */
    static void inDialog(int id, int editId, String typed) {
        // The latest dialog is the one opened by the preceding click; after an invalid amount it
        // stays open, so repeated calls type into the same dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An editId of 0 means there is nothing to type, and typed is ignored.
        if (editId != 0) {
            ((EditText) dialog.findViewById(editId)).setText(typed);
        }
        dialog.findViewById(id).performClick();
    }

    /** Pulls the view's SwipeRefreshLayout down, as a finger does. */
    static void pull(View view) throws Exception {
        // The view must sit inside a SwipeRefreshLayout; walking past the root would end in a cast
        // failure or a null.
        while (!(view instanceof SwipeRefreshLayout)) {
            view = (View) view.getParent();
        }
        // setRefreshing(true) shows the spinner but does not notify the listener, so the private
        // listener is read by reflection and called directly to start the reload a real pull
        // would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout) view).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    static Intent started() {
        // getNextStartedActivity removes the intent it returns from the queue and returns null
        // when the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() takes the new activity through create, start and resume, so it begins loading at
        // once.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text "null", so the assertions compare two
        // strings.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a button, or "" while it is hidden. */
    static String offered(View root, int id) {
        // Both INVISIBLE and GONE count as hidden.
        return root.findViewById(id).getVisibility() == View.VISIBLE ? text(root, id) : "";
    }

    static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The main screen goes behind another screen; comeBack brings it to the front again, as when that one closes. */
    static void leave(Activity main) {
        // Pausing the main screen lets the test show that a list changes only after comeBack.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    }

    static void comeBack(Activity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    static MissionDetailActivity detail(Activity from, int mission) throws Exception {
        // The order id travels in the "mission" extra, as in the intents the list rows start.
        return open(MissionDetailActivity.class, new Intent(from, MissionDetailActivity.class).putExtra("mission", mission));
    }

    @Test
    public void ownerOrderGoesThroughItsStepsOnTheOrdersTab() throws Exception {
        MainActivity main = start("13800138000", "master123");
        RecyclerView home = main.findViewById(R.id.recycler_home_orders);
        // The home list is searched before any tab is changed.
        row(home, "张先生", "待确认"); // the home tab lists the orders in progress, loaded at the start
        RecyclerView owner = list(main, 3, 0);
        // A waiting order offers both accepting and cancelling.
        click(row(owner, "张先生", "待确认", "接受预约", "取消工单"), R.id.tv_mission_nextMove);
        inDialog(R.id.tv_confirm, 0, null);
        click(row(owner, "张先生", "待上门", "已到达"), R.id.tv_mission_nextMove);
        inDialog(R.id.tv_confirm, 0, null);
        click(row(owner, "张先生", "已到达", "进行施工"), R.id.tv_mission_nextMove);
        // An empty amount is refused with a toast and the order does not move.
        inDialog(R.id.tv_confirmPrice, R.id.et_editPrice, "");
        assertEquals("金额不能为空", toast());
        inDialog(R.id.tv_confirmPrice, R.id.et_editPrice, "0");
        assertEquals("金额不能为0", toast());
        // A lone point is treated like an empty amount, not as zero.
        inDialog(R.id.tv_confirmPrice, R.id.et_editPrice, "."); // a point can't stand alone
        assertEquals("金额不能为空", toast());
        // After three refusals the dialog is still open, which is why the next inDialog call can
        // type into it again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        inDialog(R.id.tv_confirmPrice, R.id.et_editPrice, "300");
        // The typed 300 is shown with two decimals, as ￥300.00.
        click(row(owner, "张先生", "待业主付款", "￥300.00", "修改金额"), R.id.tv_mission_nextMove);
        inDialog(R.id.tv_confirmPrice, R.id.et_editPrice, "280.5");
        // 280.5 is shown as ￥280.50, so changing the amount keeps the payment status.
        row(owner, "张先生", "待业主付款", "￥280.50");
        click(row(owner, "孙先生", "待竣工", "施工完成"), R.id.tv_mission_nextMove);
        inDialog(R.id.tv_confirm, 0, null);
        // After completion the order waits for the customer's acceptance and offers no next move.
        assertEquals("", offered(row(owner, "孙先生", "待验收"), R.id.tv_mission_nextMove));
        click(row(owner, "陈先生", "已到达", "取消工单"), R.id.tv_mission_cancelOrder);
        inDialog(R.id.tv_confirm, 0, null);
        // Once cancelled, the row hides the address and contact details and offers no call.
        assertEquals("", offered(row(owner, "陈先生", "已取消", "地址已隐藏", "联系方式已隐藏"), R.id.tv_mission_callCustomer));

        // Holding the lock on the server's private store while the tap happens keeps the home
        // tab's reload from answering, so the tap acts on a stale row.
        Field store = server.getClass().getDeclaredField("store");
        store.setAccessible(true);
        synchronized (store.get(server)) { // the server answers nothing meanwhile: a tap before the reload arrives
            showTab(main, 0); // the home tab reloads its list when shown again: 张先生's row is stale until then
            click(row(home, "张先生", "待确认"), R.id.tv_mission_nextMove);
            inDialog(R.id.tv_confirm, 0, null);
        }
        // The server refuses the move because the order has already been accepted.
        waitToast("订单当前状态不能进行该操作");
        click(row(home, "赵女士", "待业主付款"), R.id.tv_mission_nextMove);
        inDialog(R.id.tv_confirmPrice, R.id.et_editPrice, "400");
        row(home, "赵女士", "￥400.00");
        // The home list also shows the amount changed on the orders tab.
        row(home, "张先生", "￥280.50");
    }

    @Test
    public void shopOrderStepsAndTheOrderDetail() throws Exception {
        MainActivity main = start("13800138000", "master123");
        // Page 1 of the orders tab lists shop orders.
        RecyclerView shop = list(main, 3, 1);
        click(row(shop, "陈女士", "商家", "待施工", "进行施工"), R.id.tv_mission_nextMove);
        inDialog(R.id.tv_confirm, 0, null);
        click(row(shop, "陈女士", "待竣工", "施工完成"), R.id.tv_mission_nextMove);
        inDialog(R.id.tv_confirm, 0, null);
        row(shop, "陈女士", "待验收");

        // Tapping the row itself, not a button, opens the detail screen.
        row(shop, "钱先生", "待确认").performClick(); // a shop order is accepted on its detail, with a better price
        Intent intent = started();
        // The row puts the order id into the "mission" extra; this shop order is 1009.
        assertEquals(1009, intent.getIntExtra("mission", 0));
        MissionDetailActivity detail = open(MissionDetailActivity.class, intent);
        View screen = decor(detail);
        waitShown(screen, "待确认");
        assertTrue(texts(screen).contains("任务详情"));
        assertTrue(text(screen, R.id.tv_missiondetail_missionWarn).endsWith("后自动取消该订单"));
        assertEquals("￥300.00", text(screen, R.id.tv_missiondetail_orderAmount));
        assertEquals("安居建材旗舰店", text(screen, R.id.tv_missiondetail_orderPerson));
        // The detail's photo list shows two items for this order.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recycler_missiondetail_photos)).getAdapter().getItemCount());
        click(screen, R.id.tv_missiondetail_applyBetterPrice);
        inDialog(R.id.tv_confirmPrice, R.id.et_editPrice, "");
        assertEquals("金额不能为空", toast());
        // "0.00" is refused as zero, like "0" in the owner flow.
        inDialog(R.id.tv_confirmPrice, R.id.et_editPrice, "0.00");
        assertEquals("金额不能为0", toast());
        inDialog(R.id.tv_confirmPrice, R.id.et_editPrice, ".");
        assertEquals("金额不能为空", toast());
        inDialog(R.id.tv_confirmPrice, R.id.et_editPrice, "350");
        // A successful price request closes the detail screen.
        waitFor(detail::isFinishing);
        assertEquals("操作成功", toast());

        // A fresh detail screen shows the state the server now holds for 1009.
        View reopened = decor(detail(main, 1009));
        waitShown(reopened, "待商家付款");
        assertEquals("等待商家支付施工款项", text(reopened, R.id.tv_missiondetail_missionWarn));
        assertEquals("￥350.00", text(reopened, R.id.tv_missiondetail_orderAmount));
        // While the shop has to pay, the detail offers no next move.
        assertEquals("", offered(reopened, R.id.tv_missiondetail_nextMove));

        // The main screen is paused before the detail opens, so the list can change only on
        // comeBack.
        leave(main);
        MissionDetailActivity arrive = detail(main, 1010);
        waitShown(arrive, "待上门");
        assertTrue(text(decor(arrive), R.id.tv_missiondetail_missionWarn).startsWith("约定施工日期为"));
        click(decor(arrive), R.id.tv_missiondetail_nextMove);
        inDialog(R.id.tv_confirm, 0, null);
        waitFor(arrive::isFinishing);
        comeBack(main); // the list shows the move when the main screen is in front again
        // The order marked as arrived now waits for construction work on the shop page.
        row(shop, "冯女士", "待施工", "进行施工");
    }

    /** Which step each status offers: {customer, status shown, next move ("" = none), cancel offered}. */
    @Test
    public void eachStatusOffersItsStepInTheListAndTheDetail() throws Exception {
        MainActivity main = start("13800138000", "master123");
        // Each row: customer, status shown, next move offered ("" for none), and "Y" when
        // cancelling is offered.
        String[][] owner = {{"张先生", "待确认", "接受预约", "Y"}, {"刘女士", "待上门", "已到达", ""},
                {"陈先生", "已到达", "进行施工", "Y"}, {"赵女士", "待业主付款", "修改金额", ""}, {"孙先生", "待竣工", "施工完成", ""},
                {"周女士", "待验收", "", ""}, {"吴先生", "已竣工", "", ""}, {"郑女士", "已取消", "", ""}, {"沈先生", "退款/售后", "退款详情", ""}};
        String[][] shop = {{"钱先生", "待确认", "", ""}, {"冯女士", "待上门", "", ""}, {"陈女士", "待施工", "进行施工", ""},
                {"褚先生", "待竣工", "施工完成", ""}, {"卫先生", "已竣工", "", ""}, {"蒋女士", "退款/售后", "", ""}};
        for (int page = 0; page < 2; page++) {
            RecyclerView orders = list(main, 3, page);
            for (String[] expected : page == 0 ? owner : shop) {
                // The third text is the page's order-source label, so a row on the wrong page
                // never matches.
                View row = row(orders, expected[0], expected[1], page == 0 ? "业主" : "商家");
                // The customer name is the assertion message, so a failure names the row that
                // broke.
                assertEquals(expected[0], expected[2], offered(row, R.id.tv_mission_nextMove));
                assertEquals(expected[0], expected[3].isEmpty(), offered(row, R.id.tv_mission_cancelOrder).isEmpty());
                // Only finished and cancelled orders hide the address.
                assertEquals(expected[0], expected[1].matches("已竣工|已取消"), texts(row).contains("地址已隐藏"));
            }
        }

        // detail: {order, status shown, warning (start), next move, cancel offered}
        String[][] details = {{"1003", "已到达", "请与业主确认施工方案并设定金额", "进行施工", "Y"},
                {"1006", "待验收", "等待确认验收,", "", ""}, {"1008", "已取消", "当前订单已取消", "", ""},
                {"1012", "待竣工", "请确保施工质量", "施工完成", ""}};
        for (String[] expected : details) {
            View screen = decor(detail(main, Integer.parseInt(expected[0])));
            // Each detail loads asynchronously, so the check waits until the status field shows
            // the expected status.
            waitFor(() -> text(screen, R.id.tv_missiondetail_missionState).equals(expected[1]));
            assertTrue(expected[0], text(screen, R.id.tv_missiondetail_missionWarn).startsWith(expected[2]));
            assertEquals(expected[0], expected[3], offered(screen, R.id.tv_missiondetail_nextMove));
            assertEquals(expected[0], expected[4].isEmpty(), offered(screen, R.id.tv_missiondetail_cancelOrder).isEmpty());
        }
        View foreign = decor(detail(main, 1016));
        // Nothing appears for an order of another worker, so the test waits a fixed 1.5 seconds
        // before checking that the customer field is still empty.
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("", text(foreign, R.id.tv_missiondetail_customer)); // another worker's order stays hidden
    }

    @Test
    public void callingTheCustomerNeedsThePhonePermission() throws Exception {
        MainActivity main = start("13800138000", "master123");
        RecyclerView owner = list(main, 3, 0);
        click(row(owner, "张先生", "拨打电话"), R.id.tv_mission_callCustomer);
        // Without the permission, the click starts Dexter's activity, which asks for it.
        Intent dexter = started(); // not granted: Dexter asks, and the worker refuses
        DexterActivity asking = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is fed to the activity's callback as the answer to the request it made.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        waitToast("无拨打电话权限");
        // The permission request the activity made is the next queued intent, and after it the
        // call intent is missing.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
        assertEquals(null, started()); // no call

        // Once the permission is granted on the application shadow, the same click starts the call
        // at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(row(owner, "张先生", "拨打电话"), R.id.tv_mission_callCustomer);
        waitFor(() -> true);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the customer's number from the order.
        assertEquals("tel:13700001001", call.getDataString());

        View screen = decor(detail(main, 1009));
        waitShown(screen, "待确认");
        click(screen, R.id.tv_missiondetail_callOrderPerson);
        waitFor(() -> true);
        // On the detail, the call button dials the orderer's number, not the customer's.
        assertEquals("tel:0571-88001001", started().getDataString());
    }

    @Test
    public void grabbingAnOpenOrderAndCancellingTheGrab() throws Exception {
        MainActivity main = start("13800138000", "master123");
        RecyclerView open = list(main, 2, 0);
        // A fresh open order shows no grabbers yet.
        row(open, "业主", "0人抢单", "施工地区：杭州市滨江区长河街道江汉路1515号").performClick();
        Intent intent = started();
        assertEquals(2001, intent.getIntExtra("mission", 0));
        // Pausing main here means the open list reloads only when comeBack runs.
        leave(main);
        PickMissionDetailActivity pick = open(PickMissionDetailActivity.class, intent);
        View screen = decor(pick);
        waitShown(screen, "杨先生");
        click(screen, R.id.pick_missiondetail_btn);
        // The grab dialog has its own ids but checks amounts like the price dialogs.
        inDialog(R.id.tv_confirmPrice_pick, R.id.et_editPrice_pick, "");
        assertEquals("金额不能为空", toast());
        inDialog(R.id.tv_confirmPrice_pick, R.id.et_editPrice_pick, "0");
        assertEquals("金额不能为0", toast());
        inDialog(R.id.tv_confirmPrice_pick, R.id.et_editPrice_pick, ".");
        assertEquals("金额不能为空", toast());
        inDialog(R.id.tv_confirmPrice_pick, R.id.et_editPrice_pick, "200");
        waitFor(pick::isFinishing);
        assertEquals("抢单成功！", toast());
        comeBack(main); // back on the list, the grabbed order has left it
        // After resuming, the grabbed order disappears from the open list.
        waitFor(() -> !texts(open).contains("江汉路1515号"));

        RecyclerView grabbed = list(main, 2, 1);
        row(grabbed, "江汉路1515号", "1人抢单").performClick();
        intent = started();
        // Rows on the grabbed page pass "state" 1, which makes the detail offer cancelling the
        // grab.
        assertEquals(1, intent.getIntExtra("state", 0));
        PickMissionDetailActivity mine = open(PickMissionDetailActivity.class, intent);
        View grabbedScreen = decor(mine);
        // The detail shows the offered amount with two decimals.
        waitShown(grabbedScreen, "已抢单 报价金额￥200.00");
        assertEquals("取消抢单", text(grabbedScreen, R.id.pick_missiondetail_btn));
        click(grabbedScreen, R.id.pick_missiondetail_btn);
        inDialog(R.id.tv_confirm_pick, 0, null);
        waitFor(mine::isFinishing);
        assertEquals("取消抢单成功！", toast());
        // The main screen was not paused this time, so both lists are refreshed by pulling them.
        pull(grabbed);
        waitFor(() -> !texts(grabbed).contains("江汉路1515号"));
        pull(open);
        // After the grab is cancelled, the order is open again with no grabbers.
        row(open, "江汉路1515号", "0人抢单");
    }

    @Test
    public void refusingARefundWithARemarkAndItsHistory() throws Exception {
        MainActivity main = start("13800138000", "master123");
        // The history screen is opened first and stays alive, so its later refresh shows the
        // refusal.
        RefoundDetailActivity history = open(RefoundDetailActivity.class, new Intent(main, RefoundDetailActivity.class).putExtra("mission", 1014));
        RecyclerView records = history.findViewById(R.id.activity_refund_recycler);
        waitShown(records, "发起退款申请，待大师傅确认");

        RecyclerView shop = list(main, 3, 1);
        row(shop, "蒋女士", "退款/售后").performClick();
        Intent intent = started();
        // A refund row puts 1 into the "refund" extra.
        assertEquals(1, intent.getIntExtra("refund", 0));
        View screen = decor(open(RefundActivity.class, intent));
        waitShown(screen, "订单号：S20240501014");
        assertTrue(text(screen, R.id.refund_msg).endsWith("后自动同意退款"));
        // With the network failing, neither agreeing nor refusing reaches the server.
        networkFails(true); // a decision lost on the way leaves both buttons to try again
        click(screen, R.id.refund_agree_btn);
        inDialog(R.id.tv_confirm, 0, null);
        waitToast("请检查您的网络");
        // After a failed decision both buttons stay clickable for another try.
        assertTrue(screen.findViewById(R.id.refund_agree_btn).isClickable() && screen.findViewById(R.id.refund_refuse_btn).isClickable());
        // Clearing the recorded toasts makes the next wait need a new network toast.
        ShadowToast.reset();
        click(screen, R.id.refund_refuse_btn);
        inDialog(R.id.tv_confirmPrice, R.id.et_editPrice, "已按约定完成检修");
        waitToast("请检查您的网络");
        assertTrue(screen.findViewById(R.id.refund_agree_btn).isClickable() && screen.findViewById(R.id.refund_refuse_btn).isClickable());
        networkFails(false);
        click(screen, R.id.refund_refuse_btn);
        inDialog(R.id.tv_confirmPrice, R.id.et_editPrice, "已按约定完成检修");
        waitToast("拒绝退款提交成功！");
        // After a successful refusal the refund detail button is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.refund_detail_btn).getVisibility());

        pull(records); // the history shows the refusal after a refresh
        waitShown(records, "您已拒绝退款申请，待派单方确认");
        pull(shop);
        // A refunded order's next-move button is its refund detail link.
        click(row(shop, "蒋女士", "退款/售后", "退款详情"), R.id.tv_mission_nextMove);
        // That button opens the refund history screen.
        assertEquals(RefoundDetailActivity.class.getName(), started().getComponent().getClassName());
    }
}
