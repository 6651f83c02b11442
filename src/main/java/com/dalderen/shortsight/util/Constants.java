/*
 * Names the shared preferences file that SpUtils uses for app settings.
 */
package com.dalderen.shortsight.util;

public interface Constants {
    public static final String SP_NAME = "face";
}
