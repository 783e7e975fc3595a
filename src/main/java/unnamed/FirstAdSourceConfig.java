package unnamed;

/**
 * The "穿山甲" source: its template interstitial configs get the CSJ loaders.
 */
public class FirstAdSourceConfig extends AdSourceConfig {

    @Override
    public AdLoaderFactory getLoaderFactory() {
        return new TemplateAdLoaderFactory();
    }
}
