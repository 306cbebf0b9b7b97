/*
 * Finds the user's position with the Baidu location client, then has ToiletListAdapter load nearby
 * public toilets for it. From the list or the title bar it opens MapActivity with markers for one
 * toilet or for all of them. The map starts at a fixed center. The first location fix recenters
 * the map, records mLat and mLng, and starts the list load. The next fix stops the client and
 * destroys the map view, and the null check on mMapView keeps later callbacks and lifecycle
 * methods from touching it. Load errors move to an error web page and close this screen.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.telvalix.shapp.adapter.ToiletListAdapter;
import com.telvalix.shapp.entity.ToiletEntity;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.CustomProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块功能：便民服务-->公共厕所
 */
public class ZSFW_Toilet_Activity extends Activity
{
    public static String TAG = "ZSFW_Toilet_Activity";
    private CommonTitleView mCommonTitleView;
    private ListView mListView;
    private MapView mMapView;
    protected CustomProgress progressDialog;
    ToiletListAdapter adapter;
    private BaiduMap mBaiduMap;
    /**
     * Stay 0 until the first location fix; gotoMapView treats 0 as no known position.
     */
    private float mLat=0, mLng=0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zsfw_toilet);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The progress dialog shows while the location is found; the adapter's
        // parentLoadInfoFinish hides it after the list loads.
        showProgress("正在定位...", true);
        bindView();
    }
    /**
     * 显示获取信息进度条
     * @param msg 进度条提示信息
     * @param cancelable 是否支持取消
     */
    public void showProgress(String msg, boolean cancelable)
    {
        // The dialog is built once with the message from the first call and set cancelable with
        // true; later calls only show it again.
        if (progressDialog == null)
        {
            progressDialog = new CustomProgress(this, msg);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }
    /**
     * 显示获取信息进度条
     */
    public void showProgress()
    {
        // Any exception while reading the loading string or showing the dialog is dropped, so the
        // screen goes on without a progress indicator.
        try {
            showProgress(getResources().getString(R.string.wsbs_msg_loading), true);
        } catch (Exception e) {
        }
    }
    /**
     * 关闭获取信息进度条
     */
    public void hideProgress()
    {
        if (progressDialog != null)
        {
            // Hidden, not dismissed, so the same dialog can be shown again by showProgress.
            progressDialog.hide();
        }
    }
    /**
     * Opens the error page with the given url and the search title, then finishes this activity.
     */
    private void gotoWebView(String url){
        Intent intent = new Intent();
        intent.putExtra("title", getString(R.string.zsfw_bmdtsearch_title));
        intent.putExtra("url", url);
        intent.setClass(ZSFW_Toilet_Activity.this, ErrorTip_WebView_Activity.class);
        startActivity(intent);
        finish();
    }

    private void bindView()
    {
        if (mCommonTitleView == null) {
            mCommonTitleView  = new CommonTitleView(this, findViewById(R.id.commonTitle)) {
                
                @Override
                public String getTitleText() {
                    return getString(R.string.zsfw_toilet_title);
                }
                
                @Override
                public void onSelfLeftButtonClick() {
                    setResult(500, getIntent());
                    finish();
                }
                @Override
                public String getRightText(){
                    return getString(R.string.zsfw_toilet_map);
                }
                @Override
                public Boolean getHiddenShade(){
                    return true;
                }
                @Override
                public void onTouchRightButton() {
                    // The map button does nothing until the first fix has created the adapter;
                    // then every loaded toilet becomes a marker.
                    if(adapter!=null){

                        ArrayList<MapActivity.ToiletEntity> markers = new ArrayList<MapActivity.ToiletEntity>();
                        for(ToiletEntity entity: adapter.getList()){
                            markers.add(new MapActivity.ToiletEntity(entity.address,entity.opentime,entity.distance,entity.lng,entity.lat));
                        }
                        gotoMapView(markers);
                    }
                }

                @Override
                public int getRightButtonRes() {
                    return R.drawable.search_map;
                }
                
                @Override
                public boolean hasLeftButton() {
                    return true;
                }
                
                @Override
                public boolean hasRightButton() {
                    return true;
                }
                
                @Override
                public boolean hasRightText() {
                    return true;
                }
            };
        }
        // The list and map views come from zsfw_toilet and must exist before the map and location
        // client are set up.
        mListView=(ListView)findViewById(R.id.listdata);
        mMapView = (MapView)findViewById(R.id.bmapsViewinF);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        
        // Fixed starting center, shown until the first location fix recenters the map.
        LatLng center = new LatLng(31.237183,121.477982);

        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(center);
        mBaiduMap.setMapStatus(status);
        
        // 定位初始化
        mLocClient = new LocationClient(this);
        //设置定位监听
        mLocClient.registerLocationListener(myListener);
        // The client uses GPS, reports in bd09ll coordinates and asks for a new fix every 1000 ms.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        //开始定位
        mLocClient.start();
    }
    
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    BitmapDescriptor mCurrentMarker;
    public class MyLocationListenner implements BDLocationListener {
        
        public void onReceivePoi(BDLocation arg0) {
        }
        
        @Override
        public void onReceiveLocation(BDLocation location) {
            // After the map view is destroyed, mMapView is null, so later callbacks return here.
            if (location == null || mMapView == null){
                return;
            }
            // Once the first fix has been handled, the next callback stops the client and destroys
            // the map view.
            if (!isFirstLoc)
            {
                mLocClient.stop();
                mBaiduMap.setMyLocationEnabled(false);
                mMapView.onDestroy();
                mMapView = null;
                return;
            }
            // The accuracy circle uses the fix radius, and the direction is fixed at 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            
            mBaiduMap.setMyLocationData(locData);
            
            // Always true here, since the false case returned above.
            if (isFirstLoc)
            {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                
                mLat = (float)location.getLatitude();
                mLng = (float)location.getLongitude();
                
                // The list is requested only once, for the first fix.
                loadListDataByLngLat(mLng,mLat);
            }
        }
    }
    @Override
    protected void onPause() {
        if(mMapView!=null){
    	    // Forwarded only while the map view exists, because the location listener may already
    	    // have destroyed it.
    	    mMapView.onPause();
        }
    	super.onPause();
    }
    @Override
    protected void onResume() {
        if(mMapView!=null){
            mMapView.onResume();
        }
        super.onResume();
    }
    boolean isFirstLoc = true;
    @Override
    protected void onDestroy() {
        // Cleanup runs only if the listener has not already done it, so the map view is not
        // destroyed twice.
        if(mMapView!=null){
            mLocClient.stop();
            mBaiduMap.setMyLocationEnabled(false);
            mMapView.onDestroy();
            mMapView=null;
        }
        super.onDestroy();
    }

    /**
     * The adapter and its callbacks are built on the first call; each call then passes the new
     * coordinates through setWhere.
     */
    private void loadListDataByLngLat(float lng,float lat){
        if(adapter==null){
            adapter = new ToiletListAdapter(this){

                @Override
                public void parentStartLoadInfo() {
                    showProgress();
                }

                @Override
                public void parentLoadInfoFinish() {
                    // The list is redrawn and the progress dialog hidden once the adapter reports
                    // its load is finished.
                    adapter.notifyDataSetChanged();
                    hideProgress();
                }

                @Override
                public void parentLoadError() {
                    // A load failure opens the error page, and gotoWebView also finishes this
                    // activity.
                    gotoWebView(getString(R.string.date_error));
                }

                @Override
                public void ShowMap(ToiletEntity item) {
                    ArrayList<MapActivity.ToiletEntity> markers = new ArrayList<MapActivity.ToiletEntity>();
                    markers.add(new MapActivity.ToiletEntity(item.address,item.opentime,item.distance,item.lng,item.lat));
                    gotoMapView(markers);
                }
            };
            mListView.setAdapter(adapter);
        }
        adapter.setWhere(lng, lat);
    }

    private void gotoMapView(List<MapActivity.ToiletEntity> markers){
        MapActivity.Setting settings = new MapActivity.Setting();
        
        // Every map opened from here uses zoom level 16.
        settings.fMapZoom = 16;
        
        settings.title = getString(R.string.zsfw_toilet_title);
        
        for (MapActivity.ToiletEntity marker : markers)
        {
            settings.markers.add(marker);
        }
        // A single marker centers the map on that toilet. With more markers the user's position is
        // used when known; otherwise the defaults of MapActivity.Setting remain.
        if (markers.size() == 1)
        {
            settings.fMapLng = markers.get(0).lng;
            settings.fMapLat = markers.get(0).lat;
        }
        else
        {
            if (mLng != 0 ) settings.fMapLng = mLng;
            if (mLat != 0 ) settings.fMapLat = mLat;
        }
        
        Bundle bundle = new Bundle();
        bundle.putSerializable("setting",settings);
        
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(ZSFW_Toilet_Activity.this, MapActivity.class);
        // MapActivity receives the settings as a Serializable under "setting" and is started with
        // request code 2000.
        startActivityForResult(intent, 2000);
    }
    
}
