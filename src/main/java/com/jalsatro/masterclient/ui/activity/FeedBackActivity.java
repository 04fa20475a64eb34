/*
 * Collects free-text feedback and posts it to the server. initViews resets a character counter,
 * and initListeners keeps that counter live and turns the title bar's right-hand text into the
 * submit button. On submit, the trimmed text must not be empty. submitFeedback then checks
 * connectivity and posts the session user id, the text and a fixed user type through OkGo. It
 * closes the screen on success and shows the server's message otherwise.
 */
package com.jalsatro.masterclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;

/**
 * 类描述：意见反馈
 */

public class FeedBackActivity extends BaseActivity {

    private EditText feedbackEdit;
    private TextView wordCountView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        // initListeners uses feedbackEdit, so initViews must run first.
        initListeners();
    }

    @Override
    public void initContent() {
        setTitleBarVisible(true);
        setLeftIconVisible(true);
        // The right-hand title text acts as the submit button; its click handler is set in
        // initListeners.
        setRightText("提交");
        setTitle("意见反馈");

        setRightTextVisible(true);
        setTitleBarBackground(R.color.colorfafafa);
        setTitleColor(getResources().getColor(R.color.color333333));

    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }


    private void initViews() {
        feedbackEdit = (EditText) findViewById(R.id.et_feedback_feedback);
        wordCountView = (TextView) findViewById(R.id.tv_feedback_num);

        // Shows zero before any typing, because the watcher only fires when the text changes.
        wordCountView.setText("0");
    }

    private void initListeners() {
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Counts the full untrimmed text, so surrounding spaces are counted even though
                // they are stripped on submit; for "  ab " the counter shows 5 while "ab" is sent.
                wordCountView.setText(s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setRightTextListener(new RightTextClickListener() {
            @Override
            public void onRightTextClick() {
                // Trimming first makes whitespace-only input count as empty, so it gets the prompt
                // toast instead of a request.
                String feedback = feedbackEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(feedback)) {
                    submitFeedback(feedback);
                } else {
                    ToastUtils.showShort("请输入评论");
                }
            }
        });
    }

    private void submitFeedback(String feedback) {
        // When offline, only the network dialog appears and no request is built.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiHelper.showNetErrorDialog(this);
        } else {
            int userId = UserSession.getUserId();
            // Posts as form parameters the session user id, the trimmed comment and the fixed
            // userType "2".
            OkGo.<String>post(ServerUrls.FEEDBACK_SUBMIT_URL)
                    .params("userId", userId)
                    .params("comment", feedback)
                    .params("userType", "2")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                            // The anonymous TypeToken subclass captures the target type that
                            // JsonUtils parses into.
                            Type type = new TypeToken<BaseResponseData>() {
                            }.getType();

                            BaseResponseData baseResponseData = JsonUtils.parseResponse(response.body(), type);
                            // A null parse result shows nothing, so the user stays on the screen
                            // with no message.
                            if (baseResponseData != null) {

                                if (baseResponseData.isSuccess()) {

                                    ToastUtils.showShort("反馈成功");
                                    // The screen closes only on success, so after a failed submit
                                    // the text stays for another try.
                                    finish();

                                } else {
                                    String message = baseResponseData.getMessage();
                                    ToastUtils.showShort(message);

                                }


                            }


                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // Every transport failure gets the same network toast, whatever its
                            // cause.
                            ToastUtils.showLong("请检查您的网络");
                        }
                    });
        }
    }
}
