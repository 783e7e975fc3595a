// Stand-in for the omgvideoplayer library (com.tanjinc.omgvideoplayer), which no registry serves: it plays through android.media.MediaPlayer.
package com.tanjinc.omgvideoplayer;

/** How the player may be shown (the name is the library's own). */
public enum a {
    NORMAL, FULL_SCREEN
}
