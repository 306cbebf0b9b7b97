// Stand-in for the JPush SDK's ErrorHandler: DownloadService's main-thread handler for its error message.
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

class ErrorHandler extends Handler {

	ErrorHandler(DownloadService service, Context context) {
		super(Looper.getMainLooper());
	}
}
