// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: a request body.
package unnamed;

import java.nio.charset.Charset;

/** The bytes a request sends, with their content type. */
public class RequestBody {
    private final MediaType contentType;
    private final byte[] content;

    protected RequestBody(MediaType contentType, String content) {
        this.contentType = contentType;
        this.content = content.getBytes(Charset.forName("UTF-8"));
    }

    public static RequestBody create(MediaType contentType, String content) {
        return new RequestBody(contentType, content);
    }

    public MediaType contentType() {
        return contentType;
    }

    public byte[] bytes() {
        return content;
    }
}
