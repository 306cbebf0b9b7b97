/*
 * Pages a list of image addresses in a ViewPager, creating a fresh ImageView each time the pager
 * asks for a page. The view itself is the page key: instantiateItem returns it, isViewFromObject
 * compares by identity, and destroyItem removes that same object.
 */
package com.telvalix.shapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvalix.shapp.util.ImageUtil;

import java.util.List;

public class GuidePageAdapter extends PagerAdapter {
	private List<String> imgList;
	private Context mContext;
	
	public GuidePageAdapter(Context mContext, List<String> imgList) {
		super();
		this.imgList = imgList;
		this.mContext = mContext;
	}
	
	@Override
	public int getCount() {
		return imgList.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * 把ImageView添加到ViewPager中
	 * 
	 * @param container
	 *            :ViewPager
	 * @param position
	 *            :position
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		// The picture is loaded through the shared ImageLoader, so the view can be returned before
		// its image arrives.
		ImageUtil.getImgByImageLoader(imgList.get(position), imageView);
		
		container.addView(imageView, 0);
		return imageView;
	}
	
	@Override  
	public void destroyItem(ViewGroup container, int position, Object object) {  
		container.removeView((View)object);
	} 
}
