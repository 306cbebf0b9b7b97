/*
 * Fetches the item types under one parent id from the server and shows them as a selectable list
 * headed by a fixed entry with id 0. The constructor stores the parent id and loads at once.
 * initListInfo builds a new list holding only that leading entry, and BindData reads and parses
 * the JSON on a background thread, then posts the parsed types back through handler, which appends
 * them on the constructing thread. A zero code ends in parentLoadInfoFinish; a nonzero code or a
 * parse failure ends in parentLoadError with only the leading entry left. setSeclection marks the
 * highlighted row for getView.
 */
package com.telvalix.shapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.entity.OnlineWorkTypeEntity;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsbsItemListAdapter extends BaseAdapter {    
	Context context;		
	private List <OnlineWorkTypeEntity> list;		
	private LayoutInflater mInflater = null;    
	/**
	 * Parent id for the request; the constructor always overwrites the initial value.
	 */
	int item_pid = 9;	
	/**
	 * Positions count the leading entry, so 0 highlights it and the first server type is position
	 * 1; -1 highlights nothing.
	 */
	private int selectedPosition = -1;
	private Handler handler = null;
  
    public WsbsItemListAdapter(Context mContext, int _pid) {  
    	this.context = mContext; 
    	mInflater = LayoutInflater.from(this.context);
    	
        item_pid = _pid;
        
        // Set before initListInfo, whose load thread posts its results to it.
        handler = new Handler();
        
        initListInfo();
        
   }  
  
    /**
     * Stores the index for getView; rows show the change when they are next bound.
     */
    public void setSeclection(int position) {
    	selectedPosition = position;
    }
  
    public int getCount() { 
        return list.size();  
    }  
  
    public Object getItem(int position) {  
        return position;  
    }  
  
    public long getItemId(int position) { 
        return position;  
    }  
    
	
	class ViewHolder {    
		
        public TextView id;    
        public TextView name;    
    }
		
    @Override
    public View getView(int position, View convertView, ViewGroup parent) { 
    	
        ViewHolder holder;    
        if (convertView == null) {    
            holder = new ViewHolder();    
            
            convertView = mInflater.inflate( R.layout.zsfw_wsbs_item_cell, null);    
            holder.id = (TextView) convertView.findViewById(R.id.item_id);    
            holder.name = (TextView)convertView.findViewById(R.id.item_name);
            
            convertView.setTag(holder);    
        } else {    
            holder = (ViewHolder) convertView.getTag();  
        }            
        
        // Both branches reset the background and the selected state, since a recycled view may
        // carry another row's highlight.
        if (selectedPosition == position) {
        	 holder.name.setSelected(true); 
        	 convertView.setBackgroundResource(R.color.wsbscellselitembs);
         } else { 
        	 convertView.setBackgroundColor(Color.TRANSPARENT);
        	 holder.name.setSelected(false);  
         }
        
        // The "" prefix turns itemid into text, because setText(int) would read it as a resource
        // id; the leading entry therefore shows 0.
        holder.id.setText("" + list.get(position).itemid);        
        holder.name.setText(list.get(position).itemname);   
        
        return convertView;  
    } 
	
    public void parentStartLoadInfo(){    
    } 
    
    public void parentLoadInfoFinish(){    
    }
    
    public void parentLoadError(){    
    }

    public void initListInfo(){
        
        // A fresh list is built each time, so a reload never keeps types from an earlier response.
        list = new ArrayList<OnlineWorkTypeEntity>();
        
        // leading entry with id 0 that stands for all item types
        OnlineWorkTypeEntity item = new OnlineWorkTypeEntity();
        item.itemid = 0;
        item.itemname = "全部";
        list.add(item);
        
        parentStartLoadInfo();
        BindData();
    }
    
    public void BindData(){        	    
    	new Thread() {

			public void run() {
				
				// The request is filtered by item_pid alone.
				final String retUrl = UrlUtility.getWorkItemTypeListUrl(item_pid);
				try {
					
					String json = frame.readData(retUrl);
					
					JSONObject jsonObject = new JSONObject(json);
					
					int result = Integer.parseInt(jsonObject.getString("code"));
					
					if (result == 0)
					{
						JSONArray jarray = jsonObject.getJSONArray("data");
						final List <OnlineWorkTypeEntity> rows = new ArrayList<OnlineWorkTypeEntity>();

						for(int i = 0; i < jarray.length(); i++){
							OnlineWorkTypeEntity workType = new OnlineWorkTypeEntity();
							JSONObject jsonObjectChild = jarray.getJSONObject(i);
							
							// Itemid and Itemname are required; a missing one throws JSONException
							// and drops the whole response.
							workType.itemid = jsonObjectChild.getInt("Itemid");
							workType.itemname = jsonObjectChild.getString("Itemname");

							rows.add(workType);
						}
						
						handler.post(new Runnable() {
                        	public void run() {
                        		
                        		// The rows join the list on the UI thread, just before the list is told.
                        		list.addAll(rows);
                        		parentLoadInfoFinish();
                        		
                        	   }
						});
						
					}
					else
					{
						
						handler.post(new Runnable() {
                        	public void run() {
                        		
                        	    // A nonzero code adds nothing, leaving the list at its leading
                        	    // entry.
                        	    parentLoadError();
                        		
                        	   }
						});
						
					}
					
				} catch (JSONException | NumberFormatException e) {
					
					// Malformed JSON reports an error and leaves just the all-types entry.
					handler.post(new Runnable() {
                    	public void run() {
                    		
                    		parentLoadError();
                    		
                    	   }
					});
					
				}
				
			}
		}.start();    	   	
    }
    
}
