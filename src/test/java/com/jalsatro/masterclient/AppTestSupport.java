package com.jalsatro.masterclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.blankj.utilcode.util.ActivityUtils;
import com.jalsatro.masterclient.global.ProfessionCache;
import com.lzy.okgo.OkGo;
import com.jalsatro.masterclient.ui.activity.LoginActivity;
import com.jalsatro.masterclient.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import stubserver.MasterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh server stand-in for each test, on one port that the app's ServerUrls reads, and
 * closes the test's screens after it; the steps the job tests share.
 */
public abstract class AppTestSupport {
    private static final String URL_PROPERTY = "masterclient.server.url";

    protected MasterServer server;

    static synchronized int serverPort() throws IOException {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                url = "http://127.0.0.1:" + socket.getLocalPort() + "/";
            }
            System.setProperty(URL_PROPERTY, url);
        }
        return Integer.parseInt(url.replaceAll(".*:(\\d+)/$", "$1"));
    }

    @Before
    public void startServer() throws IOException {
        server = MasterServer.start(serverPort());
    }

    /**
     * Destroys the screens the test left open (newest first), as leaving the app would: none stays
     * subscribed to EventBus or listed as alive for the next test, which shares the static state.
     * The profession list cached in memory goes too, as with a new app process.
     */
    @After
    public void closeScreensAndStopServer() {
        try {
            for (Activity top; (top = ActivityUtils.getTopActivity()) != null; ) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(top);
            }
            ProfessionCache.setProfessions(null);
        } finally {
            networkFails(false);
            server.stop();
        }
    }

    /** Makes the app's requests fail as on a lost connection (true), or go through again (false). */
    public static void networkFails(boolean fails) {
        OkGo.getInstance().setOkHttpClient(!fails ? new OkHttpClient() : new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    throw new IOException("connection lost");
                }).build());
    }

    /** Runs the main looper until the condition holds, as network answers arrive. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Types the login into the login screen and taps its button. */
    public static void submitLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.et_login_phoneNum, phone);
        type(login, R.id.et_login_pwd, password);
        login.findViewById(R.id.tv_login_login).performClick();
    }

    /** Logs a worker in the way a person does, through LoginActivity, which closes once the login succeeds. */
    public static void login(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submitLogin(login, phone, password);
        waitFor(login::isFinishing);
    }

    /** The app's start: the main screen, on its home tab. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the switcher of a tab of the main screen: 0 home, 1 messages, 2 grab, 3 orders, 4 mine. */
    public static void showTab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.linear_main_switchers)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen on its mine tab. */
    public static MainActivity mineTab() {
        MainActivity main = startMain();
        showTab(main, 4);
        return main;
    }

    /** Starts the screen the activity asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return next(from, (Class<T>) Class.forName(intent.getComponent().getClassName()));
    }

    /** Starts the screen the activity asked for last, which must be of that class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts on the activity's screen. */
    public static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static void waitShown(Activity activity, String text) throws Exception {
        waitShown(activity.getWindow().getDecorView(), text);
    }

    public static void waitShown(View view, String text) throws Exception {
        waitFor(() -> texts(view).contains(text));
    }

    /** All the texts shown in a view tree, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
