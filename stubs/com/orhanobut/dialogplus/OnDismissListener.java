// Stand-in for DialogPlus (com.orhanobut.dialogplus.OnDismissListener): told when a dialog has closed.
package com.orhanobut.dialogplus;

public interface OnDismissListener {

    void onDismiss(DialogPlus dialog);
}
