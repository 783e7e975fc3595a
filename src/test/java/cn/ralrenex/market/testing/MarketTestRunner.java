package cn.ralrenex.market.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every test: its sandbox leaves org.apache.http.* to the class path, so that httpclient 4.5 wins over
 * the partial org.apache.http copy inside android-all (the app still uses DefaultHttpClient).
 */
public class MarketTestRunner extends RobolectricTestRunner {
    public MarketTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.params.HttpConnectionParams")
                .build();
    }
}
