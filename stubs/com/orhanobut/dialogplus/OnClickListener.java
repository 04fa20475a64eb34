// Stand-in for DialogPlus (com.orhanobut.dialogplus.OnClickListener): a click on any view with an id in the content.
package com.orhanobut.dialogplus;

import android.view.View;

public interface OnClickListener {

    void onClick(DialogPlus dialog, View view);
}
