package com.lornevex.media.x1.kpop.wallpaper;

/**
 * Stand-in for the ad network's placements, which are not rebuilt here.
 */
public final class AdPlacement {

    private AdPlacement () {}

    /**
     * Where an ad goes on a screen.
     */
    public enum Position {
        CONTENT
    }
}
