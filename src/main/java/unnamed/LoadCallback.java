package unnamed;

import android.view.View;

/** A page whose list a LoadingView loads: load runs off the main thread (1 when loaded). */
public interface LoadCallback {
    int load(LoadTask task);

    View createListView();

    void refreshList();
}
