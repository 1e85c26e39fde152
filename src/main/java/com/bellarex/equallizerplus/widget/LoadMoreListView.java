package com.bellarex.equallizerplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarex.equallizerplus.R;

/**
 * A list that asks its listener for the next page once the user scrolls to its last row. No
 * request is made while one is running or after the last page; a footer shows while one runs.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private TextView mFooter;
	private boolean mIsLoadingMore = false;
	private boolean mIsFinalPage = false;
	private int mScrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = new TextView(context);
		mFooter.setText(R.string.str_loading);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, 16, 0, 16);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean atLastRow = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (mOnLoadMoreListener != null && atLastRow && mScrollState != SCROLL_STATE_IDLE
				&& !mIsLoadingMore && !mIsFinalPage) {
			mIsLoadingMore = true;
			addFooterView(mFooter, null, false);
			mOnLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * Ends the running load. Equal page numbers mean the last page was reached.
	 */
	public void onLoadMoreComplete(int currentPage, int nextPage) {
		stopLoading();
		mIsFinalPage = currentPage == nextPage;
	}

	/**
	 * Forgets the previous search's paging.
	 */
	public void startNewLoadMore() {
		stopLoading();
		mIsFinalPage = false;
	}

	public void setFinalPage(boolean isFinalPage) {
		mIsFinalPage = isFinalPage;
	}

	private void stopLoading() {
		mIsLoadingMore = false;
		removeFooterView(mFooter);
	}
}
