/*
 * Mirror of LocalService: each start binds LocalService with BIND_IMPORTANT and enters the
 * foreground through FakeService's notification, and its binder reports a service name that
 * LocalService's connection logs. When the binding to LocalService drops, RemoteConnection starts
 * and binds it again; onDestroy unbinds and leaves the foreground.
 */
package com.jalsatro.masterclient.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.jalsatro.masterclient.IServiceIdentity;
import com.jalsatro.masterclient.utils.LogUtils2;

public class RemoteService extends Service {

    private IBinder binder;
    private RemoteConnection connection;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per instance, and the checks keep any existing binder and connection.
        if (binder == null) {
            binder = new IServiceIdentity.Stub() {
                @Override
                public String getServiceName() throws RemoteException {
                    return "RmoteService";
                }
            };
        }

        if (connection == null) {
            connection = new RemoteConnection();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start issues another bindService with the same connection object, so repeated
        // starts do not create new connections.
        bindService(new Intent(RemoteService.this, LocalService.class), connection, Context
                .BIND_IMPORTANT);
        //提升进程优先级
        FakeService.showForegroundNotification(this);
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // then null, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unbindService(connection);
        stopForeground(true);
        super.onDestroy();
    }

    class RemoteConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns a local object in the same process or a proxy to another one;
            // the remote call may throw RemoteException, which is only printed.
            IServiceIdentity serviceIdentity = IServiceIdentity.Stub.asInterface(service);
            try {
                LogUtils2.log(serviceIdentity.getServiceName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Starting LocalService before binding makes its onStartCommand run, and that binds
            // back to this service, so both directions of the pair are restored.
            startService(new Intent(RemoteService.this, LocalService.class));
            bindService(new Intent(RemoteService.this, LocalService.class), connection, Context
                    .BIND_IMPORTANT);
        }
    }
}
