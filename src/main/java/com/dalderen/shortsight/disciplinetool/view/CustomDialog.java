/*
 * Wraps a Dialog built from the dialog_custom layout. builder() inflates the views and creates the
 * Dialog. Every setter and show() use those fields, so calling them before builder() throws a
 * NullPointerException.
 */
package com.dalderen.shortsight.disciplinetool.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalderen.shortsight.R;

/**
 * A small message dialog with a title, a message and one button. Call builder() first; the
 * setters return this for chaining.
 */
public class CustomDialog {
    private Context context;
    private Dialog dialog;
    private TextView tv_title;
    private TextView tv_msg;
    private Button btn_pos;

    public CustomDialog(Context context) {
        this.context = context;
    }

    public CustomDialog builder() {
        // No parent is given, so the layout's root is inflated without layout params from a
        // container.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        tv_title = view.findViewById(R.id.tv_dialog_title);
        tv_msg = view.findViewById(R.id.tv_dialog_msg);
        btn_pos = view.findViewById(R.id.btn_dialog_pos);
        dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, or the Dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public CustomDialog setTitle(String title) {
        tv_title.setText(title);
        return this;
    }

    public CustomDialog setMsg(String msg) {
        tv_msg.setText(msg);
        return this;
    }

    /**
     * A click runs the listener, then closes the dialog.
     */
    public CustomDialog setPositiveButton(String text, final View.OnClickListener listener) {
        btn_pos.setText(text);
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must not be null. It runs while the dialog is still showing, and
                // the dialog is dismissed only after it returns normally.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
