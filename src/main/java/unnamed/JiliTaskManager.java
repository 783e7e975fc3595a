/*
 * Fetches counts of unrewarded tasks and reports them to a listener. loadPageIds fills a
 * process-wide list of page ids from a challenge endpoint when the list is empty, then posts scene
 * 1 plus those ids to a stats endpoint. An AtomicBoolean drops a new stats request while one from
 * this instance is pending, and either callback clears it. The listener gets scene 1's count as
 * newUser and the sum over all other scenes as oldUser.
 */
package unnamed;

import android.util.Log;

import com.cmcm.cmgame.bean.ChallengeBean;
import com.cmcm.cmgame.bean.ChallengeStatBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiliTaskManager {

    /**
     * Static, so page ids fetched through one instance are reused by every later instance; access
     * is guarded by the list's own monitor.
     */
    private static final ArrayList<Integer> pageIds = new ArrayList<>();

    /**
     * Set just before a stats request goes out, and cleared by its success or failure callback or
     * by an exception while building it.
     */
    private final AtomicBoolean fetching = new AtomicBoolean();
    private TaskStatListener listener;

    public JiliTaskManager(TaskStatListener listener) {
        this.listener = listener;
    }

    public void loadPageIds() {
        synchronized (pageIds) {
            // With ids already cached, the stats request goes out at once; otherwise it is sent
            // from the page-id response.
            if (pageIds.size() == 0) {
                HttpUtil.getAsync(ApiUrls.CHALLENGE_URL, null, new HttpUtil.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        ChallengeBean challengeBean = new Gson().fromJson(response, ChallengeBean.class);
                        // The callback runs after loadPageIds has returned, so it takes the lock
                        // again; fetchTaskStat is called inside it, so requestTaskStat reads the
                        // list while the lock is held.
                        synchronized (pageIds) {
                            for (ChallengeBean.BannersBean bannersBean : challengeBean.getBanners()) {
                                pageIds.add(bannersBean.getPage_id());
                            }
                            for (ChallengeBean.GamesBean gamesBean : challengeBean.getGames()) {
                                pageIds.add(gamesBean.getPage_id());
                            }
                            fetchTaskStat();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.e("JiliTaskManager", "onFailure: ");
                    }
                });
            } else {
                fetchTaskStat();
            }
        }
    }

    private void fetchTaskStat() {
        try {
            // A call made while a request is pending is dropped rather than queued, so its caller
            // gets no separate result.
            if (fetching.get()) {
                Log.i("JiliTaskManager", "get task stat in progress");
                return;
            }

            fetching.set(true);
            requestTaskStat();
        } catch (Exception e) {
            // Resetting here matters only when building or sending throws; otherwise a callback
            // resets the flag.
            fetching.set(false);
            Log.e("JiliTaskManager", "get task failure", e);
        }
    }

    private void requestTaskStat() throws JSONException {
        JSONObject params = new JSONObject();
        JSONArray sceneIds = new JSONArray();
        // Scene 1 always goes first, because the response counts it separately as newUser.
        sceneIds.put(1);
        if (pageIds.size() > 0) {
            for (int id : pageIds) {
                sceneIds.put(id);
            }
        }

        params.put("common", new CommonParams().build());
        params.put("app_id", "xiaoyouxijili");
        params.put("ver", 1);
        params.put("scene_ids", sceneIds);
        params.put("ignore_unreward_count_of_undone", true);

        HttpUtil.postBodyAsync(ApiUrls.TASK_STAT_URL, RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, params.toString()),
                new HttpUtil.Callback() {

                    @Override
                    public void onSuccess(String response) {
                        fetching.set(false);
                        Log.d("JiliTaskManager", "onSuccess: " + response);
                        ChallengeStatBean challengeStatBean = new Gson().fromJson(response, ChallengeStatBean.class);
                        int newUser = 0;
                        int oldUser = 0;
                        // A ret of 0 is treated as success; a null body or any other ret leaves
                        // the listener uncalled, although the flag was already cleared above.
                        if (challengeStatBean != null && challengeStatBean.getResp_common().getRet() == 0) {
                            if (listener != null) {
                                List<ChallengeStatBean.StatsBean.ScenesBean> scenes =
                                        challengeStatBean.getStats().getScenes();
                                for (ChallengeStatBean.StatsBean.ScenesBean scenesBean : scenes) {
                                    // Scenes {1: 3, 7: 2, 9: 4} give newUser = 3 and oldUser = 2 +
                                    // 4 = 6.
                                    if (scenesBean.getId() == 1) {
                                        newUser = scenesBean.getTotal_unreward_task_count();
                                    } else {
                                        oldUser += scenesBean.getTotal_unreward_task_count();
                                    }
                                }
                                listener.onStatsLoaded(oldUser, newUser);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        fetching.set(false);
                        Log.e("JiliTaskManager", "onFailure: ");
                    }
                });
    }

    public interface TaskStatListener {
        /**
         * 任务状态
         *
         * @param oldUser 老用户任务数
         * @param newUser 新手任务数
         */
        void onStatsLoaded(int oldUser, int newUser);
    }
}
