// Stand-in for the omgvideoplayer library (com.tanjinc.omgvideoplayer), which no registry serves: it plays through android.media.MediaPlayer.
package com.tanjinc.omgvideoplayer;

/** Which view the video is drawn on (the name is the library's own). */
public enum d {
    SurfaceView, TextureView
}
