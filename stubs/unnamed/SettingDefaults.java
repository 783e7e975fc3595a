// Stand-in for the phone-optimizer SDK (com.daldato.optimizer; these of its classes are imported under these names), which no registry serves: its engine is off, so nothing starts.
package unnamed;

/** The engine's settings and their default values: the stand-in engine has none. */
public class SettingDefaults {
    public static final String[] KEYS = new String[0];

    public static Object get(String key) {
        return null;
    }
}
