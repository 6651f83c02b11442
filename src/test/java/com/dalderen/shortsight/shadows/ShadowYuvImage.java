package com.dalderen.shortsight.shadows;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part of YuvImage: a plain JPEG of the asked size (the native encoder is stubbed). */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        return Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
