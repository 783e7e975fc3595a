// Stand-in for the phone-optimizer SDK (com.daldato.optimizer; these of its classes are imported under these names), which no registry serves: its engine is off, so nothing starts.
package unnamed;

/** Whether the engine has started in this process. */
public class EngineState {
    public static volatile boolean started;
}
