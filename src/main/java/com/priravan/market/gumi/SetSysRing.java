/*
 * Registers an audio file on disk as a ringtone in the media store and makes it the device's
 * default ringtone, reporting the outcome as an empty message on a Handler that the caller
 * supplies. setRingTone builds the media row from the file's absolute path and its name with a
 * trailing .mp3 or .aac removed. It then deletes earlier rows with the same title, inserts the new
 * row and passes the returned URI to RingtoneManager.
 */
package com.priravan.market.gumi;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class SetSysRing {
Context mContext = null;
    
    /**
     * File suffixes that getName strips from the title; the match is case-sensitive, so a name
     * ending in ".MP3" keeps its suffix.
     */
    public static final String MP3 = ".mp3";
    public static final String AAC = ".aac";
    
    public SetSysRing(Context mContext) {
        super();
        this.mContext = mContext;
    }

    public void setRingTone(String path, Handler mHandler) {
        File file = new File(path);
        String absPath = file.getAbsolutePath();
        String title = file.getName();
        // For "song.mp3" the title becomes "song"; names with any other extension keep it.
        title = getName(title);
        
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, absPath);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        try {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(absPath);
            // Rows with the same title in this collection are removed before the insert, so
            // setting the same file again does not leave duplicate entries.
            mContext.getContentResolver().delete(uri, MediaStore.MediaColumns.TITLE + "=?", new String[] {title});
            Uri newUri = mContext.getContentResolver().insert(uri, values);
            // insert may return null; that is reported as HANDLER_SETSYSRING_FAILED and the
            // default ringtone is left as it was.
            if (newUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(mContext,RingtoneManager.TYPE_RINGTONE,newUri);
                mHandler.sendEmptyMessage(WebViewUtils.HANDLER_SETSYSRING_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(WebViewUtils.HANDLER_SETSYSRING_FAILED);
            }
            
        } catch (Exception e) {
            // Any exception from the resolver or RingtoneManager is logged and turned into a
            // failure message instead of reaching the caller.
            Log.e("DEMO", "setRingTone failed", e);
            mHandler.sendEmptyMessage(WebViewUtils.HANDLER_SETSYSRING_FAILED);
        }
        
    }
    
    /**
     * Returns the title with a trailing .mp3 or .aac removed; an empty title comes back unchanged.
     */
    private String getName(String title) {
        if (!title.isEmpty() && title != null) {
            if (title.endsWith(MP3)) {
                title = title.substring(0,title.indexOf(MP3));
            } else if (title.endsWith(AAC)) {
                title = title.substring(0, title.indexOf(AAC));
            }
        }
        
        return title;
    }
    
}
