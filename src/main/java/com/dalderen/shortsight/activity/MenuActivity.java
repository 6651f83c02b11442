/*
 * Main menu screen. On creation it applies the saved brightness mode, shows the agreement dialog
 * on first launch, and starts a 60-second timer. Each tick starts HyService and stops FlgService
 * when night protection is on, the time is 18:00–06:00 and HyService is not already running. Tiles
 * open feature screens, onResume refreshes two status labels from other activities' static flags,
 * and the back key sends the user home. HyActivity also uses the static helpers
 * isCurrentInTimeScope and isServiceWork.
 */
package com.dalderen.shortsight.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalderen.shortsight.App;
import com.dalderen.shortsight.R;
import com.dalderen.shortsight.base.BaseActivity;
import com.dalderen.shortsight.disciplinetool.SjActivity;
import com.dalderen.shortsight.service.FlgService;
import com.dalderen.shortsight.service.HyService;
import com.dalderen.shortsight.util.LightUtil;
import com.dalderen.shortsight.util.SpUtils;
import com.dalderen.shortsight.view.PrivateDialog;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_menu)
public class MenuActivity extends BaseActivity {
    @ViewInject(R.id.tv_jljc)
    TextView tv_jljc;
    @ViewInject(R.id.tv_ztjz)
    TextView tv_ztjz;

    /**
     * Set in each onCreate; the dialog callbacks below use it as their Context.
     */
    public static MenuActivity menuActivity;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuActivity = this;
        mContext = this;
        init();

    }

    private void init() {
        LightUtil util= new LightUtil();
        if (SpUtils.isLight()) {
            util.setBrightnessMode(this,Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }else {
            util.setBrightnessMode(this,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }

        if (SpUtils.isFirst(this)) {
            PrivateDialog.show(this, new PrivateDialog.OnOkClickListener() {
                @Override
                public void onDialogOkClicked() {
                    // Only OK clears the first-launch flag, so declining shows the dialog again on
                    // the next launch.
                    SpUtils.setFirst(menuActivity,false);
                }
            }, new PrivateDialog.OnCancelClickListener() {
                @Override
                public void onDialogCancelClicked() {
                    Toast.makeText(menuActivity,"请同意用户协议才能使用软件！",Toast.LENGTH_SHORT).show();
                    finish();
                }
            }, new PrivateDialog.OnPrivateClickListener() {
                @Override
                public void onFuwuClicked() {
                    Intent intent = new Intent(menuActivity,AgreementActivity.class);
                    // AgreementActivity receives 1 here and 2 for the other link.
                    intent.putExtra("type",1);
                    startActivity(intent);
                }

                @Override
                public void onYinsiClicked() {
                    Intent intent = new Intent(menuActivity,AgreementActivity.class);
                    intent.putExtra("type",2);
                    startActivity(intent);
                }
            });
        }
        setHy();
    }

    /**
     * Created on the main thread, so the timer runnables run on the UI thread.
     */
    Handler hyHandler = new Handler();

    //定时器 定时执行 是否要启动护眼功能
    private void setHy() {
        hyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reschedules before doing any work, so the 60-second cycle continues whatever
                // branch runs, until onDestroy removes it.
                setHy();
                // The flag is read on every tick, so a change made in HyActivity takes effect
                // within a minute.
                if (App.mApp.isHy){
                    //夜间工作时长 18点~6点
                    if (isCurrentInTimeScope(18,0,6,0)) {
                        if(!MenuActivity.isServiceWork(MenuActivity.this,"com.dalderen.shortsight.service.HyService")){
                            startService(new Intent(MenuActivity.this, HyService.class));
                            stopService(new Intent(MenuActivity.this, FlgService.class));
                        }
                    }
                }
            }
        },60*1000);
    }

    @Event({R.id.rel_dis, R.id.rel_yjhy, R.id.rel_flg, R.id.rel_sjxz, R.id.iv_mine, R.id.rel_sctj, R.id.iv_msg, 2131230831})
    private void onViewClick(View v) {
        // An ID listed in the annotation without a case here does nothing.
        switch (v.getId()) {
            case R.id.rel_sjxz://实景选择
                startActivity(new Intent(mContext,SjActivity.class));
                break;
            case R.id.iv_mine://个人中心
                startActivity(new Intent(mContext,MyInfoActivity.class));
                break;
            case R.id.iv_msg://消息通知
                startActivity(new Intent(mContext,MsgActivity.class));
                break;
            case R.id.rel_dis://距离监测
                startActivity(new Intent(mContext,MainActivity.class));
                break;
            case R.id.rel_sctj://坐姿调节
                startActivity(new Intent(mContext,SitRightActivity.class));
                break;
            case R.id.rel_flg://防蓝光
                Intent intent = new Intent(mContext,HyActivity.class);
                // HyActivity compares this extra with "flg", ignoring case, and treats any other
                // value as night protection.
                intent.putExtra("type","flg");
                startActivity(intent);
                break;
            case R.id.rel_yjhy://夜间护眼
                Intent intent2 = new Intent(mContext,HyActivity.class);
                intent2.putExtra("type","hy");
                startActivity(intent2);
                break;
        }
    }

    /**
     * 比较时间。
     * 当前时间>=beginHour:beginMin且<=endHour:endMin返回true，否则返回false。
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
        // Both bounds take today's date and the current seconds, with hour and minute replaced.
        // Example with 18:00–06:00: start moves back to yesterday 18:00, so 03:00 lies between it
        // and today 06:00. At 23:00 the later check against today 18:00 passes, and 12:00 gives
        // false. Equal bounds take the cross-day branch and give true at any time.
        boolean result = false;
        final long aDayInMillis = 1000 * 60 * 60 * 24;
        final long currentTimeMillis = System.currentTimeMillis();

        Time now = new Time();
        now.set(currentTimeMillis);

        Time startTime = new Time();
        startTime.set(currentTimeMillis);
        startTime.hour = beginHour;
        startTime.minute = beginMin;

        Time endTime = new Time();
        endTime.set(currentTimeMillis);
        endTime.hour = endHour;
        // Keeping the current seconds makes minute bounds inclusive: at 06:00:45 the end is
        // 06:00:45 too, so the check passes, while 06:01 fails.
        endTime.minute = endMin;

        if (!startTime.before(endTime)) {
            //跨天的特殊情况(比如22:00-8:00)
            startTime.set(startTime.toMillis(true) - aDayInMillis);
            result = !now.before(startTime) && !now.after(endTime);

            Time startTimeInOneDay = new Time();
            startTimeInOneDay.set(startTime.toMillis(true) + aDayInMillis);
            // startTimeInOneDay is today's start again, which covers the evening part of the
            // range.
            if (!now.before(startTimeInOneDay)) {
                result = true;
            }
        } else {
            //普通情况(比如 8:00 - 14:00)
            result = !now.before(startTime) && !now.after(endTime);
        }
        return result;
    }

    // 判断服务在不在运行
    public static boolean isServiceWork(Context context, String serviceName) {

        // getRunningServices returns at most 40 entries, and on Android 8.0 and later only this
        // app's own services, which still include HyService.
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        //最多获取40个正在运行的服务
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(40);
        // serviceName是要判断的服务名字
        if (runningService.size() <= 0) {
            return false; // 服务不存在
        }
        //遍历，判断是否有该服务在运行，有就返回true,没有就false
        for (int i = 0; i < runningService.size(); i++) {
            // Compares the full class name exactly; a short name would never match.
            if (runningService.get(i).service.getClassName().toString()
                    .equals(serviceName)) {
                return true;
            }
        }
        return false; // 服务不存在
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The static flags are read on every resume, so the labels update when the user returns
        // from those screens.
        if (MainActivity.isOpen) {
            tv_jljc.setText("已开启");
        }else {
            tv_jljc.setText("未开启");
        }

        if (SitRightActivity.isOpen) {
            tv_ztjz.setText("已开启");
        }else {
            tv_ztjz.setText("未开启");
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending runnable; otherwise it would keep rescheduling itself after this
        // screen is gone.
        hyHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // 返回键: 回到桌面, app 后台运行
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, "app后台运行！", Toast.LENGTH_SHORT).show();
            Intent i= new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            // Returning true consumes the key, so the default back handling never finishes this
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
