// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: a content type.
package unnamed;

/** A content type such as "application/json; charset=utf-8". */
public final class MediaType {
    private final String value;

    private MediaType(String value) {
        this.value = value;
    }

    /** Parses the type; null for a string that is no type/subtype. */
    public static MediaType parse(String value) {
        return value != null && value.indexOf('/') > 0 ? new MediaType(value.trim()) : null;
    }

    @Override
    public String toString() {
        return value;
    }
}
