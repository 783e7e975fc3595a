package unnamed;

/**
 * Host of an action bar. Screens that follow the bar's item and tab changes implement
 * ActionBarListener.
 */
public interface ActionBarHost {

    interface ActionBarListener {
        void onItemSelected(int itemId);

        void onTabChanged(int currentTab, int previousTab, String animate, boolean alwaysShow);
    }
}
