// Stand-in for DialogPlus (com.orhanobut.dialogplus.Holder): what a dialog shows as its content.
package com.orhanobut.dialogplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Holder {

    View getView(LayoutInflater inflater, ViewGroup parent);
}
