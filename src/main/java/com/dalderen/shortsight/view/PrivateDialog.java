/*
 * Builds and shows a title-less Dialog from the dialog_private layout and wires four of its views.
 * The two link views call the matching OnPrivateClickListener method and leave the dialog open.
 * The ok and cancel buttons each close it before calling their own listener.
 */
package com.dalderen.shortsight.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dalderen.shortsight.R;

/**
 * First-launch consent: links to 《服务协议》 and 《隐私政策》, buttons 同意 / 不同意.
 * The back key does not dismiss it; each button dismisses it and calls its listener.
 */
public class PrivateDialog {

    public interface OnOkClickListener {
        void onDialogOkClicked();
    }

    public interface OnCancelClickListener {
        void onDialogCancelClicked();
    }

    public interface OnPrivateClickListener {
        void onFuwuClicked();

        void onYinsiClicked();
    }

    /**
     * Each listener must be non-null; it is dereferenced only when its view is clicked, so a null
     * one fails then rather than here.
     */
    public static void show(Context context, final OnOkClickListener okListener,
                            final OnCancelClickListener cancelListener,
                            final OnPrivateClickListener privateListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_private);
        // Not cancelable, so neither back nor a touch outside closes it; only the two buttons do.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.tv_fuwu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privateListener.onFuwuClicked();
            }
        });
        dialog.findViewById(R.id.tv_yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privateListener.onYinsiClicked();
            }
        });
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already gone when the listener runs, for
                // example when the listener finishes the activity.
                dialog.dismiss();
                okListener.onDialogOkClicked();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelListener.onDialogCancelClicked();
            }
        });
        dialog.show();
    }
}
