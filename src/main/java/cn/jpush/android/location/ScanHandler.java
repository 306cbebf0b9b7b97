/*
 * Runs a timed cell and Wi-Fi scan for a LocationScanner by reacting to message codes posted to
 * itself. Code 1 resets the best cell result, and codes 1 and 2 sample cell data every 600 ms
 * while the scanner's scanState is 2. Code 10 runs while scanState is 1 and no scan is requested:
 * it compares stored cell readings with the current ones and then re-posts itself, reports through
 * access$4100, or calls requestWifiScan. Code 5 ends a scan by cancelling pending codes, moving
 * the state to 3 and handing the kept cell array and the Wi-Fi list to the scanner.
 */
package cn.jpush.android.location;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class ScanHandler extends Handler {
    /**
     * Six entries filled by the static block. Entries 0 and 5 prefix the debug text for the cell
     * and Wi-Fi results, 1 and 3 separate the three counts in the change report, and 2 and 4 are
     * fixed texts passed to access$4100.
     */
    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[6];
        String encoded = "";
        int state = -1;
        int slot = 0;
        // Same XOR pass as the other string tables but with its own key cycle; the state switch
        // fills slots 0 through 5 in order and leaves after the sixth.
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
                                key = 122;
                                break;
                            case 1:
                                key = 78;
                                break;
                            case 2:
                                key = 35;
                                break;
                            case 3:
                                key = 40;
                                break;
                            default:
                                key = 23;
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
                            encoded = "";
                            state = 1;
                            slot = 2;
                            continue outer;
                        case 1:
                            decoded[slot] = value;
                            encoded = "";
                            state = 2;
                            slot = 3;
                            continue outer;
                        case 2:
                            decoded[slot] = value;
                            encoded = "";
                            state = 3;
                            slot = 4;
                            continue outer;
                        case 3:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 5;
                            state = 4;
                            continue outer;
                        case 4:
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

    /**
     * Score of the array now held in bestResults. It is reset to Float.MIN_VALUE, the smallest
     * positive float, so the first sample scored with the constant below always replaces it.
     */
    private float bestScore;
    /**
     * Null until a sample is kept; code 1 clears it at the start of each scan.
     */
    private JSONArray bestResults;
    LocationScanner scanner;

    @Override
    public final void handleMessage(Message message) {
        // Only the handler currently installed on the scanner may act, so messages still queued on
        // a replaced handler are dropped.
        if(this.scanner.handler != this) {
            return;
        }

        int what = message.what;
        if(what != 5) {
            if(what != 10) {
                // Any code other than 1, 2, 5 or 10 is ignored. Codes 1 and 2 share the sampling
                // step below, and only code 1 resets the kept result first.
                switch(what) {
                    case 1:
                        this.bestResults = null;
                        this.bestScore = Float.MIN_VALUE;
                        break;
                    case 2:
                        break;
                    default:
                        return;
                }

                // Samples the cell data every 600 ms while scanning.
                if(this.scanner.scanState == 2) {
                    JSONArray cells = this.scanner.cellCollector.getCellJsonArray();
                    this.scanner.cellCollector.getAccuracy();
                    // Every sample gets the same constant score, so after one non-null array is
                    // kept a later sample only ties and never wins. In effect the first non-null
                    // cell array of a scan is the one kept.
                    if(cells != null && 1.0653532E09F > this.bestScore) {
                        this.bestResults = cells;
                        this.bestScore = 1.0653532E09F;
                    }

                    // Sampling repeats until code 5 removes the pending code 2 messages or
                    // scanState is no longer 2.
                    this.sendEmptyMessageDelayed(2, 600L);
                    return;
                }
            }
            else if(this.scanner.scanState == 1 && !this.scanner.scanRequested) {
                // For non-GSM cells the scanner's retryCount is compared with the current base
                // station id. While they differ, the check is re-posted after
                // LocationScanner.scanTimeout; once they match, the code falls through to
                // requestWifiScan.
                if(!this.scanner.cellCollector.isGsm()) {
                    if(this.scanner.retryCount != this.scanner.cellCollector.getBaseStationId()) {
                        this.sendEmptyMessageDelayed(10, LocationScanner.scanTimeout);
                        return;
                    }
                }
                else {
                    // With no stored neighbour list there is nothing to compare, so no Wi-Fi scan
                    // is requested.
                    if(this.scanner.neighbourCells == null || this.scanner.neighbourCells.length == 0) {
                        return;
                    }

                    // A null or empty current list skips the comparison and goes straight to
                    // requestWifiScan.
                    int[] currentCells = this.scanner.cellCollector.getNeighbourCells();
                    if(currentCells != null && currentCells.length != 0) {
                        // The arrays hold pairs with the ids at even indices. The counting runs
                        // only when the first ids match; otherwise strings[2] is reported and a
                        // Wi-Fi scan follows.
                        if(this.scanner.neighbourCells[0] == currentCells[0]) {
                            // Counts neighbour cells that were lost, gained and kept.
                            int previousCount = this.scanner.neighbourCells.length / 2;
                            List<Integer> previousIds = new ArrayList<>(previousCount);
                            List<Integer> currentIds = new ArrayList<>(currentCells.length / 2);
                            int length = this.scanner.neighbourCells.length;
                            for(int index = 0; index < length; index += 2) {
                                previousIds.add(Integer.valueOf(this.scanner.neighbourCells[index]));
                            }

                            for(int index = 0; index < currentCells.length; index += 2) {
                                currentIds.add(Integer.valueOf(currentCells[index]));
                            }

                            int common = 0;
                            for(Integer id : previousIds) {
                                if(currentIds.contains(id)) {
                                    ++common;
                                }
                            }

                            int removed = previousIds.size() - common;
                            int added = currentIds.size() - common;
                            // Example: previous ids {1,2,3} and current {2,3,4} give common 2,
                            // removed 1 and added 1; since 2 > 2 fails, nothing is reported.
                            // Current {4,5} gives 0, 3 and 2, so the report joins 3, 2 and 0 with
                            // strings[1] and strings[3]. Either way this path returns without a
                            // Wi-Fi scan.
                            if(removed + added > common) {
                                StringBuilder builder = new StringBuilder().append(removed).append(strings[1]).append(added).append(strings[3]).append(common);
                                LocationScanner.access$4100(this.scanner, builder.toString());
                                return;
                            }

                            return;
                        }

                        LocationScanner.access$4100(this.scanner, strings[2]);
                    }
                }

                this.scanner.requestWifiScan();
            }
        }
        else if(this.scanner.scanState == 2) {
            // Cancelling queued samples and change checks before the state moves to 3 keeps either
            // of them from running after the results are handed over.
            this.removeMessages(2);
            this.removeMessages(10);
            LocationScanner.access$3800(this.scanner, 3);
            if(this.scanner.cellCollector.isGsm()) {
                this.scanner.cellCollector.getNeighbourCells();
            }

            this.scanner.cellCollector.getBaseStationId();
            // Slot 0 holds the kept cell array and slot 1 the Wi-Fi list, which is read only while
            // Wi-Fi is on. Each slot reaches the scanner only when non-null, while strings[4] is
            // reported in every case.
            JSONArray[] results = new JSONArray[2];
            results[0] = this.bestResults;
            if(this.scanner.wifiHelper.isWifiEnabled()) {
                results[1] = this.scanner.wifiHelper.getAccessPointsJson();
            }

            if(this.bestResults != null) {
                new StringBuilder(strings[0]).append(this.bestResults.toString()).toString();
                Logger.debug();
                this.scanner.setCellData(this.bestResults);
            }

            if(results[1] != null) {
                new StringBuilder(strings[5]).append(results[1].toString()).toString();
                Logger.debug();
                this.scanner.setNeighbourData(results[1]);
            }

            LocationScanner.access$4100(this.scanner, strings[4]);
        }
    }
}
