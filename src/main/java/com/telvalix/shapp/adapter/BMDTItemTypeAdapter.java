/*
 * Holds the item names for one type and name filter as a plain list that a caller reads as an
 * array, not as a view adapter. setWhere stores the filter, resets the list to the single "全部"
 * entry, calls parentStartLoadInfo and starts BindData. BindData's worker thread posts the fetched
 * names, or an error, back through the Handler. getList copies whatever names have arrived by the
 * time it is called, so it should be called again after parentLoadInfoFinish.
 */
package com.telvalix.shapp.adapter;

import android.os.Handler;

import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BMDTItemTypeAdapter
{
	private List<String> list;
	private String name;
 	private int type;
  private Handler handler = null;

  public BMDTItemTypeAdapter()
  {
      // Binds to the constructing thread's Looper, which runs the posted results and hooks.
      handler = new Handler();
  }
  
  public void setWhere(int itemType,String itemName)
  {
      // Choosing the "全部" entry clears the name filter, so the request is sent with an empty name.
      if("全部".equals(itemName))
          itemName = "";
      
      type = itemType;
      name = itemName;
      
      // A new list is created on every call. A thread still running from an earlier call adds
      // its rows to that call's old list.
      list = new ArrayList<String>();
      list.add("全部");
      parentStartLoadInfo();
      BindData();
  }
  
	/**
	 * setWhere must have run first, since list is null until then. The array is a snapshot, and
	 * rows that arrive later are not added to it.
	 */
	public String[] getList()
  {
      String[] items=new String[list.size()]; 
      int i = 0;
      for (String str : list) {  
           items[i++]=str;
      } 
      
      return items;
  }
  
  public void parentStartLoadInfo(){}
  
  public void BindData()
  {
      // Rows are parsed on this worker thread and added via the Handler, to the list this load
      // was started for, just before listeners are told.
      final List<String> items = list;
      new Thread()
      {
          @Override
          public void run()
          {
            // type and name are read when the thread runs, not when BindData is called.
            String url = UrlUtility.getMapItemListUrl(type, name);
            try
            {
              String jsonStr = frame.readData(url);
              JSONObject jsonObject = new JSONObject(jsonStr);
              
              if(Integer.parseInt(jsonObject.getString("code"))==0)
              {                        
                JSONArray jsonarray = jsonObject.getJSONArray("data");
                final List<String> rows = new ArrayList<String>();

                for(int i = 0 ; i < jsonarray.length() ; i++)
                {
                  final JSONObject jsonObjTemp = jsonarray.getJSONObject(i);
                  
                  // Only each entry's "item_name" is kept; an entry without it throws
                  // JSONException and the load reports parentLoadError.
                  rows.add(jsonObjTemp.getString("item_name"));
                }
                
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        items.addAll(rows);
                        parentLoadInfoFinish();
                    }
                });
              }
              else
              {
                  handler.post(new Runnable()
                  {
                      public void run()
                      {
              	    parentLoadError();
                      }
                  });
              }
              
            }
            catch(JSONException | NumberFormatException e)
            {
              handler.post(new Runnable()
              {
                  public void run()
                  {
                    parentLoadError();
                  }
              });
            }
          }
      }.start();
      
  }
  
  public void parentLoadInfoFinish(){}
  
  public void parentLoadError(){}
}
