/*
 * Runs once when the app process starts. It sets up the map SDK, the image loader and push
 * messaging, and keeps a static reference to itself so static helpers can reach the running
 * Application. It also holds a login token in memory that counts as valid for 10 minutes after it
 * was last set, and it resolves cache folders, creating them when needed. getToken and setToken
 * dereference the static instance, so they rely on onCreate having run first.
 */
package com.telvalix.shapp.application;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.util.SPUtil;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A single instance exists per process. onCreate publishes it through a static field that the
 * static token methods read.
 */
public class CNSHApplication extends Application {

    /**
     * Assigned in onCreate and null before that; getInstance, getToken and setToken all read it.
     */
    private static CNSHApplication mInstance;

    // token失效时长 10分钟
    private static int token_Time_Out = 10 * 60 * 1000;
    /**
     * The token value lives on the instance, but its timestamp is static; once the window has
     * passed, getToken returns "" instead of this value.
     */
    private String token = "";
    /**
     * Starts at zero, so getToken returns "" until the first setToken, because the current time
     * minus zero is far beyond the timeout.
     */
    private static long before_token_Time = 0L;

    @Override
    @TargetApi(9)
    public void onCreate() {
        super.onCreate();
        // The map SDK is initialised with the application context before any other setup step.
        SDKInitializer.initialize(this.getApplicationContext());
        //应用上下文赋值
        mInstance = CNSHApplication.this;
        //初始化图片加载器
        initImageLoader(this.getApplicationContext());
        //极光推送配置初始化
        try {
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);
            // Tags are registered only when the stored preference equals "1". Because equals is
            // called on the literal, a null preference skips the step instead of throwing.
            String pushState = SPUtil.getInstance(getApplicationContext()).gettuisong();
            if ("1".equals(pushState)) {
                Set<String> set = new LinkedHashSet<String>();
                set.add("tag_shapp");
                JPushInterface.setAliasAndTags(this.getApplicationContext(), null, set);
            }
        } catch (Exception e) {
            // Any exception during push setup is printed and swallowed, so the rest of startup is
            // not aborted.
            e.printStackTrace();
        }
    }

    /**
     * 获取当前应用mInstance
     *
     * @return
     */
    public static CNSHApplication getInstance() {
        return mInstance;
    }

    /* 基础组件配置 ------------------------------------------------------------------------------------------- */

    /**
     * 配置图片加载器
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        // mkdir creates only the last folder level, so it succeeds only if the parent directory
        // already exists.
        File cacheDir = new File(SHAppConstant.imgPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // Loader threads run two steps below normal priority. Only one decoded size per image is
        // kept in memory, and disk files are named by an MD5 hash. The disk cache has no size
        // limit, and the most recently queued load runs first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCache(new UnlimitedDiskCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs().build();
        // The loader is a process-wide singleton configured here once, from onCreate.
        ImageLoader.getInstance().init(config);
    }

    /* Json 缓存文件配置 ------------------------------------------------------------------------------------------- */

    /**
     * 获取Json 文件缓存根路径
     *
     * @return
     */
    public String getJsonFileCacheRootDir() {
        // Builds on getAllDiskCacheDir, so JSON files go into a "cnsh_jsonfile" subfolder of
        // whichever cache root it chose.
        String cachePath = getAllDiskCacheDir() + File.separator + "cnsh_jsonfile";
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.toString();
    }

    /**
     * 获取可用磁盘缓存总目录
     *
     * @return
     */
    public String getAllDiskCacheDir() {
        String cachePath;
        // Uses the app-specific external cache when external storage is mounted or is built in
        // (not removable). Otherwise it falls back to the internal cache folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = getExternalCacheDir().getPath();
        } else {
            cachePath = getCacheDir().getPath();
        }
        File file = new File(cachePath);
        // mkdirs also creates missing parents. Its result is ignored, and the path is returned
        // either way.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.toString();
    }

    /**
     * 获取token
     *
     * @return
     */
    public static String getToken() {
        // Example: after setToken at t=0, the token is returned up to t=599,999 ms. At t=600,000
        // ms the difference equals the timeout, so "" is returned.
        if (System.currentTimeMillis() - before_token_Time < token_Time_Out) {
            return mInstance.token;
        }
        return "";
    }

    /**
     * 设置token
     *
     * @param token
     */
    public static void setToken(String token) {
        // Each call restarts the 10-minute window, even when the new token is empty.
        mInstance.token = token;
        before_token_Time = System.currentTimeMillis();
    }
}
