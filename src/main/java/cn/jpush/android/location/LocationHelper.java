/*
 * Tracks the device position through Android's LocationManager, which the constructor fetches from
 * the context. startLocationUpdates picks the best enabled provider, seeds the state from that
 * provider's last known fix, and then registers one listener with a 2 s / 10 m threshold.
 * stopLocationUpdates removes that same listener. updateLocation writes the shared state: public
 * latitude and longitude, a wall-clock timestamp and a formatted text. getLocationInfo and
 * getLastUpdateTime read that state back, so before any fix they return null and zero.
 */
package cn.jpush.android.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import cn.jpush.android.util.Logger;

public final class LocationHelper {
    /**
     * Three entries filled once by the static block: index 0 names the system service, 1 is the
     * format pattern for locationText, and 2 names the provider checked by isLocationEnabled.
     */
    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[3];
        String encoded = "";
        int state = -1;
        int slot = 0;
        // Each pass XORs the current characters with a five-value key cycle picked by position mod
        // 5, interns the result and stores it in the current slot. The state switch then moves the
        // slot through 0, 1 and 2 and leaves after the third.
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
                                key = 90;
                                break;
                            case 1:
                                key = 78;
                                break;
                            case 2:
                                key = 93;
                                break;
                            case 3:
                                key = 70;
                                break;
                            default:
                                key = 57;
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

    private Context context;
    public double latitude;
    private Location lastLocation;
    private long lastUpdateTime;
    /**
     * Held in a final field so the instance given to requestLocationUpdates is the same one later
     * handed to removeUpdates; a fresh listener would not cancel the old registration.
     */
    private final LocationListener locationListener;
    private LocationManager locationManager;
    /**
     * Null until updateLocation first runs; it becomes an empty string when a fix is null or
     * formatting throws.
     */
    private String locationText;
    public double longitude;

    public LocationHelper(Context context) {
        super();
        this.locationListener = new LocationUpdateListener(this);
        this.context = context;
        this.locationManager = (LocationManager) this.context.getSystemService(strings[0]);
    }

    /**
     * Copies a fix into the public coordinates and stamps lastUpdateTime before building the text.
     * On a null fix the coordinates and time keep their previous values and only the text is
     * cleared.
     */
    final void updateLocation(Location location) {
        if(location != null) {
            try {
                this.latitude = location.getLatitude();
                this.longitude = location.getLongitude();
                this.lastUpdateTime = System.currentTimeMillis();
                // The pattern receives five boxed arguments in this order: latitude, longitude,
                // altitude, bearing and accuracy.
                this.locationText = String.format(strings[1], Double.valueOf(this.latitude), Double.valueOf(this.longitude), Double.valueOf(location.getAltitude()), Float.valueOf(location.getBearing()), Float.valueOf(location.getAccuracy()));
                return;
            }
            catch(Exception e) {
                e.getMessage();
                Logger.warn();
            }
        }

        this.locationText = "";
    }

    public final boolean isLocationEnabled() {
        // Checks only the one provider named in the string table, not whichever provider
        // startLocationUpdates chose.
        return this.locationManager.isProviderEnabled(strings[2]);
    }

    public final void startLocationUpdates() {
        // Asks for a fine, low-power provider that allows cost and needs neither altitude nor
        // bearing; passing true to getBestProvider limits the choice to enabled providers.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String bestProvider = this.locationManager.getBestProvider(criteria, true);
        // With every provider off there is none to read or to follow.
        if(bestProvider == null) {
            return;
        }
        // Seeding from the last known fix gives the getters a value before the first live update
        // arrives.
        this.lastLocation = this.locationManager.getLastKnownLocation(bestProvider);
        if(this.lastLocation != null) {
            this.updateLocation(this.lastLocation);
        }

        // Updates come at most every 2000 ms and only after at least 10 m of movement, and all of
        // them go to the shared listener.
        this.locationManager.requestLocationUpdates(bestProvider, 2000L, 10f, this.locationListener);
    }

    public final void stopLocationUpdates() {
        this.locationManager.removeUpdates(this.locationListener);
    }

    public final String getLocationInfo() {
        return this.locationText;
    }

    public final long getLastUpdateTime() {
        return this.lastUpdateTime;
    }
}
