/*
 * A base activity that runs xUtils view injection on creation, then gives the status bar the theme
 * color and switches it to light mode; subclasses inherit this and a title helper.
 */
package com.dalderen.shortsight.base;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalderen.shortsight.R;
import com.dalderen.shortsight.util.StatusBarUtil;

import org.xutils.x;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        StatusBarUtil.setStatusBarColor(this, R.color.theme);
        StatusBarUtil.StatusBarLightMode(this);
    }

    public void setHightLight() {
        StatusBarUtil.StatusBarLightMode(this);
    }

    @Override
    public void setTitleColor(int color) {
        StatusBarUtil.setStatusBarColor(this, color);
    }

    public void setTitle(String title) {
        // The current layout needs a view with id tv_title; otherwise findViewById returns null
        // and setText throws.
        TextView textView = findViewById(R.id.tv_title);
        textView.setText(title);
    }
}
