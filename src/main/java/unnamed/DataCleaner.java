package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPref;

/** On logout: q clears what the market kept of the user. */
public class DataCleaner {

    private final Context context;

    private DataCleaner(Context context) {
        this.context = context;
    }

    public static DataCleaner a(Context context) {
        return new DataCleaner(context);
    }

    public boolean q() {
        return DataPref.getInstance(context).clearUserData();
    }
}
