/*
 * Plays a short scan beep only if the ringer was in normal mode at the last updatePrefs call;
 * playBeep starts false and only updatePrefs sets it, so no beep sounds until updatePrefs has run.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/** The beep of a successful scan, played only while the ringer is in normal mode. */
public final class BeepManager {
    private final Activity activity;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public void updatePrefs() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        playBeep = audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void playBeepSoundAndVibrate() {
        if (playBeep) {
            // Volume 80 on ToneGenerator's 0 to 100 scale, on the notification stream; the beep
            // below lasts 150 ms.
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }
}
