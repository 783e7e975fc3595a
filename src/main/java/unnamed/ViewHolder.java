/*
 * Holds an inflated list item and caches its child views by id. get builds a new holder when there
 * is no convertView and otherwise returns the one stored in the view's tag, which the constructor
 * sets. findView fills the SparseArray on first lookup, and the setters return this so calls can
 * be chained.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.util.ImageLoader;

public class ViewHolder {

	private int viewType;
	private final SparseArray<View> views;
	private View rootView;

	public ViewHolder(Context context, ViewGroup parent,
			int resid, int viewType) {
		this.viewType = viewType;

		this.views = new SparseArray<View>();
		rootView = LayoutInflater.from(context).inflate(resid, parent,
				false);
		rootView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int resid, int viewType) {
		if (convertView == null) {
			return new ViewHolder(context, parent, resid, viewType);
		}
		// On reuse, resid and viewType are ignored, so convertView must come from this class with
		// the same layout.
		return (ViewHolder) convertView.getTag();
	}

	public View getView() {
		return rootView;
	}

	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		// A null lookup is stored too, so a missing id is searched again on every call.
		if (view == null) {
			view = rootView.findViewById(viewId);
			views.put(viewId, view);
		}

		return (T) view;
	}

	public ViewHolder setText2(int viewId, String text) {
		TextView view = findView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource2(int viewId, int resId) {
		ImageView view = findView(viewId);
		view.setImageResource(resId);
		return this;
	}

	/**
	 * 加载网络图片
	 * @param w 图片的期望宽度
	 * @param h 图片的期望高度
	 */
	public ViewHolder setImage(int viewId, String url, int w, int h) {
		final ImageView iv = (ImageView) findView(viewId);

		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url, iv, w, h);

		return this;
	}
}
