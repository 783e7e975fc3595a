/*
 * Base list-item holder that loads one icon per item through ImageLoader4 and puts it into
 * iconView. onShow cancels the request for the previous key, clears the icon, takes a key from the
 * banner's type and asks the loader to display it. The loader reaches back through the
 * ImageCallback methods: needsLoad filters stale keys, getErrorDrawable returns a small cached
 * drawable, getLoadingDrawable fetches one, and showDrawable caches and shows the result.
 * loadingFlag ties these together: set when a cached copy is found for the current key, it makes
 * the next showDrawable skip the animation and is then cleared. Subclasses turn image loading off
 * by overriding shouldShowImage.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.priravan.market.model.BannerActionInfo;
import com.priravan.market.model.BannerChinesizationInfo;
import com.priravan.market.model.BannerGiftInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerNewInfo;
import com.priravan.market.model.BannerSelectionInfo;
import com.priravan.market.model.BannerSpecialSubjectInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;

public class AsyncIconHolder<Data> extends BaseItem<Data> implements ImageLoader4.ImageCallback
{
    /**
     * Obtained from ImageLoader4.getInstance at construction; every display and cancel goes
     * through it, keyed by currentKey.
     */
    private ImageLoader4 imageLoader;

    public interface Callback
    {
    }

    /** 控制器 */
    protected Callback       listener;

    /** 当前处理的Key */
    protected Object         currentKey;

    /** 当前加载key的标记 */
    protected boolean        loadingFlag;

    /** 图像视图 */
    protected IconView      iconView;

    /**
     * Convenience constructor with no parent adapter and no list-foot role.
     */
    public AsyncIconHolder(MarketBaseActivity activity, Data data)
    {
        this(activity, data, null, false);
    }

    public AsyncIconHolder(MarketBaseActivity activity, Data data, ListItemController parentAdapter, boolean isListFootAdapter)
    {
        super(activity, data, parentAdapter, isListFootAdapter);
        imageLoader = ImageLoader4.getInstance(activity);
    }

    public void setListener(Callback listener)
    {
        this.listener = listener;
    }

    /**
     * 取得KEY
     */
    private Object getKey()
    {
        if (getData() == null)
        {
            return null;
        }
        // The type code picks which cast gives the key; the data must be the class that matches
        // its code. Banner types 13 to 18 use their head icon URL as the key; unknown codes give no
        // key, so nothing loads.
        switch (((BannerInfo)getData()).getType())
        {
            case 13:
            {
                return ((BannerNewInfo)getData()).getHeadIconUrl();
            }
            case 14:
            {
                return ((BannerChinesizationInfo)getData()).getHeadIconUrl();
            }
            case 15:
            {
                return ((BannerSpecialSubjectInfo)getData()).getHeadIconUrl();
            }
            case 16:
            {
                return ((BannerGiftInfo)getData()).getHeadIconUrl();
            }
            case 17:
            {
                return ((BannerActionInfo)getData()).getHeadIconUrl();
            }
            case 18:
            {
                return ((BannerSelectionInfo)getData()).getHeadIconUrl();
            }
            default:
            {
                return null;
            }
        }
    }
    
    @Override
    public boolean needsLoad(Object key)
    {
        // Only the key of the current data counts, so a late request from a recycled row gets
        // false; shouldShowImage can still refuse.
        if (key == null)
        {
            return false;
        }
        if (key.equals(getKey()))
        {
            return shouldShowImage();
        }
        return false;
    }

    protected void markLoaded(Object key, Drawable drawableStatus)
    {
        if (key == null || drawableStatus == null)
        {
            return;
        }
        // Marks only the current key, and ignores a null key or drawable.
        if (key.equals(getKey()) && !loadingFlag)
        {
            loadingFlag = true;
        }
    }
    
    @Override
    public Drawable getLoadingDrawable(Object key)
    {
        if (key == null)
        {
            return null;
        }
        // Cache entries are named by the key's hashCode as text. A local icon is tried first, then
        // the URL with the same cache name, which needs the key to be a String.
        String cacheKey = String.valueOf(key.hashCode());
        Drawable drawable = ImageLoader4.loadIcon(getActivity(), cacheKey, false);
        if (drawable == null)
        {
            drawable = ImageLoader4.loadUrlDrawable(getActivity(), cacheKey, (String)key, false);
        }
        return drawable;
    }

    @Override
    public void showDrawable(Object key, Drawable d)
    {
        if (key == null)
        {
            return;
        }
        // Results for any key other than the current one are dropped, so a late image cannot land
        // on a reused row.
        if (key.equals(getKey()))
        {
            DrawableCache.putSmallDrawable(key, d);
            DrawableCache.recycleSmallDrawable(d);
            // 如果是同步请求，展现图片时不使用动画
            if (loadingFlag)
            {
                showImage(d, false);
                loadingFlag = false;
            }
            else
            {
                showImage(d, true);
            }
        }
    }

    /**
     * 显示图片
     * 
     * @param img 需要显示的图片
     */
    private void showImage(Drawable img, boolean anim)
    {
        // iconView is null unless a subclass sets it, and then nothing is shown.
        if (iconView == null)
        {
            return;
        }
        iconView.setContentDrawable(img, anim);
    }

    @Override
    public Drawable getErrorDrawable(Object key)
    {
        if (key == null)
        {
            return null;
        }

        // Returns the small cached drawable for this key, if any, and marks the key loaded so its
        // showDrawable does not animate.
        Drawable drawable = DrawableCache.getSmallDrawable(key);
        if (key != null && drawable != null)
        {
            markLoaded(key, drawable);
        }
        return drawable;
    }

    /**
     * 显示Item
     */
    public void onShow()
    {
        // The order matters: cancel the old key, reset the flag and clear the image before the new
        // load. Clearing first keeps a recycled row from showing the previous item's icon while it
        // loads.
        imageLoader.cancel(currentKey, this);
        loadingFlag = false;
        // 清空当前图片
        showImage(null, false);
        currentKey = getKey();
        imageLoader.display(currentKey, this);
    }

    /**
     * Stops the pending load and resets the flag, but leaves currentKey and the shown image as
     * they are.
     */
    public void initViews()
    {
        loadingFlag = false;
        imageLoader.cancel(currentKey, this);
    }

    /**
     * 判断是否应该显示图片
     * 
     * @return true表示显示图片，false表示不显示
     */
    protected boolean shouldShowImage()
    {
        // Default allows images; GridBannerHolder ties this to a user setting.
        return true;
    }

    /**
     * 数据变化
     */
    public void onDataChanged()
    {

    }

}
