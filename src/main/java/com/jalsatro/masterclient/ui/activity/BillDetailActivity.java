/*
 * Shows one balance record, passed in by the starting Intent as a Serializable extra under the key
 * "balanceInfo". onCreate inflates the layout and caches the views. onPostStart, a BaseActivity
 * hook, then reads the record and fills those views. The record's status picks the icon, the sign
 * on the amount, the labels and which detail rows are visible. The creation, payment and confirm
 * times and the withdrawal number are written for every record that is present.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.model.BalanceInfo;
import com.jaeger.library.StatusBarUtil;

/**
 * 类描述：账单详情
 */

public class BillDetailActivity extends BaseActivity {

    /**
     * Set from the Intent in onPostStart and stays null until then.
     */
    private BalanceInfo balanceInfo;
    private TextView nameView;
    private ImageView picView;
    private TextView moneyView;
    private TextView statusView;
    private TextView createTimeView;
    private TextView payTimeView;
    private TextView achieveTimeView;
    private TextView orderNoView;
    private LinearLayout payTimeLayout;
    private LinearLayout createTimeLayout;
    private LinearLayout orderNoLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billdetail);
        // The views must be looked up here, because onPostStart writes to every one of these
        // fields.
        initViews();
    }

    private void initViews() {
        picView = (ImageView) findViewById(R.id.iv_billdetail_pic);
        nameView = (TextView) findViewById(R.id.tv_billdetail_name);
        moneyView = (TextView) findViewById(R.id.tv_billdetail_money);
        statusView = (TextView) findViewById(R.id.tv_billdetail_status);
        createTimeView = (TextView) findViewById(R.id.tv_billdetail_createTime);
        payTimeView = (TextView) findViewById(R.id.tv_billdetail_payTime);
        achieveTimeView = (TextView) findViewById(R.id.tv_billdetail_achieveTime);
        orderNoView = (TextView) findViewById(R.id.tv_billdetail_orderNo);

        payTimeLayout = (LinearLayout) findViewById(R.id.linear_billdetail_paytime);
        createTimeLayout = (LinearLayout) findViewById(R.id.linear_billdetail_createTime);
        orderNoLayout = (LinearLayout) findViewById(R.id.linear_billdetail_orderNo);
    }

    @Override
    public void initContent() {
        // Uses the same colour resource as initStatusBar, so the title bar and the status bar
        // match.
        setTitleBarBackground(R.color.colorfafafa);
        setTitleColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
        setTitle("账单详情");
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    @Override
    protected void onPostStart() {
        super.onPostStart();

        Intent intent = getIntent();
        // A missing extra gives null, which skips all filling and leaves every view as the layout
        // defines it.
        balanceInfo = (BalanceInfo) intent.getSerializableExtra("balanceInfo");
        if (balanceInfo != null) {
            int status = balanceInfo.getStatus();
            String payTel = balanceInfo.getPayTel();
            // Status 0 and 1 are withdrawals, shown with a minus sign and the outgoing icon.
            // Status 2 is income, shown with a plus sign and the incoming icon. Any other value
            // sets none of the header views, but the time and number fields below are still
            // filled.
            switch (status) {
                //提现中
                case 0:
                    statusView.setText("提现中");
                    moneyView.setText("-" + balanceInfo.getMoney());
                    picView.setImageResource(R.drawable.out_icon);
                    nameView.setText("提现");

                    // Withdrawals show the creation time row and hide the payment time row. The
                    // order number row is not touched, so it keeps whatever visibility it already
                    // has.
                    payTimeLayout.setVisibility(View.GONE);
                    createTimeLayout.setVisibility(View.VISIBLE);

                    break;
                //已提现
                case 1:
                    statusView.setText("已提现");
                    moneyView.setText("-" + balanceInfo.getMoney());
                    picView.setImageResource(R.drawable.out_icon);
                    nameView.setText("提现");


                    payTimeLayout.setVisibility(View.GONE);
                    createTimeLayout.setVisibility(View.VISIBLE);

                    break;
                //收入或者有奖励
                case 2:


                    String rewardName = balanceInfo.getRewardName();

                    // An empty or null reward name means plain income: the status reads as income
                    // and the payment time and order number rows are shown. Otherwise the reward
                    // name itself becomes the status text, and the time and order number rows are
                    // hidden.
                    if (TextUtils.isEmpty(rewardName)) {
                        statusView.setText("收入");
                        payTimeLayout.setVisibility(View.VISIBLE);
                        createTimeLayout.setVisibility(View.GONE);

                        // Both income branches show the payer's phone in the name slot, not a
                        // fixed label.
                        nameView.setText(payTel);
                        orderNoLayout.setVisibility(View.VISIBLE);

                    } else {

                        statusView.setText(rewardName);

                        payTimeLayout.setVisibility(View.GONE);
                        createTimeLayout.setVisibility(View.GONE);

                        nameView.setText(payTel);
                        orderNoLayout.setVisibility(View.GONE);

                    }


                    // The amount is joined to the sign as plain text, with no number formatting.
                    moneyView.setText("+" + balanceInfo.getMoney());
                    picView.setImageResource(R.drawable.in_icon);


                    break;


            }


            // All four values are written whatever the status, so rows hidden above still hold
            // current text.
            String confirmTime = balanceInfo.getConfirmTime();
            String payTime = balanceInfo.getPayTime();
            String createTime = balanceInfo.getCreateTime();
            String withdrawNo = balanceInfo.getWithdrawNo();
            createTimeView.setText(createTime);
            payTimeView.setText(payTime);
            achieveTimeView.setText(confirmTime);
            orderNoView.setText(withdrawNo);
        }


    }
}
