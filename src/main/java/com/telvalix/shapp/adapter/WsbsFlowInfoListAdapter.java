/*
 * Loads the workflow entries for one matter and item type from the server and shows each entry's
 * id, name and url, together with the shared item type, in a row. setWhere stores the two filters
 * and restarts the load. initListInfo empties the list, and BindData fetches and parses the JSON
 * on a new background thread, then posts the parsed rows back through handler so the list changes
 * only on the constructing thread. Success and a nonzero code both end in parentLoadInfoFinish,
 * while a parse failure ends in parentLoadError. Nothing loads until setWhere is first called.
 */
package com.telvalix.shapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.entity.OnlineWorkFlowInfoEntity;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsbsFlowInfoListAdapter extends BaseAdapter {    
	Context context;		
	private List <OnlineWorkFlowInfoEntity> list;		
	private LayoutInflater mInflater = null;  
	/**
	 * Filters sent with the request; both stay 0 until setWhere sets them.
	 */
	private int MatterId = 0;
	private int ItemType = 0;
	/**
	 * Posts land on the thread that built the adapter, which is where list and the hooks are
	 * touched.
	 */
	private Handler handler = null;
  
    /**
     * The constructor starts no load; setWhere must be called to fill the list.
     */
    public WsbsFlowInfoListAdapter(Context mContext) {  
    	this.context = mContext; 
    	mInflater = LayoutInflater.from(this.context);  
     
    	list = new ArrayList<OnlineWorkFlowInfoEntity>();
    
        handler = new Handler();        
   }  
  
    /**
     * Each call starts a fresh fetch, so changing either filter replaces the shown rows once the
     * new response arrives.
     */
    public void setWhere(int matterid, int itemtype){
    	MatterId = matterid;
    	ItemType = itemtype;
    	initListInfo();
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
        public TextView type;  
        public TextView url;
    }
		
    @Override
    public View getView(int position, View convertView, ViewGroup parent) { 
    	
        ViewHolder holder;    
        if (convertView == null) {    
            holder = new ViewHolder();    
            
            convertView = mInflater.inflate( R.layout.zsfw_wsbs_flow_list_cell, null);    
            holder.id = (TextView) convertView.findViewById(R.id.flow_list_id);    
            holder.name = (TextView)convertView.findViewById(R.id.flow_list_name);
            holder.type = (TextView)convertView.findViewById(R.id.item_type);
            holder.url = (TextView)convertView.findViewById(R.id.info_url);
            convertView.setTag(holder);    
        } else {    
            holder = (ViewHolder) convertView.getTag();  
        }            
        
        // Prefixing "" turns the int into text; TextView.setText(int) would instead treat it as a
        // string resource id.
        holder.id.setText("" + list.get(position).id);        
        holder.name.setText(list.get(position).name);   
        // Every row shows the adapter-wide ItemType, not a value from its own entity.
        holder.type.setText("" + ItemType);       
        holder.url.setText(list.get(position).url);   

        
        return convertView;  
    } 
	
    /**
     * Empty hooks for a subclass to override: parentStartLoadInfo runs when a load begins, and
     * parentLoadInfoFinish or parentLoadError runs when it ends.
     */
    public void parentStartLoadInfo(){    
    } 
    
    public void parentLoadInfoFinish(){    
    }
    
    public void parentLoadError(){    
    }
       
    public void parentLoadEmpty(){    
    }

    public void initListInfo(){
        list.clear();
        // Tells the view at once that the list is empty, so stale rows disappear before the new
        // response arrives.
        notifyDataSetChanged();
        parentStartLoadInfo();
        BindData();
    }
    
    public void BindData(){    
    	new Thread() {

			public void run() {
				
				// The URL is built inside the thread from the current MatterId and ItemType.
				final String retUrl = UrlUtility.getWorkFlowInfoListUrl(MatterId, ItemType);
				try {
					
					// The network read runs here, off the thread that owns the list.
					String json = frame.readData(retUrl);
					
					JSONObject jsonObject = new JSONObject(json);
					
					// The "code" field is read as a string and parsed; 0 means success, any other
					// number counts as a finished load with no rows added.
					int result = Integer.parseInt(jsonObject.getString("code"));
					
					if (result == 0)
					{
						JSONArray jarray = jsonObject.getJSONArray("data");
						// Rows collect in a local list first, so the shared list is never touched
						// from this background thread.
						final List <OnlineWorkFlowInfoEntity> rows = new ArrayList<OnlineWorkFlowInfoEntity>();

						for(int i = 0; i < jarray.length(); i++){
							OnlineWorkFlowInfoEntity flowInfo = new OnlineWorkFlowInfoEntity();
							JSONObject jsonObjectChild = jarray.getJSONObject(i);
							
							flowInfo.name = jsonObjectChild.getString("Name");
							flowInfo.url = jsonObjectChild.getString("Url");
							// getInt throws JSONException when a field is missing, which sends the
							// whole response to the catch below with no rows added.
							flowInfo.sort = jsonObjectChild.getInt("Sort");
							flowInfo.id = jsonObjectChild.getInt("Id");
							flowInfo.materid = jsonObjectChild.getInt("Materid");
							
							rows.add(flowInfo);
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
                        		
                        		parentLoadInfoFinish();
                        		
                        	   }
						});
						
					}
					
				} catch (JSONException | NumberFormatException e) {
					
					// Only malformed JSON, missing fields or a code that is no number reach
					// parentLoadError.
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
