/*
 * Base fragment that defers initData until its view exists and it is visible to the user, then
 * runs it once per instance. Both setUserVisibleHint and onActivityCreated call lazyLoad, which
 * checks both flags, so either may come first. createView builds the root view once, and it is
 * reused after that.
 */
package com.jalsatro.masterclient.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Description:fragment基类
 */

public abstract class BaseFragment extends Fragment {

    private View rootView;
    protected Context activity;
    private boolean userVisible;
    private boolean viewCreated;
    public boolean firstLoad = true; // 是否第一次加载

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            lazyLoad();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        setHasOptionsMenu(true);

    }

    /**
     * 视图创建完成且页面可见时初始化数据，只在第一次加载时调用
     */
    public abstract void initData();

    /**
     * 创建根view，这里表现为fragment实现该方法，创建一个view后返回其view
     */
    public abstract View createView();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first root view is kept, so createView runs only once even when the view hierarchy
        // is rebuilt.
        if (rootView == null) {
            rootView = createView();
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        lazyLoad();
    }

    /**
     * 当前页面不在最前端
     */
    protected void onInvisible() {

    }

    /**
     * 模拟懒加载
     */
    protected void lazyLoad() {
        // All three flags must hold, and firstLoad is cleared after initData, so when the fragment
        // becomes visible again lazyLoad runs without loading again.
        if (viewCreated && userVisible && firstLoad) {
            initData();
            firstLoad = false;
        }
    }

}
