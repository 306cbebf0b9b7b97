/*
 * Binds a grid of service entries from a list the caller hands in through setList, and seeds
 * default entries in the database through DBManager. When getClickCountMaxApp(4, "''") returns
 * fewer than four rows, the constructor writes four fixed entries and then starts a worker thread
 * that writes the server's entries; otherwise it only posts parentLoadInfoFinish. That empty hook
 * runs on the constructing thread after the fixed entries are written, and again after a server
 * read that throws nothing, so a subclass may see it twice.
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

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.dal.DBManager;
import com.telvalix.shapp.entity.ServiceInfoVo;
import com.telvalix.shapp.util.ImageUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.ViewUtil;
import com.telvalix.shapp.util.frame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultApplictionListAdapter extends BaseAdapter {  

	Context context;
	private LayoutInflater mInflater=null;
	private List<ServiceInfoVo> list =null;//适配器的数据源
	/**
	 * -1 marks no selection; getView compares it with each position.
	 */
	private int selectedPosition = -1;//标识选择的Item
	List<HashMap<String, String>> ls =null;
	private DBManager dbManager=null; 
	private Handler handler=null;
	
    /** 
     * 构造函数，初始化列表项
     */  
    public DefaultApplictionListAdapter(Context con,DBManager aDBManager) { 
    	super();   		
		context=con;
		mInflater=LayoutInflater.from(context);  
		handler=new Handler();
		list =new ArrayList<ServiceInfoVo>();//数组列表  
		dbManager=aDBManager;
		if (dbManager.getClickCountMaxApp(4,"''").size()<4){
			loadDefaultData();
			BindData();
		}
		else handler.post(new Runnable() {					
				public void run() {
					parentLoadInfoFinish();
				}
			});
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
        // A fresh cell is inflated only when there is no view to reuse; a reused cell brings its
        // holder back through the tag set here.
        if (convertView == null) {  
        	  
        	holder = new ViewHolder(); 
        	v = mInflater.inflate(R.layout.common_gridview_cell_img, null);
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
  
        // Only the title's selected state follows selectedPosition. Unselected cells also get a
        // transparent background, while the selected one keeps whatever background it had.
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
        	// Numeric image strings are treated as resource ids.
        	int imgid=Integer.parseInt(img);
        	// A digit string outside int range passes isNum but makes parseInt throw
        	// NumberFormatException.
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
    	 // Accepts an optional sign with digits only, such as "12" or "-3".
    	 return str.matches("^[-+]?[0-9]+$");
    }
    /**
     * 设置查询的结果 
     * @param alist 
     */  
    public void setList(List<ServiceInfoVo>  alist) {  
		// Clears the old list, unless it is alist itself, and then replaces the reference with
		// alist. The caller's list becomes the data source.
		if (this.list!=alist) this.list.clear();
		list=alist;
    }  
    
    /**
     * 加载默认值
     */
    public void loadDefaultData(){
    	// Writes four entries with ids "1" to "4". The image argument is a numeric string that
    	// getView shows as a resource id. The last argument is the request id: 1 for the first
    	// entry and 0 for the others.
    	dbManager.addCheckNum("1","气象信息","2130837547","",1);
    	dbManager.addCheckNum("2","实时公交","2130837558",
    			"http://203.0.113.40/weixinpage/index.html",0);
    	dbManager.addCheckNum("3","公积金查询","2130837560",
    			"http://hyxt2.shgjj.com/gjjwx/zgshapp/user.php",0);
    	dbManager.addCheckNum("4","税务服务","2130837519",
    			"http://wap.sh.gov.cn/nw2/nw32587/nw32598/nw32601/index.html?t=1",0);
    	handler.post(new Runnable() {					
			public void run() {
				parentLoadInfoFinish();
			}
		});
    }
	public void BindData() {   	
	       new Thread() { 
	        	public void run() {
	                // Runs on a worker thread. The server's rows are written with ids "1", "2",
	                // ..., the same ids the defaults use, and RequestId goes through
	                // ViewUtil.strToInt.
	                String url=UrlUtility.getDefaultApplictionUrl(1);	                
	                try { 
			    		String jsonString = frame.readData(url);
			    		JSONObject jsonObj = new JSONObject(jsonString); 
			    		int code = Integer.parseInt(jsonObj.getString("code"));
			    		if (code==0){
			    			JSONArray jsonArray = jsonObj.getJSONArray("data");
			    			for (int i = 0; i < jsonArray.length(); i++) {  
			    	            JSONObject json = jsonArray.getJSONObject(i);
			    	            String title=json.getString("Title");
			    	            String img=json.getString("Img");
			    	            String clickurl=json.getString("Url"); 
			    	            int requestid=ViewUtil.strToInt(json.getString("RequestId"));
			    	            dbManager.addCheckNum((i+1)+"",title,img,clickurl,requestid);
			    			}
			    		}
			    		// Posted for any code, but not when an exception is thrown: a failed read,
			    		// bad JSON or a missing key ends the thread silently with no finish call.
			    		handler.post(new Runnable() {					
			    			public void run() {
			    				parentLoadInfoFinish();
			    			}
			    		});
	                }
	                catch (Exception e) {  
	                	
	                } 
	    	}   
	   	}.start();   	 
	}	
	public void parentLoadInfoFinish(){
		
	}	
}
