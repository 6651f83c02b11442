/*
 * Lock screen entry. The picker sets the hours and minutes kept in two fields. Lock now passes
 * them to SjUtil, which stores the end time and asks for the lock. The statistics row opens
 * StayupStatisticActivity.
 */
package com.dalderen.shortsight.disciplinetool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalderen.shortsight.R;
import com.dalderen.shortsight.base.BaseActivity;
import com.dalderen.shortsight.disciplinetool.lockScreenService.StayupStatisticActivity;
import com.dalderen.shortsight.disciplinetool.util.SjUtil;
import com.dalderen.shortsight.view.PickView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 锁屏: pick hours and minutes, lock now, or open the stay-up statistics.
 */
@ContentView(R.layout.activity_sj)
public class SjActivity extends BaseActivity {
    @ViewInject(R.id.tv_time)
    TextView tv_time;

    /**
     * Both start at 0 and live only in this instance, so they are lost when the activity is
     * recreated.
     */
    int hour = 0;
    int minute = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Event({R.id.iv_back, R.id.rel_time, R.id.btn_lock, R.id.rel_stayup})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rel_time://锁屏时长
                new PickView().pickTimeShow(this, new PickView.PickRes2() {
                    @Override
                    public void onRes(int h, int m) {
                        hour = h;
                        minute = m;
                        // Example: picking 1 and 30 shows 1小时30分钟.
                        tv_time.setText(hour + "小时" + minute + "分钟");
                    }
                });
                break;
            case R.id.btn_lock://立即锁屏
                // SjUtil stores now plus hour*3600 + minute*60 seconds, for example 1 h 30 min
                // adds 5400. If nothing was picked, the stored end time equals now.
                new SjUtil(this).startLockScreenNoDia(hour, minute, 0);
                break;
            case R.id.rel_stayup://熬夜统计
                startActivity(new Intent(this, StayupStatisticActivity.class));
                break;
        }
    }
}
