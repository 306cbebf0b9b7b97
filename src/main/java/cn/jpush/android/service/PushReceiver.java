/*
 * Dispatches incoming broadcasts by comparing each action with entries of a static string table
 * that is built once when the class loads. Each branch hands its work to ServiceInterface,
 * PushService, DownloadService, MessageStore, MessageFactory or JPushApi. That work may restart or
 * resume the push service, report numeric status codes for an app key, build and deliver a push
 * message, forward a broadcast to an app, or show a styled toast. The network branch writes
 * NetworkStatus.connected and reads the shared lastMessage field. The ServiceGate check runs
 * before any branch, so a rejected context gets no handling at all.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.ServiceGate;
import cn.jpush.android.api.JPushApi;
import cn.jpush.android.data.BaseMessage;
import cn.jpush.android.data.FileMessage;
import cn.jpush.android.data.MessageFactory;
import cn.jpush.android.data.MessageStore;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.util.AppInitializer;
import cn.jpush.android.util.ConfigUtils;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.ReceiverHelper;
import cn.jpush.android.util.StringUtils;

import java.io.File;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * Indexed by position throughout onReceive, so the encoded and decoded arrays must keep the
	 * same order and length (47 entries, indices 0 to 46).
	 */
	private static final String[] STRINGS;

	/**
	 * Shared by all receiver instances; the network branch passes it to JPushApi.redeliver each
	 * time a connected state arrives while it is non-null.
	 */
	public static BaseMessage lastMessage;

	static {
		String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "" };
		// Entries are decoded into a separate array, and STRINGS is assigned only after the whole
		// loop finishes.
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		STRINGS = decoded;
		lastMessage = null;
	}

	// XORs every character with a repeating five-value key; the first character is always touched
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int key;
			// The key cycles with index mod 5; for example, index 7 gives 7 % 5 = 2, so key 14.
			switch (index % 5) {
				case 0:
					key = 91;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 48;
					break;
				default:
					key = 103;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		// Interning lets equal decoded entries share one String instance.
		return new String(chars).intern();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		new StringBuilder(STRINGS[25]).append(action).toString();
		Logger.debug();

		// The gate is checked before the null-action check, so a rejected context returns even for
		// valid actions.
		if (!ServiceGate.isValid(context.getApplicationContext())) {
			return;
		}

		if (action == null) {
			return;
		}

		if (action.equals(STRINGS[1])) {

			AppInitializer.init(context);

			ReceiverHelper.reset(context);

			// Startup is retried after 500 ms only when PushService reports itself active;
			// otherwise the branch only logs.
			if (PushService.isActive())
				ServiceInterface.startPushServiceDelayed(context, 500);
			else
				Logger.info();

		} else if (action.equals(STRINGS[3])) {

			// getDataString must be non-null here, or replace throws before the try block is
			// reached.
			String packageName = intent.getDataString().replace(STRINGS[0], "");
			String record = MessageStore.lookup(context, packageName);
			// The command is sent whether or not the lookup found a record.
			ServiceInterface.sendCommand(context, ServiceIntents.forPackage(packageName));

			try {
				if (!TextUtils.isEmpty(record)) {
					String[] fields = record.split("");
					if (fields.length > 0) {
						// Field 0 is the app key, field 1 is compared as isNormalApp and field 2
						// is advServices; a missing trailing field stays "".
						String appKey = fields[0];
						// Status 1002 is reported as soon as a first field exists; 1100 follows
						// only when the package check fails, and that check is skipped when field
						// 1 equals table entry 31.
						ServiceInterface.reportStatus(appKey, 1002, context);
						String isNormalApp = "";
						if (fields.length >= 2) {
							isNormalApp = fields[1];
						}
						String advServices = "";
						if (fields.length >= 3) {
							advServices = fields[2];
						}

						Logger.error();
						if (!isNormalApp.equals(STRINGS[31])) {
							if (!ConfigUtils.checkPackage(context, packageName, isNormalApp)) {
								Logger.debug();
								ServiceInterface.reportStatus(appKey, 1100, context);
							}
						}

						// Falls back to the first field when the third one is empty
						JPushApi.dispatch(context, StringUtils.isEmpty(advServices) ? appKey : advServices);
					}
				}

			} catch (Exception e) {
				// Any exception from record handling is logged and ends onReceive for this
				// broadcast.
				e.getMessage();
				Logger.error();
				return;
			}

		} else if (action.equals(STRINGS[21])) {
			String packageName = intent.getDataString().replace(STRINGS[0], "");
			ServiceInterface.sendCommand(context, ServiceIntents.forPackageUpdate(packageName));
		} else if (action.equals(STRINGS[33])) {
			if (PushService.restartEnabled && PushService.isActive()) {
				ServiceInterface.resumePushService(context);
			}
		} else if (action.equals(STRINGS[22])) {
			BaseMessage msg = (BaseMessage) intent.getSerializableExtra(STRINGS[12]);
			// Only file messages proceed; status 1015 is reported before the activity starts.
			if (msg != null && msg.isFileMessage()) {
				ServiceInterface.reportStatus(msg.messageId, 1015, context);
				FileMessage fileMsg = ((FileMessage) msg);

				Intent openFileIntent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a
				// non-activity context.
				openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				openFileIntent.setAction(STRINGS[17]);
				String filePath = fileMsg.filePath;

				openFileIntent.setDataAndType(Uri.fromFile(new File(filePath)), STRINGS[29]);
				context.startActivity(openFileIntent);
			}
		} else if (action.startsWith(STRINGS[44])) {

			int result = intent.getIntExtra(STRINGS[26], 0);
			new StringBuilder(STRINGS[8]).append(result).toString();
			Logger.debug();
			// A result of 0, which is also the default when the extra is missing, drops the
			// message if the service is running or the config is disabled; any other value skips
			// both checks.
			if (0 == result) {
				if (ServiceInterface.isServiceRunning(context)) {
					Logger.info();
					return;
				}

				if (!ConfigUtils.isEnabled(context)) {
					Logger.info();
					return;
				}
			}

			String message = intent.getStringExtra(STRINGS[7]);
			if (StringUtils.isEmpty(message))
				return;

			String extra = intent.getStringExtra(STRINGS[35]);
			PushMessage pushMessage = MessageFactory.create(context, message, intent.getStringExtra(STRINGS[18]),
					extra, intent.getStringExtra(STRINGS[43]));
			if (pushMessage == null) {
				Logger.warn();
				return;
			}

			// Immediate messages are marked handled before delivery.
			if (pushMessage.immediate) {
				pushMessage.handled = true;
				MessageFactory.deliver(context, pushMessage);
			}

			// Runs for every message that was created, stopping lower-priority receivers of an
			// ordered broadcast.
			abortBroadcast();
		} else if (action.startsWith(STRINGS[16])) {

			if (intent.getBooleanExtra(STRINGS[10], false)) {
				String pmsg = intent.getStringExtra(STRINGS[23]);
				int pay = intent.getIntExtra(STRINGS[42], -1);
				// A pay value of -1, which is also the default when the extra is missing, shows a
				// plain toast whose text is replaced by the app key extra when that extra is
				// non-empty.
				if (pay == -1) {
					String appKey = intent.getStringExtra(STRINGS[46]);
					Toast toast = Toast.makeText(context, pmsg, Toast.LENGTH_LONG);
					View view = toast.getView();
					if (view instanceof LinearLayout) {
						LinearLayout root = (LinearLayout) view;
						View child = root.getChildAt(0);
						if (child instanceof TextView) {
							TextView messageView = (TextView) child;
							if (!StringUtils.isEmpty(appKey))
								messageView.setText(appKey);
							messageView.setTextSize(13);
						}
					}
					toast.show();
					return;
				} else {
					if (StringUtils.isEmpty(pmsg))
						return;

					String s1 = STRINGS[40];
					String s2 = STRINGS[41];
					String s3 = STRINGS[13];
					String s4 = STRINGS[6];

					// Values 1 and 2 swap in different s2 and s4 entries; any other non -1 value
					// keeps the defaults from entries 41 and 6.
					if (pay == 1) {
						s2 = STRINGS[24];
						s3 = STRINGS[13];
						s4 = STRINGS[28];

					} else if (pay == 2) {
						s2 = STRINGS[14];
						s3 = STRINGS[13];
						s4 = STRINGS[30];
					}

					String mes = s1 + pmsg + s2 + s3 + s4 + STRINGS[5];
					SpannableStringBuilder style = new SpannableStringBuilder(mes);

					// Spans cover pmsg, then s2 minus its first two characters, then s4; for
					// example, with lengths s1=3, pmsg=5, s2=6, s3=1 and s4=4 they are [3,8),
					// [10,14) and [15,19). s2 needs at least two characters, or the second span
					// would end before it starts.
					int len = s1.length();
					int len2 = len + pmsg.length();
					style.setSpan(new ForegroundColorSpan(0xff3197ff), len, len2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					int len3 = len2 + 2;
					int len4 = len3 + s2.length() - 2; // 高亮结束位置
					style.setSpan(new ForegroundColorSpan(0xff3197ff), len3, len4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					int len5 = len4 + s3.length();
					int len6 = len5 + s4.length();
					style.setSpan(new ForegroundColorSpan(0xff3197ff), len5, len6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// The toast is built with plain pmsg; the styled text replaces it only when
					// the toast view is a LinearLayout whose first child is a TextView.
					Toast toast = Toast.makeText(context, pmsg, Toast.LENGTH_LONG);
					View view = toast.getView();
					if (view instanceof LinearLayout) {
						LinearLayout root = (LinearLayout) view;
						View child = root.getChildAt(0);
						if (child instanceof TextView) {
							TextView messageView = (TextView) child;
							messageView.setText(style);
							messageView.setTextSize(13);
						}
					}
					toast.show();
					return;
				}
			}

			String appKey = intent.getStringExtra(STRINGS[11]);
			if (!StringUtils.isEmpty(appKey)) {
				String advServices = intent.getStringExtra(STRINGS[4]);
				new StringBuilder(STRINGS[39]).append(advServices).toString();
				Logger.debug();
				// Reported unless the extra is present and empty
				boolean isAdv = (advServices != null && "".equals(advServices)) ? false : true;
				if (isAdv) {
					ServiceInterface.reportStatus(appKey, 1000, context);
				}
			}

			// When a receiver exists, all extras are copied and the category is set to the target
			// package, either from extra 27 or this app's own package.
			if (ConfigUtils.hasReceiverFor(context, STRINGS[15], true)){
				Intent forward = new Intent(STRINGS[15]);
				forward.putExtras(intent.getExtras());
				
				String packageName = intent.getStringExtra(STRINGS[27]);
				if (StringUtils.isEmpty(packageName)) {
					packageName = context.getPackageName();
				}
				forward.addCategory(packageName);
				
				new StringBuilder(STRINGS[37]).append(packageName).toString();
				Logger.info();
			
				// Only receivers holding the permission named by the package plus entry 9 get the
				// forwarded broadcast.
				String permissionGiven = packageName + STRINGS[9];
				context.sendBroadcast(forward,permissionGiven);
				
				return;
			}else{
				Logger.log(STRINGS[2], STRINGS[36]);
				ConfigUtils.openApp(context);
			}

		} else if (action.equalsIgnoreCase(STRINGS[38])) {
			
			NetworkInfo info = intent.getParcelableExtra(STRINGS[19]);

			if (info == null) {
				return;
			}

			new StringBuilder(STRINGS[20]).append(info.toString()).toString();
			Logger.debug();
			// The boolean extra 32 is checked before the state, so when it is true the connection
			// counts as lost whatever the state says.
			if (intent.getBooleanExtra(STRINGS[32], false)) {
				
				Logger.verbose();
				NetworkStatus.connected = false;
				ServiceInterface.onNetworkLost(context);
				
			} else if (NetworkInfo.State.CONNECTED == info.getState()) {
				
				ServiceInterface.onNetworkAvailable(context);
				
				Logger.verbose();
				NetworkStatus.connected = true;
				// Once connected, pending downloads are drained, a pending push start is retried
				// after 3000 ms, and lastMessage is redelivered.
				if (DownloadService.hasPendingTasks()) {
					DownloadService.processPendingQueue(context);
				}
				if (PushService.pendingStart){
                    ServiceInterface.startPushServiceDelayed(context,3000);
				}
				if (lastMessage != null){
				    JPushApi.redeliver(context,lastMessage);
				}

			} else if (NetworkInfo.State.DISCONNECTED == info.getState()) {
				
				Logger.verbose();
				NetworkStatus.connected = false;
				ServiceInterface.onNetworkLost(context);
			} else {
				new StringBuilder(STRINGS[34]).append(info.getState()).append(STRINGS[45]).toString();
				Logger.verbose();
			}
		}
	}

}
