/*
 * Shows the travel services as titled groups of icons. onCreateView inflates the page, sets up the
 * title bar, adds the four group titles and attaches an adapter over the still-empty group list;
 * onActivityCreated then calls BindData. BindData fetches and parses the service list on a worker
 * thread, turns each service into a picture entry and records it by id in a static map that every
 * instance shares. It then hands the groups to the UI thread through the Handler, where the
 * adapter is built again.
 */
package com.telvalix.shapp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.adapter.ListViewAdapter;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.entity.PictureVo;
import com.telvalix.shapp.entity.ServiceInfoVo;
import com.telvalix.shapp.util.GsonPaserUtil;
import com.telvalix.shapp.util.LogUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交通出行片段
 */
public class ZSFW_Taffic_Fragment extends Fragment{
    //交通出行列表
    private ListView mListView;
    //listview 适配器
    private ListViewAdapter mListViewAdapter;


    //各分组的图标数据
    private List<List<HashMap<String, PictureVo>>> mGroupList=new ArrayList<List<HashMap<String, PictureVo>>>();
    //按id保存的服务信息
    private static HashMap<String, ServiceInfoVo> imgUrlMap=new HashMap<String, ServiceInfoVo>();
    //分组标题
    private List<String> listTag=new ArrayList<String>();

    /**
     * Kept so BindData can build the adapter again later with the same inflater the view was made
     * with.
     */
    private LayoutInflater inflater;
    private FragmentManager fragmentManager;

    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater=inflater;
        view = inflater.inflate(R.layout.zsfw_traffic, container, false);
        // Must follow the inflate, because initView looks up the title view inside view.
        initView();
        // Created on the main thread during onCreateView, so it posts to the main looper; it must
        // exist before onActivityCreated calls BindData, whose worker thread posts through it.
        handler = new Handler();
        mListView = (ListView) view.findViewById(R.id.listView);
        // The titles are added before the adapter is built, so it receives the four names while
        // the groups are still empty.
        initData();
        fragmentManager=getFragmentManager();

        mListViewAdapter = new ListViewAdapter(mGroupList,inflater,listTag,imgUrlMap,fragmentManager,getActivity());
        mListView.setAdapter(mListViewAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BindData();
    }

    private void initView() {
        new CommonTitleView(getActivity(),view.findViewById(R.id.commonTitle)) {

            @Override
            public boolean hasLeftButton() {
                // The back target is set inside hasLeftButton, so it takes effect when the title
                // view asks whether a left button exists.
                setBackFragment(getFragmentManager(), new ZSFW_HomePage_Fragment(), SHAppConstant.TAG_ZSFW);
                return true;
            }
            @Override
            public String getTitleText() {
                return "交通出行";
            }
        };
    }

    /**
     * Assigned in onCreateView, not here, so it stays null until the view is created; a post
     * before then would throw NullPointerException.
     */
    private Handler handler = null;
    /**
     * Loads the service list on a background thread, converts each ServiceInfoVo into a PictureVo
     * for display, and rebuilds the adapter on the UI thread. The groups replace those in
     * mGroupList, so a view built again shows each group once.
     */
    public void BindData(){
        new Thread(){
            public void run() {

                // The read runs on this worker thread, and its text is parsed as a JSON object
                // whose "code" field decides the branch.
                String json= frame.readData(UrlUtility.getServiceList("2"));
                List<List<HashMap<String, ServiceInfoVo>>> groups;
                try {

                    JSONObject jsonObj=new JSONObject(json);
                    // Only a code that parses to 0 continues. For example, "0" passes, "1" takes
                    // the else branch, and a non-numeric value such as "ok" throws
                    // NumberFormatException, which the catch below handles together with malformed
                    // JSON.
                    if(Integer.parseInt((jsonObj.getString("code")))==0){
                        //如果json符合格式，则开始解析，否则直接退出
                        //先解析外壳，分离出所有的图片和相应的链接

                        try {
                            // A failure in the group parser is logged and turned into null, so the
                            // code takes the no-change branch and the exception does not escape
                            // the thread.
                            groups = GsonPaserUtil.paserJiaoTongJson(json);
                        } catch (Exception e) {
                            LogUtil.log(e.getMessage());
                            groups=null;
                        }

                        // Skips the rebuild when the data field is the literal text [] or parsing
                        // failed, leaving the list that is already shown.
                        if(!"[]".equals(jsonObj.getString("data")) && groups!=null) {

                            final List<List<HashMap<String, PictureVo>>> rows=new ArrayList<List<HashMap<String, PictureVo>>>();
                            for(List<HashMap<String, ServiceInfoVo>> group:groups){

                                List<HashMap<String, PictureVo>> list=new ArrayList<HashMap<String, PictureVo>>();
                                for(HashMap<String, ServiceInfoVo> hashMap:group){
                                    HashMap<String, PictureVo> pictures=new HashMap<String, PictureVo>();

                                    for(String key:hashMap.keySet()){
                                        ServiceInfoVo info=hashMap.get(key);
                                        PictureVo imgVo=new PictureVo();
                                        imgVo.setId(info.getId());
                                        imgVo.setImageUrl(info.getImg());
                                        imgVo.setTitle(info.getTitle());

                                        // Stored by id in the static map that the adapter
                                        // receives. A repeated id keeps the last record read, and
                                        // entries from earlier loads stay.
                                        imgUrlMap.put(info.getId(), info);
                                        pictures.put(key, imgVo);
                                    }

                                    list.add(pictures);

                                }

                                rows.add(list);
                            }

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // The groups replace mGroupList's on the UI thread. The adapter is
                                    // rebuilt rather than notified, so it picks up the filled lists
                                    // together with imgUrlMap.
                                    mGroupList.clear();
                                    mGroupList.addAll(rows);
                                    mListViewAdapter = new ListViewAdapter(mGroupList,inflater,listTag,imgUrlMap,fragmentManager,getActivity());
                                    mListView.setAdapter(mListViewAdapter);
                                }
                            });

                        } else {

                            // Empty data or a failed group parse posts a Runnable that does
                            // nothing, so the list keeps its contents.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                }
                            });

                        }
                    }else{

                        // A nonzero code likewise leaves the screen unchanged.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });

                    }
                } catch (JSONException | NumberFormatException e) {

                    // Malformed JSON or a non-numeric code ends here without touching the UI.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                }

                // Posted after every branch that did not throw an unchecked exception; it does no
                // work.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            };
        }.start();
    }

    /**
     * Group titles in display order; they are matched by position to the groups in mGroupList.
     */
    private void initData() {
        listTag.add("城市交通");
        listTag.add("交通查询");
        listTag.add("铁路服务");
        listTag.add("航班服务");

    }


}
