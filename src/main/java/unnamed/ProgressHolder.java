/*
 * Shows a storage usage row with a title, a used/total size text, an icon and a progress bar. The
 * constructor builds the row and adds a MarketProgressBar to its progress container. bindApp then
 * reads byte counts from FileUtils and fills the text, icon and bar for the storage the app is
 * installed on. Taps on the row go to the ClickListener field when it is non-null.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;

public class ProgressHolder<Data> extends BaseItem<Data> implements ItemView {
	private ClickListener clickListener;

	protected TextView detailView;
	protected View rootView;

	protected ImageView iconView;
	protected MarketProgressBar progressBar;
	protected TextView titleView;

	public ProgressHolder(MarketBaseActivity activity, Data aData) {
		super(activity, aData);
		inflateProgressView();
	}

	public void setDetailText(CharSequence s) {
		if (this.detailView != null)
			detailView.setText(s);
	}

	public void setTitle(CharSequence s) {
		if (s != null)
			titleView.setText(s);
	}

	public void setIconDrawable(Drawable drawable) {
		if (iconView != null)
			iconView.setImageDrawable(drawable);
	}

	/**
	 * A null app leaves the row unchanged. All four byte counts are read up front, though each
	 * branch uses only one pair.
	 */
	public void bindApp(InstalledAppInfo app) {
		if (app != null) {
			long dataAvailable = FileUtils.getDataAvailableBytes();
			long dataTotal = FileUtils.getDataTotalBytes();
			long externalAvailable = FileUtils.getExternalAvailableBytes();
			long externalTotal = FileUtils.getExternalTotalBytes();
			long used;
			long total;
			int percent;
			// 应用安装在外部存储上时显示外部存储的占用情况
			if (app.getApplicationInfo() != null
					&& (0x40000 & app.getApplicationInfo().flags) != 0) {
				// 已用空间
				used = externalTotal - externalAvailable;
				// 总空间
				total = externalTotal;
				// Percent is used*100/total, truncated, and stays 0 when the total is 0 so nothing
				// divides by zero. For example, 30 GB used of 64 GB gives 46.
				percent = 0;
				if (0L != total) {
					percent = (int) (used * 100L / total);
				}
				setDetailText(FormatUtils.formatSize(used, true) + "/"
						+ FormatUtils.formatSize(total, true));
				setIconDrawable(getActivity().getDrawableById(2131231503));
				setProgress(percent);
			} else {
				// 已用空间
				used = dataTotal - dataAvailable;
				// 总空间
				total = dataTotal;
				// Same calculation for internal data storage, used when the flag bit is clear or
				// the app has no ApplicationInfo.
				percent = 0;
				if (0L != total) {
					percent = (int) (used * 100L / total);
				}
				setDetailText(FormatUtils.formatSize(used, true) + "/"
						+ FormatUtils.formatSize(total, true));
				setIconDrawable(getActivity().getDrawableById(2131231465));
				setProgress(percent);
			}
		}
	}

	public void setProgress(int i) {
		if (this.progressBar != null)
			progressBar.setProgress(i);
	}

	protected View inflateProgressView() {
		this.rootView = findViewById(R.layout.list_item_storage_pro);
		titleView = (TextView) rootView.findViewById(R.id.title);
		detailView = (TextView) rootView.findViewById(R.id.detail);
		iconView = (ImageView) rootView.findViewById(R.id.icon);

		LinearLayout progressLayout = (LinearLayout) rootView
				.findViewById(R.id.progress);
		// The bar is created in code, starts at 0, and fills its container's width at a height
		// taken from activity_margin_80.
		progressBar = new MarketProgressBar(getActivity());
		progressBar.setProgressBackgroundResource(R.drawable.widget_progress_boy_two_bg);
		progressBar.setInitialProgress(0);
		progressBar.setProgressResource(R.drawable.widget_progress_boy_two);
		// Lets the bar take on the row's pressed and selected states.
		progressBar.setDuplicateParentStateEnabled(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getActivity().getDimenPixelSize(
						R.dimen.activity_margin_80));
		progressLayout.addView(progressBar, params);
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (clickListener != null) {
					clickListener.onClick();
				}
			}
		});
		return rootView;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	@Override
	public void onShow() {

	}

	@Override
	public void initViews() {

	}

	/**
	 * Called for a tap on the row; no view is passed.
	 */
	public static abstract interface ClickListener {
		public abstract void onClick();
	}
}
