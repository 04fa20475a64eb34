/*
 * Lists the user's bank cards and, when opened with a nonzero "selectBankCard" extra, returns the
 * tapped card to the caller. onPostStart reads that mode and calls loadBankCards, which posts the
 * user id and token and either creates the adapter or replaces its items. The title bar's right
 * text opens AddBankcardActivity, and onRetry reloads the list. bankCards keeps the list last
 * shown so a tapped position can be mapped back to its card.
 */
package com.jalsatro.masterclient.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.adapter.bankcard.BankcardListAdapter;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.decoration.BottomSpaceDecoration;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.listener.OnItemChildClickListener;
import com.jalsatro.masterclient.listener.OnRetryListener;
import com.jalsatro.masterclient.model.BankcardListInfo;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Description:我的银行卡页
 */

public class BankcardActivity extends BaseActivity implements OnRetryListener, OnItemChildClickListener {

    private RecyclerView recyclerView;
    private BankcardListAdapter adapter;
    // 非0时为选择银行卡模式,点击条目返回所选银行卡
    private int selectMode;
    /**
     * The same list handed to the adapter, so a position from onItemChildClick indexes the card
     * shown at that row.
     */
    private List<BankcardListInfo.BankCardInfo> bankCards;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard);
        initViews();
        initListeners();
    }

    private void initListeners() {
        setRightTextListener(new RightTextClickListener() {
            @Override
            public void onRightTextClick() {
                // Adding a card opens a separate page; this list is reloaded the next time
                // onPostStart runs.
                startActivity(new Intent(BankcardActivity.this, AddBankcardActivity.class));
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_bankcard_bankcards);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 5 dp of space below each card, converted to pixels for this screen's density.
        recyclerView.addItemDecoration(new BottomSpaceDecoration(DensityUtils.dp2px(this, 5.0F)));
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initStatusBar() {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    @Override
    public void initContent() {
        // Sets up the title bar with a right text whose click is handled in initListeners.
        setLeftIconVisible(true);
        setTitleBarBackground(R.color.colorfafafa);
        setTitleColor(getResources().getColor(R.color.color333333));
        setTitle("管理银行卡");
        setRightTextVisible(true);
        setRightText("添加");
    }

    /**
     * 获取银行卡列表
     */
    private void loadBankCards() {
        // With no network only the error dialog is shown; the current list stays as it was.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiHelper.showNetErrorDialog(this);
            return;
        }
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        PostRequest request = OkGo.post(ServerUrls.BANK_CARD_LIST_URL)
                .tag(this)
                .params("userId",userId)
                .params("token",token);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Type type = new TypeToken<BaseResponseData<BankcardListInfo>>() {
                }.getType();
                BaseResponseData<BankcardListInfo> responseData = JsonUtils.parseResponse(response.body(), type);
                if (responseData != null) {
                    boolean success = responseData.isSuccess();
                    if (success) {
                        // The field is replaced before the adapter update so later taps index the
                        // new list.
                        bankCards = responseData.getModel().getBankCardList();
                        if (adapter == null) {
                            // The activity is registered with the adapter twice: through
                            // setDisableListener, and for item taps, which reach onItemChildClick.
                            adapter = new BankcardListAdapter(BankcardActivity.this,bankCards);
                            adapter.setDisableListener(BankcardActivity.this);
                            adapter.setItemClickListener(BankcardActivity.this);
                            recyclerView.setAdapter(adapter);
                        }else{
                            adapter.setItems(bankCards);
                        }
                    } else {
                        // The server message goes to the forced-logout dialog helper and also to a
                        // toast.
                        UiHelper.showForceLogoutDialog(responseData.getMessage(),BankcardActivity.this);
                        ToastUtils.showShort(responseData.getMessage());
                    }
                }
                LogUtils2.log(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showLong("请检查您的网络");
            }
        });
    }

    @Override
    protected void onPostStart() {
        super.onPostStart();
        // Read here rather than in onCreate, so it is taken from the current intent before each
        // load; 0, the default, means plain viewing.
        selectMode = getIntent().getIntExtra("selectBankCard", 0);
        loadBankCards();
    }

    @Override
    public void onRetry() {
        // 重新加载银行卡列表
        loadBankCards();
    }

    @Override
    public void onItemChildClick(RecyclerView.Adapter adapter, View view, int position) {
        // Outside select mode a tap does nothing; in it, the card at that position goes back under
        // "bankCardInfo" with RESULT_OK and the page closes.
        if (selectMode != 0) {
            // 选择模式下返回所选银行卡
            Intent data = new Intent();
            data.putExtra("bankCardInfo",bankCards.get(position));
            setResult(Activity.RESULT_OK,data);
            finish();
        }
    }
}
