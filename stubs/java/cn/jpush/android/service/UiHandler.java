// Stand-in for the JPush SDK's UiHandler: DownloadService's main-thread handler.
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;

class UiHandler extends Handler {

	UiHandler(DownloadService service) {
		super(Looper.getMainLooper());
	}
}
