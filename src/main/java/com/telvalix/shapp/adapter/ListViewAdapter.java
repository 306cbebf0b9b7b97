/*
 * Shows one list row per section, each with a heading and a three-column grid of that section's
 * pictures. mList and listTag are parallel lists read at the same position. The tag serves both as
 * the heading text and as the key each grid uses to pull PictureVo entries out of its row maps.
 * For every bind, getView builds a new GridViewAdapter over the section's maps and passes
 * servicesById, the fragment manager and the activity on unchanged.
 */
package com.telvalix.shapp.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.entity.PictureVo;
import com.telvalix.shapp.entity.ServiceInfoVo;

import java.util.HashMap;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    private List<List<HashMap<String, PictureVo>>> mList;
    private LayoutInflater inflate;
    /**
     * Section names, indexed like mList; listTag must hold at least as many entries as mList, or
     * getView throws.
     */
    private List<String> listTag;
    private HashMap<String, ServiceInfoVo> servicesById=new HashMap<String, ServiceInfoVo>();
    private FragmentManager fragmentManager;
    private Activity activity;
    public ListViewAdapter(List<List<HashMap<String, PictureVo>>> mList, LayoutInflater inflate,List<String> listTag,HashMap<String,ServiceInfoVo> servicesById, FragmentManager fragmentManager,Activity activity){
        this.mList=mList;
        this.inflate=inflate;
        this.listTag=listTag;
        this.servicesById=servicesById;
        this.fragmentManager=fragmentManager;
        this.activity=activity;
    }

    @Override
    public int getCount() {
        if(mList==null) {
            return 0;
        }else {
            return mList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mList==null) {
            return null;
        }else{
            return mList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflate.inflate(R.layout.zsfw_traffic_list_item, null, false);
            holder.textView = (TextView) view.findViewById(R.id.group_item_textview);
            // The column count is set once at inflation; recycled rows keep the three columns.
            holder.gridView = (GridView) view.findViewById(R.id.listview_item_gridview);
            //设置列数
            holder.gridView.setNumColumns(3);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        if (mList != null) {
            // The tag is shown as the heading and also becomes the mapKey of this row's grid.
            String tag = listTag.get(position);
            if (holder.textView != null) {
                holder.textView.setText(tag);
            }
            if (holder.gridView != null) {
                List<HashMap<String,PictureVo>> list = mList.get(position);
                // A fresh GridViewAdapter is set on each bind, so a recycled row's grid is
                // repointed to the new section's pictures.
                GridViewAdapter adapter = new GridViewAdapter(inflate, list, tag,servicesById,fragmentManager,activity);
                holder.gridView.setAdapter(adapter);
            }
        }
        return view;
    }

    private class ViewHolder {
        TextView textView;
        GridView gridView;
    }
}
