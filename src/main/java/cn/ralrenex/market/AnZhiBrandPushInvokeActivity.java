/*
 * Runs a push step when opened and closes itself according to the step's result code. The PUSH_ID
 * extra becomes text and is passed on. The content frame shows no view of its own.
 */
package cn.ralrenex.market;

import android.os.Bundle;
import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

import unnamed.LoadingFrame;
import unnamed.Logger2;
import unnamed.MarketFeatureSwitch;

public class AnZhiBrandPushInvokeActivity extends MarketBaseActivity {
	private LoadingFrame pushView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Put on the intent before super.onCreate, so the flag is already there for anything the
		// base activity does with its intent during creation.
		getIntent().putExtra("EXTRA_BACK2PARENT", true);
		super.onCreate(savedInstanceState);
		
		int pushId = getIntent().getIntExtra("PUSH_ID", -1);
		// With no PUSH_ID the default is -1, and the id passed on stays empty. Otherwise it is the
		// decimal text, so 42 gives "42".
		String pId = "";
		if (pushId != -1) {
			pId += pushId;
		}
		final String pushId2 = pId;
		
		pushView = new LoadingFrame(this) {
			@Override
			public boolean loadContent(View contentView) {
				
				int code = MarketFeatureSwitch.getInstance(AnZhiBrandPushInvokeActivity.this).startPushLevel("KEY_AD_PUSH", 128, "", null, false, pushId2);
				Logger2.e("code :" + code);
				// A 204 goes back and finishes, and a 200 only finishes. Any other code returns
				// false to the loading frame.
				if (code == 204) {
					AnZhiBrandPushInvokeActivity.this.backAndFinish();
				} else if (code == 200) {
					AnZhiBrandPushInvokeActivity.this.finish();
				} else {
					return false;
				}
				
				return true;
			}

			@Override
			public View createContentView() {
				return null;
			}
			
		};
		
		pushView.load();
		setContentView(pushView);
	}
}
