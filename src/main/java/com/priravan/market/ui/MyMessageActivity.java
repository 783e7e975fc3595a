/*
 * Lists the user's reply messages, opens the comment or app a message refers to, and clears all
 * messages after a confirm dialog. A StatefulFrameLayout fetches the first 20 messages into the
 * shared messages list. A MessageAdapter over that list pages in more rows through getMoreData.
 * The action bar's clear item (-5) is shown or hidden by whether any messages came back. Clearing
 * runs the delete request on a background executor with managed dialog 13 shown, then reloads the
 * list. Coming back from a comment detail screen with RESULT_OK zeroes the reply count of the
 * tapped row.
 */
package com.priravan.market.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.ui.holder.MyMessageHolder;
import unnamed.AppPrefs;
import unnamed.BackgroundExecutor;
import com.priravan.market.model.MyMessagePushInfo;
import unnamed.LoadingDialog;
import unnamed.MarketDialog;
import unnamed.NavigationTitleBar;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import unnamed.PreviewCommentManager;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import com.priravan.market.net.protocol.UserMessageDeleteProtocol;
import com.priravan.market.net.protocol.UserMessageListProtocol;

public class MyMessageActivity extends ActionBarActivity implements
		ActionBar.OnActionItemClickListener, NavigationTitleBar.OnNavigationListener {

	private StatefulFrameLayout messageList;
	private MessageAdapter messageAdapter;
	/**
	 * loadContent fills this list and the adapter is built over it. It is replaced with a new list
	 * on every load.
	 */
	private List<MyMessagePushInfo> messages;
	/**
	 * Position of the row tapped last; -1 until a row is tapped. onActivityResult uses it to find
	 * the row to update.
	 */
	private int selectedIndex = -1;

	@Override
	public void onCreate(Bundle savedInstance) {
		// Starts a stats session before super.onCreate; onDestroy closes it under the same
		// constant.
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
				// A fresh list on each load means a reload after clearing does not keep the old
				// rows.
				messages = new ArrayList<MyMessagePushInfo>();
				UserMessageListProtocol req = new UserMessageListProtocol(
						MyMessageActivity.this);
				req.setPath(StatsReporter.getPath());
				// Asks for 20 messages from offset 0. Code 200 counts as success. Code 204 also
				// counts as success and clears the unread flag, and with an empty list
				// shouldShowContent then hides the clear item and shows the empty text. Any other
				// code hides the clear item and reports failure.
				int code = req.setInput(Integer.valueOf(0), Integer.valueOf(20))
						.setOutput(messages).request();
				if (code == 200) {
					return true;
				} else if (code == 204) {
					AppPrefs.getInstance(MyMessageActivity.this).setUserMsgNew(
							false);
					return true;
				} else {
					setBadgeVisible(false);
					return false;
				}
			}

			@Override
			public View createContentView() {
				MarketListView lv = new MarketListView(MyMessageActivity.this);
				lv.setDivider(getDrawableRes(R.drawable.list_divider));
				messageAdapter = new MessageAdapter(MyMessageActivity.this, messages,
						lv);
				lv.setAdapter(messageAdapter);
				return lv;
			}

			@Override
			public boolean shouldShowContent() {
				// The clear item is shown only when at least one message loaded, so it is never
				// offered on an empty list.
				if (messages != null && messages.size() > 0) {
					setBadgeVisible(true);
					return true;
				} else {
					setBadgeVisible(false);
					return false;
				}
			}

			@Override
			public String getNoContentTxtString() {
				return getString(R.string.message_list_empty);
			}

			@Override
			public boolean shouldHideButtons() {
				return true;
			}

		};
		messageList.load();
		// Clears the unread flag once the content view is built, whatever the load later returns.
		AppPrefs.getInstance(this).setUserMsgNew(false);
		return messageList;
	}

	/**
	 * Posts the action bar change with post2 instead of making it in place, since loadContent
	 * calls this method and also runs a blocking network request.
	 */
	private void setBadgeVisible(final boolean visible) {
        post2(new Runnable() {
            @Override
            public void run() {
				if (visible) {
					MyMessageActivity.this.actionBar.setItemVisibility(-5, View.VISIBLE);
				} else {
					MyMessageActivity.this.actionBar.setItemVisibility(-5, View.GONE);
				}
            }
        });
	}


	@Override
	public ActionBar createActionBar() {
		NavigationTitleBar actionBar = new NavigationTitleBar(this);
		actionBar.setOnNavigationListener(this);
		actionBar.setTitle(getThemeString(R.string.my_message));
		actionBar.setItemVisibility(-1, View.GONE);
		actionBar.setItemVisibility(-4, View.GONE);
		// The clear item is added but stays hidden until setBadgeVisible(true) shows it.
		actionBar.addActionItem(-5, null,
				getString(R.string.clear_message));
		actionBar.setOnActionItemClickListener(this);
		actionBar.setItemVisibility(-5, View.GONE);
		return actionBar;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (messageAdapter != null) {
			// Request code 4931 matches the comment detail launch in onItemClick. Only that
			// screen, with RESULT_OK and a tapped row, zeroes the row's reply count.
			if (this.selectedIndex > -1 && requestCode == 4931
					&& resultCode == RESULT_OK) {
				((MyMessagePushInfo) messageAdapter.getData().get(selectedIndex)).setReplyNum(0);
				notifyAdapterChanged(messageAdapter);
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
						// The delete request runs on BackgroundExecutor, with dialog 13 shown for
						// its duration. On 200 it shows a toast, clears the unread flag and posts
						// a reload. Any other code shows a failure toast.
						BackgroundExecutor.execute(new Runnable() {
							@Override
							public void run() {
								showManagedDialog(13);
								int code = new UserMessageDeleteProtocol(
										MyMessageActivity.this).request();
								dismissManagedDialog(13);
								if (code == 200) {
									showToast(MyMessageActivity.this
											.getString(R.string.msg_delete_ok), Toast.LENGTH_SHORT);
									AppPrefs.getInstance(MyMessageActivity.this)
											.setUserMsgNew(false);
									post2(new Runnable() {
										@Override
										public void run() {
											// showUnloadedView puts the frame back in its unloaded
											// state before load runs again.
											messageList.showUnloadedView();
											messageList.load();
										}
									});
								} else {
									MyMessageActivity.this.showToast(
											MyMessageActivity.this
													.getString(R.string.operation_failed), Toast.LENGTH_SHORT);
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

	class MessageAdapter extends MarketBaseListAdapter<MyMessagePushInfo> {

		public MessageAdapter(MarketBaseActivity activity4,
				List<? extends MyMessagePushInfo> objects, ListView listView) {
			super(activity4, objects, listView);
		}

		/**
		 * Fetches count messages starting at start into result and returns the request's code
		 * unchanged for the base adapter to handle.
		 */
		@Override
		protected int getMoreData(List<MyMessagePushInfo> result,
				List<BannerInfo> result2, int start, int count) {
			UserMessageListProtocol req = new UserMessageListProtocol(MyMessageActivity.this);
			req.setInput(Integer.valueOf(start), Integer.valueOf(count)).setOutput(result);
			int code = req.request();
			return code;
		}

		@Override
		protected List<MyMessagePushInfo> getData() {
			return super.getData();
		}

		/**
		 * A message whose getFrom() is 3 opens the app details screen. Any other value opens the
		 * comment detail screen, with an AppInfo when getFrom() is 1 and a SubjectInfoNew
		 * otherwise.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StatsReporter.start(43122689L);
			MyMessagePushInfo msg = getData().get(position);
			// Stored so onActivityResult can find this row after the detail screen closes.
			selectedIndex = position;
			if (msg.getFrom() != 3) {
				// Clears any preview info before the comment detail screen opens.
				PreviewCommentManager.getInstance(getActivity()).setPreviewInfo(null, null);
				Intent intent = new Intent(getActivity(),
										   AppCommentDetailActivity.class);
				if (msg.getFrom() == 1) {
					AppInfo info = new AppInfo();
					info.setAid(msg.getAppId());
					info.setAppName(msg.getAppName());
					info.setPackageName(msg.getAppPkg());
					info.setIconUrl(msg.getAppIconUrl());
					intent.putExtra("EXTRA_APP_INFO", info);
				} else {
					SubjectInfoNew info = new SubjectInfoNew();
					info.setId(msg.getAppId());
					info.setTitle(msg.getAppName());
					info.setDescription(msg.getAppIconUrl());
					intent.putExtra("EXTRA_SUB_INFO", info);
				}

				intent.putExtra("EXTRA_COMMENT_ID", msg.getCommentId());
				intent.putExtra("EXTRA_TYPE_DETAIL", 2);
				// Started for result 4931 so the reply count is zeroed only on return. The app
				// details path starts without a result, so it zeroes the count at once.
				getActivity().startActivityForResult(intent, 4931);
			} else {
				Intent intent = new Intent(getActivity(),
										   AppDetailsActivity.class);
				AppInfo info = new AppInfo();
				info.setAid(msg.getAppId());
				info.setAppName(msg.getAppName());
				info.setPackageName(msg.getAppPkg());
				info.setIconUrl(msg.getAppIconUrl());
				intent.putExtra("EXTRA_DATA", info);
				intent.putExtra("EXTRA_DATA_TYPE", 2);
				intent.putExtra("EXTRA_FROM_WHERE", 1);
				intent.putExtra("EXTRA_ID", msg.getCommentId());
				getActivity().startActivity(intent);
				msg.setReplyNum(0);
				notifyAdapterChanged(this);
			}
		}

		/**
		 * Reuses the given view when it is already a MyMessageHolder and gives it the new data.
		 * Otherwise it creates a holder and tags its root view with it. The text fields are then
		 * set in both cases.
		 */
		@Override
		protected ImageItem getHolder(int position,
				ImageItem convertedView) {
			Object data = getItem(position);
			// An item that is not a MyMessagePushInfo yields null, and no view is made for it.
			if (!(data instanceof MyMessagePushInfo)) {
				return null;
			}

			MyMessagePushInfo appInfo = (MyMessagePushInfo) data;
			MyMessageHolder view;
			if (convertedView instanceof MyMessageHolder) {
				view = (MyMessageHolder) convertedView;
				view.setData(appInfo);
			} else {
				view = new MyMessageHolder(getActivity(), appInfo);
				view.getRootView().setTag(view);
			}

			view.setTxtNick(appInfo.getReplyNewName());
			view.setTxtContent(appInfo.getReplyNewContent());
			view.setTxtTime(appInfo.getReplyNewDate());
			view.setTxtAppName(appInfo.getAppName());
			view.setTxtNum(appInfo.getReplyNum());
			return view;
		}
	}

}
