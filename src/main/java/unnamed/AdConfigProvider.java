/*
 * Supplies the ordered ad configs for one placement; AdConfigRegistry maps placement ids to
 * providers.
 */
package unnamed;

import java.util.List;

public interface AdConfigProvider {

    List<AdConfig> getConfigs();
}
