/*
 * Supplies screenshot entries to an Android adapter view from parallel arrays indexed by position:
 * thumbnail URLs, which also set the count, large picture paths, titles and summaries. getView
 * reuses a ScreenshotItemView kept as the tag of a recycled view, or builds a new one, then
 * refreshes it. Each view is also stored in a map under its data key the first time that key is
 * seen.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.HashMap;
import java.util.Map;

public class ScreenshotAdapter extends
		BaseAdapter {


	private MarketBaseActivity activity;
	private String[] originUrls;
	/**
	 * Keyed by each view's getData3 value; the first view stored for a key stays, and later views
	 * with the same key are not put in.
	 */
	private Map<String, ScreenshotItemView> viewCache;

	private String[] titles;
	private String[] summaries;
	private String[] paths;
	public ScreenshotAdapter(MarketBaseActivity activity, String[] titles, String[] summaries, String[] smallpics,
			String[] bigpics) {
		this.activity = activity;
		this.titles = titles;
		this.summaries = summaries;
		this.originUrls = smallpics;
		this.paths = bigpics;
		this.viewCache = new HashMap<String, ScreenshotItemView>();
	}

	public int getCount() {
		// The count comes from the thumbnail array alone; titles and summaries are read with the
		// same positions.
		if (originUrls != null) {
			return originUrls.length;
		}
		return 0;
	}

	public Object getItem(int position) {
		if (originUrls != null) {
			if (position < originUrls.length) {
				return originUrls[position];
			}
		}
		return null;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		String thumbUrl = (String) getItem(position);
		String path;
		// A null or too-short paths array yields a null path and a log line instead of an
		// exception.
		try{
			path = paths[position];
		}catch(Exception e){
			path = null;
			Logger.e("[getview] postion in ScreenshotsWIFI error!!");
		}
		// A position with no thumbnail returns the recycled view unchanged, which may be null.
		if (thumbUrl == null) {
			return convertView;
		}
		
		ScreenshotItemView view;
		
		// Reuse needs the recycled view to carry a ScreenshotItemView tag; the new view stores
		// itself as its root view's tag so it can be found the same way next time.
		if (convertView == null || !(convertView.getTag() instanceof ScreenshotItemView)) {
			view = new ScreenshotItemView(activity,thumbUrl,path,titles[position],summaries[position]);
			view.updatePosition(position);
			view.getRootView().setTag(view);
		} else {
			view = (ScreenshotItemView) convertView.getTag();
			view.updatePosition(position);
			view.setTitle(titles[position]);
			view.setSummary(summaries[position]);
			view.setPath(path);
			view.setImageUrl(thumbUrl);
		}
		
		view.refresh();

		if (!viewCache.containsKey(view
				.getData3())) {
			viewCache.put(
					view.getData3(),
					view);
		}

		return view.getRootView();
	}

	public long getItemId(int position) {
		return (long) position;
	}

}
