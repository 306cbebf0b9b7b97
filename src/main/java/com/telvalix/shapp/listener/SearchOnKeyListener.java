/*
 * Runs an application search when Enter is pressed in a text field, and replaces the shown list
 * with the first page of results. The key handler first clears the shared appList and resets the
 * list view on the calling thread. A background thread then fetches and parses the page, and hands
 * list changes back through the Handler. noMorePages is shared by that thread and the posted task,
 * and decides whether pull-to-load stays on. The appList and imgUrlMap passed in are used
 * directly, so the caller sees every change made here.
 */
package com.telvalix.shapp.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.telvalix.shapp.adapter.AppListViewAdapter;
import com.telvalix.shapp.entity.Application;
import com.telvalix.shapp.util.GsonPaserUtil;
import com.telvalix.shapp.util.LogUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchOnKeyListener implements View.OnKeyListener {
    private List<Application> appList;
    private Context context;
    private AutoCompleteTextView textView;
    private XListView xListView;
    private HashMap<String, Application> imgUrlMap;
    private FragmentManager fragmentManager;
    private Handler handler;
    private Activity activity;
    /**
     * Set when a page comes back short or overlaps the current list; once it is true, the posted
     * task turns pull-to-load off.
     */
    private boolean noMorePages = false;

    public SearchOnKeyListener(Context context, AutoCompleteTextView textView, XListView xListView,
                               List<Application> appList, HashMap<String, Application> imgUrlMap, FragmentManager fragmentManager, Handler handler,
                               Activity activity) {
        super();
        this.appList = appList;
        this.context = context;
        this.textView = textView;
        this.xListView = xListView;
        this.imgUrlMap = imgUrlMap;
        this.fragmentManager = fragmentManager;
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN searches, so one Enter press (down and up) runs one search.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            appList.clear();
            // A fresh adapter over the now-empty list clears the view at once, before the fetch
            // finishes.
            xListView.setAdapter(new AppListViewAdapter(context, appList, imgUrlMap, fragmentManager, activity));
            noMorePages = false;
            xListView.setPullLoadEnable(true);
            new Thread() {
                @Override
                public void run() {
                    String query = textView.getText().toString();
                    // The start index is the list size plus one, and the list was just cleared, so
                    // a new search normally asks for items from "1", "10" at a time.
                    String result = frame.readData(UrlUtility.getApplicationList("0", String.valueOf((appList.size() + 1)), "10", query));
                    final List<Application> rows = new ArrayList<Application>();
                    try {
                        // Parsing also stores each result in imgUrlMap under its Id string; a
                        // parse failure is logged and leaves rows empty.
                        List<Application> results = GsonPaserUtil.paserApplication(result, imgUrlMap);
                        if (null != results && results.size() > 0) {
                            //确保不与现有列表重复添加
                            for (Application found : results) {
                                // If any fetched id is already in appList, the whole page is
                                // dropped and paging stops, rather than adding only part of the
                                // page.
                                int id = found.getId();
                                for (Application listed : appList) {
                                    if (id == listed.getId()) {
                                        noMorePages = true;
                                        break;
                                    }
                                }
                                if (noMorePages) {
                                    break;
                                }
                            }
                            if (!noMorePages) {
                                rows.addAll(results);
                                // A page of fewer than 10 items is treated as the last one: with 7
                                // results, rows gets all 7 and pull-to-load is turned off.
                                if (results.size() < 10) {
                                    noMorePages = true;
                                }
                            }

                        }
                    } catch (Exception e) {
                        LogUtil.log(e.getMessage());
                    }
                    try {
                        // The status check is separate from parsing, so a "code" of 0 still posts
                        // even when parsing failed, and the list is then shown empty; invalid JSON
                        // or a non-numeric code posts nothing and is ignored.
                        JSONObject json = new JSONObject(result);
                        int status = Integer.parseInt(json.getString("code"));
                        if (status == 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // appList is changed only here, on the Handler's thread, and
                                    // the adapter is rebuilt so the view shows the combined list.
                                    appList.addAll(rows);
                                    AppListViewAdapter adapter = new AppListViewAdapter(context, appList, imgUrlMap,
                                            fragmentManager, activity);
                                    if (noMorePages) {
                                        xListView.setPullLoadEnable(false);
                                    }
                                    xListView.setAdapter(adapter);
                                }
                            });
                        }
                    } catch (JSONException | NumberFormatException e) {
                    }

                }
            }.start();
        }
        // Returning false leaves the key event unconsumed, so the view's own Enter handling still
        // runs.
        return false;
    }
}
