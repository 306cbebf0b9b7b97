/*
 * Represents one Wi-Fi access point as a BSSID, a signal level (rssi) and an SSID, built from
 * explicit values or from a platform ScanResult. toJson turns it into the JSONObject that
 * WifiScanner collects into arrays. Equality and hashing use rssi and BSSID together, so one BSSID
 * seen at two signal levels counts as two points, and the SSID plays no part. compareTo orders
 * points by rssi, strongest first.
 */
package cn.jpush.android.location;

import android.net.wifi.ScanResult;

import cn.jpush.android.util.Logger;

import org.json.JSONObject;

public final class WifiAccessPoint implements Comparable {
    /**
     * Three key names used by toJson: index 2 for the BSSID, 1 for rssi, and 0 for a field always
     * written as 0.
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
                                key = 78;
                                break;
                            case 1:
                                key = 15;
                                break;
                            case 2:
                                key = 31;
                                break;
                            case 3:
                                key = 7;
                                break;
                            default:
                                key = 56;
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

    final WifiScanner scanner;
    /**
     * Read by WifiScanner to leave out scan results sharing the connected network's SSID; toJson
     * does not write it.
     */
    public final String ssid;
    /**
     * Signal level in dBm as reported by the platform, so stronger signals are less negative.
     */
    public final int rssi;
    public final String bssid;

    public WifiAccessPoint(WifiScanner scanner, String bssid, int rssi, String ssid) {
        super();
        this.scanner = scanner;
        this.bssid = bssid;
        this.rssi = rssi;
        this.ssid = ssid;
    }

    public WifiAccessPoint(WifiScanner scanner, ScanResult result) {
        super();
        this.scanner = scanner;
        this.bssid = result.BSSID;
        this.rssi = result.level;
        this.ssid = result.SSID;
    }

    /**
     * Writes only the BSSID, the rssi and a constant. A failing put is logged and the object is
     * returned with whatever keys were added before it. A null BSSID leaves that key out, because
     * JSONObject.put with a null value removes the name.
     */
    public final JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(strings[2], this.bssid);
            object.put(strings[1], this.rssi);
            object.put(strings[0], 0);
        }
        catch(Exception e) {
            Logger.error();
        }

        return object;
    }

    @Override
    public final boolean equals(Object other) {
        if(other == this) {
            return true;
        }

        if(other instanceof WifiAccessPoint) {
            WifiAccessPoint point = (WifiAccessPoint) other;
            if(point.rssi == this.rssi && point.bssid.equals(this.bssid)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // XOR of rssi with the BSSID hash uses the same two fields as equals, so equal points
        // always share a hash.
        return this.rssi ^ this.bssid.hashCode();
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object other) {
        // Subtracting this rssi from the other's sorts in descending order. For example, other -50
        // and this -70 gives 20, which is greater than zero, so this point sorts after the
        // stronger one. A non-WifiAccessPoint argument throws ClassCastException.
        return ((WifiAccessPoint) other).rssi - this.rssi;
    }
}
