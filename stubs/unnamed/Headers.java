// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: request headers.
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Request headers, built with {@link Builder}; the SDK's screens hold them as {@link cjr}. */
public class Headers extends cjr {

    Headers(List<String> namesAndValues) {
        super(namesAndValues);
    }

    /** The same headers under this name. */
    public static Headers of(cjr headers) {
        return headers instanceof Headers ? (Headers) headers : new Headers(headers.namesAndValues);
    }

    public static class Builder {
        private final List<String> namesAndValues = new ArrayList<String>();

        /** Adds a header. */
        public Builder a(String name, String value) {
            namesAndValues.add(name);
            namesAndValues.add(value);
            return this;
        }

        public Headers build() {
            return new Headers(namesAndValues);
        }
    }
}
