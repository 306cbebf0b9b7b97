/*
 * Keeps one SPUtil and one SharedPreferences file, "ZGSH", in static fields, and offers typed
 * getters and setters for fixed keys. Whichever getInstance runs first opens the file; later calls
 * reuse it and ignore any context passed. Setters use apply(), so writes return before they reach
 * disk.
 */
package com.telvalix.shapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvalix.shapp.application.CNSHApplication;

public class SPUtil {

    private static SharedPreferences msp = null;
    private static SPUtil mSPUtil = null;

    public static SPUtil getInstance() {
        if (mSPUtil == null) {
            mSPUtil = new SPUtil();
        }
        if (msp == null) {
            msp = CNSHApplication.getInstance().getApplicationContext().getSharedPreferences("ZGSH", Context.MODE_PRIVATE);
        }
        return mSPUtil;
    }

    public static SPUtil getInstance(Context context) {
        if (mSPUtil == null) {
            mSPUtil = new SPUtil();
        }
        if (msp == null) {
            msp = context.getSharedPreferences("ZGSH", Context.MODE_PRIVATE);
        }
        return mSPUtil;
    }

    //获取推送消息的使用权限。默认为 "0"
    public String gettuisong() {
        // Getters read the static msp, so getInstance must have been called first; reading while
        // msp is null throws NullPointerException.
        return msp.getString("tuisongtab", "0");
    }

    //设置推送消息是否打开
    public void settuisong(String state) {
        msp.edit().putString("tuisongtab", state).apply();
    }

    //未读短信数量
    public int getletters(int userid) {
        // Counts are stored per user under "userid_" plus the id, e.g. user 42 under "userid_42";
        // an absent count reads as 0.
        return msp.getInt("userid_" + userid, 0);
    }

    //未读短信数量
    public void setletters(int userid, int letter) {
        msp.edit().putInt("userid_" + userid, letter).apply();
    }

    //当前登录人
    public int getloginuser() {
        return msp.getInt("loginuser", 0);
    }

    //当前登录人
    public void setloginuser(int userId) {
        msp.edit().putInt("loginuser", userId).apply();
    }

    public int getFirstRun(){
        return msp.getInt("isfirstrun",0);
    }

    public void setFirstRun(int code){
        msp.edit().putInt("isfirstrun",code).apply();
    };


    public int getIsNewVersion(){
        return msp.getInt("isnewversion",0);
    }

    public void setIsNewVersion(int code){
        msp.edit().putInt("isnewversion",code).apply();
    };

}
