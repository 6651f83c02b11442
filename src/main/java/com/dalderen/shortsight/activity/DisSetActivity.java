/*
 * Screen that only displays the activity_dis_set layout named in its ContentView annotation;
 * onCreate adds nothing beyond the base class.
 */
package com.dalderen.shortsight.activity;

import android.os.Bundle;

import com.dalderen.shortsight.R;
import com.dalderen.shortsight.base.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_dis_set)
public class DisSetActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
