/*
 * Builds one full-screen overlay from a layout and adds it to the window manager on demand,
 * keeping a single shared instance so every caller drives the same view and the same locking flag.
 * initFloatWindow wires a twelve-key keypad that edits a one-element code buffer shown in an
 * ActivationCodeBox; a complete code equal to "1234" hides the overlay and opens MenuActivity.
 * showFlaotWindow adds the view and starts the countdown, and when it runs out, finished_time in
 * table_time row _id 0 is reset to 0 through the content resolver and the overlay is hidden. The
 * call button hides the overlay before starting the dialer.
 */
package com.dalderen.shortsight.disciplinetool.lockScreenService;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalderen.shortsight.R;
import com.dalderen.shortsight.activity.MenuActivity;
import com.dalderen.shortsight.disciplinetool.lockScreenService.view.CountdownTextView;
import com.dalderen.shortsight.disciplinetool.util.SystemUtil;
import com.dalderen.shortsight.view.ActivationCodeBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton full-screen overlay shown while the phone is locked.
 * It shows a countdown, a keypad for the unlock code and a button that opens the dialer.
 */
public class FloatingWindow {
    /**
     * The singleton class.
     */
    private static FloatingWindow floatingWindow;
    /**
     * The countdown shown on the overlay.
     */
    private CountdownTextView countdownTextView;
    /**
     * FloatView
     */
    private View mFloatLayout;
    /**
     * WindowManager
     */
    private WindowManager mWindowManger;
    /**
     * Params of WindowManager.
     */
    private WindowManager.LayoutParams mWindowParams;
    /**
     * Context
     */
    private Context mContext;
    /**
     * Whether the instance is locking
     */
    private boolean mIsLocking = false;

    /**
     * Initialize the FloatingWindow,
     * and call initFloatWindow().
     *
     * @param context context
     */
    private FloatingWindow(Context context) {
        // This is the context from the first getInstance call; it is used for inflation, the
        // window manager, toasts and every later startActivity.
        mContext = context;
        initFloatWindow();
    }

    /**
     * Make the class a singleton.
     * and return a FlaotingWindow object.
     */
    public static FloatingWindow getInstance(Context context) {
        // Created lazily and without synchronization; the context given by any later call is
        // ignored.
        if (floatingWindow == null) {
            floatingWindow = new FloatingWindow(context);
        }
        return floatingWindow;
    }

    /**
     * To obtain the view.Then set on the WindowManager.
     */
    private void initFloatWindow() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        if (layoutInflater == null) {
            return;
        }
        mFloatLayout = layoutInflater.inflate(R.layout.floating_view, null);
        countdownTextView = mFloatLayout.findViewById(R.id.countdown_view);

        // A key's position in this list is the value the click handler below works with, so the
        // ids must stay in order from tv0 to tv11.
        List<View> views = new ArrayList<>();
        views.add(mFloatLayout.findViewById(R.id.tv0));
        views.add(mFloatLayout.findViewById(R.id.tv1));
        views.add(mFloatLayout.findViewById(R.id.tv2));
        views.add(mFloatLayout.findViewById(R.id.tv3));
        views.add(mFloatLayout.findViewById(R.id.tv4));
        views.add(mFloatLayout.findViewById(R.id.tv5));
        views.add(mFloatLayout.findViewById(R.id.tv6));
        views.add(mFloatLayout.findViewById(R.id.tv7));
        views.add(mFloatLayout.findViewById(R.id.tv8));
        views.add(mFloatLayout.findViewById(R.id.tv9));
        views.add(mFloatLayout.findViewById(R.id.tv10));
        views.add(mFloatLayout.findViewById(R.id.tv11));
        // A one-element array lets the anonymous listeners change the shared code text; both the
        // keypad handler and the completion listener read and reset it.
        final String[] code = {""};
        final ActivationCodeBox activationCodeBox = mFloatLayout.findViewById(R.id.activationCode);
        // Keys 0-9 append a digit, key 10 deletes the last digit, key 11 clears the code.
        for (int i = 0; i < 12; i++) {
            // Each listener captures its own copy of i, because an anonymous class can only use an
            // effectively final local.
            final int finalI = i;
            views.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (finalI == 10) {
                        // Delete on an empty code does nothing, so substring never gets a negative
                        // end.
                        if (code[0].length() != 0) {
                            code[0] = code[0].substring(0, code[0].length() - 1);
                        }
                    } else if (finalI == 11) {
                        code[0] = "";
                    } else {
                        // Appending the int adds its decimal digit; for example "12" followed by
                        // key 3 becomes "123".
                        code[0] += finalI;
                    }
                    Log.d("---", code[0]);
                    // The box always receives the whole current code, not just the key that was
                    // pressed.
                    activationCodeBox.setEtCode(code[0]);
                }
            });
        }

        //Set the callPhone button.
        ImageButton iv_call = mFloatLayout.findViewById(R.id.iv_call);
        iv_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The overlay is removed before the dialer opens so the dialer is visible;
                // mIsLocking becomes false, so a later lock check can show the overlay again.
                SystemUtil.collapseStatusBar(mContext);
                hideFloatWindow();
                openDialer();
            }
        });

        //Set a password to unlock the screen
        activationCodeBox.setInputCompleteListener(new ActivationCodeBox.InputCompleteListener() {
            @Override
            public void inputComplete(String code0) {
                // On a match the overlay is removed and MenuActivity starts;
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
                // context such as the service that creates this window.
                if ("1234".equals(code0)) {
                    hideFloatWindow();
                    Intent intent = new Intent(mContext, MenuActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    // On a wrong code, only a short toast is shown and the overlay stays up.
                    Toast.makeText(mContext, "\u5bc6\u7801\u9519\u8bef\uff01", Toast.LENGTH_SHORT).show();
                }
                // In both cases the buffer and the box are cleared, so the next attempt starts
                // empty.
                code[0] = "";
                activationCodeBox.setEtCode(code[0]);
            }
        });

        //Set LayoutParams(General)
        mWindowParams = new WindowManager.LayoutParams();
        mWindowManger = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        //Set the type of mWindowParams
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
            // TYPE_SYSTEM_ALERT.
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        mWindowParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so the window takes no key focus, but the keypad still gets touches.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.gravity = Gravity.START | Gravity.TOP;
        // MATCH_PARENT in both directions lets the overlay cover the whole screen.
        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Show flagWindow, and run the countdown.
     *
     * @param secondWindow the lock duration passed to the countdown.
     */
    public void showFlaotWindow(long secondWindow) {
        //Ensure the view is not added twice
        if (mFloatLayout.getParent() == null) {
            // Set before the view is added, so ismIsLocking reports true for the whole time the
            // view is attached.
            mIsLocking = true;
            DisplayMetrics dm = new DisplayMetrics();
            mWindowManger.getDefaultDisplay().getMetrics(dm);
            mWindowParams.x = dm.widthPixels;
            mWindowParams.y = dm.heightPixels;
            mWindowManger.addView(mFloatLayout, mWindowParams);
            // The countdown gets the duration that lockScreenIfNeed passes in.
            countdownTextView.start(secondWindow, new CountdownTextView.ICountDone() {
                @Override
                public void timeup() {
                    ContentValues contentValues = new ContentValues();
                    // Writing 0 to row _id 0 means the service's next lock check reads 0 for
                    // finished_time.
                    contentValues.put("finished_time", 0);
                    mContext.getContentResolver().update(Uri.parse("content://com.dalderen.shortsight.firstprovider/table_time"), contentValues, "_id=0", null);

                    hideFloatWindow();
                }
            });
        }
    }

    /**
     * Hide the overlay and stop the countdown.
     */
    public void hideFloatWindow() {
        // Acts only while the view is attached, so a second call, or a call before any show, does
        // nothing.
        if (mFloatLayout.getParent() != null) {
            // Stopping here means that a hide by unlock or by the call button also ends the
            // countdown that is running.
            countdownTextView.stop();
            mWindowManger.removeView(mFloatLayout);
            mIsLocking = false;
        }
    }

    /**
     * Start phone dialing page.
     */
    private void startCallApplication() {
        Intent sendIntent = new Intent(Intent.ACTION_DIAL);
        // Names the dialer activity explicitly by class in the com.android.contacts package,
        // instead of letting the system choose a handler.
        sendIntent.setClassName("com.android.contacts", "com.android.contacts.DialtactsActivity");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mContext != null) {
            mContext.startActivity(sendIntent);
        }
    }

    /**
     * Open the dialer.
     */
    private void openDialer() {
        startCallApplication();
    }


    /**
     * True from showFlaotWindow until hideFloatWindow; the service checks it so a new overlay is
     * never stacked on one already showing.
     */
    public boolean ismIsLocking() {
        return mIsLocking;
    }
}
