/*
 * Wraps a screenshot card in a vertical LinearLayout with a hidden correction tip on top, and
 * getRootView returns that wrapper. The wrapping happens in initViews29 after the superclass
 * builds its views. When the app has a video, the card gets a 10dp bottom margin and the
 * description is anchored below the video player instead of the thumbnail layout.
 * setCorrectionText shows non-empty text in the tip and hides the tip otherwise.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class SearchCorrectionItemViewBase extends AppScreenshotCard{
	
	
	private LinearLayout container;
	private boolean layoutSuppressed = false;
	private TextView correctionTipView;
	public SearchCorrectionItemViewBase(
			MarketBaseActivity activity_Blong,
			AdapterHost hostListener_Parent, AppInfo info_App) {
		super(activity_Blong, hostListener_Parent, info_App);
	}

	@Override
	public void initViews29() {
		// The superclass runs first so that its root, description, video and thumbnail views exist
		// before they are wrapped and re-anchored below.
		super.initViews29();
		
		container = new LinearLayout(hostActivity){
        	
			private boolean laidOut = false;
			@Override
		   public void requestLayout() {
			   // Requests before the first layout always pass; later ones are dropped only while
			   // layoutSuppressed is true.
			   if (laidOut && layoutSuppressed)
				   return;
			   super.requestLayout();
			}
	
			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom) {
				laidOut = true;
    		   super.onLayout(changed, left, top, right, bottom);
			}
		};
		
		container.setOrientation(LinearLayout.VERTICAL);
		correctionTipView = new TextView(hostActivity);
		correctionTipView.setText("搜索改词的用户有95%下载了这个软件");
		correctionTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.dpToPx(13));
		correctionTipView.setTextColor(getActivity6().getThemeColor(2131099859));
		correctionTipView.setSingleLine(true);
		correctionTipView.setEllipsize(TextUtils.TruncateAt.END);
		correctionTipView.setBackgroundDrawable(getItemBackground());
		correctionTipView.setDuplicateParentStateEnabled(true);
		LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int padding = getActivity6().getDimenPixelSize(2131165722);
		correctionTipView.setPadding(padding, hostActivity.dpToPx(14), padding, hostActivity.dpToPx(6));
		container.addView(correctionTipView,nlp);
		// The tip stays hidden with this fixed text until setCorrectionText supplies non-empty
		// text.
		correctionTipView.setVisibility(View.GONE);
		
		nlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The extra bottom margin is added only for apps with a video.
		if(((AppInfo)this.getData3()).hasVideo())
			nlp.bottomMargin = this.getActivity6().dpToPx(10);
		container.addView(super.getRootView(),nlp);
		
		if(getDescriptionView() != null) {
		    // Assumes the description sits in a RelativeLayout. The params are set again so the
		    // new BELOW anchor takes effect.
		    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getDescriptionView().getLayoutParams();
		    if(((AppInfo)this.getData3()).hasVideo())
	    		params.addRule( RelativeLayout.BELOW, videoPlayer.getRootView().getId() );
		    else
		    	params.addRule( RelativeLayout.BELOW, thumbLayout.getId() );
		    getDescriptionView().setLayoutParams(params);
		}
		
		
	}
	
	
	@Override
	public View getRootView() {
		return container;
	}

	public void setCorrectionText(String correctiontext){
		beginLayoutUpdate();
		CharSequence charSequence = StringUtils.toDisplayText((CharSequence) correctiontext);
		// Empty text after toDisplayText hides the tip, so the card shows no blank strip above it.
		if (!StringUtils.isEmpty(charSequence)) {
			correctionTipView.setVisibility(View.VISIBLE);
			correctionTipView.setText(charSequence);
        } else {
        	correctionTipView.setVisibility(View.GONE);
        }
		endLayoutUpdate();
	}
}
