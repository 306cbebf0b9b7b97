package com.telvalix.shapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import tool.AutoGetMoreListView;
import tool.OnGetMoreListener;
import tool.OnRefreshListener;

/**
 * Pull-to-refresh list with a load-more footer, built on AutoGetMoreListView. The refresh header
 * is always on; load-more works only while setPullLoadEnable(true) is in force.
 */
public class XListView extends AutoGetMoreListView {

	private IXListViewListener mListViewListener;
	/**
	 * Load-more stays off until setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A list inflated from a layout gets its refresh header when refresh is turned on.
		setNeedRefresh(true);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
		// The listener must not be null, because both callbacks call it without a check. Calling
		// this again replaces both base listeners.
		setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				// The flag is set before the listener runs, so a stopRefresh called inside
				// onRefresh still finishes the refresh.
				mPullRefreshing = true;
				mListViewListener.onRefresh();
			}
		});
		setOnGetMoreListener(new OnGetMoreListener() {
			public void onGetMore() {
				mPullLoading = true;
				mListViewListener.onLoadMore();
			}
		});
	}

	/**
	 * Shows or hides the load-more footer; may be called from any thread.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		setHideGetMore(!enable);
	}

	/** Loads more only while it is enabled and the list holds rows (not at start, before the first page). */
	@Override
	public void startGetMore() {
		// getCount includes header and footer views. With one header and one footer, a count of 2
		// means no data rows, so nothing loads.
		if (mEnablePullLoad && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			super.startGetMore();
		}
	}

	public void stopRefresh() {
		// Only a refresh started through the listener is finished; calling this otherwise does
		// nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The time label is set by setRefreshTime, not by the base class.
			refreshFinished(false);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			// Only a load started through the listener is finished; calling this otherwise does
			// nothing.
			mPullLoading = false;
			getMoreFinished();
		}
	}

	public void setRefreshTime(String time) {
		setLastUpdated("最后更新:" + time);
	}

	/**
	 * Shows the text in the footer, e.g. when there is nothing to load; loading more stays as
	 * setPullLoadEnable left it.
	 */
	public void SetFooterHintText(String text) {
		mFooterText.setText(text);
		setHideGetMore(false);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
