/*
 * Service that puts itself in the foreground with a minimum-priority notification when created and
 * at once asks to stop, with onDestroy leaving the foreground and removing the notification. Its
 * static showForegroundNotification is also how LocalService and RemoteService enter the
 * foreground, each with the same notification id.
 */
package com.jalsatro.masterclient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

public class FakeService extends Service{
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification(this);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Every caller passes id 8888, so the services of this app that use it replace one another's
     * notification instead of each adding a new one.
     */
    public static void showForegroundNotification(Service service) {
        // 通过Builder得到Notification对象.
        NotificationManager notificationManager = (NotificationManager) service
                .getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        builder.setContentTitle("I'm running") // 设置通知栏标题
                .setContentText("") // 设置通知栏显示内容
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MIN) // 降低优先级
                .setAutoCancel(true);
        service.startForeground(8888, builder.build());
    }
}
