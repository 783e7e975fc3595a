/*
 * Shows a list of comment groups in one of two modes. If the intent carries a subject parcel, the
 * list holds that subject's comments. If it does not, the list is an all-subjects feed, and the
 * null subject field is the mode switch throughout. createContentView3 puts an input bar under a
 * stateful page. The page's loadContent fetches page 0 into the shared comments list, and its
 * createContentView builds CommentAdapter over that same list; the adapter then loads later pages
 * and refreshes visible app rows on download and package events. Submitting the input sends a
 * comment or reply on a background thread, then addComment or updateReadState patches the adapter
 * data, and any task-sync result is polled by retryTask and shown by showCommentCount.
 */
package com.priravan.market.ui;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectDetailCommentReplyInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.net.protocol.AllTalkCommentsListProtocol;
import com.priravan.market.ui.holder.AllTalkAppInfoHolder;
import com.priravan.market.ui.holder.AppInfoHolder;
import unnamed.AppSessionState;
import unnamed.AppSettings;
import unnamed.BackgroundExecutor;
import com.priravan.market.ui.holder.AllTallCommentHolder;
import com.priravan.market.ui.holder.AppCommentHolder;
import com.priravan.market.ui.holder.AllTalkSectionHeaderCommentHolder;
import com.priravan.market.ui.holder.SectionHeaderCommentHolder;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.common.ui.widget.ImageItem;
import unnamed.Logger;
import unnamed.MarketDialog;
import unnamed.NavigationTitleBar;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import unnamed.PreviewCommentManager;
import com.priravan.market.net.protocol.JSONProtocol;
import unnamed.SoftCommentReplyTask;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StatusBarHelper;
import unnamed.StringUtils;
import com.priravan.market.model.SubjectDetailCommentGroupInfo;
import com.priravan.market.net.protocol.SubjectDetailCommentListProtocol;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.control.TaskCenterManager;
import unnamed.TaskResultRequest;
import unnamed.TaskSyncResult;
import unnamed.ViewUtils;

/**
 * State here is touched from two threads. The submit task in onClick runs on BackgroundExecutor,
 * reads subject and replyTarget, and calls the synchronized addComment and updateReadState. View
 * changes from that task go through postToUi.
 */
public class CommentsListActivity extends ActionBarActivity
        implements View.OnClickListener, NavigationTitleBar.OnNavigationListener {
    /**
     * Created in createContentView3. addComment calls showUnloadedView and load on it to rerun the
     * first-page fetch when no groups are loaded yet.
     */
    private StatefulFrameLayout pageLayout;
    /**
     * Null until the page layout builds its content view, so onDestroy, onResume, addComment and
     * updateReadState all check it first.
     */
    private CommentAdapter adapter;
    /**
     * Null means feed mode, non-null means subject mode. It is assigned in onCreate before
     * super.onCreate runs and is not reassigned afterwards.
     */
    private SubjectInfoNew subject;
    private View inputBar;
    private EditText commentInput;
    private TextView countHint;
    /**
     * The same list object goes to the first-page request as its output and to the adapter as its
     * data, so rows parsed by loadContent show through the adapter. addComment later points this
     * field at a copy of the adapter data.
     */
    private List<SubjectDetailCommentGroupInfo> comments = new ArrayList<SubjectDetailCommentGroupInfo>();
    /**
     * Volatile because showReplyInput writes it on the UI thread while the submit task reads it on
     * a background thread.
     */
    private volatile AppCommentReplyInfo replyTarget = null;

    /**
     * The subject extra is read before super.onCreate, so any content or action bar built during
     * that call already sees the mode. Feed mode records a stats event on entry.
     */
    public void onCreate(Bundle savedInstanceState) {
        subject = (SubjectInfoNew) getIntent().getParcelableExtra("EXTRA_SUBJECT_INFO");
        if (subject == null) {
            StatsReporter.recordEvent(44171264l);
        }
        super.onCreate(savedInstanceState);
        // The status bar helper is prepared after super.onCreate, and only when
        // useImmersiveStatusBar returns true.
        if (useImmersiveStatusBar()) {
            StatusBarHelper.prepare(this);
        }
    }

    protected void onDestroy() {
        // Only feed mode flushes stats here; the listeners createContentView registers in both
        // modes are removed in both.
        if (subject == null) {
            // The same event id recorded in onCreate is recorded again here with the flag set.
            // Then flush and clear are called on the reporter, in that order.
            StatsReporter.recordEventWithFlag(44171264l, true);
            StatsReporter.flush();
            StatsReporter.clear();
        }
        if (adapter != null) {
            adapter.unregisterListeners();
        }
        super.onDestroy();
    }

    /**
     * Assigns replyTarget in every branch, even when the input view does not exist yet or the
     * reply has no nickname, so a later submit uses whatever was passed last, including null. With
     * a nickname, the hint names that user and the keyboard is opened; without one, the hint gets
     * an empty name and only focus is requested. Passing View.GONE hides both the bar and the
     * keyboard; onItemClick does this with a null target before opening a comment detail.
     */
    public void showReplyInput(int visibility, AppCommentReplyInfo replyComment) {
        if (subject == null) {
            StatsReporter.recordEvent(44171267l);
        }
        if (commentInput != null) {
            if (replyComment != null && replyComment.getDeviceInfo() != null
                    && !StringUtils.isEmpty(replyComment.getDeviceInfo().getNickName())) {
                this.replyTarget = replyComment;
                commentInput.setHint(this.getString(R.string.reply_to_x, new Object[] { replyTarget.getDeviceInfo().getNickName() }));
                commentInput.requestFocus();
                showKeyboard(commentInput);
            } else {
                this.replyTarget = replyComment;
                commentInput.setHint(this.getString(R.string.reply_to_x, new Object[] { "" }));
                commentInput.requestFocus();
            }
        } else {
            this.replyTarget = replyComment;
        }
        if (inputBar != null) {
            inputBar.setVisibility(visibility);
            if (visibility == View.GONE) {
                hideKeyboard();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // In feed mode observers are re-added on each resume, and registerListeners first
        // re-notifies the adapter if they were removed earlier. Subject mode adds them only once,
        // when createContentView builds the adapter.
        if (subject == null && adapter != null) {
            adapter.registerListeners();
        }
    }

    /**
     * Builds a RelativeLayout with the input bar fixed to the bottom at 51dp and the stateful page
     * filling the space above it, then starts the first load. The bar starts visible in subject
     * mode and hidden in feed mode, where showReplyInput reveals it for a chosen reply.
     */
    public View createContentView3() {
        RelativeLayout content = new RelativeLayout(this);
        inputBar = inflateView(R.layout.view_comment_input_bar_portrait);
        // Id 2 is what the list layout below anchors above with addRule(RelativeLayout.ABOVE, 2).
        inputBar.setId(2);
        if (subject == null) {
            inputBar.setVisibility(View.GONE);
        } else {
            inputBar.setVisibility(View.VISIBLE);
        }
        inputBar.findViewById(R.id.comment_input_submit).setOnClickListener(this);
        countHint = (TextView) inputBar.findViewById(R.id.comment_count_hint);
        commentInput = (EditText) inputBar.findViewById(R.id.comment_input);
        // Input is capped at 300 characters; the watcher below uses the same 300 to compute how
        // many remain.
        commentInput.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(300)
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable edt) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The remaining-count hint appears from 280 characters on. For example, at 285
            // characters it is formatted with 300 - 285 = 15; from 1 to 279 characters it is
            // hidden.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 1) {
                    if (s.length() >= 280) {
                        String hint = String.format(CommentsListActivity.this.getString(R.string.hint_input_comment_count),
                                new Object[] {
                                    Integer.valueOf(300 - s.length())
                                });
                        countHint.setText(hint);
                        countHint.setVisibility(View.VISIBLE);
                    } else {
                        countHint.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The 51dp height fixes the bar's size. ALIGN_PARENT_BOTTOM keeps it at the bottom, while
        // the page above is laid out in the space left over.
        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                dpToPx(51.0F));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        content.addView(inputBar, lp);
        pageLayout = new StatefulFrameLayout(this) {
            // Runs the first page request (page 0, size 20) into comments. A true result ends
            // loading: 200, or a status isServerError rejects.
            public boolean loadContent(View contentView) {
                // In subject mode info stays the subject. Feed mode passes a fresh empty
                // SubjectInfoNew to setOutput instead.
                SubjectInfoNew info = subject;
                SubjectDetailCommentListProtocol request;
                // Feed mode sends only page and size. Subject mode also sends the subject id and
                // the approval comment category that HighOpinionInfo derives from that id.
                if (subject == null) {
                    request = new AllTalkCommentsListProtocol(CommentsListActivity.this);
                    request.setPath(StatsReporter.getPath());
                    request.setInput(Integer.valueOf(0), Integer.valueOf(20));
                    info = new SubjectInfoNew();
                } else {
                    request = new SubjectDetailCommentListProtocol(CommentsListActivity.this);
                    request.setPath(StatsReporter.getPath());
                    request.setInput(Long.valueOf(subject.getId()),
                            HighOpinionInfo.getApprovalCommentCat(subject.getId()), Integer.valueOf(0),
                            Integer.valueOf(20));
                }
                // setOutput makes the request write its parsed groups straight into comments, the
                // list the adapter reads. Page index 0 goes in the same slot where
                // getMoreSectionData passes its page argument.
                int result = request.setOutput(comments, null, Integer.valueOf(0), info).request();
                if (200 == result) {
                    return true;
                }
                return !JSONProtocol.isServerError(result);
            }

            // The adapter gets the same comments list the request filled. With load-more enabled,
            // further pages come through getMoreSectionData, and observers are registered here in
            // both modes.
            public View createContentView() {
                MarketListView listView = new MarketListView(CommentsListActivity.this);
                adapter = new CommentAdapter(CommentsListActivity.this, comments, listView,
                        StatsReporter.getPath(), subject);
                adapter.setLoadMoreEnabled(true);
                adapter.registerListeners();
                listView.setAdapter(adapter);
                return listView;
            }

            // The list is shown only once at least one group has been loaded.
            public boolean shouldShowContent() {
                return comments.size() > 0;
            }
        };
        android.widget.RelativeLayout.LayoutParams lp2 = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.ABOVE, 2);
        content.addView(pageLayout, lp2);
        pageLayout.load();
        return content;
    }

    /**
     * Two navigation items are hidden. The title falls back to the total string resource when
     * there is no subject or its title is empty.
     */
    public ActionBar createActionBar() {
        NavigationTitleBar titleBar = new NavigationTitleBar(this);
        titleBar.setItemVisibility(-4, View.GONE);
        titleBar.setItemVisibility(-1, View.GONE);
        titleBar.setOnNavigationListener(this);
        if (subject == null || StringUtils.isEmpty(subject.getTitle11())) {
            titleBar.setTitle(R.string.total_tk);
        } else {
            titleBar.setTitle(subject.getTitle11());
        }
        return titleBar;
    }

    public void onNavigate() {
        exitToParent();
    }

    /**
     * Adds feed-mode behavior to the shared comment list adapter whenever subject is null. In that
     * mode it adds two row types for banner-typed comments, uses AllTalk holders for headers and
     * rows, hides the pinned header, and opens a detail screen on row click. In both modes it
     * listens to download, install and package events and refreshes only the displayed rows that
     * match.
     */
    public static class CommentAdapter
            extends DetailCommentView.CommenstListAdapter<SubjectDetailCommentInfo, SubjectDetailCommentGroupInfo>
            implements AppManager.PackageChangeListener, AppManager.AppUpdateListener,
            DownloadManager.DownloadObserver, DownloadManager.InstallObserver {
        /**
         * Set by unregisterListeners. The next registerListeners then asks the activity to
         * re-notify the adapter, since no events reach the adapter while it is unregistered.
         */
        private boolean needsRebind = false;
        private SubjectInfoNew subject;

        public CommentAdapter(MarketBaseActivity activity, List<SubjectDetailCommentGroupInfo> data,
                ListView listView, String referer, SubjectInfoNew info) {
            super(activity, data, listView, referer);
            subject = info;
        }

        /**
         * Called from createContentView, and from onResume in feed mode. The rebind check runs
         * before the four observers are added again.
         */
        public void registerListeners() {
            if (needsRebind) {
                getActivity().notifyAdapterChanged(this);
                needsRebind = false;
            }
            getDownloadManager().registerDownloadObserver((DownloadManager.DownloadObserver) this);
            getDownloadManager().registerInstallObserver((DownloadManager.InstallObserver) this);
            getAppManager().addUpdateListener((AppManager.AppUpdateListener) this);
            getAppManager().addPackageChangeListener((AppManager.PackageChangeListener) this);
        }

        public void unregisterListeners() {
            getDownloadManager().unregisterDownloadObserver((DownloadManager.DownloadObserver) this);
            getDownloadManager().unregisterInstallObserver((DownloadManager.InstallObserver) this);
            getAppManager().removeUpdateListener((AppManager.AppUpdateListener) this);
            getAppManager().removePackageChangeListener((AppManager.PackageChangeListener) this);
            needsRebind = true;
        }

        /**
         * Returns the count stored on the group, which addComment increments, rather than the size
         * of the group's item list.
         */
        protected int getCommentCnt(int group) {
            return ((SubjectDetailCommentGroupInfo) getData().get(group)).getGroupCommentNum();
        }

        /**
         * Subject mode keeps the base types. In feed mode, a comment whose banner type is 2 moves
         * to its own type: base type 21 becomes 22, and base type 3 becomes 23. Every other
         * combination passes through unchanged. For example, a feed comment with base type 3 and
         * banner type 2 returns 23, while base type 3 with banner type 1 stays 3.
         */
        protected int getNonHeaderItemViewType(int position, int group, int child) {
            int type = super.getNonHeaderItemViewType(position, group, child);
            if (subject != null) {
                return type;
            }
            Object item = getItem(position, group, child);
            if (!(item instanceof SubjectDetailCommentInfo)) {
                return type;
            }
            SubjectDetailCommentInfo info = (SubjectDetailCommentInfo) item;
            if (type == 21) {
                if (info.getBannerInfo().getType() == 2) {
                    return 22;
                }
                return type;
            } else if (type != 3 || info.getBannerInfo().getType() != 2) {
                return type;
            } else {
                return 23;
            }
        }

        /**
         * Must stay in step with getNonHeaderItemViewType: feed mode adds exactly the two extra
         * types, 22 and 23.
         */
        protected int getNonHeaderItemViewTypeCount() {
            if (subject == null) {
                return super.getNonHeaderItemViewTypeCount() + 2;
            }
            return super.getNonHeaderItemViewTypeCount();
        }

        /**
         * Feed mode still returns a holder but gives it zero height and GONE, so no pinned header
         * shows. onConfigurePinnedHeader also skips configuring it in that mode.
         */
        protected SectionHeaderHolder<SubjectDetailCommentGroupInfo> getPinHeaderHolder() {
            SectionHeaderCommentHolder<SubjectDetailCommentGroupInfo> holder = new SectionHeaderCommentHolder<>(getActivity(),
                    new SubjectDetailCommentGroupInfo());
            if (subject == null) {
                android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                        android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                holder.getRootView().setLayoutParams(params);
                holder.getRootView().setVisibility(View.GONE);
            }
            return holder;
        }

        /**
         * In feed mode, a view that is already an AllTalkSectionHeaderCommentHolder is reused with
         * this group's data; otherwise a new holder is built. Either way, setupHolder runs before
         * the holder is returned.
         */
        protected ImageItem getSectionHeader(int type, int group, ImageItem view) {
            if (subject == null) {
                AllTalkSectionHeaderCommentHolder holder;
                if (view instanceof AllTalkSectionHeaderCommentHolder) {
                    holder = (AllTalkSectionHeaderCommentHolder) view;
                    holder.setData(getData().get(group));
                } else {
                    holder = new AllTalkSectionHeaderCommentHolder(getActivity(),
                            (SubjectDetailCommentGroupInfo) getData().get(group));
                }
                holder.setupHolder();
                return holder;
            }
            return super.getSectionHeader(type, group, view);
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Only feed rows holding a view with id 10 open the detail. The input bar is hidden
            // first (GONE) with no target.
            if (subject == null && view != null && view.findViewById(10) != null) {
                Object tag = view.getTag();
                if (tag instanceof AppCommentHolder) {
                    if (getActivity() instanceof CommentsListActivity) {
                        ((CommentsListActivity) getActivity()).showReplyInput(View.GONE, (AppCommentReplyInfo) null);
                    }
                    StatsReporter.recordEvent(44171265l);
                    ((AppCommentHolder) tag).startCommentDetailActivity();
                }
            }
        }

        public void onScrollStateChanged(int scrollState) {
        }

        public void onConfigurePinnedHeader(View holder, int group, int newState) {
            if (subject != null) {
                super.onConfigurePinnedHeader(holder, group, newState);
            }
        }

        /**
         * Feed rows get an AllTallCommentHolder keyed by both the row type and the comment's
         * banner type, with the adapter passed in. The cast assumes every feed comment is a
         * SubjectDetailCommentInfo.
         */
        protected AppCommentHolder getCurrentAdapterHolder(MarketBaseActivity activity, AppCommentInfo comment,
                int type) {
            if (subject == null) {
                return new AllTallCommentHolder(activity, comment, type,
                        ((SubjectDetailCommentInfo) comment).getBannerInfo().getType(), this);
            }
            return super.getCurrentAdapterHolder(activity, comment, type);
        }

        /**
         * Feed mode picks row type 1 for a comment with no replies and type 4 for one with
         * replies. It reuses the given view only when that view is an AllTallCommentHolder with
         * the same row type and banner type; otherwise it builds a new holder. For example, a
         * recycled type-1 holder offered for a comment with two replies is replaced by a new
         * type-4 holder.
         */
        protected AppCommentHolder getCurrentAdpaterReuseHolder(AppCommentInfo comment, ImageItem view) {
            if (subject == null) {
                AllTallCommentHolder item = null;
                int typeCode = ((SubjectDetailCommentInfo) comment).getBannerInfo().getType();
                if (comment.getCommentReplyInfos() == null || comment.getCommentReplyInfos().size() <= 0) {
                    if (view instanceof AllTallCommentHolder) {
                        item = (AllTallCommentHolder) view;
                        if (item.getType() == 1 && item.getTagType() == typeCode) {
                            item.setData(comment);
                        } else {
                            item = (AllTallCommentHolder) getCurrentAdapterHolder(getActivity(), comment, 1);
                        }
                    } else {
                        item = (AllTallCommentHolder) getCurrentAdapterHolder(getActivity(), comment, 1);
                    }
                } else if (view instanceof AllTallCommentHolder) {
                    item = (AllTallCommentHolder) view;
                    if (item.getType() == 4 && item.getTagType() == typeCode) {
                        item.setData(comment);
                    } else {
                        item = (AllTallCommentHolder) getCurrentAdapterHolder(getActivity(), comment, 4);
                    }
                } else {
                    item = (AllTallCommentHolder) getCurrentAdapterHolder(getActivity(), comment, 4);
                }
                return item;
            }
            return super.getCurrentAdpaterReuseHolder(comment, view);
        }

        /**
         * Comment rows in this adapter resolve no AppInfo in either mode.
         */
        protected AppInfo getAppInfo(AppCommentInfo comment) {
            return null;
        }

        /**
         * Builds the same request as loadContent for the given page and size and returns its raw
         * status to the base adapter. Unlike loadContent, it passes subject itself to setOutput,
         * so feed mode passes null there.
         */
        protected int getMoreSectionData(List<SubjectDetailCommentGroupInfo> comments, int page, int count) {
            SubjectDetailCommentListProtocol request;
            if (subject == null) {
                request = new AllTalkCommentsListProtocol(getActivity());
                request.setInput(Integer.valueOf(page), Integer.valueOf(count));
            } else {
                request = new SubjectDetailCommentListProtocol(getActivity());
                request.setInput(Long.valueOf(subject.getId()),
                        HighOpinionInfo.getApprovalCommentCat(subject.getId()), Integer.valueOf(page),
                        Integer.valueOf(count));
            }
            request.setOutput(comments, null, Integer.valueOf(page), subject);
            if (clickRefreshed) {
                request.setPath(mPath);
                clickRefreshed = false;
            } else {
                request.setPath(mPath);
            }
            return request.request();
        }

        /**
         * A state code of 5 is ignored only when root quick install is on. Otherwise a single id
         * refreshes that row, and several ids refresh the whole list.
         */
        public void onDownloadStateChanged(long[] ids, int stateCode, int progress) {
            if (!AppSettings.getInstance(getActivity()).isRootQuickInstall()
                    || stateCode != 5) {
                if (ids.length == 1) {
                    refreshItem(ids[0]);
                } else {
                    refreshAll();
                }
            }
        }

        public void onDownloadCreated(DownloadInfo info) {
            refreshItem(info.getAid());
        }

        public void onDownloadProgressed(long id, long totalSize, long downloadedSize) {
            refreshItem(id);
        }

        public void onPackageChanged(String pkgName, boolean byAi) {
            refreshItem(pkgName);
        }

        public void onPackageAdded(PackageInfo info, boolean byAi) {
            refreshItem(info.packageName);
        }

        /**
         * Deletions and install results can affect any row, so these refresh the whole list rather
         * than one item.
         */
        public void onDownloadDeleted(long[] ids) {
            refreshAll();
        }

        public void onInstallResult(int errno, int prevCode, String packageName, boolean silent) {
            refreshAll();
        }

        public void onInstallStart(long id) {
            refreshItem(id);
        }

        public void onInstallCancel(long id) {
            refreshItem(id);
        }

        /**
         * An install end reported as disabled leaves the rows untouched.
         */
        public void onInstallEnd(long id, boolean disabled) {
            if (!disabled) {
                refreshItem(id);
            }
        }

        /**
         * Scans the currently displayed items for feed rows whose embedded app holder has this app
         * id, and posts refreshState for each match through the activity rather than running it
         * inline. Only AllTallCommentHolder rows are checked. An index error during the scan is
         * logged, and the scan stops.
         */
        protected void refreshItem(long id, Integer progress) {
            try {
                List<ImageItem> pages = getDisplayedItems();
                for (int i = 0; i < pages.size(); i++) {
                    ImageItem section = pages.get(i);
                    if (section instanceof AllTallCommentHolder) {
                        final AllTalkAppInfoHolder view = ((AllTallCommentHolder) section).getAppInfoHolder();
                        // A feed row without an app has no app info holder and is skipped; the
                        // cast assumes the holder's data is an AppInfo.
                        if (view != null && id == ((AppInfo) view.getData()).getAid()) {
                            final Integer value = progress;
                            getActivity().post(new Runnable() {
                                public void run() {
                                    view.refreshState(value);
                                }
                            });
                        }
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                Logger.logException(ex);
            }
        }

        /**
         * A null package name is ignored. Unlike the id overload, this one matches displayed
         * AppInfoHolder items directly by package name.
         */
        protected void refreshItem(String pkg, Integer progress) {
            if (pkg == null) {
                return;
            }
            try {
                List<ImageItem> pages = getDisplayedItems();
                for (int i = 0; i < pages.size(); i++) {
                    ImageItem section = pages.get(i);
                    // Only items that are themselves AppInfoHolders are compared; the app holders
                    // nested inside feed comment rows are not.
                    if (section instanceof AppInfoHolder) {
                        final AppInfoHolder update = (AppInfoHolder) section;
                        if (pkg.equals(((AppInfo) update.getData()).getPackageName())) {
                            final Integer value = progress;
                            getActivity().post(new Runnable() {
                                public void run() {
                                    update.refreshState(value);
                                }
                            });
                        }
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Synchronized because the submit task calls it from a background thread. With nothing loaded
     * yet, it restarts the first-page load. It then copies the adapter's groups and appends the
     * comment to each group whose cid is 2, adding one to that group's count; if the copy has no
     * groups at all, it creates such a group. The copy is handed to the adapter on the UI thread.
     */
    public synchronized void addComment(AppCommentInfo commentInfo) {
        if (comments.size() <= 0 && pageLayout != null) {
            pageLayout.showUnloadedView();
            pageLayout.load();
        }
        if (adapter != null && commentInfo != null) {
            // The ArrayList copy is a new list, but the group objects in it are the same
            // references, so addInfo on a group changes the object the adapter already holds.
            comments = new ArrayList<SubjectDetailCommentGroupInfo>(adapter.getData());
            if (comments == null) {
                return;
            }
            SubjectDetailCommentGroupInfo subjectComments;
            if (comments.size() > 0) {
                for (int i = 0; i < comments.size(); i++) {
                    subjectComments = (SubjectDetailCommentGroupInfo) comments.get(i);
                    if (subjectComments.getCid() == 2) {
                        subjectComments.addInfo((SubjectDetailCommentInfo) commentInfo, -1);
                        subjectComments.setGroupCommentNum(subjectComments.getGroupCommentNum() + 1);
                    }
                }
            } else {
                // The new group uses cid 2, the same id the loop above looks for, so later
                // comments join it.
                subjectComments = new SubjectDetailCommentGroupInfo();
                subjectComments.setCid(2);
                subjectComments.setGroupName(getThemeString(2131558750));
                subjectComments.setItems(new ArrayList<SubjectDetailCommentInfo>());
                subjectComments.addInfo((SubjectDetailCommentInfo) commentInfo, -1);
                subjectComments.setGroupCommentNum(subjectComments.getGroupCommentNum() + 1);
                comments.add(subjectComments);
            }
            // Once the data is set on the UI thread, subject mode asks the detail activity held by
            // PreviewCommentManager to refresh its subject, but only when that activity is a
            // SpecialSubDetailNewWapActivity.
            postToUi(new Runnable() {
                public void run() {
                    if (adapter != null) {
                        adapter.setData(comments);
                    }
                    if (subject != null) {
                        MarketBaseActivity activity = PreviewCommentManager.getInstance(CommentsListActivity.this).getDetailActivity();
                        if (activity instanceof SpecialSubDetailNewWapActivity) {
                            ((SpecialSubDetailNewWapActivity) activity).refreshSubject(true);
                        }
                    }
                }
            });
            return;
        }
    }

    /**
     * Applies a posted reply to the list, then notifies the adapter. A reply with no parent sets
     * the anonymous flag and bumps the update time on one of three comments: the preview comment
     * when nothing is cached, the cached comment when the ids match, or otherwise the equal item
     * found in a group with a nonzero cid. A reply with a parent instead copies its replies and
     * user level onto the preview comment, onto the cached comment when its id equals the
     * parent's, or onto the parent found in the groups.
     */
    public void updateReadState(AppCommentReplyInfo replyInfo) {
        if (replyInfo != null && adapter != null) {
            AppCommentInfo info = PreviewCommentManager.getInstance(this).getPreviewCommentInfo();
            if (info == null) {
                return;
            }
            List<SubjectDetailCommentGroupInfo> subjectCommentLists;
            AppCommentInfo comment;
            List<SubjectDetailCommentInfo> subjectComments;
            int index;
            AppCommentInfo c;
            AppCommentInfo c2;
            AppCommentInfo infoClone = PreviewCommentManager.getInstance(this).getCommentInfo();
            if (replyInfo.getParentComment() == null) {
                if (infoClone == null) {
                    // The flag and the time change together, and only once: a comment that is
                    // already anonymous keeps its update time.
                    if (!info.isAnonymous()) {
                        info.setAnonymous(true);
                        info.setUpdateTime(info.getUpdateTime() + 1);
                    }
                } else if (replyInfo.getCommentId() != infoClone.getCommentId()) {
                    subjectCommentLists = new ArrayList<SubjectDetailCommentGroupInfo>(adapter.getData());
                    for (SubjectDetailCommentGroupInfo subjectCommentList : subjectCommentLists) {
                        subjectComments = subjectCommentList.getItems();
                        if (subjectCommentList.getCid() != 0
                                && subjectComments.contains(replyInfo)) {
                            index = subjectComments.indexOf(replyInfo);
                            if (index > -1 && index < subjectComments.size()) {
                                c2 = subjectComments.get(index);
                                if (!c2.isAnonymous()) {
                                    c2.setAnonymous(true);
                                    // This row's new time is the preview comment's time plus one,
                                    // not its own time plus one.
                                    c2.setUpdateTime(info.getUpdateTime() + 1);
                                }
                            }
                            break;
                        }
                    }
                    // This branch notifies and returns early, so the notify at the end of the
                    // method is not reached twice.
                    notifyAdapterChanged(adapter);
                    return;
                } else if (!infoClone.isAnonymous()) {
                    infoClone.setAnonymous(true);
                    infoClone.setUpdateTime(infoClone.getUpdateTime() + 1);
                }
            } else {
                subjectCommentLists = new ArrayList<SubjectDetailCommentGroupInfo>(adapter.getData());
                comment = replyInfo.getParentComment();
                for (SubjectDetailCommentGroupInfo subjectCommentList : subjectCommentLists) {
                    // Groups with cid 0 are skipped, as in the no-parent branch above.
                    if (subjectCommentList.getCid() != 0) {
                        subjectComments = subjectCommentList.getItems();
                        // The cached comment is read again for each group. When none is cached,
                        // the preview comment gets the new data only if this group's items contain
                        // it.
                        c = PreviewCommentManager.getInstance(this).getCommentInfo();
                        if (c == null) {
                            if (subjectComments.contains(info)) {
                                info.setReplies(replyInfo.getReplies());
                                info.setUserLevel(replyInfo.getUserLevel());
                            }
                        } else if (c.getCommentId() == comment.getCommentId()) {
                            c.setReplies(replyInfo.getReplies());
                            c.setUserLevel(replyInfo.getUserLevel());
                        } else if (subjectComments.contains(comment)) {
                            index = subjectComments.indexOf(comment);
                            if (index > -1 && index < subjectComments.size()) {
                                c2 = subjectComments.get(index);
                                c2.setReplies(replyInfo.getReplies());
                                c2.setUserLevel(replyInfo.getUserLevel());
                            }
                        }
                    }
                }
            }
            notifyAdapterChanged(adapter);
        }
    }

    /**
     * Only the submit button is handled. A click within 1000 ms of the previous one is dropped,
     * and an empty input shows a toast. Otherwise a progress dialog is shown, and the request runs
     * on BackgroundExecutor, using the text and stats path captured on the UI thread first.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.comment_input_submit) {
            if (commentInput == null) {
                return;
            }
            if (ViewUtils.isRepeatedClick(1000)) {
                return;
            }
            final String inputData = "" + commentInput.getEditableText();
            if (inputData.length() < 1) {
                showToast(getString(R.string.hint_comment_minimum), Toast.LENGTH_SHORT);
                return;
            }
            PreviewCommentManager.getInstance(this).showProgressDialog(this);
            final String path = StatsReporter.getPath();
            BackgroundExecutor.execute(new Runnable() {
                public void run() {
                    Integer versionCode = null;
                    int appType;
                    long appId;
                    String versionName;
                    int orderType;
                    SoftCommentReplyTask softTask = new SoftCommentReplyTask(CommentsListActivity.this);
                    softTask.setPath(path);
                    // Feed mode sends a reply to replyTarget and needs it to be a
                    // SubjectDetailCommentReplyInfo; any other target, including null, ends the
                    // task before sending. Subject mode posts a new top-level comment on the
                    // subject.
                    if (subject == null) {
                        if (!(replyTarget instanceof SubjectDetailCommentReplyInfo)) {
                            return;
                        }
                        AppManager mgr = AppManager.getInstance(CommentsListActivity.this);
                        SubjectDetailCommentReplyInfo replyInfo = (SubjectDetailCommentReplyInfo) replyTarget;
                        // Style 2 replies concern a subject: they send app type 2, the subject id,
                        // version 0 and an empty version name. Other styles send app type 1 with
                        // the app id and the version that AppManager reports for its package, or
                        // id 0 and an empty name when there is no app.
                        if (replyInfo.getStyle() == 2) {
                            SubjectInfoNew info = replyInfo.getSubjectInfo();
                            appType = 2;
                            appId = info != null ? info.getId() : 0;
                            versionCode = Integer.valueOf(0);
                            versionName = "";
                        } else {
                            AppInfo info2 = replyInfo.getAppInfo();
                            if (info2 != null) {
                                appId = info2.getAppId();
                                appType = 1;
                                versionCode = mgr.getVersionCode(info2.getPackageName());
                                versionName = mgr.getVersionName(info2.getPackageName());
                            } else {
                                appType = 1;
                                appId = 0;
                                versionName = "";
                            }
                        }
                        // A missing version code is sent as 0.
                        if (versionCode == null) {
                            versionCode = Integer.valueOf(0);
                        }
                        // The order type is the target's visibility plus one, capped at 3.
                        // Visibility 0 gives 1, 1 gives 2, and 2 or more give 3.
                        if (replyTarget == null) {
                            orderType = 1;
                        } else if (replyTarget.getVisibility() < 3) {
                            orderType = replyTarget.getVisibility() + 1;
                        } else {
                            orderType = 3;
                        }
                        // Sends the text, the app fields, and then the target's details: the
                        // parent comment id (0 for a top-level target), device id, user id,
                        // avatar, both version names, nickname, content, anonymous flag and
                        // comment id. App type and 3 follow. Missing device info gives 0, an empty
                        // string or false in place of each device field.
                        softTask.setInput(inputData, Long.valueOf(appId), versionCode, versionName,
                                Integer.valueOf(orderType),
                                Long.valueOf(replyTarget.getParentComment() == null ? 0 : replyTarget.getParentComment().getCommentId()),
                                Long.valueOf(replyTarget == null || replyTarget.getDeviceInfo() == null ? 0 : replyTarget.getDeviceInfo().getId()),
                                replyTarget == null ? "" : replyTarget.getUserId(),
                                replyTarget == null || replyTarget.getDeviceInfo() == null ? "" : replyTarget.getDeviceInfo().getAvatarUrl(),
                                replyTarget == null ? "" : replyTarget.getAppCommentVersionName(),
                                replyTarget == null ? "" : replyTarget.getVersionName(),
                                replyTarget == null ? ""
                                        : replyTarget.getDeviceInfo() == null ? ""
                                                : replyTarget.getDeviceInfo().getNickName(),
                                replyTarget == null ? "" : replyTarget.getContent(),
                                Boolean.valueOf(replyTarget == null
                                        ? Boolean.valueOf(false).booleanValue()
                                        : replyTarget.getDeviceInfo() == null ? Boolean.valueOf(false).booleanValue()
                                                : replyTarget.getDeviceInfo().isAnonymous()),
                                Long.valueOf(replyTarget == null ? -1
                                        : replyTarget.getCommentId()),
                                Integer.valueOf(appType),
                                Integer.valueOf(3));
                    } else {
                        // Subject mode sends the subject id with empty version strings and the
                        // fixed arguments 1, 0 and 2.
                        softTask.setInput(inputData, Long.valueOf(subject.getId()), "", "",
                                Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(2));
                    }
                    // send fills syncResult with the task-sync outcome and appends the new
                    // comment's id to commentId. The progress dialog is dismissed right after,
                    // whatever the status.
                    final TaskSyncResult syncResult = new TaskSyncResult();
                    StringBuilder commentId = new StringBuilder();
                    int status = softTask.setOutput(syncResult, commentId).send();
                    PreviewCommentManager.getInstance(CommentsListActivity.this).dismissProgressDialog(CommentsListActivity.this);
                    // The count hint is hidden on the UI thread after every send, before the
                    // status is checked.
                    postToUi(new Runnable() {
                        public void run() {
                            countHint.setVisibility(View.GONE);
                        }
                    });
                    AppCommentInfo info;
                    SubjectDetailCommentReplyInfo replyCommentTmp;
                    // On success a toast shows and the input is cleared on the UI thread; in feed
                    // mode the bar is also hidden.
                    if (status == 200) {
                        showToast(getString(R.string.toast_comment_complete), Toast.LENGTH_SHORT);
                        postToUi(new Runnable() {
                            public void run() {
                                commentInput.setText("");
                                if (subject == null && inputBar != null) {
                                    inputBar.setVisibility(View.GONE);
                                }
                            }
                        });
                        hideKeyboard();
                        // Feed mode never reaches addComment here; its new reply enters the list
                        // only through updateReadState below.
                        if (subject == null) {
                            if (!(replyTarget instanceof SubjectDetailCommentReplyInfo)) {
                                return;
                            }
                            SubjectDetailCommentInfo replyComment;
                            // Builds a local comment from the sent text, for either the target's
                            // subject or its app, and gives it the server's id and the target's
                            // page. It is then copied into a reply built from the target's parent
                            // comment, with the target as its next reply. The reply's user level
                            // is one above the preview comment's, and its update time equals it.
                            SubjectDetailCommentReplyInfo parent = (SubjectDetailCommentReplyInfo) replyTarget;
                            if (parent.getStyle() == 2) {
                                replyComment = SubjectDetailCommentInfo.createForSubject(
                                        CommentsListActivity.this, inputData, parent.getSubjectInfo(),
                                        true);
                            } else {
                                replyComment = SubjectDetailCommentInfo.createForApp(
                                        CommentsListActivity.this, inputData, parent.getAppInfo(),
                                        true);
                            }
                            replyCommentTmp = new SubjectDetailCommentReplyInfo(
                                    parent.getParentComment());
                            info = PreviewCommentManager.getInstance(CommentsListActivity.this).getPreviewCommentInfo();
                            replyComment.setCommentId(Long.parseLong(commentId.toString()));
                            replyComment.setPage(parent.getPage());
                            replyCommentTmp.copyFrom(replyComment);
                            replyCommentTmp.setNextReply(replyTarget);
                            replyCommentTmp.setUserLevel(info.getUserLevel() + 1);
                            replyCommentTmp.setUpdateTime(info.getUpdateTime());
                            updateReadState(replyCommentTmp);
                            // Sync 0 shows the task count at once. Sync 1 polls through retryTask
                            // on this same background thread. Sync -1 logs, toasts when
                            // TaskCenterManager asks for a toast, and for code 53003 calls
                            // enForceErrorTaskData. Any other value does nothing more.
                            if (syncResult.getSync() == 0) {
                                showCommentCount(syncResult);
                                return;
                            } else if (syncResult.getSync() == 1) {
                                retryTask(syncResult);
                                return;
                            } else if (syncResult.getSync() == -1) {
                                Logger.e("TaskResult:" + syncResult.getFinishTime());
                                if (TaskCenterManager.getInstance(CommentsListActivity.this).isNeedToast(syncResult.getCode())) {
                                    showToast(getString(R.string.sync_task_result_error), Toast.LENGTH_SHORT);
                                }
                                if (syncResult.getCode() == 53003) {
                                    TaskCenterManager.getInstance(CommentsListActivity.this).enForceErrorTaskData();
                                    return;
                                }
                                return;
                            } else {
                                return;
                            }
                        }
                        // Subject mode builds the new comment locally with page 2 and inserts it
                        // through addComment instead of reloading the list.
                        SubjectDetailCommentInfo replyComment2 = SubjectDetailCommentInfo.createForSubject(
                                CommentsListActivity.this, inputData, subject, false);
                        replyComment2.setCommentId(Long.parseLong(commentId.toString()));
                        replyComment2.setPage(2);
                        addComment(replyComment2);
                    } else if (status == 406) {
                        postToUi(new Runnable() {
                            public void run() {
                                commentInput.setText("");
                                hideKeyboard();
                                MarketDialog.Builder builder = new MarketDialog.Builder(CommentsListActivity.this);
                                builder.setTextContent(syncResult.getTaskType()).setTitle(R.string.daliy_limit_not_submit).setPositiveButtonText(R.string.ok).setTitleExitVisible(false).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismissManagedDialog(54739763);
                                    }
                                });
                                MarketDialog temp = builder.create();
                                registerDialog(54739763, temp);
                            }
                        });
                        return;
                    }
                }
            });
        }
    }

    /**
     * Called from the submit task's background thread, so the sleep below does not block the UI.
     * It polls recursively until the shared retry count reaches 50: each round sleeps, sends the
     * log id and current count, and acts only on a 200 status. Code 0 raises the count and
     * recurses. Code 1 shows the counts. Any other code logs, may toast, and for 53003 calls
     * enForceErrorTaskData. A non-200 status ends polling.
     */
    private void retryTask(TaskSyncResult syncResult) {
        if (syncResult.getRetryCount() >= 50) {
            return;
        }
        try {
            // The wait is in seconds: a query wait of 3 sleeps 3000 ms. An interrupt only prints
            // the stack trace, and polling goes on.
            Thread.sleep(syncResult.getQueryWait() * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        TaskSyncResult res = new TaskSyncResult();
        TaskResultRequest request = new TaskResultRequest(this);
        request.setInput(syncResult.getSyncLogId(),
                Integer.valueOf(syncResult.getRetryCount()));
        request.setOutput(new Object[] {
            res
        });
        int status = request.request();
        if (status == 200) {
            switch (res.getCode()) {
                case 0:
                    Logger.e("TaskResult:" + syncResult.getFinishTime());
                    // The count is kept on the original syncResult, not on res, so the cap of 50
                    // applies across the whole recursion.
                    syncResult.increaseRetryCount();
                    retryTask(syncResult);
                    return;
                case 1:
                    showCommentCount(res);
                    return;
                default:
                    Logger.e("TaskResult:" + syncResult.getFinishTime());
                    if (TaskCenterManager.getInstance(this).isNeedToast(res.getCode())) {
                        showToast(getString(R.string.sync_task_result_error), Toast.LENGTH_SHORT);
                    }
                    if (res.getCode() == 53003) {
                        TaskCenterManager.getInstance(this).enForceErrorTaskData();
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * A total of 0 is logged and then falls through, like -1 and 1, to the single-task message
     * showing the points. Any other total shows finished of total plus points; for example 2, 5
     * and 10 give the message for 2 of 5 with 10 points.
     */
    private void showCommentCount(TaskSyncResult res) {
        TaskCenterManager taskMan = TaskCenterManager.getInstance(this);
        switch (res.getTotalQty()) {
            case 0:
                Logger.e("res data totalQty error!");
            case -1:
            case 1:
                taskMan.showTaskFinishedAmin(getString(R.string.sync_task_result_1,
                        new Object[] {
                            Integer.valueOf(res.getPoint())
                        }));
                break;
            default:
                taskMan.showTaskFinishedAmin(getString(R.string.sync_task_result_x,
                        new Object[] {
                                Integer.valueOf(res.getFinishedQty()),
                                Integer.valueOf(res.getTotalQty()),
                                Integer.valueOf(res.getPoint())
                        }));
                break;
        }
        // Only a task type known to TaskCenterManager is updated: its counts and finish time are
        // set, the points are added to the session's wealth, and a change notice is sent.
        TaskInfo task = taskMan.getTaskInfo(res.getTaskType());
        if (task != null) {
            task.setFinishedNum(res.getFinishedQty());
            task.setTotalNum(res.getTotalQty());
            task.setFinishTime(res.getFinishTime());
            AppSessionState.getInstance().addWealthPoint((long) res.getPoint());
            taskMan.noticeTaskInfoChanged();
        }
    }
}
