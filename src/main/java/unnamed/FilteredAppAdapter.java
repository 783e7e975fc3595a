/*
 * Feature list adapter that pages apps from a URL built from the tag given at construction,
 * labelling each app with its install status and its size. A filter change sets a one-shot flag,
 * so the next page request appends a suffix to that URL and the request after it uses the bare tag
 * again. Padding, banner span, header span and feature type values are fixed constants chosen by
 * type.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class FilteredAppAdapter extends FeatureListAdapter2 {
	private boolean filterChanged;
	private String filterTag;

	public FilteredAppAdapter(MarketBaseActivity activity, List<? extends AppInfo> list,
			List<AppBaseInfo2> banners, ListView listView, PageGroup group, String tag,
			OnlineGameListRequest request) {
		super(activity, list, banners, listView, group, request);
		filterChanged = false;
		filterTag = tag;
		setRefreshEnabled(true);
	}

	@Override
	protected void onFilterChanged() {
		filterChanged = true;
		super.onFilterChanged();
	}

	@Override
	protected ProtocolRequest loadPage(List items, List items2, int index, int limit) {
		return loadFiltered(items, items2, index, limit);
	}

	@Override
	protected CharSequence buildItemLabel(int index, AppInfo info) {
		return AppManager.getStatusText(getActivity4(), info.getAppId(), info.getOfficialIconUrl(),
				info.getPackageName(), info.getVersionCode());
	}

	@Override
	protected CharSequence getItemDescription(int index, AppInfo info) {
		return info.getSizeText() + getActivity4().getThemeString(2131558935);
	}

	protected BannerListRequest loadFiltered(List<AppInfo> items, List<AppBaseInfo2> banners,
			int index, int limit) {
		// A new request is built on every page load. The request passed to the constructor only
		// goes to the superclass.
		OnlineGameListRequest request = new OnlineGameListRequest(getActivity4());
		// This consumes the flag, so only the first page built after onFilterChanged gets the
		// suffix.
		if (filterChanged) {
			request.setUrl(filterTag + ",4980741");
			filterChanged = false;
		} else {
			request.setUrl(filterTag);
		}
		return (BannerListRequest) request.setPageParams(index, limit, "").loadItems(items, banners);
	}

	@Override
	public int getPadding() {
		return 4980748;
	}

	@Override
	protected int getTopIndex() {
		return 4980737;
	}

	@Override
	public int getBannerSpan(int position, int type) {
		switch (type) {
		case 0:
			return 4980742;
		case 1:
			return 4980743;
		case 2:
			return 4980744;
		case 3:
			return 4980745;
		case 4:
			return 4980746;
		default:
			// Banner types outside 0–4 use the superclass span.
			return super.getBannerSpan(position, type);
		}
	}

	@Override
	public int getExtraCount() {
		return 4980742;
	}

	@Override
	protected int getFeatureType(int type) {
		switch (type) {
		case 0:
			return 4980738;
		case 5:
			return 4980739;
		case 8:
			return 4980740;
		}
		return 0;
	}

	@Override
	public int getHeaderSpan(int position) {
		return 4980747;
	}
}
