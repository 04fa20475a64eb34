/*
 * Displays a single system message. Its title and details come from the serialized MessageInfo
 * passed in the intent under the key "messageInfo", and onPostStart fills the two text views with
 * them.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.model.MessageInfo;

public class SystemMessageDetailActivity extends BaseActivity {

    private TextView titleView,contentView;
    private MessageInfo messageInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemmessagedetail);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_systemmesssagedetail_title);
        contentView = (TextView) findViewById(R.id.tv_systemmessagedetail_content);
    }

    @Override
    public void initContent() {
        // Sets a light title bar with the fixed title "系统消息" and a visible back icon.
        setTitleBarBackground(R.color.colorfafafa);
        setTitle("系统消息");
        setTitleColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
    }

    @Override
    protected void onPostStart() {
        super.onPostStart();
        Intent intent = getIntent();
        // The extra is read in onPostStart, not in onCreate. If it is absent, both views keep
        // whatever text the layout gives them.
        messageInfo = (MessageInfo) intent.getSerializableExtra("messageInfo");
        if(messageInfo!=null){
            titleView.setText(messageInfo.getTitle());
            contentView.setText(messageInfo.getDetails());
        }
    }


}
