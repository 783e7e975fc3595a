// Stand-in for ijkplayer (tv.danmaku.ijk.media.player), a native player no registry serves: it plays through android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

/** A subtitle line; the platform player behind the stand-in delivers none. */
public final class IjkTimedText {
}
