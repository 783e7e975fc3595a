// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: the logging interceptor.
package unnamed;

import java.io.IOException;

/** Tells its logger each request and answer of the client, at the level set. */
public class HttpLoggingInterceptor {

    public interface Logger {
        void log(String message);
    }

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final Logger logger;
    private volatile Level level = Level.NONE;

    public HttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    void logRequest(HttpRequest request) {
        if (level == Level.NONE) {
            return;
        }
        logger.log("--> " + request.method + " " + request.url);
        if (level == Level.HEADERS || level == Level.BODY) {
            for (int i = 0; i < request.headers.size(); i += 2) {
                logger.log(request.headers.get(i) + ": " + request.headers.get(i + 1));
            }
        }
        if (level == Level.BODY && request.body != null) {
            logger.log(new String(request.body.bytes()));
        }
    }

    void logResponse(HttpRequest request, HttpResponse2 response) throws IOException {
        if (level == Level.NONE) {
            return;
        }
        logger.log("<-- " + response.code() + " " + response.message() + " " + request.url);
        if (level == Level.BODY && response.body() != null) {
            logger.log(response.body().string());
        }
    }
}
