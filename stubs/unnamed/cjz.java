// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: the request body under the short name the SDK's screens use.
package unnamed;

/** A request body; the SDK's login screen builds its bodies through a(). */
public class cjz extends RequestBody {

    private cjz(MediaType contentType, String content) {
        super(contentType, content);
    }

    public static cjz a(MediaType contentType, String content) {
        return new cjz(contentType, content);
    }
}
