/*
 * Base activity that puts every screen inside a shared frame. onCreate sets activity_base, forces
 * portrait, wires the title bar and tints the status bar. A later setContentView call from a
 * subclass inflates that subclass's layout below the title bar row and then calls initContent.
 * Title text passes through Activity.setTitle into onTitleChanged, and the same text is the page
 * name reported to MobclickAgent in onResume and onPause.
 */
package com.jalsatro.masterclient.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsatro.masterclient.R;
import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * Description: Activity基类
 */

public abstract class BaseActivity extends AutoLayoutActivity {

    private LinearLayout titleLayout;
    private RelativeLayout rootLayout;
    private ImageView rightIcon;
    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;
    private TextView leftText;
    protected RelativeLayout backLayout;

    /**
     * Public so a subclass can assign it directly; the right icon's click handler reads it at
     * click time.
     */
    public RightIconClickListener rightIconListener;
    public RightTextClickListener rightTextListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_base);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
        // Views are looked up only after the base layout is set; if a subclass calls
        // setContentView before super.onCreate, rootLayout is still null and its layout is not
        // added, though initContent still runs.
        initTitleBar();
        initStatusBar();
    }

    /**
     * Protected so a subclass can replace the default tint, color55b0ff without translucency.
     */
    protected void initStatusBar() {
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.color55b0ff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both icons and both texts start GONE, so each screen shows only the title until it turns the
     * others on.
     */
    private void initTitleBar() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        titleLayout = (LinearLayout) findViewById(R.id.ll_basetitle);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        titleText = (TextView) findViewById(R.id.tv_title);
        rightText = (TextView) findViewById(R.id.tv_right);
        leftText = (TextView) findViewById(R.id.tv_left);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);

        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightIconListener.onRightIconClick();
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightTextListener.onRightTextClick();
            }
        });

        // The back area finishes the activity only while the left icon is not GONE, so hiding the
        // icon also stops going back from the title bar.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftIcon.getVisibility() != View.GONE) {
                    finish();
                }
            }
        });

        rightIcon.setVisibility(View.GONE);
        leftIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        leftText.setVisibility(View.GONE);
    }

    protected void setRightTextListener(RightTextClickListener textListener) {
        this.rightTextListener = textListener;
    }

    /**
     * The layout is inflated with no parent and added to rl_root with a BELOW rule on
     * ll_basetitle, filling the space under the title bar; initContent follows so subclasses can
     * find their views.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.ll_basetitle);
        if (rootLayout != null) {
            rootLayout.addView(view, params);
        }
        initContent();
    }

    /**
     * 内容布局添加到标题栏下方后调用，用于初始化界面内容
     */
    public abstract void initContent();

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    /**
     * Activity.setTitle/setTitleColor (and setTitleText/setTitleTextColor) end here: show them in tv_title.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleText != null) {
            titleText.setText(title);
            // A color of 0 keeps tv_title's current color, so a plain setTitle does not reset it.
            if (color != 0) {
                titleText.setTextColor(color);
            }
        }
    }

    public void setRightText(CharSequence title) {
        if (rightText != null) {
            rightText.setText(title);
        }
    }

    public void setRightTextVisible(boolean visible) {
        if (rightText != null) {
            if (visible) {
                rightText.setVisibility(View.VISIBLE);
            } else {
                rightText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Showing the icon again leaves backLayout's clickable state as it is.
     */
    public void setLeftIconVisible(boolean visible) {
        if (leftIcon != null) {
            if (visible) {
                leftIcon.setVisibility(View.VISIBLE);
            } else {
                leftIcon.setVisibility(View.GONE);
                backLayout.setClickable(false);
            }
        }
    }

    public void setTitleBarVisible(boolean visible) {
        if (titleLayout != null) {
            if (visible) {
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setTitleBarBackground(int colorRes) {
        if (titleLayout != null) {
            titleLayout.setBackgroundResource(colorRes);
        }
    }

    public void setTitleTextColor(int color) {
        setTitleColor(color);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs after the framework's onStart work, so subclasses get a hook without overriding
        // onStart.
        onPostStart();
    }

    /**
     * 在onStart中调用，子类可重写
     */
    protected void onPostStart() {

    }

    // 友盟SDK需要
    @Override
    protected void onResume() {
        super.onResume();
        // The trimmed title is the page name, so onPageStart here and onPageEnd in onPause match
        // only while the title is unchanged between them.
        MobclickAgent.onPageStart(titleText.getText().toString().trim());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(titleText.getText().toString().trim());
        MobclickAgent.onPause(this);
    }

    public interface RightIconClickListener {
        void onRightIconClick();
    }

    public interface RightTextClickListener {
        void onRightTextClick();
    }


}
