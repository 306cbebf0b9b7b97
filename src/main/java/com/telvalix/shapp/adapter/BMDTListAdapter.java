/*
 * Supplies a paged list of map entries, each with a title, address and phone, to an
 * AutoGetMoreListView. Pages are fetched and parsed on a worker thread and handed back through a
 * Handler to the thread that built the adapter, where they are appended to list. setWhere and
 * initListInfo clear the list and restart from the first record, while the view's get-more
 * callback asks for the next page. A load counter lets answers to an older search be dropped. The
 * empty parent* hooks, PhoneCall and ShowMap run at fixed points, so a subclass can act on them.
 */
package com.telvalix.shapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.entity.MapInfoEntity;
import com.telvalix.shapp.util.ResUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.AutoGetMoreListView;
import tool.Common;
import tool.OnGetMoreListener;

public class BMDTListAdapter  extends BaseAdapter {
	
	Context context;
	private Common common;
	private LayoutInflater mInflater=null;
	private List<MapInfoEntity> list;
	private int pagesize;
	private AutoGetMoreListView listview;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the adapter;
     * BindData's results come back through it.
     */
    private Handler handler=null;

	public BMDTListAdapter(Context con,int apagesize,AutoGetMoreListView lv) { 		
		context=con;
		common=new Common(context);
		mInflater=LayoutInflater.from(context);
		pagesize=apagesize;
		listview=lv;
		frame.adjustListView(listview);
		// The get-more listener fetches the next page; getMoreFinished runs when the data arrives,
		// so no second get-more asks for the same records meanwhile.
		listview.setOnGetMoreListener(new OnGetMoreListener() {
			
			public void onGetMore() {
				BindData();
			}
		});	
		list=new ArrayList<MapInfoEntity>();
		handler=new Handler();
	}
	
    private String AreaCode="";
    private String DeptType="";
    private String Category="";
    private String keyword="";
    /**
     * 设置搜索信息
     * @param aAreaCode
     * @param aDeptType
     * @param aCategory
     * @param akeyword
     */
	public void setWhere(String aAreaCode, String aDeptType, String aCategory, String akeyword) { 	
		// "全部" in any of the three filters is stored as an empty string; the keyword is stored as
		// given. initListInfo then drops the rows shown and loads from the start with the new
		// filters.
		if ("全部".equals(aAreaCode)) aAreaCode="";			
		if ("全部".equals(aDeptType)) aDeptType="";
		if ("全部".equals(aCategory)) aCategory="";
		AreaCode=aAreaCode;
		DeptType=aDeptType;
		Category=aCategory;
		keyword=akeyword;
		initListInfo();
	}
	public List<MapInfoEntity> getList(){
		return list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position, not the entity; callers reach the row data through getList().
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	class ViewHolder {
		public TextView title;
		public TextView address;	
		public TextView phonenum;
	}
	/**
	 * Inflates a new row on every call and ignores convertView, so a holder is never reused. The
	 * click handlers look up list.get(position) when tapped, not when bound.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
        final ViewHolder holder = new ViewHolder();        
        View v = mInflater.inflate(R.layout.search_list_one1, null);
        holder.title= (TextView) v.findViewById(R.id.title);
        holder.address=(TextView)v.findViewById(R.id.address);
        holder.phonenum=(TextView)v.findViewById(R.id.phonenum);
        
        RelativeLayout relMakePhone=(RelativeLayout) v.findViewById(R.id.makephone);	
        relMakePhone.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {				
			   	  
				// If getPhone finds no number in the phone text, the raw text is passed to
				// PhoneCall instead.
				if ("".equals(list.get(position).Phone)){
	           	   common.showShortToast("没有电话信息");
				}
				else {
					String phoneno=getPhone(list.get(position).Phone);
					if (!"".equals(phoneno)) PhoneCall(phoneno);
					else PhoneCall(list.get(position).Phone);
				}
			}
		});
        relMakePhone.setOnTouchListener(new View.OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dims the area while it is pressed and restores it on any other action; returning
				// false leaves the event to the view, so the click listener still fires.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					v.setAlpha(0.5f);
				else {
					v.setAlpha(1.0f);
				}
					return false;
			}
		});
        
        RelativeLayout relShowMap=(RelativeLayout) v.findViewById(R.id.showmap);
        relShowMap.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
			   	  
				if ("".equals(list.get(position).Address)){
	           	   common.showShortToast("没有地址信息");
				}
				else ShowMap(list.get(position));
			}
		});
        relShowMap.setOnTouchListener(new View.OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					v.setAlpha(0.5f);
				else {
					v.setAlpha(1.0f);
				}
					return false;
			}
		});
        
        holder.title.setText(list.get(position).Title);
        holder.address.setText(list.get(position).Address);  
        holder.phonenum.setText(list.get(position).Phone);  		

        return v;
	}
	
	/**
	 * 从电话字符中提取号码
	 * @param text
	 * @return
	 */
	private String getPhone(String text) {
		// Collects digits left to right. Non-digits before the first digit are skipped. A '-' ends
		// the number after more than four digits and discards four or fewer as a prefix. Any other
		// non-digit ends it. Example: "021-12345678 ext 5" drops "021" at '-' and returns
		// "12345678" at the space; "12345678-9" returns "12345678"; text without digits returns an
		// empty string.
		StringBuilder strbuf=new StringBuilder();
			for (int i = 0; i < text.length(); i++) {		                       
		        char ch = text.charAt(i);       
		                String letter = text.substring(i, i+ 1);
		                if (ch >= '0' && ch <= '9') strbuf.append(letter);
		                else {
		                	if (strbuf.length()==0) continue;
		                	else if ("-".equals(letter)){
		                		   if (strbuf.length()>4) return strbuf.toString();
		                		   else strbuf.setLength(0);
		                	}
		                	else return strbuf.toString();
		                }       
			}
			return strbuf.toString();
	}
	/**
	 * 拨打电话
	 * @param num
	 */
	public void PhoneCall(String num){		
		
	}
	/**
	 * 查看地址
	 */
	public void ShowMap(MapInfoEntity aMapInfoEntity){
		
	}
	/**
	 * loads is bumped before BindData copies it, so the new request carries the new number and any
	 * request still running compares against an older one and is ignored.
	 */
	public void initListInfo(){
		list.clear();
		notifyDataSetChanged();
		loads++;
		parentStartLoadInfo();
		BindData();
	}
	
	public void parentStartLoadInfo(){
		
	}
	public void parentLoadInfoFinish(){
		
	}
	public void parentLoadError(){
		
	}
	public void parentLoadEmpty(){
		
	}
	//获取信息
    private int isloaded=0;
    // Counts the loads initListInfo starts; a page asked for before the newest of them is dropped.
    private int loads=0;
	public void BindData() {   	
	       final int load=loads;
	       new Thread() { 
	        	public void run() {
	        		// Reset for each request and changed below only by an empty answer: 1 when
	        		// nothing has been shown yet, 3 when earlier pages exist. The callback hides
	        		// get-more for either.
	        		isloaded=0;
	        		listview.setHideGetMore(false);
	                // The start passed is getCount()+1: 1 on a fresh load, 21 once 20 rows are
	                // shown.
	                String url=UrlUtility.getMapUrl(AreaCode,DeptType,Category,keyword,getCount()+1,pagesize);
	                try { 
			    		String jsonString = frame.readData(url);
			    		JSONObject jsonObj = new JSONObject(jsonString); 
			    		int code = Integer.parseInt(jsonObj.getString("code"));
			    		if (code==0){
			    			JSONArray jsonArray = jsonObj.getJSONArray("data");
			    
			    			// Only an empty data array ends paging. A short page, such as 7 rows
			    			// with pagesize 10, leaves isloaded at 0, so get-more stays shown
			    			// until a later request returns no rows.
			    			if (jsonArray.length()==0 && list.size()==0){
			    				isloaded=1;
			    			}
			    			else if  (jsonArray.length()<pagesize && list.size()==0) isloaded=0;
			    			else if (jsonArray.length()==0 && list.size()>0) isloaded=3;
			    			
			    			final List<MapInfoEntity> rows=new ArrayList<MapInfoEntity>();
			    			for (int i = 0; i < jsonArray.length(); i++) {  
			    				MapInfoEntity entity=new MapInfoEntity();
			    	            JSONObject json = jsonArray.getJSONObject(i);
			    	            // getString throws JSONException if Title, Address or Phone is
			    	            // missing, which sends the whole page to the error path.
			    	            entity.Title=json.getString("Title");
			    	            entity.Address=json.getString("Address");
			    	            entity.Phone=json.getString("Phone");   
			    	            rows.add(entity); 
			    			} 
				    		handler.post(new Runnable() {
				    			public void run() {
				    				if (load!=loads) return;
				    				// The page joins the list on the UI thread, just before the list is told.
				    				list.addAll(rows);
				    				listview.getMoreFinished();
				    				parentLoadInfoFinish();
				    				if (list.size()==0) parentLoadEmpty();
				    				if (isloaded>0) listview.setHideGetMore(true);
				    				if (isloaded==1) common.showShortToast(ResUtil.getString(context, R.string.str_info_load_empty));
				    				else if (isloaded==3) common.showShortToast(ResUtil.getString(context, R.string.str_info_load_finish));
				    			}
				        	}); 
			    		}
			    		else {
			    				// A nonzero code adds nothing and does not hide get-more, but
			    				// parentLoadEmpty runs even when earlier pages are shown.
			    				handler.post(new Runnable() {
					    			public void run() {
					    				if (load!=loads) return;
					    				listview.getMoreFinished();
					    				parentLoadInfoFinish();
					    				parentLoadEmpty();
					    			}
					        	});
			    			}
	                }
	                catch (JSONException | NumberFormatException e) {  
	    				// An unreadable answer or a non-numeric code is reported as an error.
	    				handler.post(new Runnable() {       	
	    	    			public void run() {
	    	    				if (load!=loads) return;
	    	    				listview.getMoreFinished();
	    	    				parentLoadInfoFinish();
	    	    				parentLoadError();
	    	    			}
	    	        	});
	                } 
	    	}   
	   	}.start();   	 
	}	
	
}
