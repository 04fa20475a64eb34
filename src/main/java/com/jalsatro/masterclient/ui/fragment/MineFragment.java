/*
 * Shows the logged-in user's name, phone and round avatar, or a login prompt when logged out, and
 * sends each entry tap to its page. createView inflates the layout, wires every id in ENTRY_IDS to
 * onClick and registers with EventBus; initData then fills the header from UserSession. The header
 * is refilled on resume when firstLoad is false and on each ListWrapper event, so it follows
 * login, logout and security-master status changes. Apart from settings, a tap by a logged-out
 * user opens the login page.
 */
package com.jalsatro.masterclient.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseFragment;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.ui.activity.FeedBackActivity;
import com.jalsatro.masterclient.ui.activity.JoinSecurityMasterActivity;
import com.jalsatro.masterclient.ui.activity.LoginActivity;
import com.jalsatro.masterclient.ui.activity.MyAccountActivity;
import com.jalsatro.masterclient.ui.activity.MyBusinessActivity;
import com.jalsatro.masterclient.ui.activity.ProfessionSettingEntranceActivity;
import com.jalsatro.masterclient.ui.activity.SafeCenterActivity;
import com.jalsatro.masterclient.ui.activity.SecurityMasterPaid;
import com.jalsatro.masterclient.ui.activity.SecurityMasterPoint;
import com.jalsatro.masterclient.ui.activity.SecurityMasterRefoundActivity;
import com.jalsatro.masterclient.ui.activity.SysSettingActivity;
import com.jalsatro.masterclient.utils.CircleCropTransformation;
import com.jalsatro.masterclient.wrapper.BaseWrapper;
import com.jalsatro.masterclient.wrapper.ListWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：我的
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ImageView headImage;
    private TextView nameText;
    private TextView telText;
    private TextView quitSecurityMasterText;

    /**
     * Every id here must exist in fragment_mine, since createView sets the listener without a null
     * check. The header has no case in onClick, so a tap on it only acts when logged out, by
     * opening login.
     */
    private static final int[] ENTRY_IDS = {R.id.relative_mine_header, R.id.tv_mine_account, R.id.tv_mine_business,
            R.id.tv_mine_safeCenter, R.id.tv_mine_professionSetting, R.id.tv_mine_securityMaster,
            R.id.tv_mine_quitSecurityMaster, R.id.tv_mine_sysSetting, R.id.tv_mine_feedback};

    @Override
    public View createView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_mine, null);
        headImage = (ImageView) rootView.findViewById(R.id.iv_mine_headPic);
        nameText = (TextView) rootView.findViewById(R.id.tv_mine_name);
        telText = (TextView) rootView.findViewById(R.id.tv_mine_tel);
        quitSecurityMasterText = (TextView) rootView.findViewById(R.id.tv_mine_quitSecurityMaster);
        for (int id : ENTRY_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        // Paired with the unregister in onDestroy, so events arrive for as long as the fragment
        // lives, hidden or not.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void initData() {
        if (UserSession.isLoggedIn()) {
            nameText.setText(UserSession.getUserName());
            telText.setText(UserSession.getTel());
            // The avatar URL is the server prefix plus the stored picture name, cropped to a
            // circle, with login_icon shown until it loads.
            Glide.with(activity).load(ServerUrls.WORKER_HEAD_IMG_URL + UserSession.getUserPic())
                    .bitmapTransform(new Transformation[]{new CircleCropTransformation(activity)})
                    .placeholder(R.drawable.login_icon).into(headImage);
            // 订单扣点方式的保障师傅可以申请退还
            int sMaster = UserSession.getSMaster();
            // Example: status 2 or 3 shows the refund entry, while 0 or 1 hides it.
            quitSecurityMasterText.setVisibility(sMaster == 2 || sMaster == 3 ? View.VISIBLE : View.GONE);
        } else {
            // Every field is reset because initData runs again after logout, and the previous
            // user's name, phone and avatar would otherwise stay on screen.
            nameText.setText("登录/注册");
            telText.setText("");
            headImage.setImageResource(R.drawable.login_icon);
            quitSecurityMasterText.setVisibility(View.GONE);
        }
    }

    /**
     * 保障师傅状态：0 未加入，1 已缴保证金，2 订单扣点中，3 扣点已满
     */
    private Class<?> getSecurityMasterPage() {
        // Example: status 1 opens the paid page, 2 and 3 open the points page, and 0 or any other
        // value opens the join page.
        switch (UserSession.getSMaster()) {
            case 1:
                return SecurityMasterPaid.class;
            case 2:
            case 3:
                return SecurityMasterPoint.class;
            default:
                return JoinSecurityMasterActivity.class;
        }
    }

    @Override
    public void onClick(View v) {
        // 设置中心未登录也可进入，其他入口需要登录
        if (v.getId() == R.id.tv_mine_sysSetting) {
            startActivity(new Intent(activity, SysSettingActivity.class));
            return;
        }
        // Taps on any other entry, the header included, end here when logged out.
        if (!UserSession.isLoggedIn()) {
            startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        switch (v.getId()) {
            case R.id.tv_mine_account:
                startActivity(new Intent(activity, MyAccountActivity.class));
                break;
            case R.id.tv_mine_business:
                startActivity(new Intent(activity, MyBusinessActivity.class));
                break;
            case R.id.tv_mine_safeCenter:
                startActivity(new Intent(activity, SafeCenterActivity.class));
                break;
            case R.id.tv_mine_professionSetting:
                startActivity(new Intent(activity, ProfessionSettingEntranceActivity.class));
                break;
            case R.id.tv_mine_securityMaster:
                startActivity(new Intent(activity, getSecurityMasterPage()));
                break;
            case R.id.tv_mine_quitSecurityMaster:
                startActivity(new Intent(activity, SecurityMasterRefoundActivity.class));
                break;
            case R.id.tv_mine_feedback:
                startActivity(new Intent(activity, FeedBackActivity.class));
                break;
            default:
                break;
        }
    }

    // 从其他页面返回时刷新，保障师傅状态可能已改变
    @Override
    public void onResume() {
        super.onResume();
        // Skipped while firstLoad is true; onInvisible sets it back to true each time the fragment
        // is hidden.
        if (!firstLoad) {
            initData();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        firstLoad = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseWrapper wrapper) {
        // Only ListWrapper events refresh the header; other BaseWrapper types are ignored.
        if (wrapper instanceof ListWrapper)
            initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
