package unnamed;

import android.view.View;

/** Told of a click on a gallery item; its type says what the gallery shows (1: screenshots). */
public interface GalleryListener {
    void onItemClick(int pos, View v);

    int getType();
}
