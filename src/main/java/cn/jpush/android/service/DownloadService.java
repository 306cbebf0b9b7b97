/*
 * Runs download tasks for pushed messages on an IntentService worker thread and reports them
 * through notifications. onHandleIntent reads a BaseMessage from the intent and checks external
 * storage. It then records the task in the static pendingTasks queue, may show a progress
 * notification, and hands the task to a TimedRunner with a DownloadCallback. onDownloadComplete
 * and showResultNotification are static and take the service explicitly, so they rely on onCreate
 * having set notificationManager and the layout ids. processPendingQueue later resumes the
 * resumable tasks left in the shared queue.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.ServiceGate;
import cn.jpush.android.api.JPushApi;
import cn.jpush.android.data.BaseMessage;
import cn.jpush.android.data.DownloadRecord;
import cn.jpush.android.data.FileMessage;
import cn.jpush.android.data.MessageFactory;
import cn.jpush.android.util.ConfigUtils;
import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends IntentService {
	/**
	 * IntentService uses the given name for its worker thread.
	 */
	public DownloadService() {
		super(strings[0]);
	}

	/**
	 * Drains the whole shared queue once. Resumable tasks go to ServiceInterface.resumeDownload
	 * and leave the queue, while the rest are collected and put back afterwards. Re-offering them
	 * inside the loop would let poll return them again, and the loop would never end.
	 */
	public static void processPendingQueue(Context context) {
		int size = pendingTasks.size();

		new StringBuilder(strings[8]).append(size).toString();
		Logger.debug();

		ArrayList<BaseMessage> keptTasks = new ArrayList<BaseMessage>();
		// poll returns null on an empty queue, which is the only exit from this loop.
		while (true) {
			BaseMessage msg = pendingTasks.poll();
			if (msg == null)
				break;
			if (msg.resumable) {
				new StringBuilder(strings[9]).append(msg.messageId).toString();
				Logger.debug();
				ServiceInterface.resumeDownload(context, msg);

			} else {
				Logger.verbose();
				keptTasks.add(msg);
			}
		}

		for (BaseMessage baseMessage : keptTasks) {
			pendingTasks.offer(baseMessage);
		}

	}

	/**
	 * Shared by every instance and by the static callers. onHandleIntent fills it,
	 * processPendingQueue removes its resumable tasks, and the static initializer creates it so it
	 * exists before any service does.
	 */
	public static ConcurrentLinkedQueue<BaseMessage> pendingTasks;
	/**
	 * Built on the first progress update and reused afterwards, so repeated calls update one
	 * notification instead of creating new ones.
	 */
	private Notification notification;
	private RemoteViews remoteViews;
	/**
	 * Resource ids filled in by onCreate. A layoutId of 0 or null selects the plain
	 * setLatestEventInfo notification instead of the custom RemoteViews layout.
	 */
	private Integer titleViewId = 0, progressBarId = 0, iconViewId = 0,
			progressTextId = 0, layoutId = 0;

	/**
	 * Shows or updates the download progress notification for a task.
	 * 
	 * @param message
	 *            the task
	 * @param notificationId
	 *            the notification id for this task
	 */
	final void showProgressNotification(BaseMessage message,
			int notificationId, long downloadedBytes, long totalBytes) {
		if (notification == null) {
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			Intent intent = new Intent();
			notification.contentIntent = PendingIntent.getActivity(
					getApplicationContext(), notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		String contentTitle = message.title, contentText = strings[11];
		// Float division avoids truncation: 512 of 2048 bytes gives 0.25 * 100 = 25. With both
		// sizes 0, as in the first call from onHandleIntent, the quotient is NaN and the cast
		// yields 0.
		int percentage = (int) ((downloadedBytes / (float) totalBytes) * 100);

		// The percentage goes into the text only when the total size is known.
		if (totalBytes > 0)
			contentText = contentText + percentage + "";

		if (layoutId != null && layoutId > 0) {
			// Title and icon are set only when the views are first built. Later calls change only
			// the progress text and the bar, whose maximum of 100 matches the percentage.
			if (remoteViews == null) {
				remoteViews = new RemoteViews(getPackageName(), layoutId);
				remoteViews.setTextViewText(titleViewId, contentTitle);
				remoteViews.setImageViewResource(iconViewId,
						ServiceGate.notificationIcon);
			}
			remoteViews.setTextViewText(progressTextId, percentage + "");
			remoteViews.setProgressBar(progressBarId, 100, percentage, false);
			notification.contentView = remoteViews;

		} else {
			Intent intent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
					notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, contentTitle, contentText,
					contentIntent);
		}

		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Shows the notification sent when a download finishes. With fallback false, a file message is
	 * sent to PushReceiver with the task under the strings[1] extra, and its completionText is
	 * picked from shouldNotifyResult. Any other message, or fallback true, uses the target intent
	 * from ConfigUtils.buildTargetIntent. A null notification from JPushApi is only logged.
	 */
	final void showCompletionNotification(BaseMessage message, boolean fallback) {
		boolean notifyResult = message.shouldNotifyResult();
		Intent targetIntent = null;
		boolean forward = false;

		/**
		 * A file message is forwarded to PushReceiver with the task attached,
		 * unless falling back to the message's own target intent.
		 */
		if (!message.isFileMessage() || fallback) {
			targetIntent = ConfigUtils.buildTargetIntent(
					getApplicationContext(), message, false);
		} else {
			targetIntent = new Intent();
			targetIntent.putExtra(strings[1], message);
			targetIntent.setClass(getApplicationContext(), PushReceiver.class);
			targetIntent.setAction(strings[7]);

			message.completionText = message.shouldNotifyResult() ? strings[5]
					: strings[6];
			forward = true;
		}

		int notificationId = JPushApi.getNotificationId(message, 0);

		Notification notification = JPushApi.buildNotification(
				getApplicationContext(), notificationId, targetIntent, message,
				notifyResult, forward);
		if (notification != null) {
			notificationManager.notify(notificationId, notification);
		} else {
			Logger.error();
		}
	}

	/**
	 * Turns a result code into a notification. Codes 0 and any code other than 1, 2 or 3 show
	 * nothing. Codes 2 and 3 give an insistent notification with their own text, and code 1 gives
	 * an ongoing one. Silent messages never get one.
	 */
	static void showResultNotification(DownloadService service,
			int notificationId, BaseMessage message, int result) {
		if (result == 0) {
			return;
		}
		if (!message.isSilent()) {
			int flags = Notification.FLAG_INSISTENT;
			String contentText;
			if (2 == result) {
				contentText = strings[2];
			} else if (3 == result) {
				contentText = strings[3];
			} else {
				if (1 != result) {
					return;
				}
				contentText = strings[4];
				flags = Notification.FLAG_ONGOING_EVENT;
			}
			String contentTitle = message.title;
			Intent intent = new Intent();
			// A retryable result restarts this service with the task when tapped
			if (TimedRunner.isRetryable(result)) {
				intent.setClass(service.getApplicationContext(),
						DownloadService.class);
				// The copy of the task carried by the restart intent holds downloadState -1.
				message.downloadState = -1;
				intent.putExtra(strings[1], message);
			}
			Notification resultNotification = new Notification();
			resultNotification.icon = android.R.drawable.stat_sys_download_done;
			resultNotification.when = System.currentTimeMillis();
			resultNotification.flags = flags;
			PendingIntent contentIntent = PendingIntent.getService(service,
					notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			resultNotification.setLatestEventInfo(
					service.getApplicationContext(), contentTitle, contentText,
					contentIntent);
			service.notificationManager.notify(notificationId,
					resultNotification);
		}
	}

	/**
	 * Handles a finished download. Silent messages go to ConfigUtils.handleSilentMessage. A file
	 * message with a path is saved in a DownloadRecord with a label and package name. If
	 * MessageFactory.matches fails, notifyOnFinish and openOnFinish choose between a notification
	 * and opening the file; otherwise the fallback completion notification is shown. Other
	 * messages notify only when showsCompletion is true and the path is set.
	 */
	static void onDownloadComplete(DownloadService service, BaseMessage message) {
		if (message.isSilent()) {
			ConfigUtils.handleSilentMessage(service.getApplicationContext(),
					message);
			return;
		}
		String filePath = message.getFilePath();
		if (message.isFileMessage() && !TextUtils.isEmpty(filePath)) {
			FileMessage fileMsg = (FileMessage) message;
			String label = fileMsg.hasCustomLabel ? fileMsg.customLabel
					: strings[12];
			PackageInfo info = null;
			// An exception while reading the archive is logged and treated as a missing package.
			try {
				info = service.getPackageManager().getPackageArchiveInfo(
						filePath, PackageManager.GET_CONFIGURATIONS);
			} catch (Exception e) {
				Logger.exception();
			}
			String packageName;
			if (info != null) {
				packageName = info.packageName;
			} else {
				packageName = "";
			}
			// The package name read from the archive takes priority; the message's own packageName
			// is used only when the archive gives none.
			DownloadRecord.save(service, message,
					TextUtils.isEmpty(packageName)
							&& !TextUtils.isEmpty(fileMsg.packageName) ? fileMsg.packageName
							: packageName, label);
			if (!MessageFactory.matches(fileMsg.matchKey, fileMsg.matchValue,
					service.getApplicationContext())) {
				if (fileMsg.notifyOnFinish) {
					service.showCompletionNotification(message, false);
				}
				if (fileMsg.openOnFinish) {
					ConfigUtils.openFile(service.getApplicationContext(),
							filePath);
				}
				if (!fileMsg.notifyOnFinish && !fileMsg.openOnFinish) {
					Logger.debug();
				}
				return;
			}
			service.showCompletionNotification(message, true);
		} else {
			if (message.showsCompletion() && !TextUtils.isEmpty(filePath)) {
				service.showCompletionNotification(message, false);
				return;
			}
			new StringBuilder(strings[13]).append(filePath).toString();
			Logger.debug();
		}
	}

	/**
	 * Set in onCreate; the static notification helpers reach it through the service passed to
	 * them.
	 */
	NotificationManager notificationManager;
	/**
	 * One Bundle shared by every instance. The first onCreate creates it, and it is passed to each
	 * TimedRunner.
	 */
	private static Bundle sharedBundle;
	Handler messageHandler = new UiHandler(this);
	private ErrorHandler errorHandler;

	public static boolean hasPendingTasks() {

		return pendingTasks.size() > 0;
	}

	@Override
	public void onCreate() {
		Logger.debug();
		super.onCreate();
		// Both handlers must exist before onHandleIntent runs, since it may send error 0 and the
		// notification helpers use the manager.
		errorHandler = new ErrorHandler(this, getApplicationContext());
		notificationManager = (NotificationManager) getSystemService(strings[19]);

		if (sharedBundle == null)
			sharedBundle = new Bundle();

		try {
			// If the id lookup throws, the exception is logged and the ids keep their defaults, so
			// progress falls back to the plain notification.
			if (layoutId == 0) {
				HashMap<String, Integer> resourceIds = JPushApi.getResourceIds(
						strings[16],
						new String[] { strings[20] });

				if (resourceIds.size() > 0) {
					// A missing key makes get return null, which is why showProgressNotification
					// checks layoutId for null.
					layoutId = resourceIds.get(strings[20]);
				}

				resourceIds = JPushApi
						.getResourceIds(strings[15],
								new String[] { strings[14],
										strings[18],
										strings[17],
										strings[21] });

				if (resourceIds.size() > 0) {
					titleViewId = resourceIds.get(strings[14]);
					progressBarId = resourceIds.get(strings[18]);
					iconViewId = resourceIds.get(strings[17]);
					progressTextId = resourceIds.get(strings[21]);
				}

			}
		} catch (Exception e) {
			Logger.exception();
		}

	}

	@Override
	public void onDestroy() {
		Logger.debug();
		super.onDestroy();
	}

	/**
	 * The task being handled, replaced on each intent.
	 */
	BaseMessage currentTask;
	static final String[] strings;
	static {

		// Builds the 22-entry string table used throughout the class. Each character is XORed with
		// one of five keys chosen by its position mod 5, and each result is interned.
		String[] strs = new String[22];
		String current_string = "";

		for (int current_index = 0; current_index < strs.length; current_index++) {
			current_string = "";
			char[] data = current_string.toCharArray();
			int data_len = data.length;
			int data_index = 0;
			char data_now;
			// the first character is always decoded, so the loop runs at least once
			do {
				data_now = data[data_index];
				switch (data_index % 5) {
				case 0:
					data_now ^= 32;
					break;
				case 1:
					data_now ^= 52;
					break;
				case 2:
					data_now ^= 12;
					break;
				case 3:
					data_now ^= 53;
					break;
				default:
					data_now ^= 57;
					break;
				}
				data[data_index] = data_now;
				++data_index;
			} while (data_index < data_len);
			strs[current_index] = new String(data).intern();
		}

		strings = strs;
		pendingTasks = new ConcurrentLinkedQueue<BaseMessage>();

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.debug();
		// Reads the task from the same strings[1] extra that the result notification uses when it
		// restarts this service.
		currentTask = (BaseMessage) intent.getSerializableExtra(strings[1]);

		if (currentTask == null) {
			Logger.warn();
			return;
		}

		// If external storage is not in the expected state, errorHandler gets message 0 and the
		// task is neither queued nor run.
		if (!Environment.getExternalStorageState().equals(
				strings[10])) {
			Logger.warn();
			errorHandler.sendEmptyMessage(0);
			return;
		}

		// A task with inStack set is dropped here without being queued.
		if (currentTask.inStack) {
			Logger.debug();
			return;
		}

		if (currentTask.reportStart) {
			ServiceInterface.reportAction(currentTask.messageId, 1012, this);
		}
		// contains relies on BaseMessage equality, so a task already in the queue is not added
		// twice.
		if (!pendingTasks.contains(currentTask)) {
			pendingTasks.offer(currentTask);

		}

		// Get a notification id for this task.
		int notificationId = JPushApi.getNotificationId(currentTask, 1);

		// Silent messages keep showNotification true. A non-silent one keeps it only if it is a
		// file message that matches locally or if showsCompletion is true. Only non-matching file
		// messages get a progress notification, with sizes 0.
		boolean showNotification = true;
		BaseMessage message = currentTask;

		if (!message.isSilent()) {
			showNotification = false;

			boolean isLocalFileMessage = false;
			if (message.isFileMessage()) {
				FileMessage fileMsg = (FileMessage) message;
				isLocalFileMessage = MessageFactory.matches(
						fileMsg.matchKey, fileMsg.matchValue, this);
				if (!isLocalFileMessage) {
					showProgressNotification(message, notificationId, 0, 0);
				}
			}

			showNotification = isLocalFileMessage || message.showsCompletion();

		}

		// Lowers the priority of the worker thread, then hands the task to a TimedRunner with a
		// DownloadCallback that carries the notification choice and id.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		new TimedRunner(this, currentTask, sharedBundle,
				new DownloadCallback(this, showNotification, notificationId), 3000);

	}

}
