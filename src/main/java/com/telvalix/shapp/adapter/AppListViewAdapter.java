/*
 * Shows a list of applications, one inflated row per entry, with a picture, title, description and
 * a button, reusing recycled rows through a ViewHolder kept in the row's tag. Each bind writes the
 * entry's id into the clickable views, and the click handlers read that id back to find the entry.
 * Picture and text clicks open the details screen with startActivityForResult. The button either
 * opens the URL in WebView_Activity or hands an .apk link to the system. Pictures load
 * asynchronously, and a listener resizes each loaded picture to the placeholder view shown in its
 * place.
 */
package com.telvalix.shapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.activity.ZSFW_APP_Details_Activity;
import com.telvalix.shapp.entity.Application;
import com.telvalix.shapp.util.ImageUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Binds a list of applications to rows; every clickable view in a row carries the application id
 * as its view id, and click handlers look the application up again in appsById by that id as a
 * string.
 */
public class AppListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity activity;

	/** 数据定义区域 **/
	private List<Application> mData; // ListView加载的数据
	private HashMap<String,Application> appsById;

	/**
	 * The picture view's tag holds its placeholder view, set in getView. The loaded picture takes
	 * the placeholder's current width and height. Nothing changes when the bitmap is null, or when
	 * the placeholder has not been laid out yet and reports 0 for either side.
	 */
	SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {
		/**
		 * 事项里图片加载完成后，获取条目图片设定的imageview的宽高，设定图片显示区域大小
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (null != loadedImage) {
				View iv = (View) view.getTag();
				int height = iv.getHeight(), width = iv.getWidth();
				if (width > 0 && height > 0) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv.getWidth(), iv.getHeight());
					view.setLayoutParams(params);
				}
			}
		}
	};

	/**
	 * The list and the map are stored as given, not copied, so later changes to them show on the
	 * next redraw.
	 */
	public AppListViewAdapter(Context context, List<Application> mData, HashMap<String, Application> appsById, FragmentManager fragmentManager,Activity activity) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
		this.appsById = appsById;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A row is inflated and its views are looked up only when no recycled row is passed in;
		// otherwise the holder stored in the row's tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.zsfw_app_item, null);
			holder.ivDefault = (ImageView) convertView.findViewById(R.id.default_img);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.btn = (Button) convertView.findViewById(R.id.btn_down);
			// mImageLoadingListener depends on this link from the picture view to its placeholder.
			holder.image.setTag(holder.ivDefault);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row still carries the previous entry's id, so every bind writes the id again
		// before the listeners read it.
		holder.image.setId(mData.get(position).getId());
		holder.image.setOnClickListener(new ImgsClick());
		// The picture arrives later through mImageLoadingListener, which sizes it then.
		ImageUtil.getImgByImageLoader(mData.get(position).getImageUrl(), holder.image, mImageLoadingListener);
		
		holder.title.setText(mData.get(position).getTitle());
		holder.title.setId(mData.get(position).getId());
		// Opens the same details screen, with the same extras, as ImgsClick, under request code 0.
		holder.title.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int id = v.getId();
				Intent intent = new Intent(activity, ZSFW_APP_Details_Activity.class);
				// The map key is the decimal form of the id, for example id 42 gives "42"; an id
				// missing from appsById makes app null and the click throws.
				Application app = appsById.get(String.valueOf(id));
				Bundle b=new Bundle();
				b.putString("url", app.getUrl());
				b.putString("title", "应用广场");
				b.putString("appId", "" + app.getId());
				b.putString("logoImg", app.getImageUrl());
				b.putString("webUrl", app.getUrl());
				intent.putExtras(b);
				activity.startActivityForResult(intent, 0);
			}});
		
		holder.desc.setText(mData.get(position).getDesc());
		holder.desc.setId(mData.get(position).getId());
		// Does the same as the title handler, so a click on the description also opens the details
		// screen.
		holder.desc.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int id = v.getId();
				Intent intent = new Intent(activity, ZSFW_APP_Details_Activity.class);
				Application app = appsById.get(String.valueOf(id));
				Bundle b=new Bundle();
				b.putString("url", app.getUrl());
				b.putString("title", "应用广场");
				b.putString("appId", "" + app.getId());
				b.putString("logoImg", app.getImageUrl());
				b.putString("webUrl", app.getUrl());
				intent.putExtras(b);
				activity.startActivityForResult(intent, 0);
			}});
		
		holder.btn.setId(mData.get(position).getId());
		
		holder.btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int id = v.getId();
				String downurl  = appsById.get(String.valueOf(id)).getUrl();
				if(!downurl.toLowerCase().endsWith(".apk")){
					
					Intent intent = new Intent(activity, WebView_Activity.class);
					Bundle b=new Bundle();
					b.putString("url", downurl);
					b.putString("title", "应用广场");
					intent.putExtras(b);
					activity.startActivityForResult(intent, 0);
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(downurl));
					activity.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Opens the details screen for the entry whose id is on the clicked view; a new instance is
	 * attached on every bind.
	 */
	class ImgsClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Intent intent = new Intent(activity, ZSFW_APP_Details_Activity.class);
			Application app = appsById.get(String.valueOf(id));
			Bundle b=new Bundle();
			b.putString("url", app.getUrl());
			b.putString("title", "应用广场");
			b.putString("appId", "" + app.getId());
			b.putString("logoImg", app.getImageUrl());
			b.putString("webUrl", app.getUrl());
			intent.putExtras(b);
			activity.startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * Hands the URL to ImageUtil.getFile; getView never calls it.
	 */
	public void downLoadFile(String url){
		ImageUtil.getFile(url);
		
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		public ImageView image;
		public ImageView ivDefault;
		public TextView title;
		public TextView desc;
		public Button btn;
	}

}
