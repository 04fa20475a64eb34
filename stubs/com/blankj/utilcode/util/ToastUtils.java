// Stand-in for blankj utilcode (com.blankj.utilcode.util.ToastUtils): real toasts on the main thread, the previous
// one cancelled; setBgColor gives them a coloured background.
package com.blankj.utilcode.util;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Toast toast;
    private static int bgColor = Color.TRANSPARENT;

    private ToastUtils() {
    }

    public static void setBgColor(int backgroundColor) {
        bgColor = backgroundColor;
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        Runnable showing = new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(Utils.getApp(), text, duration);
                // Here a colour swaps in a new white-text view; blankj utilcode tints the toast's
                // own background and keeps its text colour unless setMsgColor is used.
                if (bgColor != Color.TRANSPARENT) {
                    TextView view = new TextView(Utils.getApp());
                    view.setText(text);
                    view.setTextColor(Color.WHITE);
                    view.setGravity(Gravity.CENTER);
                    int padding = (int) (12 * Utils.getApp().getResources().getDisplayMetrics().density);
                    view.setPadding(padding, padding / 2, padding, padding / 2);
                    view.setBackgroundColor(bgColor);
                    toast.setView(view);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showing.run();
        } else {
            HANDLER.post(showing);
        }
    }
}
