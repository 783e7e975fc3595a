package unnamed;

import android.net.Uri;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

    class HttpEngine$1 implements RedirectHandler {
        StringBuilder builder;
        URI uri;

         public boolean isRedirectRequested(HttpResponse response, HttpContext httpContext) {
            Header firstHeader = response.getFirstHeader("Location");
            if (firstHeader != null) {
                Logger.logError("redirect url " + firstHeader.getValue());
                if (Uri.parse(firstHeader.getValue()).isRelative()) {
                    builder.append(uri.getScheme()).append("://");
                    builder.append(uri.getHost());
                    builder.append(firstHeader.getValue());
                } else {
                    builder.append(firstHeader.getValue());
                }
            }
            return false;
        }

        public URI getLocationURI(HttpResponse httpResponse, HttpContext httpContext) throws ProtocolException {
            return null;
        }
    }
