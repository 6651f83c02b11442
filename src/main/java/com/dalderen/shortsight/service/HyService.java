package com.dalderen.shortsight.service;

/**
 * 夜间护眼: a translucent dark dim over the screen.
 */
public class HyService extends OverlayService {
    @Override
    protected int getColor() {
        return 0x66000000;
    }
}
