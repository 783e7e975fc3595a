/*
 * Presents a game card by reading its description from CardCache, keyed by the cube key and the
 * layout id. It shows the title and the right-side action through the view, then resolves the
 * listed game ids against GameCache and fetches any missing ones before passing the list to the
 * view. It also registers a URI filter for "cfaction"/"refresh_card". When a URI names this card's
 * scene and view_id while the item is visible, it requests a new cube layout, fills its positions,
 * and reloads the card from the first returned layout on the main thread. layoutInfo and cardDesc
 * are set by loadCard and read by the refresh path; release() removes the filter.
 */
package unnamed;

import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.bean.GameCardDescInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class GameCardPresenter extends BasePresenter<GameCardView> {

    /**
     * The last bound layout. loadCard sets it before the cache lookup, so it is set even when no
     * description is found. The refresh filter matches its id, and requestCubeLayout sends its
     * view and id.
     */
    private CubeLayoutInfo layoutInfo;
    /**
     * The description from the last successful cache lookup. A lookup that returns null leaves the
     * earlier value in place. It is passed to fetchCubeLayouts and read by onCubeLayoutLoaded to
     * compute the base position.
     */
    private GameCardDescInfo cardDesc;

    /**
     * Main-looper handler, so view updates from fetch callbacks and layout reloads run on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public GameCardPresenter(GameCardView mView) {
        super(mView);
    }

    @Override
    public void bindData(CubeLayoutInfo layoutInfo, int position) {
        loadCard(layoutInfo);
        registerRefresh();
    }

    private void loadCard(CubeLayoutInfo layoutInfo) {
        // 设置数据
        this.layoutInfo = layoutInfo;
        String id = layoutInfo.getId();

        // The description is looked up per cube key and layout id, so cards with equal ids in
        // different cubes do not collide.
        GameCardDescInfo gameCardDescInfo = CardCache.getInstance().getCard(getCubeKey(), id);
        // With no cached description nothing is rendered or loaded, and the view keeps whatever
        // state onBind left.
        if (gameCardDescInfo == null) {
            return;
        }
        cardDesc = gameCardDescInfo;

        renderCard(gameCardDescInfo);

        List<String> data = gameCardDescInfo.getData();
        // Games are resolved only when the description lists at least one id.
        if (CollectionUtils.isNotEmpty(data)) {
            loadGames(gameCardDescInfo);
        }
    }

    /**
     * Keeps the title container only when there is a non-empty title or, failing that, a usable
     * action: type "text" with non-empty text, or type "icon" with a non-empty icon. For example,
     * an empty title with type "icon" and an empty icon hides it. When a title exists, the action
     * is not checked here; showAction filters it instead.
     */
    private void renderCard(GameCardDescInfo cardDescInfo) {
        if (cardDescInfo == null) {
            getView().hideTitleContainer();
            return;
        }
        if (TextUtils.isEmpty(cardDescInfo.getTitle())) {
            GameCardDescInfo.ActionInfo actionInfo = cardDescInfo.getAction();
            if (actionInfo == null) {
                getView().hideTitleContainer();
                return;
            }
            String type = actionInfo.getType();
            if (!"text".equals(type) && !"icon".equals(type)) {
                getView().hideTitleContainer();
                return;
            }
            if (TextUtils.equals(type, "text") && TextUtils.isEmpty(actionInfo.getText())) {
                getView().hideTitleContainer();
                return;
            }
            if (TextUtils.equals(type, "icon") && TextUtils.isEmpty(actionInfo.getIcon())) {
                getView().hideTitleContainer();
                return;
            }
        }

        showTitle(cardDescInfo);
        showAction(cardDescInfo);
    }

    private void loadGames(GameCardDescInfo info) {
        List<String> gamesId = info.getData();

        // Cached games come first, in the order of the ids; ids not in the cache are skipped here.
        List<GameInfo> games = buildGameInfos(info, gamesId);

        // 未获取到的游戏 ID
        List<String> unavailableGameIds = findMissingIds(gamesId, games);

        // 有没有获取到的，就从网络获取
        if (unavailableGameIds.size() == 0) {
            // When every id was cached, the list goes to the view straight away on the calling
            // thread, with no main-handler post.
            getView().setGames(games);
        } else {
            requestGameInfo(games, unavailableGameIds);
        }
    }

    private void showTitle(GameCardDescInfo cardDescInfo) {
        String title = cardDescInfo.getTitle();
        if (!TextUtils.isEmpty(title)) {
            getView().setTitle(title);
        }
    }

    /**
     * The action is shown only when UriRouter.canHandleUrl accepts its target. Types other than
     * "text" and "icon", and empty text or icon values, add nothing.
     */
    private void showAction(GameCardDescInfo cardDescInfo) {
        GameCardDescInfo.ActionInfo actionInfo = cardDescInfo.getAction();
        if (actionInfo == null) {
            return;
        }

        String target = actionInfo.getTarget();
        if (!UriRouter.canHandleUrl(target)) {
            return;
        }

        Uri uri = Uri.parse(target);

        String type = actionInfo.getType();

        // 只支持 text 和 icon 两种
        if (TextUtils.equals(type, "text")) {
            String text = actionInfo.getText();
            if (!TextUtils.isEmpty(text)) {
                getView().setRightText(text, uri);
            }
        } else if (TextUtils.equals(type, "icon")) {
            String iconUrl = actionInfo.getIcon();
            if (!TextUtils.isEmpty(iconUrl)) {
                getView().setRightImage(iconUrl, uri);
            }
        }
    }

    /**
     * Fetched games are appended after the cached ones. The final order is therefore cached ids
     * first, then fetched ones, rather than the original id order. The passed list is mutated.
     */
    private void requestGameInfo(final List<GameInfo> games,
            final List<String> unavailableGameIds) {
        GameInfoFetcher.fetchGameInfos(
                unavailableGameIds, new GameInfoFetcher.FetchCallback() {
                    @Override
                    public void onSuccess(List<GameInfo> list) {
                        // A null or empty fetch result still posts the cached games. On failure
                        // the cached games are shown as well, so the card is never left without
                        // its cached part.
                        if (CollectionUtils.isNotEmpty(list)) {
                            games.addAll(list);
                        }
                        postGames(games);
                    }

                    @Override
                    public void onFailure() {
                        postGames(games);
                        GameLog.debug("OneThreeCardPresenter",  "requestGameInfo onFailed");
                    }
                });
    }

    private void postGames(final List<GameInfo> games) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getView().setGames(games);
            }
        });
    }

    /**
     * Checks every id against every game by game id (quadratic, fine for small cards). For
     * example, ids [a, b, c] with infos for a and c give [b]. Each duplicate id missing from the
     * list is added again.
     */
    private List<String> findMissingIds(List<String> ids,
            List<GameInfo> gameInfos) {
        List<String> missingIds = new ArrayList<>();
        for (String id : ids) {
            boolean find = false;
            for (GameInfo gameInfo : gameInfos) {
                if (TextUtils.equals(id, gameInfo.getGameId())) {
                    find = true;
                }
            }
            if (!find) {
                missingIds.add(id);
            }
        }
        return missingIds;
    }

    private List<GameInfo> buildGameInfos(GameCardDescInfo cardDescInfo,
            List<String> gamesId) {
        List<GameInfo> games = new ArrayList<>();
        for (String id : gamesId) {
            // The card's point for each id is set on the GameInfo object returned by the cache
            // before it is added.
            GameInfo gameInfo = GameCache.findCachedGame(id);
            Point point = cardDescInfo.getGamePoint(id);
            if (gameInfo != null) {
                gameInfo.setPoint(point);
                games.add(gameInfo);
            }
        }
        return games;
    }

    private void requestCubeLayout() {
        // Does nothing until a layout has been bound.
        if (layoutInfo == null) {
            return;
        }

        // The cube key is captured at request time, so the result is filled under that key.
        final String cubeKey = getCubeKey();

        GameInfoFetcher.fetchCubeLayouts(cubeKey, layoutInfo.getView(),
                layoutInfo.getId(), cardDesc, new GameInfoFetcher.CubeLayoutCallback() {
                    @Override
                    public void onSuccess(List<CubeLayoutInfo> infos) {
                        onCubeLayoutLoaded(cubeKey, infos);
                    }

                    // Errors are dropped; the card keeps showing its current content.
                    @Override
                    public void onError(Throwable th) {
                    }

                });
    }

    private void onCubeLayoutLoaded(String cubeKey, List<CubeLayoutInfo> cards) {
        // A null or empty layout list changes nothing.
        if (CollectionUtils.isEmpty(cards)) {
            return;
        }

        // 计算位置
        List<String> data = cardDesc.getData();
        // The base position comes from the first listed game's point and falls back to (0, 0).
        // Both coordinates are then decremented. For example, a first point (2, 5) passes (1, 4)
        // to fillLayout; with no point it passes (-1, -1).
        int x = 0, y = 0;
        if (CollectionUtils.isNotEmpty(data)) {
            String firstGameId = data.get(0);
            Point firstPoint = cardDesc.getGamePoint(firstGameId);
            if (firstPoint != null) {
                x = firstPoint.x;
                y = firstPoint.y;
            }
        }

        x--;
        y--;

        CardLayoutRegistry.fillLayout(x, y, cubeKey, cards, null);
        // After the layouts are filled, the first one is reloaded on the main thread. loadCard
        // then reads the description from CardCache again for that layout's id.
        final CubeLayoutInfo layoutInfo = cards.get(0);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadCard(layoutInfo);
            }
        });
    }

    /**
     * Matches only when the URI's "scene" equals the cube key, its "view_id" equals the bound
     * layout id, and the view reports the item as visible. A match starts the layout request as a
     * side effect before returning true.
     */
    private UriFilter refreshFilter = new UriFilter() {
        @Override
        public boolean matches(Uri uri) {
            String cubeKey = uri.getQueryParameter("scene");
            if (!TextUtils.equals(cubeKey, getCubeKey())) {
                return false;
            }

            String viewId = uri.getQueryParameter("view_id");
            if (!TextUtils.equals(viewId, layoutInfo.getId())) {
                return false;
            }

            GameCardView view = getView();
            if (!view.isItemVisible()) {
                return false;
            }

            requestCubeLayout();
            return true;
        }
    };

    /**
     * Routes "cfaction" URIs with the "refresh_card" action to refreshFilter.
     */
    private void registerRefresh() {
        UriRouteRegistry.register(
                "cfaction",
                "refresh_card",
                refreshFilter);
    }

    private void unregisterRefresh() {
        UriRouteRegistry.unregister(refreshFilter);
    }

    @Override
    public void release() {
        // After release, refresh URIs no longer reach this presenter.
        unregisterRefresh();
    }
}
