/*
 * Fetches the steps of one matter's workflow from the server and shows each step's sort number,
 * name and url, with one row highlighted as selected. The constructor records the matter id and
 * starts the load at once. initListInfo swaps in a new empty list, and BindData reads and parses
 * the JSON on a background thread, handing the parsed rows to handler so they join the list on the
 * constructing thread. A zero code ends in parentLoadInfoFinish, while a nonzero code or a parse
 * failure ends in parentLoadError. setSeclection picks the highlighted row, which getView applies
 * on each bind.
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
import com.telvalix.shapp.entity.OnlineWorkFlowItemEntity;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsbsFlowItemListAdapter extends BaseAdapter {    
	Context context;		
	private List <OnlineWorkFlowItemEntity> list;		
	private LayoutInflater mInflater = null; 
	/**
	 * -1 matches no position, so no row is highlighted until setSeclection is called.
	 */
	private int selectedPosition = -1; 
	private int MatterId = 0;
	private Handler handler = null;
  
    public WsbsFlowItemListAdapter(Context mContext, int _matterid) {  
    	this.context = mContext; 
    	mInflater = LayoutInflater.from(this.context);  
     
        MatterId = _matterid;
        
        // Assigned before initListInfo because the load thread started there posts its results
        // through handler.
        handler = new Handler();
        
        // list is created only in initListInfo, so getCount depends on this call running in the
        // constructor.
        initListInfo();
        
   }  
  
    /**
     * Only stores the index; getView reads it the next time rows are bound.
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
		
        public TextView url;    
        public TextView sort;  
        public TextView name;
    }
		
    @Override
    public View getView(int position, View convertView, ViewGroup parent) { 
    	
        ViewHolder holder;    
        if (convertView == null) {    
            holder = new ViewHolder();    
            
            convertView = mInflater.inflate( R.layout.zsfw_wsbs_flow_item_cell, null);    
            holder.sort = (TextView) convertView.findViewById(R.id.flow_item_sort);    
            holder.url = (TextView)convertView.findViewById(R.id.flow_item_url);
            holder.name = (TextView)convertView.findViewById(R.id.flow_item_name);
            
            convertView.setTag(holder);    
        } else {    
            holder = (ViewHolder) convertView.getTag();  
        }            
        
        // Both branches set the background and the selected state, because a recycled view may
        // still show the highlight of another row.
        if (selectedPosition == position) {
        	 holder.name.setSelected(true); 
        	 convertView.setBackgroundResource(R.color.wsbscellselitembs);
         } else { 
        	 convertView.setBackgroundColor(Color.TRANSPARENT);
        	 holder.name.setSelected(false);  
         }        	
        
        // The "" prefix makes the sort int text, since setText(int) would treat it as a resource
        // id.
        holder.sort.setText("" + list.get(position).sort);        
        holder.name.setText(list.get(position).name);
        holder.url.setText(list.get(position).url);
        
        return convertView;  
    } 
	
    public void parentStartLoadInfo(){    
    } 
    
    public void parentLoadInfoFinish(){    
    }
    
    public void parentLoadError(){    
    }
       
    public void parentLoadEmpty(){    
    }

    public void initListInfo(){
        
        // A new list replaces the old one rather than clearing it, and the adapter is not notified
        // here.
        list = new ArrayList<OnlineWorkFlowItemEntity>();
        
        parentStartLoadInfo();
        BindData();
    }
    
    public void BindData(){    
    	new Thread() {

			public void run() {
				
				final String retUrl = UrlUtility.getWorkFlowItemListUrl(MatterId);
				try {
					
					String json = frame.readData(retUrl);
					
					JSONObject jsonObject = new JSONObject(json);
					
					// Example: a code of "0" parses to 0 and loads the rows, "1" goes to
					// parentLoadError, and a value such as "ok" throws NumberFormatException and
					// is caught below.
					int result = Integer.parseInt(jsonObject.getString("code"));
					
					if (result == 0)
					{
						JSONArray jarray = jsonObject.getJSONArray("data");
						final List <OnlineWorkFlowItemEntity> rows = new ArrayList<OnlineWorkFlowItemEntity>();

						for(int i = 0; i < jarray.length(); i++){
							OnlineWorkFlowItemEntity flowItem = new OnlineWorkFlowItemEntity();
							JSONObject jsonObjectChild = jarray.getJSONObject(i);
							
							flowItem.name = jsonObjectChild.getString("Name");
							flowItem.url = jsonObjectChild.getString("Url");
							// Only Name, Url and Sort are read from each element; a missing one
							// throws JSONException, and no rows are added.
							flowItem.sort = jsonObjectChild.getInt("Sort");

							rows.add(flowItem);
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
                        		
                        	    // Unlike a zero code, a nonzero one adds nothing and reports an
                        	    // error.
                        	    parentLoadError();
                        		
                        	   }
						});
						
					}
					
				} catch (JSONException | NumberFormatException e) {
					
					// A JSON failure reports an error.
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
