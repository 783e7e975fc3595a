// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: a response body.
package unnamed;

import java.io.IOException;
import java.nio.charset.Charset;

/** The bytes a response brought. */
public class ResponseBody {
    private final byte[] content;

    ResponseBody(byte[] content) {
        this.content = content;
    }

    public String string() throws IOException {
        return new String(content, Charset.forName("UTF-8"));
    }
}
