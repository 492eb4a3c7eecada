package com.tp.evtezo.widget.slidr.model;

/**
 * Settings read by Slidr while the panel slides: the listener told of the slide, and the two
 * status bar colours blended between (primary when the panel is open, secondary when it has slid
 * away). A colour of -1 means none is set.
 */
public class SlidrConfig {

    private int primaryColor = -1;
    private int secondaryColor = -1;
    private SlidrListener listener;

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public SlidrListener getListener() {
        return listener;
    }

    /**
     * True when both colours are set, so the status bar may be tinted.
     */
    public boolean areStatusBarColorsValid() {
        return primaryColor != -1 && secondaryColor != -1;
    }
}
