/*
 * Vertical layout that stacks a header text, a ListView and a footer text. Touches on the list
 * track how far a drag that began at the top has pulled down; releasing past the header height
 * calls beginRefresh and the listener's onRefresh. Scrolling calls onLoadMore once per list size
 * when the visible rows come within fetchCount of the end. Callers hide the header and footer
 * again with refreshComplete and notifyDidMore.
 */
package com.mirario.ecampuspay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的列表
 */
public class PullDownView extends LinearLayout implements View.OnTouchListener, AbsListView.OnScrollListener {

    public interface PullDownListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final ListView listView;
    private final TextView footer;
    /**
     * 50dp in pixels, used both as header and footer height and as the pull needed to refresh,
     * e.g. 150 px at density 3.
     */
    private final int headerHeight;
    private PullDownListener listener;
    private boolean showHeader;
    private boolean showFooter;
    private boolean autoFetchMore;
    /**
     * How many rows before the end load-more starts.
     */
    private int fetchCount;
    /** 上次加载更多时的条数，条数不变不再加载 */
    private int fetchedTotal;
    /**
     * Raw Y where a drag began at the top of the list, or -1 while no pull is tracked.
     */
    private float downY = -1;

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, LayoutParams.MATCH_PARENT, headerHeight);
        listView = new ListView(context);
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        // Height 0 with weight 1 lets the list fill the space left between header and footer.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setText("正在加载…");
        footer.setVisibility(GONE);
        addView(footer, LayoutParams.MATCH_PARENT, headerHeight);
    }

    public ListView getListView() {
        return listView;
    }

    public void enableAutoFetchMore(boolean enable, int count) {
        autoFetchMore = enable;
        fetchCount = count;
    }

    public void setShowHeader() {
        showHeader = true;
    }

    public void setShowFooter() {
        showFooter = true;
    }

    public void setOnPullDownListener(PullDownListener listener) {
        this.listener = listener;
    }

    public void beginRefresh() {
        // Reset so load-more can fire again even if the refreshed list has the same row count as
        // before.
        fetchedTotal = 0;
        header.setText("正在刷新…");
        // With showHeader unset the refresh still runs, just without a visible header.
        header.setVisibility(showHeader ? VISIBLE : GONE);
    }

    public void refreshComplete() {
        header.setVisibility(GONE);
    }

    public void notifyDidMore() {
        footer.setVisibility(GONE);
    }

    private boolean atTop() {
        // Top means the first item is showing and its top edge is not above the list, or the list
        // is empty.
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Computed before the switch from the previous downY, so ACTION_UP still sees the distance
        // after downY is reset. E.g. down at 400 and up at 600 with headerHeight 150 gives pulled
        // 200 and a refresh.
        float pulled = downY < 0 ? 0 : event.getRawY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag that starts while scrolled down is never tracked, so it cannot trigger a
                // refresh.
                downY = atTop() ? event.getRawY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulled > 0 && showHeader) {
                    // Text changes once the pull passes headerHeight, to show that releasing will
                    // refresh.
                    header.setText(pulled > headerHeight ? "松开刷新" : "下拉刷新");
                    header.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // Without a listener a long pull never refreshes and falls through to hiding the
                // header.
                if (pulled > headerHeight && listener != null) {
                    beginRefresh();
                    listener.onRefresh();
                } else if (pulled > 0) {
                    // A short pull hides the header again without refreshing.
                    refreshComplete();
                }
                break;
        }
        // Returning false leaves the event to the list, so it still scrolls normally.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // E.g. fetchCount 5 and total 20: fires once first + visible reaches 15, then fetchedTotal
        // 20 blocks repeats until the list grows or beginRefresh resets it; total > 0 keeps an
        // empty list from loading.
        if (autoFetchMore && listener != null && total > 0 && total != fetchedTotal
                && first + visible >= total - fetchCount) {
            fetchedTotal = total;
            footer.setVisibility(showFooter ? VISIBLE : GONE);
            listener.onLoadMore();
        }
    }
}
