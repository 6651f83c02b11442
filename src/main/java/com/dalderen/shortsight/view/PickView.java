/*
 * Shows pick dialogs anchored to the bottom, built on PickerScrollView wheels, and reports the
 * confirmed choice through PickRes1 or PickRes2. Two single-wheel dialogs list centimetre values
 * and start at a distance saved in SpUtils. A two-wheel dialog lists 0-39 and 0-59 and starts both
 * wheels at 0. Each wheel's latest selection is held in a one-element final array that its
 * listener updates and the confirm button reads; cancel or a touch outside closes without a
 * callback. The dialog field keeps the last created dialog, and every button dismisses through it
 * at click time.
 */
package com.dalderen.shortsight.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dalderen.shortsight.R;
import com.dalderen.shortsight.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class PickView {
    AlertDialog dialog;

    /**
     * Lists 1cm to 99cm and preselects the saved SpUtils.getHp value.
     */
    public  void pickDisShow(Context context, final PickRes1 pickRes1){
        dialog = new AlertDialog.Builder(context, R.style.AppTheme).create();
        final View view = View.inflate(context, R.layout.dis_pick_item, null);
        PickerScrollView pickerScrollView = view.findViewById(R.id.lv);
        List<String> list=new ArrayList<>();
        for (int i = 1; i < 100; i++) {
            list.add(i+"cm");
        }

        pickerScrollView.setData(list);

        pickerScrollView.setSelected(SpUtils.getHp()+"cm");

        // Seeded with the preselected text so that confirming without scrolling returns the saved
        // value.
        final String[] slelcted = {SpUtils.getHp()+"cm"};
        pickerScrollView.setOnSelectListener(new PickerScrollView.onSelectListener() {
            @Override
            public void onSelect(String s) {
                slelcted[0] =s;
            }
        });


        final Button cancleButton = view.findViewById(R.id.btn_cancle);
        Button sureButton = view.findViewById(R.id.btn_sure);

        cancleButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();

                                            }
                                        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("---",slelcted[0]);
                // Strips the unit before parsing: "45cm" becomes 45. If the user confirms without
                // scrolling and the saved value is not a plain integer, valueOf throws here.
                String replace = slelcted[0].replace("cm", "");

                pickRes1.onRes(Integer.valueOf(replace));
                dialog.dismiss();

            }
        });


        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        // The content view is set after show because showing an AlertDialog installs its own
        // layout, which would replace any content set earlier.
        dialog.show();
        window.setContentView(view);

        //设置window属性
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度，WRAP_CONTENT:自适应
        // 300 dp converted to pixels for the current screen density.
        attributes.height = dip2px(context, 300); //设置高度
        // This assignment replaces any existing window flags with dim-behind alone; dimAmount 0.5
        // darkens the content behind by half.
        attributes.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attributes.dimAmount = 0.5f;
        window.setAttributes(attributes);
    }

    /**
     * 阻拦线的时候选择器
     * @param context
     * @param pickRes1
     */
    public  void pickZzDisShow(Context context, final PickRes1 pickRes1){
        // Same flow as pickDisShow, but the list runs from 20cm to 59cm and the seed comes from
        // SpUtils.getZzDis, whose default of 40 falls inside that range.
        dialog = new AlertDialog.Builder(context, R.style.AppTheme).create();
        final View view = View.inflate(context, R.layout.dis_pick_item, null);
        PickerScrollView pickerScrollView = view.findViewById(R.id.lv);
        List<String> list=new ArrayList<>();
        for (int i = 20; i < 60; i++) {
            list.add(i+"cm");
        }

        pickerScrollView.setData(list);

        pickerScrollView.setSelected(SpUtils.getZzDis()+"cm");

        final String[] slelcted = {SpUtils.getZzDis()+"cm"};
        pickerScrollView.setOnSelectListener(new PickerScrollView.onSelectListener() {
            @Override
            public void onSelect(String s) {
                slelcted[0] =s;
            }
        });


        final Button cancleButton = view.findViewById(R.id.btn_cancle);
        Button sureButton = view.findViewById(R.id.btn_sure);

        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("---",slelcted[0]);
                String replace = slelcted[0].replace("cm", "");

                pickRes1.onRes(Integer.valueOf(replace));
                dialog.dismiss();

            }
        });


        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        window.setContentView(view);

        //设置window属性
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度，WRAP_CONTENT:自适应
        attributes.height = dip2px(context, 300); //设置高度
        attributes.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attributes.dimAmount = 0.5f;
        window.setAttributes(attributes);
    }



    /**
     * 计时
     * @param context
     * @param pickRes2
     */
    public void pickTimeShow(Context context, final PickRes2 pickRes2) {

        dialog = new AlertDialog.Builder(context, R.style.AppTheme).create();
        final View view = View.inflate(context, R.layout.dis_time_pick, null);

        PickerScrollView pickerScrollView_m = view.findViewById(R.id.m_view);
        PickerScrollView pickerScrollView_s = view.findViewById(R.id.s_view);
        List<String> list_m=new ArrayList<>();
        List<String> list_s=new ArrayList<>();
        // The first wheel lists 0-39 and the second 0-59; the listeners parse the item text
        // straight back to int.
        for (int i = 0; i < 40; i++) {
            list_m.add(i+"");
        }

        for (int i = 0; i < 60; i++) {
            list_s.add(i+"");
        }

        pickerScrollView_m.setData(list_m);
        pickerScrollView_s.setData(list_s);

        // Both wheels start on index 0, item "0", matching the zero values sent if the user
        // confirms without scrolling.
        pickerScrollView_m.setSelected(0);
        pickerScrollView_s.setSelected(0);



        Button cancleButton = view.findViewById(R.id.btn_cancle);
        Button sureButton = view.findViewById(R.id.btn_sure);

        final int[] hour = {0};
        pickerScrollView_m.setOnSelectListener(new PickerScrollView.onSelectListener() {
            @Override
            public void onSelect(String s) {
                hour[0] = Integer.valueOf(s);

            }
        });


        final int[] minute = {0};
        pickerScrollView_s.setOnSelectListener(new PickerScrollView.onSelectListener() {
            @Override
            public void onSelect(String s) {
                minute[0] =Integer.valueOf(s);

            }
        });

        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the first wheel's value, then the second's.
                pickRes2.onRes(hour[0], minute[0]);
                dialog.dismiss();

            }
        });


        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        window.setContentView(view);

        //设置window属性
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度，WRAP_CONTENT:自适应
        attributes.height = dip2px(context, 300); //设置高度
        attributes.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attributes.dimAmount = 0.5f;
        window.setAttributes(attributes);
    }




    /**
     * Converts dp to pixels, adding 0.5 before truncating to round to the nearest pixel: 7 dp at
     * density 1.5 gives 10.5 + 0.5 = 11 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }



    public interface PickRes1{
        /**
         * Receives the confirmed centimetre value with the unit removed.
         */
        void onRes(int res);
    }


    /**
     * Receives the picked hours and minutes, in that order.
     */
    public interface PickRes2{
        void onRes(int h,int m);
    }


}
