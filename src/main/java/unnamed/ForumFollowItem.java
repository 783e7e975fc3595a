/*
 * Builds a vertical tile for one forum, holding an icon, title, post count and a follow button,
 * and loads the icon through the shared AppImageLoader. onShow cancels any pending load, clears
 * the icon and starts a new load keyed by getForumId; needsLoad, getLoadingDrawable,
 * getErrorDrawable and showDrawable implement the image callback for that key. firstLoad links
 * getErrorDrawable and showDrawable: once a cached drawable has been handed out, the next loaded
 * image appears without a fade. Tapping the tile opens forum details. Tapping the button follows
 * the forum, opens details when it is already followed, or sends an anonymous user to the account
 * screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;

public class ForumFollowItem
        extends AsyncIconHolder<ForumInfo>
        implements View.OnClickListener,
        AppImageLoader.ImageCallback, PreviewCommentManager.CommentChangeListener, PageRootView {

    private LinearLayout container;
    private IconView icon;
    private TextView nameView;
    private TextView postCountView;
    private TextView followButton;
    /**
     * True only during showImage's drawable change. The container reads it to filter layout
     * requests.
     */
    private boolean imageLoading = false;
    /**
     * Set when getErrorDrawable hands out a cached drawable, so the next showDrawable swaps in the
     * image without fading. onShow and that swap clear it.
     */
    private boolean firstLoad = false;
    private AppImageLoader imageLoader;

    /**
     * Views are built here, so getRootView returns a complete container at once. Title and post
     * count stay empty until updateViews runs.
     */
    public ForumFollowItem(MarketBaseActivity activity, ForumInfo info) {
        super(activity, info);
        imageLoader = AppImageLoader.getInstance(activity);
        createViews();
    }

    public void createViews() {
        container = new LinearLayout(getActivity()) {
            private boolean relayoutPending = false;

            @Override
            public void requestLayout() {
                // while an image is being set, only the first layout request passes
                if (!ForumFollowItem.this.imageLoading || !relayoutPending) {
                    // relayoutPending is set by the first request that passes and is never
                    // cleared. After that, any request made while imageLoading is true is dropped,
                    // and requests outside image setting always pass.
                    relayoutPending = true;
                    super.requestLayout();
                }
            }
        };

        // One spacing value serves as the icon's top margin and as the button's top and bottom
        // margins.
        final int verticalPadding = getActivity().getThemeDimenPixelSize(R.dimen.new_grid_list_item_image_space);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.new_control_button_bg));
        container.setOnClickListener(this);

        // icon
        icon = new IconView(getActivity());
        icon.setDefaultResource(R.drawable.default_apps_icon);

        int imgSize = getActivity().getThemeDimenPixelSize(R.dimen.bottom_recommend_list_cell_size);

        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(imgSize, imgSize);
        rl.topMargin = verticalPadding;
        container.addView(icon, rl);

        // name
        nameView = new TextView(getActivity());

        final int nameviewpadding = getActivity().getThemeDimenPixelSize(R.dimen.new_list_item_info_space);
        nameView.setPadding(nameviewpadding, 0, nameviewpadding, 0);
        // The size unit is pixels because the theme dimension has already been converted to
        // pixels.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimenPixelSize(R.dimen.new_list_item_sub_title_size));
        nameView.setTextColor(getActivity().getThemeColor(R.color.black));
        nameView.setGravity(Gravity.CENTER);
        // A single line with an end ellipsis keeps a long title from changing the tile's height.
        nameView.setLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = getActivity().dpToPx(6);
        container.addView(nameView, nameParams);

        // post count
        postCountView = new TextView(getActivity());
        postCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimenPixelSize(R.dimen.new_list_item_sub_title_size));
        postCountView.setTextColor(getActivity().getThemeColor(R.color.gray));
        postCountView.setLines(1);
        postCountView.setEllipsize(TextUtils.TruncateAt.END);
        postCountView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams heatvalueparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        heatvalueparams.topMargin = getActivity().dpToPx(6);
        container.addView(postCountView, heatvalueparams);

        // follow
        followButton = new TextView(getActivity());
        followButton.setText("关注");
        followButton.setGravity(Gravity.CENTER);
        followButton.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.list_item_circular_button_bg_selector));
        followButton.setTextColor(getActivity().getThemeColor(R.color.white));
        followButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(R.dimen.parameter_title_text_size));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                getActivity().getThemeDimenPixelSize(R.dimen.namelist_item_btn_width_large),
                getActivity().getThemeDimenPixelSize(R.dimen.new_inner_list_item_height));
        buttonParams.topMargin = verticalPadding;
        buttonParams.bottomMargin = verticalPadding;
        container.addView(followButton, buttonParams);
        // The button shares onClick with the container. With its own listener, a tap on it is
        // handled as a follow, not as a tile tap.
        followButton.setOnClickListener(this);
    }

    public void lockLayout() {
        imageLoading = true;
    }

    public void unlockLayout() {
        imageLoading = false;
    }

    public void setContainerVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param fade     whether the drawable should be shown in fading animation
     */
    public void showImage(final Drawable drawable, boolean fade) {
        // Without an icon view, the lock is not taken at all. Inside, the lock covers only the
        // synchronous set call.
        if (icon != null) {
            lockLayout();
            icon.setContentDrawable(drawable, fade);
            unlockLayout();
        }
    }


    public String getForumId() {
        // Returns the item's image URL, which serves as the loader key for cancel, display,
        // needsLoad and showDrawable. With no data bound, it returns an empty string.
        if (getData() != null) {
            return getData().getImgUrl();
        }
        return "";
    }

    @Override
    public View getRootView() {
        return container;
    }

    public void updateViews() {
        if (getData() == null) {
            return;
        }
        // Title and post number are trimmed before display, so a null value for either throws
        // here. The post count gets a literal suffix.
        nameView.setText(getData().getTitle().trim());

        postCountView.setText(getData().getPostNum().trim() + "帖数");
        updateFollowButton(getData().getForumId());


    }

    @Override
    public void initViews() {
        // Refreshes only the follow button, reading the followed state again from AppManager.
        updateFollowButton(getData().getForumId());
    }

    public void updateFollowButton(String forumId) {
        // Both branches set text, colour and background together, so each call fully overwrites
        // what the previous call set.
        if (AppManager.getInstance((Context) getActivity()).isForumFollowed(forumId)) {
            followButton.setTextColor(getActivity().getThemeColor(R.color.theme_color_1));
            followButton.setText(getActivity().getThemeString(R.string.forum_followed));
            followButton.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.list_item_circular_button_bg_cancel_selector));
        } else {
            followButton.setText(getActivity().getThemeString(R.string.forum_follow));
            followButton.setTextColor(getActivity().getThemeColor(R.color.white));
            followButton.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.button_selector));
        }
    }


    /**
     * Cancels first, so a pending load for the old request cannot land after the icon is cleared.
     * firstLoad is cleared before display, so the new load fades in unless a cached drawable is
     * handed out first.
     */
    @Override
    public void onShow() {
        // set icon to be empty
        imageLoader.cancel(getForumId(), this);
        showImage((Drawable) null, false);
        firstLoad = false;
        imageLoader.display(getForumId(), this);
    }

    @Override
    public void onHide() {
        // Stops any pending load for this tile's key when the tile is hidden.
        imageLoader.cancel(getForumId(), this);
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // canShowFollow returns true in this class, so this guard does not return null here.
        if (!canShowFollow()) {
            return null;
        }
        Drawable drawable = DrawableCache.getSmallDrawable(key);
        // A cached drawable marks firstLoad, so the real image that follows replaces it without a
        // fade.
        if (drawable != null && !firstLoad) {
            firstLoad = true;
        }
        return drawable;
    }

    @Override
    public boolean needsLoad(Object key) {
        // Only this tile's own key is loaded. Null or foreign keys are refused.
        if (key != null && key.equals(getForumId())) {

            return canShowFollow();
        }
        return false;
    }

    @Override
    public void showDrawable(Object key, Drawable drawable) {
        if (key != null && key.equals(getForumId())) {
            if (drawable != null) {
                // The loaded drawable is stored in the small-drawable cache under this key, the
                // same cache getErrorDrawable reads.
                DrawableCache.putSmallDrawable(key, drawable);
                DrawableCache.recycleSmallDrawable(drawable);
                // Example: onShow clears firstLoad, then getErrorDrawable finds a cached drawable
                // and sets it to true. This branch then shows the new image at once and clears the
                // flag. With nothing cached, the image fades in.
                if (firstLoad) {
                    showImage(drawable, false);
                    firstLoad = false;
                } else {
                    showImage(drawable, true);
                }
            }
        }
    }

    @Override
    public Drawable getLoadingDrawable(Object key) {
        // The key must be a non-null String. Its decimal hash code names the local entry, and the
        // URL is fetched through the cached loader only when that lookup returns null.
        String keyStr = String.valueOf(key.hashCode());
        Drawable drawable = AppImageLoader.loadDrawable(getActivity(), keyStr, false, AppImageLoader.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
        if (drawable != null)
            return drawable;
        else {
            return AppImageLoader.loadUrlDrawableCached(getActivity(), keyStr, (String) key, false, AppImageLoader.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
        }
    }


    @Override
    public void onClick(View view) {
        // Clicks before data is bound are ignored.
        if (getData() == null) {
            return;
        }
        final ForumInfo info = getData();
        if (view == container) {
            // A tile tap is reported with its stats code before the details screen opens.
            StatsReporter.report(25165898L);
            openForumDetails(info);
        } else if (view == followButton) {
            onFollowClick();
        }
    }

    public void openForumDetails(final ForumInfo info) {
        final Intent intent = new Intent();
        intent.setClass(activity, ForumDetailsActivity.class);
        // The details screen receives the forum id as a string under FORUM_ID and the title under
        // FORUM_TITLE.
        intent.putExtra("FORUM_ID", "" + info.getForumId());
        intent.putExtra("FORUM_TITLE", info.getTitle());
        getActivity().startActivity(intent);
    }

    @Override
    public void onFollowClick() {
        if (getData() == null) {
            return;
        }
        // A user not logged in goes to the account screen with request code 26, and this item
        // registers for comment changes. Otherwise, following is toggled to opening the details
        // screen when already followed.
        if (AppPrefs.getInstance(getActivity()).isAnonymous()) {
            final Intent intentlogauth = new Intent(getActivity(), AccountTransactionsActivity.class);
            PreviewCommentManager.getInstance((Context) getActivity()).registerObserver(this);
            getActivity().startActivityForResult(intentlogauth, 26);
        } else {
            if (AppManager.getInstance((Context) getActivity()).isForumFollowed(getData().getForumId())) {
                StatsReporter.report(25165900L);
                openForumDetails(getData());
            } else {
                // follow forum
                StatsReporter.report(25165899L);
                AppManager.getInstance((Context) getActivity()).followForum(getActivity(), getData(),
                        StatsReporter.getPath(), new AppManager.ActionListener() {
                            @Override
                            public void onActionSuccess() {
                                // The button refresh is posted through the activity rather than
                                // run inside the callback. It reads the forum id again when it
                                // runs.
                                getActivity().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateFollowButton(getData().getForumId());
                                    }
                                });
                            }

                            @Override
                            public void onActionCancel() {
                            }
                        });
            }

        }
    }


    public boolean canShowFollow() {
        // Always true here, so needsLoad and getErrorDrawable never refuse on this check in this
        // class.
        return true;
    }
}
