package com.jalsatro.masterclient.utils;

import android.os.CountDownTimer;
import android.os.SystemClock;
import android.widget.TextView;

/**
 * Description: 获取验证码按钮的倒计时，同一时间只有一个
 */
public class CountDownHelper {

    private static CountDownTimer timer;
    private static TextView textView;
    private static CharSequence originalText;
    private static long interval;
    // SystemClock.elapsedRealtime() at which the countdown ends, 0 when none is running.
    private static long endTime;

    /**
     * The view is disabled and shows the seconds left; at the end it gets its text back and is
     * enabled again.
     */
    public static void startCountDown(TextView view, long millisInFuture, long countDownInterval) {
        cancelCountDown();
        textView = view;
        originalText = view.getText();
        interval = countDownInterval;
        endTime = SystemClock.elapsedRealtime() + millisInFuture;
        view.setEnabled(false);
        startTimer(millisInFuture);
    }

    /**
     * Stops the ticking while the screen is hidden; the end time stays, so the seconds go on.
     */
    public static void pauseCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static void resumeCountDown() {
        if (endTime == 0 || timer != null) {
            return;
        }
        long left = endTime - SystemClock.elapsedRealtime();
        if (left > 0) {
            startTimer(left);
        } else {
            cancelCountDown();
        }
    }

    public static void cancelCountDown() {
        pauseCountDown();
        if (textView != null) {
            textView.setText(originalText);
            textView.setEnabled(true);
        }
        textView = null;
        originalText = null;
        endTime = 0;
    }

    private static void startTimer(long millis) {
        timer = new CountDownTimer(millis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                textView.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                timer = null;
                cancelCountDown();
            }
        };
        timer.start();
    }
}
