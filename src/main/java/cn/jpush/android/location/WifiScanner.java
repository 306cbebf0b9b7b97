/*
 * Wraps the platform WifiManager obtained from the context and turns the visible access points
 * into a JSONArray. getAccessPointsJson calls collectAccessPoints, which lists the connected
 * network first and then each scan result whose SSID differs from it, and converts each point with
 * toJson. When Wi-Fi is off, or isWifiEnabled throws, the list and so the array are empty.
 * getWifiManager exposes the same manager so callers can start scans and read raw results.
 */
package cn.jpush.android.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class WifiScanner {
    /**
     * Service name passed to getSystemService, set once by the static block below.
     */
    private static final String wifiService;

    // Decodes the service name string.
    static {
        // XORs each character with a key picked by position mod 5, where the default 80 covers
        // positions 0 and 4, and interns the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int next = pos;
                while (true) {
                    char ch = chars[pos];
                    int keyIndex = next % 5;
                    int key = 80;
                    switch (keyIndex) {
                        case 1:
                            key = 67;
                            break;
                        case 2:
                            key = 8;
                            break;
                        case 3:
                            key = 47;
                            break;
                        default:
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
            } while (length > pos);
        }
        wifiService = new String(chars).intern();
    }

    private WifiManager wifiManager;

    public WifiScanner(Context context) {
        super();
        this.wifiManager = (WifiManager) context.getSystemService(WifiScanner.wifiService);
    }

    /**
     * Builds a new list on every call, with the connected network first whenever the platform
     * reports connection info. Scan results are filtered by SSID only, so another access point
     * with the connected network's name is left out as well.
     */
    private List<WifiAccessPoint> collectAccessPoints() {
        if(!this.isWifiEnabled()) {
            return new ArrayList<>();
        }

        WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
        WifiAccessPoint connected = null;
        if(connectionInfo != null) {
            String bssid = connectionInfo.getBSSID();
            int rssi = connectionInfo.getRssi();
            String ssid = connectionInfo.getSSID();
            connected = new WifiAccessPoint(this, bssid, rssi, ssid);
        }

        ArrayList<WifiAccessPoint> accessPoints = new ArrayList<>();
        if(connected != null) {
            accessPoints.add(connected);
        }

        List<ScanResult> scanResults = this.wifiManager.getScanResults();
        if(scanResults != null && scanResults.size() > 0) {
            for(ScanResult result : scanResults) {
                WifiAccessPoint point = new WifiAccessPoint(this, result);
                if(!point.ssid.equals(connected.ssid)) {
                    accessPoints.add(point);
                }
            }
        }

        return accessPoints;
    }

    /**
     * Any exception from the manager is logged and reported as disabled, so callers treat a
     * failure the same as Wi-Fi being off.
     */
    public final boolean isWifiEnabled() {
        try {
            return this.wifiManager.isWifiEnabled();
        }
        catch(Exception e) {
            Logger.error();
            return false;
        }
    }

    public final WifiManager getWifiManager() {
        return this.wifiManager;
    }

    /**
     * On an exception the array built so far is returned instead of thrown, so the result may be
     * partial.
     */
    public final JSONArray getAccessPointsJson() {
        JSONArray array = new JSONArray();
        try {
            for(WifiAccessPoint point : this.collectAccessPoints()) {
                array.put(point.toJson());
            }

            return array;
        }
        catch(Exception e) {
            Logger.error();
            return array;
        }
    }
}
