/*
 * Drives the app's background work under Robolectric against the per-test server: the services the
 * application starts, the two keep-alive services binding each other, the connectivity receiver,
 * the update download through the system download manager, and the JPush receiver's red dots.
 * Robolectric only records the services and activities the app asks to start, so each test builds
 * the recorded one itself and idles the main looper to run posted work. The started, receivers and
 * logs helpers read that recorded state. The two update tests share updateDialog, which sets the
 * server's version so the main screen offers an update.
 */
package com.jalsatro.masterclient;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalsatro.masterclient.receiver.ConnectionChangeReceiver;
import com.jalsatro.masterclient.receiver.MyJpushReceiver;
import com.jalsatro.masterclient.service.DownloadService;
import com.jalsatro.masterclient.service.InitIntentService;
import com.jalsatro.masterclient.service.LocalService;
import com.jalsatro.masterclient.service.RemoteService;
import com.jalsatro.masterclient.ui.activity.MainActivity;
import com.jalsatro.masterclient.utils.UiHelper;
import com.karumi.dexter.DexterActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** what the application starts in the background, the network receiver, the update download, JPush. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AppTestSupport {

    /**
     * The test's Robolectric application; its shadow keeps every service and activity start asked
     * for during the test, which started and the assertions below read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The service intent the app started for that class (Robolectric records it; it runs none itself). */
    private Intent started(Class<?> service) {
        // Returns the first recorded intent for the class in the order the starts were made, so a
        // test that needs a later start must clear the list first, as the keep-alive test does.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        // Failing here, rather than returning null, turns a service the app never started into an
        // assertion message that names it.
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /**
     * Lists the receiver class names the package manager resolves for the intent, so a test can
     * check a receiver is registered for a broadcast before sending it.
     */
    private List<String> receivers(Intent intent) {
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    /**
     * Collects the messages logged under the MasterClient tag; the keep-alive test polls these to
     * learn that each service's start path has run.
     */
    private List<String> logs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MasterClient")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void initServiceSetsUpOkGoAtStart() throws Exception {
        // The application asked for InitIntentService with the INIT action when it started, and
        // that recorded intent is the one replayed here.
        Intent init = started(InitIntentService.class);
        assertEquals("INIT", init.getAction());
        // startCommand with start id 1 only hands the intent to the worker thread, so OkGo cannot
        // be checked as soon as it returns.
        ServiceController<InitIntentService> service = Robolectric.buildService(InitIntentService.class, init)
                .create().startCommand(0, 1); // its work runs on the IntentService's own thread
        // The IntentService stops itself with the id of the start it finished, so a stop-self id
        // of 1 marks the setup work done; waitFor gives up after ten seconds.
        waitFor(() -> shadowOf(service.get()).getStopSelfId() == 1);
        // The finally puts a plain client back even when an assertion fails, because OkGo's
        // instance is static and outlives this test.
        try {
            OkHttpClient client = OkGo.getInstance().getOkHttpClient();
            // Both timeouts are read in milliseconds: 60000 is one minute for reading and for
            // connecting.
            assertEquals(60000, client.readTimeoutMillis());
            assertEquals(60000, client.connectTimeoutMillis());
            assertTrue(client.cookieJar() instanceof CookieJarImpl);
            assertEquals(3, OkGo.getInstance().getRetryCount());
        } finally {
            OkGo.getInstance().setOkHttpClient(new OkHttpClient()); // this app's context goes with the test
        }
    }

    /** The remote service lives in its own process: its binder reaches LocalService through transactions. */
    private static IBinder crossProcess(IBinder binder) {
        // The new Binder has no local interface attached, so an AIDL asInterface call on it builds
        // a proxy and LocalService has to go through transact, as across processes.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passes code, data, reply and flags through unchanged and returns the remote
                // binder's result.
                return binder.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void keepAliveServicesBindEachOtherAndRestartTheDroppedOne() throws Exception {
        // Both services are built from the intents the application recorded at start; create only
        // runs onCreate, before the bindings below are registered.
        ServiceController<LocalService> local = Robolectric.buildService(LocalService.class, started(LocalService.class)).create();
        ServiceController<RemoteService> remote = Robolectric.buildService(RemoteService.class, started(RemoteService.class)).create();
        Intent toRemote = new Intent(app, RemoteService.class);
        Intent toLocal = new Intent(app, LocalService.class);
        // Robolectric answers a bindService for this intent with the binder registered here: the
        // remote side gets the forwarding wrapper, the local side hands over its own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(toRemote, toRemote.getComponent(),
                crossProcess(remote.get().onBind(toRemote)));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(toLocal, toLocal.getComponent(),
                local.get().onBind(toLocal));
        // The start commands are where the services bind each other and go to the foreground; the
        // wait below ends when both have logged.
        local.startCommand(0, 1);
        remote.startCommand(0, 1);
        // The two messages are matched exactly as the services write them.
        waitFor(() -> logs().containsAll(Arrays.asList("RmoteService", "localService")));

        Notification notification = shadowOf(local.get()).getLastForegroundNotification();
        // Both services post their foreground notification with id 8888; only the local one's
        // title is checked.
        assertEquals(8888, shadowOf(local.get()).getLastForegroundNotificationId());
        assertEquals("I'm running", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(8888, shadowOf(remote.get()).getLastForegroundNotificationId());

        // the remote process dies: LocalService starts it again and binds it anew
        shadowOf(app).clearStartedServices();
        // Clearing the recorded starts and the log first means the assertion and the wait below
        // can only be met by what the disconnect sets off.
        ShadowLog.clear();
        // The connection list is copied before the loop because the callback binds again, which
        // can change the list while it is being walked.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            // Only connections declared inside LocalService get the disconnect, as when the remote
            // process dies while the local one lives.
            if (connection.getClass().getEnclosingClass() == LocalService.class) {
                connection.onServiceDisconnected(toRemote.getComponent());
            }
        }
        // getNextStartedService takes the first service started since the clear, which must be
        // RemoteService.
        assertEquals(RemoteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitFor(() -> logs().contains("RmoteService"));
    }

    @Test
    public void lostNetworkDismissesTheLoadingDialog() throws Exception {
        // The receiver must be registered for the system's connectivity broadcast, which is the
        // one the test sends below.
        assertTrue(receivers(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).contains(ConnectionChangeReceiver.class.getName()));
        MainActivity main = startMain();
        UiHelper.showLoading(main); // as a screen does while its request runs
        // Kept so its state can be read after each broadcast, since later dialogs would replace
        // the latest one.
        Dialog loading = ShadowDialog.getLatestDialog();

        // The first broadcast goes out with Robolectric's default active network, which reports a
        // connection.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.isShowing()); // still connected

        // A null active network is how the receiver is made to see no connection at all.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
    }

    private Dialog updateDialog() throws Exception {
        // The server reports version 1.1 and the main screen's version check, answered over the
        // network, shows the update dialog, so the dialog is waited for.
        StartJobsTest.setServerVersion(server, "1.1");
        startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateConfirmDownloadsTheServersFileAndOpensTheInstaller() throws Exception {
        // With both storage permissions granted up front no permission screen comes between the
        // confirm tap and the download service start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        updateDialog().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = started(DownloadService.class);
        // The download URL has to point at this test's server, compared by port because every test
        // server takes the same shared port.
        assertEquals(server.getPort(), android.net.Uri.parse(start.getStringExtra("downloadUrl")).getPort());
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start)
                .create().startCommand(0, 1).startCommand(0, 2); // the update tapped twice

        // the system's download manager (which Robolectric only records) fetches the file from the server
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // Each of the two start commands queued a request with the download manager.
        assertEquals(2, downloads.getRequestCount());
        // Request ids are not known in advance; counting up from 0 finds the lowest recorded id,
        // the request whose completion is announced below.
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = downloads.getRequest(id);
        byte[] apk;
        // The test fetches the URL itself with a fresh client, doing the download manager's job,
        // and keeps the bytes to compare with what the installer opens.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(shadowOf(request).getUri().toString()).build()).execute()) {
            assertEquals(200, response.code());
            apk = response.body().bytes();
        }
        // The bytes go to the request's destination, with its folders made first, so the file is
        // where the app looks for it on completion.
        File target = new File(shadowOf(request).getDestination().getPath());
        target.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(apk);
        }
        // Announces the finished download for that id as the system does; idling the looper lets
        // the app's handler run and start the installer.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reading through the content resolver checks that the installer's URI resolves to the
        // downloaded file; one read is expected to return all apk.length bytes, which must match.
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            byte[] read = new byte[apk.length];
            assertEquals(apk.length, in.read(read));
            assertArrayEquals(apk, read);
        }
        assertNull(shadowOf(app).getNextStartedActivity()); // one installer, not one a tap
        // The service has stopped itself by the end of the download.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** The system restarts the sticky service without its intent: it stops instead of crashing. */
    @Test
    public void downloadRestartedWithoutItsIntentStops() {
        // Built without any intent, as a sticky restart delivers none.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // onStartCommand is called directly with a null intent; it must answer START_NOT_STICKY,
        // so the system does not restart it again, and stop itself.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void updateWithStorageDeniedToastsAndDownloadsNothing() throws Exception {
        // No permissions are granted in this test, so confirming the update goes through Dexter,
        // which starts its own activity to ask for them.
        updateDialog().findViewById(R.id.tv_confirm).performClick();
        Intent dexter = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        // DexterActivity is built from the recorded intent so that its permission request is
        // actually made and can be answered.
        DexterActivity ask = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        // Answers with the request code and permissions it asked for, each one denied, one result
        // for each of the two storage permissions.
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The toast telling the worker that storage permission is needed is the only outcome of
        // the refusal.
        assertEquals("需要授予存储权限，否则无法更新", ShadowToast.getTextOfLatestToast());
        // Every recorded service start is checked; none may be DownloadService.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            assertFalse(intent.getComponent().getClassName().equals(DownloadService.class.getName()));
        }
    }

    @Test
    public void jpushReceiverIsRegisteredAndShowsTheRedDots() throws Exception {
        // Both JPush actions carry the app's package name as a category, which is what the
        // receiver query below matches against.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").addCategory(app.getPackageName());
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName());
        assertTrue(receivers(push).contains(MyJpushReceiver.class.getName()));
        assertTrue(receivers(opened).contains(MyJpushReceiver.class.getName()));
        MainActivity main = startMain();
        // A payload with type 1 lights only the messages dot; the grab dot stays hidden.
        app.sendBroadcast(new Intent(push).putExtra("cn.jpush.android.EXTRA", "{\"type\":\"1\",\"url\":\"1002\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.view_main_redPoint).isShown());
        assertFalse(main.findViewById(R.id.view_main_qiang_redPoint).isShown());

        // A payload with a grab field lights the grab dot.
        app.sendBroadcast(new Intent(push).putExtra("cn.jpush.android.EXTRA", "{\"grab\":\"1\",\"url\":\"2001\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.view_main_qiang_redPoint).isShown());
        // Switching to tab 2, the grab tab, clears that dot.
        showTab(main, 2);
        assertFalse(main.findViewById(R.id.view_main_qiang_redPoint).isShown());
    }
}
