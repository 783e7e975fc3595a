/*
 * Shows one app's comments as a pull-to-refresh, sectioned list, with a grade header and an
 * empty-state panel, and keeps a JSON cache of them in sync. onAttach sets the activity and the
 * comments list, setup builds the views from them, and onResume attaches the header once and a new
 * adapter over the shared comments list, so that order is required. handleCommand runs a comments
 * task that fills comments and markGradeInfo; the task reports back through onResult, which posts
 * the sections to the adapter. Comments and replies added locally are merged into the adapter's
 * sections and written back by saveCommentsCache. The nested adapters page further sections
 * through the same task and pick item views by whether a comment has replies.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListPage extends BasePage implements AppManager.PackageChangeListener, Protocol.ProtocolCallback {

	/**
	 * Set only in onAttach; setup dereferences it without a check, while the background and
	 * listener paths test it for null first.
	 */
	private MarketBaseActivity activity;

	private View contentView;

	private RelativeLayout emptyView;

	private InterceptingListView listView;

	/**
	 * Created in onAttach and handed to the task as its output list; onCommentAdded replaces it
	 * with a copy of the adapter's sections, and saveCommentsCache serializes whichever list it
	 * holds at that moment.
	 */
	private List<AppCommentListInfo> comments;

	private CommentAdapter commentAdapter;

	/**
	 * Volatile because it is reassigned inside the onResult runnable and read by
	 * saveCommentsCache, which onCommentAdded runs through BackgroundExecutor.
	 */
	private volatile ScaleConfig markGradeInfo;

	private CommentHeaderView headerView;

	private PullRefreshLayout refreshLayout;

	/**
	 * Registers for package changes before onAttach has run, so the package callbacks check
	 * activity for null; destroy removes the registration.
	 */
	public CommentListPage(MarketBaseActivity activity, AppInfo appInfo) {
		super(activity, null, appInfo);
		AppManager.getInstance(activity).addPackageChangeListener(this);
		markGradeInfo = new ScaleConfig();
	}

	@Override
	protected void onAttach(MarketBaseActivity activity) {
		this.activity = activity;
		comments = new ArrayList<AppCommentListInfo>();
	}

	@Override
	public View getView() {
		return contentView;
	}

	public MarketBaseActivity getActivity() {
		return activity;
	}

	@Override
	public int getPosition() {
		return 17825794;
	}

	@Override
	public int getTabCount() {
		return 17956864;
	}

	@Override
	public void onResume() {

		if (getAppInfo() == null || activity == null)
			return;
		// The header is built and added on the first resume only, so the list keeps a single
		// header view.
		if (headerView == null) {
			headerView = new CommentHeaderView(this, getAppInfo());
			headerView.setData(markGradeInfo);
			listView.addHeaderView(headerView, null, true);
		}

		// A new adapter replaces the previous one on every resume, always built over the current
		// comments list.
		commentAdapter = new CommentAdapter(activity, comments, listView, StatsReporter.getPath(), getAppInfo());
		commentAdapter.setLoadMoreEnabled(true);
		listView.setBottomOverlay(null);
		listView.setAdapter(commentAdapter);
		// Posted so the check runs after the adapter has been set; when DrawableUtils.isListShort
		// reports the list as short, load-more is switched off again.
		activity.post2(new Runnable() {
			@Override
			public void run() {
				if (DrawableUtils.isListShort(listView))
					commentAdapter.setLoadMoreEnabled(false);
			}
		});
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void setup() {
		contentView = activity.inflateView(R.layout.comment_list_layout);
		emptyView = (RelativeLayout) contentView.findViewById(R.id.empty_content);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout contentLayout = (RelativeLayout) contentView.findViewById(R.id.refresh_container);
		listView = new InterceptingListView(activity);
		listView.setId(R.id.list_view);

		// The list lives inside the pull layout, which is added at child index 0 of
		// refresh_container so that later children draw above it.
		refreshLayout = new PullRefreshLayout(activity, listView);
		refreshLayout.setId(R.id.refresh_list_layout);
		refreshLayout.setHeaderTexts(R.string.pull_release_refresh, R.string.pull_down_refresh, R.string.refresh_text);
		refreshLayout.setHeaderHeight(activity.getDimenPixelSize(R.dimen.refresh_list_header_height));
		refreshLayout.setBackgroundColor(activity.getThemeColor(R.color.window_content_background));
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
			@Override
			public void onRefresh(final PullRefreshLayout pullLayout) {
				// Offline, no request is made, but after one second a hint is shown and
				// onRefreshComplete is called so the pull header still closes.
				if (MarketApplication.isNetworkDisabled()) {
					activity.postDelayed2(new Runnable() {
						@Override
						public void run() {
							activity.showToast(activity.getThemeString(R.string.data_offline_hint), Toast.LENGTH_SHORT);
							pullLayout.onRefreshComplete();
						}
					}, 1000);
					return;
				}
				// handleCommand blocks on task.send, so it runs on the background executor and
				// only the completion call is posted back.
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						handleCommand(null);
						if (activity == null || activity.isFinishing())
							return;
						activity.post2(new Runnable() {
							@Override
							public void run() {
								pullLayout.onRefreshComplete();
							}
						});
					}
				});
			}
		});
		refreshLayout.setOnPullEventListener(new PullRefreshLayout.PullEventListener() {
			@Override
			public void onPullEvent(PullRefreshLayout view, int event) {

			}
		});
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.addView(refreshLayout, 0, rl);

		// Two empty-state variants are built here, this one in code and the next one inflated; the
		// isExtraEnabled branch at the end makes exactly one of them visible.
		RelativeLayout emptyListView = new RelativeLayout(activity);
		emptyListView.setId(R.id.empty_no_content_header);

		LinearLayout emptyListContentView = new LinearLayout(activity);
		emptyListContentView.setOrientation(LinearLayout.VERTICAL);

		ImageView imageView = new ImageView(activity);
		imageView.setImageResource(R.drawable.pic_nocommon_nocontent);
		TextView textView = new TextView(activity);
		textView.setText(R.string.no_comment_text);
		textView.setTextColor(0xff000000);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenPixelSize(R.dimen.default_listitem_text_size));
		textView.setLines(2);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		emptyListContentView.addView(imageView, ll);

		ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.topMargin = activity.dpToPx(6.f);
		emptyListContentView.addView(textView, ll);

		rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		emptyListView.addView(emptyListContentView, rl);

		final RelativeLayout newEmptyListHeader = (RelativeLayout) activity.inflateView(R.layout.item_nocontent_layout);
		newEmptyListHeader.setId(R.id.new_no_content_header);

		ImageView imageIcon = (ImageView) newEmptyListHeader.findViewById(R.id.nocontent_images);
		TextView normalInfo = (TextView) newEmptyListHeader.findViewById(R.id.no_content_text);
		TextView subInfo = (TextView) newEmptyListHeader.findViewById(R.id.no_content_text_sub);

		imageIcon.setImageResource(R.drawable.pic_nocommon_nocontent);
		normalInfo.setText(R.string.no_comment_text);
		subInfo.setVisibility(View.GONE);

		rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		emptyView.addView(newEmptyListHeader);
		emptyView.addView(emptyListView, rl);

		// 获得无内容图片
		Drawable drawable = NoContentImageManager.getInstance(activity).getNoContentImgDrawable(
		        256, true);
		// When a drawable is returned it replaces the default image in both variants; when it is
		// null both keep the resource image set above.
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				float density = activity.getResources().getDisplayMetrics().density;
				ViewGroup.LayoutParams lpIcon = imageView.getLayoutParams();
				ViewGroup.LayoutParams lpNew = imageIcon.getLayoutParams();
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null) {
					// Each side becomes density * bitmap pixels / 3, truncated to int: a 300x240
					// bitmap gives 300x240 at density 3.0 and 200x160 at density 2.0.
					float ratio = 3.0f;
					int bmHeight = (int) (density * bitmap.getHeight() / ratio);
					int bmWidth = (int) (density * bitmap.getWidth() / ratio);
					lpIcon.height = bmHeight;
					lpNew.height = bmHeight;
					lpIcon.width = bmWidth;
					lpNew.width = bmWidth;
					imageView.setLayoutParams(lpIcon);
					imageIcon.setLayoutParams(lpNew);
				}
			}
			// Drawables that are not bitmaps, or carry no bitmap, are set without changing the
			// views' sizes.
			imageView.setImageDrawable(drawable);
			imageIcon.setImageDrawable(drawable);
		}
		if (activity.isExtraEnabled()) {
			if (emptyView != null) {
				emptyView.findViewById(R.id.empty_no_content_header)
				        .setVisibility(View.GONE);
				emptyView.findViewById(R.id.new_no_content_header)
				        .setVisibility(View.VISIBLE);
			}
		} else {
			emptyView.findViewById(R.id.new_no_content_header)
			        .setVisibility(View.GONE);
			emptyView.findViewById(R.id.empty_no_content_header)
			        .setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean handleCommand(String path) {
		// With no app or activity there is nothing to load, and true is returned as if the command
		// succeeded.
		if (getAppInfo() == null || activity == null)
			return true;

		// The task writes its results into this list through setOutput, so it is emptied first to
		// avoid appending to old sections.
		comments.clear();
		SoftCommentsListTask task = new SoftCommentsListTask(activity);
		// The third and fourth arguments are 0 and 20 here; CommentAdapter.loadPage passes its own
		// values in the same slots.
		task.setInput(getAppInfo().getId(), getAppInfo().getPackageName(), 0, 20);
		task.setOutput(comments, markGradeInfo, 0);
		task.setCallback(this);
		task.setPath(path);

		// send returns a status code synchronously; 200 and 204 count as success, and the sections
		// reach onResult through the callback set above.
		int code = task.send();
		if (code == 200 || code == 204) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isValid() {
		if (comments != null && comments.size() == 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		return super.isValid();
	}

	/**
	 * Synchronized with saveCommentsCache on this page, so the background save it starts waits
	 * until this method has returned. Kind-2 sections in a copy of the adapter's sections receive
	 * the comment; when there are no sections, a new kind-2 section holding only this comment is
	 * created.
	 */
	public synchronized void onCommentAdded(AppCommentInfo comment) {
		if (comment == null || commentAdapter == null)
			return;
		comments = new ArrayList<AppCommentListInfo>(commentAdapter.getSections2());
		if (comments == null)
			return;

		try {
			if (comments.size() > 0) {
				for (int i = 0; i < comments.size(); i++) {
					AppCommentListInfo listInfo = comments.get(i);
					// kind 2 is the newest-comments group
					if (listInfo.getKind() == 2)
					{
						listInfo.insert(comment, -1);
						// The page index is what CommentAdapter.getSectionTotal returns and what
						// getSectionView shows for kind-2 sections, so a section showing 7 shows 8
						// after this.
						listInfo.setPageIndex(listInfo.getPageIndex() + 1);
					}
				}
			} else {
				AppCommentListInfo listInfo = new AppCommentListInfo();
				listInfo.setKind(2);
				listInfo.setKey(activity.getThemeString(R.string.comment_tag_newest));
				List<AppCommentInfo> list = new ArrayList<AppCommentInfo>();
				listInfo.setList(list);
				listInfo.insert(comment, -1);
				listInfo.setPageIndex(listInfo.getPageIndex() + 1);
				comments.add(listInfo);
			}
			// The adapter and the empty view are only touched inside this posted runnable, not on
			// the calling thread.
			activity.post2(new Runnable() {
				@Override
				public void run() {
					if (commentAdapter != null) {
						commentAdapter.updateSections(comments);
					}
					if (emptyView != null) {
						emptyView.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {

		}
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				saveCommentsCache();
			}
		});

	}

	/**
	 * The target comment is the preview comment from PreviewCommentManager. A reply with no parent
	 * comment only marks it anonymous and bumps its update time by one; otherwise each non-empty
	 * section is searched for it. Unlike onCommentAdded, the cache is saved on the calling thread.
	 */
	public void onReplyAdded(AppCommentReplyInfo reply) {
		if (reply == null || commentAdapter == null)
			return;
		AppCommentInfo pc = PreviewCommentManager.getInstance(activity).getPreviewCommentInfo();
		if (pc == null) {
			return;
		}
		if (reply.getParentComment() == null) {
			if (!pc.isAnonymous()) {
				pc.setAnonymous(true);
				pc.setUpdateTime(pc.getUpdateTime() + 1);
			}
		} else {
			List<AppCommentListInfo> sections = new ArrayList<AppCommentListInfo>(commentAdapter.getSections2());
			for (AppCommentListInfo section : sections) {
				if (section.getCount() == 0) {
					continue;
				}
				// indexOf matches with equals, so the instance held by the section is fetched and
				// updated in place of the preview object.
				int pos = section.getList().indexOf(pc);
				if (pos != -1) {
					pc = section.getList().get(pos);
					List<AppCommentReplyInfo> list = pc.getReplies();

					if (list == null) {
						list = new ArrayList<AppCommentReplyInfo>();
						list.add(reply);
						pc.setReplies(list);
						pc.setUserLevel(pc.getUserLevel() + 1);
					} else {
						// A list with two or more replies drops its last entry before the new one
						// goes in front, so [a, b] becomes [reply, a]; a single entry is removed
						// only when it equals the reply and the user levels match, leaving [reply]
						// in place of a duplicate.
						if (list.size() >= 2) {
							list.remove(list.size() - 1);
						} else if (list.size() == 1 && pc.getUserLevel() == reply.getUserLevel()) {
							AppCommentReplyInfo singleReply = list.get(0);
							if (singleReply.equals(reply))
								list.remove(0);
						}
						list.add(0, reply);
						pc.setUpdateTime(reply.getUpdateTime());
						pc.setUserLevel(reply.getUserLevel());
					}
				}
			}
		}
		activity.notifyAdapterChanged(commentAdapter);
		saveCommentsCache();
	}

	/**
	 * The store key is the fixed name plus the package name; loading first lets the rewrite keep
	 * the store's cached time and expiry interval.
	 */
	public synchronized void saveCommentsCache() {
		CacheStore cs = new CacheStore(activity, "SOFT_COMMENTS_LIST_NEW" + "_" + getAppInfo().getPackageName());
		cs.load();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("KEY", "SOFT_COMMENTS_LIST_NEW");
			jsonObject.put("USER_MARK_GRADE", markGradeInfo.getScale());
			jsonObject.put("MARK_GRADE_USER_NUMS", markGradeInfo.getColumn());
			JSONObject jsonData = new JSONObject();
			JSONArray jsonArrayComments = new JSONArray();
			JSONArray jsonGroupInfo = new JSONArray();
			// Counts comments written across all groups; it is not reset per group.
			int count = 0;
			for (int i = 0; i < comments.size(); i++) {
				AppCommentListInfo group = comments.get(i);
				if (group.getList() != null) {
					for (int j = 0; j < group.getList().size(); j++) {
						jsonArrayComments.put(buildCommentJson(group.getList().get(j)));
						count++;
						if (count >= 20) {
							break;
						}
					}
					// Only groups whose list is non-null get a GROUP_INFO entry, added in section
					// order.
					jsonGroupInfo.put(buildGroupJson(group));
				}
			}
			jsonData.put("COMMENTS", jsonArrayComments);
			jsonData.put("GROUP_INFO", jsonGroupInfo);
			jsonObject.put("DATA", jsonData);
			// The JSON holds the interval divided by 1000, e.g. 3,600,000 becomes 3600, while save
			// below receives the store's value unconverted.
			long newExpired = cs.getExpiredInterval() / 1000;
			jsonObject.put("EXPIRED_INTERVAL", newExpired);
			jsonObject.put("CODE", 200);

			// Read before clear so the rewritten entry keeps the original cached time.
			long cachedTime = cs.getCachedTime();
			cs.clear();
			cs.save(cachedTime, cs.getExpiredInterval(), jsonObject.toString());
		} catch (JSONException e) {
			Logger.error(e);
		}
	}

	/**
	 * Positional array [kind, key, pageIndex]; anything reading the cache depends on this order.
	 */
	protected JSONArray buildGroupJson(AppCommentListInfo group) {
		JSONArray json = new JSONArray();
		json.put(group.getKind());
		json.put(group.getKey());
		json.put(group.getPageIndex());
		return json;
	}

	/**
	 * TYPE holds the page, COMMENT an eight-entry positional array, USER four device entries and
	 * REPLAY one array per reply; null strings become "". Returns null for a null comment, and a
	 * JSONException leaves a partly filled object.
	 */
	protected JSONObject buildCommentJson(AppCommentInfo comment) {
		if (comment == null)
			return null;
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("TYPE", comment.getPage());
			JSONArray ja = new JSONArray();
			ja.put(comment.getCommentId());
			ja.put(comment.getUserName() == null ? "" : comment.getUserName());
			ja.put(comment.getNickname() == null ? "" : comment.getNickname());
			ja.put(comment.getUserIcon() == null ? "" : comment.getUserIcon());
			ja.put(comment.getUserLevel());
			ja.put(comment.getUpdateTime());
			ja.put(comment.getUserTag() == null ? "" : comment.getUserTag());
			ja.put(comment.getVisibility());
			jo.put("COMMENT", ja);
			JSONArray ja2 = new JSONArray();
			if (comment.getDeviceInfo() != null) {
				ja2.put(comment.getDeviceInfo().getId());
				ja2.put(comment.getDeviceInfo().getName() == null ? "" : comment.getDeviceInfo().getName());
				ja2.put(comment.getDeviceInfo().getIconUrl() == null ? "" : comment.getDeviceInfo().getIconUrl());
				ja2.put(comment.getDeviceInfo().isVerified() ? 1 : 0);
			} else {
				ja2.put(0);
				ja2.put("");
				ja2.put("");
				ja2.put("");
			}
			jo.put("USER", ja2);
			JSONArray ja3 = new JSONArray();
			if (comment.getReplies() != null) {
				for (AppCommentReplyInfo reply : comment.getReplies()) {
					ja3.put(buildReplyJson(reply));
				}
			}
			jo.put("REPLAY", ja3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Returns null when the reply or its device info is missing. Otherwise it is a twelve-entry
	 * positional array: four device fields, nickname, tag, icon, user name, visibility, then three
	 * fields about the next reply, with "", 0, "" when there is none.
	 */
	protected JSONArray buildReplyJson(AppCommentReplyInfo reply) {
		if (reply == null)
			return null;
		JSONArray rj = new JSONArray();
		if (reply.getDeviceInfo() != null) {
			rj.put(reply.getDeviceInfo().getId());
			rj.put(reply.getDeviceInfo().getName() == null ? "" : reply.getDeviceInfo().getName());
			rj.put(reply.getDeviceInfo().getIconUrl() == null ? "" : reply.getDeviceInfo().getIconUrl());
			rj.put(reply.getDeviceInfo().isVerified() ? 1 : 0);
			rj.put(reply.getNickname() == null ? "" : reply.getNickname());
			rj.put(reply.getUserTag() == null ? "" : reply.getUserTag());
			rj.put(reply.getUserIcon() == null ? "" : reply.getUserIcon());
			rj.put(reply.getUserName() == null ? "" : reply.getUserName());
			rj.put(reply.getVisibility());
			if (reply.getNextReply() != null && reply.getNextReply().getDeviceInfo() != null) {
				rj.put(reply.getNextReply().getDeviceInfo().getName() == null ? "" : reply.getNextReply().getDeviceInfo().getName());
				rj.put(reply.getNextReply().getDeviceInfo().isVerified() ? 1 : 0);
				rj.put(reply.getUserName() == null ? "" : reply.getUserName());
			} else if (reply.getNextReply() == null) {
				rj.put("");
				rj.put(0);
				rj.put("");
			} else {
				rj.put("");
				rj.put(0);
				rj.put(reply.getNextReply().getUserName());
			}
		} else {
			return null;
		}
		return rj;
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 102 is handled; the defaults 0 and -1 mark a missing extra
		// and end the method.
		if (resultCode == Activity.RESULT_OK && requestCode == 102) {
			if (data == null || comments == null)
				return;
			long commentId = data.getLongExtra("EXTRA_COMMENT_ID", 0);
			int userLevel = data.getIntExtra("EXTRA_COMMENT_CNT", -1);
			if (userLevel == -1 || commentId == 0)
				return;
			for (AppCommentListInfo group : comments) {
				if (group.getList() != null) {
					for (AppCommentInfo comment : group.getList()) {
						// The level only moves up: a stored 3 with a result of 5 becomes 5, while
						// a result of 2 is ignored.
						if (commentId == comment.getCommentId() && userLevel > comment.getUserLevel()) {
							comment.setUserLevel(userLevel);
							activity.notifyAdapterChanged(commentAdapter);
						}
					}
				}
			}
		}
	}

	@Override
	public void onPackageAdded(PackageInfo info, boolean isUpdate) {
		if (activity == null)
			return;
		// Only changes to this page's own package matter.
		if (!getAppInfo().getPackageName().equals(info.packageName))
			return;
		activity.post2(new Runnable() {
			@Override
			public void run() {
				// headerView stays null until the first onResume, and the refresh runs on the
				// posted runnable.
				if (activity == null || headerView == null)
					return;
				headerView.refreshState();
			}
		});
	}

	@Override
	public void onPackageRemoved(String packageName, boolean isUpdate) {
		if (activity == null)
			return;
		if (!getAppInfo().getPackageName().equals(packageName))
			return;
		activity.post2(new Runnable() {
			@Override
			public void run() {
				if (activity == null || headerView == null)
					return;
				headerView.refreshState();
			}
		});
	}

	@Override
	public void destroy() {
		AppManager.getInstance(activity).removePackageChangeListener(this);
		super.destroy();
	}

	/**
	 * Scrolls the list back to its first row.
	 */
	@Override
	public void onRefresh() {
		if (listView != null)
			listView.setSelection(0);

	}

	@Override
	public void onLoadFinished() {
	}

	/**
	 * Loading paused here is resumed only by onResult on a 200 result.
	 */
	@Override
	public void onPrepare() {
		if (commentAdapter != null)
			commentAdapter.pauseLoading();
	}

	/**
	 * obj[0] holds the sections and obj[1] the grade info. A null or empty list leaves the
	 * adapter, empty view and grade unchanged, but loading is still resumed.
	 */
	@Override
	public void onResult(int resultCode, final Object... obj) {
	    if (activity == null) {
	        return;
	    }
		if (resultCode == 200) {
			activity.post2(new Runnable() {
				@Override
				public void run() {
					List<AppCommentListInfo> list = (List<AppCommentListInfo>) obj[0];
					if (list != null && list.size() > 0) {
						if (commentAdapter != null) {
							emptyView.setVisibility(View.GONE);
							commentAdapter.updateSections(list);
							ScaleConfig msgInfo = (ScaleConfig) obj[1];
							if (msgInfo != null) {
								markGradeInfo = msgInfo;
								if (headerView != null) {
									headerView.setData(msgInfo);
								}
							}
						}
					}
					if (commentAdapter != null) {
						commentAdapter.resumeLoading();
					}
				}
			});
		}
	}

	/**
	 * Binds every comment to the one AppInfo given at construction.
	 */
	public static class CommentAdapter extends CommentListAdapterBase<AppCommentInfo, AppCommentListInfo> {

		private AppInfo group;

		public CommentAdapter(MarketBaseActivity activity, List<AppCommentListInfo> sections, ListView listView, String s,
		        AppInfo group) {
			super(activity, sections, listView, s);
			this.group = group;
		}


		/**
		 * The ScaleConfig made here is the task's grade output and is not used after send. Right
		 * after dataChanged is set, one request gets a fixed suffix on its path and the flag is
		 * cleared. Returns the task's status code.
		 */
		@Override
		protected int loadPage(List<AppCommentListInfo> section, int p, int arg1) {

			ScaleConfig msgInfo = new ScaleConfig();
			SoftCommentsListTask task = new SoftCommentsListTask(getActivity3());
			task.setInput(group.getId(), group.getPackageName(), p, arg1);
			task.setOutput(section, msgInfo, p);
			if (dataChanged) {
				task.setPath(sectionKey + ",17956867");
				dataChanged = false;
			} else {
				task.setPath(sectionKey);
			}

			return task.send();
		}

		@Override
		protected CardHolder<AppCommentListInfo> createCardHolder() {
			return new CountCard<AppCommentListInfo>(getActivity3(), new AppCommentListInfo());
		}

		@Override
		protected AppInfo getAppInfo(AppCommentInfo item) {
			return group;
		}

		/**
		 * Returns the section's page index, which onCommentAdded increments for each local
		 * comment.
		 */
		@Override
		protected int getSectionTotal(int s) {
			return getSections2().get(s).getPageIndex();
		}
	}

	public static abstract class CommentListAdapterBase<Data, T extends GenericList<Data>> extends
	        SectionedListAdapter2<Data, T, Void> {

		protected boolean dataChanged = false;

		protected String sectionKey;
		/**
		 * The section last shown in the pinned header; -1 makes the first onConfigureHeader call
		 * always update it.
		 */
		private int section = -1;

		public CommentListAdapterBase(MarketBaseActivity activity, List<T> sections, ListView listView, String s) {
			super(activity, sections, listView);
			sectionKey = s;
		}

		/**
		 * Appends v's items to u and returns how many v held.
		 */
		@Override
		protected int mergeSection(T u, T v) {

			u.addAll(v.getList());
			return v.getCount();
		}

		@Override
		public boolean isSameSection(T u, T v) {
			// Two sections match when key and kind are equal; if either is null they count as the
			// same.
			if (u != null && v != null) {
				return u.getKey().equals(v.getKey()) && u.getKind() == v.getKind();
			}
			return true;
		}

		@Override
		protected CharSequence getSectionTitle(int s) {

			return getSections2().get(s).getKey();
		}

		@Override
		public int getSectionSize(int section) {

			if (getSections2() == null || section < 0 || section >= getSections2().size())
				return 0;
			return getSections2().get(section).getCount();
		}

		@Override
		public List<T> getSections2() {
			return super.getSections2();
		}

		/**
		 * The second argument picks the section and the third the item within it.
		 */
		@Override
		public Object getItemForPosition(int group, int child, int type) {

			if (getSections2() != null)
				return getSections2().get(child).getItemAt(type);
			return null;
		}

		@Override
		protected int getChildType(int section, int type, int section2) {

			// Only 3 or 21 is returned: 21 when the base type is 3 and the item has at least one
			// reply, 3 in every other case.
			int t = super.getChildType(section, type, section2);
			// 3 is a plain comment, 21 a comment that shows replies
			if (t == 3) {
				Object o = getChildItem(section, type, section2);
				if (o instanceof AppCommentInfo) {
					AppCommentInfo commentInfo = (AppCommentInfo) o;
					if (commentInfo.getReplies() != null && commentInfo.getReplies().size() > 0) {
						return 21;
					}
				}
			}
			return 3;

		}

		@Override
		protected int getChildTypeCount() {
			// One more type than the base class declares, to cover 21.
			return super.getChildTypeCount() + 1;
		}

		/**
		 * Items that are not comments yield null; comments have the app's fields copied onto them
		 * before their view is filled.
		 */
		@Override
		protected PageRootView getChildView(int section, int type, int section2, PageRootView reusable) {

			Object item = getChildItem(section, type, section2);
			if (!(item instanceof AppCommentInfo)) {
				return null;
			}
			AppCommentInfo commentInfo = (AppCommentInfo) item;
			AppInfo group = getAppInfo(commentInfo);
			if (group != null) {
				commentInfo.setAppName(group.getName());
				commentInfo.setAppIcon(group.getIconUrl());
				commentInfo.setAppVersionName(group.getVersionName());
				commentInfo.setAppVersionCode(group.getVersionCode());
				commentInfo.setAppSize(group.getSize());
				commentInfo.setAppDownloadUrl(group.getDownloadUrl());
				commentInfo.setAppSignature(group.getSignature());
				commentInfo.setAppApkMd5(group.getApkMd5());
				commentInfo.setAppCategoryId(group.getCategoryId());
				commentInfo.setAppOfficial(group.isOfficial());
				commentInfo.setAppDownloadCount(group.getDownloadCount());
				commentInfo.setAppDescription(group.getDescription());
				commentInfo.setAppRating(group.getRating());
				commentInfo.setAppPublisher(group.getPublisher());
				commentInfo.setAppUpdateInfo(group.getUpdateInfo());
			}
			CommentItemView view = obtainItemView(commentInfo, reusable);
			view.setSectionIndex(section);
			view.populate();
			return view;
		}

		/**
		 * A reusable view is kept and rebound only when its mode matches the one the comment
		 * needs; otherwise a new view is created.
		 */
		protected CommentItemView obtainItemView(AppCommentInfo commentInfo, PageRootView reusable) {

			// mode 4 shows the replies, mode 1 the comment alone
			CommentItemView view;
			if (commentInfo.getReplies() != null && commentInfo.getReplies().size() > 0) {
				if (reusable instanceof CommentItemView) {
					view = (CommentItemView) reusable;
					if (view.getMode() != 4)
						view = createItemView(getActivity3(), commentInfo, 4);
					else
						view.bindComment(commentInfo);
				} else {
					view = createItemView(getActivity3(), commentInfo, 4);
				}
			} else {
				if (reusable instanceof CommentItemView) {
					view = (CommentItemView) reusable;
					if (view.getMode() != 1)
						view = createItemView(getActivity3(), commentInfo, 1);
					else
						view.bindComment(commentInfo);
				} else {
					view = createItemView(getActivity3(), commentInfo, 1);
				}
			}
			return view;
		}

		protected CommentItemView createItemView(MarketBaseActivity activity, AppCommentInfo commentInfo, int mode) {
			return new CommentItemView(activity, commentInfo, mode);
		}

		@Override
		protected PageRootView getSectionView(int section, int type, PageRootView reusable) {

			CountCard card;
			if (reusable instanceof ItemLayoutHolder) {
				card = (CountCard) reusable;
			} else {
				// New cards are built for the section at index type; kind-2 sections also show the
				// total from getSectionTotal.
				card = new CountCard<T>(getActivity3(), getSections2().get(type));
			}
			card.setTitle(getSectionTitle(type));
			if (getSections2().get(type).getKind() == 2) {
				card.setInfoVisible(true);
				card.setInfoText(getSectionTotal(type));
			}
			return card;
		}

		protected abstract CardHolder<T> createCardHolder();

		@Override
		public CardHolder<T> createHeaderHolder() {

			// The pinned header card has its info hidden and its background removed.
			CardHolder<T> h = createCardHolder();
			h.setInfoVisible(false);
			h.getRootView().setBackgroundDrawable(null);
			return h;
		}

		protected abstract AppInfo getAppInfo(AppCommentInfo commentInfo);

		@Override
		public void onConfigureHeader(View v, int group, int child) {

			// The card is updated only when the section under the pinned header changes, which is
			// tracked in section.
			if (v != null && v.getTag() instanceof CountCard) {

				CountCard counter = (CountCard) v.getTag();
				int secNo = getSectionForPosition(group);
				if (secNo != section) {
					if (sections != null && secNo >= 0 && secNo < sections.size()) {
						counter.setTitle(getSectionTitle(secNo));
						if (getSections2().get(secNo).getKind() == 2) {
							counter.setInfoVisible(true);
							counter.setInfoVisible(false);
						} else {
							counter.setInfoVisible(false);
						}
					}
					if (getListView() instanceof PinnedHeaderListView) {
						((PinnedHeaderListView) getListView()).refreshPinnedHeader();
					}
					section = secNo;
				}
			}
		}

		protected abstract int getSectionTotal(int s);

		@Override
		protected boolean isLoadMoreByCount() {

			// Returns true for every adapter in this hierarchy.
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	}
}
