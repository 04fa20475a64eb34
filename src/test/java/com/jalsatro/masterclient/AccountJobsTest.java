/*
 * Drives the account screens end to end under Robolectric: clicks, typed text and captured intents
 * move through login, registration, password reset, settings, feedback and forced logout. Results
 * are checked in toasts, UserSession, views and the server's own state. Standard output is teed
 * before each test and restored after, because the server prints each SMS code there and smsCode
 * reads it back from the copy. Helpers start activities from captured intents, read private fields
 * by reflection and post raw forms to see whether a token is still accepted.
 */
package com.jalsatro.masterclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BannerInfo;
import com.jalsatro.masterclient.ui.activity.AboutUsActivity;
import com.jalsatro.masterclient.ui.activity.BannerH5Acitivity;
import com.jalsatro.masterclient.ui.activity.FeedBackActivity;
import com.jalsatro.masterclient.ui.activity.LoginActivity;
import com.jalsatro.masterclient.ui.activity.MainActivity;
import com.jalsatro.masterclient.ui.activity.ProfessionActivity;
import com.jalsatro.masterclient.ui.activity.RegisterActivity;
import com.jalsatro.masterclient.ui.activity.ResetPasswordActivity;
import com.jalsatro.masterclient.ui.activity.SafeCenterActivity;
import com.jalsatro.masterclient.ui.activity.SysSettingActivity;
import com.jalsatro.masterclient.utils.UiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** log in, register, reset the password, settings, logout, about, feedback, forced logout, titles. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {
    /**
     * The stream in place before the tee, kept so bytes can still be echoed to it and so it can be
     * put back.
     */
    private PrintStream stdout;
    /**
     * A copy of everything printed during one test; each test gets a fresh buffer because JUnit
     * makes a new instance for each.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** The server stand-in "sends" SMS codes by printing them; keep a copy of what is printed. */
    @Before
    public void teeStdout() {
        stdout = System.out;
        // Every byte is echoed to the old stream and also copied into the buffer.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                // Locked because printing can happen on another thread while smsCode reads the
                // buffer.
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
    }

    @After
    public void restoreStdout() {
        // Restoring matters: otherwise the next test would tee on top of this tee and keep copying
        // into a stale buffer.
        System.setOut(stdout);
    }

    /**
     * Polls the printed text until a six-digit code for this number appears and returns the last
     * match, so a newer code for the same number wins; for example, "SMS to 13700137000:
     * verification code 482913" yields 482913.
     */
    private String smsCode(String tel) throws Exception {
        Pattern sms = Pattern.compile("SMS to " + tel + ": verification code (\\d{6})");
        // A one-slot array lets the lambda store the match.
        final String[] code = new String[1];
        waitFor(() -> {
            String out;
            synchronized (printed) {
                out = printed.toString("UTF-8");
            }
            Matcher m = sms.matcher(out);
            while (m.find()) {
                code[0] = m.group(1);
            }
            return code[0] != null;
        });
        return code[0];
    }

    /**
     * Checks that the intent targets the expected class, then builds that activity and runs it
     * through setup, since Robolectric does not start it by itself.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clears recorded toasts first, so an older toast with the same text cannot satisfy the wait.
     */
    private static void toastAfter(Runnable action, String toast) throws Exception {
        ShadowToast.reset();
        action.run();
        waitToast(toast);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Reads a field declared on exactly that class: static when owner is a Class, per-instance
     * otherwise. Inherited fields are not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    /**
     * POSTs the form body (setDoOutput switches the connection to POST) and returns the whole
     * reply, read in one piece with the \A delimiter.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void logInFromHomePrompt() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.tv_home_lrc).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        submitLogin(login, "13800138000", "master123");
        waitFor(login::isFinishing);

        assertTrue(UserSession.isLoggedIn());
        assertEquals(1, UserSession.getUserId());
        assertFalse(UserSession.getToken().isEmpty());
        // The push alias is expected to be this installation's device id.
        assertEquals(UiHelper.getDeviceId(), field(cn.jpush.android.api.JPushInterface.class, "alias"));
        // ListWrapper: home shows the worker's orders, the message tab its messages
        View orders = main.findViewById(R.id.recycler_home_orders);
        waitFor(() -> orders.getVisibility() == View.VISIBLE);
        android.support.v7.widget.RecyclerView messages = main.findViewById(R.id.recycler_message_messages);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() > 0);
        // After login, the logged-out panel of the message tab is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.relative_message_logout).getVisibility());
    }

    @Test
    public void logInFromMessageTabChecksInputAndShowsServerRefusal() throws Exception {
        MainActivity main = startMain();
        showTab(main, 1);
        main.findViewById(R.id.tv_message_login).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        // Each case trips one check, in order: empty phone; ten digits where the pattern needs a 1
        // plus ten more; empty password; five characters, under the minimum of six; then
        // well-formed input that the server refuses.
        toastAfter(() -> submitLogin(login, "", "master123"), "请输入手机号");
        toastAfter(() -> submitLogin(login, "1380013800", "master123"), "请输入正确的手机号");
        toastAfter(() -> submitLogin(login, "13800138000", ""), "请输入密码");
        toastAfter(() -> submitLogin(login, "13800138000", "12345"), "密码长度为6-16位");
        toastAfter(() -> submitLogin(login, "13800138000", "master999"), "手机号或密码错误");
        // A refusal leaves the screen open and nobody logged in.
        assertFalse(login.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_registerNewAccout).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        assertEquals("注册", title(register));

        TextView getCode = register.findViewById(R.id.tv_getCellCode);
        type(register, R.id.et_phone, "13700137000");
        // Requesting a code disables the button.
        toastAfter(getCode::performClick, "验证码发送成功，请注意查收");
        assertFalse(getCode.isEnabled());
        // Read from the printed SMS, so it must come after the request.
        String code = smsCode("13700137000");

        type(register, R.id.et_pwd, "newpass1");
        // A wrong code on purpose: 000000, or 111111 if the real code happens to be 000000, so it
        // always differs.
        type(register, R.id.et_cellCode, code.equals("000000") ? "111111" : "000000");
        View confirm = register.findViewById(R.id.tv_confirm);
        // The agreement is checked before the code is.
        toastAfter(confirm::performClick, "请先阅读并同意用户协议");
        ((CheckBox) register.findViewById(R.id.checkbox_register_agreement)).setChecked(true);
        // With the agreement ticked, the wrong code is now what fails.
        toastAfter(confirm::performClick, "验证码不正确");
        type(register, R.id.et_cellCode, code);
        confirm.performClick();
        waitFor(register::isFinishing);
        Intent profession = shadowOf(register).getNextStartedActivity();
        assertEquals(ProfessionActivity.class.getName(), profession.getComponent().getClassName());
        // A new account gets an id above 2, since ids 1 and 2 belong to the two existing numbers
        // used in these tests.
        assertTrue(profession.getIntExtra("userId", 0) > 2);
        // Registering leads on to ProfessionActivity without logging in.
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void registerAgreementPage() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_register_agreement).performClick();
        BannerH5Acitivity page = next(register, BannerH5Acitivity.class);
        assertEquals("用户注册协议", title(page));
        WebView web = page.findViewById(R.id.web_bannerh5_content);
        // The agreement is a local asset page, not a network URL.
        assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open("agreement.html")) {
            // The asset itself must carry the same heading as the title bar.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("用户注册协议"));
        }
    }

    /**
     * Requests a code, reads it from the printed SMS, fills both password fields and submits; the
     * caller checks the outcome.
     */
    private void resetPassword(ResetPasswordActivity reset, String tel, String pwd1, String pwd2) throws Exception {
        toastAfter(reset.findViewById(R.id.tv_resetpassword_getCode)::performClick, "验证码发送成功，请注意查收");
        type(reset, R.id.et_cellCode, smsCode(tel));
        type(reset, R.id.et_resetpassword_newPassword1, pwd1);
        type(reset, R.id.et_resetpassword_newPassword2, pwd2);
        reset.findViewById(R.id.tv_resetpassword_nextMove).performClick();
    }

    @Test
    public void resetLoginPasswordFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_forgetPassword).performClick();
        ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
        assertEquals("重置密码", title(reset));
        EditText phone = reset.findViewById(R.id.tv_resetpassword_phoneNum);
        // Reached from login, the phone field is editable, unlike when reached from the safe
        // center.
        assertTrue(phone.isEnabled());
        phone.setText("13900139000");

        ShadowToast.reset();
        resetPassword(reset, "13900139000", "changed9", "changed8");
        // changed9 and changed8 differ, so the match check stops the reset.
        waitToast("两次输入的密码不一致");
        type(reset, R.id.et_resetpassword_newPassword2, "changed9");
        // Only the second field is retyped; the earlier code is still in its field.
        toastAfter(reset.findViewById(R.id.tv_resetpassword_nextMove)::performClick, "密码重置成功,请重新登录");
        assertTrue(reset.isFinishing());
        // A successful reset closes the screen and opens login.
        LoginActivity again = next(reset, LoginActivity.class);

        // The former password no longer works.
        toastAfter(() -> submitLogin(again, "13900139000", "master456"), "手机号或密码错误");
        submitLogin(again, "13900139000", "changed9");
        waitFor(again::isFinishing);
        // This number belongs to user 2.
        assertEquals(2, UserSession.getUserId());
    }

    @Test
    public void resetLoginPasswordFromSafeCenterLogsOut() throws Exception {
        login("13800138000", "master123");
        String oldToken = UserSession.getToken();
        MainActivity main = mineTab();
        main.findViewById(R.id.tv_mine_safeCenter).performClick();
        SafeCenterActivity safe = next(main, SafeCenterActivity.class);
        waitShown(safe, "13800138000");
        safe.findViewById(R.id.tv_safecenter_loginPassword).performClick();
        ResetPasswordActivity reset = next(safe, ResetPasswordActivity.class);
        EditText phone = reset.findViewById(R.id.tv_resetpassword_phoneNum);
        assertEquals("13800138000", phone.getText().toString());
        // From the safe center, the logged-in number is filled in and locked.
        assertFalse(phone.isEnabled());

        resetPassword(reset, "13800138000", "master789", "master789");
        waitFor(reset::isFinishing);
        // Changing the password while logged in ends the session and returns the mine tab to its
        // login prompt.
        assertFalse(UserSession.isLoggedIn());
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
        next(reset, LoginActivity.class);
        // the server dropped the old token
        assertTrue(post(ServerUrls.SAFE_CENTER_URL, "userId=1&token=" + oldToken).contains("重新登录"));
    }

    /**
     * Native graphics make Bitmap encode and decode real pixels, which both the PNG written here
     * and the upload's JPEG compression need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sysSettingChangesAvatarOpensAboutAndLogsOut() throws Exception {
        login("13800138000", "master123");
        String token = UserSession.getToken();
        MainActivity main = mineTab();
        main.findViewById(R.id.tv_mine_sysSetting).performClick();
        SysSettingActivity settings = next(main, SysSettingActivity.class);
        assertEquals("设置中心", title(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.relative_syssetting_headPic).getVisibility());

        // a photo in the device's Pictures folder, chosen in the picker
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain 64x64 red PNG in the public Pictures folder gives the picker something to list.
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        settings.findViewById(R.id.iv_syssetting_headPic).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                shadowOf(settings).getNextStartedActivityForResult();
        // Starts the picker from the captured intent; the grid item at position 1 is then selected
        // and confirmed.
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, pick.intent);
        ((GridView) picker.findViewById(R.id.stub_photo_picker_grid)).performItemClick(null, 1, 1);
        picker.findViewById(R.id.stub_photo_picker_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ShadowToast.reset();
        // Robolectric does not pass results back by itself, so the picker's result intent is
        // handed to the settings screen here.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitToast("头像修改成功");
        // Fetches the stored avatar through the head-image URL plus the new picture name kept in
        // the session.
        HttpURLConnection head = (HttpURLConnection) new URL(ServerUrls.WORKER_HEAD_IMG_URL + UserSession.getUserPic()).openConnection();
        assertEquals("image/jpeg", head.getContentType()); // the compressed upload replaced the seeded PNG

        settings.findViewById(R.id.tv_syssetting_aboutus).performClick();
        AboutUsActivity about = next(settings, AboutUsActivity.class);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_aboutus_version)).getText().toString());
        assertEquals("关于我们", title(about));
        about.findViewById(R.id.tv_privacy_policy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        // The privacy link opens a page described by a BannerInfo named 隐私政策.
        assertEquals("隐私政策", ((BannerInfo) privacy.getSerializableExtra("bannerInfo")).getName());

        settings.findViewById(R.id.tv_syssetting_logout).performClick();
        // Logging out has to be confirmed in a custom dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(settings::isFinishing);
        assertFalse(UserSession.isLoggedIn());
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
        // After logout, the server refuses the old token with a re-login message.
        assertTrue(post(ServerUrls.SAFE_CENTER_URL, "userId=1&token=" + token).contains("重新登录"));
    }

    @Test
    public void feedbackFromMineTab() throws Exception {
        login("13800138000", "master123");
        MainActivity main = mineTab();
        main.findViewById(R.id.tv_mine_feedback).performClick();
        FeedBackActivity feedback = next(main, FeedBackActivity.class);
        // titles set with Activity.setTitle/setTitleColor reach the title bar
        TextView title = feedback.findViewById(R.id.tv_title);
        assertEquals("意见反馈", title.getText().toString());
        // The title color set through setTitleColor must match color333333.
        assertEquals(feedback.getResources().getColor(R.color.color333333), title.getCurrentTextColor());
        TextView submit = feedback.findViewById(R.id.tv_right);
        assertEquals("提交", submit.getText().toString());
        TextView count = feedback.findViewById(R.id.tv_feedback_num);
        assertEquals("0", count.getText().toString());

        // Spaces alone count as no comment.
        type(feedback, R.id.et_feedback_feedback, "   ");
        toastAfter(submit::performClick, "请输入评论");
        type(feedback, R.id.et_feedback_feedback, "派单很及时");
        // The counter counts characters: 派单很及时 is five.
        assertEquals("5", count.getText().toString());
        toastAfter(submit::performClick, "反馈成功");
        assertTrue(feedback.isFinishing());
        // Reads the server's feedback list through its private store field.
        List<?> kept = (List<?>) field(field(server, "store"), "feedbacks");
        assertEquals(1, kept.size());
        assertEquals("派单很及时", field(kept.get(0), "comment"));
        // The entry is stored under the logged-in user, id 1.
        assertEquals(1, field(kept.get(0), "userId"));
    }

    @Test
    public void badTokenShowsForceLogoutDialogLeadingToLogin() throws Exception {
        login("13800138000", "master123");
        // Only the saved token is replaced, so the app still counts as logged in, but the server
        // refuses its next request.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_session", Context.MODE_PRIVATE)
                .edit().putString("token", "stale").apply();
        MainActivity main = startMain();
        showTab(main, 1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal message contains 重新登录, so the forced-logout dialog acts on it and has
        // already cleared the session before any click.
        assertEquals("登录已失效，请重新登录", shadowOf(dialog).getMessage().toString());
        assertFalse(UserSession.isLoggedIn());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs main-looper work left by the click before looking for the login screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        next(main, LoginActivity.class);
    }

    /** The safe center closes on the logout event: the dialog stays on it until confirmed. */
    @Test
    public void badTokenOnSafeCenterKeepsTheDialogUntilConfirmed() throws Exception {
        login("13800138000", "master123");
        MainActivity main = mineTab();
        // The token goes stale only after the main screen has loaded, so the first refusal comes
        // from the safe center.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_session", Context.MODE_PRIVATE)
                .edit().putString("token", "stale").apply();
        main.findViewById(R.id.tv_mine_safeCenter).performClick();
        SafeCenterActivity safe = next(main, SafeCenterActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The safe center stays open while the dialog is up, because the logout event is posted
        // only on confirming.
        assertFalse(safe.isFinishing());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Confirming posts the event that closes the safe center, and login opens from it.
        assertTrue(safe.isFinishing());
        next(safe, LoginActivity.class);
    }
}
