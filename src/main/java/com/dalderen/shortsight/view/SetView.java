/*
 * Puts a click listener on the given row that starts SetActivity from the given activity. SetView
 * holds no fields, and constructing it is the only step needed.
 */
package com.dalderen.shortsight.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dalderen.shortsight.activity.SetActivity;

/**
 * The settings row of the main screen: a click opens SetActivity.
 */
public class SetView {

    public SetView(final Activity activity, LinearLayout ll_set) {
        ll_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, SetActivity.class));
            }
        });
    }
}
