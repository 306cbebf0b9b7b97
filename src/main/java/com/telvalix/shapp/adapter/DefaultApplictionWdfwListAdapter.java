/*
 * Binds a grid of services that first shows a cached copy, or four fixed services when there is no
 * cache, and then replaces them with the server's list. loadCacheData and BindData each hand a
 * titles string to parentLoadInfoFinish, an empty hook run on the constructing thread. The string
 * quotes every title after a leading '0', for example "'0','A','B'". BindData also writes the
 * server's list as JSON to filepath_live, which loadCacheData reads when the next adapter is
 * built.
 */
package com.telvalix.shapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.entity.ServiceInfoVo;
import com.telvalix.shapp.util.FileUtility;
import com.telvalix.shapp.util.ImageUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.ViewUtil;
import com.telvalix.shapp.util.frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultApplictionWdfwListAdapter extends BaseAdapter {  

	Context context;
	private LayoutInflater mInflater=null;
	private List<ServiceInfoVo> list =null;//适配器的数据源
	private int selectedPosition = -1;//标识选择的Item
	private Handler handler=null;
	/**
	 * Path of the JSON cache: read by loadCacheData, overwritten by BindData after each answer
	 * with code 0 whose rows all parse.
	 */
	private String filepath_live;
	private String titles;
    /** 
     * 构造函数，初始化列表项
     */  
    public DefaultApplictionWdfwListAdapter(Context con,String afilepath_live) { 
    	super();   		
		context=con;
		mInflater=LayoutInflater.from(context);  
		handler=new Handler();
		list =new ArrayList<ServiceInfoVo>();//数组列表 
		filepath_live=afilepath_live;
		// The cache or defaults show first; BindData then replaces the list with the server's
		// services.
		loadCacheData();
		BindData();
    } 
  
    /** 
     * 设置选中的Item
     * @param position 
     */  
    public void setSeclection(int position) {  
        selectedPosition = position;  
    }  
  
    @Override  
    public int getCount() {  
        return list.size();
    }  
  
    @Override  
    public Object getItem(int position) {  
        return position;  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;
    }  
    
    class ViewHolder {
		public TextView appid;
		public ImageView img;
		public TextView appname;	
		public TextView imgtype;
		public TextView url;
		public TextView requestid;
	}
 
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	final ViewHolder holder; 
        View v=convertView;
        // A reused cell brings its holder back through the tag; only a missing convertView
        // inflates the img2 layout.
        if (convertView == null) {  
        	  
        	holder = new ViewHolder(); 
        	v = mInflater.inflate(R.layout.common_gridview_cell_img2, null);
        	holder.appid= (TextView) v.findViewById(R.id.gridview_item_cell_appid);
        	holder.imgtype=(TextView)v.findViewById(R.id.gridview_item_cell_imgtype);
        	holder.url= (TextView) v.findViewById(R.id.gridview_item_cell_url);
        	holder.img=(ImageView)v.findViewById(R.id.gridview_item_cell_img);
        	holder.appname= (TextView) v.findViewById(R.id.gridview_item_cell_appname);        	
        	holder.requestid=(TextView) v.findViewById(R.id.gridview_item_cell_requestid);
            v.setTag(holder);        
        } else {        	
            holder = (ViewHolder) convertView.getTag(); 
            v = convertView;
        }   
  
        // Unselected cells get a transparent background; the selected cell only marks its title
        // selected.
        if (selectedPosition == position) {  
        	holder.appname.setSelected(true);
        } else {  
            v.setBackgroundColor(Color.TRANSPARENT);  
            holder.appname.setSelected(false);
        }  
        String img=list.get(position).getImg();
        holder.appid.setText(list.get(position).getId());
        holder.appname.setText(list.get(position).getTitle());
        holder.imgtype.setText(list.get(position).getImgtype()+"");      
        holder.url.setText(list.get(position).getUrl());   
        holder.requestid.setText(list.get(position).getRequestid()+"");
        
        // 网络图片异步加载，数字则作为本地资源id
        if (img.indexOf("http://")>=0){
        	holder.img.setTag(img);
        	ImageUtil.getImgByImageLoader(img, holder.img);	
        }
        else if (isNum(img)){
        	int imgid=Integer.parseInt(img);
        	holder.img.setImageResource(imgid);
        }
		return v;
	}
    
    /**
     * 判断是否是数字
     * @param str
     * @return
     */
    public boolean isNum(String str){
    	 return str.matches("^[-+]?[0-9]+$");
    }
    /**
     * 设置查询的结果 
     * @param alist 
     */  
    public void setList(List<ServiceInfoVo>  alist) {  
		// The cleared list may be one a caller passed in earlier, or the list Gson built from the
		// cache.
		if (this.list!=alist) this.list.clear();
		list=alist;
    }  
    
    /**
     * 读取缓存，无缓存时加载默认值
     */
    public void loadCacheData(){
    	String json=FileUtility.readerDataFromFile(filepath_live);   		    
	    // With cached JSON, Gson builds a new list that replaces the field, and titles is rebuilt
	    // from it. The defaults are added only when there is no cache and the list is still empty,
	    // which holds during construction.
	    if (json!=null && json!=""){
    		Gson gson = new Gson();       
	        list.clear();
	        list=gson.fromJson(json, new TypeToken<List<ServiceInfoVo>>() {}.getType());
	        titles="'0'";
	        for (int i=0;i<list.size();i++) titles+=",'"+list.get(i).getTitle()+"'";
	        handler.post(new Runnable() {					
				public void run() {
					parentLoadInfoFinish(titles);
				}
			});
    	}
    	else if (list.size()==0){ 
    		titles="'0','铁路服务','出入境','婚姻预约','景区实时信息'";
    		// The image arguments are numeric strings that getView shows as resource ids.
    		AddServiceInfoVo("46","铁路服务","2130837548","",2);
    		AddServiceInfoVo("31","出入境","2130837545",
    				"http://wap.sh.gov.cn/nw2/nw32587/nw32598/nw32600/index.html",0);
    		AddServiceInfoVo("33","婚姻预约","2130837606",
    				"http://app3.shmzj.gov.cn/marryWap/shanghai/index.jsp",0);
    		AddServiceInfoVo("51","景区实时信息","2130837522",
    				"http://lysh.eastday.com/lyj/Scenic_A/index_k26.html",0);  		
    		handler.post(new Runnable() {					
    			public void run() {
    				parentLoadInfoFinish(titles);
    			}
    		});
    	}
    }
    
    public void AddServiceInfoVo(String id,String title,String img,String url,int requestid){
    	ServiceInfoVo service=new ServiceInfoVo();
		service.setId(id);
		service.setTitle(title);	
		service.setImg(img);	
		// HOST_URL is prefixed to every default URL, including the empty one; server rows in
		// BindData keep their Url as sent.
		service.setUrl(SHAppConstant.HOST_URL+url);
		service.setRequestid(requestid);	
		list.add(service);
    }
	/**
     * 从服务器获取列表并写入缓存
     */
	public void BindData() {   	
	       new Thread() { 
	        	public void run() {
	                String url=UrlUtility.getDefaultApplictionUrl(2);	                
	                // Any exception, from reading, parsing or a missing key, ends the thread
	                // silently: the list, titles and cache stay unchanged and parentLoadInfoFinish
	                // is not called.
	                try { 
			    		String jsonString = frame.readData(url);
			    		JSONObject jsonObj = new JSONObject(jsonString); 
			    		int code = Integer.parseInt(jsonObj.getString("code"));
			    		if (code==0){
			    			JSONArray jsonArray = jsonObj.getJSONArray("data");
			    			// Parsed on the worker thread; the rows and their titles replace list
			    			// and titles on the handler's thread, and the grid is told.
			    			final List<ServiceInfoVo> rows=new ArrayList<ServiceInfoVo>();
			    			String rowTitles="'0'";
			    			for (int i = 0; i < jsonArray.length(); i++) {  
			    	            JSONObject json = jsonArray.getJSONObject(i);
			    	            ServiceInfoVo service=new ServiceInfoVo();
			    				service.setId(json.getString("Id"));
			    				service.setTitle(json.getString("Title"));	
			    				service.setImg(json.getString("Img"));	
			    				service.setUrl(json.getString("Url"));
			    				service.setRequestid(ViewUtil.strToInt(json.getString("RequestId")));	
			    				rowTitles+=",'"+service.getTitle()+"'";
			    				rows.add(service); 
			    			}
			    			
			    		    // The cache is written only once every row has parsed, so a bad row
			    		    // leaves the old file in place.
			    		    Gson gson = new Gson();
			    		    String jsonresult = gson.toJson(rows);
			    		    FileUtility.writeDataToFile(jsonresult , filepath_live);
			    		    final String newTitles=rowTitles;
			    		    handler.post(new Runnable() {
			    		    	public void run() {
			    		    		list.clear();
			    		    		list.addAll(rows);
			    		    		titles=newTitles;
			    		    		notifyDataSetChanged();
			    		    	}
			    		    });
			    		}
			    		// Posted after the replacing runnable, and the handler runs them in order,
			    		// so with code 0 the hook receives the new titles; with any other code it
			    		// receives the titles from loadCacheData.
			    		handler.post(new Runnable() {					
			    			public void run() {
			    				parentLoadInfoFinish(titles);
			    			}
			    		});
	                }
	                catch (Exception e) {  
	                } 
	    	}   
	   	}.start();   	 
	}	
	public void parentLoadInfoFinish(String atitles){
		
	}	
}
