package unnamed;

/** Marks a screen whose content is a pager of tabs. */
public interface TabPagerInterface {
}
