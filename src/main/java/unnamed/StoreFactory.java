/*
 * Chooses between a context-backed persistent store and a no-op store that keeps no entries.
 */
package unnamed;

import android.content.Context;

public class StoreFactory {
    public static EntryStore createStore(Context context) {
        return new PersistentEntryStore(context);
    }

    public static EntryStore createNullStore() {
        return new NullEntryStore();
    }
}
