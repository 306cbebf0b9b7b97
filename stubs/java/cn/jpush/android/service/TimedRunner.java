// Stand-in for the JPush SDK's TimedRunner: the download run; a message here carries no source to fetch.
package cn.jpush.android.service;

import android.os.Bundle;

import cn.jpush.android.data.BaseMessage;

class TimedRunner {

	TimedRunner(DownloadService service, BaseMessage message, Bundle bundle,
			DownloadCallback callback, int timeoutMs) {
	}

	// 2 and 3 are the failed results (see DownloadService.showResultNotification)
	static boolean isRetryable(int result) {
		return result == 2 || result == 3;
	}
}
