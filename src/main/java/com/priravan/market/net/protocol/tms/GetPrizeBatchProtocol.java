/*
 * Adds nothing to TMSBatchProtocol except the request key "usertask/getUseGigtsComb".
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

public class GetPrizeBatchProtocol extends TMSBatchProtocol 
{

	public GetPrizeBatchProtocol(Context context) 
	{
		super(context);
	}

	@Override
	public String getKey() 
	{
		return "usertask/getUseGigtsComb";
	}

}
