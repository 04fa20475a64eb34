// Stand-in for AutoLayout (com.zhy.autolayout.AutoLayoutActivity): here a plain AppCompatActivity, views keep
// the sizes their layouts give.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
