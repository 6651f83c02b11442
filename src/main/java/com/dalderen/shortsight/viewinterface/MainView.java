package com.dalderen.shortsight.viewinterface;

/**
 * The distance monitoring screen as its presenter sees it.
 */
public interface MainView {

    void getLightDone(int lux);
}
