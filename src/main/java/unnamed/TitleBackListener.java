package unnamed;

/** Told when the user taps the back arrow of a {@link BackTitleBar}. */
public interface TitleBackListener {
    void onTitleBack();
}
