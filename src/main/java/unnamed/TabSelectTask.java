package unnamed;

import cn.ralrenex.market.gui.GoMainActivity;

/** Selects a tab of the main screen (on the main thread). */
public class TabSelectTask implements Runnable {
    private final GoMainActivity main;
    private final int tab;

    public TabSelectTask(GoMainActivity main, int tab) {
        this.main = main;
        this.tab = tab;
    }

    @Override
    public void run() {
        main.selectTab(tab, true);
    }
}
