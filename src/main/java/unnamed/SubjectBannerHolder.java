/*
 * Builds one list row for a subject banner and keeps it in step with its SubjectInfoNew data and
 * an asynchronous image load. The view tree is built once in the constructor: a top bar with a
 * title and a "查看" label, a banner image sized from the screen's short side, and a footer with two
 * stat texts and a like counter. bindData fills the texts. onShow starts an image load whose
 * callbacks (needsLoad, getLoadingDrawable, getErrorDrawable, showDrawable) share the currentKey
 * and loadingImage state. A click on the like icon or count raises the count locally, records it,
 * plays a "+1" animation and sends a request on a background executor.
 */
package unnamed;

import android.widget.Toast;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

public class SubjectBannerHolder extends BaseItem<SubjectInfoNew>
        implements View.OnClickListener, ImageCallback, ItemView {

    private AbsListView listView;
    private AdapterHost host;
    private MarketBaseActivity activity;

    private RelativeLayout container;
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout actionBar;
    private TextView viewButton;
    private TextView titleView;
    private ImageFrame imageFrame;

    private RelativeLayout footerLayout;
    private TextView leftStatView;
    private TextView rightStatView;
    private ImageView likeIcon;
    private TextView likeCountView;
    private TextView plusOneView;

    private ImageLoader imageLoader;
    /**
     * Banner key of the load most recently started by onShow. needsLoad accepts only this key, and
     * onShow and initViews cancel it before anything else.
     */
    private Object currentKey;
    /**
     * True only between beginBinding and endBinding. While it is set, and after the container's
     * first layout, the container drops requestLayout calls.
     */
    private boolean bindingLocked = false;
    /**
     * Set when getErrorDrawable finds a cached small drawable. It is reset by onShow and at the
     * end of every showDrawable call, and it decides whether showDrawable rebinds and what it
     * passes as setImage's second argument.
     */
    private boolean loadingImage;

    /**
     * The fields must be assigned before createViews runs, because createViews reads activity and
     * updateLayoutSize returns early while listView is null.
     */
    public SubjectBannerHolder(MarketBaseActivity activity, SubjectInfoNew data, AbsListView absListView, AdapterHost host) {
        super(activity, data, host);
        this.host = host;
        this.listView = absListView;
        this.imageLoader = ImageLoader.getInstance(activity);
        this.activity = activity;
        createViews();
    }

    /**
     * Builds the container and every child view. The layoutParams field is replaced with a new
     * object before each child is configured, so children added earlier keep their own params.
     */
    private void createViews() {
        // Once laid out, layout requests are skipped while text is being bound.
        container = new RelativeLayout(this.activity) {
            private boolean laidOut;
            {
                this.laidOut = false;
            }

            @Override
            public void requestLayout() {
                if(!this.laidOut || !bindingLocked) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // laidOut is set before super.onLayout, so layout requests made during this first
                // pass are already filtered by bindingLocked.
                this.laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        int paddingHorizontal = this.getActivity().getDimenPixelSize(2131165337);
        container.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        actionBar = new RelativeLayout(activity);
        actionBar.setId(R.id.banner_action);
        actionBar.setBackgroundColor(0xffffffff);
        // The top bar has a fixed height of 36 dp. It gets an id so the image can be placed below
        // it.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dpToPx(36.0f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(actionBar, layoutParams);
        viewButton = new TextView(activity);
        viewButton.setId(R.id.kv_button);
        viewButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165648));
        viewButton.setTextColor(activity.getThemeColor(0x7f060042));
        viewButton.setSingleLine();
        viewButton.setEllipsize(TruncateAt.END);
        viewButton.setText("查看");
        viewButton.setGravity(Gravity.CENTER);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        actionBar.addView(viewButton, layoutParams);
        titleView = new TextView(activity);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166027));
        titleView.setTextColor(activity.getThemeColor(0x7f060041));
        titleView.setSingleLine();
        titleView.setEllipsize(TruncateAt.END);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.LEFT_OF, viewButton.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        actionBar.addView(titleView, layoutParams);
        // The banner width is the screen short side minus the padding on both sides. For example,
        // a 1080 px short side with 24 px padding gives 1032 px, and the height is (int)(1032 *
        // 0.3377193f) = 348 px.
        int shortSide = AppSessionState.getInstance().screenShortSide - paddingHorizontal * 2;
        imageFrame = new ImageFrame(activity);
        imageFrame.setId(R.id.banner_image);
        layoutParams = new RelativeLayout.LayoutParams(shortSide, (int)(((float) shortSide) * 0.3377193f));
        layoutParams.addRule(RelativeLayout.BELOW, actionBar.getId());
        container.addView(imageFrame, layoutParams);
        // The placeholder reuses the image's params object, so it covers the same box below the
        // top bar and draws above imageFrame because it is added later.
        container.addView(this.createPlaceholder(), layoutParams);
        footerLayout = new RelativeLayout(activity);
        footerLayout.setBackgroundColor(0xffffffff);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dpToPx(36.0f));
        // The footer is anchored to the image by id, so it sits directly under the banner.
        layoutParams.addRule(RelativeLayout.BELOW, imageFrame.getId());
        container.addView(footerLayout, layoutParams);
        ImageView leftIcon = new ImageView(activity);
        // Fixed ids 100 to 103 are used only as anchors for the RIGHT_OF and LEFT_OF rules inside
        // footerLayout.
        leftIcon.setId(100);
        leftIcon.setBackgroundDrawable(activity.getThemeDrawable(0x7f080268));
        int iconSize = activity.dpToPx(15.0f);
        layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        footerLayout.addView(leftIcon, layoutParams);
        leftStatView = new TextView(activity);
        leftStatView.setId(R.id.banner_name);
        leftStatView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165313));
        leftStatView.setTextColor(activity.getThemeColor(0x7f060043));
        leftStatView.setSingleLine();
        leftStatView.setEllipsize(TruncateAt.END);
        leftStatView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Each stat text gets a third of the banner width after subtracting the padding again.
        // With 1032 px and 24 px padding that is (1032 - 48) / 3 = 328 px.
        int textWidth = (shortSide - paddingHorizontal * 2) / 3;
        layoutParams = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, leftIcon.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = activity.dpToPx(4.0f);
        footerLayout.addView(leftStatView, layoutParams);
        ImageView rightIcon = new ImageView(activity);
        rightIcon.setId(101);
        rightIcon.setBackgroundDrawable(activity.getThemeDrawable(0x7f08027b));
        layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, leftStatView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        footerLayout.addView(rightIcon, layoutParams);
        rightStatView = new TextView(activity);
        rightStatView.setId(R.id.banner_stat);
        rightStatView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165313));
        rightStatView.setTextColor(activity.getThemeColor(0x7f060043));
        rightStatView.setSingleLine();
        rightStatView.setEllipsize(TruncateAt.END);
        layoutParams = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, rightIcon.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = activity.dpToPx(4.0f);
        footerLayout.addView(rightStatView, layoutParams);
        likeCountView = new TextView(activity);
        likeCountView.setId(102);
        likeCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165313));
        likeCountView.setTextColor(activity.getThemeColor(0x7f060043));
        likeCountView.setSingleLine();
        likeCountView.setEllipsize(TruncateAt.END);
        // Both likeCountView and likeIcon send clicks to onClick, so tapping either one likes the
        // subject.
        likeCountView.setOnClickListener(this);
        likeCountView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = activity.dpToPx(4.0f);
        footerLayout.addView(likeCountView, layoutParams);
        likeIcon = new ImageView(activity);
        likeIcon.setId(103);
        likeIcon.setOnClickListener(this);
        likeIcon.setBackgroundDrawable(activity.getThemeDrawable(0x7f0802f8));
        layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // likeIcon is placed left of the count, which is right-aligned. The count's width
        // therefore decides where the icon sits.
        layoutParams.addRule(RelativeLayout.LEFT_OF, likeCountView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        footerLayout.addView(likeIcon, layoutParams);
        plusOneView = new TextView(this.getActivity());
        plusOneView.setText("+1");
        plusOneView.setTextColor(this.getActivity().getColorRes(0x7f0600df));
        // The "+1" view is right-aligned like the count, so it overlaps it. It starts hidden, and
        // onClick shows it for one second.
        plusOneView.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        footerLayout.addView(plusOneView, layoutParams);
        updateLayoutSize();
    }

    /**
     * Sizes the row as banner height plus 67 dp. For example, 348 px plus 201 px at density 3
     * gives 549. Without existing params it creates AbsListView params at the full screen short
     * side; otherwise it switches the width to MATCH_PARENT and keeps the params object.
     */
    private void updateLayoutSize() {
        if(container == null || listView == null) {
            return;
        }
        int paddingHorizontal = this.getActivity().getDimenPixelSize(2131165337);
        int shortSide = AppSessionState.screenShortSide - paddingHorizontal * 2;
        int totalHeight = (int)(((float)shortSide) * 0.3377193f) + activity.dpToPx(67.0f);
        ViewGroup.LayoutParams existingParams = container.getLayoutParams();
        if(existingParams == null) {
            container.setLayoutParams(new AbsListView.LayoutParams(AppSessionState.screenShortSide, totalHeight));
        } else {
            existingParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            existingParams.height = totalHeight;
            container.setLayoutParams(existingParams);
        }
    }

    /**
     * The flag is a plain boolean, not a counter, so an inner endBinding would clear it for an
     * outer pair. Each call must be paired around a single text change.
     */
    public void beginBinding() {
        bindingLocked = true;
    }

    public void endBinding() {
        bindingLocked = false;
    }

    private void setTitleText(CharSequence text) {
        if(titleView != null) {
            beginBinding();
            titleView.setText(text);
            endBinding();
        }
    }

    private void setNameText(CharSequence text) {
        if(leftStatView != null) {
            beginBinding();
            leftStatView.setText(text);
            endBinding();
        }
    }

    private void setLeftStatText(CharSequence text) {
        if(rightStatView != null) {
            beginBinding();
            rightStatView.setText(text);
            endBinding();
        }
    }

    /**
     * Chooses likeIcon's drawable from isFeatured, so the icon follows the data on every bind and
     * after a click. Unlike the other setters it does not set bindingLocked, so its setText can
     * reach requestLayout. It reads getData() without a null check.
     */
    private void setLikeCountText(CharSequence text) {
        if(likeCountView != null) {
            if(this.getData().isFeatured()) {
                likeIcon.setBackgroundDrawable(activity.getThemeDrawable(0x7f0802f7));
            } else {
                likeIcon.setBackgroundDrawable(activity.getThemeDrawable(0x7f0802f8));
            }
            likeCountView.setText(text);
        }
    }

    /**
     * Returns with nothing changed when data is null. Otherwise the title comes from getTitle and
     * the left stat text from getDetailUrl. The like count comes from getEndTime and the right
     * stat from getCount, each passed through formatCount into a theme string template.
     */
    public void bindData() {
        SubjectInfoNew data = this.getData();
        if(data == null) {
            return;
        }
        setTitleText(data.getTitle());
        setNameText(data.getDetailUrl());
        setLikeCountText(this.getActivity().getThemeString(2131559513, new Object[]{formatCount(data.getEndTime())}));
        setLeftStatText(this.getActivity().getThemeString(2131559514, new Object[]{formatCount(data.getCount())}));
    }

    /**
     * A null drawable clears the frame. The boolean is forwarded unchanged to
     * ImageFrame.setIconDrawable.
     */
    public void setImage(Drawable img, boolean asUrl) {
        if(imageFrame != null) {
            imageFrame.setIconDrawable(img, asUrl);
        }
    }

    /**
     * The image key is the banner string, or null when no data is bound. getImageKey and onShow
     * may therefore disagree with an older currentKey until onShow runs again.
     */
    private String getImageKey() {
        if(this.getData() == null) {
            return null;
        } else {
            return this.getData().getBanner();
        }
    }

    /**
     * The old key is cancelled before currentKey is replaced, so the loader drops work for the
     * previous banner. The image is cleared and loadingImage reset before the new load, with the
     * icon as the fallback source. Data must already be set here.
     */
    @Override
    public void onShow() {
        imageLoader.cancel(currentKey, this);
        setImage(null, false);
        loadingImage = false;
        currentKey = getImageKey();
        imageLoader.displayWithFallback(currentKey, this.getData().getIcon(), this);
    }

    /**
     * Only cancels the pending load. currentKey and the shown image stay as they are until the
     * next onShow.
     */
    @Override
    public void initViews() {
        imageLoader.cancel(currentKey, this);
    }

    @Override
    public View getRootView() {
        return container;
    }

    public boolean isPicLoadAllowed() {
        return AppSettings.getInstance(this.getActivity()).isPicLoadAllowed();
    }

    /**
     * Returns true when the settings allow picture loading and, if a host is present, the host
     * also reports canLoadImages. needsLoad uses this to gate loading.
     */
    public boolean isActionEnabled() {
        return hasLoginAndHost();
    }

    public boolean hasLoginAndHost() {
        if(host != null) {
            return isPicLoadAllowed() && host.canLoadImages();
        } else {
            return isPicLoadAllowed();
        }
    }

    /**
     * Returns the small cached drawable for the key, or null. A hit sets loadingImage, which later
     * makes showDrawable skip rebinding and pass false to setImage.
     */
    @Override
    public Drawable getErrorDrawable(Object key) {
        Drawable result = DrawableCache.getSmallDrawable(key);
        if(result != null) {
            if(!loadingImage) {
                loadingImage = true;
            }
        }
        return result;
    }

    /**
     * The cache name is the key's hashCode as a decimal string. It first tries loadDrawable, then
     * loadUrlDrawableCached, which casts the key to String. A null key throws on hashCode.
     */
    @Override
    public Drawable getLoadingDrawable(Object key) {
        String hash = String.valueOf(key.hashCode());
        Drawable result = ImageLoader.loadDrawable(getActivity(), hash, false, ImageLoader.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
        return result != null
                ? result
                : ImageLoader.loadUrlDrawableCached(getActivity(), hash, (String)key, false, ImageLoader.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
    }

    /**
     * Refuses any key other than currentKey, so callbacks for a banner from an earlier bind do not
     * load. A matching key loads only while isActionEnabled is true.
     */
    @Override
    public boolean needsLoad(Object key) {
        return key.equals(currentKey) ? this.isActionEnabled() : false;
    }

    /**
     * Requests a refresh exactly when the small cache already holds a drawable for the current
     * banner key.
     */
    @Override
    protected boolean needsRefresh() {
        return DrawableCache.getSmallDrawable(getImageKey()) != null;
    }

    /**
     * Keys that no longer match the current banner are ignored, but loadingImage is still cleared
     * in every case. On a match the drawable is cached first, and the row is rebound only if no
     * cached drawable was served earlier and the item is visible.
     */
    @Override
    public void showDrawable(Object key, Drawable drawable) {
        if(key.equals(this.getImageKey())) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            if(!loadingImage && this.isItemVisible()) {
                this.rebindIfNeeded();
            }
            setImage(drawable, !loadingImage);
        }
        loadingImage = false;
    }

    @Override
    public void onClick(View view) {
        // Only turns the like on. If the subject is already featured, a toast is shown and nothing
        // else changes.
        boolean newFeatured = !this.getData().isFeatured();
        if(newFeatured) {
            this.getData().setFeatured(true);
            // endTime serves as the like count here. It is incremented, recorded as the
            // FeedKeyInfo time, and redisplayed. For example, 9999 becomes 10000 and shows as
            // "1万+".
            this.getData().setEndTime(this.getData().getEndTime() + 1L);
            FeedKeyInfo item = new FeedKeyInfo();
            item.setAppId(this.getData().getId());
            item.setPkgName(String.valueOf(this.getData().getType()));
            item.setType(1);
            item.setTime(this.getData().getEndTime());
            PreviewCommentManager.getInstance((Context) this.getActivity()).updateRecord(item, newFeatured);
            this.setLikeCountText(this.getActivity().getThemeString(2131559513, new Object[]{formatCount(this.getData().getEndTime())}));
            Animation anim = AnimationUtils.loadAnimation(this.getActivity(), 2130771991);
            this.plusOneView.setVisibility(View.VISIBLE);
            this.plusOneView.startAnimation(anim);
            // Hides the "+1" after a fixed 1000 ms through the activity, independent of the
            // animation's own length.
            this.getActivity().postDelayed(new Runnable() {
                @Override
                public void run() {
                    plusOneView.setVisibility(View.GONE);
                }
            }, 1000L);
            // The request is sent off the main thread. getData() is read when the runnable runs,
            // so it uses the data held at that moment.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    GiveHighOpinionRequest request = new GiveHighOpinionRequest(getActivity());
                    request.setPath(StatsReporter.getPath());
                    request.setParams(getData().getId(), 1, getData().getType()).send();
                }
            });
        } else {
            this.getActivity().showToast(2131558744, Toast.LENGTH_SHORT);
        }
    }

    // Counts of ten thousand or more are shown in units of 万, capped at 999万+.
    public static String formatCount(long value) {
        // Integer division truncates. For example, 9999 gives 0 and shows "9999", 25000 gives 2
        // and shows "2万+", and 9,990,000 or more shows "999万+". A negative value above -10000 also
        // gives 0 and is printed as is.
        long rounded = value / 10000L;
        if(rounded == 0) {
            return "" + value;
        } else {
            return rounded >= 999 ? "999万+" : rounded + "万+";
        }
    }
}
