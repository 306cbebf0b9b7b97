package com.telvalix.shapp.util;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class TimerTaskUtil {

    Context context;
    private final int seconds;

    private final Timer timer = new Timer();

    public TimerTaskUtil(Context context, int seconds) {
        this.context = context;
        this.seconds = seconds;
    }

    public void start() {
        // Fires once after the delay, runs nowRun, then schedules the next round on the same
        // timer with the same delay. This repeats with no end.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerTaskUtil.this.nowRun(context);
                start();
            }
        }, seconds * 1000);
    }

    public void nowRun(Context context) {
        // 添加要定时执行的任务代码
    }

}
