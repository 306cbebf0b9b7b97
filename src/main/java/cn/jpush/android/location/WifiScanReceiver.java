/*
 * Receives broadcasts for a LocationScanner and acts in one of two modes. When the scanner's
 * stopOnTimeout flag is set and hasPermissions passes, it acts only while scanState is 2. A
 * strings[1] action then schedules the finishing code 5 on the scanner's handler, and a strings[0]
 * action, when wifiEnabledByUs is set and the state extra is 2, marks the scanner as scanning and
 * calls access$4200. In the other mode, when the state extra is 3, it starts a Wi-Fi scan and
 * polls for results for up to ten seconds. It then stores the access point JSON in neighbourData,
 * unregisters the scanner's receiver and calls onLocationReady unless stopOnTimeout is set.
 */
package cn.jpush.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import cn.jpush.android.util.Logger;

import java.util.List;

final class WifiScanReceiver extends BroadcastReceiver {
    /**
     * Three entries: 0 and 1 are the actions compared with incoming intents, and 2 names the int
     * extra read as a state value.
     */
    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[3];
        String encoded = "";
        int state = -1;
        int slot = 0;
        // Same XOR pass as the other string tables with its own key cycle, filling slots 0 to 2 in
        // order.
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            if (length <= 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int next = pos;
                    while (true) {
                        char ch = chars[pos];
                        int key;
                        switch (next % 5) {
                            case 0:
                                key = 40;
                                break;
                            case 1:
                                key = 96;
                                break;
                            case 2:
                                key = 97;
                                break;
                            case 3:
                                key = 86;
                                break;
                            default:
                                key = 121;
                                break;
                        }
                        chars[pos] = (char) (ch ^ key);
                        next++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = next;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            decoded[slot] = value;
                            slot = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            decoded[slot] = value;
                            break outer;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            state = 0;
                            slot = 1;
                            continue outer;
                    }
                }
                pending = 1;
            }
        }
        strings = decoded;
    }

    final LocationScanner scanner;

    private WifiScanReceiver(LocationScanner scanner) {
        super();
        this.scanner = scanner;
    }

    /**
     * The byte argument is ignored; this overload only forwards to the private constructor.
     */
    WifiScanReceiver(LocationScanner scanner, byte unused) {
        this(scanner);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(this.scanner.stopOnTimeout && LocationScanner.hasPermissions(this.scanner.context)) {
            if(this.scanner.scanState != 2) {
                return;
            }

            String action = intent.getAction();
            if(strings[1].equals(action)) {
                // Removing any queued code 5 first means a repeated broadcast reschedules the
                // finish instead of queuing a second one.
                this.scanner.handler.removeMessages(5);
                // If the scan began no more than 4000 ms ago the finish is sent at once; otherwise
                // it is delayed by 4000 ms.
                if(System.currentTimeMillis() - this.scanner.scanStartTime <= 4000L) {
                    this.scanner.handler.sendEmptyMessage(5);
                    return;
                }

                this.scanner.handler.sendEmptyMessageDelayed(5, 4000L);
            }
            else {
                // Broadcasts of this kind matter only when the scanner itself turned Wi-Fi on.
                if(!this.scanner.wifiEnabledByUs) {
                    return;
                }

                String stateAction = intent.getAction();
                if(!strings[0].equals(stateAction)) {
                    return;
                }

                // A missing extra reads as 4, so only an explicit value of 2 takes this branch.
                if(intent.getIntExtra(strings[2], 4) == 2) {
                    this.scanner.scanning = true;
                    LocationScanner.access$4200(this.scanner, false);
                    Logger.info();
                }
            }

            return;
        }
        // A missing extra again reads as 4, so without a value of 3 the method does nothing in
        // this mode.
        if(intent.getIntExtra(strings[2], 4) == 3) {
            boolean scanStarted = this.scanner.wifiHelper.getWifiManager().startScan();
            long startTime = System.currentTimeMillis();
            // Polls for scan results, giving up after ten seconds.
            while(scanStarted) {
                try {
                    // Each poll rereads the extra; once it is no longer 3 the method leaves
                    // without storing results or unregistering.
                    if(intent.getIntExtra(strings[2], 4) != 3) {
                        return;
                    }

                    List<ScanResult> scanResults = this.scanner.wifiHelper.getWifiManager().getScanResults();
                    if(scanResults == null || scanResults.size() == 0) {
                        // An empty or null result list keeps the loop polling until more than
                        // 10000 ms have passed since startScan. The current access point JSON is
                        // then stored anyway, so neighbourData may hold only the connected network
                        // or nothing.
                        if(System.currentTimeMillis() - startTime > 10000L) {
                            this.scanner.neighbourData = this.scanner.wifiHelper.getAccessPointsJson();
                            this.scanner.context.unregisterReceiver(this.scanner.receiver);
                            if(!this.scanner.stopOnTimeout) {
                                this.scanner.onLocationReady();
                            }

                            return;
                        }

                        continue;
                    }
                }
                catch(Exception e) {
                    // Any exception while polling is logged and ends the method with nothing
                    // stored and the receiver still registered.
                    Logger.error();
                    return;
                }

                // Reached on the first non-empty result list. Clearing scanStarted ends the loop
                // once the scanner has been notified; if startScan returned false the loop never
                // runs at all.
                this.scanner.neighbourData = this.scanner.wifiHelper.getAccessPointsJson();
                this.scanner.context.unregisterReceiver(this.scanner.receiver);
                if(!this.scanner.stopOnTimeout) {
                    this.scanner.onLocationReady();
                }

                scanStarted = false;
            }
        }
    }
}
