/*
 * Opens the search screen from the game view's current activity with source 1 and no transition
 * animation. When no such activity exists the URI is still accepted, since canHandle always
 * returns true, but nothing opens.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cmcm.cmgame.GameView;
import com.cmcm.cmgame.search.CmSearchActivity;

public class SearchUriHandler implements UriRouteHandler {
    @Override
    public void openTarget(Context mContext, Uri uri) {
        if (GameView.getActivity() != null) {
            Intent intent = new Intent(mContext, CmSearchActivity.class);
            intent.putExtra("source", 1);
            GameView.getActivity().startActivity(intent);
            GameView.getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean canHandle(Uri uri) {
        return true;
    }
}
