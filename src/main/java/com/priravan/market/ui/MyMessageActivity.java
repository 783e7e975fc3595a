package com.priravan.market.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.AppBaseInfo2;
import unnamed.AppItemView2;
import unnamed.AppPrefs;
import unnamed.BackgroundExecutor;
import unnamed.DownloadTask;
import unnamed.LoadingDialog;
import unnamed.MarketDialog;
import unnamed.NavigationTitleBar;
import unnamed.PageRootView;
import unnamed.PagedListAdapter2;
import unnamed.PreviewCommentManager;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.UserMessageDeleteRequest;
import unnamed.UserMessageListRequest;

/**
 * Message list screen. The "clear" action item (-5) shows only when messages exist, and it deletes
 * all messages on the server.
 */
public class MyMessageActivity extends ActionBarActivity implements
		ActionBar.OnActionItemClickListener, NavigationTitleBar.OnNavigationListener {

	private StatefulFrameLayout messageList;
	private MessageAdapter adapter23;
	private List<DownloadTask> messages;
	private int selectedIndex = -1;

	@Override
	public void onCreate(Bundle savedInstance) {
		// The stats session starts before super.onCreate, so work done during creation is counted
		// under this page id.
		StatsReporter.start(43122688L);
		super.onCreate(savedInstance);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		StatsReporter.finish(43122688L, true);
		StatsReporter.flush();
		StatsReporter.reset();
	}

	@Override
	public View createContentView3() {
		messageList = new StatefulFrameLayout(this) {

			@Override
			public boolean loadContent(View content) {
				// loadContent builds a new list each time, so a reload after clearing does not
				// keep old items.
				messages = new ArrayList<DownloadTask>();
				UserMessageListRequest req = new UserMessageListRequest(
						MyMessageActivity.this);
				req.setPath(StatsReporter.getPath());
				// The first page is offsets 0 to 19. Later pages come from
				// MessageAdapter.requestPage.
				int code = req.setPaging(Integer.valueOf(0), Integer.valueOf(20))
						.fillInto(messages).send();
				if (code == 200) {
					return true;
				} else if (code == 204) {
					AppPrefs.getInstance(MyMessageActivity.this).setUserMsgNew(
							false);
					return true;
				} else {
					// Any other code hides the clear action and reports the load as failed.
					setBadgeVisible(false);
					return false;
				}
			}

			@Override
			public View createContentView() {
				MarketListView lv = new MarketListView(MyMessageActivity.this);
				lv.setDivider(getDrawableRes(R.drawable.list_divider));
				adapter23 = new MessageAdapter(MyMessageActivity.this, messages,
						lv);
				lv.setAdapter(adapter23);
				return lv;
			}

			@Override
			public boolean shouldShowContent() {
				if (messages != null && messages.size() > 0) {
					setBadgeVisible(true);
					return true;
				} else {
					setBadgeVisible(false);
					return false;
				}
			}

			@Override
			protected String getNoContentTxtString() {
				return getString(R.string.message_list_empty);
			}

			@Override
			protected boolean shouldHideButtons() {
				return true;
			}

		};
		messageList.load();
		// Opening the screen marks user messages as read, even before the load finishes.
		AppPrefs.getInstance(this).setUserMsgNew(false);
		return messageList;
	}

	private void setBadgeVisible(final boolean visible) {
        // Posted because callers such as loadContent may not run on the thread that owns the
        // action bar.
        post2(new Runnable() {
            @Override
            public void run() {
				if (visible) {
					MyMessageActivity.this.actionBar.setActionVisibility(-5, View.VISIBLE);
				} else {
					MyMessageActivity.this.actionBar.setActionVisibility(-5, View.GONE);
				}
            }
        });
	}


	@Override
	public ActionBar createActionBar() {
		NavigationTitleBar actionBar = new NavigationTitleBar(this);
		actionBar.setOnNavigationListener(this);
		actionBar.setTitle(getThemeString(R.string.my_message));
		actionBar.setActionVisibility(-1, View.GONE);
		actionBar.setActionVisibility(-4, View.GONE);
		actionBar.setActionItem(-5, null,
				getString(R.string.clear_message));
		actionBar.setOnActionItemClickListener(this);
		actionBar.setActionVisibility(-5, View.GONE);
		return actionBar;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (adapter23 != null) {
			// Only results from the comment detail screen (4931) count. The stored version code of
			// the selected item is reset to 0, which is what the item shows as its count.
			if (this.selectedIndex > -1 && requestCode == 4931
					&& resultCode == RESULT_OK) {
				((DownloadTask) adapter23.getItems().get(selectedIndex)).setVersionCode(0);
				notifyAdapterChanged(adapter23);
			}
		}
	}

	@Override
	public void onActionItemClick(View view) {
		MarketDialog.Builder builder = new MarketDialog.Builder(this);
		builder.setNegativeButtonVisible(true).setNegativeButtonText(
				getString(R.string.app_cancel));
		builder.setTextContent(getString(R.string.dialog_clear_msg))
				.setPositiveButtonText(R.string.app_delete)
				.setPositiveButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete request runs on a background executor. Showing the loading
						// dialog, the toast and the reload are all done from inside it, and the
						// list reload is posted back.
						BackgroundExecutor.execute(new Runnable() {
							@Override
							public void run() {
								// Id 13 matches the LoadingDialog built in onCreateDialog.
								showManagedDialog(13);
								int code = new UserMessageDeleteRequest(
										MyMessageActivity.this).send();
								dismissManagedDialog(13);
								if (code == 200) {
									showToast(MyMessageActivity.this
											.getString(R.string.msg_delete_ok), 0);
									AppPrefs.getInstance(MyMessageActivity.this)
											.setUserMsgNew(false);
									post2(new Runnable() {
										@Override
										public void run() {
											messageList.showUnloadedView();
											messageList.load();
										}
									});
								} else {
									MyMessageActivity.this.showToast(
											MyMessageActivity.this
													.getString(R.string.operation_failed), 0);
								}
							}
						});
					}
				}).setPositiveButtonText(getString(R.string.app_delete)).create()
				.show();
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case 13:
			LoadingDialog progressDlg = new LoadingDialog(this);
			progressDlg.setMessage(getString(R.string.msg_deleting_message));
			return progressDlg;
		}
		return super.onCreateDialog(id, args);
	}

	@Override
	public void onNavigate() {
		finish();
	}

	class MessageAdapter extends PagedListAdapter2<DownloadTask> {

		public MessageAdapter(MarketBaseActivity activity4,
				List<? extends DownloadTask> objects, ListView listView) {
			super(activity4, objects, listView);
		}

		@Override
		protected int requestPage(List<DownloadTask> result,
				List<AppBaseInfo2> result2, int start, int count) {
			UserMessageListRequest req = new UserMessageListRequest(MyMessageActivity.this);
			req.setPaging(Integer.valueOf(start), Integer.valueOf(count)).fillInto(result);
			int code = req.send();
			return code;
		}

		@Override
		protected List<DownloadTask> getItems() {
			return super.getItems();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StatsReporter.start(43122689L);
			DownloadTask msg = getItems().get(position);
			selectedIndex = position;
			// Priority 3 opens app details and resets the count here. Any other priority opens
			// comment details for a result (4931). Priority 1 sends the data as an app, any other
			// value as a subject.
			if (msg.getPriority() != 3) {
				PreviewCommentManager.getInstance(getActivity4()).setPreviewInfo(null, null);
				Intent intent = new Intent(getActivity4(),
										   AppCommentDetailActivity.class);
				if (msg.getPriority() == 1) {
					AppInfo info = new AppInfo();
					info.setAid(msg.getStartTime());
					info.setAppName(msg.getName());
					info.setPackageName(msg.getPackageName());
					info.setIconUrl(msg.getIconUrl());
					intent.putExtra("EXTRA_APP_INFO", info);
				} else {
					SubjectInfoNew info = new SubjectInfoNew();
					// For subjects the id, title and description come from the start time, package
					// name and icon URL fields.
					info.setId(msg.getStartTime());
					info.setTitle(msg.getPackageName());
					info.setDescription(msg.getIconUrl());
					intent.putExtra("EXTRA_SUB_INFO", info);
				}

				intent.putExtra("EXTRA_COMMENT_ID", msg.getSize());
				intent.putExtra("EXTRA_TYPE_DETAIL", 2);
				getActivity4().startActivityForResult(intent, 4931);
			} else {
				Intent intent = new Intent(getActivity4(),
										   AppDetailsActivity.class);
				AppInfo info = new AppInfo();
				info.setAid(msg.getStartTime());
				info.setAppName(msg.getName());
				info.setPackageName(msg.getPackageName());
				info.setIconUrl(msg.getIconUrl());
				intent.putExtra("EXTRA_DATA", info);
				intent.putExtra("EXTRA_DATA_TYPE", 2);
				intent.putExtra("EXTRA_FROM_WHERE", 1);
				intent.putExtra("EXTRA_ID", msg.getSize());
				getActivity4().startActivity(intent);
				msg.setVersionCode(0);
				notifyAdapterChanged(this);
			}
		}

		@Override
		protected PageRootView createItem(int position,
				PageRootView convertedView) {
			Object data = getItem(position);
			// An item that is not a DownloadTask yields null, and no view is made for it.
			if (!(data instanceof DownloadTask)) {
				return null;
			}

			DownloadTask appInfo = (DownloadTask) data;
			AppItemView2 view;
			if (convertedView instanceof AppItemView2) {
				view = (AppItemView2) convertedView;
				view.setData(appInfo);
			} else {
				view = new AppItemView2(getActivity4(), appInfo);
				view.getRootView().setTag(view);
			}

			view.setPriceText(appInfo.getMd5());
			view.setLabel(appInfo.getDesc());
			view.setTitle(appInfo.getUrl());
			view.setSize(appInfo.getPackageName());
			view.setCount(appInfo.getVersionCode());
			return view;
		}
	}

}
