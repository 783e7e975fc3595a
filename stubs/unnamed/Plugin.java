// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: a plug-in the SDK loads.
package unnamed;

/** The SDK keeps one in its settings (SdkConfig); nothing is called on it. */
public interface Plugin {
}
