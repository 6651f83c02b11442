package com.dalderen.shortsight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the selected item is drawn in the middle, larger and darker, and its neighbours
 * above and below get smaller and paler. Dragging moves the selection; when the finger lifts the
 * wheel settles on the item nearest the middle and reports it.
 */
public class PickerScrollView extends View {

    private List<String> mDataList = new ArrayList<>();
    private int mSelected;
    /**
     * How far the selected item is drawn below (positive) or above (negative) the middle.
     */
    private float mMoveLen;
    private float mLastY;
    private float mItemHeight;
    private float mMaxTextSize;
    private float mMinTextSize;
    private Paint mPaint;
    private onSelectListener mSelectListener;

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mItemHeight = 40 * density;
        mMaxTextSize = 22 * density;
        mMinTextSize = 14 * density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
    }

    public void setData(List<String> data) {
        mDataList = data;
        mSelected = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        mSelected = selected;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * Does nothing when the text is not in the list.
     */
    public void setSelected(String text) {
        int index = mDataList.indexOf(text);
        if (index >= 0) {
            setSelected(index);
        }
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mDataList.size(); i++) {
            float y = centerY + (i - mSelected) * mItemHeight + mMoveLen;
            // 0 in the middle, 1 at the top and bottom edges.
            float f = Math.min(1f, Math.abs(y - centerY) / centerY);
            if (f >= 1f) {
                continue;
            }
            mPaint.setTextSize(mMaxTextSize - (mMaxTextSize - mMinTextSize) * f);
            mPaint.setAlpha((int) (255 * (1 - f)));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(mDataList.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                // Once the next item is nearer the middle than the selected one, it becomes the
                // selected one.
                while (mMoveLen > mItemHeight / 2 && mSelected > 0) {
                    mSelected--;
                    mMoveLen -= mItemHeight;
                }
                while (mMoveLen < -mItemHeight / 2 && mSelected < mDataList.size() - 1) {
                    mSelected++;
                    mMoveLen += mItemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null) {
                    mSelectListener.onSelect(mDataList.get(mSelected));
                }
                break;
        }
        return true;
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
