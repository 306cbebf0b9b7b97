/*
 * Shows the locally stored (collected) entries as a paged pull-to-refresh list, reading each page
 * from DBManager and letting each row's icon add or remove its entry. The constructor hooks the
 * XListView's refresh and load-more callbacks and loads the first page at once. After a one-second
 * delay, refresh clears the list and reloads from the start, while load-more appends the next
 * page; both then stop the list's loading indicators through onLoadInfo. BindData works out where
 * the next page starts from the rows still stored, so rows uncollected in getView shift that
 * offset. The row icon keeps its state and row data in view tags that getView rewrites on every
 * bind and the click listener reads back.
 */
package com.telvalix.shapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.dal.DBManager;
import com.telvalix.shapp.entity.NewsVO;
import com.telvalix.shapp.entity.Store;
import com.telvalix.shapp.util.ResUtil;
import com.telvalix.shapp.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Wd_Store_ListAdapter extends BaseAdapter {    
	Context context;		
	private List <Store> list;		
	private LayoutInflater mInflater = null;    
	/**
	 * Rows requested per page; a page shorter than this switches off load-more in BindData.
	 */
	private int pagesize;
	/**
	 * Created in the constructor with the constructing thread's Looper, so the delayed refresh and
	 * load-more work runs on that thread.
	 */
	private Handler handler = null;	
	private XListView listview;
  
    public Wd_Store_ListAdapter(Context mContext,  int pagesize, XListView listview) {  
    	this.context = mContext; 
    	mInflater = LayoutInflater.from(this.context);
    	this.pagesize = pagesize;  
        this.listview = listview;
        // Both gestures route to xListViewListener, whose runnables use the handler and list
        // assigned just below.
        this.listview.setXListViewListener(xListViewListener);
        
        list = new ArrayList<Store>();
        handler = new Handler();
        
        // Loads the first page synchronously from the database during construction, so getCount is
        // already filled when the adapter is attached.
        initListInfo();
   }  
  
    public int getCount() { 
        return list.size();  
    }  
  
    /**
     * Returns the position boxed as an Integer, not the Store; getView reads row data from list
     * directly.
     */
    public Object getItem(int position) {  
        return position;  
    }  
  
    public long getItemId(int position) { 
        return position;  
    }  
    
    /**
     * Each callback waits 1000 ms before doing the database work, then calls onLoadInfo so the
     * spinner stops and the refresh time is updated.
     */
    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
      @Override
      public void onRefresh() {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
        	  // Refresh restarts from offset 0, because initListInfo empties the list and
        	  // re-enables load-more before fetching the first page.
        	  initListInfo();
        	  onLoadInfo();
          }
        }, 1000);
      }
      public void onLoadMore() {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
        	  // Load-more appends without clearing; BindData derives the start of the next page
        	  // from the rows already in list.
        	  parentStartLoadInfo();
        	  BindData();
        	  onLoadInfo();
          }
        }, 1000);
      }

    };
	
	/**
	 * Holds the three child views of one inflated row so that recycled rows skip findViewById.
	 */
	class ViewHolder {    
		
        public TextView id;    
        public TextView title;
        public ImageView img;
    }
		
    @Override
    public View getView(int position, View convertView, ViewGroup parent) { 
	
        ViewHolder holder;    
        if (convertView == null) {    
            holder = new ViewHolder();    
            
            convertView = mInflater.inflate( R.layout.wd_store_list_cell, null);    
            holder.id = (TextView) convertView.findViewById(R.id.wd_store_id);    
            holder.title = (TextView)convertView.findViewById(R.id.wd_store_title);
            holder.img = (ImageView)convertView.findViewById(R.id.wd_store_right_ico);
            // The listener is attached once per inflated view, not per bind, so it must take all
            // row data from the image's tags rather than from a position.
            holder.img.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// toggles the collected state and adds or removes the entry in the local store
					ImageView img = (ImageView) v;
            	 	// tag_first holds the drawable id last shown, which serves as the collected
            	 	// state; the other tags carry the entry's id, title, url and typename.
            	 	int resid = (Integer) img.getTag(R.id.tag_first);
            	 	String id = (String) img.getTag(R.id.tag_second);
            	 	String typename = (String) img.getTag(R.id.tag_five);
            	 	    
            	 	// If the tag matches neither drawable id, the click does nothing.
            	 	if (resid == R.drawable.common_tool_collect)            	 	
            	 	{
            	 		img.setTag(R.id.tag_first, R.drawable.common_tool_collected);    
            			img.setImageResource(R.drawable.common_tool_collected); 
            			String title = (String) img.getTag(R.id.tag_three);
            			
            			String url = (String) img.getTag(R.id.tag_four);
            			
            			NewsVO info = new NewsVO();
            			info.setId(id);
            			info.setTitle(title);
            			info.setUrl(url);
            			info.setTypeName(typename); 
            			// Collecting writes a NewsVO built from the tagged title and url; the row
            			// stays in list in both branches.
            			DBManager.getInstance(context).add(info);
            	 	}
            	 	else if(resid == R.drawable.common_tool_collected)
            	 	{
            	 		img.setImageResource(R.drawable.common_tool_collect); 
            	 		img.setTag(R.id.tag_first, R.drawable.common_tool_collect);     	  
            		 
            			// The entry is removed by its id together with typename, the same pair
            			// checkstore uses when the row is bound again.
            			DBManager.getInstance(context).deleteStore(id, typename);
            	 	}
				}

            });
                        
            convertView.setTag(holder);    
        } else {    
            holder = (ViewHolder) convertView.getTag();  
        }   
        
        // A row shows collected while its entry is in the store, so one the user uncollected stays
        // so when its view is bound again.
        int resid = DBManager.getInstance(context).checkstore(list.get(position).id, list.get(position).typename)
        		? R.drawable.common_tool_collected : R.drawable.common_tool_collect;
        // All five tags are rewritten on every bind because a recycled view still carries the
        // previous row's values, and the click listener would otherwise act on the wrong entry.
        holder.img.setTag(R.id.tag_first, resid);
        holder.img.setImageResource(resid);
        holder.img.setTag(R.id.tag_second, list.get(position).id); 
        holder.img.setTag(R.id.tag_three, list.get(position).title);
        holder.img.setTag(R.id.tag_four, list.get(position).url);
        holder.img.setTag(R.id.tag_five, list.get(position).typename);
        
        holder.id.setText(list.get(position).id);        
        holder.title.setText(list.get(position).title);   
        // The title view also carries the row's url and typename as tags, for code that reads them
        // off the view.
        holder.title.setTag(R.id.tag_four, list.get(position).url);   
        holder.title.setTag(R.id.tag_five, list.get(position).typename);   
                
        return convertView;  
    } 
	
    /**
     * Empty hooks a subclass can override to react when a load starts or finishes; this class
     * calls only parentStartLoadInfo.
     */
    public void parentStartLoadInfo(){    
    } 
    
    public void parentLoadInfoFinish(){    
    }

    public void initListInfo(){  
        list.clear();
        // Re-enables load-more, since a previous short page may have turned it off in BindData.
        listview.setPullLoadEnable(true);
        parentStartLoadInfo();
        BindData();
    }
    
    public void onLoadInfo(){
      SimpleDateFormat sdf = new SimpleDateFormat(
          "yyyy-MM-dd HH:mm:ss");
      // Stops both the refresh and the load-more state, whichever gesture triggered the load.
      listview.stopRefresh();
      listview.stopLoadMore();
      // Shows the current device time in the yyyy-MM-dd HH:mm:ss pattern as the last refresh time.
      listview.setRefreshTime(sdf.format(new Date()));
    }
    
    public void BindData(){    

		// Taken before adding rows, so it tells whether this is the first page.
		final int total = getCount();
    	
    	// next page from the local store, starting after the entries already shown
    	DBManager dbm = new DBManager(context);    	    	
    	// Rows the user uncollected are no longer stored, so only the others count in the offset.
    	int offset = 0;
    	// Example: with pagesize 10, ten rows shown and two of them uncollected since, offset is
    	// 8, so the fetch starts right after the eight entries still stored and shown.
    	for (Store row : list) {
    		if (dbm.checkstore(row.id, row.typename)) offset++;
    	}
    	List<HashMap<String,String>> page = dbm.getStore(offset, pagesize);    	    	
    	
    	// Each map's id, title, url and typename keys become one Store row, appended after the
    	// existing ones.
    	for (HashMap<String,String> map : page) {
    	 	 Store entry = new Store();    	    	  
    	 	 
    	 	 entry.id = map.get("id");
    	 	 entry.title = map.get("title");
    	 	 entry.url = map.get("url");
    	 	 entry.typename = map.get("typename");
    	 	 
          list.add(entry);   
      }
    	notifyDataSetChanged();
    	
		// A short page, for example 7 rows when pagesize is 10, means the store has no more
		// entries, so load-more stays off until the next refresh.
		if (page.size() < pagesize)
		{
			listview.setPullLoadEnable(false);
		}
   	
		// The empty hint appears only when the list was empty before this call and the store
		// returned nothing, as on the first load or on a refresh of an empty store.
		if (total == 0 && page.size() == 0)
		{
			listview.SetFooterHintText(ResUtil.getString(context, R.string.str_info_load_store_empty)); 
		}
    	
    }
    
}
