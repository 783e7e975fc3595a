/*
 * Reuses all of GetPointRedeemListProtocol's request building and parsing, changing only the key
 * to "userdraw/getCurrentGifts".
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

public class GetTodayPrizeProtocol extends GetPointRedeemListProtocol 
{

	public GetTodayPrizeProtocol(Context context) 
	{
		super(context);
	}

	@Override
	public String getKey() 
	{
		return "userdraw/getCurrentGifts";
	}
}
