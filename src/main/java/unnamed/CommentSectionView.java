/*
 * Builds the comments section of an app detail page: a header with a title, a hidden subtitle and
 * an action button, followed by a StatefulFrameLayout that requests comments for the app. The
 * loading view shows either a list or an empty-state view, depending on whether any comment group
 * arrived. Groups are flattened into comments, and appendComments turns them into cards three at a
 * time, up to 15. Each tap on the more button adds another batch, and once nothing is left the tap
 * falls through to the page's openComment. The DetailThemeInfo is applied when the content is
 * built, and each new card gets it too. buildHeader runs in the constructor, so the views exist
 * before getRootView is called.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.ExtraInfo;

public class CommentSectionView extends BaseItem<AppInfo> implements View.OnClickListener, ItemView {
    protected TextView titleView;
    /**
     * One params object is reassigned for each header child, so afterwards it holds the subtitle's
     * params.
     */
    protected RelativeLayout.LayoutParams rowParams;
    /**
     * Assigned by createContentView or createNoContentView, with a different id in each. onClick
     * uses the id to tell the two buttons apart.
     */
    protected TextView moreButton;
    protected TextView expandButton;
    protected TextView subtitleView;
    private RelativeLayout headerLayout;
    private ScaleConfig commentLoader;
    /**
     * Cards built so far. Its size is also the index of the next comment to show.
     */
    private List<CommentItemView> commentItems;
    private List<View> dividers;
    /**
     * Flat list of loaded comments, filled in createContentView.
     */
    private List<AppCommentInfo> comments;
    private LinearLayout itemContainer;
    private LinearLayout rootLayout;
    private ImageView arrowIcon;
    /**
     * Detail page whose openComment is called by all three buttons.
     */
    private AppDetailPage listener;

    public CommentSectionView(MarketBaseActivity activity, AppInfo data, AppDetailPage reference) {
        super(activity, data);
        this.listener = null;
        // dividers is created before buildHeader starts loading, because content built from the
        // load appends to it.
        this.dividers = new ArrayList<>();
        this.listener = reference;
        buildHeader();
    }

    private void buildHeader() {
        // Root layout
        this.rootLayout = new LinearLayout(getActivity());
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The same padding is the button's right margin and the title's left margin.
        final int padSize = getActivity().getDimenPixelSize(2131165346);

        // Create header
        this.headerLayout = new RelativeLayout(getActivity());
        int headerHeight = getActivity().getDimenPixelSize(2131165350);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        this.rootLayout.addView(this.headerLayout, containerParams);

        // Header action button
        this.expandButton = new TextView(getActivity());
        this.expandButton.setId(2131296438);
        this.expandButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165648));
        this.expandButton.setTextColor(getActivity().getThemeColor(2131099792));
        this.expandButton.setText(getActivity().getThemeString(2131559609));
        this.expandButton.setOnClickListener(this);
        // The button is added first, so the title's ALIGN_TOP rule can refer to its id.
        this.rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.rowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.rowParams.rightMargin = padSize;
        this.headerLayout.addView(this.expandButton, this.rowParams);

        // Title text
        this.titleView = new TextView(getActivity());
        this.titleView.setId(2131296439);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166033));
        this.titleView.setTextColor(getActivity().getThemeColor(2131099859));
        this.titleView.setSingleLine();
        this.titleView.setGravity(Gravity.BOTTOM);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setText(getActivity().getThemeString(2131558766));
        this.rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.rowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.rowParams.addRule(RelativeLayout.ALIGN_TOP, this.expandButton.getId());
        this.rowParams.leftMargin = padSize;
        this.headerLayout.addView(this.titleView, this.rowParams);

        // Subtitle text
        this.subtitleView = new TextView(getActivity());
        this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166024));
        this.subtitleView.setTextColor(getActivity().getThemeColor(2131099788));
        this.subtitleView.setSingleLine();
        this.subtitleView.setGravity(Gravity.BOTTOM);
        this.rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The subtitle sits right of the title and starts as GONE.
        this.rowParams.addRule(RelativeLayout.RIGHT_OF, this.titleView.getId());
        this.rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.subtitleView.setVisibility(View.GONE);
        this.headerLayout.addView(this.subtitleView, this.rowParams);

        // Init data buffers
        this.commentItems = new ArrayList<>();
        // Wrapped with Collections.synchronizedList, so each individual call on it is
        // synchronized. The request receives it through setSource.
        final List<AppCommentListInfo> groups = Collections.synchronizedList(new ArrayList<>());
        this.comments = new ArrayList<>();
        this.commentLoader = new ScaleConfig();

        // Create and load comments
        StatefulFrameLayout loadView = new StatefulFrameLayout(getActivity()) {
            @Override
            public boolean loadContent(View container) {
                // The request is marked not cacheable and overrides getLimit to return 1.
                SoftCommentsListTask request = new SoftCommentsListTask(getActivity()) {
                    @Override
                    protected boolean isCacheable() {
                        return false;
                    }

                    @Override
                    public int getLimit() {
                        return 1;
                    }
                };
                // The trailing 15 matches the card cap used in appendComments.
                request.setRequestParams(getData().getAppId(), getData().getPackageName(), Integer.valueOf(0), Integer.valueOf(15));
                request.setSource(groups, commentLoader, Integer.valueOf(0));
                request.setPath(StatsReporter.getPath());
                request.send();
                return true;
            }

            @Override
            public View createContentView() {
                // Collect loaded comments
                for (int i = 0; i < groups.size(); ++i) {
                    comments.addAll(groups.get(i).getComments());
                    if (comments.size() >= 15) {
                        break;
                    }
                }

                // Build list view content
                LinearLayout container = new LinearLayout(getActivity());
                container.setOrientation(LinearLayout.VERTICAL);
                itemContainer = new LinearLayout(getActivity());
                itemContainer.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams itemsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                container.addView(itemContainer, itemsParams);

                // Append comments
                appendComments();

                // Build 'more' button
                LinearLayout buttonContainer = new LinearLayout(getActivity());
                buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
                buttonContainer.setGravity(Gravity.CENTER);
                moreButton = new TextView(getActivity());
                moreButton.setId(2131296760);
                moreButton.setText(getActivity().getThemeString(2131558749));
                moreButton.setTextColor(getActivity().getThemeColor(2131099792));
                moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimenPixelSize(2131166025));
                moreButton.setGravity(Gravity.CENTER);
                moreButton.setOnClickListener(CommentSectionView.this);
                itemsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getActivity().dpToPx(35.0f));
                buttonContainer.addView(moreButton, itemsParams);
                arrowIcon = new ImageView(getActivity());
                arrowIcon.setImageResource(2131231297);
                itemsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                buttonContainer.addView(arrowIcon, itemsParams);
                container.addView(buttonContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // The theme is applied after moreButton and arrowIcon exist, since onThemeInfo
                // colours and swaps them.
                onThemeInfo(getData().getDetailThemeInfo());

                return container;
            }

            @Override
            public boolean shouldShowContent() {
                // Any group counts, even an empty one, so an empty list still gets the content
                // view.
                return groups.size() > 0;
            }

            @Override
            public View createNoContentView() {
                LinearLayout container = new LinearLayout(getActivity());
                container.setOrientation(LinearLayout.VERTICAL);
                TextView noCommentsView = new TextView(getActivity());
                noCommentsView.setText(getActivity().getThemeString(2131558753));
                noCommentsView.setTextColor(getActivity().getThemeColor(2131099894));
                noCommentsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimenPixelSize(2131166025));
                noCommentsView.setGravity(Gravity.CENTER);
                container.addView(noCommentsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActivity().dpToPx(35.0f)));
                // This button has the other id, so onClick handles it as the no-comments action.
                moreButton = new TextView(getActivity());
                moreButton.setId(2131296761);
                moreButton.setText(getActivity().getThemeString(2131558752));
                moreButton.setTextColor(getActivity().getThemeColor(2131099792));
                moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimenPixelSize(2131166025));
                moreButton.setGravity(Gravity.CENTER);
                moreButton.setOnClickListener(CommentSectionView.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActivity().dpToPx(35.0f));
                params.setMargins(0, 0, 0, getActivity().dpToPx(10.0f));
                container.addView(moreButton, params);
                onThemeInfo(getData().getDetailThemeInfo());
                return container;
            }

            @Override
            protected boolean onStart() {
                return true;
            }
        };
        containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.rootLayout.addView(loadView, containerParams);
        // Starts the request immediately, while the constructor is still running.
        loadView.load();
    }

    private boolean appendComments() {
        // For example, with 8 comments and 6 cards, min(2, 3) adds 2 cards. The next call finds 0
        // remaining and returns false, so the more button opens the full page.
        final int current = this.commentItems.size();
        if (this.comments.size() - current > 0 && this.commentItems.size() < 15) {
            // Append batch of comments
            int newSize = Math.min(this.comments.size() - current, 3);
            for (int s = current; s < current + newSize; ++s) {
                final AppCommentInfo comment = this.comments.get(s);
                final AppInfo parent = getData();
                // Fields of the parent app are copied into each comment's app fields before its
                // card is built, so the card can act on the app without a separate lookup.
                if (parent != null) {
                    comment.setAppName(parent.getAppName());
                    comment.setPushInfo(parent.getPushInfo());
                    comment.setIconRawUrl(parent.getIconRawUrl());
                    comment.setWeiXinUrl(parent.getWeiXinUrl());
                    comment.setAnXiaoZhiType(parent.getAnXiaoZhiType());
                    comment.setScore(parent.getScore());
                    comment.setAppVersionName(parent.getAppVersionName());
                    comment.setIconUrl(parent.getIconUrl());
                    comment.setAppVersionCode(parent.getAppVersionCode());
                    comment.setLibs(parent.getLibs());
                    comment.setSignature(parent.getSignature());
                    comment.setAppSize(parent.getAppSize());
                    comment.setIntegrateUrl(parent.getIntegrateUrl());
                    comment.setMinSdk(parent.getMinSdk());
                    comment.setMaxSdk(parent.getMaxSdk());
                }

                // Each comment gets a new card with type 1, which is populated and themed before
                // being added.
                CommentItemView commentCard = new CommentItemView(getActivity(), comment, 1) {
                    @Override
                    protected int getSoundId() {
                        return 17891352;
                    }
                };
                commentCard.populate();
                commentCard.onThemeInfo(getData().getDetailThemeInfo());
                this.commentItems.add(commentCard);
                this.itemContainer.addView(commentCard.getRootView());

                View divider = new View(getActivity());
                // Without a theme, the divider gets no background colour.
                if (getData().getDetailThemeInfo() != null) {
                    divider.setBackgroundColor(getData().getDetailThemeInfo().getDividerColor());
                }
                // A full-width divider 1 pixel high follows each card.
                LinearLayout.LayoutParams itemsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                this.itemContainer.addView(divider, itemsParams);
                this.dividers.add(divider);
            }

            // Batches start at 0 and add 3 at a time, so the count reaches exactly 15 only through
            // full batches. The text then changes, and the next tap falls through to openComment.
            if (this.commentItems.size() == 15) {
                this.moreButton.setText(getActivity().getThemeString(2131559455));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onThemeInfo(DetailThemeInfo theme) {
        // A null theme changes nothing.
        if (theme == null) {
            return;
        }

        // Apply theme colors
        if (theme.getStyle() != 0) {
            this.rootLayout.setBackgroundColor(theme.getBackgroundColor());
            this.titleView.setTextColor(theme.getTextColor());
            this.subtitleView.setTextColor(theme.getTextColor());
            this.expandButton.setTextColor(theme.getSubtextColor());
            this.moreButton.setTextColor(theme.getSubtextColor());
            for (int i = 0; i < this.commentItems.size(); ++i) {
                this.commentItems.get(i).onThemeInfo(theme);
            }
            for (View divider : this.dividers) {
                divider.setBackgroundColor(theme.getDividerColor());
            }
        }

        // Set section arrow
        if (this.arrowIcon != null) {
            // Style 2 selects the alternate arrow image.
            if (theme.getStyle() == 2) {
                this.arrowIcon.setImageResource(2131231298);
            } else {
                this.arrowIcon.setImageResource(2131231297);
            }
        }

        // Update titles
        final List<String> titles = theme.getTitles();
        // The title is replaced only when there are at least three titles and the third is not
        // blank.
        if (titles != null && titles.size() >= 3 && !TextUtil.isBlank((CharSequence) titles.get(2))) {
            this.titleView.setText(titles.get(2));
        }
    }

    @Override
    public View getRootView() {
        return this.rootLayout;
    }

    @Override
    public void onClick(View src) {
        switch (src.getId()) {
            case 2131296438: // Header button
                StatsReporter.report(17891353L);
                this.listener.openComment();
                break;

            case 2131296760: // More comments button
                StatsReporter.report(17891355L);
                // Appends the next batch, or opens the full comment page when no comment was
                // added.
                if (!appendComments()) {
                    this.listener.openComment();
                }
                break;

            case 2131296761: // Button shown when there are no comments
                // If this version is installed, the full comment page opens. Otherwise a
                // downloaded package is installed, or else a download starts. Both branches report
                // the same stat.
                if (AppManager.getInstance((Context) getActivity()).isInstalled(getData().getPackageName(), getData().getAppVersionCode())) {
                    StatsReporter.report(17891354L);
                    this.listener.openComment();
                } else {
                    // Start app download
                    StatsReporter.report(17891354L);
                    if (DownloadManager.getInstance(getActivity()).isDownloaded(getData().getAid())) {
                        DownloadManager.getInstance(getActivity()).installDownloaded(getData(), false, false);
                        getActivity().showToast(2131558605, Toast.LENGTH_SHORT);
                    } else {
                        ExtraInfo invitee = new ExtraInfo();
                        // The ExtraInfo for the download carries the app's home URL as its push
                        // info.
                        invitee.setPushInfo(getData().getHomeUrl());
                        AppInfo app = getData();
                        app.setAppPay(false);
                        DownloadManager.getInstance(getActivity()).checkAndDownload(getActivity(), app, new DownloadManager.DownloadCheckListener() {
                            @Override
                            public void onChecked(long id) {
                            }
                        }, invitee, false, false, null);
                        getActivity().showToast(2131558926, Toast.LENGTH_SHORT);
                    }
                }
                break;
        }
    }

    @Override
    public void onShow() {}

    @Override
    public void initViews() {}
}
