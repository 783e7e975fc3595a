package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Takes the progress bar's place on the phone-clean status bar once the scan ended (the found
 * size stands in the status text above it); hidden again while cleaning.
 */
public class EmptyView extends View {

    public EmptyView(Context context) {
        super(context);
    }
}
