/*
 * Shows a grid of icon-and-title service cells, three per row, each opening its service URL in
 * WebView_Activity. onCreateView draws the grid from rows, which is still empty, then
 * onActivityCreated calls BindData. BindData fetches the service list on a worker thread, splits
 * it into rows of three PictureVo and posts back to redraw the grid. The static imgUrlMap links
 * each service id to its ServiceInfoVo; both click listeners look up the tapped view's id there,
 * record the visit through DBManager and start the activity.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ZSFW_More_Server_Fragment extends Fragment{

	private View rootView;
	private LinearLayout funListView;
	private List<List<PictureVo>> rows;
	private Handler handler;
	private TextView textView;
	
	//重新定义一个对象，用来存放服务详细图片信息
	private static HashMap<String, ServiceInfoVo> imgUrlMap = new  HashMap<String, ServiceInfoVo>();
	
	/**
	 * rows starts empty, so the first initGridView call in onCreateView adds no rows.
	 */
	public ZSFW_More_Server_Fragment() {
		funListView=null;
		rows= new ArrayList<List<PictureVo>>();
		handler = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Created here, before onActivityCreated starts BindData, whose worker posts its results
		// through this handler.
		handler = new Handler();
		rootView = inflater.inflate(R.layout.zsfw_oserver, container, false);
		textView = (TextView) rootView.findViewById(R.id.pageTitle);
        textView.setText("更多服务");
        initView();
		funListView = (LinearLayout) rootView.findViewById(R.id.pictable);
		// Draws whatever rows holds now; BindData redraws the grid when its data arrives.
		initGridView();

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BindData();
	}
    private void initView(){
		
	    new CommonTitleView(this.getActivity(),rootView.findViewById(R.id.commonTitle)) {
		
			@Override
			public String getTitleText() {
				return "更多服务";
			}

			@Override
			public boolean hasLeftButton() {
				setBackFragment(ZSFW_More_Server_Fragment.this.getFragmentManager(), new ZSFW_HomePage_Fragment(), SHAppConstant.TAG_ZSFW);
				return true;
			}
		};		
	}
	//按每行三个生成图标表格
	private void initGridView(){
		// Each cell has weight 1, so the three cells of a row share its width equally.
		LinearLayout.LayoutParams gvParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
		for (List<PictureVo> pics : rows) {
			LinearLayout rowLay=new LinearLayout(getActivity());
			rowLay.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
			int size=pics.size();

			for(PictureVo vo:pics){
				
				  LinearLayout cellLayout=new LinearLayout(getActivity());
				  cellLayout.setOrientation(LinearLayout.VERTICAL);
				  
				  //ImageView
				  ImageView icon = new ImageView(getActivity());  
				  ImageUtil.getImgByImageLoader(vo.getImageUrl(), icon);
				  // The service id string becomes the view id and the click listeners turn it back
				  // into the map key, e.g. "12" to 12 and back to "12"; a non-numeric id throws
				  // NumberFormatException here.
				  icon.setId(Integer.parseInt(vo.getId()));
				  
				  icon.setOnClickListener(new ImgsClick());
				  
				  TextView textView=new TextView(getActivity());
				  textView.setId(Integer.parseInt(vo.getId()));
				 //设置点击事件
				  textView.setOnClickListener(new TextViewClick());
				  
				  textView.setText(vo.getTitle());
				  textView.setGravity(Gravity.CENTER);
				  cellLayout.addView(icon,params);
				  cellLayout.addView(textView,params);
				  rowLay.addView(cellLayout, gvParams);
			}
			
			// Pads a short last row with empty cells so its icons keep the width they have in full
			// rows; e.g. a row of 2 gets 1 blank cell.
			int blanks=3-size;
			if(blanks>0){
				for(int i=0;i<blanks;i++){
					LinearLayout cellLayout=new LinearLayout(getActivity());
					cellLayout.setOrientation(LinearLayout.VERTICAL);
					rowLay.addView(cellLayout, gvParams);
				}
			}
			funListView.addView(rowLay);
		}
	}
	
	public void BindData() {
		new Thread() {
			public void run() {
				// Runs the blocking read off the UI thread. A Gson parse failure is only logged
				// and leaves moreList null, which the check below treats like empty data.
				String response = frame.readData(UrlUtility.getServiceList("27"));
				List moreList = null ;
				try{
					moreList = GsonPaserUtil.paserJson(response);
				}catch(Exception e){
					LogUtil.log(e.getMessage());
				}
				try {
					// 创建JSONObject
					JSONObject obj = new JSONObject(response);
					// 取得response中的code
					if (Integer.parseInt(obj.getString("code")) == 0) {
						if (obj.getString("data").equals("[]")
								|| moreList == null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
								}
							});
						} else {
							// The value of the first entry of the first parsed map is taken as the
							// service list.
							String firstKey=(String) ((Map<Object,Object>)moreList.get(0)).entrySet().iterator().next().getKey();
							
							//获取JSON中的value
							List<ServiceInfoVo> list = (List<ServiceInfoVo>) ((Map<Object, Object>)moreList.get(0)).get(firstKey);
							
							int column = 3;
							// The row count is the ceiling of size divided by 3; e.g. 7 services
							// give 2 full rows plus 1, so 3 rows with one cell in the last.
							int size = list.size() / column;
							if(list.size() % column != 0){
								//加上最后的不满3个的一行
								size++;
							}
							
							//当前图片的位置
							int serviceIndex = 0;

							final List<List<PictureVo>> newRows = new ArrayList<List<PictureVo>>();
							for (int i = 0; i < size; i ++) {
								List<PictureVo> row = new ArrayList<PictureVo>();
								for(int j = 0;j < column;j ++){
									// serviceIndex reaches list.size() only in the last row, which
									// then ends early with fewer than three cells.
									if(serviceIndex == list.size()){
										break;
									}else{
										//新建一个图片实体对象
										PictureVo pictureVo  = new PictureVo();
										
										ServiceInfoVo vo = list.get(serviceIndex);
										pictureVo.setId(vo.getId());
										pictureVo.setTitle(vo.getTitle());
										pictureVo.setImageUrl(vo.getImg());
										row.add(pictureVo);
										
										//存放服务详细信息
										imgUrlMap.put(vo.getId(), vo);
									
										++serviceIndex;
									}
									
								}
								newRows.add(row);
							}
							handler.post(new Runnable() {
								@Override
								public void run() {	
									// A fragment that has left its activity draws nothing. The new
									// rows replace rows and the grid that onCreateView drew from it.
									if (getActivity() == null) return;
									rows.clear();
									rows.addAll(newRows);
									funListView = (LinearLayout) rootView.findViewById(R.id.pictable);
									funListView.removeAllViews();
									initGridView();
								}
							});
						}
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				} catch (JSONException | NumberFormatException e1) {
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
	
	//Grid图标点击事件
	class ImgsClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// A new DBManager is created on each click.
			DBManager dbManager=new DBManager(getActivity());
			
			// The view id is the service id set in initGridView; String.valueOf turns it back into
			// the map key.
			int id= v.getId();
			ServiceInfoVo vo = imgUrlMap.get(String.valueOf(id));
			
			//点击的是更多服务->查询的服务
			dbManager.addCheckNum(String.valueOf(id), vo.getTitle(),vo.getImg(),vo.getUrl(),vo.getRequestid());
			
			Intent intent = new Intent(getActivity(), WebView_Activity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", vo.getUrl());	
			bundle.putString("title", "更多服务");	
			intent.putExtras(bundle);
			// Started through the activity, so any result goes to the activity with request code
			// 0, not to this fragment.
			getActivity().startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * Does the same as ImgsClick for the title under each icon, which carries the same view id.
	 */
	class TextViewClick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			DBManager dbManager=new DBManager(getActivity());
			
			ServiceInfoVo vo = imgUrlMap.get(String.valueOf(v.getId()));
			
			dbManager.addCheckNum(String.valueOf(v.getId()), vo.getTitle(),vo.getImg(),vo.getUrl(),vo.getRequestid());
			
			Intent intent = new Intent(getActivity(), WebView_Activity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", vo.getUrl());		
			bundle.putString("title", "更多服务");	
			intent.putExtras(bundle);
			getActivity().startActivityForResult(intent, 0);
		}
	}
}
