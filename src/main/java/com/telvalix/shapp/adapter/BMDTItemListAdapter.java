/*
 * Shows a selectable list of map items. A "全部" row with an empty id comes first, followed by
 * entries fetched from the server with UrlUtility.getMapItemListUrl(1, ""). The constructor runs
 * initListInfo, which resets the list, calls parentStartLoadInfo and starts BindData. The worker
 * thread posts back through a Handler either the parsed rows with parentLoadInfoFinish, or
 * parentLoadError. setSeclection marks the position that getView draws highlighted, and the hooks
 * are empty so a subclass can react.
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
import com.telvalix.shapp.entity.ItemEntity;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BMDTItemListAdapter extends BaseAdapter
{
  Context context;
  private LayoutInflater mInflater = null;
  
  private List<ItemEntity> list;

  /**
   * -1 matches no row, so nothing is highlighted until setSeclection is called.
   */
  private int selectedPosition = -1;
  private Handler handler = null;

  public BMDTItemListAdapter(Context c)
  {
      context = c;
      mInflater = LayoutInflater.from(context);
      
      // Must exist before initListInfo runs, because BindData's thread posts through it; it binds
      // to the constructing thread's Looper.
      handler = new Handler();
      initListInfo();
  }

  /**
   * Stores the position only; the highlight shows when rows are next drawn.
   */
  public void setSeclection(int position)
  {
      selectedPosition = position;
  }

  @Override
  public int getCount()
  {
      return list.size();
  }

  @Override
  public Object getItem(int position)
  {
      // Returns the position as an Integer rather than the ItemEntity.
      return position;
  }

  @Override
  public long getItemId(int position)
  {
      return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
      ViewHolder holder = null;
      // A new view gets a ViewHolder stored in its tag, and a recycled view reuses that holder.
      if(convertView == null)
      {
          holder = new ViewHolder();
          convertView = mInflater.inflate(R.layout.zsfw_wsbs_item_cell, null);
          holder.id = (TextView)convertView.findViewById(R.id.item_id);
          holder.name = (TextView)convertView.findViewById(R.id.item_name);
          convertView.setTag(holder);
      }
      else
      {
          holder = (ViewHolder)convertView.getTag();
      }
      // Both branches reset background and selection, because a recycled view may still show
      // another row's state.
      if(selectedPosition == position)
      {
          holder.name.setSelected(true);
          convertView.setBackgroundResource(R.color.wsbscellselitembs);
      }
      else
      {
          convertView.setBackgroundColor(Color.TRANSPARENT);
          holder.name.setSelected(false);
      }

      holder.id.setText(list.get(position).itemid + "");
      holder.name.setText(list.get(position).itemname);

      return convertView;
  }

  static class ViewHolder
  {
      public TextView id;
      public TextView name;
  }

  
  public void initListInfo()
  {
      
      // Replacing the list instead of clearing it keeps rows from an older thread out of the new
      // list.
      list = new ArrayList<ItemEntity>();
      ItemEntity ie = new ItemEntity();
      ie.itemid = "";
      ie.itemname = "全部";
      list.add(ie);
      notifyDataSetChanged();
      
      parentStartLoadInfo();
      BindData();
  }
  
  public void parentStartLoadInfo(){}
  
  public void BindData()
  {
      // Rows are parsed on this worker thread and added via the Handler, to the list this load
      // was started for, where listeners are notified once all rows are in.
      final List<ItemEntity> items = list;
      new Thread()
      {
          @Override
          public void run()
          {
              // The arguments are fixed, so every load requests the same list.
              String url = UrlUtility.getMapItemListUrl(1, "");
              try
              {
                  String jsonStr = frame.readData(url);
                  JSONObject jsonObject = new JSONObject(jsonStr);
                  
                  // A code of 0 means success; a non-numeric code throws NumberFormatException and
                  // is reported through parentLoadError.
                  if(Integer.parseInt(jsonObject.getString("code"))==0)
                  {                        
                      JSONArray jsonarray = jsonObject.getJSONArray("data");
                      final List<ItemEntity> rows = new ArrayList<ItemEntity>();

                      // An entry without "item_id" or "item_name" throws JSONException, so the
                      // whole load fails and no rows are added.
                      for(int i = 0 ; i < jsonarray.length() ; i++)
                      {
                          ItemEntity itemEntity = new ItemEntity();
                          final JSONObject jsonObjTemp = jsonarray.getJSONObject(i);
                          
                          itemEntity.itemid = jsonObjTemp.getString("item_id");
                          itemEntity.itemname = jsonObjTemp.getString("item_name");

                          rows.add(itemEntity);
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
                  // On any parse failure the list keeps only the placeholder row.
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
