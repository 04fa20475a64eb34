// Stand-in for DialogPlus (com.orhanobut.dialogplus.ViewHolder): content given as a layout resource or a view.
package com.orhanobut.dialogplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder implements Holder {

    private final int viewResourceId;
    private View contentView;

    public ViewHolder(int viewResourceId) {
        this.viewResourceId = viewResourceId;
    }

    public ViewHolder(View contentView) {
        this.viewResourceId = 0;
        this.contentView = contentView;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        if (contentView == null) {
            contentView = inflater.inflate(viewResourceId, parent, false);
        }
        // A view handed in again for a new dialog leaves the dialog that showed it before.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }
}
