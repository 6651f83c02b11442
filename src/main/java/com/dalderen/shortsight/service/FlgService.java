package com.dalderen.shortsight.service;

/**
 * 防蓝光: a translucent warm amber over the screen.
 */
public class FlgService extends OverlayService {
    @Override
    protected int getColor() {
        return 0x33FF9900;
    }
}
