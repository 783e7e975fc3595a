package unnamed;

/** Told when the user taps the back arrow of an {@link anb} title bar. */
public interface TitleBackListener {
    void onTitleBack();
}
