/*
 * Callback run by AutoGetMoreListView when its footer starts loading more.
 */
package tool;

public interface OnGetMoreListener 
{
	public void onGetMore();
}
