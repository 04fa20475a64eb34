/*
 * Robolectric tests that drive the profession screens through first profile after login, editing
 * profession settings, service text with case photos, and ID verification, checking toasts, screen
 * text and the intents sent next. A screen started for a result is handled by answer: it builds
 * the requested activity from the captured intent, lets a Consumer act on it, and feeds its result
 * code and data back to the caller. photos and DELETE are such Consumers, for the photo picker and
 * the photo pager. putPictures runs before every test, so the picker always has the same three
 * files to list.
 */
package com.jalsatro.masterclient;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.support.v7.widget.RecyclerView;

import com.jalsatro.masterclient.global.ProfessionCache;
import com.jalsatro.masterclient.ui.activity.LoginActivity;
import com.jalsatro.masterclient.ui.activity.MainActivity;
import com.jalsatro.masterclient.ui.activity.IdConfirmActivity;
import com.jalsatro.masterclient.ui.activity.MyLocationActivity;
import com.jalsatro.masterclient.ui.activity.ProfessionActivity;
import com.jalsatro.masterclient.ui.activity.ProfessionSettingActivity;
import com.jalsatro.masterclient.ui.activity.ProfessionSettingEntranceActivity;
import com.jalsatro.masterclient.ui.activity.ServiceAndCaseActivity;
import com.jalsatro.masterclient.ui.activity.ShowCaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Consumer;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profession and identity jobs: first profile, profession settings, service and cases, ID verification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfessionJobsTest extends AppTestSupport {

    /** A few real images in the device's Pictures folder, for the photo picker. */
    @Before
    public void putPictures() throws Exception {
        // mkdirs comes first because the folder may not exist yet, and FileOutputStream cannot
        // create a file in a missing parent folder.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // One colour per file, so each picture differs; the array length sets how many files are
        // written, here photo0 to photo2.
        int[] colors = {0xFFCC3333, 0xFF33CC33, 0xFF3333CC};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            // Index 1 is written as photo1.jpg and the other two as PNG, so the picker lists both
            // formats; the tests below pick files by these exact names.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "photo" + i + (i == 1 ? ".jpg" : ".png")))) {
                // Quality 90 only affects the JPEG file, because PNG compression is lossless and
                // ignores the quality value.
                bitmap.compress(i == 1 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            }
        }
        // Location permissions are granted up front, so screens that ask for the device position
        // can get it without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Lets the main looper's clock run on, for delayed messages. */
    private static void later(int seconds) {
        // idleFor moves the paused main looper's clock forward and runs each message that falls
        // due; later(2) runs anything posted with a delay of up to 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Taps the view and starts the screen it asks for. */
    private static <T extends Activity> T open(Activity from, int viewId) throws Exception {
        // The loop body is empty because each check pops one queued intent; emptying the queue
        // makes next(from) return the screen this click starts, not an older one.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // forget the screens asked for before
        }
        from.findViewById(viewId).performClick();
        waitFor(() -> true);
        return next(from);
    }

    /** Taps the view, lets the screen it asks for a result do its part, and hands its answer back. */
    private static <T extends Activity> void answer(Activity from, View tap, Class<T> type, Consumer<T> use) throws Exception {
        // Same emptying loop for the for-result queue, so the read after the tap sees only the
        // request this tap made.
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // forget the screens asked for before
        }
        tap.performClick();
        // If the tap asked for no screen, asked is null and the next line fails with a
        // NullPointerException rather than a clean assertion.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        // The screen is built from the very intent the caller sent, so it gets the caller's
        // extras, and setup takes it through create, start and resume.
        T screen = Robolectric.buildActivity(type, asked.intent).setup().get();
        use.accept(screen);
        // Runs only after use has finished its work, so the result code and intent read here are
        // the ones the screen set, and they reach the caller's onActivityResult.
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // 100 ms of looper time lets work the caller posted while handling the result run before
        // the test checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The photo picker's part: taps the named pictures of the Pictures folder, then "完成". */
    private static Consumer<PhotoPickerActivity> photos(String... names) {
        return picker -> {
            GridView grid = (GridView) picker.findViewById(R.id.stub_photo_picker_grid);
            for (String name : names) {
                // Every position is checked for every name, so a name that matches several paths
                // taps each of them, and null items are skipped; matching "/" + name keeps
                // photo0.png from also matching a file such as xphoto0.png.
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    Object path = grid.getAdapter().getItem(i);
                    if (path != null && ((String) path).endsWith("/" + name)) {
                        // Fires the grid's item click listener for that position as a user tap
                        // would; taps follow the order of the names given.
                        grid.performItemClick(null, i, i);
                    }
                }
            }
            // Done is tapped even when no name matched, so the caller still gets whatever result
            // the picker returns.
            picker.findViewById(R.id.stub_photo_picker_done).performClick();
        };
    }

    /**
     * Pager step that taps the delete view of the photo shown; the tests then check the result
     * through a toast, a shorter list or a renewed demand for that photo.
     */
    private static final Consumer<PhotoPagerActivity> DELETE = pager -> pager.findViewById(R.id.stub_photo_pager_delete).performClick();

    private static void upload(Activity from, int viewId, String name) throws Exception {
        // Toasts are cleared first so that waitToast can only match a toast raised by this upload.
        ShadowToast.reset();
        answer(from, from.findViewById(viewId), PhotoPickerActivity.class, photos(name));
        waitToast("上传成功");
    }

    private static void tapAndWaitToast(Activity activity, int viewId, String text) throws Exception {
        // Same reset before the tap, so an identical toast from an earlier step cannot end the
        // wait.
        ShadowToast.reset();
        activity.findViewById(viewId).performClick();
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Opens the slot's profession list and taps the named row. */
    private static void chooseProfession(Activity activity, int slotId, String name) {
        activity.findViewById(slotId).performClick();
        // The slot opens a dialog, and the first ListView found depth-first in its window is taken
        // to be the profession list.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built straight from the adapter rather than read from the laid-out list, so
            // rows off screen are found too; the first row whose text contains name is tapped.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // No row matched, so the test fails with the missing name in the message.
        throw new AssertionError("no profession " + name);
    }

    /** The view of a list row, after laying the list out. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView makes no view holders until it is measured and laid out: 1080 px wide
        // exactly and up to 1920 px tall, so a position below that height has no holder and
        // itemView throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <V> V find(View view, Class<V> type) {
        // Depth-first, pre-order search that returns the first view of the given type, or null;
        // for a view that is not a ViewGroup the loop condition fails at once.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The main screen, once the profession list has arrived, and its mine tab. */
    private static MainActivity mine(ActivityController<MainActivity> mainScreen) throws Exception {
        // The profession dialogs use this cached list, so the helper waits for it before showing
        // tab index 4.
        waitFor(() -> ProfessionCache.getProfessions() != null);
        showTab(mainScreen.get(), 4);
        return mainScreen.get();
    }

    @Test
    public void firstProfile() throws Exception {
        // The main screen is set up with no session in place, so the test expects the
        // profession-settings tap to open LoginActivity first.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mine(mainScreen);
        LoginActivity asked = open(main, R.id.tv_mine_professionSetting);
        // Main is paused and stopped while login is on top, as on a device, so the later restart
        // and resume run main's return path.
        mainScreen.pause().stop();
        submitLogin(asked, "13900139000", "master456");
        waitFor(asked::isFinishing);
        mainScreen.restart().resume();
        waitFor(() -> true);
        // After this login, main is expected to send the account to ProfessionActivity with userId
        // 2.
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfessionActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(2, sent.getIntExtra("userId", 0));

        ProfessionActivity profile = Robolectric.buildActivity(ProfessionActivity.class, sent).setup().get();
        // Two seconds of looper time let delayed messages run before the address text is checked.
        later(2);
        assertTrue(screen(profile).contains("浙江省杭州市滨江区江南大道"));
        chooseProfession(profile, R.id.tv_profession_mainProfession, "水电维修");
        chooseProfession(profile, R.id.tv_profession_secondProfession, "泥瓦工");
        assertTrue(screen(profile).contains("请上传您的水电维修证书"));
        upload(profile, R.id.iv_profession_mainCert, "photo0.png");
        type(profile, R.id.et_profession_wagePerHour, "120");
        tapAndWaitToast(profile, R.id.tv_profession_commitInfo, "工种信息提交成功");
        assertTrue(profile.isFinishing());

        // Empties main's queue so that the assertNull below sees only what the next resume starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started so far
        }
        // A second resume, now that a profile exists, must not start ProfessionActivity again.
        mainScreen.pause().stop().restart().resume();
        waitFor(() -> true);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Profession settings now goes to the entrance screen rather than login; the saved wage
        // 120 is shown with two decimals.
        ProfessionSettingActivity saved = open(open(main, R.id.tv_mine_professionSetting), R.id.tv_professionsettingentrance_setting);
        waitShown(saved, "泥瓦工");
        assertTrue(screen(saved).contains("120.00"));
    }

    /** As after registering: no main profession, a missing certificate, a slot twice, no position yet; an address the geocoder does not know. */
    @Test
    public void firstProfileRefusals() throws Exception {
        // The property is read outside this file; the test later expects its province, city,
        // district and street joined on screen. It is cleared in finally so that later tests do
        // not see it.
        System.setProperty("masterclient.location", "36.0671,120.3826,山东省,青岛市,市南区,香港中路");
        try {
            mine(Robolectric.buildActivity(MainActivity.class).setup());
            ProfessionActivity profile = Robolectric.buildActivity(ProfessionActivity.class,
                    new Intent().putExtra("userId", 2)).setup().get();
            // Before the looper runs on there is no position, so commit is tried with one gap at a
            // time: no main profession, a missing certificate, the same profession in two slots,
            // then no position.
            assertTrue(screen(profile).contains("定位中......"));
            tapAndWaitToast(profile, R.id.tv_profession_commitInfo, "您尚未选择主要工种");
            chooseProfession(profile, R.id.tv_profession_mainProfession, "水电维修");
            tapAndWaitToast(profile, R.id.tv_profession_commitInfo, "您有证书未上传");
            chooseProfession(profile, R.id.tv_profession_secondProfession, "水电维修");
            waitToast("不能选择相同的工种");
            // The next refusal is about position, not a certificate, so the test expects 木工 to
            // need no certificate.
            chooseProfession(profile, R.id.tv_profession_mainProfession, "木工");
            tapAndWaitToast(profile, R.id.tv_profession_commitInfo, "您尚未定位，请检查是否允许定位或者手动填写地址");
            profile.onBackPressed();
            // Back is refused with a prompt while the profile is incomplete, and the screen stays
            // open.
            waitToast("请填写工种信息");
            assertFalse(profile.isFinishing());

            later(2);
            assertTrue(screen(profile).contains("山东省青岛市市南区香港中路"));
            tapAndWaitToast(profile, R.id.tv_profession_commitInfo, "工种信息提交成功");
            // After the profile is saved, looking up this address gives "无结果", and the screen is
            // then expected to start LoginActivity.
            waitFor(() -> ShadowToast.showedToast("无结果"));
            assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("masterclient.location");
        }
    }

    @Test
    public void professionSettings() throws Exception {
        login("13800138000", "master123");
        ProfessionSettingEntranceActivity entrance = open(mine(Robolectric.buildActivity(MainActivity.class).setup()), R.id.tv_mine_professionSetting);
        ProfessionSettingActivity setting = open(entrance, R.id.tv_professionsettingentrance_setting);
        waitShown(setting, "泥瓦工");
        // The newline makes the match end right after the profession name.
        assertTrue(screen(setting).contains("水电维修\n"));
        assertTrue(screen(setting).contains("80.00"));
        assertTrue(screen(setting).contains("浙江省杭州市滨江区江南大道100号"));
        // a second certificate is needed; one whose upload failed does not count
        chooseProfession(setting, R.id.tv_professionsetting_thirdProfession, "家电维修");
        // With the network failing, the certificate upload for the third slot fails, so the slot
        // still counts as missing.
        networkFails(true);
        ShadowToast.reset();
        answer(setting, setting.findViewById(R.id.iv_professionsetting_thirdCert), PhotoPickerActivity.class, photos("photo0.png"));
        waitToast("请检查您的网络");
        networkFails(false);
        ShadowToast.reset();
        setting.findViewById(R.id.tv_right).performClick();
        // The toast is read right after the click with no wait, which shows the refusal is raised
        // before any request is sent.
        assertEquals("您有证书未上传", ShadowToast.getTextOfLatestToast()); // refused before anything is sent
        // Switching the third slot to 木工 removes the demand for its certificate.
        chooseProfession(setting, R.id.tv_professionsetting_thirdProfession, "木工");

        // The address screen refuses to save with no district chosen, then with an empty detail
        // line, and saves once both are given.
        answer(setting, setting.findViewById(R.id.linear_professionsetting_addressDetail), MyLocationActivity.class, place -> {
            place.findViewById(R.id.tv_right).performClick();
            assertEquals("请选择您的地址", ShadowToast.getTextOfLatestToast());
            place.findViewById(R.id.tv_myLocation_selectLocation).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            ((NumberPicker) picker.findViewById(R.id.stub_citypicker_district)).setValue(2);
            picker.findViewById(R.id.stub_citypicker_confirm).performClick();
            place.findViewById(R.id.tv_right).performClick();
            assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
            type(place, R.id.et_myloacation_detailAdress, "文三路1号");
            place.findViewById(R.id.tv_right).performClick();
        });
        assertTrue(screen(setting).contains("浙江省杭州市西湖区文三路1号"));
        // ReflectionHelpers reads the private longitude field; the wait ends once the looked-up
        // position of the new address has set it to 120.13.
        waitFor(() -> (double) ReflectionHelpers.getField(setting, "longitude") == 120.13);
        tapAndWaitToast(setting, R.id.tv_right, "工种信息提交成功");
        assertTrue(setting.isFinishing());

        ProfessionSettingActivity again = open(entrance, R.id.tv_professionsettingentrance_setting);
        waitShown(again, "木工");
        assertTrue(screen(again).contains("浙江省杭州市西湖区文三路1号"));
    }

    @Test
    public void serviceAndCases() throws Exception {
        login("13800138000", "master123");
        ProfessionSettingEntranceActivity entrance = open(mine(Robolectric.buildActivity(MainActivity.class).setup()), R.id.tv_mine_professionSetting);
        ServiceAndCaseActivity service = open(entrance, R.id.tv_professionsettingentrance_case);
        waitShown(service, "十年水电维修经验");
        // Row 0 is the add tile; after two photos are picked the adapter holds three items, the
        // two photos and the tile.
        RecyclerView pics = (RecyclerView) service.findViewById(R.id.recycler_professionsetting_pics);
        answer(service, row(pics, 0), PhotoPickerActivity.class, photos("photo0.png", "photo1.jpg"));
        assertEquals(3, pics.getAdapter().getItemCount());
        type(service, R.id.et_professionsetting_serviceIntro, "水电安装，上门快");
        networkFails(true); // a failed submit keeps both photos and the add tile
        tapAndWaitToast(service, R.id.tv_right, "请检查您的网络");
        assertEquals(3, pics.getAdapter().getItemCount());
        networkFails(false);
        tapAndWaitToast(service, R.id.tv_right, "提交成功");
        assertTrue(service.isFinishing());

        // The case list is expected to hold four photos, the two uploaded here and the two already
        // on the server; deleting row 0 leaves three.
        ShowCaseActivity cases = open(entrance, R.id.tv_professionsettingentrance_caseShow);
        RecyclerView list = (RecyclerView) cases.findViewById(R.id.recycler_showcase_pics);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        answer(cases, row(list, 0), PhotoPagerActivity.class, DELETE);
        waitToast("案例图片删除成功");
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    /** No service text; at most six case photos in all (two are on the server). */
    @Test
    public void serviceAndCaseRefusals() throws Exception {
        login("13800138000", "master123");
        ServiceAndCaseActivity service = Robolectric.buildActivity(ServiceAndCaseActivity.class).setup().get();
        waitShown(service, "十年水电维修经验");
        RecyclerView pics = (RecyclerView) service.findViewById(R.id.recycler_professionsetting_pics);
        // Three picked photos fill positions 0 to 2 and move the add tile to position 3; one more
        // photo moves it to position 4, and with the two on the server that makes six.
        answer(service, row(pics, 0), PhotoPickerActivity.class, photos("photo0.png", "photo1.jpg", "photo2.png"));
        answer(service, row(pics, 3), PhotoPickerActivity.class, photos("photo2.png"));
        row(pics, 4).performClick();
        assertEquals("您的案例图片已经达到6张，如果需要更换请到案例展示中删除部分图片", ShadowToast.getTextOfLatestToast());
        // A single space is refused like an empty intro, so the intro is checked after trimming.
        type(service, R.id.et_professionsetting_serviceIntro, " ");
        tapAndWaitToast(service, R.id.tv_right, "服务介绍不能为空");
    }

    @Test
    public void idVerification() throws Exception {
        login("13900139000", "master456");
        MainActivity main = startMain();
        // The home banner shows that this account is not verified; its tap opens
        // IdConfirmActivity.
        waitShown(main, "您还未实名认证，认证后才能接单");
        IdConfirmActivity confirm = open(main, R.id.tv_home_lrc);
        // Commit demands the front photo, then the back; deleting the front photo in the pager
        // brings back the front demand.
        tapAndWaitToast(confirm, R.id.tv_idconfirm_commit, "请添加身份证正面照");
        upload(confirm, R.id.iv_idconfirm_idCardFront, "photo0.png");
        tapAndWaitToast(confirm, R.id.tv_idconfirm_commit, "请添加身份证反面照");
        upload(confirm, R.id.iv_idconfirm_idCardBack, "photo1.jpg");
        answer(confirm, confirm.findViewById(R.id.iv_idconfirm_idCardFront), PhotoPagerActivity.class, DELETE);
        tapAndWaitToast(confirm, R.id.tv_idconfirm_commit, "请添加身份证正面照");
        upload(confirm, R.id.iv_idconfirm_idCardFront, "photo2.png");
        tapAndWaitToast(confirm, R.id.tv_idconfirm_commit, "上传成功");
        assertTrue(confirm.isFinishing());

        // Logging in again makes main show the in-review banner instead of the not-verified one.
        login("13900139000", "master456");
        waitShown(main, "正在实名认证中，暂不能接单");
    }
}
