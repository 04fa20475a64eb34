/*
 * Exercises the money screens reached from the mine tab against the test server: account balances,
 * bill paging, binding and unbinding bank cards, setting, changing and recovering the fund
 * password by SMS, withdrawal with its checks, and achievements. The seeded workers differ:
 * 13800138000 has a balance, one card ending 2345 and fund password 123456; 13611110001 is
 * verified with no password, card or balance; 13900139000 is not verified. fromMine and next
 * follow the recorded starts into each screen, typePassword fills the six-digit inputs, and
 * comeBack replays the lifecycle of returning to a screen so that it reloads.
 */
package com.jalsatro.masterclient;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalsatro.masterclient.ui.activity.AddBankcardActivity;
import com.jalsatro.masterclient.ui.activity.BalanceDetailActivity;
import com.jalsatro.masterclient.ui.activity.BankcardActivity;
import com.jalsatro.masterclient.ui.activity.BillDetailActivity;
import com.jalsatro.masterclient.ui.activity.GetBackFundPasswordActivity;
import com.jalsatro.masterclient.ui.activity.MainActivity;
import com.jalsatro.masterclient.ui.activity.MyAccountActivity;
import com.jalsatro.masterclient.ui.activity.MyBusinessActivity;
import com.jalsatro.masterclient.ui.activity.ResetFundPasswordActivity;
import com.jalsatro.masterclient.ui.activity.ResetPasswordActivity;
import com.jalsatro.masterclient.ui.activity.SafeCenterActivity;
import com.jalsatro.masterclient.ui.activity.SetFundPasswordActivity;
import com.jalsatro.masterclient.ui.activity.WithdrawalActivity;
import com.jalsatro.masterclient.ui.activity.WithdrawalSuccessActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import stubserver.MasterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Money jobs from the mine tab: account, bills, bank cards, fund password, withdrawal, achievements. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest extends AppTestSupport {

    /** Opens an entry of the mine tab and starts the screen it asks for. */
    private <T extends Activity> T fromMine(int entryId) throws Exception {
        // Each call builds a fresh main screen on the mine tab; started(main) drains what it asked
        // for while opening, so next only sees the screen the entry starts.
        MainActivity main = mineTab();
        started(main);
        main.findViewById(entryId).performClick();
        return next(main);
    }

    /** The screens asked for since the last look, by class name. */
    private static String started(Activity from) {
        StringBuilder names = new StringBuilder();
        // getNextStartedActivity removes each intent as it reads it, so a second call returns only
        // what was started in between; tests call this once to clear and again to check.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            names.append(i.getComponent().getClassName()).append('\n');
        }
        return names.toString();
    }

    /** Types six digits into a SecurityPasswordEditText found in the given view tree. */
    private static void typePassword(View root, int id, String digits) throws Exception {
        ((EditText) root.findViewById(id)).setText(digits);
        // An always-true condition makes waitFor idle the main looper once, running what typing
        // the digits posted.
        waitFor(() -> true);
    }

    private static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Runs the action and returns the SMS code the server stand-in prints for it. */
    private static String smsCode(Runnable action) throws Exception {
        // System.out is swapped only around the action and the wait and restored in finally, so a
        // timeout does not leave later output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each print reach the buffer at once, where the wait can see it.
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
            waitFor(() -> printed.toString().contains("verification code "));
        } finally {
            System.setOut(out);
        }
        // The greedy leading .* makes this take the six digits after the last such text, and (?s)
        // lets it cross lines; for output ending in "verification code 123456" and a newline the
        // result is 123456.
        return printed.toString().replaceAll("(?s).*verification code (\\d{6}).*", "$1");
    }

    /** Restarts a screen as when coming back to it. */
    private static <T extends Activity> void comeBack(ActivityController<T> controller) {
        // This is the lifecycle of coming back to a screen; the screens under test reload their
        // data on it, which the tests then wait for.
        controller.pause().stop().restart().start().resume();
    }

    @Test
    public void myAccount() throws Exception {
        login("13800138000", "master123");
        MyAccountActivity account = fromMine(R.id.tv_mine_account);
        // The amounts come from the server, so the first is waited for; 1180.50 is also what the
        // withdrawal screen receives as useBalance.
        waitShown(account, "￥1380.50");
        assertTrue(screen(account).contains("￥1180.50"));
        account.findViewById(R.id.relative_myaccount_balanceDetails).performClick();
        assertEquals(BalanceDetailActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        account.findViewById(R.id.tv_myaccount_withdrawal).performClick();
        Intent withdraw = shadowOf(account).getNextStartedActivity();
        assertEquals(WithdrawalActivity.class.getName(), withdraw.getComponent().getClassName());
        assertEquals("1180.50", withdraw.getStringExtra("useBalance"));
    }

    /** Worker 3: verified, no fund password, no card, nothing to withdraw; each gate explains itself in turn. */
    @Test
    public void setFundPasswordThenWithdrawalGates() throws Exception {
        login("13611110001", "master123");
        MyAccountActivity account = fromMine(R.id.tv_mine_account);
        waitShown(account, "￥0.00");
        account.findViewById(R.id.tv_myaccount_withdrawal).performClick();
        // With no fund password, the withdrawal button stops at its first gate with a toast.
        assertEquals("您尚未设置资金密码", ShadowToast.getTextOfLatestToast());

        SafeCenterActivity safe = fromMine(R.id.tv_mine_safeCenter);
        waitShown(safe, "设置");
        safe.findViewById(R.id.tv_safecenter_fundPassword).performClick();
        SetFundPasswordActivity set = next(safe);
        // Six digits move the set screen to its confirm step; a different second entry gets the
        // mismatch toast.
        typePassword(set.getWindow().getDecorView(), R.id.secure_changefundpassword_linear, "111111");
        assertTrue(screen(set).contains("请确认6位密码"));
        typePassword(set.getWindow().getDecorView(), R.id.secure_changefundpassword_linear, "222222");
        assertEquals("两次输入的密码不一致,请重新确认", ShadowToast.getTextOfLatestToast());
        // After a mismatch the first entry is kept: this 111111 is checked against it and the
        // password is set.
        typePassword(set.getWindow().getDecorView(), R.id.secure_changefundpassword_linear, "111111");
        waitToast("资金密码设置成功");
        assertTrue(set.isFinishing());

        // the password set here checks as the old one on the change screen
        safe = fromMine(R.id.tv_mine_safeCenter);
        // The fund password row is waited on by itself, since the login password row shows the
        // same word from the start.
        waitShown(safe.findViewById(R.id.tv_safecenter_fundPassword), "修改");
        safe.findViewById(R.id.tv_safecenter_fundPassword).performClick();
        ResetFundPasswordActivity reset = next(safe);
        // Typing 111111 as the old password reaches the new-password prompt, so the server kept
        // what was set.
        typePassword(reset.getWindow().getDecorView(), R.id.secure_changefundpassword_linear, "111111");
        waitShown(reset, "请输入6位数字新密码");

        MyAccountActivity gated = fromMine(R.id.tv_mine_account);
        // The tap is repeated inside the wait because the account loads from the server; once it
        // has, a worker with a password but no card gets the add-card dialog.
        waitFor(() -> { gated.findViewById(R.id.tv_myaccount_withdrawal).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); });
        latestDialog().findViewById(R.id.tv_addBankCard_add).performClick();
        AddBankcardActivity add = next(gated);
        bindCard(add, "6225880000000001");

        MyAccountActivity again = fromMine(R.id.tv_mine_account);
        // With a card bound, the last gate is the empty balance; the tap is again retried until
        // the account has loaded.
        waitFor(() -> { again.findViewById(R.id.tv_myaccount_withdrawal).performClick();
            return "您目前没有可提现的余额".equals(ShadowToast.getTextOfLatestToast()); });
    }

    private void bindCard(AddBankcardActivity add, String cardNo) throws Exception {
        type(add, R.id.et_addbankcard_cardNo, cardNo);
        // The first tap sends the card number to be looked up.
        add.findViewById(R.id.tv_addbankcard_nextMove).performClick();
        add.findViewById(R.id.tv_addbankcard_nextMove).performClick(); // again before the bank's name is back
        // The confirm step shows once the bank's answer is back; then the phone is typed and the
        // third tap submits.
        waitShown(add, "确认");
        type(add, R.id.et_addbankcard_phoneNum, "13611110001");
        add.findViewById(R.id.tv_addbankcard_nextMove).performClick();
        // Success shows in a dialog, whose button finishes the add screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        latestDialog().findViewById(R.id.tv_addbankcard_success).performClick();
        assertTrue(add.isFinishing());
    }

    /** Worker 2 is not verified: neither the account's add-card prompt nor the safe center lets a card be added. */
    @Test
    public void addCardNeedsRealName() throws Exception {
        login("13900139000", "master456");
        SetFundPasswordActivity set = Robolectric.buildActivity(SetFundPasswordActivity.class).setup().get();
        // The same six digits are typed twice, set and confirm, so the withdrawal gate met below
        // is the card one, not the password one.
        typePassword(set.getWindow().getDecorView(), R.id.secure_changefundpassword_linear, "135790");
        typePassword(set.getWindow().getDecorView(), R.id.secure_changefundpassword_linear, "135790");
        waitToast("资金密码设置成功");

        MyAccountActivity account = fromMine(R.id.tv_mine_account);
        waitFor(() -> { account.findViewById(R.id.tv_myaccount_withdrawal).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); });
        // Drains the account's recorded starts so the check after the tap sees only what that tap
        // started.
        started(account);
        latestDialog().findViewById(R.id.tv_addBankCard_add).performClick();
        assertEquals("请先实名认证", ShadowToast.getTextOfLatestToast());
        assertFalse(started(account).contains("AddBankcardActivity"));

        SafeCenterActivity safe = fromMine(R.id.tv_mine_safeCenter);
        waitShown(safe, "添加");
        // Clears the earlier toast with the same text, so the assertion below only passes on a new
        // one.
        ShadowToast.reset();
        safe.findViewById(R.id.tv_safecenter_bankcardManage).performClick();
        assertEquals("请先实名认证", ShadowToast.getTextOfLatestToast());
        // An empty result means the bank card entry started nothing.
        assertEquals("", started(safe));
    }

    @Test
    public void bills() throws Exception {
        login("13800138000", "master123");
        MyAccountActivity account = fromMine(R.id.tv_mine_account);
        account.findViewById(R.id.relative_myaccount_balanceDetails).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        ActivityController<BalanceDetailActivity> controller = Robolectric.buildActivity(BalanceDetailActivity.class, intent).setup();
        BalanceDetailActivity bills = controller.get();
        RecyclerView list = bills.findViewById(R.id.recycler_balancedetail_details);
        SmartRefreshLayout refresh = bills.findViewById(R.id.smart_balancedetail_refresh);
        // The first page holds 10 bills and a load-more brings the list to 12.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        bills.onLoadmore(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Refresh drops back to the first 10, and the next load-more again gives 12, so refreshing
        // resets the page that load-more asks for.
        bills.onRefresh(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        bills.onLoadmore(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Coming back reloads the first page; the extra idle after the count reaches 10 lets any
        // late answer land before the count is checked again.
        comeBack(controller);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        waitFor(() -> true);
        assertEquals(10, list.getAdapter().getItemCount());

        // one row of each status opens its bill
        String[][] expected = {{"提现中", "-200.00"}, {"已提现", "-300.00"}, {"收入", "D20240501007"}};
        // Each pair is a status and a text that its detail screen must also show: an amount for
        // the two withdrawal statuses, another text for income.
        for (String[] bill : expected) {
            BillDetailActivity detail = openBill(bills, list, bill[0]);
            // The detail screen's text is the failure message, so a failed check shows what the
            // screen held.
            assertTrue(screen(detail), screen(detail).contains(bill[0]) && screen(detail).contains(bill[1]));
        }
    }

    /** A load-more that fails, or finds no network, stops its footer, and the page it missed is the next one asked for. */
    @Test
    public void billsAfterFailedLoads() throws Exception {
        login("13800138000", "master123");
        BalanceDetailActivity bills = Robolectric.buildActivity(BalanceDetailActivity.class).setup().get();
        RecyclerView list = bills.findViewById(R.id.recycler_balancedetail_details);
        // The refresh layout's second child is the footer whose visibility marks a load-more in
        // progress.
        View footer = ((ViewGroup) bills.findViewById(R.id.smart_balancedetail_refresh)).getChildAt(1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        networkFails(true);
        // A large scroll reaches the end of the list and starts a load-more, which shows the
        // footer at once.
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitToast("请检查您的网络");
        // The failed load ends with the network toast and a hidden footer.
        assertEquals(View.GONE, footer.getVisibility());
        networkFails(false);

        // The current network info is kept so it can be put back after the offline case.
        ConnectivityManager connectivity = bills.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Scrolling up and down again reaches the end anew and starts another load-more.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        // Offline, a dialog shows in place of a request and the footer stays hidden.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, footer.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        // Back online the next load-more brings 12, so neither failed attempt moved on the page.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    private static BillDetailActivity openBill(Activity bills, RecyclerView list, String status) throws Exception {
        // Rows are bound only when scrolled into view, so each position is scrolled to and the
        // looper idled before its view holder is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            waitFor(() -> true);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // texts ends each text with a line break, so this only matches a text that ends with
            // the status.
            if (texts(row).contains(status + "\n")) {
                row.performClick();
                return next(bills);
            }
        }
        // Reached when no row of the list shows that status.
        throw new AssertionError("no bill " + status);
    }

    @Test
    public void bankCards() throws Exception {
        login("13800138000", "master123");
        SafeCenterActivity safe = fromMine(R.id.tv_mine_safeCenter);
        // The card count shows once the safe center has loaded.
        waitShown(safe, "1张");
        safe.findViewById(R.id.tv_safecenter_bankcardManage).performClick();
        // Built through a controller from the recorded intent so that comeBack can reload it after
        // a card is added.
        ActivityController<BankcardActivity> controller = Robolectric.buildActivity(BankcardActivity.class,
                shadowOf(safe).getNextStartedActivity()).setup();
        BankcardActivity cards = controller.get();
        waitShown(cards, "尾号2345");
        cards.findViewById(R.id.tv_right).performClick();
        AddBankcardActivity add = next(cards);
        bindCard(add, "6217000000000000001");
        // Coming back reloads the list, which now shows the new card and its bank.
        comeBack(controller);
        waitShown(cards, "尾号0001");
        assertTrue(screen(cards).contains("中国建设银行"));

        RecyclerView list = cards.findViewById(R.id.recycler_bankcard_bankcards);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Unbinding the first card asks for confirmation, then for the fund password in a further
        // dialog.
        row.findViewById(R.id.tv_bankcard_disableBankcard).performClick();
        latestDialog().findViewById(R.id.tv_bankcard_disable).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.security_linear) != null);
        // A wrong password is refused and both cards stay; 123456 then unbinds one and leaves one.
        typePassword(latestDialog(), R.id.security_linear, "000000");
        waitToast("资金密码不正确");
        assertEquals(2, list.getAdapter().getItemCount());
        typePassword(latestDialog(), R.id.security_linear, "123456");
        waitToast("银行卡解绑成功");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void addCardRefusals() throws Exception {
        login("13800138000", "master123");
        AddBankcardActivity add = Robolectric.buildActivity(AddBankcardActivity.class).setup().get();
        // An empty card number is refused before any request is made.
        add.findViewById(R.id.tv_addbankcard_nextMove).performClick();
        assertEquals("请输入您本人的银行卡号", ShadowToast.getTextOfLatestToast());
        // A number the bank lookup rejects gets the unsupported-card toast.
        type(add, R.id.et_addbankcard_cardNo, "9999990000000001");
        add.findViewById(R.id.tv_addbankcard_nextMove).performClick();
        waitToast("您输入的卡号不正确或不支持所属银行，请重新输入");
        // This number passes the lookup, but it is the card this worker already has, ending 2345,
        // so the final step is refused.
        type(add, R.id.et_addbankcard_cardNo, "6222021202000012345");
        add.findViewById(R.id.tv_addbankcard_nextMove).performClick();
        waitShown(add, "确认");
        type(add, R.id.et_addbankcard_phoneNum, "13800138000");
        add.findViewById(R.id.tv_addbankcard_nextMove).performClick();
        waitToast("该银行卡已绑定");
    }

    @Test
    public void withdrawal() throws Exception {
        login("13800138000", "master123");
        MyAccountActivity account = fromMine(R.id.tv_mine_account);
        // The tap is retried until it starts a screen, which it does once the account has loaded.
        waitFor(() -> { account.findViewById(R.id.tv_myaccount_withdrawal).performClick();
            // peekNextStartedActivity leaves the intent recorded, so next can still take it.
            return shadowOf(account).peekNextStartedActivity() != null; });
        WithdrawalActivity withdraw = next(account);
        waitShown(withdraw, "尾号2345");
        EditText money = withdraw.findViewById(R.id.et_withdrawal_money);
        View button = withdraw.findViewById(R.id.tv_withdrawal_withdraw);
        // An empty amount, 0 and a lone point are each refused without a request.
        button.performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        money.setText("0");
        button.performClick();
        assertEquals("提现金额不能为0", ShadowToast.getTextOfLatestToast());
        money.setText("."); // a point can't stand alone
        button.performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        money.setText("2000");
        button.performClick();
        // 2000 is over the 1180.50 available, and the toast shows that limit as 1180.5.
        assertEquals("您最多可提现1180.5", ShadowToast.getTextOfLatestToast());

        // the card chosen in the list is the one withdrawn to
        withdraw.findViewById(R.id.relative_withdrawal_bankcard).performClick();
        Intent pick = shadowOf(withdraw).getNextStartedActivity();
        // The card list is opened for picking, marked by selectBankCard 1.
        assertEquals(1, pick.getIntExtra("selectBankCard", 0));
        BankcardActivity cards = Robolectric.buildActivity(BankcardActivity.class, pick).setup().get();
        RecyclerView list = cards.findViewById(R.id.recycler_bankcard_bankcards);
        waitShown(cards, "尾号2345");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(cards.isFinishing());
        // The picked card is handed back to the withdrawal screen by hand, with the request intent
        // and the list's result code and data.
        shadowOf(withdraw).receiveResult(pick, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertTrue(screen(withdraw).contains("中国工商银行"));

        // a first attempt is dropped; the amount sent is the one of the second
        money.setText("100");
        button.performClick();
        // The dialog shows the amount with two decimals; it is closed and the second amount is the
        // one confirmed.
        assertTrue(texts(latestDialog()).contains("￥100.00"));
        latestDialog().findViewById(R.id.iv_withdrawal_close).performClick();
        money.setText("1180.50");
        button.performClick();
        assertTrue(texts(latestDialog()).contains("￥1180.50"));
        typePassword(latestDialog(), R.id.security_linear, "000000");
        waitToast("资金密码不正确");
        // The wrong password leaves the dialog open; 123456 then sends the withdrawal and the
        // screen finishes.
        typePassword(latestDialog(), R.id.security_linear, "123456");
        waitFor(() -> withdraw.isFinishing());
        WithdrawalSuccessActivity done = next(withdraw);
        assertTrue(screen(done).contains("结果详情"));

        MyAccountActivity after = fromMine(R.id.tv_mine_account);
        waitShown(after, "￥1380.50"); // both amounts show ￥0.00 until the answer arrives
        // The withdrawable amount is now 0.00 while the total stays 1380.50, so the next tap meets
        // the empty-balance toast.
        assertTrue(screen(after).contains("￥0.00"));
        after.findViewById(R.id.tv_myaccount_withdrawal).performClick();
        assertEquals("您目前没有可提现的余额", ShadowToast.getTextOfLatestToast());
        after.findViewById(R.id.relative_myaccount_balanceDetails).performClick();
        BalanceDetailActivity bills = next(after);
        // The bills list now holds the withdrawal of 1180.50.
        waitShown(bills, "-1180.50");
    }

    @Test
    public void safeCenterRoutes() throws Exception {
        login("13800138000", "master123");
        SafeCenterActivity safe = fromMine(R.id.tv_mine_safeCenter);
        waitShown(safe, "13800138000");
        assertTrue(screen(safe).contains("修改") && screen(safe).contains("1张"));
        safe.findViewById(R.id.tv_safecenter_loginPassword).performClick();
        Intent intent = shadowOf(safe).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        // The login password row hands the logged-in phone number to the reset screen as tel.
        assertEquals("13800138000", intent.getStringExtra("tel"));
        safe.findViewById(R.id.tv_safecenter_fundPassword).performClick();
        assertEquals(ResetFundPasswordActivity.class.getName(),
                shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
        safe.findViewById(R.id.tv_safecenter_bankcardManage).performClick();
        assertEquals(BankcardActivity.class.getName(),
                shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
    }

    /** After a network error the rows are dead; coming back with the server up brings them back. */
    @Test
    public void safeCenterAfterNetworkError() throws Exception {
        // With the server stopped before the screen is built, the screen's first request fails.
        server.stop();
        ActivityController<SafeCenterActivity> controller = Robolectric.buildActivity(SafeCenterActivity.class).setup();
        waitToast("请检查您的网络");
        // The new server takes the same port, because serverPort keeps the URL in a system
        // property once it has chosen one.
        server = MasterServer.start(serverPort());
        // The login is made against the restarted server before the screen is brought back.
        login("13800138000", "master123");
        comeBack(controller);
        waitShown(controller.get(), "1张");
        // Drains the starts so the check below sees only the bank card row's.
        started(controller.get());
        controller.get().findViewById(R.id.tv_safecenter_bankcardManage).performClick();
        // Exactly one start, BankcardActivity, shows the row works again.
        assertEquals(BankcardActivity.class.getName() + "\n", started(controller.get()));
    }

    /** Change with the old password, then get it back by SMS; the result unbinds the card (the same hash everywhere). */
    @Test
    public void changeAndGetBackFundPassword() throws Exception {
        login("13800138000", "master123");
        SafeCenterActivity safe = fromMine(R.id.tv_mine_safeCenter);
        waitShown(safe.findViewById(R.id.tv_safecenter_fundPassword), "修改"); // the login password row shows 修改 from the start
        safe.findViewById(R.id.tv_safecenter_fundPassword).performClick();
        ResetFundPasswordActivity reset = next(safe);
        View root = reset.getWindow().getDecorView();
        // A wrong old password shows its message on the screen, not as a toast, so it is waited
        // for with waitShown.
        typePassword(root, R.id.secure_changefundpassword_linear, "000000");
        waitShown(reset, "原密码不正确，请重新输入");
        typePassword(root, R.id.secure_changefundpassword_linear, "123456");
        waitShown(reset, "请输入6位数字新密码");
        typePassword(root, R.id.secure_changefundpassword_linear, "654321");
        typePassword(root, R.id.secure_changefundpassword_linear, "654320");
        // A second entry unlike the first gets the mismatch toast; the first entry is kept and
        // 654321 then sets it.
        assertEquals("两次输入的密码不一致,请重新确认", ShadowToast.getTextOfLatestToast());
        typePassword(root, R.id.secure_changefundpassword_linear, "654321");
        waitToast("资金密码设置成功");
        assertTrue(reset.isFinishing());

        // A fresh change screen is built to reach its forgot-password link.
        ResetFundPasswordActivity forgot = Robolectric.buildActivity(ResetFundPasswordActivity.class).setup().get();
        forgot.findViewById(R.id.tv_changefundpassword_forgetPwd).performClick();
        GetBackFundPasswordActivity getBack = next(forgot);
        assertTrue(screen(getBack).contains("13800138000"));
        // The code is read from what the server prints when the code is asked for.
        String code = smsCode(() -> getBack.findViewById(R.id.tv_getbackfundpassword_getCode).performClick());
        EditText codeEdit = getBack.findViewById(R.id.et_cellCode);
        // Whatever the real code is, the typed one differs from it, so the refusal toast must
        // follow.
        codeEdit.setText(code.equals("000000") ? "111111" : "000000");
        getBack.findViewById(R.id.tv_getbackfundpassword_nextMove).performClick();
        waitToast("验证码不正确");
        codeEdit.setText(code);
        getBack.findViewById(R.id.tv_getbackfundpassword_nextMove).performClick();
        // The new-password part shows once the right code has been accepted.
        View newPwd = getBack.findViewById(R.id.linear_getbackfundpassword_newPwd);
        waitFor(() -> newPwd.getVisibility() == View.VISIBLE);
        typePassword(newPwd, R.id.secure_getbackfundpassword_linear, "246810");
        typePassword(newPwd, R.id.secure_getbackfundpassword_linear, "246810");
        waitToast("资金密码设置成功");

        BankcardActivity cards = Robolectric.buildActivity(BankcardActivity.class).setup().get();
        RecyclerView list = cards.findViewById(R.id.recycler_bankcard_bankcards);
        waitShown(cards, "尾号2345");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_bankcard_disableBankcard).performClick();
        latestDialog().findViewById(R.id.tv_bankcard_disable).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.security_linear) != null);
        // The password set in the change step, 654321, is now refused and the recovered 246810
        // unbinds the card.
        typePassword(latestDialog(), R.id.security_linear, "654321");
        waitToast("资金密码不正确");
        typePassword(latestDialog(), R.id.security_linear, "246810");
        waitToast("银行卡解绑成功");
    }

    @Test
    public void achievements() throws Exception {
        login("13800138000", "master123");
        MyBusinessActivity business = fromMine(R.id.tv_mine_business);
        // The totals load from the server, so one is waited for before the three values are
        // checked.
        waitShown(business, "12单");
        // Each value ends with a line break because texts ends every text with one.
        assertEquals("2单\n", texts(business.findViewById(R.id.tv_mybusiness_missionNums)));
        assertEquals("￥780.00\n", texts(business.findViewById(R.id.tv_mybusiness_income)));
        assertEquals("4.6分\n", texts(business.findViewById(R.id.tv_mybusiness_score)));
    }
}
