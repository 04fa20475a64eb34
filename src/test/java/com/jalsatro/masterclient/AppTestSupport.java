package com.jalsatro.masterclient;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import stubserver.MasterServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts a fresh server stand-in for each test, on one port that the app's ServerUrls reads. */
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

    @After
    public void stopServer() {
        server.stop();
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
