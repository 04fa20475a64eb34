// Stand-in for DialogPlus (com.orhanobut.dialogplus.DialogPlusBuilder): the settings of the dialogs it creates.
package com.orhanobut.dialogplus;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class DialogPlusBuilder {

    final Context context;
    Holder holder;
    int headerId;
    BaseAdapter adapter;
    OnItemClickListener onItemClickListener;
    OnClickListener onClickListener;
    OnDismissListener onDismissListener;
    boolean cancelable = true;
    int gravity = Gravity.BOTTOM;
    int contentBackgroundResource;
    int contentWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    int contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    int outAnimation;

    DialogPlusBuilder(Context context) {
        this.context = context;
    }

    public DialogPlusBuilder setContentHolder(Holder holder) {
        this.holder = holder;
        return this;
    }

    public DialogPlusBuilder setHeader(int resourceId) {
        headerId = resourceId;
        return this;
    }

    public DialogPlusBuilder setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public DialogPlusBuilder setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public DialogPlusBuilder setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
        return this;
    }

    public DialogPlusBuilder setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public DialogPlusBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogPlusBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogPlusBuilder setContentBackgroundResource(int resourceId) {
        contentBackgroundResource = resourceId;
        return this;
    }

    public DialogPlusBuilder setContentWidth(int width) {
        contentWidth = width;
        return this;
    }

    public DialogPlusBuilder setContentHeight(int height) {
        contentHeight = height;
        return this;
    }

    public DialogPlusBuilder setOutAnimation(int animResource) {
        outAnimation = animResource;
        return this;
    }

    public DialogPlus create() {
        return new DialogPlus(this);
    }
}
