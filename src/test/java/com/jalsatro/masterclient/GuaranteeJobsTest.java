/*
 * Walks logged-in workers through the guarantee-master screens against the test server: joining by
 * order deduction or by paying a deposit, the paid screen and quitting from it, the deduction
 * progress screen, a refund from the mine tab and the server's refusals. Each test logs in a
 * seeded worker whose server-side state decides which screen the mine tab's entry opens, follows
 * the recorded starts with next, and checks UserSession's status: 0 after nothing or a quit, 1
 * after a paid deposit, 2 after joining by deduction. PaidPayTask replaces the Alipay pay call
 * only in the test configured with it; pay and confirm drive the payment popup and the dialogs.
 */
package com.jalsatro.masterclient;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BannerInfo;
import com.jalsatro.masterclient.ui.activity.BannerH5Acitivity;
import com.jalsatro.masterclient.ui.activity.JoinSecurityMasterActivity;
import com.jalsatro.masterclient.ui.activity.MainActivity;
import com.jalsatro.masterclient.ui.activity.MyAccountActivity;
import com.jalsatro.masterclient.ui.activity.SecurityMasterPaid;
import com.jalsatro.masterclient.ui.activity.SecurityMasterPoint;
import com.jalsatro.masterclient.ui.activity.SecurityMasterRefoundActivity;
import com.jalsatro.masterclient.utils.PopupHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guarantee-master jobs: join by deduction or deposit, the paid screen and quitting, progress, refund. */
@RunWith(RobolectricTestRunner.class)
public class GuaranteeJobsTest extends AppTestSupport {

    /** Test-only: the Alipay stand-in answering paid, to reach the app's paid branch. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * While this shadow is active Robolectric runs this in place of payV2, so no payment code
         * runs; its single resultStatus entry is what leads the app into its paid branch.
         */
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    /** The seeded workers of these jobs share one password. */
    private static void login(String phone) throws Exception {
        login(phone, "master123");
    }

    private static void confirm(int buttonId) {
        // Acts on the newest dialog and first asserts it is showing, so a click never lands on one
        // already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
    }

    /** Opens the pay popup and pays through Alipay or WeChat. */
    private static void pay(JoinSecurityMasterActivity join, boolean wechat) {
        ((RadioButton) join.findViewById(R.id.activity_join_security_master_radio_two)).setChecked(true);
        // With the second radio option chosen the join button opens the payment popup;
        // joinByDeduction presses it without that and gets the deduction confirm dialog instead.
        join.findViewById(R.id.activity_join_security_master_btn).performClick();
        assertTrue(PopupHolder.popupWindow.isShowing());
        View popup = PopupHolder.popupWindow.getContentView();
        // Alipay is the default choice; WeChat must be tapped and its radio checked before paying.
        if (wechat) {
            popup.findViewById(R.id.relative_payment_payByWx).performClick();
            assertTrue(((RadioButton) popup.findViewById(R.id.rbtn_payment_wxpay)).isChecked());
        }
        popup.findViewById(R.id.tv_payment_pay).performClick();
    }

    @Test
    public void joinByDeduction() throws Exception {
        // 13800138000 has not joined, so the mine entry starts the join screen.
        login("13800138000");
        MainActivity main = mineTab();
        main.findViewById(R.id.tv_mine_securityMaster).performClick();
        JoinSecurityMasterActivity join = next(main);
        assertTrue(screen(join).contains("加入保障师傅"));
        // The button with the quit id on the join screen opens the rules page, a BannerH5Acitivity
        // carrying a BannerInfo.
        join.findViewById(R.id.quit_security_master_btn).performClick();
        Intent rules = shadowOf(join).getNextStartedActivity();
        assertEquals(BannerH5Acitivity.class.getName(), rules.getComponent().getClassName());
        assertTrue(rules.getSerializableExtra("bannerInfo") instanceof BannerInfo);

        join.findViewById(R.id.activity_join_security_master_btn).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定以订单扣点方式加入保障师傅吗"));
        confirm(R.id.tv_confirm);
        // The join screen finishes once the server accepts; status is then 2 and the point screen
        // starts at 0.00 of 5000.00.
        waitFor(join::isFinishing);
        assertEquals(2, UserSession.getSMaster());
        SecurityMasterPoint point = next(join);
        assertTrue(screen(point).contains("0.00元/5000.00元"));
    }

    @Test
    public void payDepositStaysUnpaid() throws Exception {
        login("13800138000");
        MainActivity main = mineTab();
        main.findViewById(R.id.tv_mine_securityMaster).performClick();
        JoinSecurityMasterActivity join = next(main);
        // The toast count is kept so the wait ends on a new toast even when its text is empty, as
        // here.
        int toasts = ShadowToast.shownToastCount();
        pay(join, false);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Without PaidPayTask the Alipay path ends in a toast with empty text and changes nothing
        // else.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        pay(join, true);
        waitToast("未安装微信或微信版本过低");
        // Neither payment path started a screen or closed the join screen, and the status stays 0.
        assertNull(shadowOf(join).getNextStartedActivity());
        assertFalse(join.isFinishing());
        assertEquals(0, UserSession.getSMaster());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void payDepositPaid() throws Exception {
        // The join screen is built directly, skipping the mine tab, since only the payment path is
        // under test.
        login("13800138000");
        JoinSecurityMasterActivity join = Robolectric.buildActivity(JoinSecurityMasterActivity.class).setup().get();
        pay(join, false);
        waitFor(join::isFinishing);
        // With the pay call answering paid, status becomes 1 and the paid screen opens with the
        // option to quit.
        assertEquals(1, UserSession.getSMaster());
        SecurityMasterPaid paid = next(join);
        assertTrue(screen(paid).contains("退出保障师傅"));
    }

    @Test
    public void paidQuit() throws Exception {
        // 13611110001 has paid a deposit, so the mine entry opens SecurityMasterPaid directly.
        login("13611110001");
        MainActivity main = mineTab();
        main.findViewById(R.id.tv_mine_securityMaster).performClick();
        SecurityMasterPaid paid = next(main);
        paid.findViewById(R.id.activity_seirity_master_pay_quit_btn).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定要退出保障师傅？"));
        // Cancel only closes the dialog; the second tap is the one confirmed.
        confirm(R.id.tv_cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        paid.findViewById(R.id.activity_seirity_master_pay_quit_btn).performClick();
        confirm(R.id.tv_confirm);
        waitToast("退款成功...");
        assertTrue(paid.isFinishing());
        // After the refund the status is 0 and a fresh mine tab's entry leads back to the join
        // screen.
        assertEquals(0, UserSession.getSMaster());
        main = mineTab();
        main.findViewById(R.id.tv_mine_securityMaster).performClick();
        assertEquals(JoinSecurityMasterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pointProgress() throws Exception {
        // 13611110002 is part-way: 1250.50 of 5000.00 is 25.01 percent, shown on the bar as 25.
        login("13611110002");
        MainActivity main = mineTab();
        main.findViewById(R.id.tv_mine_securityMaster).performClick();
        SecurityMasterPoint point = next(main);
        assertTrue(screen(point).contains("保证金累计中"));
        assertTrue(screen(point).contains("1250.50元/5000.00元"));
        assertEquals(25, ((ProgressBar) point.findViewById(R.id.activity_security_master_point_progress)).getProgress());

        // Logging in again as 13611110003 switches the session; a fresh point screen shows the
        // finished state, a full bar of 100 and no tip.
        login("13611110003");
        point = Robolectric.buildActivity(SecurityMasterPoint.class).setup().get();
        assertTrue(screen(point).contains("恭喜，您已成为保障师傅"));
        assertEquals(100, ((ProgressBar) point.findViewById(R.id.activity_security_master_point_progress)).getProgress());
        assertEquals(View.GONE, point.findViewById(R.id.activity_security_master_point_tip).getVisibility());
    }

    @Test
    public void refundFromMineTab() throws Exception {
        login("13611110002");
        MainActivity main = mineTab();
        // The quit entry shows on the mine tab for this worker and is gone once the refund is
        // done.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_mine_quitSecurityMaster).getVisibility());
        main.findViewById(R.id.tv_mine_quitSecurityMaster).performClick();
        SecurityMasterRefoundActivity refound = next(main);
        type(refound, R.id.layout_master_refound_editText, "不再需要");
        refound.findViewById(R.id.layout_master_refound_btn).performClick();
        waitToast("成功");
        assertTrue(refound.isFinishing());
        // the server keeps what was typed
        Object worker = ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "workers")).stream()
                .filter(w -> "13611110002".equals(ReflectionHelpers.getField(w, "tel"))).findFirst().get();
        // The server's store is read by reflection: its workers list, the entry whose tel matches,
        // and that entry's quitReason field.
        assertEquals("不再需要", ReflectionHelpers.getField(worker, "quitReason"));
        assertEquals(0, UserSession.getSMaster());
        // The start of SecurityMasterPoint is read from the application's shadow rather than from
        // the refund screen's.
        Intent point = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SecurityMasterPoint.class.getName(), point.getComponent().getClassName());
        // the deducted 1250.50 went back to the balance
        main = mineTab();
        assertEquals(View.GONE, main.findViewById(R.id.tv_mine_quitSecurityMaster).getVisibility());
        main.findViewById(R.id.tv_mine_account).performClick();
        MyAccountActivity account = next(main);
        // The balance shows 1350.50, the 1250.50 given back plus the 100.00 that was there before.
        waitShown(account, "1350.50");
    }

    @Test
    public void serverRefusals() throws Exception {
        // 13800138000 has not joined, so the server refuses the refund with a toast and the screen
        // stays open.
        login("13800138000");
        SecurityMasterRefoundActivity refound = Robolectric.buildActivity(SecurityMasterRefoundActivity.class).setup().get();
        refound.findViewById(R.id.layout_master_refound_btn).performClick();
        waitToast("您尚未加入保障师傅");
        assertFalse(refound.isFinishing());

        // 13611110002 is already joining by deduction; the deduction confirm and then the deposit
        // payment are both refused with the same toast.
        login("13611110002");
        JoinSecurityMasterActivity join = Robolectric.buildActivity(JoinSecurityMasterActivity.class).setup().get();
        join.findViewById(R.id.activity_join_security_master_btn).performClick();
        confirm(R.id.tv_confirm);
        waitToast("您已加入保障师傅");
        // The count guards against reading the previous toast, which has the same text as the one
        // awaited.
        int toasts = ShadowToast.shownToastCount();
        pay(join, false);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("您已加入保障师傅", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(join).getNextStartedActivity());
        assertFalse(join.isFinishing());
        // After both refusals nothing was started, the join screen stays open and the status is
        // still 2.
        assertEquals(2, UserSession.getSMaster());
    }
}
