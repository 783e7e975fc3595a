/*
 * Binds a ranking card: it reads the cached card description for the layout id, sets its title,
 * then turns its game ids into GameInfo objects. When every id is in the local game cache, the
 * games go straight to the view. Otherwise the missing ids are fetched, and the combined list is
 * posted to the view on the main looper whether the fetch succeeds or fails.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.gamedata.bean.RankCardDescInfo;

import java.util.ArrayList;
import java.util.List;

public class RankCardPresenter extends BasePresenter<GameListView> {
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  RankCardPresenter(GameListView view) {
    super(view);
  }

  @Override
  public void bindData(CubeLayoutInfo cubeLayoutInfo, int position) {
    RankCardDescInfo rank =
        (RankCardDescInfo) CardCache.getInstance().getCard(getCubeKey(), cubeLayoutInfo.getId());
    // No cached card or no game ids means the view is left untouched.
    if (rank == null || CollectionUtils.isEmpty(rank.getData())) {
      return;
    }

    getView().setTitle(rank.getTitle());

    List<String> gameIds = rank.getData();
    if (CollectionUtils.isNotEmpty(gameIds)) {
      loadGames(gameIds);
    }
  }

  private void loadGames(List<String> gameIds) {
    // Keeps the rank order of cached games and drops ids not in the cache.
    final List<GameInfo> games = toGameInfos(gameIds);
    List<String> emptyIds = findMissingIds(gameIds, games);
    if (emptyIds.size() == 0) {
      getView().setGames(games);
    } else {
      fetchMissingGames(games, emptyIds);
    }
  }

  /**
   * For ids [a, b, c] with a and c cached this returns [b]; each id is compared against every
   * resolved game.
   */
  private List<String> findMissingIds(List<String> gameIds, List<GameInfo> games) {
    List<String> emptyIds = new ArrayList<>();
    for (String gameId : gameIds) {
      boolean isEmpty = true;
      for (GameInfo game : games) {
        if (TextUtils.equals(gameId, game.getGameId())) {
          isEmpty = false;
        }
      }
      if (isEmpty) {
        emptyIds.add(gameId);
      }
    }
    return emptyIds;
  }

  private List<GameInfo> toGameInfos(List<String> gameIds) {
    final List<GameInfo> games = new ArrayList<>();
    for (String gameId : gameIds) {
      GameInfo info = GameCache.findCachedGame(gameId);
      if (info != null) {
        games.add(info);
      }
    }
    return games;
  }

  private void fetchMissingGames(final List<GameInfo> games, List<String> emptyIds) {
    GameInfoFetcher.fetch(emptyIds, new GameInfoFetcher.FetchCallback() {
      @Override
      public void onFetched(List<GameInfo> fetched) {
        if (CollectionUtils.isNotEmpty(fetched)) {
          // Fetched games go after the cached ones, so [a, b, c] with b fetched shows as [a, c,
          // b].
          games.addAll(fetched);
        }
        postResult(games);
      }

      @Override
      public void onFailed() {
        // On failure the view still gets the cached games, so the card shows a shorter list rather
        // than nothing.
        postResult(games);
      }
    });
  }

  private void postResult(final List<GameInfo> games) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        getView().setGames(games);
      }
    });
  }
}
