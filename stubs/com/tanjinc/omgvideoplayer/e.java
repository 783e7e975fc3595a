// Stand-in for the omgvideoplayer library (com.tanjinc.omgvideoplayer), which no registry serves: it plays through android.media.MediaPlayer.
package com.tanjinc.omgvideoplayer;

/** Which decoder plays the video (the name is the library's own). */
public enum e {
    MEDIA_PLAYER, IJK_PLAYER
}
