// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): its one child is put
// into an android.support.v4.widget.SwipeRefreshLayout, which does pull-to-refresh; when that child, a RecyclerView,
// is scrolled to its end, load-more starts and the footer shows until finishLoadmore(). The default header
// creator is accepted but unused: the pull spinner is SwipeRefreshLayout's.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private static DefaultRefreshFooterCreater footerCreater;

    private final SwipeRefreshLayout swipeRefreshLayout;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private boolean loading;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListener.onRefresh(SmartRefreshLayout.this);
            }
        });
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        footerCreater = creater;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is moved, and it is later cast to RecyclerView, so any other
        // content throws ClassCastException here, whereas SmartRefreshLayout accepts other
        // scrollable views such as ListView or ScrollView.
        View content = getChildAt(0);
        removeView(content);
        swipeRefreshLayout.addView(content, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footer = footerCreater != null ? (View) footerCreater.createRefreshFooter(getContext(), this)
                : new ClassicsFooter(getContext());
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    startLoadmore();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void finishRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    public void finishLoadmore() {
        loading = false;
        footer.setVisibility(GONE);
    }

    private void startLoadmore() {
        if (enableLoadmore && !loading && loadmoreListener != null && !swipeRefreshLayout.isRefreshing()) {
            loading = true;
            footer.setVisibility(VISIBLE);
            loadmoreListener.onLoadmore(this);
        }
    }
}
