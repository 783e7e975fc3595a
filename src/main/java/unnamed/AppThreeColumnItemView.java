/*
 * Shows a banner row whose header is a title line above three equal square image slots placed
 * left, centre and right. Each slot stacks an IconView, a GifImageView and a placeholder. onShow
 * binds the banner's position list to the slots and records, per index, the name, subtitle and url
 * keys under which images may arrive. showDrawable, needsLoad and getErrorDrawable map an incoming
 * image id back to its slot by searching those three arrays. flags and cachedFlags carry per-slot
 * state between those callbacks. An id that matches no slot is handled by AppItemView.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppThreeColumnItemView extends AppItemView {

    public AppThreeColumnItemView(MarketBaseActivity activity, AbsListView parent, SingleColumnsBanner data,
                                  boolean showIndexer, boolean showBar, ListItemController adapter) {
        super(activity, parent, data, showIndexer, showBar, adapter);
    }

    public AppThreeColumnItemView(MarketBaseActivity activity, AbsListView parent, SingleColumnsBanner data,
                                  ViewGroup.LayoutParams params, boolean showIndexer, boolean showBar,
                                  ListItemController adapter) {
        super(activity, parent, data, params, showIndexer, showBar, adapter);
    }

    @Override
    protected LinearLayout createHeaderLayout() {

        // The per-slot collections are created together with the views they index, so they exist
        // whenever the header does.
        icons = new ArrayList<>();
        gifViews = new ArrayList<>();
        names = new SparseArray<>();
        subtitles = new SparseArray<>();
        urls = new SparseArray<>();
        flags = new SparseBooleanArray();
        cachedFlags = new SparseBooleanArray();

        LinearLayout h = new LinearLayout(activity);
        h.setOrientation(LinearLayout.VERTICAL);
        int padding = getActivity().getDimenPixelSize(2131165346);
        h.setPadding(padding, 0, padding, 0);

        RelativeLayout titleContainer = new RelativeLayout(getActivity());

        int titleHeight = getActivity().getDimenPixelSize(2131165350);
        h.addView(titleContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));

        titleText = new TextView(getActivity());
        titleText.setId(R.id.title);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165652));
        titleText.setTextColor(getActivity().getThemeColor(2131099859));

        titleText.setSingleLine();
        titleText.setGravity(Gravity.BOTTOM);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        titleContainer.addView(titleText, rp);


        RelativeLayout mainContent = new RelativeLayout(getActivity());
        h.addView(mainContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Exactly three slots are built. icons and gifViews are filled in slot order, so a list
        // index equals its slot index.
        for (int idx = 0; idx < 3; ++idx) {
            // 图标
            RelativeLayout iconContainer = new RelativeLayout(getActivity());
            IconView icon = new IconView(getActivity());
            icon.setFlag(16, false);
            icon.setDefaultResource(2131231293);
            icon.setBackgroundResource(2131230963);

            icons.add(icon);
            RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            iconContainer.addView(icon, fillParams);

            GifImageView subIcon = new GifImageView(getActivity());
            gifViews.add(subIcon);
            iconContainer.addView(subIcon, fillParams);
            ImageView errorView = createPlaceholder();
            iconContainer.addView(errorView, fillParams);

            // Every slot has the same size. The switch pins slot 0 left, slot 1 centred and slot 2
            // right, so the leftover width is split into two gaps between them.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(computeItemWidth(), computeItemHeight());
            switch (idx) {
                case 0:
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 1:
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    break;
                case 2:
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                default:
                    break;
            }

            mainContent.addView(iconContainer, params);
        }

        return h;
    }

    public int computeItemHeight() {
        // Slots are square.
        return computeItemWidth();

    }

    public int getItemPadding() {
        return getActivity().getThemeDimenPixelSize(2131165365);
    }

    public int computeItemWidth() {
        // Screen width minus two item paddings and two gaps, divided by three and rounded to the
        // nearest pixel. For example, 1080 - 2*30 - 2*15 = 990, and 990 / 3 + 0.5 truncates to
        // 330.
        return (int) ((getActivity().getScreenWidth() - getItemPadding() * 2 - getActivity().getThemeDimenPixelSize(
                2131165641) * 2) / 3.0f + 0.5f);
    }

    @Override
    public void resumeGif() {
        super.resumeGif();
        // After the base class resumes its own GIF, each slot's GIF view is passed to
        // syncGifPaused with the row's controller.
        Iterator i = gifViews.iterator();
        while (i.hasNext()) {
            GifImageView gv = (GifImageView) i.next();
            syncGifPaused(getParent2(), gv);
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        // 重新绑定图片
        List<PositionInfo> dataList = ((SingleColumnsBanner) getData3()).getDataList();
        if (dataList == null || dataList.size() == 0) return;

        for (int i = 0; i < dataList.size(); ++i) {
            PositionInfo item = dataList.get(i);

            // The keys stored at this index by the previous binding are unregistered first, so
            // loads for the old images no longer reach this slot.
            if (i < names.size())
                imageRegistry.unregister(names.get(i), this);
            if (i < subtitles.size())
                imageRegistry.unregister(subtitles.get(i), this);
            if (i < urls.size())
                imageRegistry.unregister(urls.get(i), this);

            // The item's subtitle becomes the name key and getTitle16 the subtitle key; these two
            // are registered together as a pair.
            String name = item.getSubtitle();
            String subtitle = item.getTitle16();
            String url = item.getUrl();
            if (ImageUtils.isNotBlank(url)) {
                imageRegistry.unregister(url, this);
            }

            // The slot is first bound with a null drawable and its flag cleared before the new
            // keys are stored.
            bindIcon(icons.get(i), gifViews.get(i), null, false, url, getParent2(),isPicLoadAllowed());
            flags.put(i, false);
            names.put(i, name);
            subtitles.put(i, subtitle);
            urls.put(i, url);

            // The name-and-subtitle pair is registered only when the url is blank or no GIF movie
            // is cached for it. A slot whose GIF is already cached waits only on its url key.
            if (!ImageUtils.isNotBlank(url) || DrawableCache.getMovie(url) == null) {
                imageRegistry.register(name, subtitle, this);
            }


            if (ImageUtils.isNotBlank(url)) {
                // cachedFlags records whether the GIF was already cached when the slot was bound.
                cachedFlags.put(i, DrawableCache.getMovie(url) != null);
            } else {
                cachedFlags.put(i, false);
            }

            // The url is registered in every case, even when it is blank.
            imageRegistry.register(url, this);

        }
    }

    /**
     * Looks up keys 0 to size-1, which works because onShow stores entries at consecutive indices
     * from 0. Returns the first matching slot, or -1 for a blank id or an empty holder.
     */
    private int indexOf(String id, SparseArray<String> holder) {
        if (StringUtils.isBlank(id) || holder == null || holder.size() == 0)
            return -1;

        for (int i = 0; i < holder.size(); ++i) {
            String t = holder.get(i);
            if (t != null && id.equals(t))
                return i;
        }
        return -1;
    }

    @Override
    public void showDrawable(Object id, Drawable d) {
        super.showDrawable(id, d);

        // The id is matched against names, then subtitles, then urls. The first match picks the
        // branch, so a string found in several arrays is handled as a name.
        int idx1 = indexOf(id.toString(), names);
        int idx2 = indexOf(id.toString(), subtitles);
        int idx3 = indexOf(id.toString(), urls);

        if (idx1 >= 0) {

            DrawableCache.putDrawable(id, d);
            DrawableCache.recycleDrawable(d);

            // A true flag means getErrorDrawable already handed out the cached copy for this slot,
            // so the image is bound with false and the flag is reset. Otherwise the image is bound
            // with true, and any pending banner is reported as shown.
            if (flags.get(idx1)) {
                bindIcon(icons.get(idx1), gifViews.get(idx1), d, false, urls.get(idx1), getParent2(),isPicLoadAllowed());
                flags.put(idx1, false);
            } else {
                bindIcon(icons.get(idx1), gifViews.get(idx1), d, true, urls.get(idx1), getParent2(),isPicLoadAllowed());
                if (hasPendingBanner()) {
                    notifyBannerShown();
                }
            }
        } else if (idx2 >= 0) {

            DrawableCache.putDrawable(id, d);
            DrawableCache.recycleDrawable(d);

            if (flags.get(idx2)) {
                bindIcon(icons.get(idx2), gifViews.get(idx2), d, false, urls.get(idx2), getParent2(),isPicLoadAllowed());
                flags.put(idx2, false);
            } else {
                bindIcon(icons.get(idx2), gifViews.get(idx2), d, true, urls.get(idx2), getParent2(),isPicLoadAllowed());
                if (hasPendingBanner()) {
                    notifyBannerShown();
                }
            }
        } else if (DrawableCache.getMovie(urls.get(idx3)) != null) {
            bindIcon(icons.get(idx3), gifViews.get(idx3), d, false, urls.get(idx3), getParent2(),isPicLoadAllowed());

            if (!cachedFlags.get(idx3) && hasPendingBanner()) {
                notifyBannerShown();
            }
            cachedFlags.put(idx3, false);
        }
    }

    @Override
    public boolean needsLoad(Object id) {
        int idx1 = indexOf(id.toString(), names);
        int idx2 = indexOf(id.toString(), subtitles);
        int idx3 = indexOf(id.toString(), urls);

        // Images for any slot load only when canShowAd allows it: picture loading must be on and
        // the controller, if there is one, must be ready.
        if (idx1 >= 0 || idx2 >= 0 || idx3 >= 0) {
            return canShowAd();
        } else {
            return super.needsLoad(id);
        }
    }

    @Override
    public Drawable getErrorDrawable(Object id) {
        int idx1 = indexOf(id.toString(), names);
        int idx2 = indexOf(id.toString(), subtitles);

        // For a name or subtitle id, the fallback is the cached drawable for that id, or null when
        // picture loading is off. Handing out a cached copy sets the slot's flag, so the next
        // showDrawable for that slot binds it with false.
        if (idx1 >= 0) {
            if (!isPicLoadAllowed()) return null;

            Drawable o = DrawableCache.getDrawable(id);
            if (o != null) {
                if (!flags.get(idx1)) {
                    flags.put(idx1, true);
                }
            }
            return o;
        } else if (idx2 >= 0) {
            if (!isPicLoadAllowed()) return null;

            Drawable o = DrawableCache.getDrawable(id);
            if (o != null) {
                if (!flags.get(idx2)) {
                    flags.put(idx2, true);
                }
            }
            return o;
        } else {
            return super.getErrorDrawable(id);
        }
    }

    /**
     * Per-slot keys, indexed by position in the banner's data list, which indexOf searches to map
     * an image id back to its slot.
     */
    private SparseArray<String> names, subtitles, urls;
    /**
     * flags marks slots whose cached static image was returned by getErrorDrawable. cachedFlags
     * marks slots whose GIF was already cached when onShow bound them.
     */
    private SparseBooleanArray flags, cachedFlags;
    /**
     * Both lists are filled in slot order by createHeaderLayout.
     */
    private List<IconView> icons;
    private List<GifImageView> gifViews;
}
