/*
 * Text view that counts down once per second and shows the remaining time as HH:MM:SS. start()
 * stores the count and a callback, then schedules a one-thread task. Each tick lowers the shared
 * count and posts a message, and MyHandler, on the thread that built the view, renders that count.
 * When the count is already zero at a tick, the callback runs on the executor thread and the
 * executor shuts down. The count is a static field, so every instance of this view reads and
 * writes the same value.
 */
package com.dalderen.shortsight.disciplinetool.lockScreenService.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *
 * 倒计时文字
 */
public class CountdownTextView extends AppCompatTextView{

    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the view; that thread is where setText runs.
     */
    private Handler mHandler = new MyHandler(this);
    static final int MSG_COUNT_DONW = 1;
    /**
     * Static, so a countdown started on one instance also changes what any other instance
     * displays.
     */
    static long mSeconds = 0;
    String TAG = "CountdownTextView";

    public CountdownTextView(Context context) {
        super(context);
    }

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    ICountDone mICountDone;

    // 到时间回调
    public interface ICountDone {
        void timeup();
    }

    /**
     * 控件跟踪handler  防治内存泄漏
     */
    static class MyHandler extends Handler {
        WeakReference<CountdownTextView> mWeakReference;
        public MyHandler(CountdownTextView refView) {
                mWeakReference = new WeakReference<>(refView);
        }
        @Override
        public void handleMessage(Message msg) {
            CountdownTextView view = mWeakReference.get();
            // Once the view has been garbage-collected, queued messages are dropped without
            // effect.
            if(view == null)return;
            switch (msg.what) {
                case MSG_COUNT_DONW:
                    // The tick that brings the count down to 0 renders "00:00:00"; timeup fires
                    // one tick later.
                    if (mSeconds <= 0) view.setText("00:00:00");
                    else view.setText(second2TimeSecond(mSeconds));
                    break;
            }
        }
        /**
         * 秒转时分秒
         */
        private String second2TimeSecond(final long second) {
            // Trace for 3725: h = 1, m = 125 / 60 = 2, s = 5, which gives "01:02:05". Hours of 100
            // or more print every digit.
            long h = second / 3600;
            long m = (second % 3600) / 60;
            long s = second % 60;
            // Each part is padded to two digits; the zero branch gives "00", the same result the
            // padding branch would give.
            String result = (h < 10 ? h == 0 ? "0" + "0" : "0" + String.valueOf(h) : String.valueOf(h)) + ":"
                    + (m < 10 ? m == 0 ? "0" + "0" : "0" + String.valueOf(m) : String.valueOf(m)) + ":"
                    + (s < 10 ? s == 0 ? "0" + "0" : "0" + String.valueOf(s) : String.valueOf(s));
            return result;
        }

    }

    /**
     * 开始倒计时
     */
    public void start(long seconds, ICountDone iCountDone){
        mICountDone = iCountDone;
        // The count is written before the new task starts, so the first tick already sees it.
        mSeconds = seconds;
        // A countdown still running is stopped, so only the new one ticks.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        // The initial delay is 0, so start(3) shows "00:00:02" at once, "00:00:00" two seconds
        // later, and calls timeup at the third second.
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if(mSeconds > 0){
                    mSeconds--;
                    mHandler.sendEmptyMessage(MSG_COUNT_DONW);
                }else{
                    // If the callback is null, the task keeps ticking every second without
                    // shutting down, until stop() or the next start().
                    if(mICountDone != null){
                        // Runs on the executor thread, not the view's thread.
                        mICountDone.timeup();
                        scheduledExecutorService.shutdown();
                        mICountDone = null;
                    }
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Must follow a start() call, because the executor field is only assigned there.
     */
    public void stop(){
        mICountDone = null;
        scheduledExecutorService.shutdown();
    }

    @Override
    public void removeOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
        // Logs at error level on every removal, then delegates unchanged.
        Log.e(TAG,"removeOnLayoutChangeListener");
        super.removeOnLayoutChangeListener(listener);
    }

    @Override
    public void removeOnAttachStateChangeListener(View.OnAttachStateChangeListener listener) {
        Log.e(TAG,"removeOnAttachStateChangeListener");
        super.removeOnAttachStateChangeListener(listener);
    }
}
