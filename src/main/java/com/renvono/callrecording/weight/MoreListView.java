/*
 * A ListView that asks for more rows when the user scrolls to its end. It handles its own scroll
 * events, and once the footer row is reached it calls more() on the registered listener. isLoading
 * blocks repeat calls until the adapter reports a change or a listener is set again. isNoMore
 * blocks calls until setLoading clears it. The footer text shows the loading, finished or failed
 * state, and only the failed state makes the footer tappable.
 */
package com.renvono.callrecording.weight;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 加载更多列表: a footer row tells the state; reaching the end calls the more-listener once per
 * page, armed again when the page's rows arrive in the adapter or by setOnMoreListener.
 */
public class MoreListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * The footer is the last position in the list, so scroll totals include it.
     */
    private TextView tvFooter;
    private MoreListViewMoreInterface moreInterface;
    /**
     * Set true when more() is called and false again on an adapter change or setOnMoreListener, so
     * each page is requested only once.
     */
    private boolean isLoading = false;
    private boolean isNoMore = false;

    public MoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvFooter = new TextView(context);
        tvFooter.setGravity(Gravity.CENTER);
        tvFooter.setPadding(0, 30, 0, 30);
        // The footer is added with no data and is not selectable, so it can never be chosen, yet
        // it still counts in totalItemCount and triggers loading when it comes into view.
        addFooterView(tvFooter, null, false);
        setOnScrollListener(this);
        setLoading();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Every notifyDataSetChanged re-arms loading. An adapter that never notifies leaves
        // isLoading true until setOnMoreListener runs again.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                isLoading = false;
            }
        });
    }

    public void setOnMoreListener(MoreListViewMoreInterface moreInterface) {
        this.moreInterface = moreInterface;
        // Clearing isLoading here lets a caller force a fresh request on the next scroll, even if
        // a request was already in flight.
        isLoading = false;
    }

    /**
     * 加载中 (before a refresh)
     */
    public void setLoading() {
        isNoMore = false;
        tvFooter.setText("加载中...");
        tvFooter.setOnClickListener(null);
    }

    /**
     * 没有更多数据, no more calls
     */
    public void setNoMore() {
        isNoMore = true;
        tvFooter.setText("没有更多了");
        tvFooter.setOnClickListener(null);
    }

    /**
     * 加载失败, a tap on the footer retries
     */
    public void setReHttp(final MoreListViewReHttpInterface reHttpInterface) {
        tvFooter.setText("加载失败, 点击重试");
        tvFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setLoading runs first so that the footer shows progress and isNoMore is cleared
                // during the retry. isLoading is left as it is.
                setLoading();
                reHttpInterface.reHttp();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, two data rows plus the footer make totalItemCount 3. With firstVisibleItem
        // 0 and 3 visible, 0 + 3 >= 3 fires. The visibleItemCount check skips callbacks made while
        // nothing is laid out yet.
        if (moreInterface != null && !isLoading && !isNoMore && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // The flag is set before calling out, so a more() that leads straight back into
            // onScroll cannot issue a second request.
            isLoading = true;
            moreInterface.more();
        }
    }
}
