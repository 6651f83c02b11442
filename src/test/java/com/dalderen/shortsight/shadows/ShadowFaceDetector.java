/*
 * Robolectric shadow for FaceDetector.findFaces: tests set the static eyesDistance, and each call
 * then reports a single face built by reflection, with that distance and confidence 1, or no face.
 * The bitmap is ignored.
 */
package com.dalderen.shortsight.shadows;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The host's part of FaceDetector: one face whose eye distance is {@link #eyesDistance}; null or <= 0 finds none. */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    public static volatile Float eyesDistance;

    @RealObject
    FaceDetector real;

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        // Read once, so the check and the stored distance use the same value even if another
        // thread changes the field.
        Float d = eyesDistance;
        if (d == null || d <= 0) {
            return 0;
        }
        // Face is an inner class, so its constructor takes the enclosing FaceDetector. Only
        // faces[0] is filled, so the caller's array needs at least one slot.
        faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ClassParameter.from(FaceDetector.class, real));
        ReflectionHelpers.setField(faces[0], "mEyesDist", d);
        ReflectionHelpers.setField(faces[0], "mConfidence", 1f);
        return 1;
    }
}
