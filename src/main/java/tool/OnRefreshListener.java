/*
 * Callback run by AutoGetMoreListView when a header refresh starts.
 */
package tool;

public interface OnRefreshListener {
	public void onRefresh();
}
