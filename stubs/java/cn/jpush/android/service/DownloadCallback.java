// Stand-in for the JPush SDK's DownloadCallback: what TimedRunner reports a download to.
package cn.jpush.android.service;

class DownloadCallback {

	DownloadCallback(DownloadService service, boolean showNotification, int notificationId) {
	}
}
