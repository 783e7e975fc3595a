package unnamed;

/** The three pages the login screen swaps inside its one frame. */
public enum LoginPage {
    LOGIN, REGISTER, FORGET_PASSWORD
}
