/*
 * Loads the gift home page as one batched request made of three child protocols: recommended ads,
 * installed games with gift counts, and a first page of chosen games.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.GameBriefInfo;

import java.util.List;

public class GiftHomeProtocol extends BatchProtocol {

	public GiftHomeProtocol(Context context) {
		super(context);
	}

	public int requestData(List<AdsImageInfo> adsInfoArr,
			List<GameBriefInfo> gameInstalledList,
			List<GameBriefInfo> wellChosenGameList, String pageFrom) {
		// Stays 0 when any output list is null, in which case no request is sent.
		int result = 0;

		if (adsInfoArr != null && gameInstalledList != null
				&& wellChosenGameList != null) {
			GiftGetRecommendNewProtocol adsInfoPrc = new GiftGetRecommendNewProtocol(
					mContext);
			adsInfoPrc.setPath(pageFrom);
			adsInfoPrc.setOutput(adsInfoArr);

			GiftInstalledGameNewCntProtocol installGamePrc = new GiftInstalledGameNewCntProtocol(
					mContext);
			installGamePrc.setOutput(gameInstalledList);
			installGamePrc.setPath(pageFrom);

			GiftGameWellChoosenProtocol wellChosenPrc = new GiftGameWellChoosenProtocol(
					mContext);
			wellChosenPrc.setPath(pageFrom);
			// The chosen game page always starts at index 0 with a size of 20.
			wellChosenPrc.setInput(0, 20).setOutput(wellChosenGameList);

			// The batch and all three children get the same pageFrom path.
			setPath(pageFrom);
			result = setInput(adsInfoPrc, installGamePrc, wellChosenPrc).setOutput(
					adsInfoPrc, installGamePrc, wellChosenPrc).request();
		}

		return result;
	}
}
