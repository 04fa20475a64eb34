/*
 * Robolectric tests that check where message rows, order rows and push notifications lead, each by
 * the class of the intent started next and its mission extra, through assertOpens. push imitates a
 * tapped push notification: it broadcasts the notification-opened action with a JSON extra, and
 * the tests expect the app to open the order given by url. The grab and refund orders are then
 * driven a step further on their own screens, and both grabbing and empty lists are checked for an
 * account that is not verified. The very tall screen qualifier lets long lists lay out more rows
 * at once.
 */
package com.jalsatro.masterclient;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalsatro.masterclient.model.MessageInfo;
import com.jalsatro.masterclient.ui.activity.MainActivity;
import com.jalsatro.masterclient.ui.activity.MissionDetailActivity;
import com.jalsatro.masterclient.ui.activity.PickMissionDetailActivity;
import com.jalsatro.masterclient.ui.activity.RefoundDetailActivity;
import com.jalsatro.masterclient.ui.activity.RefundActivity;
import com.jalsatro.masterclient.ui.activity.SystemMessageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.jalsatro.masterclient.OrderJobsTest.*;
import static org.junit.Assert.assertEquals;

/** Message rows and push notifications open the screen of their order; empty lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp")
public class RoutingJobsTest extends AppTestSupport {

    /**
     * A missing mission extra reads as 0, so this check fails for any intent that carries no order
     * id.
     */
    static void assertOpens(Class<?> screen, int mission, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(mission, intent.getIntExtra("mission", 0));
    }

    @Test
    public void messageRowsOpenTheScreenOfTheirOrder() throws Exception {
        MainActivity main = start("13800138000", "master123");
        showTab(main, 1);
        RecyclerView messages = main.findViewById(R.id.recycler_message_messages);
        click(row(messages, "任务动态", "您有一条新的待抢订单！"), R.id.linear_message_content);
        Intent grab = started();
        assertOpens(PickMissionDetailActivity.class, 2001, grab);
        // A grab order opened from a message row is expected to carry count -1.
        assertEquals(-1, grab.getIntExtra("count", 0));
        click(row(messages, "您有一条新的预约订单"), R.id.linear_message_content);
        assertOpens(MissionDetailActivity.class, 1001, started());
        click(row(messages, "系统消息", "平台服务规范更新"), R.id.linear_message_content);
        Intent system = started();
        assertEquals(SystemMessageDetailActivity.class.getName(), system.getComponent().getClassName());
        assertEquals("平台服务规范更新", ((MessageInfo) system.getSerializableExtra("messageInfo")).getTitle());

        click(row(messages, "您有一条退款订单需要处理！"), R.id.linear_message_content);
        Intent refund = started();
        assertOpens(RefundActivity.class, 1014, refund); // the order, not the message 504
        View screen = decor(open(RefundActivity.class, refund));
        waitShown(screen, "订单号：S20240501014");
        click(screen, R.id.refund_agree_btn);
        inDialog(R.id.tv_confirm, 0, null);
        waitToast("同意退款提交成功！");
        click(screen, R.id.refund_detail_btn);
        View history = decor(open(RefoundDetailActivity.class, started()));
        waitShown(history, "您已同意退款申请");

        // The refunded order 1014 also appears in this list, and its next-move button opens the
        // refund history for that order.
        RecyclerView shop = list(main, 3, 1);
        row(shop, "蒋女士", "已退款", "地址已隐藏").findViewById(R.id.tv_mission_nextMove).performClick();
        assertOpens(RefoundDetailActivity.class, 1014, started());
    }

    static void push(String extra) {
        // The category is the app's package name and the extra is a JSON string with url, type and
        // an optional grab field.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .addCategory("com.jalsatro.masterclient").putExtra("cn.jpush.android.EXTRA", extra));
    }

    @Test
    public void pushesOpenTheirOrderLightTheRedDotsAndAGrabLandsOnTheGrabTab() throws Exception {
        MainActivity main = start("13800138000", "master123");
        View messageDot = main.findViewById(R.id.view_main_redPoint);
        View grabDot = main.findViewById(R.id.view_main_qiang_redPoint);
        // Type 1 with no grab field opens the mission detail screen and lights the message red
        // dot.
        push("{\"url\":\"1005\",\"type\":\"1\"}");
        waitFor(() -> messageDot.getVisibility() == View.VISIBLE);
        assertOpens(MissionDetailActivity.class, 1005, started());
        // Grab "2" sends order 1014 to the refund screen instead.
        push("{\"url\":\"1014\",\"type\":\"1\",\"grab\":\"2\"}");
        waitFor(() -> true);
        assertOpens(RefundActivity.class, 1014, started());

        // Grab "1" opens the grab detail screen and lights the grab red dot.
        push("{\"url\":\"2002\",\"type\":\"1\",\"grab\":\"1\"}");
        waitFor(() -> grabDot.getVisibility() == View.VISIBLE);
        Intent grab = started();
        assertOpens(PickMissionDetailActivity.class, 2002, grab);
        PickMissionDetailActivity pick = open(PickMissionDetailActivity.class, grab);
        View screen = decor(pick);
        waitShown(screen, "朱女士");
        assertEquals(View.GONE, screen.findViewById(R.id.pick_missiondetail_count).getVisibility());
        click(screen, R.id.pick_missiondetail_btn);
        inDialog(R.id.tv_confirmPrice_pick, R.id.et_editPrice_pick, "600");
        waitFor(pick::isFinishing);
        // After a grab at price 600 the detail screen finishes, main moves to page index 2, and
        // the grab dot is hidden again.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_main_container)).getCurrentItem());
        assertEquals(View.GONE, grabDot.getVisibility());
        // The grabbed order is then expected in the grab list with one grab.
        row(list(main, 2, 1), "西溪路525号", "1人抢单");
    }

    @Test
    public void emptyListsShowTheEmptyRowAndAnUnverifiedWorkerCannotGrab() throws Exception {
        MainActivity main = start("13900139000", "master456");
        // With no orders, the list shows a single empty row.
        row(list(main, 3, 1), "暂时没有订单");
        row(list(main, 3, 0), "韩女士", "待确认");
        row(list(main, 2, 0), "江汉路1515号").performClick();
        Intent intent = started();
        while (!intent.getComponent().getClassName().equals(PickMissionDetailActivity.class.getName())) {
            intent = started(); // this worker's profile is not done: the app sent him to fill it in first
        }
        PickMissionDetailActivity pick = open(PickMissionDetailActivity.class, intent);
        View screen = decor(pick);
        waitShown(screen, "杨先生");
        click(screen, R.id.pick_missiondetail_btn);
        inDialog(R.id.tv_confirmPrice_pick, R.id.et_editPrice_pick, "100");
        // The grab is refused with the verification prompt, and the detail screen stays open.
        waitToast("请先完成实名认证");
        assertEquals(false, pick.isFinishing());
    }
}
