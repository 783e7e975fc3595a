/*
 * Immutable description of a shortcut to pin, filled in through the nested Builder;
 * ShortcutManager reads its package-private fields directly when it builds the launcher's shortcut
 * info.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/** A shortcut to pin on the home screen: id, icon, the intent it starts, labels. */
public class ShortcutRequest {

    final String id;
    final Drawable icon;
    final Intent intent;
    final boolean enabled;
    final CharSequence longLabel;
    final CharSequence shortLabel;

    /**
     * Copies the builder's current values, so changing the builder afterwards does not alter a
     * request already built.
     */
    private ShortcutRequest(Builder b) {
        id = b.id;
        icon = b.icon;
        intent = b.intent;
        enabled = b.enabled;
        longLabel = b.longLabel;
        shortLabel = b.shortLabel;
    }

    public static class Builder {
        private final String id;
        private Drawable icon;
        private Intent intent;
        private boolean enabled;
        private CharSequence longLabel;
        private CharSequence shortLabel;

        /**
         * The id is fixed here; every other value stays null, or false for enabled, until its
         * setter is called.
         */
        public Builder(Context context, String id) {
            this.id = id;
        }

        /**
         * Each setter returns the builder itself so calls can be chained up to build.
         */
        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIntent(Intent intent) {
            this.intent = intent;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setLongLabel(CharSequence label) {
            longLabel = label;
            return this;
        }

        public Builder setShortLabel(CharSequence label) {
            shortLabel = label;
            return this;
        }

        public ShortcutRequest build() {
            return new ShortcutRequest(this);
        }
    }
}
