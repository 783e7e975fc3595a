// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: a response.
package unnamed;

/** A response: its status code and message, and its body (null when it had none). */
public class HttpResponse2 {
    private final int code;
    private final String message;
    private final ResponseBody body;

    HttpResponse2(int code, String message, ResponseBody body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public ResponseBody body() {
        return body;
    }
}
