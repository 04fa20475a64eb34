/*
 * Handles JPush broadcasts: it reads the extras JSON string, pulls the url, type and grab fields,
 * and first posts an IntWrapper event on the default EventBus for every broadcast. Only when the
 * action is a notification being opened does it go on to start a screen, chosen by type and then
 * by grab, with url parsed as the mission number. Whether the app already shows an activity, as
 * ActivityUtils reports its top activity, decides between starting the target screen directly and
 * starting the app through its launch intent.
 */
package com.jalsatro.masterclient.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.jalsatro.masterclient.wrapper.IntWrapper;
import com.jalsatro.masterclient.ui.activity.MainActivity;
import com.jalsatro.masterclient.ui.activity.MissionDetailActivity;
import com.jalsatro.masterclient.ui.activity.PickMissionDetailActivity;
import com.jalsatro.masterclient.ui.activity.RefundActivity;
import com.jalsatro.masterclient.utils.JsonUtils;

import org.greenrobot.eventbus.EventBus;

public class MyJpushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //获取到广播的extras
        String extras = intent.getStringExtra("cn.jpush.android.EXTRA");
        // All three stay null when extras is empty, which sends the event posting below to the
        // grab-missing branch.
        String url = null, type = null, grab = null;
        if (!TextUtils.isEmpty(extras)) {
            //根据key获取到对应的value
            url = JsonUtils.getJsonField(extras, "url");
            type = JsonUtils.getJsonField(extras, "type");
            grab = JsonUtils.getJsonField(extras, "grab");

        }
        // Runs for every broadcast whatever its action: a missing or empty grab posts
        // IntWrapper(1), grab "1" posts IntWrapper(2), and any other grab value posts nothing.
        if (grab == null || "".equals(grab)) {
            EventBus.getDefault().post(new IntWrapper(1));
        } else {
            if ("1".equals(grab)) {
                EventBus.getDefault().post(new IntWrapper(2));
            }

        }
        // Screens are started only when the user opened the notification; other actions end after
        // the event post.
        if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            if (!TextUtils.isEmpty(extras) && !TextUtils.isEmpty(type)) {
                //如果type为2-返回首页
                if (TextUtils.equals(type, "2")) {
                    // With a top activity present, MainActivity is started with extra
                    // receiver=true; with none, the package's launch intent starts the app from
                    // its entry screen instead.
                    Activity topActivity = ActivityUtils.getTopActivity();
                    if (topActivity != null) {
                        Intent back = new Intent(context, MainActivity.class);
                        // NEW_TASK is required because the activity is started from a receiver's
                        // Context, not from an Activity.
                        back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        back.putExtra("receiver", true);
                        context.startActivity(back);
                    } else {

                        Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage
                                ("com.jalsatro.masterclient");
                        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                .FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(launcherIntent);
                    }
                } else {
                    // Any other type does nothing without a url; the url is then passed to
                    // Integer.valueOf as the mission number, so it must be a decimal integer or
                    // NumberFormatException is thrown out of onReceive.
                    if (!TextUtils.isEmpty(url)) {

                        Activity topActivity = ActivityUtils.getTopActivity();
                        if (topActivity != null) {
                            // grab picks the screen: "1" opens PickMissionDetailActivity with
                            // count -1 and state 0, "2" opens RefundActivity with refund 1,
                            // anything else opens MissionDetailActivity. For example type "1",
                            // grab "2", url "57" opens RefundActivity with mission 57.
                            if ("1".equals(grab)) {
                                Intent pickDetailIntent = new Intent(context, PickMissionDetailActivity.class);
                                pickDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                pickDetailIntent.putExtra("mission", Integer.valueOf(url));

                                pickDetailIntent.putExtra("count", -1);
                                pickDetailIntent.putExtra("state", 0);
                                context.startActivity(pickDetailIntent);
                            } else if ("2".equals(grab)) {
                                Intent refundIntent = new Intent(context, RefundActivity.class);
                                refundIntent.putExtra("mission", Integer.valueOf(url));
                                refundIntent.putExtra("refund", 1);
                                // Unlike the other branches, this one sets no flags on the intent
                                // and starts through ActivityUtils instead of the receiver's
                                // context.
                                ActivityUtils.startActivity(refundIntent);
                            } else {
                                Intent missionDetailIntent = new Intent(context, MissionDetailActivity.class);
                                missionDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                missionDetailIntent.putExtra("mission", Integer.valueOf(url));
                                context.startActivity(missionDetailIntent);
                            }
                        } else {

                            // Same fallback as for type 2: with no top activity, the app is
                            // launched rather than the detail screen.
                            Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage
                                    ("com.jalsatro.masterclient");
                            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                    .FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            context.startActivity(launcherIntent);
                        }


                    }
                }
            }


        }

    }
}
