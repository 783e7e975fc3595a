/*
 * Binds one installed app to a list row: the title, icon, size and subtitle views come from the
 * layout in createContentView, and the setTxt and setLocationIcon methods fill them in. The icon
 * is loaded through the BaseAppItemHolder image hooks, keyed by package name; onLoadStart clears
 * iconFromPackage, getCachedImage or loadInBackground may set it, and onLoadComplete reads it.
 * When size text is shown for an app with level -1 and no size yet, a PkgSizeObserver queries the
 * package size, stores it in the model and refreshes the adapter through the activity's post2. A
 * click on the operation view goes to the operation listener, and a click on an option layout goes
 * to optionListener with an index.
 */
package com.priravan.market.ui.holder;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.ReflectUtils;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.PackageSizeManager;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;

public class InstalledItemHolder extends BaseAppItemHolder<InstalledAppInfo>
        implements View.OnClickListener {

    public TextView titleView;
    private ImageView iconView;
    private TextView sizeView;
    private TextView subtitleView;

    private RelativeLayout firstOptionLayout;
    private RelativeLayout secondOptionLayout;
    private RelativeLayout thirdOptionLayout;
    private RelativeLayout fourthOptionLayout;
    private RelativeLayout fifthOptionLayout;

    private OptionClickListener optionListener;
    private OnOperationClickListener operationClickListener;

    /**
     * Views shown or hidden by position through refreshState and refreshFavoritesState; an index
     * past the end is ignored, so while the list is empty those calls do nothing.
     */
    private List<View> itemViews = new ArrayList<View>();

    /**
     * Shared by one icon load: true when the drawable came from the package or from the cache,
     * false when loadDefaultIcon supplied it; onLoadComplete reads it at the end.
     */
    private boolean iconFromPackage;

    public InstalledItemHolder(MarketBaseActivity activity,
            ImageListAdapter parent, InstalledAppInfo data) {
        super(activity, parent, data);
        // sizeView is non-null here only if createContentView already ran inside the super
        // constructor; this widens any layout params type, where createContentView touches only
        // RelativeLayout params.
        if (sizeView != null) {
            ViewGroup.LayoutParams params = sizeView.getLayoutParams();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    // ------------------------------------------------------------------------
    // data api
    // ------------------------------------------------------------------------

    public void setTxtTitle(CharSequence title) {
        // A null title leaves whatever text the view already shows.
        if (title != null) {
            blockLayoutRequest();
            titleView.setText(title);
            unblockLayoutRequest();
        }
    }

    public void setLocationIcon(Drawable icon) {
        if (icon != null) {
            blockLayoutRequest();
            iconView.setImageDrawable(icon);
            unblockLayoutRequest();
        }
    }

    public void setTxtLeftInfo(String sizeString) {
        if (sizeString != null) {
            blockLayoutRequest();
            sizeView.setText(sizeString);
            unblockLayoutRequest();

            // An app level of -1 with no size known yet triggers a size query; the observer
            // updates the model and refreshes the whole list, not just this row.
            InstalledAppInfo data = getData();
            // If the stored size is 0, for example when codeSize and dataSize both come back 0,
            // this test stays true and every later call starts another query.
            if (data.getAppLevel() == -1 && data.getAppSize() <= 0) {
                PackageSizeManager.getPkgSizeInfo(getActivity()
                                .getPackageManager(), data.getPackageName(),
                        new PkgSizeObserver(data));
            }
        }
    }

    public void setTxtCenterInfo(CharSequence text) {
        // subtitleView may be missing from the layout, so both the text and the view must be
        // non-null before anything changes.
        if (text != null && subtitleView != null) {
            blockLayoutRequest();
            subtitleView.setText(text);
            unblockLayoutRequest();
        }
    }

    @Override
    public void setOnOperationClickListener(OnOperationClickListener l) {
        operationClickListener = l;
    }

    public void refreshState(int index, boolean visible) {
        // Positions follow itemViews order; refreshFavoritesState relies on positions 2 and 3.
        if (index >= 0 && index < itemViews.size()) {
            View v = itemViews.get(index);
            if (v != null) {
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Shows the add-favourite option (index 2) or the remove-favourite option (index 3), whichever
     * fits the new state. Every caller passes false for the second flag, which changes nothing here.
     */
    public void refreshFavoritesState(boolean favorited, boolean unused) {
        refreshState(2, !favorited);
        refreshState(3, favorited);
    }

    @Override
    public Object getIconKey() {
        InstalledAppInfo data = getData();
        if (data != null) {
            // The package name is the icon key; with no bound data there is no key.
            return data.getPackageName();
        }

        return null;
    }

    @Override
    public Object getDecorKey() {
        // Installed rows use no decoration image and no animated icon.
        return null;
    }

    @Override
    public String getIconGifUrl() {
        return null;
    }

    // ------------------------------------------------------------------------
    // override
    // ------------------------------------------------------------------------
    @Override
    public View createContentView() {

        // The row content is looked up by a fixed resource id through findViewById2; if it is
        // absent, none of the view fields are set and null is returned.
        View container = findViewById2(2131427511);

        if (container != null) {
            titleView = (TextView) container
                    .findViewById(R.id.list_item_title);
            // A plain typeface, an end ellipsis and no fading edge, so a long title is cut with an
            // ellipsis instead of being faded out.
            titleView.setTypeface(Typeface.DEFAULT);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setHorizontalFadingEdgeEnabled(false);
            titleView.setFadingEdgeLength(0);

            iconView = (ImageView) container.findViewById(R.id.list_item_icon);
            subtitleView = (TextView) container
                    .findViewById(R.id.list_item_subtitle);
            sizeView = (TextView) container.findViewById(R.id.app_size_view);
            if (sizeView != null) {
                sizeView.setEllipsize(TextUtils.TruncateAt.END);
                ViewGroup.LayoutParams param = sizeView.getLayoutParams();
                // Only RelativeLayout params are widened here; the constructor widens any other
                // kind.
                if (param instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) param).width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }

        return container;
    }

    @Override
    public View createBodyBottomView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // The operation view is checked first, then each option layout maps to option index 0 to
        // 4; a click whose listener is unset does nothing.
        if (v == getOperationView()) {
            if (v == getOperationView() && operationClickListener != null) {
                operationClickListener.onOperationClick(this);
            }
        } else if (v == firstOptionLayout) {
            if (optionListener != null) {
                optionListener.onOptionClick(0, this);
            }
        } else if (v == secondOptionLayout) {
            if (optionListener != null) {
                optionListener.onOptionClick(1, this);
            }
        } else if (v == thirdOptionLayout) {
            if (optionListener != null) {
                optionListener.onOptionClick(2, this);
            }
        } else if (v == fourthOptionLayout) {
            if (optionListener != null) {
                optionListener.onOptionClick(3, this);
            }
        } else if (v == fifthOptionLayout) {
            if (optionListener != null) {
                optionListener.onOptionClick(4, this);
            }
        }
    }

    @Override
    public boolean onLoadStart(Object key) {
        // Reset before each load so that a flag left over from the previous key does not carry
        // into this one.
        iconFromPackage = false;
        return super.onLoadStart(key);
    }

    @Override
    public Drawable getCachedImage(Object key) {
        Drawable drawable = super.getCachedImage(key);
        if (drawable != null) {
            // A cache hit counts as a package icon, so onLoadComplete leaves its cache entry
            // alone.
            iconFromPackage = true;
        }

        return drawable;
    }

    @Override
    public Drawable loadInBackground(Object key) {
        PackageManager pm = getActivity().getPackageManager();
        ApplicationInfo info = getData().getApplicationInfo();
        // Without ApplicationInfo there is nothing to load the icon from, so the load returns
        // null.
        if (info == null) {
            return null;
        }

        // Loads the app's own icon resource through the PackageManager, passing the
        // ApplicationInfo it already holds.
        Drawable drawable = pm.getDrawable(info.packageName, info.icon, info);
        if (drawable != null) {
            iconFromPackage = true;
            return drawable;
        }

        iconFromPackage = false;
        // Fallback: ApplicationInfo.loadDefaultIcon(PackageManager) is called by reflection, and
        // the result is marked as not coming from the package.
        return ReflectUtils.invoke(Drawable.class,
                ApplicationInfo.class, "loadDefaultIcon",
                new Class[] { PackageManager.class }, info, new Object[] { pm },
                true);
    }

    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        super.onLoadComplete(key, drawable);
        // Runs after the base class has taken the drawable; only a fallback icon has its cache
        // entry removed by key, while package and cached icons stay.
        if (!iconFromPackage) {
            ImageMemCache.removeIcon(key);
        }
    }

    /**
     * Keeps the model object it was created for, so the result updates that object and not
     * whatever getData returns when the callback arrives.
     */
    class PkgSizeObserver extends IPackageStatsObserver.Stub {
        InstalledAppInfo mData;

        PkgSizeObserver(InstalledAppInfo data) {
            mData = data;
        }

        @Override
        public void onGetStatsCompleted(final PackageStats pStats, boolean arg1)
                throws RemoteException {
            if (pStats != null) {
                // The stats callback arrives on a binder thread, so the model update and the
                // adapter refresh are handed to the activity's post2.
                getActivity().post2(new Runnable() {

                    @Override
                    public void run() {
                        // The size counts code plus data and leaves out cache; for example,
                        // 12,000,000 code bytes and 3,000,000 data bytes store 15,000,000.
                        long size = pStats.codeSize + pStats.dataSize;
                        mData.setAppSize(size);
                        getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * which is the option index 0 to 4 of the clicked option layout, and who is the holder that
     * received the click.
     */
    public interface OptionClickListener {
        public void onOptionClick(int which, InstalledItemHolder who);
    }
}
