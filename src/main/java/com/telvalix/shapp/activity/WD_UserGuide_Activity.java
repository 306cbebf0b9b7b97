/*
 * Shows a fixed series of guide pictures that the user swipes through and then closes. onCreate
 * builds one stretched ImageView per drawable id, hands the finished list to a ViewPagerAdapter,
 * and wires the close button to finish the activity without setting a result.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.telvalix.shapp.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * User guide: the guide images one page each in a ViewPager; the close button finishes.
 */
public class WD_UserGuide_Activity extends Activity {
	/**
	 * Page order follows this array, so adding or moving an id here adds or moves a page with no
	 * other change.
	 */
	private static final int[] GUIDE_IMAGES = {R.drawable.userguide_1, R.drawable.userguide_2,
			R.drawable.userguide_3, R.drawable.userguide_4};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_userguide);
		List<View> views = new ArrayList<View>();
		for (int image : GUIDE_IMAGES) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(image);
			views.add(imageView);
		}
		ViewPager guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setAdapter(new ViewPagerAdapter(views));
		findViewById(R.id.userguide_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
