/*
 * Paged list host: the constructor inflates the layout and asks the delegate for page 1, and the
 * delegate answers through loadDone with that page's cell views, which are appended to the column
 * container. In pull mode a bounded scroll view also pages automatically at the bottom, and a pull
 * header reloads page 1; otherwise only the content block of the layout is kept and paging goes
 * through the load-more text. isHeadPushRefresh is cleared by loadData and set again by loadDone,
 * so it marks a request in flight and blocks auto-paging and pull interception meanwhile.
 */
package com.garderio.wxjz.views.self;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garderio.wxjz.R;

import calreno.android.base.view.SelfBoundScrollView;
import calreno.android.base.view.SelfColumnLinearLayout;
import calreno.android.base.view.SelfDragFrameLayout;
import calreno.android.base.view.SelfPullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载列表数据
 */
public class ListDataView extends FrameLayout implements View.OnClickListener {
    private LoadDataDelegate dataDelegate;
    /**
     * Number of the last page handed to loadDone; nextPage and auto-paging request page + 1.
     */
    private int page;
    private TextView tvLoadMore;
    private SelfPullRefreshLayout selfPullRefreshLayout;
    private List<View> needRefreshViews = new ArrayList<View>();
    private SelfColumnLinearLayout sclDataContainer;
    //用于标示是否可以重新刷新
    private boolean isHeadPushRefresh = true;

    private SelfBoundScrollView scrollViewData;

    //用于标示是否已加载完全部数据
    private boolean isLoadDone;
    //是否加载更多
    private boolean isDoLoadMore = true;

    public ListDataView(Context context, final LoadDataDelegate delegate, boolean isPullPush) {
        super(context);
        this.dataDelegate = delegate;


        if (isPullPush) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.view_list_data, this);


            //自带滚动的ScrollView
            scrollViewData = (SelfBoundScrollView) findViewById(R.id.selfBoundScrollView);
            scrollViewData.setPullTop(false);
            scrollViewData.setPullBottom(false);
            scrollViewData.setRefreshViewsStateOnScroll(needRefreshViews);
            scrollViewData.setScrollChange(new SelfBoundScrollView.ScrollChange() {
                @Override
                public void onScrollChanged(int x, int y, int oldX, int oldY) {
                    // Bottom is reached when scrollY equals content height minus view height, for
                    // example 1500 - 800 = 700, or when the content is shorter than the view and
                    // cannot scroll at all; paging also needs more data and no request in flight.
                    if ((scrollViewData.getScrollY() == scrollViewData.getContentView().getHeight() - scrollViewData.getHeight() || scrollViewData.getContentView().getHeight() < scrollViewData.getHeight())
                            && !isLoadDone && isHeadPushRefresh) {
                        //滚动到底部，加载下一页
                        loadData(page + 1);

                    }
                }
            });


            selfPullRefreshLayout = (SelfPullRefreshLayout) findViewById(R.id.selfPullRefreshLayout);
            selfPullRefreshLayout.getPullRefreshContent().setInterceptTouchListener(new SelfDragFrameLayout.onInterceptTouchListener() {


                @Override
                public boolean isIntercept() {
                    // The pull gesture is taken over only when the list is scrolled to its very
                    // top and no load is running.
                    return (scrollViewData.getScrollY() == 0) && isHeadPushRefresh;
                }

            });
            selfPullRefreshLayout.setPullRefresh(new SelfPullRefreshLayout.SimplePullRefresh() {
                @Override
                public void startRefresh() {
                    loadData(1);
                }
            });


        } else {

            final LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a root and the content block detached from its inflated parent,
            // because a view that still has a parent cannot be added here; scrollViewData and
            // selfPullRefreshLayout stay null in this mode.
            final View view = inflater.inflate(R.layout.view_list_data, null);
            View llContent = view.findViewById(R.id.llContent);
            ViewGroup parent = (ViewGroup) llContent.getParent();
            parent.removeAllViews();

            this.addView(llContent);
        }

        // Found through this view in both modes, since the kept content holds the load-more text
        // and the container.
        tvLoadMore = (TextView) findViewById(R.id.tvLoadMore);
        tvLoadMore.setOnClickListener(this);



        sclDataContainer = (SelfColumnLinearLayout) findViewById(R.id.sclDataContainer);



        // The delegate is called while the constructor is still running, so it must cope with a
        // view that is not yet attached.
        loadData(1);


    }


    public void loadData(int page) {
        // Stays unclickable until loadDone re-enables it, which keeps a second tap from requesting
        // the same page twice.
        tvLoadMore.setClickable(false);
        findViewById(R.id.pbWaiting).setVisibility(VISIBLE);


        tvLoadMore.setText("加载数据中…");
        isHeadPushRefresh = false;
        // The delegate is expected to answer with loadDone on this view; if it never does,
        // isHeadPushRefresh stays false and paging and pulling remain blocked.
        dataDelegate.loadData(page, this);


    }

    public void loadDone(int page, int totalPage, List<View> datas) {
        findViewById(R.id.pbWaiting).setVisibility(GONE);
        // A null list means the load failed: auto-paging stops and the text stays unclickable,
        // though page is still recorded below.
        if (datas == null) {
            tvLoadMore.setText("发生错误");
            isLoadDone=true;
        } else {
            isLoadDone=false;
            tvLoadMore.setText("加载更多");
            tvLoadMore.setClickable(true);
            // More pages are offered only when this page came back full, not last, and load-more
            // is enabled; with 8 items, or with page equal to totalPage, the text is hidden and
            // auto-paging stops.
            if (datas.size() >= 10 && page != totalPage&&isDoLoadMore) {
                tvLoadMore.setVisibility(VISIBLE);
            } else {
                tvLoadMore.setVisibility(GONE);
                isLoadDone=true;
            }

            // Page 1 or 0 replaces the list instead of appending, which is how a pull refresh
            // clears old cells.
            if (page == 1 | page == 0) {
                sclDataContainer.removeAllCells();

                // An empty first page reuses the load-more text as a visible, unclickable
                // empty-list message.
                if (datas.size() == 0) {
                    tvLoadMore.setText("暂无数据");
                    tvLoadMore.setClickable(false);
                    tvLoadMore.setVisibility(VISIBLE);

                }
            }

            for (View cell : datas) {
                sclDataContainer.addCell(cell);
            }
        }
        this.page = page;
        if (selfPullRefreshLayout != null) {
            selfPullRefreshLayout.refreshDone();
        }

        // Reopens auto-paging and pull interception once results, or an error, have been handled.
        isHeadPushRefresh = true;

    }

    public void nextPage() {
        loadData(page + 1);
    }

    public void setContainerBackground(int colorResources) {
        // Without pull mode there is no scroll view: the list itself holds the content.
        (scrollViewData != null ? scrollViewData : this).setBackgroundColor(colorResources);
    }


    public int indexOf(View view) {
        return sclDataContainer.indexOfCell(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLoadMore:
                nextPage();
                break;
        }
    }

    public LoadDataDelegate getDataDelegate() {
        return dataDelegate;
    }

    public void setDataDelegate(LoadDataDelegate dataDelegate) {
        this.dataDelegate = dataDelegate;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public TextView getTvLoadMore() {
        return tvLoadMore;
    }

    public void setTvLoadMore(TextView tvLoadMore) {
        this.tvLoadMore = tvLoadMore;
    }

    public SelfPullRefreshLayout getSelfPullRefreshLayout() {
        return selfPullRefreshLayout;
    }

    public void setSelfPullRefreshLayout(SelfPullRefreshLayout selfPullRefreshLayout) {
        this.selfPullRefreshLayout = selfPullRefreshLayout;
    }

    public List<View> getNeedRefreshViews() {
        return needRefreshViews;
    }

    public void setNeedRefreshViews(List<View> needRefreshViews) {
        this.needRefreshViews = needRefreshViews;
    }

    public SelfColumnLinearLayout getSclDataContainer() {
        return sclDataContainer;
    }

    public void setSclDataContainer(SelfColumnLinearLayout sclDataContainer) {
        this.sclDataContainer = sclDataContainer;
    }

    public boolean isHeadPushRefresh() {
        return isHeadPushRefresh;
    }

    public void setHeadPushRefresh(boolean isHeadPushRefresh) {
        this.isHeadPushRefresh = isHeadPushRefresh;
    }

    public boolean isLoadDone() {
        return isLoadDone;
    }

    public void setLoadDone(boolean isLoadDone) {
        this.isLoadDone = isLoadDone;
    }

    public SelfBoundScrollView getScrollViewData() {
        return scrollViewData;
    }

    public void setScrollViewData(SelfBoundScrollView scrollViewData) {
        this.scrollViewData = scrollViewData;
    }

    public boolean isDoLoadMore() {
        return isDoLoadMore;
    }

    public void setDoLoadMore(boolean isDoLoadMore) {
        this.isDoLoadMore = isDoLoadMore;
    }

    /**
     * Implementations fetch the given page and report back through listDataView.loadDone.
     */
    public static interface LoadDataDelegate {
        void loadData(int page, ListDataView listDataView);
    }


}
