/*
 * Pages a list of WeiXin_Entity rows from a remote JSON service into an XListView, with pagesize
 * items per fetch. The constructor starts the first fetch. Pull to refresh clears the list and
 * fetches from the start, while load more appends the next page; both run one second later through
 * the main-thread handler. BindData reads and parses on a background thread and then posts the
 * result to the main thread. There, lastLoad drops any answer whose fetch was superseded by a
 * later one. The parent* methods are empty hooks that a subclass can override to react to start,
 * finish, empty and error.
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
import com.telvalix.shapp.entity.WeiXin_Entity;
import com.telvalix.shapp.util.ImageUtil;
import com.telvalix.shapp.util.LogUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SBZW_ListAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    Context context;
    /**
     * Items asked for per fetch; a page shorter than this marks the end of the data.
     */
    private int pagesize;
    private XListView listview;
    private List<WeiXin_Entity> list;
    // 是否加载完成
    private Boolean isloaded = false;
    private Handler handler = null;
    /**
     * Counts the fetches started; an answer reaches the list only while its fetch is the last one.
     */
    private int lastLoad = 0;

    /**
     * Both callbacks call onLoadInfo right after starting the fetch, so the pull indicator stops
     * before the answer arrives.
     */
    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A refresh clears the rows; because the list is empty, the new fetch asks
                    // from start index 1.
                    initListInfo();
                    onLoadInfo();
                }
            }, 1000);
        }

        @Override
        public void onLoadMore() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Load more keeps the rows, so the next fetch starts one past the current
                    // count.
                    parentStartLoadInfo();
                    BindData();
                    onLoadInfo();
                }
            }, 1000);
        }

    };

    public SBZW_ListAdapter(Context context, int pagesize, XListView listview) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        this.pagesize = pagesize;

        this.listview = listview;
        // The listener must be registered before initListInfo, which changes the list view's load
        // state.
        this.listview.setXListViewListener(xListViewListener);
        list = new ArrayList<WeiXin_Entity>();

        handler = new Handler();
        initListInfo();
    }

    public void setUpdate() {
        initListInfo();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entity; callers needing the row must read it another way.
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
            convertView = mInflater.inflate(R.layout.sbzw_list_cell, null);
            holder.img = (ImageView) convertView.findViewById(R.id.sbzw_list_cell_img);
            holder.title = (TextView) convertView.findViewById(R.id.sbzw_list_title);
            holder.date = (TextView) convertView.findViewById(R.id.sbzw_list_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list.get(position).img.toLowerCase().trim().indexOf("http") == 0) {
            holder.img.setVisibility(View.VISIBLE);
            ImageUtil.getImgByImageLoader(list.get(position).img, holder.img);
        } else {
            holder.img.setVisibility(View.GONE);
        }
        holder.date.setText(list.get(position).date);
        holder.title.setText(list.get(position).title);
        // The row's id and url are stored on the title view under tag_first and tag_second.
        holder.title.setTag(R.id.tag_first, list.get(position).id);
        holder.title.setTag(R.id.tag_second, list.get(position).url);

        return convertView;
    }

    public void initListInfo() {
        // Clearing first makes getCount zero, so BindData requests from index 1.
        list.clear();
        notifyDataSetChanged();
        // Load more is re-enabled here because a short, empty or failed page disables it.
        listview.setPullLoadEnable(true);

        parentStartLoadInfo();
        BindData();
    }

    class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView date;
    }

    public void parentStartLoadInfo() {

    }

    public void onLoadInfo() {
        // The current time is shown as the list's last refresh time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(formatter.format(new Date()));
    }

    public void BindData() {
        // lastLoad is incremented on the calling thread; the posted runnables compare against it
        // on the main thread, so only the newest fetch applies its result.
        final int load = ++lastLoad;
        new Thread() {
            public void run() {

                // Rows are parsed here and added to list on the main thread, where the list view
                // reads it. A fetch started later (a refresh or another load more) supersedes this
                // one, and its answer is dropped.
                // The start index is one past the items already loaded, e.g. with 20 items and
                // pagesize 10 it asks from 21.
                String url = UrlUtility.getWeiXinListUrl(getCount() + 1, pagesize);
                LogUtil.log(url);
                try {
                    String re = frame.readData(url);
                    JSONObject jo = new JSONObject(re);
                    // Only code 0 counts as success; a non-numeric code is handled like
                    // unreadable JSON.
                    if (Integer.parseInt(jo.getString("code")) == 0) {
                        JSONArray ja = jo.getJSONArray("data");
                        final List<WeiXin_Entity> rows = new ArrayList<WeiXin_Entity>();
                        for (int i = 0; i < ja.length(); i++) {
                            WeiXin_Entity entity = new WeiXin_Entity();
                            JSONObject jo_item = ja.getJSONObject(i);

                            entity.id = jo_item.getString("ID");
                            // The HTML entity &nbsp; in titles is shown as a plain space.
                            entity.title = jo_item.getString("Title").replace("&nbsp;", " ");
                            entity.url = jo_item.getString("Address");
                            entity.img = jo_item.getString("Image");
                            entity.date = jo_item.getString("Date");
                            rows.add(entity);
                        }
                        handler.post(new Runnable() {

                            public void run() {
                                if (load != lastLoad) {
                                    return;
                                }
                                list.addAll(rows);
                                // For example, with pagesize 10, a page of 7 rows sets isloaded
                                // and turns off load more, while a page of 10 rows leaves load
                                // more enabled.
                                isloaded = rows.size() < pagesize;
                                parentLoadInfoFinish();
                                // An empty list after appending means no rows have been loaded
                                // since the last clear.
                                if (list.size() == 0) {
                                    listview.setPullLoadEnable(false);
                                    parentLoadEmpty();
                                }

                                // 判断是否加载完毕
                                if (isloaded) {
                                    listview.setPullLoadEnable(false);
                                }
                            }
                        });
                    } else {
                        // A nonzero code is reported as empty rather than as an error.
                        handler.post(new Runnable() {
                            public void run() {
                                if (load != lastLoad) {
                                    return;
                                }
                                parentLoadInfoFinish();
                                parentLoadEmpty();
                                listview.setPullLoadEnable(false);
                            }
                        });
                    }

                } catch (JSONException | NumberFormatException e) {
                    // Parse failures call the error hook and stop further load more until the next
                    // refresh.
                    handler.post(new Runnable() {
                        public void run() {
                            if (load != lastLoad) {
                                return;
                            }
                            parentLoadInfoFinish();
                            parentLoadError();
                            listview.setPullLoadEnable(false);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Called on the main thread after every fetch that is still current, before the empty or error
     * hooks.
     */
    public void parentLoadInfoFinish() {

    }

    public void parentLoadEmpty() {

    }

    public void parentLoadError() {

    }
}
