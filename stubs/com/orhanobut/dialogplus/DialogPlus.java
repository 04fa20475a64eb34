// Stand-in for DialogPlus (com.orhanobut.dialogplus.DialogPlus) on android.app.Dialog: shows a holder's content
// at the builder's gravity and size; clicks on the content's views with ids go to the OnClickListener.
package com.orhanobut.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

public class DialogPlus {

    private final Dialog dialog;
    private final FrameLayout contentContainer;
    private final int outAnimation;

    DialogPlus(DialogPlusBuilder builder) {
        Context context = builder.context;
        LayoutInflater inflater = LayoutInflater.from(context);
        outAnimation = builder.outAnimation;

        contentContainer = new FrameLayout(context);
        if (builder.contentBackgroundResource != 0) {
            contentContainer.setBackgroundResource(builder.contentBackgroundResource);
        } else {
            contentContainer.setBackgroundColor(Color.WHITE);
        }
        // Only a ListHolder gets a header in this stub; DialogPlus hands the header to every kind
        // of holder.
        if (builder.holder instanceof ListHolder) {
            ((ListHolder) builder.holder).addHeader(inflater.inflate(builder.headerId, contentContainer, false));
            ((ListHolder) builder.holder).setAdapter(builder.adapter);
            ((ListHolder) builder.holder).setOnItemClickListener(this, builder.onItemClickListener);
        }
        View content = builder.holder.getView(inflater, contentContainer);
        contentContainer.addView(content);
        if (builder.onClickListener != null) {
            assignClickListener(content, builder.onClickListener);
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentContainer);
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.cancelable);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(builder.gravity);
        window.setLayout(builder.contentWidth, builder.contentHeight);
        final OnDismissListener onDismissListener = builder.onDismissListener;
        if (onDismissListener != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    onDismissListener.onDismiss(DialogPlus.this);
                }
            });
        }
    }

    public static DialogPlusBuilder newDialog(Context context) {
        return new DialogPlusBuilder(context);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Closes the dialog, after the out animation when one is set. */
    public void dismiss() {
        if (outAnimation == 0) {
            dialog.dismiss();
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(dialog.getContext(), outAnimation);
        contentContainer.startAnimation(animation);
        contentContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, animation.getDuration());
    }

    private void assignClickListener(View view, final OnClickListener listener) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                assignClickListener(group.getChildAt(i), listener);
            }
        }
        // No AdapterView is left out here, though DialogPlus skips them; Android's AdapterView
        // throws when setOnClickListener is called on it.
        if (view.getId() != View.NO_ID) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(DialogPlus.this, v);
                }
            });
        }
    }
}
