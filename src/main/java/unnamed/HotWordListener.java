/*
 * Turns a tapped hot word into a search: it fills the search input with the word, then clicks the
 * search button.
 */
package unnamed;

import cn.ralrenex.market.gui.GoMarketSearchActivity;

/** A tapped hot word is searched for. */
public class HotWordListener implements HotWordGridView.OnWordClickListener {
    private final GoMarketSearchActivity activity;

    public HotWordListener(GoMarketSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWordClick(String word) {
        // The text is set before the click, so the search runs on the tapped word.
        GoMarketSearchActivity.getSearchInput(activity).setText(word);
        GoMarketSearchActivity.getSearchButton(activity).performClick();
    }
}
