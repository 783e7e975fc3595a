/*
 * Sends activity results back to the vote adapter a subclass provides. Request 3841 refreshes vote
 * data for the returned thread id and choice, and 3843 continues a vote.
 */
package com.priravan.market.ui.zhiyoo;

import android.app.Activity;
import android.content.Intent;

import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.adapter.zhiyoo.IVoteAdapter;

import unnamed.ListItemCallback;

public abstract class VoteRefreshActivity extends ActionBarActivity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK)
			if ((requestCode == 3841) && (data != null)) {
				if (getVoteAdapter2() != null) {
					// A missing extra gives -1.
					long tid = data.getLongExtra("TID", -1L);
					int choiceID = data.getIntExtra("choiceID", -1);

					getVoteAdapter2().refreshVoteData(tid,
							choiceID, null);
				}

			} else if ((requestCode == 3843) && (getVoteAdapter2() != null)) {
				getVoteAdapter2().continueVote();
			}

		// super runs whether or not a result was handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public abstract IVoteAdapter getVoteAdapter2();

	public static abstract interface VoteAdapterProvider {
		public abstract ListItemCallback getVoteAdapter();
	}
}
