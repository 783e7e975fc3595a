/*
 * Supplies request headers for a given URL.
 */
package unnamed;

import java.util.Map;

public interface HeaderProvider {
   Map<String, String> getHeaders(String url);
}
