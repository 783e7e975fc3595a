package unnamed;

/** The Go manage page, told when an APK of its local list goes away. */
public interface LocalItemListener {
    void removeLocalItem(ApkItem item);
}
