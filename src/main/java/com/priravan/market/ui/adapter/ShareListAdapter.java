/*
 * Turns a list of AppShareInfo share targets into grid or list rows, each showing an icon with a
 * single-line, centered name under it. getView reuses the ViewHolder kept in the recycled view's
 * tag, or builds a new one, and then setupHolder chooses the icon. With icons turned off in
 * settings the row gets the default app icon. Otherwise an uninstalled target gets its "none"
 * variant and an installed one gets its type drawable, each under a shade overlay. ViewHolder also
 * serves as the async loader's callback, keyed by the row's icon URL and backed by the memory icon
 * cache.
 */
package com.priravan.market.ui.adapter;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppShareInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.widget.IconView;

import java.util.Vector;

/**
 * Wraps the caller's Vector directly, so changes the caller makes to it show up after the next
 * notify.
 */
public class ShareListAdapter extends BaseAdapter {
    private MarketBaseActivity mActivity;
    private Vector<AppShareInfo> mShares;

    public ShareListAdapter(MarketBaseActivity activity, Vector<AppShareInfo> shares) {
        mActivity = activity;
        mShares = shares;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return null == mShares ? 0 : mShares.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing.
        if (null != mShares && position < mShares.size()) {
            return mShares.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppShareInfo share = mShares.get(position);
        ViewHolder holder = null;
        // A convertView is reused only when its tag is a ViewHolder; any other recycled view is
        // dropped and a new holder is built.
        if (null != convertView && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
            // A reused holder is given the new position and data before setupHolder, because the
            // holder keeps the item from its previous row.
            holder.setPosition(position);
            holder.setData(share);
        } else {
            holder = new ViewHolder(mActivity, share);
            holder.setPosition(position);
            // The tag is what lets the branch above find this holder again when the view is
            // recycled.
            holder.getRootView().setTag(holder);
        }
        setupHolder(holder, share);
        return holder.getRootView();
    }
    
    /**
     * The name is always set, and the icon is then chosen in three steps: settings, then installed
     * state, then app type.
     */
    private void setupHolder(ViewHolder holder, AppShareInfo app) {
        holder.setName(app.getName());
        boolean isShowIcon = SettingsManager.getInstance(mActivity).isShowIcon();
        // With icons turned off, setImage puts the default icon in the foreground only, with no
        // shade.
        if (!isShowIcon) {
            holder.setImage(mActivity.getThemeDrawable(R.drawable.ic_app_default));
        } else {
            boolean installed = app.isInstalled();
            if (!installed) {
            	// The holder picks the greyed "none" drawable for each known type; type 0 and
            	// unknown types fall back to the default icon.
            	holder.setUninstallImage(app.getAppType());
            } else {
                // app type: 0 sms, 1 weibo, 2 qzone, 3 weixin friend, 4 weixin circle, 6 qq
                switch (app.getAppType()) {
                case 0:
                    holder.setImageShade(mActivity.getResDrawable(R.drawable.share_sms));
                    break;
                case 1:
                    holder.setImageShade(mActivity.getResDrawable(R.drawable.share_weibo));
                    break;
                case 2:
                    holder.setImageShade(mActivity.getResDrawable(R.drawable.share_qzone));
                    break;
                case 3:
                    holder.setImageShade(mActivity.getResDrawable(R.drawable.share_weixin_friend));
                    break;
                case 4:
                    holder.setImageShade(mActivity.getResDrawable(R.drawable.share_weixin_circle));
                    break;
                case 6:
                    holder.setImageShade(mActivity.getResDrawable(R.drawable.share_qq));
                    break;
                // For an installed target of an unlisted type the icon views are not touched, so a
                // recycled row keeps the image it showed before.
                default:
                    break;
                }
            }
        }
    }
    

    /**
     * The row view, icon and text are built in code rather than inflated from a layout, and the
     * holder is also the async image callback for its row's icon URL.
     */
    class ViewHolder extends BaseHolder<AppShareInfo> implements ImageItem, AsyncImageLoader.ImageLoader {
        protected AsyncImageLoader mLoader;
		private IconView iv;
        private TextView tv;
        protected RelativeLayout mRootView;
        /**
         * The key of the most recent load request, kept so that the next loadImages or
         * cancelLoadImages cancels that request even after the holder's data has changed.
         */
        protected Object mImageKey;

        public ViewHolder(MarketBaseActivity activity, AppShareInfo data) {
            super(activity, data);
            mLoader = AsyncImageLoader.getInstance(activity);
            initViews();
        }

        private void initViews() {
            // The icon is placed first and given an id so the text's BELOW rule can point at it.
            mRootView = new RelativeLayout(mActivity);

            iv = new IconView(mActivity);
            iv.setId(R.id.share_icon);
            iv.setDefaultResource(R.drawable.ic_app_default);

            tv = new TextView(mActivity);
            int textSize = mActivity
                    .getThemeDimensionPixel(R.dimen.dlg_share_list_item_text_size);
            // The theme dimension is already in pixels, so it is applied in PX units to avoid
            // scaling it again.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            Typeface font = Typeface.DEFAULT;
            tv.setTypeface(font);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            int color = mActivity.getThemeColor(R.color.dlg_share_list_item_text_color);
            tv.setTextColor(color);
            tv.setLines(1);
            tv.setGravity(Gravity.CENTER);
            tv.setId(R.id.share_text);

            int iconSide = mActivity.getThemeDimensionPixel(R.dimen.share_icon_side);
            // A square of the theme's icon side, centered horizontally.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSide, iconSide);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mRootView.addView(iv, lp);

            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, iv.getId());
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            int topMargin = mActivity
                    .getThemeDimensionPixel(R.dimen.dlg_share_list_item_text_margin_top);
            lp.topMargin = topMargin;
            mRootView.addView(tv, lp);
            
            // The root gets AbsListView.LayoutParams because the adapter returns it as a direct
            // child of a list: full width, theme-defined height.
            int height = mActivity.getThemeDimensionPixel(R.dimen.dlg_share_list_item_height);
            android.widget.AbsListView.LayoutParams rootLps = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, height);
            mRootView.setLayoutParams(rootLps);
        }

        @Override
        public View getRootView() {
            return mRootView;
        }

        public void setImage(Drawable drawable) {
            setImageVisibility(true);
            iv.setForegroundDrawable(drawable, false);
            
        }
        
        /**
         * The type icon goes in the background and the shade drawable is laid over it as the
         * foreground, without a fade.
         */
        public void setImageShade(Drawable drawable) {
            setImageVisibility(true);

            iv.setBackgroundDrawable(drawable);
            iv.setForegroundDrawable(mActivity.getResDrawable(R.drawable.bg_share_shade), false);
        }

        public void setImage(Drawable drawable, boolean fadeIn) {
            setImageVisibility(true);

            iv.setForegroundDrawable(drawable, fadeIn);
        }

        /**
         * false means INVISIBLE rather than GONE, so the icon keeps its space and the text below
         * it does not shift.
         */
        public void setImageVisibility(boolean visibility) {
        	if (visibility) {
        		iv.setVisibility(View.VISIBLE);
        	} else {
        		iv.setVisibility(View.INVISIBLE);
        	}
        }

        public void setName(CharSequence name) {
            tv.setText(name);
        }

        public void setNameColor(int color) {
            tv.setTextColor(color);
        }

        @Override
        public Drawable getCachedImage(Object key) {
            // The memory cache is read only while shouldDisplayImages allows it; otherwise null
            // makes the loader treat the image as not cached.
            if (!shouldDisplayImages()) {
                return null;
            }
            return ImageMemCache.getIcon(key);
        }

        @Override
        public Drawable loadInBackground(Object key) {
        	// The local file name is the decimal hash code of the key, for example the URL's
        	// String.hashCode as text. A download is tried only when no local copy loads.
        	String url = key.hashCode()+"";
        	Drawable d = AsyncImageLoader.loadLocalImage(getActivity(), url,
                    true, AsyncImageLoader.EImageLoaderType.ICON_SHARE_IMAGELOAD);
            if(null != d){
            	return d;
            }
            
            // The key is cast to String and used as the download URL, matching getImageKey, which
            // returns the icon URL.
            return AsyncImageLoader.downloadImage(getActivity(), url, (String)key,
                    true, AsyncImageLoader.EImageLoaderType.ICON_SHARE_IMAGELOAD);
        }

        @Override
        public boolean onLoadStart(Object key) {
            // A load starts only if the key still matches this holder's current data, so a row
            // recycled to another item skips stale requests.
            return key.equals(getImageKey()) ? shouldLoadImages() : false;
        }

        @Override
        public void onLoadComplete(Object key, Drawable d) {
            // The same key check drops results that arrive after the row has moved on. Matching
            // images are cached and kept before they are shown without a fade.
            if (key.equals(getImageKey())) {
                ImageMemCache.putIcon(key, d);
                ImageMemCache.keepIcon(d);
                setImage(d, false);
            }
        }
        
        @Override
        public void loadImages() {
            // The previous request is cancelled before the new key is stored and requested, so
            // each holder has at most the one request it issued last.
            mLoader.cancel(mImageKey, this);
            Object key = getImageKey();
            mImageKey = key;
            mLoader.load(key, this);
        }

        @Override
        public void cancelLoadImages() {
            mLoader.cancel(mImageKey, this);
        }

        protected Object getImageKey() {
            AppShareInfo info = (AppShareInfo) getData();
            return info.getIconUrl();
        }

        public boolean shouldDisplayImages() {
            return true;
        }

        public boolean shouldLoadImages() {
            return shouldDisplayImages();
        }

		/**
		 * Maps type codes 1–4 and 6 to their "none" drawables, and every other code, 0 included,
		 * to the default app icon, all under the shade.
		 */
		public void setUninstallImage(int type) {
			
			switch (type) {
			case 1:
				setImageShade(getActivity().getResDrawable(R.drawable.share_weibo_none));
				break;
			case 2:
				setImageShade(getActivity().getResDrawable(R.drawable.share_qzone_none));
				break;
			case 3:
				setImageShade(getActivity().getResDrawable(R.drawable.share_weixin_friend_none));
				break;
			case 4:
				setImageShade(getActivity().getResDrawable(R.drawable.share_weixin_circle_none));
				break;
			case 6:
				setImageShade(getActivity().getResDrawable(R.drawable.share_qq_none));
				break;
			default:
				setImageShade(getActivity().getResDrawable(R.drawable.ic_app_default));
				break;
			}
		}
    }
}
