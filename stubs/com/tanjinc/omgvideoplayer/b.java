// Stand-in for the omgvideoplayer library (com.tanjinc.omgvideoplayer), which no registry serves: it plays through android.media.MediaPlayer.
package com.tanjinc.omgvideoplayer;

/**
 * The player's configuration builder (the name is the library's own). The stand-in player always
 * draws on a TextureView through the platform MediaPlayer, without a controller layout, so the
 * choices are taken and not kept.
 */
public class b {
    public b a(int controllerLayoutId) {
        return this;
    }

    public b a(d renderView) {
        return this;
    }

    public b a(a displayMode) {
        return this;
    }

    public b a(e decoder) {
        return this;
    }
}
