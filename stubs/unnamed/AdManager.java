// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: the SDK's ad manager (the stand-in has no ads).
package unnamed;

/** The SDK keeps one in its settings (SdkConfig); nothing is called on it. */
public interface AdManager {
}
