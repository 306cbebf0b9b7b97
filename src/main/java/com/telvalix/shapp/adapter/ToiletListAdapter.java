/*
 * Lists public toilets near a point given to setWhere and fetches them once per call from a remote
 * JSON service. setWhere stores the coordinates and calls initListInfo, which empties the list and
 * starts BindData. BindData reads and parses on a background thread, then adds the rows and calls
 * the finish hook on the main thread through handler. Each row shows the address, opening time and
 * a formatted distance; its map area dims while pressed and passes the entity to ShowMap. ShowMap
 * and the parent* methods are empty hooks for a subclass.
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
import com.telvalix.shapp.entity.ToiletEntity;
import com.telvalix.shapp.util.JSONUtility;
import com.telvalix.shapp.util.ResUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.Common;

/**
 * @Description: 应急点 - 公厕
 */
public class ToiletListAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    Context context;
    private Common common;
    private List<ToiletEntity> list;
    private Handler handler = null;
    /**
     * Coordinates stay 0 until setWhere is called; BindData sends whatever values are stored.
     */
    private float mLat = 0;
    private float mLng = 0;

    public ToiletListAdapter(Context context) {
        this.context = context;
        common = new Common(context);
        mInflater = LayoutInflater.from(this.context);
        list = new ArrayList<ToiletEntity>();
        handler = new Handler();
    }

    /**
     * The longitude comes first, unlike the field order; each call starts a new fetch.
     */
    public void setWhere(float lng, float lat) {
        mLng = lng;
        mLat = lat;
        initListInfo();
    }

    /**
     * Returns the adapter's own list, so changes by the caller show up in the adapter.
     */
    public List<ToiletEntity> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ToiletEntity; use getList to get the row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against parent without attaching gives the row the parent's layout params.
            convertView = mInflater.inflate(R.layout.zsfw_toilet_listitem, parent, false);
            holder.rlShowMap = (RelativeLayout) convertView.findViewById(R.id.showmap);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.address);
            holder.tvOpentime = (TextView) convertView.findViewById(R.id.opentime);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Returning false leaves the event to the click listener, so the press effect and the
        // click both happen; ACTION_DOWN halves the alpha, and any later action restores it.
        holder.rlShowMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else {
                    v.setAlpha(1f);
                }
                return false;
            }
        });

        // The position is captured at bind time, so a recycled view opens the map for its current
        // row.
        holder.rlShowMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowMap(list.get(position));
            }
        });
        ToiletEntity entity = list.get(position);
        holder.tvAddress.setText(entity.address);
        holder.tvOpentime.setText(entity.opentime);
        holder.tvDistance.setText(entity.distance);

        return convertView;
    }

    public void initListInfo() {
        list.clear();
        notifyDataSetChanged();
        parentStartLoadInfo();
        BindData();
    }

    public void parentStartLoadInfo() {

    }

    private String getToiletList(double lng, double lat) {
        String lang = "";
        String wd = "";
        if (Math.abs(lng) > 0.0001) {
            lang = lng + "";
        }
        if (Math.abs(lat) > 0.0001) {
            wd = lat + "";
        }

        StringBuffer sb = new StringBuffer("http://toilets.example/websvr/handler.ashx");
        sb.append("?cmd=getlist");
        sb.append("&lang=" + lang);
        sb.append("&lat=" + wd);
        return sb.toString();
    }

    public void BindData() {
        new Thread() {
            public void run() {

                // The coordinates are read on the background thread at the moment the fetch
                // starts.
                String url = UrlUtility.getToiletUrl(mLng, mLat);
                try {
                    String re = frame.readData(url);
                    JSONObject jo = new JSONObject(re);
                    // success is read as a string; only "true", in any case, counts, and anything
                    // else takes the else branch.
                    if (Boolean.parseBoolean(jo.getString("success"))) {
                        JSONArray arr = jo.getJSONArray("data");
                        final List<ToiletEntity> rows = new ArrayList<ToiletEntity>();
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject item = arr.getJSONObject(i);
                                ToiletEntity toiletEntity = new ToiletEntity();
                                toiletEntity.address = JSONUtility.getJSONString(item, "Address");
                                // JD and WD are narrowed to float to match the entity fields.
                                toiletEntity.lng = (float) JSONUtility.getJSONDouble(item, "JD");
                                toiletEntity.lat = (float) JSONUtility.getJSONDouble(item, "WD");
                                toiletEntity.opentime = JSONUtility.getJSONString(item, "KFSJ");
                                // The raw Distance string is inserted into the
                                // zsfw_toilet_distance format resource.
                                toiletEntity.distance = String.format(ResUtil.getString(context, R.string.zsfw_toilet_distance), JSONUtility
                                        .getJSONString(item, "Distance"));
                                rows.add(toiletEntity);
                            }
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                // The rows join the list on the UI thread, just before the list is told.
                                list.addAll(rows);
                                parentLoadInfoFinish();

                                // An empty result shows a short toast instead of calling a hook.
                                if (list.size() == 0) {
                                    common.showShortToast(ResUtil.getString(context, R.string.str_info_load_empty));
                                }
                            }
                        });
                    } else {
                        // With success false, only the finish hook runs; no toast is shown and the
                        // list stays empty.
                        handler.post(new Runnable() {
                            public void run() {
                                parentLoadInfoFinish();
                            }
                        });
                    }

                } catch (JSONException e) {
                    // JSON errors call the finish hook and then the error hook.
                    handler.post(new Runnable() {
                        public void run() {
                            parentLoadInfoFinish();
                            parentLoadError();
                        }
                    });
                }
            }
        }.start();
    }

    public void parentLoadInfoFinish() {

    }

    public void parentLoadError() {

    }

    class ViewHolder {
        RelativeLayout rlShowMap;
        TextView tvAddress;
        TextView tvOpentime;
        TextView tvDistance;
    }

    /**
     * Empty by default; the click listener passes it the tapped row's entity.
     */
    public void ShowMap(ToiletEntity info) {

    }
}
