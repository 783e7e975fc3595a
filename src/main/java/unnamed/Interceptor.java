/*
 * Hook taking an optional chain and a response and returning a request or null.
 */
package unnamed;

import java.io.IOException;

import javax.annotation.Nullable;

public interface Interceptor {
  /**
   * No-op: always returns null.
   */
  Interceptor EMPTY = new Interceptor() {
    @Override public HttpRequest intercept(@Nullable Chain chain, HttpResponse2 response2) {
      return null;
    }
  };
  @Nullable HttpRequest intercept(@Nullable Chain chain, HttpResponse2 response) throws IOException;

}
