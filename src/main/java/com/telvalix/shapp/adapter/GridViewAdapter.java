/*
 * Shows one grid cell for each map in mList, each cell holding the image and title of the
 * PictureVo stored under mapKey. The picture's numeric id becomes the view id of both the image
 * and the title. A click reads that id back with getId and uses it as the key into servicesById.
 * The click then records a visit through DBManager.addCheckNum and opens WebView_Activity for the
 * service url with request code 0. The adapter keeps no state beyond the references passed to its
 * constructor.
 */
package com.telvalix.shapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.dal.DBManager;
import com.telvalix.shapp.entity.PictureVo;
import com.telvalix.shapp.entity.ServiceInfoVo;
import com.telvalix.shapp.util.ImageUtil;

import java.util.HashMap;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private LayoutInflater inflate;
    private List<HashMap<String, PictureVo>> mList;
    /**
     * Key read from every row map; ListViewAdapter passes its section tag here, so each row map
     * must hold its PictureVo under that tag.
     */
    private String mapKey;
    /**
     * The empty default map is replaced by the constructor argument, so click lookups go to the
     * caller's map.
     */
    private HashMap<String, ServiceInfoVo> servicesById=new HashMap<String, ServiceInfoVo>();
    private Activity activity;
    /**
     * fragmentManager is accepted but not stored; servicesById must hold a ServiceInfoVo under every
     * picture id the grid shows.
     */
    public GridViewAdapter(LayoutInflater inflate,List<HashMap<String, PictureVo>> mList,String mapKey, HashMap<String,ServiceInfoVo> servicesById,FragmentManager fragmentManager,Activity activity){
        this.inflate=inflate;
        this.mList=mList;
        this.mapKey=mapKey;
        this.servicesById=servicesById;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of an exception in the adapter methods.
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
        // The position doubles as the id, so ids are not stable when mList changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Views are inflated once and their children are cached in a ViewHolder on the tag;
        // recycled views skip the findViewById calls.
        if(convertView==null){
            holder=new ViewHolder();
            view=inflate.inflate(R.layout.zsfw_traffic_grid_item,null,false);
            holder.image= (ImageView)view.findViewById(R.id.image);
            holder.title=(TextView)view.findViewById(R.id.title);
            view.setTag(holder);
        }else{
            view=convertView;
            holder=(ViewHolder)view.getTag();
        }
        if (mList != null) {
            HashMap<String,PictureVo> map = mList.get(position);
            // A row map with no entries is not bound at all, and the view is returned as it was.
            if (map.size() > 0) {
                // The PictureVo id must parse as an int: for example, id "12" becomes view id 12,
                // and onClick turns it back into the key "12". A non-numeric id throws
                // NumberFormatException here.
                holder.image.setId(Integer.parseInt(map.get(mapKey).getId()));
                ImageUtil.getImgByImageLoader(map.get(mapKey).getImageUrl(), holder.image);
                holder.title.setText(map.get(mapKey).getTitle());
                holder.title.setId(Integer.parseInt(map.get(mapKey).getId()));
                // The listeners are set again on each bind, so a recycled view always acts on the
                // id it was just given.
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();

                        // A new DBManager is created for each click; the visit is stored before
                        // the web page is opened.
                        DBManager dbManager = new DBManager(activity);
                        // If servicesById has no entry for this id, vo is null and the following line
                        // throws.
                        ServiceInfoVo vo = servicesById.get(String.valueOf(id));
                        dbManager.addCheckNum(String.valueOf(id), vo.getTitle(), vo.getImg(), vo.getUrl(), vo.getRequestid());

                        // The url and a fixed title are passed to WebView_Activity as Bundle
                        // extras.
                        Intent intent = new Intent(activity, WebView_Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", vo.getUrl());
                        bundle.putString("title", "交通出行");
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, 0);
                    }
                });
                // Taps on the image do the same as taps on the title, keyed by the same id set on
                // the image view.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();

                        DBManager dbManager = new DBManager(activity);
                        ServiceInfoVo vo = servicesById.get(String.valueOf(id));
                        dbManager.addCheckNum(String.valueOf(id), vo.getTitle(), vo.getImg(), vo.getUrl(), vo.getRequestid());

                        Intent intent = new Intent(activity, WebView_Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", vo.getUrl());
                        bundle.putString("title", "交通出行");
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, 0);
                    }
                });
            }
        }
        return view;
    }

    /**
     * Holds the two child views found at inflation so that rebinding does not search the layout
     * again.
     */
    private class ViewHolder{
        public ImageView image;
        public TextView title;
    }
}
