/*
 * Shows a two-pane directory of hotline numbers. A background thread fetches a JSON category tree,
 * parses it recursively into AddrEntity nodes, and posts the result to the main thread, where the
 * left list shows categories and the right list shows the numbers of the chosen category. Tapping
 * a category highlights it by swapping its normal and selected icons and loads that category's
 * children into the right list. Tapping a number opens a call dialog for it. mCategoryList is
 * written by the worker thread and read by the click handlers, and getAddrList falls back to a
 * shared empty list so callers always get a non-null list.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telvalix.shapp.util.Common;
import com.telvalix.shapp.util.JSONUtility;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.HotLineCallDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能模块：便民服务/市民热线
 */
public class ZSFW_HotLine_Activity extends Activity{
    /**
     * 地址列表适配器
     */
    private AddrListAdapter mAddrAdapter;
    /**
     * 分类列表适配器
     */
    private CategoryListAdapter mCategoryAdapter;
    /**
     * 地址列表控件
     */
    private ListView mAddrView;
    /**
     * 分类列表控件
     */
    private ListView mCategoryView;
    /**
     * 分类列表
     */
    public List<AddrEntity> mCategoryList = new ArrayList<AddrEntity>();
    
    /**
     * 地址列表
     */
    public List<AddrEntity> mAddrList;
    /**
     * Set in onActivityCreated and used by the adapters, toasts and the call dialog, so it must be
     * assigned before any of them is built.
     */
    private Context mContext;
    /**
     * Created during field initialization on the main thread, so Runnables posted here from the
     * fetch thread run on the UI thread, where views may be touched.
     */
    private Handler mHandler = new Handler();
    private Common mCommon;
    /**
     * 搜索按钮
     */
    private ImageButton mSearchButton;
    
    /**
     * Shared by every instance and returned by getAddrList whenever a category has no children or
     * the position is out of range; nothing may add to it.
     */
    private static ArrayList<AddrEntity> emptyAddrList = new ArrayList<AddrEntity>();
    /**
     * One loader instance is used by every category row; displayOptions below controls its
     * caching.
     */
    private static final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Images are cached on disk only, not in memory, so each category icon is decoded again
     * whenever its row is bound.
     */
    private static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .build();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zsfw_hotlinequery);
        initView();
        onActivityCreated();
    }

    /**
     * Reads the hotline data and wires the search button and both lists. The fetch starts before
     * mCategoryView is looked up, but its result is posted to the main thread, so it cannot run
     * until this method and onCreate have returned.
     */
    public void onActivityCreated()
    {
        mContext = ZSFW_HotLine_Activity.this;
        mCommon = new Common(ZSFW_HotLine_Activity.this);
        
        // Runs asynchronously; the category and number lists are filled later through mHandler.
        bindData();
        
        // 搜索按钮事件
        this.mSearchButton = (ImageButton)findViewById(R.id.btn_zsfw_search);
        mSearchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(ZSFW_HotLine_Activity.this, ZSFW_HotLineSearch_Activity.class);
                startActivity(intent);
            }
        });
        
        this.mAddrView = (ListView)findViewById(R.id.addressList);
        this.mCategoryView = (ListView)findViewById(R.id.categoryList);
        
        // Choosing a category highlights it, then replaces the right list with that category's
        // numbers.
        this.mCategoryView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectCategory(position);
                
                // getAddrList never returns null, so size() is safe even for a category without a
                // "List" array.
                mAddrList = getAddrList(position);
                if (mAddrList.size() <= 0)
                {
                    // 如果该分类下没有热线电话，弹出提示框
                    Toast.makeText(mContext, R.string.str_zsfw_fwrx_meidianhua, Toast.LENGTH_SHORT).show();
                }
                
                // The adapter may not exist yet, because bindData only creates it when the first
                // category has numbers.
                if (mAddrAdapter == null)
                {
                    mAddrAdapter = new AddrListAdapter(mContext, mAddrList);
                }
                // setData replaces the list reference even on a freshly built adapter, so both
                // paths end with the same data.
                mAddrAdapter.setData(mAddrList);
                mAddrView.setAdapter(mAddrAdapter);
                mAddrAdapter.notifyDataSetChanged();
            }
        });

        this.mAddrView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Restores the call icon of every other visible row before the tapped row is
                // marked below.
                selectCategoryDetail(position);
                
                // Marks the tapped row by giving it the no-call background until another row is
                // tapped.
                ImageView imageView = (ImageView)view.findViewById(R.id.imgcall);
                imageView.setBackgroundResource(R.drawable.btn_zsfw_nocall);
                
                TextView tv = (TextView) view.findViewById(R.id.phone);
                // The number comes from the row's TextView, which AddrListAdapter fills from
                // entity.tel.
                String strPhone = tv.getText().toString();
                
                // An entry without a phone number gets the same no-number toast as an empty
                // category.
                if (!strPhone.equals(""))
                {
                    String msg = getString(R.string.str_zsfw_fwrx_bodadianhua) + strPhone + " ？";
                    showInfoDialog(msg, strPhone);
                }
                else
                {
                    Toast.makeText(mContext, R.string.str_zsfw_fwrx_meidianhua, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        // Builds the title bar; its left button finishes the activity with result code 500 and
        // hands back the starting intent.
        new CommonTitleView(this, findViewById(R.id.rxcxTitle)) {
            
            @Override
            public void onSelfLeftButtonClick() {
                setResult(500, getIntent());
                finish();
            }
            
            @Override
            public String getTitleText() {
                return "服务热线";
            }
            
            @Override
            public boolean hasLeftButton() {
                return true;
            }
        };
        
    }
    /**
     * 信息提示框
     */
    protected HotLineCallDialog infoDialog;
    /**
     * 显示信息提示框
     * @param strMsg 提示信息
     * @param strPhoneNumber 电话号码
     */
    public void showInfoDialog(String strMsg,String strPhoneNumber)
    {
        // The dialog is built once with the first number; later calls change only its message and
        // number through setMessage before showing it.
        if (infoDialog ==null)
            infoDialog = new HotLineCallDialog(mContext,strPhoneNumber);
        infoDialog.setMessage(strMsg, strPhoneNumber);
        infoDialog.show();
    }
    /*
     * 高亮度选择item
     */
    public void selectCategory(int position)
    {
        // The loop compares the position with the child index; getChildAt counts only rows
        // currently attached to the list, starting at the first visible one.
        for (int i = 0; i < mCategoryView.getChildCount(); i++)
        {
            View view = mCategoryView.getChildAt(i);
            ImageView normalIcon = (ImageView)view.findViewById(R.id.img);
            ImageView selectedIcon = (ImageView)view.findViewById(R.id.imgsel);
            
            if (i == position)
            {
                normalIcon.setVisibility(View.GONE);
                selectedIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                normalIcon.setVisibility(View.VISIBLE);
                selectedIcon.setVisibility(View.GONE);
            }
        }
    }
    /*
     * 恢复其他项的拨号图标
     */
    public void selectCategoryDetail(int position)
    {
        // Only the rows other than position get the call background back; the tapped row is
        // changed by the caller.
        for (int i = 0; i < mAddrView.getChildCount(); i++)
        {
            View view = mAddrView.getChildAt(i);
            ImageView callIcon = (ImageView)view.findViewById(R.id.imgcall);
            
            if (i != position)
            {
                callIcon.setBackgroundResource(R.drawable.btn_zsfw_call);
            }
        }
    }
    /**
     * 获取联系电话列表
     * @param array
     * @return
     */
    private List<AddrEntity> parseJsonList(JSONArray array)
    {
        // A null array yields null, and so does a JSONException at this level.
        if (array == null) return null;
        
        List<AddrEntity> list = new ArrayList<AddrEntity>();
        try
        {
            // Each element becomes an AddrEntity, and its "List" array is parsed the same way. For
            // example, a category whose "List" holds two objects gets two child entries, each with
            // its own items.
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject json = array.getJSONObject(i);
                AddrEntity entity = new AddrEntity();
                entity.id = JSONUtility.getJSONInt(json, "Id");
                entity.imagePath = JSONUtility.getJSONString(json, "Img");
                entity.title = JSONUtility.getJSONString(json, "Title");
                entity.tel = JSONUtility.getJSONString(json, "Phone");
                JSONArray items = JSONUtility.getJSONArray(json, "List");
                // A nested parse failure returns null here, so that entity keeps null items and
                // getAddrList treats it as empty while the outer loop goes on.
                if (items != null) entity.items = parseJsonList(items);
                list.add(entity);
            }
            
            return list;
        }
        catch (JSONException e)
        {
            // Any failure at this level throws away the entries gathered so far.
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 获取分类下的地址列表适配器
     */
    class AddrListAdapter extends BaseListAdapter 
    {
        AddrListAdapter(Context context, List<AddrEntity> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are inflated once and reused; the ViewHolder in the row tag saves the
            // findViewById lookups on later binds.
            AddrEntity entity = (AddrEntity)getItem(position);

            ViewHolder holder;
            
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.zsfw_hotlinequerydetail, parent, false);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                holder.tvTel = (TextView) convertView.findViewById(R.id.phone);
                holder.ivCall = (ImageView) convertView.findViewById(R.id.imgcall);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The background is set on every bind, whether the row is new or recycled.
            convertView.setBackgroundResource(R.drawable.zsfw_rightlist_selector);
            
            holder.tvTitle.setText(entity.title);
            holder.tvTel.setText(entity.tel);
            // The call icon is reset on every bind, so a recycled row never keeps the no-call look
            // set by a tap.
            holder.ivCall.setBackgroundResource(R.drawable.btn_zsfw_call);
            return convertView;
        }
        
        class ViewHolder
        {
            TextView tvTitle, tvTel;
            ImageView ivCall;
        }
    }

    /**
     * 分类列表适配器
     */
    class CategoryListAdapter extends BaseListAdapter
    {
        CategoryListAdapter(Context context, List<AddrEntity> list)
        {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Binds a category row. The normal and selected icons sit in the same row, and
            // visibility decides which one shows.
            AddrEntity entity = (AddrEntity)getItem(position);
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.zsfw_hotlinequerylist, parent, false);
                holder = new ViewHolder();
                holder.ivDefault = (ImageView) convertView.findViewById(R.id.default_img);
                holder.ivNormal = (ImageView) convertView.findViewById(R.id.img);
                holder.ivSelected = (ImageView)convertView.findViewById(R.id.imgsel);
                
                // Both icon views carry the default_img view as their tag; mImageLoadingListener
                // reads it to size each loaded image.
                holder.ivNormal.setTag(holder.ivDefault);
                holder.ivSelected.setTag(holder.ivDefault);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
	        // Images are requested on every bind, so a recycled convertView gets the icons of
	        // the entry it now shows.
	        String normalImagePath = entity.imagePath;
	        
	        imageLoader.displayImage(normalImagePath, holder.ivNormal, displayOptions, mImageLoadingListener);
	        
	        // The selected-state icon URL is built from the normal one by inserting "_" and
	        // the id before ".png". For example, "a/b.png" with id 3 becomes "a/b_3.png". A
	        // path without ".png" is used as it is.
	        String selectedImagePath = normalImagePath.lastIndexOf(".png") < 0 ? normalImagePath : normalImagePath.substring(0, normalImagePath.lastIndexOf(".png")) + "_" + entity.id + ".png";
	        imageLoader.displayImage(selectedImagePath, holder.ivSelected, displayOptions, mImageLoadingListener);
	        
            // Row 0 starts highlighted to match bindData, which shows category 0's numbers first.
            // Visibility for other rows is left as the layout or selectCategory set it.
            if (position == 0)
            {
                holder.ivNormal.setVisibility(View.GONE);
                holder.ivSelected.setVisibility(View.VISIBLE);
            }
            
            // The background is set on every bind, whether the row is new or recycled.
            convertView.setBackgroundResource(R.drawable.zsfw_leftlist_selector);
            
            return convertView;
        }
        
        class ViewHolder
        {
            ImageView ivNormal, ivSelected, ivDefault;
        }
        
        /**
         * 图像加载完毕时，重新调整加载好的图像的大小
         */
         SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener()
         {
             @Override
             public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
             {
                 // Gives the loaded icon the default_img view's size. If the placeholder has not
                 // been laid out yet, its width or height is 0 and the icon keeps its own layout
                 // parameters.
                 if (loadedImage != null)
                 {
                     View placeholder = (View)view.getTag();
                     
                     int w = placeholder.getWidth();
                     int h = placeholder.getHeight();
                     
                     if (w > 0 && h > 0)
                     {
                         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                 placeholder.getWidth(), placeholder.getHeight());

                         view.setLayoutParams(layoutParams);
                     }
                 }
             }
         };
    }

    /**
     * 列表适配器基础类
     */
    class BaseListAdapter extends BaseAdapter
    {
        /**
         * Built from the context passed to the constructor and used by subclasses to inflate their
         * rows.
         */
        protected LayoutInflater mInflater;
        /**
         * Held by reference, not copied; getCount and getItem read it directly, so it must not be
         * null.
         */
        protected List<?> mData;

        BaseListAdapter(Context context, List<?> list)
        {
            this.mInflater = LayoutInflater.from(context);
            mData = list;
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mData.get(position);
        }
        
        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged or set the adapter
         * again to redraw.
         */
        void setData(List<AddrEntity> list) {mData = list;}

        @Override
        public long getItemId(int position)
        {
            // Row ids are just positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Subclasses override this; the base returns no view.
            return null;
        }
    }

    /**
     * 地址结构
     */
    class AddrEntity
    {
        /**
         * Filled by parseJsonList from "Id", "Img", "Title" and "Phone"; items is null when the
         * JSON object has no "List" array.
         */
        int id;
        String imagePath, title, tel;
        List<AddrEntity> items;
    }
  
    private void bindData()
    {
        // Network and parsing run on this thread; every UI change is posted through mHandler.
        new Thread(){
            public void run() {
                String url = UrlUtility.getHotline(168);
                String jsonString = frame.readData(url);
    
                try
                {
                    // Malformed JSON throws JSONException and leads to the failure toast in the
                    // catch below.
                    JSONObject json = new JSONObject(jsonString);
    
                    int code = JSONUtility.getJSONInt(json, "code");
                    // Only code 0 counts as success; any other code shows the failure toast.
                    if (code == 0)
                    {
                        JSONArray jsonArray = JSONUtility.getJSONArray(json, "data");
                        // A missing or empty "data" array also shows the failure toast, and the
                        // lists stay empty.
                        if (jsonArray != null && jsonArray.length() > 0)
                        {
                            // This is null if parsing fails partway through, which then fails
                            // like malformed JSON.
                            mCategoryList = parseJsonList(jsonArray);
                            // This throw routes a failed parse into the same catch and toast as
                            // bad JSON.
                            if (mCategoryList == null) throw new JSONException("data");
                            
                            // 在刷新UI时，要在主线程中运行
                            mHandler.post(new Runnable() {
                                public void run()
                                {
                                    // The category adapter is built here, on the main thread, from
                                    // the list just parsed.
                                    mCategoryAdapter = new CategoryListAdapter(mContext,
                                            mCategoryList);
                                    
                                    mCategoryView.setAdapter(mCategoryAdapter);
                                    
                                    // 默认加载第一个分类的热线电话列表
                                    mAddrList = getAddrList(0);
        
                                    // When the first category has no numbers, no adapter is set
                                    // and the click handler creates one later.
                                    if (mAddrList.size() > 0)
                                    {
                                        mAddrAdapter = new AddrListAdapter(mContext,
                                                mAddrList);
                                        mAddrView.setAdapter(mAddrAdapter);
                                    }
                                }});
                        }
                        else
                        {
                            // 弹出获取失败的提示
                            mHandler.post(new Runnable() {
                                public void run()
                                {
                                    mCommon.showToast(getString(R.string.str_zsfw_fwrx_huoqushibai));
                                }});
                        }
                    }
                    else
                    {
                        mHandler.post(new Runnable() {
                            public void run()
                            {
                                mCommon.showToast(getString(R.string.str_zsfw_fwrx_huoqushibai));
                            }});
                    }
                }
                catch (JSONException e)
                {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mCommon.showToast(getString(R.string.str_zsfw_fwrx_huoqushibai));
                        }});
                }
                // The thread ends after the post; the toast or list update happens on the main
                // thread.
                return;

            }
        }.start();

    }
    
    /**
     * 获取指定分类下的地址列表
     * @param position
     * @return
     */
    private List<AddrEntity> getAddrList(int position)
    {
        // Out-of-range positions fall back to the shared empty list. For example, with 3
        // categories, position 5 returns emptyAddrList.
        if (position >= 0 && position < mCategoryList.size())
        {
            List<AddrEntity> list = mCategoryList.get(position).items;
            if (list == null) list = emptyAddrList;
            return list;
        }

        return emptyAddrList;
    }

}
