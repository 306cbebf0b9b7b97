/*
 * Shows a selectable list of items for one parent id. The list starts with a single "全部" row whose
 * id is empty, and rows fetched from the server for that parent are appended after it. The
 * constructor starts the load through initListInfo, which builds the list, calls the
 * parentStartLoadInfo hook and then BindData. BindData's worker thread posts back through the
 * Handler either the new rows followed by parentLoadInfoFinish, or parentLoadError. The hooks do
 * nothing here, so a subclass can override them, and getView highlights the row last passed to
 * setSeclection.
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

public class BLDCXItemListAdapter extends BaseAdapter
{
    Context context;
    private LayoutInflater mInflater = null;
    
    private List<ItemEntity> list;
    /**
     * Parent id that every BindData call passes to UrlUtility.getPointItemListUrl.
     */
    String item_pid = "";

    /**
     * -1 matches no position, because positions start at 0, so no row is highlighted until
     * setSeclection is called.
     */
    private int selectedPosition = -1;
    /**
     * A Handler made with no Looper argument binds to the constructing thread, so posted results
     * run on that thread; it must have a Looper, normally the UI thread.
     */
    private Handler handler = null;

    public BLDCXItemListAdapter(Context c,String pid)
    {
        context = c;
        mInflater = LayoutInflater.from(context);
        item_pid = pid;
        
        // Must be assigned before initListInfo starts BindData, because the worker thread posts
        // through it.
        handler = new Handler();
        initListInfo();
    }

    /**
     * Only stores the position and does not call notifyDataSetChanged, so the highlight changes
     * when rows are next drawn.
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
        // Returns the position as an Integer, not the ItemEntity at that position.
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
        // A recycled view already carries its ViewHolder in its tag, so findViewById runs only
        // when a row is first inflated.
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
        // Both branches set the background and the selected state, because a recycled view may
        // still show the state of the row it last displayed.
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

    class ViewHolder
    {
        public TextView id;
        public TextView name;
    }

    
    public void initListInfo()
    {
        
        // The list is replaced rather than cleared, so a thread from an earlier load adds its rows
        // to the old list it captured and not to this one.
        list = new ArrayList<ItemEntity>();
        ItemEntity ie = new ItemEntity();
        ie.itemid = "";
        ie.itemname = "全部";
        list.add(ie);
        // Lets the view show just the placeholder row while the fetch runs.
        notifyDataSetChanged();
        
        parentStartLoadInfo();
        BindData();
    }
    
    public void parentStartLoadInfo(){}
    
    public void BindData()
    {
        // Network access runs off the UI thread. Rows are parsed on this thread and added through
        // the Handler, just before listeners are told, to the list this load was started for.
        final List<ItemEntity> items = list;
        new Thread()
        {
            @Override
            public void run()
            {
                String url = UrlUtility.getPointItemListUrl(item_pid);
                try
                {
                    String jsonStr = frame.readData(url);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    
                    // "code" arrives as a string and is parsed to an int, where 0 means success; a
                    // non-numeric value throws NumberFormatException and ends in parentLoadError.
                    if(Integer.parseInt(jsonObject.getString("code"))==0)
                    {                        
                        JSONArray jsonarray = jsonObject.getJSONArray("data");
                        final List<ItemEntity> rows = new ArrayList<ItemEntity>();

                        // An entry that lacks "Id" or "StDicName" throws JSONException, so one bad
                        // entry fails the whole load and none of the rows are added.
                        for(int i = 0 ; i < jsonarray.length() ; i++)
                        {
                            ItemEntity itemEntity = new ItemEntity();
                            final JSONObject jsonObjTemp = jsonarray.getJSONObject(i);
                            
                            itemEntity.itemid = jsonObjTemp.getString("Id");
                            itemEntity.itemname = jsonObjTemp.getString("StDicName");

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
                    // Malformed JSON, a missing key or a non-numeric code ends here, and the list
                    // keeps only its placeholder row.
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
