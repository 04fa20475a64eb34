/*
 * Collects a text reason and submits a request for a refund of the guarantee deposit. onClick
 * reads the EditText and hands the text to submitRefund, which shows a loading view and posts the
 * request. On a success response it opens the progress screen, sets the session flag to 0 and
 * finishes. A failure shows the server message, and a network error only hides the loading view.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;

import java.lang.reflect.Type;

public class SecurityMasterRefoundActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Its taps are handled by onClick, which sends whatever text the field holds at that moment.
     */
    TextView submitButton;
    EditText refoundEditText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_master_refound);

        initViews();
    }

    private void initViews()
    {
        submitButton=(TextView)findViewById(R.id.layout_master_refound_btn);
        refoundEditText=(EditText)findViewById(R.id.layout_master_refound_editText);

        submitButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        setTitleBarBackground(R.color.colorfafafa);
        setLeftIconVisible(true);
        setTitleText("保障师傅");
        setTitleColor(getResources().getColor(R.color.color333333));
    }

    @Override
    public void onClick(View v)
    {
        if(v==submitButton) {
            // An empty field gives "", so the request is still sent, with an empty content value.
            String refundContent=refoundEditText.getText().toString();
            if(refundContent==null) {
                refundContent="";
            }
            submitRefund(refundContent);
        }
    }

    // 尝试退保证金
    private void submitRefund(final String content) {
        UiHelper.showLoading(this);
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // Posts to the same refund endpoint as SecurityMasterPaid, with the typed content beside
        // userId and token.
        OkGo.<String>post(ServerUrls.GUARANTEE_REFUND_URL)
                .tag(this)
                .params("userId",userId)
                .params("token", token)
                .params("content", content)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Network responses go through the same handler as cached ones.
                        onCacheSuccess(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        // A raw type, so only the success flag and message are checked.
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData responseData = JsonUtils.parseResponse(response.body(), type);

                        // Dismissed before the null check, so the loading view also closes when
                        // parsing fails.
                        UiHelper.dismissLoading();
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                //跳转到保障师傅进度页面，标志位改为0
                                ToastUtils.showShort("成功");
                                // The new screen's onCreate runs after this callback returns, so
                                // it reads the flag already set to 0 and shows the
                                // partial-progress branch.
                                startActivity(new Intent(UMSLEnvelopeBuild.mContext,SecurityMasterPoint.class));
                                UserSession.setSMaster(0);
                                finish();
                            } else {
                                //失败
                                ToastUtils.showShort(responseData.getMessage());
                                // On failure, both a toast and the force-logout dialog carry the
                                // server message.
                                UiHelper.showForceLogoutDialog(responseData.getMessage(), SecurityMasterRefoundActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                        // No request is retried; the reason stays in the field so it can be
                        // submitted again.
                        UiHelper.dismissLoading();
                    }
                });
    }
}
