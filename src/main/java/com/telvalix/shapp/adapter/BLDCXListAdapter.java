/*
 * Pages map search results (title, address and phone) into an AutoGetMoreListView, filtered by an
 * item type and id. setWhere sets the filter and calls initListInfo, which clears the list,
 * increments the load counter and starts BindData. Each later get-more from the list view calls
 * BindData again and asks for the records after those already held. A worker thread fetches and
 * parses each page, then posts to the UI thread. There, pages from a superseded load are dropped,
 * rows are appended, the footer and toasts are updated, and the hooks are called. Row buttons
 * forward to PhoneCall and ShowMap, which do nothing here.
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

public class BLDCXListAdapter extends BaseAdapter
{
	Context context;
	private LayoutInflater mInflater = null;
  private List<MapInfoEntity> list;
  private Handler handler = null;
  /**
   * Number of records each request asks for; BindData also compares it with a first page's length
   * when setting isloaded.
   */
  private int pagesize ;
  /**
   * Filter defaults that apply until setWhere is called.
   */
  private String item_type = "1";
  private String item_id = "0";
  
  private AutoGetMoreListView listview ;
  /**
   * Page status set by BindData: 0 means more may follow, 1 means the first page was empty, and 3
   * means a later page returned nothing. Any value above 0 hides the get-more footer.
   */
  private int isloaded = 0;
  /**
   * Counts the loads initListInfo starts; a page asked for before the newest of them is dropped.
   */
  private int loads = 0;
  /**
   * Used to show the toasts for missing phone or address and for empty or finished loads.
   */
  private Common common;

	public BLDCXListAdapter(Context c,int pagesize,AutoGetMoreListView listview)
	{
		 context = c;
		 common = new Common(context);
     mInflater = LayoutInflater.from(context);
     
     this.pagesize = pagesize;
     this.listview = listview;
     frame.adjustListView(this.listview);
     
     listview.setOnGetMoreListener(new OnGetMoreListener()
     {
         @Override
         public void onGetMore()
         {
             // BindData only starts a thread and returns; getMoreFinished runs once the page has
             // arrived, so no second get-more asks for the same records meanwhile.
             BindData();
         }
     });
     
     // Created once and then cleared, never replaced, so the list returned by getList stays the
     // adapter's list across loads.
     list = new ArrayList<MapInfoEntity>();
     handler = new Handler();
  }
  
  
  /**
   * Replaces the filter and restarts from the first page; a page still in flight from the previous
   * filter is dropped through the load counter.
   */
  public void setWhere(String itemType,String itemId)
  {
      item_type = itemType;
      item_id = itemId;
      
      initListInfo();
  }
	/**
	 * Returns the adapter's own list, not a copy, so the caller sees rows as they are appended.
	 */
	public List<MapInfoEntity> getList()
  {
      return list;
  }
  
	public int getCount()
	{
	    return list.size();
	}
	
	public Object getItem(int position)
	{
	    return position;
	}
	
	public long getItemId(int position)
	{
	    return position;
	}
	
		/**
		 * Inflates a new row on each call and attaches new listeners that capture this call's
		 * position for the phone and map buttons.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
        ViewHolder holder = null;
    
        holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.search_list_one1, null);
        holder.title = (TextView)convertView.findViewById(R.id.title);
        holder.address = (TextView)convertView.findViewById(R.id.address);
        holder.phonenum = (TextView)convertView.findViewById(R.id.phonenum);

        RelativeLayout makePhoneView = convertView.findViewById(R.id.makephone);
        makePhoneView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // An empty phone gives a toast. Otherwise the first number that getPhone extracts
                // is dialled, and the raw phone text is used when no digits were extracted.
                if("".equals(list.get(position).Phone))
                {
                    common.showShortToast("没有电话信息");
                }
                else
                {
                    String digits = getPhone(list.get(position).Phone);
                    if(digits != "")
                    {
                        PhoneCall(digits);
                    }
                    else
                    {
                        PhoneCall(list.get(position).Phone);
                    }
                }
            }
        });
        // Dims the button to half opacity on press and restores it on any other action; returning
        // false leaves the event unconsumed, so the click listener still fires.
        makePhoneView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v , MotionEvent event)
            {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                    break;
                    default:
                        v.setAlpha(1.0f);
                }
                return false;
            }
        });
        
        RelativeLayout showMapView = convertView.findViewById(R.id.showmap);
        showMapView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // An empty address gives a toast instead of calling ShowMap.
                if("".equals(list.get(position).Address))
                {
                    common.showShortToast("没有地址信息");
                }
                else
                {
                    ShowMap(list.get(position));
                }
            }
        });
        showMapView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v , MotionEvent event)
            {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                    break;
                    default:
                        v.setAlpha(1.0f);
                }
                return false;
            }
        });
        holder.title.setText(list.get(position).Title);
        holder.address.setText(list.get(position).Address);
        holder.phonenum.setText(list.get(position).Phone);

        return convertView;
		}
		
		/**
		 * Returns the first run of digits, treating a hyphen after at most four digits as ending a
		 * prefix to drop. For "Tel: 0571-88886666", "0571" is dropped at the hyphen and "88886666"
		 * is returned at the end of the string. For "12345-678", the hyphen follows five digits,
		 * so "12345" is returned. For "13912345678 ext 2", the space after the digits returns
		 * "13912345678". Text with no digits gives "".
		 */
		private String getPhone(String str)
    {
        int length =str.length();	 
	      String result ="";
	      for(int i = 0 ; i<length ; i++)
        {
            char c = str.charAt(i);
            String letter =str.substring(i, i+1);
            
            if(c>='0' && c<='9')
            {
            	result +=letter;
            }
            else if(result.length()>0 && "-".equals(letter))
            {
                if(result.length()>4)
                {
                    return result;
                }
                else
                {
                    result = "";
                }
            }
            else if(result.length()>0)
            {
                return result;
            }
        }
	    return result;
    }
	
	
	static class ViewHolder
	{
	    public TextView title;
	    public TextView address;
	    public TextView phonenum;
	}

	
	/**
	 * Clearing and notifying first empties the view at once. The counter is incremented before
	 * BindData so the new thread captures the new value, and posts from older threads then fail
	 * their check.
	 */
	public void initListInfo()
	{
	    list.clear();
	    notifyDataSetChanged();
	    loads++;
	    parentStartLoadInfo();
	    BindData();
	}
	
	public void parentStartLoadInfo(){}
	
  public void BindData()
  {
      final int load = loads;
      new Thread()
      {
          @Override
          public void run()
          {
            // Each page starts as "more may follow", and the footer is shown again until this
            // page's result decides otherwise.
            isloaded = 0;
            listview.setHideGetMore(false);
            // Passes the number of rows already held plus one, together with pagesize; after one
            // full page of 20 rows that is 21.
            String url = UrlUtility.getMapSearchUrl(item_id, item_type, getCount()+1, pagesize);
            try
            {
              String jsonStr = frame.readData(url);
              JSONObject jsonObject = new JSONObject(jsonStr);
              
              if(Integer.parseInt(jsonObject.getString("code"))==0)
              {
                  JSONArray jsonarray = jsonObject.getJSONArray("data");

                  // list.size() is read before this page is appended. With pagesize 20: an empty
                  // first page gives 1, a first page of 7 rows gives 0, and an empty later page
                  // gives 3. A full first page or a later page with rows matches none of these and
                  // keeps the 0 set at the start.
                  if(jsonarray.length() == 0 && list.size() == 0)
                      isloaded = 1;
                  else
                  if(jsonarray.length() < pagesize && list.size() == 0)
                      isloaded = 0;
                  else
                  if(jsonarray.length() == 0 && list.size() > 0)
                      isloaded = 3;

                  final List<MapInfoEntity> rows = new ArrayList<MapInfoEntity>();
                  for(int i = 0 ; i < jsonarray.length() ; i++)
                  {
                    MapInfoEntity me = new MapInfoEntity();
                    final JSONObject jsonObjTemp = jsonarray.getJSONObject(i);
                    
                    me.Title = jsonObjTemp.getString("Title");
                    me.Address = jsonObjTemp.getString("Address");
                    me.Phone = jsonObjTemp.getString("Phone");

                    rows.add(me);
                  }
                                      
                  handler.post(new Runnable()
                  {
                      public void run()
                      {
              	      	  // The check runs on the UI thread, where initListInfo also runs, so a
              	      	  // load started before this runnable executes makes it return without
              	      	  // touching the list.
              	      	  if(load != loads) return;
              	      	  list.addAll(rows);
              	      	  listview.getMoreFinished(); //加载完毕后回调此方法，隐藏更多条目
              	      	  // parentLoadInfoFinish is called on every path of the newest load, success
              	      	  // or failure, so the subclass can always stop its loading indicator.
              	      	  parentLoadInfoFinish();
                    
                    	  // The list is still empty after appending only when the first page had
                    	  // no rows, the same case that sets isloaded to 1.
                    	  if(list.size() == 0)
                    	  {
                    		  parentLoadEmpty();
                    	  }
                    	  
                    	// Stops further get-more requests once the first page was empty or a later
                    	// page returned nothing.
                    	if(isloaded > 0)
                    	{
                    		listview.setHideGetMore(true);
                    	}
                    	
                    	if(isloaded == 1)
                    	{
                    		common.showShortToast(ResUtil.getString(context, R.string.str_info_load_empty));
                    	}
                    	else if(isloaded == 3)
                    	{
                    		common.showShortToast(ResUtil.getString(context, R.string.str_info_load_finish));
                    	}
                      }
                  });
              }
              else
              {
                  // A non-zero code is reported as an empty result, not an error, and rows already
                  // held are kept.
                  handler.post(new Runnable()
                  {
                      public void run()
                      {
              	    if(load != loads) return;
              	    listview.getMoreFinished();
              	    parentLoadInfoFinish();
                      parentLoadEmpty();
                      }
                  });
              }
              
            }
            catch(JSONException | NumberFormatException e)
            {
              // Parse failures and a non-numeric code still call getMoreFinished, so a later
              // get-more can retry.
              handler.post(new Runnable()
              {
                  public void run()
                  {
                	if(load != loads) return;
                	listview.getMoreFinished();
                	parentLoadInfoFinish();
                    parentLoadError();
                  }
              });
            }
          }
      }.start();
      
  }
  
  public void parentLoadInfoFinish(){}
  
  public void parentLoadError(){}
  
  public void parentLoadEmpty(){}
  
  /**
   * Receives either the digits from getPhone or the raw phone text; it does nothing here, so a
   * subclass supplies the call.
   */
  public void PhoneCall(String phonenum){}
  
  /**
   * Receives the whole entry for the tapped row; it does nothing here.
   */
  public void ShowMap(MapInfoEntity map){}
}
