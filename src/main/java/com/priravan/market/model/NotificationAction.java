package com.priravan.market.model;

import android.app.PendingIntent;

/**
 * A button of a notification: its text, its icon and the intent it sends.
 */
public class NotificationAction {
    private final String mTitle;
    private final PendingIntent mActionIntent;
    /**
     * Drawable resource shown left of the text; 0 for none.
     */
    private int mIcon;

    public NotificationAction(String title, PendingIntent actionIntent) {
        this.mTitle = title;
        this.mActionIntent = actionIntent;
    }

    public String getTitle() {
        return mTitle;
    }

    public PendingIntent getActionIntent() {
        return mActionIntent;
    }

    public int getIcon() {
        return mIcon;
    }
}
