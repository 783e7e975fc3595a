/*
 * Loads the three sections of the gift home page in one batched call: recommendations, installed
 * games with new-gift counts, and curated games. Each section has its own request whose output is
 * the matching caller list. All three requests and the batch share one path, and the value of
 * send() is returned.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * 礼包首页加载
 *
 */
public class GiftHomeLoader extends BatchCallProtocol {

	public GiftHomeLoader(Context context) {
		super(context);
	}

	public int loadGiftHome(List<AppDownloadInfo> data, List<AppUpdateInfo2> installedGames, 
			List<AppUpdateInfo2> recommendedGames, String path) {
		if (null == data || null == installedGames
				|| null == recommendedGames) {
			// Any null list returns 0 without a network call.
			return 0;
		}
		
		GiftRecommendNewRequest recommendRequest = new GiftRecommendNewRequest(context);
		recommendRequest.setPath(path);
		recommendRequest.setOutput(data);
		
		GiftInstalledGameNewCountRequest installedRequest = new GiftInstalledGameNewCountRequest(
				context);
		installedRequest.setOutput(installedGames);
		installedRequest.setPath(path);

		GiftGameWellChosenRequest wellChosenRequest = new GiftGameWellChosenRequest(context);
		wellChosenRequest.setPath(path);
		// Curated games are fetched as 20 entries starting at index 0.
		wellChosenRequest.setInput(0, 20).setOutput(recommendedGames);

		setPath(path);
		return setInput(recommendRequest, installedRequest, wellChosenRequest)
				.setOutput(recommendRequest, installedRequest, wellChosenRequest).send();
	}
}
