package com.CalreVik.driver.ui.utils;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the list is scrolled near its end. The page counter advances once per
 * growth of the list, so a page that adds no items is not counted.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    /**
     * How many items may still be below the visible ones before more are asked for.
     */
    private final int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener() {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list was emptied: start again from the first page.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        // The list grew, so the last request has been answered.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && totalItemCount > 0
                && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
            loading = true;
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Asks for the next page. page counts the pages already shown plus one.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
