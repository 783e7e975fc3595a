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
			List<AppUpdateInfo2> recommendedGames, String localPath) {
		if (null == data || null == installedGames
				|| null == recommendedGames) {
			return 0;
		}
		
		GiftRecommendNewRequest g= new GiftRecommendNewRequest(context);
		g.setPath(localPath);
		g.setOutput(data);
		
		GiftInstalledGameNewCountRequest r1 = new GiftInstalledGameNewCountRequest(
				context);
		r1.setOutput(installedGames);
		r1.setPath(localPath);

		GiftGameWellChosenRequest r2 = new GiftGameWellChosenRequest(context);
		r2.setPath(localPath);
		// Recommended games ask for the first 20 items starting at index 0.
		r2.setInput(0, 20).setOutput(recommendedGames);

		setPath(localPath);
		// Returns 0 without sending when any output list is null; otherwise the three requests go
		// in one batch.
		return setInput(g, r1, r2)
				.setOutput(g, r1, r2).send();
	}
}
