// Stand-in for the Baidu location SDK's LocationClient: fixes from Android's LocationManager, handed to the listeners on the main thread between start() and stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final List<LocationListener> updates = new ArrayList<LocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	// The newest last known fix of the providers used comes first, posted so that it arrives after
	// start() returns; then each update of those providers, at most one per scan span. Coordinates
	// are passed on as the providers give them.
	public void start() {
		if (started) {
			return;
		}
		started = true;
		Location last = null;
		for (String provider : providers()) {
			Location known = locationManager.getLastKnownLocation(provider);
			if (known != null && (last == null || known.getTime() > last.getTime())) {
				last = known;
			}
			LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					deliver(location);
				}
			};
			updates.add(listener);
			// scanSpan goes in as the minimum time, so 0 means every update the provider gives;
			// Baidu's client locates only once for a span below 1000 ms.
			locationManager.requestLocationUpdates(provider, option.scanSpan, 0f,
					listener, Looper.getMainLooper());
		}
		if (last != null) {
			final Location fix = last;
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(fix);
				}
			});
		}
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		handler.removeCallbacksAndMessages(null);
		for (LocationListener listener : updates) {
			locationManager.removeUpdates(listener);
		}
		updates.clear();
	}

	private List<String> providers() {
		List<String> all = locationManager.getAllProviders();
		List<String> providers = new ArrayList<String>();
		if (option.openGps && all.contains(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (all.contains(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}

	private void deliver(Location location) {
		BDLocation bdLocation = new BDLocation(location.getLatitude(),
				location.getLongitude(), location.getAccuracy());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			// a listener may stop the client; the rest then get nothing
			if (!started) {
				return;
			}
			listener.onReceiveLocation(bdLocation);
		}
	}
}
