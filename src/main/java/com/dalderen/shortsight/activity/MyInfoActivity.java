/*
 * Personal center screen. xUtils binds the single click handler to four views through @Event. The
 * handler either closes the screen, opens the check records list, or opens AgreementActivity for
 * one of its two texts.
 */
package com.dalderen.shortsight.activity;

import android.content.Intent;
import android.view.View;

import com.dalderen.shortsight.R;
import com.dalderen.shortsight.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

//个人中心
@ContentView(R.layout.activity_my_info)
public class MyInfoActivity extends BaseActivity {

    @Event({R.id.iv_back, R.id.tv_jkjl, R.id.tv_fwxy, R.id.tv_yszc})
    private void onViewClick(View v) {
        // The ids listed in @Event decide which views reach this switch. A view that is added to
        // the layout needs its id in both places.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_jkjl://检测记录
                startActivity(new Intent(this, JkjlActivity.class));
                break;
            case R.id.tv_fwxy://服务协议
                Intent intent = new Intent(this, AgreementActivity.class);
                // The "type" extra is how the two agreement entries are told apart: 1 for the
                // service agreement here, 2 for the privacy policy below.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.tv_yszc://隐私政策
                Intent intent2 = new Intent(this, AgreementActivity.class);
                intent2.putExtra("type", 2);
                startActivity(intent2);
                break;
        }
    }
}
