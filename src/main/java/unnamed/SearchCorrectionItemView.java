/*
 * Adds a single-line correction tip above a search result row. buildContent wraps the parent's
 * root view in a vertical LinearLayout with the tip on top, and getRootView returns that wrapper
 * instead. Both constructors run buildContent after the superclass constructor, and
 * setCorrectionText later shows or hides the tip between beginLayoutUpdate and endLayoutUpdate.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class SearchCorrectionItemView extends AppDownloadItem{
	private TextView correctionTipView;
	private LinearLayout container;
	/**
	 * Read by the container's requestLayout: when true after the first layout, layout requests are
	 * dropped.
	 */
	private boolean layoutSuppressed = false;
	
	public void buildContent() {
        container = new LinearLayout(activity){
        	
			private boolean laidOut = false;
			@Override
		   public void requestLayout() {
			   // Requests made before the first onLayout always go through, so the container is
			   // laid out at least once.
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
		correctionTipView = new TextView(activity);
		correctionTipView.setText("搜索改词的用户有95%下载了这个软件");
		correctionTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dpToPx(13));
		correctionTipView.setTextColor(getActivity6().getThemeColor(2131099859));
		correctionTipView.setSingleLine(true);
		correctionTipView.setEllipsize(TextUtils.TruncateAt.END);
		correctionTipView.setBackgroundDrawable(getItemBackground());
		correctionTipView.setDuplicateParentStateEnabled(true);
		LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int padding = getActivity6().getDimenPixelSize(2131165722);
		correctionTipView.setPadding(padding, activity.dpToPx(14), padding, activity.dpToPx(6));
		container.addView(correctionTipView,nlp);
		// The tip starts hidden with a fixed text until setCorrectionText gives it non-empty text.
		correctionTipView.setVisibility(View.GONE);
		
		nlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// super.getRootView returns the parent's own root, not this class's override, so the
		// original row sits below the tip instead of nesting the container in itself.
		container.addView(super.getRootView(),nlp);
	}
	
	public SearchCorrectionItemView(MarketBaseActivity activity_Blong,
			AdapterHost hostListener_Parent, AppInfo info_App) {
		super(activity_Blong, hostListener_Parent, info_App);
		
		buildContent();
	}
	@Override
	public View getRootView() {
		return container;
	}
	
	public SearchCorrectionItemView(MarketBaseActivity activity_Blong,
			AdapterHost hostListener_Parent, AppInfo info_App, boolean flag) {
		super(activity_Blong, hostListener_Parent, info_App, flag);
		
		buildContent();
	}

	public void setCorrectionText(String correctiontext){
		beginLayoutUpdate();
		CharSequence charSequence = StringUtils.toDisplayText((CharSequence) correctiontext);
		// Text that is empty after toDisplayText hides the tip entirely, so no blank strip is left
		// above the row.
		if (!StringUtils.isEmpty(charSequence)) {
			correctionTipView.setVisibility(View.VISIBLE);
			correctionTipView.setText(charSequence);
        } else {
        	correctionTipView.setVisibility(View.GONE);
        }
		endLayoutUpdate();
	}
}
