/*
 * Shows a code in a horizontal row of four square, bordered text boxes, one character per box. The
 * caller passes the whole code typed so far to setEtCode each time. setEtCode redraws every box
 * and, when the code is four characters long, hands it to the listener registered with
 * setInputCompleteListener.
 */
package com.dalderen.shortsight.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 四位验证码输入框: four boxes, one digit each.
 */
public class ActivationCodeBox extends LinearLayout {
    private static final int CODE_LENGTH = 4;
    private TextView[] mBoxes = new TextView[CODE_LENGTH];
    private InputCompleteListener mInputCompleteListener;

    public interface InputCompleteListener {
        void inputComplete(String code);
    }

    public ActivationCodeBox(Context context) {
        this(context, null);
    }

    public ActivationCodeBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Each box is 48 dp square with 6 dp on either side, so the row needs 4 × (48 + 12) = 240
        // dp of width.
        int size = PickView.dip2px(context, 48);
        int margin = PickView.dip2px(context, 6);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke(PickView.dip2px(context, 1), Color.parseColor("#FF888888"));
            box.setBackground(border);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.parseColor("#FF222222"));
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(box, params);
            mBoxes[i] = box;
        }
    }

    /**
     * Shows the digits typed so far, one per box; the fourth digit completes the code.
     */
    public void setEtCode(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Boxes past the end of the code are cleared, so a shorter code after a deletion
            // empties the trailing boxes. A code longer than four shows only its first four
            // characters, and a null code throws here.
            mBoxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
        // The listener fires only when the length is exactly four, so a five-character code fills
        // the boxes but is never reported.
        if (code.length() == CODE_LENGTH && mInputCompleteListener != null) {
            mInputCompleteListener.inputComplete(code);
        }
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        mInputCompleteListener = inputCompleteListener;
    }
}
