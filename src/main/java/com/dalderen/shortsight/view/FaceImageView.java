/*
 * An ImageView subclass with the three usual constructors and no behaviour of its own, so it draws
 * and lays out exactly as ImageView does.
 */
package com.dalderen.shortsight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that shows a detected face.
 */
public class FaceImageView extends ImageView {

    public FaceImageView(Context context) {
        super(context);
    }

    public FaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
