/*
 * Toggles one of two overlay features picked by the type extra: "flg" in any case drives
 * App.mApp.isFlg and FlgService, and anything else drives App.mApp.isHy and HyService. Switching
 * on stores the flag, then either starts the service at once or asks for the draw-over-other-apps
 * permission. In the second case, onActivityResult completes the start once the permission is
 * granted. Switching off stores the flag and stops only the chosen service.
 */
package com.dalderen.shortsight.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.dalderen.shortsight.App;
import com.dalderen.shortsight.R;
import com.dalderen.shortsight.base.BaseActivity;
import com.dalderen.shortsight.service.FlgService;
import com.dalderen.shortsight.service.HyService;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_hy)
public class HyActivity extends BaseActivity {
    @ViewInject(R.id.switch_hy)
    Switch switch_hy;
    /**
     * Null when the extra is missing; the literal-first equalsIgnoreCase then gives false, which
     * selects the hy branch.
     */
    String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {
        type = getIntent().getStringExtra("type");
        if ("flg".equalsIgnoreCase(type)) {
            // The switch is set before the listener is attached below, so this initial state does
            // not start or stop any service.
            if (App.mApp.isFlg) {
                switch_hy.setChecked(true);
            }else {
                switch_hy.setChecked(false);
            }
        }else {
            if (App.mApp.isHy) {
                switch_hy.setChecked(true);
            }else {
                switch_hy.setChecked(false);
            }
        }
        switch_hy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ("flg".equalsIgnoreCase(type)) {
                    // The flag is stored before the permission check, so it stays set even if the
                    // permission is then refused.
                    App.mApp.isFlg = isChecked;
                }else {
                    App.mApp.isHy = isChecked;
                }
                if (isChecked) {
                    setPer();//获取权限
                }else {
                    //关闭服务
                    if ("flg".equalsIgnoreCase(type)) {
                        stopService(new Intent(HyActivity.this, FlgService.class));
                    }else {
                        stopService(new Intent(HyActivity.this, HyService.class));
                    }
                }
            }
        });
    }

    // 判断权限
    private void setPer() {
        if (!Settings.canDrawOverlays(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("此功能需要允许应用显示在其他应用上层 权限");
            builder.setPositiveButton("去允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 0 is the one onActivityResult checks.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())), 0);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        } else { // 已开启悬浮窗权限
            startChosenService();
        }
    }

    //启动服务
    private void startChosenService() {
        if ("flg".equalsIgnoreCase(type)) {
            // Choosing flg always starts FlgService and stops HyService.
            startService(new Intent(HyActivity.this, FlgService.class));
            stopService(new Intent(HyActivity.this, HyService.class));
        }else {
            // HyService starts, and FlgService stops, only between 18:00 and 06:00 and only when
            // HyService is not already running. Otherwise nothing happens here, and MenuActivity's
            // minute timer may start it later.
            if (MenuActivity.isCurrentInTimeScope(18,0,6,0)) {
                // The class name must match HyService's fully qualified name for the running check
                // to find it.
                if(!MenuActivity.isServiceWork(this,"com.dalderen.shortsight.service.HyService")){
                    startService(new Intent(HyActivity.this, HyService.class));
                    stopService(new Intent(HyActivity.this, FlgService.class));
                }
            }
        }
    }

    // 处理权限申请结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // The result code is ignored; the permission itself is checked again.
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                } else { // 已开启悬浮窗权限
                    Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                    startChosenService();
                }
                break;
        }

    }


    @Event(R.id.iv_back)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
