/*
 * Shows a Baidu map driven by a Setting passed in the launching intent under "setting". It centers
 * and zooms the map, plots each marker entity with an icon chosen by its type, and tracks the
 * device location with a one-second GPS scan. Entities without coordinates are geocoded on a
 * worker thread, and their markers are then added on the main thread through mHandler; a geocoded
 * point may also become the map center. Tapping a marker looks its entity up in mMarkerMap and
 * shows an info window built for that entity type. mSetting and the entities it holds are written
 * by both threads.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.telvalix.shapp.util.Common;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.widget.CommonTitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.telvalix.shapp.util.frame;

/**
 * 地图浏览activity
 */
public class MapActivity extends Activity {

	private static final String TAG = "MapActivity";

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * Holds the info window shown last; each marker tap replaces it.
	 */
	private InfoWindow mInfoWindow;

	private Common mCommon;
	
	/**
	 * Stays null until onCreate fills it from the intent or with defaults, so the methods below
	 * must run after onCreate.
	 */
	private Setting mSetting = null;

	// ////////////////// 标记相关 ////////////////////
	private HashMap<Marker, BaseEntity> mMarkerMap = new HashMap<Marker, BaseEntity>();
	/**
	 * Index into mMarkerBitmaps for toilet markers; contact markers index by their category
	 * instead.
	 */
	private static final int MARKER_TOILET = 0;
	// 8个mark图片的id
	private static final int[] mMarkerBitmapIds = { R.drawable.search_map_icon16,
			R.drawable.search_map_icon2, R.drawable.search_map_icon3,
			R.drawable.search_map_icon4, R.drawable.search_map_icon5,
			R.drawable.search_map_icon6, R.drawable.search_map_icon7,
			R.drawable.search_map_icon8 };
	/**
	 * Created from mMarkerBitmapIds in the same order by initMarkerBitmap and recycled in
	 * onDestroy.
	 */
	private BitmapDescriptor[] mMarkerBitmaps;

	/**
	 * Created on the main thread when the activity is constructed, so runnables that worker
	 * threads post to it run on the UI thread, where the map is changed.
	 */
	private Handler mHandler = new Handler();

	// ////////////////// 定位相关 ////////////////////////
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	/**
	 * When true, the next location fix animates the map to the device position and then clears the
	 * flag.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	Button requestLocButton;

	// 按钮依次切换定位模式：普通 -> 跟随 -> 罗盘 -> 普通
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Cycles NORMAL to FOLLOWING to COMPASS and back to NORMAL. The button text names the
			// mode just applied, and each step pushes a new configuration with direction enabled
			// and the current marker icon.
			switch (mCurrentMode) {
			case NORMAL:
				requestLocButton.setText("跟随");
				mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
				mBaiduMap
						.setMyLocationConfigeration(new MyLocationConfiguration(
								mCurrentMode, true, mCurrentMarker));
				break;
			case COMPASS:
				requestLocButton.setText("普通");
				mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
				mBaiduMap
						.setMyLocationConfigeration(new MyLocationConfiguration(
								mCurrentMode, true, mCurrentMarker));
				break;
			case FOLLOWING:
				requestLocButton.setText("罗盘");
				mCurrentMode = MyLocationConfiguration.LocationMode.COMPASS;
				mBaiduMap
						.setMyLocationConfigeration(new MyLocationConfiguration(
								mCurrentMode, true, mCurrentMarker));
				break;
			}
		}
	};

	// ////////////////// 地图设置：标题，中心坐标，缩放级别，其他mark //////////////////
	public static class Setting implements Serializable {

		private static final long serialVersionUID = 1792625009526711376L;

		/**
		 * These defaults apply when no setting extra is sent: a map title, an empty center
		 * address, no center coordinates and zoom level 14.
		 */
		public String title = "地图查询";
		public String centerAddress = "";
		/**
		 * Null until known; both coordinates must be non-null before they are used as the center.
		 */
		public Float fMapLng = null;
		public Float fMapLat = null;
		public float fMapZoom = 14.0f;
		/**
		 * Entities to plot; each needs lat and lng, or an address that can be geocoded.
		 */
		public List<BaseEntity> markers = new ArrayList<BaseEntity>();
	}

	public static class BaseEntity implements Serializable {

		private static final long serialVersionUID = 5345787364563302791L;

		public String address;
		/**
		 * Boxed so that null can mean not yet located; getLocationByAddr fills lng and lat in
		 * place on the entity itself.
		 */
		public Float lng;
		public Float lat;
	}

	public static class ToiletEntity extends BaseEntity {

		private static final long serialVersionUID = 8154499949920123515L;

		public String opentime;
		public String distance;

		public ToiletEntity(String address, String opentime, String distance,
				float lng, float lat) {
			this.address = address;
			this.opentime = opentime;
			this.distance = distance;
			this.lng = lng;
			this.lat = lat;
		}
	}

	public static class ContactEntity extends BaseEntity {

		private static final long serialVersionUID = -485033255742021620L;

		public String name;
		public String tel;
		/**
		 * Selects the icon in mMarkerBitmaps, so it must lie in 0..7.
		 */
		public int category;

		public ContactEntity(String name, String address, String tel,
				int category) {
			this.name = name;
			this.address = address;
			this.tel = tel;
			this.category = category;
		}
	}

	/**
	 * Does nothing when centerAddress is empty. Otherwise it geocodes the address on a new thread
	 * and recenters on the result; a JSONException leaves the center unchanged.
	 */
	public void BindLngLat() {
		if (!"".equals(mSetting.centerAddress)) {
			new Thread() {
				public void run() {
					try {
						String url = UrlUtility.getLngLatUrl(mSetting.centerAddress);

						// The response must contain result.location, with lng and lat as strings
						// that Float.parseFloat accepts.
						JSONObject responseObject = new JSONObject(
								frame.readData(url));
						JSONObject resultObject = new JSONObject(
								responseObject.getString("result"));
						JSONObject locationObject = new JSONObject(
								resultObject.getString("location"));

						mSetting.fMapLng = Float.parseFloat(locationObject
								.getString("lng"));
						mSetting.fMapLat = Float.parseFloat(locationObject
								.getString("lat"));

						mBaiduMap
								.setMapStatus(MapStatusUpdateFactory
										.newLatLng(new LatLng(
												mSetting.fMapLat.floatValue(),
												mSetting.fMapLng.floatValue())));

					} catch (JSONException e) {

					}
				};
			}.start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCommon = new Common(MapActivity.this);
		
		// The extra is cast directly, so it must be a Setting instance.
		if (getIntent().hasExtra("setting")) {
			mSetting = (Setting) getIntent().getExtras().get("setting");
		} else {
			mSetting = new Setting();
		}

		// The icons must exist before initOverlay creates any marker.
		initMarkerBitmap();

		setContentView(R.layout.activity_map);

		initView(mSetting.title);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.zoomTo(mSetting.fMapZoom));

		requestLocButton = (Button) findViewById(R.id.btn_bmapView);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		requestLocButton.setText("普通");
		requestLocButton.setVisibility(View.VISIBLE);

		requestLocButton.setOnClickListener(btnClickListener);
		// Stays false, so location fixes never recenter the map; the setting or the geocoded
		// markers decide the center instead.
		isFirstLoc = false;// 先关闭定位到用户中心点的功能

		// Replaces the NORMAL mode set above, so the first click moves on to COMPASS; the mode is
		// not pushed to the map here.
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		requestLocButton.setText("跟随");
		// Centers on the setting's coordinates when both are present, otherwise on a fixed default
		// point; getLocationByAddr may move the center later.
		if (mSetting.fMapLng != null && mSetting.fMapLat != null) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(new LatLng(mSetting.fMapLat.floatValue(),
							mSetting.fMapLng.floatValue())));
		} else {
			// 默认中心点
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(new LatLng(31.237183, 121.477982)));
		}

		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms, in bd09ll coordinates.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// Runs after the map and handler exist, because it adds markers at once and may start
		// geocoding.
		initOverlay();

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				// Markers that buildMarker did not create are absent from the map. The listener
				// returns false for them, and true for any recorded marker, even when no view was
				// built.
				BaseEntity entity = mMarkerMap.get(marker);

				if (entity == null) {
					return false;
				}

				View infoView = null;
				if (entity instanceof ToiletEntity) {
					infoView = buildToiletOverlay((ToiletEntity) entity);
				} else if (entity instanceof ContactEntity) {
					infoView = buildContactOverlay((ContactEntity) entity);
				}

				if (infoView != null) {

					LatLng ll = marker.getPosition();

					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
					// Tapping the window hides it; a later tap on any marker replaces mInfoWindow.
					mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(infoView), ll,
							-47, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);

				}
				return true;
			}
		});
	}

	private void initView(final String title) {

		new CommonTitleView(this, findViewById(R.id.commonTitle)) {

			@Override
			public String getTitleText() {
				return title;
			}

			@Override
			public void onSelfLeftButtonClick() {
				// Returns result code 500 with the launching intent before closing.
				setResult(500, getIntent());
				MapActivity.this.finish();
			}

			@Override
			public boolean hasLeftButton() {
				return true;
			}

		};
	}

	private void initMarkerBitmap() {
		mMarkerBitmaps = new BitmapDescriptor[mMarkerBitmapIds.length];
		for (int i = 0; i < mMarkerBitmaps.length; ++i) {
			mMarkerBitmaps[i] = BitmapDescriptorFactory
					.fromResource(mMarkerBitmapIds[i]);
		}
	}

	private void releaseMarkerBitmap() {
		for (int i = 0; i < mMarkerBitmaps.length; ++i) {
			mMarkerBitmaps[i].recycle();
		}
	}

	private void initOverlay() {

		// Entities with coordinates get markers immediately. The rest are collected and geocoded
		// one by one, in list order, on a single worker thread.
		if (mSetting.markers != null && mSetting.markers.size() > 0) {

			ArrayList<BaseEntity> toAddresses = new ArrayList<BaseEntity>();

			for (final BaseEntity entity : mSetting.markers) {
				// 标记已经有了经纬度的直接建立Marker
				if (buildMarker(entity) == null) {
					// 标记还没有经纬度
					toAddresses.add(entity);
				}
			}

			if (toAddresses.size() > 0) {

				// 查询
				new Thread() {
					public void run() {
						for (int i = 0; i < toAddresses.size(); i++) {
							getLocationByAddr(toAddresses.get(i));
						}
					};
				}.start();
			}
		}
	}

	// 为有经纬度的entity建立Marker，没有经纬度时返回null
	protected Marker buildMarker(BaseEntity entity) {
		// A null coordinate means not located yet. A created marker is recorded in mMarkerMap for
		// tap lookup, and an entity of any other type gets no marker. initOverlay treats any null
		// return, including one for an unknown type, as needing geocoding.
		if (entity.lat == null || entity.lng == null) {
			return null;
		}

		Marker marker = null;
		if (entity instanceof ToiletEntity) {
			marker = buildToiletMarker((ToiletEntity) entity);
		} else if (entity instanceof ContactEntity) {
			marker = buildContactMarker((ContactEntity) entity);
		} else {
			Log.d(TAG, "unknown marker type");
		}

		if (marker != null) {
			mMarkerMap.put(marker, entity);
		}

		return marker;
	}

	protected Marker buildToiletMarker(ToiletEntity entity) {

		LatLng ll = new LatLng(entity.lat.floatValue(), entity.lng.floatValue());
		OverlayOptions mOverlayOptions = new MarkerOptions().position(ll)
				.icon(mMarkerBitmaps[MARKER_TOILET]).zIndex(10);
		return (Marker) mBaiduMap.addOverlay(mOverlayOptions);
	}

	protected Marker buildContactMarker(ContactEntity entity) {
		LatLng ll = new LatLng(entity.lat.floatValue(), entity.lng.floatValue());
		// category indexes the icon array, so a value outside 0..7 throws
		// ArrayIndexOutOfBoundsException.
		OverlayOptions mOverlayOptions = new MarkerOptions().position(ll)
				.icon(mMarkerBitmaps[entity.category]).zIndex(10);
		return (Marker) mBaiduMap.addOverlay(mOverlayOptions);
	}

	/**
	 * Inflated against mMapView without attaching it, because the view becomes a bitmap for the
	 * info window. Each text width is capped at 200 passed through frame.dip2px.
	 */
	protected View buildToiletOverlay(ToiletEntity entity) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.mapmarker_toilet, mMapView, false);

		TextView address = (TextView) view.findViewById(R.id.address);
		address.setMaxWidth((int) frame.dip2px(this, 200));
		address.setText(entity.address);

		TextView opentime = (TextView) view.findViewById(R.id.opentime);
		opentime.setMaxWidth((int) frame.dip2px(this, 200));
		opentime.setText(entity.opentime);

		TextView distance = (TextView) view.findViewById(R.id.distance);
		distance.setMaxWidth((int) frame.dip2px(this, 200));
		distance.setText(entity.distance);

		return view;
	}

	protected View buildContactOverlay(ContactEntity entity) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.mapmarker_contact, mMapView, false);

		TextView name = (TextView) view.findViewById(R.id.name);
		name.setMaxWidth((int) frame.dip2px(this, 200));
		name.setText(entity.name);

		TextView address = (TextView) view.findViewById(R.id.address);
		address.setMaxWidth((int) frame.dip2px(this, 200));
		address.setText(entity.address);

		TextView tel = (TextView) view.findViewById(R.id.tel);
		tel.setMaxWidth((int) frame.dip2px(this, 200));
		tel.setText(entity.tel);
		// The number is kept as the view's tag, so the click handler reads it from the view it
		// receives.
		tel.setTag(entity.tel);
		tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String tel = (String) v.getTag();
				// An empty number shows a toast instead of the dialog. Confirming the dialog
				// starts an ACTION_CALL intent for "tel:" plus the number, which Android allows
				// only with the CALL_PHONE permission.
				if (!tel.equals("")) {
					new AlertDialog.Builder(MapActivity.this)
							.setTitle(getString(R.string.zsfw_bmdt_bohaotishi))
							.setMessage(
									getString(R.string.zsfw_bmdt_bodadianhua)
											+ tel + " ？")
							.setPositiveButton(
									getString(R.string.zsfw_bmdt_bohao),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:" + tel));
											startActivity(intent);
										}
									})
							.setNegativeButton(
									getString(R.string.zsfw_bmdt_fangqi), null)
							.show();
				} else {
					mCommon.showToast(getString(R.string.zsfw_bmdt_meidianhua));
				}
			}
		});

		return view;
	}

	// 对无经纬度的entity文本地址取经纬度
	private void getLocationByAddr(final BaseEntity entity) {

		// Runs on the worker thread started by initOverlay. It writes entity and mSetting fields
		// there and posts every map change to mHandler.
		try {

			String url = UrlUtility.getLngLatUrl(entity.address);

			JSONObject responseObject = new JSONObject(frame.readData(url));
			JSONObject resultObject = new JSONObject(responseObject.getString("result"));
			JSONObject locationObject = new JSONObject(resultObject.getString("location"));

			entity.lng = Float.parseFloat(locationObject.getString("lng"));
			entity.lat = Float.parseFloat(locationObject.getString("lat"));

			// Picks a center from the geocoded entities. With no center coordinates and an empty
			// centerAddress, the first entity geocoded becomes the center through one branch or
			// the other, whatever its address; later entities see the coordinates set and change
			// nothing. With no coordinates and centerAddress "X", only an entity whose address is
			// "X" becomes the center.
			if ((mSetting.fMapLng != null && mSetting.fMapLat != null)
					|| !entity.address.equals(mSetting.centerAddress)) {

				if ((mSetting.fMapLng == null || mSetting.fMapLat == null) &&
						"".equals(mSetting.centerAddress)) {
					// 都为空的话，取第一个成功的经纬度为中心点
					mSetting.fMapLng = entity.lng;
					mSetting.fMapLat = entity.lat;

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mBaiduMap.setMapStatus(MapStatusUpdateFactory
									.newLatLng(new LatLng(entity.lat.floatValue(),
											entity.lng.floatValue())));
						}
					});
				}
			} else {
				// 地址与中心地址相同时，使用其经纬度为中心点
				mSetting.fMapLng = entity.lng;
				mSetting.fMapLat = entity.lat;

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mBaiduMap.setMapStatus(MapStatusUpdateFactory
								.newLatLng(new LatLng(entity.lat.floatValue(),
										entity.lng.floatValue())));
					}
				});
			}

		} catch (JSONException e) {
			// A failed parse sets both coordinates to 0, so the posted buildMarker still creates a
			// marker for the entity, at 0,0.
			entity.lng = 0.0f;
			entity.lat = 0.0f;
		}

		// Posted in every case, after any recenter posted above, so markers are added on the main
		// thread in geocoding order.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				buildMarker(entity);
			}
		});
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Called for each fix. It updates the location dot with the fix's accuracy radius and a
		 * fixed direction of 100 degrees.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		/**
		 * Empty; POI callbacks are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// Activity生命周期
	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stopping the client first ends location callbacks before the map view they update is
		// destroyed.
		mLocClient.stop();
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.onDestroy()
		mMapView.onDestroy();
		super.onDestroy();

		// Recycles the marker icons last, after the map view that holds the markers has been
		// destroyed.
		releaseMarkerBitmap();
	}
}
