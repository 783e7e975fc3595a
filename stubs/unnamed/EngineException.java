// Stand-in for the phone-optimizer SDK (com.daldato.optimizer; these of its classes are imported under these names), which no registry serves: its engine is off, so nothing starts.
package unnamed;

/** The engine could not start. */
public class EngineException extends RuntimeException {
    public EngineException(String message) {
        super(message);
    }
}
