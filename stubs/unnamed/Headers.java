// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: request headers.
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Request headers: names and values in the order they were added, built with {@link Builder}. */
public class Headers {
    final List<String> namesAndValues;

    Headers(List<String> namesAndValues) {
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

    public static class Builder {
        private final List<String> namesAndValues = new ArrayList<String>();

        /** Adds a header. */
        public Builder add(String name, String value) {
            namesAndValues.add(name);
            namesAndValues.add(value);
            return this;
        }

        public Headers build() {
            return new Headers(namesAndValues);
        }
    }
}
