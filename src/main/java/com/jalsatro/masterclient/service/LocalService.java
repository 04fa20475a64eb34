/*
 * One of a pair of services that bind to each other and restart each other: each start binds
 * RemoteService with BIND_IMPORTANT and enters the foreground through FakeService's notification.
 * Its binder answers getServiceName with its own name, which RemoteService's connection logs when
 * it connects. When the binding to RemoteService drops, LocalConnection starts and binds it again,
 * and onDestroy unbinds and leaves the foreground.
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

public class LocalService extends Service {
    private IBinder binder;
    private LocalConnection connection;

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
                    return "localService";
                }
            };
        }

        if (connection == null) {
            connection = new LocalConnection();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start issues another bindService with the same connection object, so repeated
        // starts do not create new connections.
        bindService(new Intent(LocalService.this, RemoteService.class), connection, Context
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

    class LocalConnection implements ServiceConnection {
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
            // Starting RemoteService before binding makes its onStartCommand run, and that binds
            // back to this service, so both directions of the pair are restored.
            startService(new Intent(LocalService.this, RemoteService.class));
            bindService(new Intent(LocalService.this, RemoteService.class), connection, Context
                    .BIND_IMPORTANT);
        }
    }
}
