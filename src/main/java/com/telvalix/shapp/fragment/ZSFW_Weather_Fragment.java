/*
 * Shows weather services as a grid of three columns per row, each cell an icon above a caption
 * that opens the service's page in WebView_Activity when tapped. onCreateView inflates the layout
 * and draws whatever is in list, which starts empty. onActivityCreated then runs BindData, which
 * fetches the service list on a worker thread, splits it into rows of up to three, and records
 * each service in the static imgUrlMap by id. It then posts the rows to the main thread to redraw
 * the grid. Both click listeners turn a view's id back into a string to find the service in
 * imgUrlMap, so ids must survive that round trip.
 */
package com.telvalix.shapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.dal.DBManager;
import com.telvalix.shapp.entity.PictureVo;
import com.telvalix.shapp.entity.ServiceInfoVo;
import com.telvalix.shapp.util.GsonPaserUtil;
import com.telvalix.shapp.util.ImageUtil;
import com.telvalix.shapp.util.LogUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ZSFW_Weather_Fragment  extends Fragment {
	/**
	 * Root view from onCreateView; the runnable posted by BindData finds the grid in it again.
	 */
	private View view;
	private LinearLayout funListView = null;
	/**
	 * Rows of up to three entries, changed only on the main thread and replaced wholesale when
	 * BindData finishes.
	 */
	private List<List<PictureVo>> list = new ArrayList<List<PictureVo>>();
	/**
	 * Created in onCreateView on the main thread, so runnables the worker thread posts to it run
	 * on the main thread.
	 */
	private Handler handler = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zsfw_oserver, container, false);
		handler = new Handler();
		initView();
		// Must be set before initGridView, which appends rows to this layout.
		funListView = (LinearLayout)view.findViewById(R.id.pictable);
		initGridView();
		return view;
	}
	private void initView() {
		new CommonTitleView(getActivity(), view.findViewById(R.id.commonTitle)) {

			@Override
			public boolean hasLeftButton() {
				// Passes ZSFW_HomePage_Fragment and SHAppConstant.TAG_ZSFW to setBackFragment
				// before reporting that the title bar has a left button.
				setBackFragment(getFragmentManager(), new ZSFW_HomePage_Fragment(), SHAppConstant.TAG_ZSFW);
				return true;
			}
			@Override
			public String getTitleText() {
				return "气象服务";
			}
		};
	}
	/**
	 * Appends one horizontal row per inner list to funListView without clearing it first, so
	 * callers remove the old rows beforehand.
	 */
	private void initGridView(){
		// Weight 1 on every column gives each an equal share of the row's width.
		LinearLayout.LayoutParams mainparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		for (List<PictureVo> item : this.list) {
			LinearLayout rowlayout = new LinearLayout(getActivity());
			rowlayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			int colsize = item.size();
			for (PictureVo picture : item) {
				LinearLayout columnlayout = new LinearLayout(getActivity());
				columnlayout.setOrientation(LinearLayout.VERTICAL);
				
				ImageView icon = new ImageView(getActivity());
				ImageUtil.getImgByImageLoader(picture.getImageUrl(), icon);

				// Integer.parseInt throws for a non-numeric id, and the click handlers rebuild the
				// key with String.valueOf, so "007" would come back as "7" and not match its
				// imgUrlMap key.
				icon.setId(Integer.parseInt(picture.getId()));
				icon.setOnClickListener(new ImgsClick());
				TextView txt = new TextView(getActivity());
				// The caption gets the same id as the icon, so a tap on either finds the same
				// service.
				txt.setId(Integer.parseInt(picture.getId()));
				txt.setOnClickListener(new TextViewClick());
				txt.setText(picture.getTitle());
				txt.setGravity(Gravity.CENTER);
				columnlayout.addView(icon, itemparams);
				columnlayout.addView(txt, itemparams);
				rowlayout.addView(columnlayout, mainparams);
			}
			// Pads a short row with empty columns so its cells keep the width of full rows; seven
			// services give rows of 3, 3 and 1, and the last row gets two blanks.
			int blanks = 3 - colsize;
			if(blanks > 0){
				for(int z = 0; z < blanks; z++){
					LinearLayout columnlayout = new LinearLayout(getActivity());
					columnlayout.setOrientation(LinearLayout.VERTICAL);
					rowlayout.addView(columnlayout, mainparams);
				}
			}
			funListView.addView(rowlayout);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		BindData();
	}		
	
	/**
	 * Reads the response once and parses it twice: through GsonPaserUtil for the services, and
	 * through JSONObject to check the code field and the raw data string.
	 */
	public void BindData() {
		new Thread() {
			@Override
			public void run() {
				List<Map<String,List<ServiceInfoVo>>> serviceMaps = null;
				String response = frame.readData(UrlUtility.getServiceList("1"));
				try{
					// A parse failure is only logged and leaves serviceMaps null, which the check
					// below then treats like empty data.
					serviceMaps = GsonPaserUtil.paserJson(response);
				}catch(Exception e){
					LogUtil.log(e.getMessage());
				}
				try {
					JSONObject json = new JSONObject(response);
					// A missing or non-numeric code field throws and lands in the catch below.
					if (Integer.parseInt(json.getString("code")) == 0) {
						String data = json.getString("data");
						if(data.equals("[]") || serviceMaps == null){
							handler.post(new Runnable() {
								@Override
								public void run() {
								}
							});
						}else{
							// Only the list under the first key yielded by the first map's entry
							// set is shown.
							Set<Map.Entry<String, List<ServiceInfoVo>>> entries = serviceMaps.get(0).entrySet();
							String firstKey = entries.iterator().next().getKey();
							List<ServiceInfoVo> services = serviceMaps.get(0).get(firstKey);
							// Ceiling division: seven services give 7 / 3 = 2, and the remainder
							// of 1 raises it to 3 rows.
							int rowCount = services.size() / 3;//每行3个，计算行数
							if (services.size() % 3 != 0)
								rowCount++;
							int serviceIndex = 0;
							final List<List<PictureVo>> rows = new ArrayList<List<PictureVo>>();
							for (int z = 0; z < rowCount; z++) {//行
								List<PictureVo> item = new ArrayList<PictureVo>();
								for (int m = 0; m < 3; m++) {//列
									// Stops filling once every service is used, so only the last
									// row can hold fewer than three.
									if (serviceIndex != services.size()) {
										PictureVo vo = new PictureVo();
										ServiceInfoVo service = services.get(serviceIndex);
										vo.setId(service.getId());
										vo.setTitle(service.getTitle());
										vo.setImageUrl(service.getImg());
										item.add(vo);
										serviceIndex++;
										// The map is static and never cleared here, so entries
										// from earlier loads stay.
										imgUrlMap.put(service.getId(), service);
									} else {
										break;
									}
								}//end 列
								rows.add(item);
							}
							handler.post(new Runnable() {
										
								@Override
								public void run() {
									// A fragment that has left its activity draws nothing. The rows
									// replace those that onCreateView drew from list.
									if (getActivity() == null) return;
									list.clear();
									list.addAll(rows);
									funListView = (LinearLayout) view.findViewById(R.id.pictable);
									// initGridView only appends, so the old rows are removed first
									// or a second load would draw them twice.
									funListView.removeAllViews();
									initGridView();
								}
							});
						}
					}
					else {
						handler.post(new Runnable() {

							@Override
							public void run() {
							}
						});
					}
				} catch (JSONException | NumberFormatException ex) {
					handler.post(new Runnable() {

						@Override
						public void run() {
						}
					});
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}.start();
	}
	
	/**
	 * Static, so it is shared by every instance of this fragment and outlives any one of them;
	 * keys are service ids as strings.
	 */
	private static HashMap<String,ServiceInfoVo> imgUrlMap = new HashMap<String,ServiceInfoVo>();
	/**
	 * Counts the visit through DBManager.addCheckNum, then opens the service url in
	 * WebView_Activity with a fixed title, started through the host activity so the result goes
	 * there.
	 */
	class ImgsClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DBManager db = new DBManager(getActivity());
			int id = v.getId();
			ServiceInfoVo vo = imgUrlMap.get(String.valueOf(id));
			db.addCheckNum(String.valueOf(id),vo.getTitle(),vo.getImg(),vo.getUrl(),vo.getRequestid());
			Intent intent = new Intent(getActivity(), WebView_Activity.class);
			Bundle bd = new Bundle();
			bd.putString("url", vo.getUrl());
	        bd.putString("title", "气象服务");  

			intent.putExtras(bd);
			getActivity().startActivityForResult(intent, 0);
		}
	}

	/**
	 * Same handling as ImgsClick, for taps on a caption.
	 */
	class TextViewClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DBManager db = new DBManager(getActivity());
			int id = v.getId();
			
			ServiceInfoVo vo = imgUrlMap.get(String.valueOf(id));
			db.addCheckNum(String.valueOf(id),vo.getTitle(),vo.getImg(),vo.getUrl(),vo.getRequestid());
			Intent intent = new Intent(getActivity(), WebView_Activity.class);
			Bundle bd = new Bundle();
			bd.putString("url", vo.getUrl());
	        bd.putString("title", "气象服务");  

			intent.putExtras(bd);
			getActivity().startActivityForResult(intent, 0);
		}
	}
}
