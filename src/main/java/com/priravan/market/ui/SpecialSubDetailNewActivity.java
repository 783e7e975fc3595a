/*
 * Shows a subject's detail screen: a list of comment groups loaded from the server, a pinned
 * header, and a comment input bar at the bottom. onCreate reads the intent into a subject model
 * and seeds the group list before the base class runs. The layout then lets a LoadingFrame fetch
 * pages through loadCommentPage and build the list in initViews. Posting a comment sends the
 * request on a worker thread, puts the new comment into the list through addComment on the UI
 * thread, and then handles any task reward, either at once or by polling. Flags for read, approved
 * and commented are returned to the caller in exitToParent.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.AppPrefs2;
import unnamed.AppSessionState;
import com.priravan.market.async.UnimportantTaskExecutor;
import unnamed.BackgroundExecutor;
import unnamed.DeviceUtils;
import com.priravan.market.control.DownloadManager;
import unnamed.Logger;
import unnamed.MarketDialog;
import unnamed.MarketUtils;
import unnamed.NavigationTitleBar;
import unnamed.PreviewCommentManager;
import com.priravan.market.net.protocol.JSONProtocol;
import unnamed.SoftCommentReplyTask;
import com.priravan.market.ui.widget.LoadingFrame;
import unnamed.StatsReporter;
import unnamed.StatusBarHelper;
import unnamed.StringUtils;
import com.priravan.market.model.SubjectDetailCommentGroupInfo;
import com.priravan.market.ui.adapter.SubjectDetailCommentAdapter;
import com.priravan.market.net.protocol.SubjectDetailCommentProtocol;
import com.priravan.market.ui.holder.SubjectDetailPinnerHeaderHolder;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.control.TaskCenterManager;
import unnamed.TaskResultRequest;
import unnamed.TaskSyncResult;
import unnamed.ViewUtils;

/**
 * 专题详情
 */
public class SpecialSubDetailNewActivity extends ActionBarActivity implements View.OnClickListener, NavigationTitleBar.OnNavigationListener {

    /**
     * Comment groups shown by the adapter. initFromIntent seeds it with one group that carries the
     * subject itself under cid Integer.MAX_VALUE, and loadCommentPage fills it from the server.
     * addComment and onReplyAdded replace the reference with a copy of the adapter's data, so
     * other code should not hold on to the old list.
     */
    private List<SubjectDetailCommentGroupInfo> sections = new ArrayList<SubjectDetailCommentGroupInfo>(3);
    private View inputBar;
    /**
     * Declared volatile. It is assigned in createContentView3 and used both by click handling and
     * by runnables queued from the comment-posting worker.
     */
    private volatile EditText commentInput;
    private TextView wordCountView;
    private String pushInfo;
    private MarketListView listView;
    private SubjectDetailCommentAdapter adapter;
    private SubjectDetailPinnerHeaderHolder headerHelper;
    private SubjectInfoNew subject;
    /**
     * Position of this subject in the caller's list, read from SUBJECT_LIST_POSITION with -1 as
     * the default. It is passed to each page request and echoed back in the result intent.
     */
    private int listPosition;

    /**
     * Read from EXTRA_TYPE with 0 as the default. The value 2 records an extra stats event in
     * onCreate, and the value is sent with every page request.
     */
    private int entryType;
    private View maskView;
    /**
     * Set once a page request returns 200. If this flag, isHighOpinion or isCommented is true,
     * exitToParent builds a result intent.
     */
    private boolean isRead;
    private boolean isHighOpinion;
    private boolean isCommented;
    private String pkgName;

    /**
     * The only way the approval flag changes in this class. Its value reaches the caller only
     * through exitToParent.
     */
    public void setHighOpinion(boolean isHighOpinion) {
        this.isHighOpinion = isHighOpinion;
    }

    public SpecialSubDetailNewActivity() {
        maskView = null;
        isRead = false;
        isHighOpinion = false;
        isCommented = false;

    }

    /**
     * Builds the subject from the intent extras and seeds sections and headerHelper. If the intent
     * is null, subject and headerHelper stay null.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            long subjectId = intent.getLongExtra("SUBJECT_ID", -1L);
            String title = intent.getStringExtra("title");

            setParams(new Object[]{subjectId, title});
            int subjectType = intent.getIntExtra("EXTRA_SUBJECT_TYPE"
                    , 1);
            listPosition = intent.getIntExtra("SUBJECT_LIST_POSITION", -1);
            entryType = intent.getIntExtra("EXTRA_TYPE", 0);
            pushInfo = intent.getStringExtra("EXTRA_PUSHINFO");
            pkgName = intent.getStringExtra("EXTRA_PKGNAME");
            subject = new SubjectInfoNew();
            subject.setId(subjectId);
            subject.setType7(subjectType);
            subject.setTitle(title);

            // A negative id, including the -1 default when the extra is missing, ends the
            // activity. finish() only schedules the close, so the rest of this method still runs.
            if (subjectId < 0) {
                finish();
            }

            sections.clear();
            SubjectDetailCommentGroupInfo section = new SubjectDetailCommentGroupInfo();
            section.setSubjectInfo(subject);
            // Integer.MAX_VALUE marks the group that holds the subject itself. onReplyAdded skips
            // a group with this cid when it searches for comments.
            section.setCid(Integer.MAX_VALUE);
            section.setGroupName("");
            section.setGroupCommentNum(0);
            sections.add(section);

            headerHelper = new SubjectDetailPinnerHeaderHolder(this, section);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so subject, sections and headerHelper are set before the
        // base class builds anything.
        initFromIntent();
        if (entryType == 2) {
            StatsReporter.recordEvent(196610L);
        }
        StatsReporter.recordEvent(42991616L);
        super.onCreate(savedInstanceState);
        if (isTranslucentStatusEnabled()) {
            StatusBarHelper.prepare(this);
        }
    }

    @Override
    public View createContentView3() {
        RelativeLayout container = new RelativeLayout(this);

        // Ids 0x01 and 0x02 are referenced by the ABOVE and BELOW rules further down, which place
        // the loading content between the pinned header and the bottom mask.
        headerHelper.getRootView().setId(0x01);
        headerHelper.getRootView().setVisibility(View.GONE);
        headerHelper.getRootView().setBackgroundResource(R.drawable.list_item_bg);

        // A transparent strip 51dp high at the bottom, hidden at first. setInputBarVisibility
        // shows and hides it together with the input bar, and the content area is laid out above
        // it.
        maskView = new View(this);
        maskView.setBackgroundColor(Color.TRANSPARENT);
        maskView.setId(0x02);
        maskView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                dpToPx(51.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(maskView, params);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                dpToPx(35.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(headerHelper.getRootView(), params);

        // The frame drives loading. Its load hook calls loadCommentPage, hasContent defers to
        // hasComments, and createLoadedView builds the list through initViews. The show() call at
        // the end of this method starts that sequence.
        LoadingFrame mainContent = new LoadingFrame(this) {
            @Override
            public boolean load(View contentView) {
                return loadCommentPage();
            }

            @Override
            public boolean hasContent() {
                return hasComments();
            }

            @Override
            public View createLoadedView() {
                return initViews();
            }
        };
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, 0x02);
        params.addRule(RelativeLayout.BELOW, 0x01);
        container.addView(mainContent, params);

        inputBar = inflateView(R.layout.comment_input);
        inputBar.findViewById(R.id.comment_post).setOnClickListener(this);
        wordCountView = (TextView) inputBar.findViewById(R.id.word_count);
        commentInput = (EditText) inputBar.findViewById(R.id.comment_new_context);
        commentInput.setOnClickListener(this);
        // The length filter caps input at 300 characters. The watcher below counts down from that
        // same limit.
        commentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At 280 characters or more the counter shows how many are left: 295 typed gives
                // 300 - 295 = 5. Below 280 the counter is hidden. An empty text leaves the counter
                // as it was.
                if (s.length() >= 1) {
                    if (s.length() >= 280) {
                        String wordCountStr = String.format(getString(R.string.label_word_count), 300 - s.length());
                        wordCountView.setText(wordCountStr);
                        wordCountView.setVisibility(View.VISIBLE);
                    } else {
                        wordCountView.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The account button appears only when the preference asks for login before commenting and
        // an account is bound. Its click goes to onClick under comment_via_account.
        if (AppPrefs2.getInstance(this)
                .getLoginBeforeComment() && MarketUtils.isAccountBound(this)) {
            View view = inputBar.findViewById(R.id.comment_via_account);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(this);
            }
        }
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(inputBar, params);
        mainContent.show();
        return container;
    }

    /**
     * Merges a reply into the preview comment held by PreviewCommentManager. If the reply has no
     * parent comment, it only marks the preview anonymous and raises its update time by 1.
     * Otherwise it finds the preview among the listed comments and updates that entry's replies.
     * Nothing happens without a reply, an adapter or a preview.
     */
    public void onReplyAdded(AppCommentReplyInfo reply) {
        if (reply == null) {
            return;
        }

        if (adapter == null) {
            return;
        }
        AppCommentInfo preview = PreviewCommentManager.getInstance(this).getPreviewCommentInfo();
        if (preview == null) {
            return;
        }
        if (reply.getParentComment() == null) {
            if (!preview.isAnonymous()) {
                preview.setAnonymous(true);
                preview.setUpdateTime(preview.getUpdateTime() + 1L);
            }

        } else {
            // Works on a copy of the adapter's data and stores it in sections. The changes below
            // alter comment objects that the adapter shares, and refreshAdapter then redraws them.
            sections = new ArrayList<SubjectDetailCommentGroupInfo>(adapter.getData());
            for (SubjectDetailCommentGroupInfo section : sections) {
                // Skips the subject's own group and any empty group.
                if (section.getCid() == Integer.MAX_VALUE
                        || section.size() == 0) {
                    continue;
                }

                // Relies on AppCommentInfo equality to match the preview against the listed
                // comment. The listed instance is the one that gets updated.
                int index = section.getItems().indexOf(preview);
                if (index != -1) {
                    preview = (AppCommentInfo) section.getItems().get(index);
                    List<AppCommentReplyInfo> replies = preview.getCommentReplyInfos();
                    // If the comment has no replies yet, the reply becomes the only one and the
                    // comment's user level rises by one.
                    if (replies == null) {
                        replies = new ArrayList<AppCommentReplyInfo>();
                        replies.add(reply);
                        preview.setCommentReplyInfos(replies);
                        preview.setUserLevel(preview.getUserLevel() + 1);
                    } else {
                        // If the comment has two or more replies, the last one is dropped before
                        // the new reply goes to the front, so [b, c] becomes [r, b]. If there is a
                        // single reply that equals the incoming one and has the same level, it is
                        // replaced instead of duplicated.
                        if (replies.size() >= 2) {
                            replies.remove(replies.size() - 1);
                        } else if (replies.size() == 1
                                && preview.getUserLevel() == reply.getUserLevel()
                                && replies.get(0).equals(reply)) {
                            replies.remove(0);
                        }
                        replies.add(0, reply);
                        preview.setUpdateTime(reply.getUpdateTime());
                        preview.setUserLevel(reply.getUserLevel());
                    }

                }
            }
        }
        refreshAdapter(adapter);
    }

    /**
     * Shows or hides the mask and the input bar together. It does nothing until createContentView3
     * has created the bar.
     */
    private void setInputBarVisibility(int visibility) {
        if (inputBar != null) {
            if (maskView != null) {
                maskView.setVisibility(visibility);
            }
            inputBar.setVisibility(visibility);
        }
    }

    /**
     * ListView内容
     */
    protected View initViews() {

        // Builds the list, its adapter and the pinned header, then shows the input bar. A summary
        // header row is added only when the subject has a non-empty summary.
        listView = new MarketListView(this);
        if (subject != null && !StringUtils.isEmpty(subject.getSummary())) {
            listView.addHeaderView(createHeaderView());
        }

        adapter = new SubjectDetailCommentAdapter(this, sections, subject, listView, StatsReporter.getPath(), pushInfo);
        // Sets the adapter's loaded count to its own count minus the size of the subject group.
        // For example, 12 loaded with 2 in the first group gives 10.
        int initialPositionIndex = adapter.getLoadedCount() - sections.get(0).size();

        adapter.setLoadedCount(initialPositionIndex);
        // Observation starts here and again in onResume. It stops in onPause and onDestroy.
        adapter.startObserveAppState();
        adapter.setLoadMoreEnabled(true);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        headerHelper.setupHolder();
        headerHelper.getRootView().setVisibility(View.VISIBLE);
        setInputBarVisibility(View.VISIBLE);

        // Download the app given by the intent if it is listed here and not installed yet
        if (!StringUtils.isEmpty(pkgName) && sections != null && sections.size() > 0) {
            // The worker scans a copy of the group list, so if addComment later replaces sections,
            // the loop is not affected.
            final List<SubjectDetailCommentGroupInfo> snapshot = new ArrayList<SubjectDetailCommentGroupInfo>(sections);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    for (SubjectDetailCommentGroupInfo sectionList : snapshot) {
                        for (final SubjectDetailCommentInfo item : sectionList.getItems()) {
                            if (item.getTypeInfo() == 1) {
                                final AppInfo info = item.getAppInfo();
                                // Only the first app entry that matches pkgName and is not
                                // installed at its listed version gets downloaded. The download
                                // runs on the UI thread, and the return ends the scan.
                                if (info != null && info.getPackageName().equals(pkgName)) {
                                    AppManager am = AppManager.getInstance(SpecialSubDetailNewActivity.this);
                                    if (!am.isInstalled(info.getPackageName(), info.getAppVersionCode(), true)) {
                                        post2(new Runnable() {
                                            @Override
                                            public void run() {
                                                DownloadManager.getInstance(SpecialSubDetailNewActivity.this)
                                                        .checkAndDownload(SpecialSubDetailNewActivity.this, info);
                                            }
                                        });
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
        return listView;
    }

    /**
     * Counts the items in every group after the first and returns early when there are none.
     * Otherwise it posts a jump to the row after the first group plus the header views. For
     * example, 3 items and one header view give 3 + 1 + 1 = 5. The jump is skipped when that row
     * is already first on screen.
     */
    public void scrollToCommentHeader() {
        int position = 0;

        for (int i = 1; i < sections.size(); i++) {
            SubjectDetailCommentGroupInfo list = sections.get(i);
            if (list.getItems() == null) {
                continue;
            }

            position += list.getItems().size();
        }
        if (position <= 0) {
            return;
        }

        adapter.enforeCanScrollUp();

        post2(new Runnable() {
            @Override
            public void run() {
                if (listView == null || sections.get(0) == null) {
                    return;
                }

                int position = sections.get(0).size() + 1 + listView.getHeaderViewsCount();
                if (position == listView.getFirstVisiblePosition()) {
                    return;
                }

                listView.setSelection(position);
            }

        });
    }

    /**
     * Counts groups, not comments, so the subject group on its own already counts as content.
     */
    protected boolean hasComments() {
        return (sections.size() > 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.startObserveAppState();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.stopObserveAppState();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.stopObserveAppState();
        }

        // Closes the stats event opened in onCreate, then flushes and resets the reporter. It also
        // clears the preview manager's state so that later screens start empty.
        StatsReporter.endEvent(42991616L, true);
        StatsReporter.flush();
        StatsReporter.reset();
        PreviewCommentManager.getInstance(this).setPreviewInfo(null, null);
        PreviewCommentManager.getInstance(this).setCommentInfo(null, null);
    }

    /**
     * Sets a result only when the page was read, approved or commented on. The subject's link, end
     * time and count are sent as the read, approve and comment totals.
     */
    @Override
    protected boolean exitToParent() {
        if (isRead || isHighOpinion || isCommented) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("RESULT_DATA_ISREAD", isRead);
            resultIntent.putExtra("RESULT_DATA_ISHIGHOPINION", isHighOpinion);
            resultIntent.putExtra("SUBJECT_LIST_POSITION", listPosition);
            resultIntent.putExtra("RESULT_DATA_ISCOMMENT", isCommented);
            resultIntent.putExtra("SUBJECT_ID", subject.getId());
            if (subject != null) {
                resultIntent.putExtra("SUBJECT_ITEM_READTOTAL", subject.getLink());
                resultIntent.putExtra("SUBJECT_ITEM_APPROVETOTAL", subject.getEndTime());
                resultIntent.putExtra("EXTRA_SUBJECT_ITEM_COMMENT", subject.getCount());
            }
            setResult(RESULT_OK, resultIntent);
        }
        return super.exitToParent();
    }

    /**
     * Fills sections with a page from the server. A 200 marks the subject as read and counts as
     * success. Any other status counts as success unless JSONProtocol reports it as a server
     * error.
     */
    protected boolean loadCommentPage() {
        SubjectDetailCommentProtocol loader = new SubjectDetailCommentProtocol(this);
        int status = loader.requestData(sections, StatsReporter.getPath(), entryType, listPosition, pushInfo);

        if (200 == status) {
            isRead = true;
            return true;
        }
        return !JSONProtocol.isServerError(status);
    }

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar navigationBar = new NavigationTitleBar(this);
        navigationBar.setItemVisibility(-4, View.VISIBLE);
        navigationBar.setItemVisibility(-1, View.VISIBLE);
        navigationBar.setOnNavigationListener(this);
        navigationBar.setTitle(subject.getTitle11());
        return navigationBar;
    }

    @Override
    public void onNavigate() {
        exitToParent();
    }

    /**
     * Returns the summary row. Tablets get padding above and below the text, while other devices
     * get it only above. It returns null when there is no subject.
     */
    private View createHeaderView() {
        if (this.subject != null) {
            View header = inflateView(R.layout.subject_list_item_header);
            TextView textView = (TextView) header.findViewById(R.id.title);
            textView.setText(this.subject.getSummary());
            int spacing = getDimenPixelSize(R.dimen.list_item_spacing_tight);
            if (DeviceUtils.isTablet()) {
                textView.setPadding(0, spacing, 0, spacing);
            } else {
                textView.setPadding(0, spacing, 0, 0);
            }

            return header;
        } else {
            return null;
        }
    }

    /**
     * Runs on the UI thread, posted from the comment worker, and replaces sections; the adapter
     * receives the new list on the UI thread.
     */
    public synchronized void addComment(SubjectDetailCommentInfo comment) {
        if (adapter == null || comment == null) {
            return;
        }
        // Starts from a copy of the adapter's data, so the adapter keeps its old list until
        // setData runs in the posted runnable.
        sections = new ArrayList<SubjectDetailCommentGroupInfo>(adapter.getData());
        if (sections == null) {
            return;
        }
        int commentsSectionPosition = -1;
        if (sections.size() > 0) {
            for (int i = 0; i < sections.size(); i++) {
                SubjectDetailCommentGroupInfo section = sections.get(i);
                // Every group with cid 2 gets the comment through addInfo(comment, -1) and a
                // comment count one higher. If no such group exists, a new one is created with an
                // empty item list and appended at the end.
                if (section.getCid() == 2) { // 用户评论
                    section.addInfo(comment, -1);
                    section.setGroupCommentNum(section.getGroupCommentNum() + 1);
                    commentsSectionPosition = i;
                }
            }
        }

        if (commentsSectionPosition == -1) {
            SubjectDetailCommentGroupInfo section = new SubjectDetailCommentGroupInfo();
            section.setCid(2); // 用户评论
            section.setGroupName(loadString(R.string.section_header_user_comments));
            section.setItems(new ArrayList<SubjectDetailCommentInfo>());
            section.addInfo(comment, -1);
            section.setGroupCommentNum(section.getGroupCommentNum() + 1);

            sections.add(section);
        }

        // The adapter update, the header refresh and the subject count increase, which
        // exitToParent later reports, are queued with post2 rather than run in place.
        post2(new Runnable() {

            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setData(sections);
                }
                if (subject != null) {
                    subject.setCount(subject.getCount() + 1);
                }
                if (headerHelper != null) {
                    headerHelper.setupHolder();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_via_account: {
                if (ViewUtils.isRepeatedClick(1000)) {
                    return;
                }
                // The runnable given to checkLogin hides the account button and puts focus on the
                // input field.
                MarketUtils.checkLogin(this, new Runnable() {
                    @Override
                    public void run() {
                        View accountButton = inputBar.findViewById(R.id.comment_via_account);
                        if (accountButton != null) {
                            accountButton.setVisibility(View.GONE);
                        }
                        commentInput.requestFocusFromTouch();
                    }
                });
                return;
            }

            case R.id.comment_post: {
                if (commentInput == null) {
                    return;
                }
                if (ViewUtils.isRepeatedClick(1000)) {
                    return;
                }
                // Only an empty text is rejected. Text made only of spaces is still sent.
                final String text = commentInput.getEditableText() + "";

                if (text.length() < 1) {
                    showToast(getString(R.string.comment_input_empty), Toast.LENGTH_SHORT);
                    return;
                }

                // The progress dialog opens here on the UI thread, and the worker dismisses it
                // once the request returns, whatever its status.
                PreviewCommentManager.getInstance(this).showProgressDialog(this);
                // The stats path is read on the UI thread before the worker starts, and the task
                // then uses that captured value.
                final String path = StatsReporter.getPath();
                UnimportantTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        SoftCommentReplyTask task = new SoftCommentReplyTask(SpecialSubDetailNewActivity.this);
                        task.setPath(path);
                        task.setCommentParams(text, Long.valueOf(subject.getId()), "", "", Integer.valueOf(1),
                                Integer.valueOf(0), Integer.valueOf(2));

                        final TaskSyncResult result = new TaskSyncResult();
                        StringBuilder replyId = new StringBuilder();
                        // The request fills result with the task reward data and replyId with the
                        // id of the new comment.
                        int status = task.request(result, replyId).send();
                        PreviewCommentManager.getInstance(SpecialSubDetailNewActivity.this).dismissProgressDialog(SpecialSubDetailNewActivity.this);
                        post2(new Runnable() {

                            @Override
                            public void run() {
                                wordCountView.setVisibility(View.GONE);
                            }

                        });
                        // On 200 the input is cleared and a local comment is built for page 2 and
                        // added through addComment on the UI thread. isCommented is set. The
                        // reward is then handled by sync mode: 0 applies it now, 1 polls on this
                        // worker, and -1 logs and may show a toast.
                        if (status == 200) {
                            showToast(getString(R.string.comment_post_success), Toast.LENGTH_SHORT);
                            post2(new Runnable() {

                                @Override
                                public void run() {
                                    commentInput.setText("");
                                }
                            });
                            hideKeyboard();
                            final SubjectDetailCommentInfo comment = SubjectDetailCommentInfo.createForSubject(
                                    SpecialSubDetailNewActivity.this, text, subject, false);
                            // replyId must hold a decimal number. An empty or non-numeric value
                            // throws NumberFormatException on this worker thread.
                            comment.setCommentId(Long.parseLong(replyId.toString()));
                            comment.setPage(2);
                            post2(new Runnable() {

                                @Override
                                public void run() {
                                    addComment(comment);
                                }
                            });
                            isCommented = true;

                            if (result.getSync() == 0) {
                                handleTaskResult(result);
                            } else if (result.getSync() == 1) {
                                // Polling runs on this worker thread and sleeps between tries, so
                                // the UI thread is not blocked.
                                pollTaskResult(result);
                            } else if (result.getSync() == -1) {
                                Logger.error("TaskResult:"
                                        + result.getFinishTime());
                                if (TaskCenterManager.getInstance(SpecialSubDetailNewActivity.this).isNeedToast(result.getCode())) {
                                    showToast(getString(R.string.get_user_data_failed), Toast.LENGTH_SHORT);
                                }

                                if (result.getCode() == 53003) {
                                    TaskCenterManager tm = TaskCenterManager.getInstance(SpecialSubDetailNewActivity.this);
                                    tm.enForceErrorTaskData();
                                }
                            }
                        } else if (status == 406) {
                            post2(new Runnable() {
                                @Override
                                public void run() {
                                    commentInput.setText("");
                                    hideKeyboard();
                                    MarketDialog.Builder builder = new MarketDialog.Builder(SpecialSubDetailNewActivity.this);
                                    builder.setTextContent(result.getTaskType())
                                            .setTitle(R.string.ads)
                                            .setPositiveButtonText(R.string.button_ok)
                                            .setNegativeButtonVisible(false)
                                            .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dismissManagedDialog(54739763);

                                                }
                                            });
                                    MarketDialog dialog = builder.create();
                                    registerDialog(54739763, dialog);
                                }
                            });
                        }
                    }
                });
                break;
            }
        }
    }

    // Polls the server until the task result is final, giving up after 50 tries
    private void pollTaskResult(TaskSyncResult result) {
        // Stops once the retry count on the original result reaches 50. That count grows only when
        // the server answers code 0.
        if (result.getRetryCount() >= 50) {
            return;
        }

        try {
            // Sleeps for getQueryWait() seconds on the calling thread, so a wait of 3 gives 3000
            // ms. An interrupt is printed and polling continues.
            Thread.sleep(result.getQueryWait() * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        TaskSyncResult bean = new TaskSyncResult();
        // Each query sends the sync log id and the current retry count. Any status other than 200
        // ends the polling silently.
        int status = new TaskResultRequest(this).setInput(result.getSyncLogId(), Integer.valueOf(result.getRetryCount()))
                .setOutput(new Object[]{bean}).request();
        if (status != 200) {
            return;
        }

        // Code 0 means still pending: the retry count goes up and the method calls itself, so
        // recursion depth is bounded by the 50-try limit. Code 1 applies the freshly fetched
        // result. Any other code follows the same error path as a sync value of -1.
        switch (bean.getCode()) {
            case 0:
                Logger.error("TaskResult:" + result.getFinishTime());
                result.increaseRetryCount();
                pollTaskResult(result);
                break;
            case 1:
                handleTaskResult(bean);
                break;
            default:
                Logger.error("TaskResult:" + result.getFinishTime());
                if (TaskCenterManager.getInstance(this).isNeedToast(bean.getCode())) {
                    showToast(getString(R.string.get_user_data_failed), Toast.LENGTH_SHORT);
                }
                if (bean.getCode() == 53003) {
                    TaskCenterManager tm = TaskCenterManager.getInstance(this);
                    tm.enForceErrorTaskData();
                }
                break;
        }
    }

    @SuppressLint("StringFormatMatches")
    private void handleTaskResult(final TaskSyncResult result) {
        TaskCenterManager tm = TaskCenterManager.getInstance(this);
        // A totalQty of 0 logs an error and then falls through to the single-task message used for
        // -1 and 1. Any other total shows finished, total and points: 2 finished of 5 for 10
        // points fills the second string with 2, 5 and 10.
        switch (result.getTotalQty()) {
            case 0:
                Logger.error("res data totalQty error!");
            case -1:
            case 1:
                tm.showTaskFinishedAmin(getString(R.string.toast_finish_task_1s1_1
                        , result.getPoint()));
                break;

            default:
                tm.showTaskFinishedAmin(getString(R.string.toast_finish_task_1s1_2
                        , result.getFinishedQty()
                        , result.getTotalQty()
                        , result.getPoint()));
                break;
        }
        // The local task entry is looked up by task type. Only if it exists are its counts and
        // finish time updated, the points added to the session balance, and listeners notified.
        TaskInfo task = tm.getTaskInfo(result.getTaskType());

        if (task != null) {
            task.setFinishedNum(result.getFinishedQty());
            task.setTotalNum(result.getTotalQty());
            task.setFinishTime(result.getFinishTime());
            AppSessionState.getInstance().addWealthPoint((long) result.getPoint());
            tm.noticeTaskInfoChanged();
        }
    }
}
