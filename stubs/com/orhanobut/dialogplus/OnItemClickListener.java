// Stand-in for DialogPlus (com.orhanobut.dialogplus.OnItemClickListener): a row click in a ListHolder dialog.
package com.orhanobut.dialogplus;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(DialogPlus dialog, Object item, View view, int position);
}
