package unnamed;

import java.util.List;

/** Told when the list of the themes on the device has been loaded. */
public interface ThemeListener {
    void onThemesLoaded(List themes);
}
