package com.jalsatro.masterclient;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalsatro.masterclient.global.ProfessionCache;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.ui.activity.LoginActivity;
import com.jalsatro.masterclient.ui.activity.MainActivity;
import com.jalsatro.masterclient.ui.fragment.HomeFragment;
import com.jalsatro.masterclient.ui.fragment.MessageFragment;
import com.jalsatro.masterclient.ui.fragment.MineFragment;
import com.jalsatro.masterclient.ui.fragment.MissionTabFragment;
import com.jalsatro.masterclient.ui.fragment.MissionListFragment;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.MasterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the app's start, its tabs, the message list, the profession cache and the update check. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTestSupport {

    /**
     * The support FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
     * The result is null until the pager has created that page.
     */
    static Fragment tab(MainActivity main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main_container + ":" + position);
    }

    /**
     * Throws NullPointerException if the fragment has no view yet. It returns null until the
     * fragment has set its adapter, which is why callers wait for a non-null result.
     */
    static RecyclerView.Adapter list(Fragment fragment, int id) {
        return ((RecyclerView) fragment.getView().findViewById(id)).getAdapter();
    }

    /** Sets the version the server stand-in announces, as a new release on the server would. */
    static void setServerVersion(MasterServer server, String version) throws Exception {
        // Reaches through the private fields store, then versions, then the first entry's version.
        // A renamed field throws NoSuchFieldException, and an empty versions list throws
        // IndexOutOfBoundsException.
        Field storeField = MasterServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(server);
        Field versions = store.getClass().getDeclaredField("versions");
        versions.setAccessible(true);
        Object seeded = ((List<?>) versions.get(store)).get(0);
        Field field = seeded.getClass().getDeclaredField("version");
        field.setAccessible(true);
        // The write is made while holding the store's monitor, so code that reads the version
        // under that same lock sees the new value.
        synchronized (store) {
            field.set(seeded, version);
        }
    }

    @Test
    public void startsOnHomeWithBannersNotesAndLoginPrompt() throws Exception {
        MainActivity main = startMain();
        HomeFragment home = (HomeFragment) tab(main, 0);
        View root = home.getView();
        ViewFlipper notes = (ViewFlipper) root.findViewById(R.id.flipper_home_ads);
        // The three notes come from the server's answer, so their arrival is awaited before any
        // text is checked.
        waitFor(() -> notes.getChildCount() == 3);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_main_container)).getCurrentItem());
        assertEquals("平台新增防水补漏工种", ((TextView) notes.getChildAt(1)).getText().toString());
        Banner banner = (Banner) root.findViewById(R.id.banner_home_banner);
        // The Banner's first child is its ViewPager, and its adapter count equals the seeded
        // banners, here 2.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertTrue(texts(root).contains("您还未登录，登录后才能接单"));

        // The click is checked through the shadow's next started intent, so LoginActivity is never
        // actually launched.
        root.findViewById(R.id.tv_home_lrc).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabOpensItsFragmentWithTheWorkersLists() throws Exception {
        login("13800138000", "master123");
        MainActivity main = startMain();
        ViewGroup switchers = (ViewGroup) main.findViewById(R.id.linear_main_switchers);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_container);
        Class<?>[] expected = {HomeFragment.class, MessageFragment.class, MissionTabFragment.class,
                MissionTabFragment.class, MineFragment.class};
        // Clicking switcher i must select page i and disable that switcher while its page is
        // current. Pages 2 and 3 are both MissionTabFragment, told apart by their titles.
        for (int i = 0; i < 5; i++) {
            switchers.getChildAt(i).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(expected[i], tab(main, i).getClass());
            assertFalse(switchers.getChildAt(i).isEnabled());
        }
        assertTrue(texts(tab(main, 2).getView()).contains("待抢订单"));
        assertTrue(texts(tab(main, 3).getView()).contains("商家订单"));

        // grab tab: open orders to grab (3 in the seed) and the one grabbed; orders tab: owner / shop orders
        List<Fragment> grab = tab(main, 2).getChildFragmentManager().getFragments();
        List<Fragment> orders = tab(main, 3).getChildFragmentManager().getFragments();
        // Both first pages load over the network, so the counts below are only read once both
        // adapters exist.
        waitFor(() -> list(grab.get(0), R.id.recycler_missionlist_missions) != null
                && list(orders.get(0), R.id.recycler_missionlist_missions) != null);
        assertTrue(grab.get(0) instanceof MissionListFragment && orders.get(0) instanceof MissionListFragment);
        // 3 open orders to grab and 9 owner orders in the seed.
        assertEquals(3, list(grab.get(0), R.id.recycler_missionlist_missions).getItemCount());
        assertEquals(9, list(orders.get(0), R.id.recycler_missionlist_missions).getItemCount());
        ((ViewPager) tab(main, 2).getView().findViewById(R.id.vp_missiontab_pager)).setCurrentItem(1);
        ((ViewPager) tab(main, 3).getView().findViewById(R.id.vp_missiontab_pager)).setCurrentItem(1);
        // Turning each inner pager to page 1 loads the grabbed order and the shop orders: one
        // shows its address, the other holds 6 orders.
        waitFor(() -> list(grab.get(1), R.id.recycler_missionlist_missions) != null
                && list(orders.get(1), R.id.recycler_missionlist_missions) != null);
        assertTrue(texts(grab.get(1).getView()).contains("杭州市拱墅区大关路100号"));
        assertEquals(6, list(orders.get(1), R.id.recycler_missionlist_missions).getItemCount());
    }

    @Test
    public void messageTabListsPullsToRefreshAndLoadsMore() throws Exception {
        login("13800138000", "master123");
        MainActivity main = startMain();
        showTab(main, 1);
        View root = tab(main, 1).getView();
        RecyclerView recycler = (RecyclerView) root.findViewById(R.id.recycler_message_messages);
        waitFor(() -> recycler.getAdapter() != null);
        // The first page holds 10 messages, and the seed has 12, so the next page adds 2.
        assertEquals(10, recycler.getAdapter().getItemCount());

        recycler.scrollBy(0, 100000); // to the end: the next page is loaded
        waitFor(() -> recycler.getAdapter().getItemCount() == 12);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) recycler.getParent(); // inside the SmartRefreshLayout stand-in
        // Back at the top, with the looper idled so the scroll has settled, a downward drag can
        // start a refresh rather than scroll the list.
        recycler.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        int x = swipe.getWidth() / 2;
        // A down at y 10, moves in 40-pixel steps to y 1000, then an up: a drag long enough to
        // pass the refresh trigger.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 1000; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1000, 0));
        assertTrue(swipe.isRefreshing());
        // the spinner's animation ends on a drawn frame, which Robolectric doesn't draw: end it as that frame would
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getAnimation() != null) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
        // A finished refresh replaces the list with the first page alone, so 12 items fall back to
        // 10.
        waitFor(() -> recycler.getAdapter().getItemCount() == 10 && !swipe.isRefreshing());
    }

    /** Failed loads stop their spinner and footer, and the page that failed is the next one asked for. */
    @Test
    public void messageTabAfterFailedLoads() throws Exception {
        login("13800138000", "master123");
        MainActivity main = startMain();
        showTab(main, 1);
        RecyclerView recycler = (RecyclerView) tab(main, 1).getView().findViewById(R.id.recycler_message_messages);
        waitFor(() -> recycler.getAdapter() != null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) recycler.getParent();
        // The load-more footer is the second child of the refresh container.
        View footer = ((ViewGroup) swipe.getParent()).getChildAt(1);
        networkFails(true);
        OrderJobsTest.pull(recycler);
        waitFor(() -> !swipe.isRefreshing());
        recycler.scrollBy(0, 100000);
        // With the network failing, reaching the end shows the footer at once, and it hides when
        // that load fails.
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() == View.GONE);
        networkFails(false);
        // Scrolling away and back to the end triggers load-more again. Reaching 12 shows that the
        // failed second page is requested again rather than skipped.
        recycler.scrollBy(0, -100000);
        recycler.scrollBy(0, 100000);
        waitFor(() -> recycler.getAdapter().getItemCount() == 12);
    }

    /** Turning the phone recreates the main screen in the same process, and only the new one gets events. */
    @Test
    public void mainScreenRecreatedOnAConfigurationChange() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = controller.get();
        controller.recreate(); // the home answer may come before or after: both are fine
        // The note text proves that the recreated activity got its home data, whether the answer
        // came before or after the recreation.
        waitShown(controller.get(), "王师傅刚刚完成了一笔水电维修订单");
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The old instance must have unregistered, or events would still reach a destroyed
        // activity.
        assertFalse(EventBus.getDefault().isRegistered(old));
        assertTrue(EventBus.getDefault().isRegistered(controller.get()));
    }

    @Test
    public void messageTabWithStaleSessionAsksToLogInAgain() throws Exception {
        login("13800138000", "master123");
        MainActivity main = startMain();
        // the same worker logs in on another phone: this session's token goes stale
        new OkHttpClient().newCall(new Request.Builder().url(ServerUrls.LOGIN_URL).post(new FormBody.Builder()
                .add("loginName", "13800138000").add("", "master123").add("userType", "1").build()).build()).execute().close();
        // The message request made with the stale token must fail with a dialog offering 重新登录 and
        // no list. The null adapter shows that no messages were bound.
        showTab(main, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("重新登录"));
        assertNull(((RecyclerView) tab(main, 1).getView().findViewById(R.id.recycler_message_messages)).getAdapter());
    }

    @Test
    public void professionListIsFetchedIntoTheCacheAtStart() throws Exception {
        // The cache is static, so it is cleared first so that only a fetch made by this start can
        // fill it.
        ProfessionCache.setProfessions(null);
        startMain();
        waitFor(() -> ProfessionCache.getProfessions() != null);
        assertEquals(8, ProfessionCache.getProfessions().size());
        assertEquals("水电维修", ProfessionCache.getProfessions().get(0).getWorkTypeName());
    }

    @Test
    public void updateDialogOnlyWhenTheServerVersionDiffers() throws Exception {
        // The absence of a dialog cannot be polled, so the test waits a fixed 1.5 seconds for the
        // version answer before checking.
        startMain();
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(ShadowDialog.getLatestDialog()); // seeded version = the app's version

        // Only the server's announced version changes; a second start then makes the check again
        // and must find a difference.
        setServerVersion(server, "1.1");
        startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("立即更新"));
    }
}
