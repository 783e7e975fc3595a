// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: request headers under the short name the SDK's screens use.
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Request headers: names and values in the order they were added. */
public class cjr {
    final List<String> namesAndValues;

    cjr(List<String> namesAndValues) {
        this.namesAndValues = Collections.unmodifiableList(new ArrayList<String>(namesAndValues));
    }

    public int size() {
        return namesAndValues.size() / 2;
    }

    public String name(int index) {
        return namesAndValues.get(index * 2);
    }

    public String value(int index) {
        return namesAndValues.get(index * 2 + 1);
    }
}
