/*
 * Holds the main activity given to show in a field; show does nothing more.
 */
package com.dalderen.shortsight.util;

import com.dalderen.shortsight.activity.MainActivity;

public class OvePlay {
    MainActivity mainActivity;

    public void show(MainActivity mainActivity){
        this.mainActivity=mainActivity;
    }
}
