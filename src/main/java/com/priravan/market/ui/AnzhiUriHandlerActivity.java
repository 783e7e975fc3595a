/*
 * Handles an incoming market URI. On creation it starts a fresh statistics path, reads the
 * caller's source, install and cooperation extras, shows a loading view and routes the URI's data
 * string by its host. Every URI is first reported in the background with the parameters gathered
 * from it. The matching branch then starts a download, launches an app or opens a screen, either
 * directly or through openInMainActivity when MainActivity is running. The activity finishes
 * itself afterwards, and onDestroy puts back the statistics path captured at the end of onCreate.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.AppInfo;
import com.priravan.market.net.protocol.GetExtraInfoProtocol;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.ActionDispatcher;
import unnamed.AdStatistics;
import unnamed.BackgroundExecutor;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.net.protocol.InnerScanWapDetailProtocol;
import unnamed.Logger;
import unnamed.ProtocolRequest;
import unnamed.SchemeRequest;
import com.priravan.market.model.InnerScanInfo;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.TaskExecutor2;

public class AnzhiUriHandlerActivity extends MarketBaseActivity
{

	/**
	 * Read from EXTRA_FROM, defaulting to 0. Values 0 to 3 each pick a statistics code in
	 * handleUri, other values add none, and the raw value is sent with the scheme report.
	 */
	private int sourceFrom;
	/**
	 * Sent as 1 or 0 to both SchemeRequest and GetExtraInfoProtocol.
	 */
	private boolean initInstall;
	/**
	 * Falls back to "app" when the extra is missing or empty. It is added to the parameter JSON as
	 * C_FROM only when at least one sN parameter exists.
	 */
	private String cooperationFrom;
	/**
	 * Statistics path captured once onCreate has handled the first URI. The launch branch's fetch
	 * uses it and onDestroy restores it.
	 */
	private String optPath = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The path is reset and seeded here, so the path captured at the end of onCreate starts
		// with this entry and then holds whatever handleUri appends.
		StatsReporter.resetPath();
		StatsReporter.appendPath(262144L);

		super.onCreate(savedInstanceState);

		setContentView(createLoadingView());
		// These fields must be set before handleUri runs, because it reads them. onNewIntent does
		// not read them again.
		sourceFrom = getIntent().getIntExtra("EXTRA_FROM", 0);
		initInstall = getIntent().getBooleanExtra("EXTRA_IS_INIT_INSTALL", false);
		cooperationFrom = getIntent().getStringExtra("EXTRA_COOPERATION_FROM");
		if (StringUtils.isEmpty((CharSequence) cooperationFrom))
		{
			cooperationFrom = "app";
		}

		handleUri(getIntent().getDataString());

		// Captured after handleUri, so it includes the source code and any EXTRA_PRE_OPTPATH entry
		// appended there.
		optPath = StatsReporter.getPath();
	}

	/**
	 * Builds the loading screen in code: a vertical, centred layout with the loading image on top
	 * and a padded text label below it, 150dp lower, with 70dp side margins.
	 */
	public View createLoadingView()
	{
		MarketImageView imgLoading = new MarketImageView(this);
		imgLoading.setImageDrawable(getThemeDrawable(R.drawable.icon_loading));

		TextView txtLoad = new TextView(this);

		int padding = getThemeDimenPixelSize(R.dimen.dimen_10dp);
		txtLoad.setPadding(padding, 0, padding, 0);
		txtLoad.setGravity(Gravity.CENTER_HORIZONTAL);
		txtLoad.setTextColor(getColorRes(R.color.white));
		txtLoad.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixelSize(R.dimen.launch_loading_text_size));
		txtLoad.setBackgroundDrawable(getDrawableRes(R.drawable.launch_get_cms));
		txtLoad.setText("加载中...");

		LinearLayout llLoad = new LinearLayout(this);
		llLoad.setOrientation(LinearLayout.VERTICAL);
		llLoad.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		llLoad.addView(imgLoading, params);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = getDimenPixelSize(R.dimen.dimen_150dp);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.rightMargin = params.leftMargin = getThemeDimenPixelSize(R.dimen.dimen_70dp);
		llLoad.addView(txtLoad, params);
		return llLoad;
	}

	@Override
	protected void onDestroy()
	{
		// Nothing is restored when no path was captured.
		if (!TextUtils.isEmpty(optPath))
		{
			StatsReporter.resetPath();
			StatsReporter.setPath(optPath);
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Each new URI is routed with the source, install flag and cooperation value that were
		// read on first creation.
		handleUri(intent.getDataString());
	}

	private void handleUri(String dataUriString)
	{
		if (TextUtils.isEmpty(dataUriString))
		{
			finish();
		}
		// Maps the caller's source to a statistics code. For example, sourceFrom 2 appends 131079.
		if (sourceFrom == 0)
		{
			StatsReporter.appendPath(262145L);
		}
		else if (sourceFrom == 1)
		{
			StatsReporter.appendPath(131078L);
		}
		else if (sourceFrom == 2)
		{
			StatsReporter.appendPath(131079L);
		}
		else if (sourceFrom == 3)
		{
			StatsReporter.appendPath(131080L);
		}
		if (getIntent() != null)
		{
			// -1 marks the extra as absent, so a real value of -1 can't be forwarded.
			int stockOptPath = getIntent().getIntExtra("EXTRA_PRE_OPTPATH", -1);
			if (stockOptPath != -1)
			{
				StatsReporter.appendPath(stockOptPath);
			}
		}
		// Captured once here for the scheme report, before any branch appends more.
		final String path = StatsReporter.getPath();
		try
		{
			final Uri uri = Uri.parse(dataUriString);
			Logger.logDebug("handlerUri:" + uri.toString());
			String action = uri.getHost();
			JSONObject jsonParamObj = new JSONObject();
			// Collects s1, s2, … up to s20 as S1, S2, … and stops at the first missing or empty
			// one. For example, ?s1=a&s2=b&s4=c gives {"S1":"a","S2":"b"} plus C_FROM, and s4 is
			// dropped because s3 is missing.
			for (int i = 1; i <= 20; i++)
			{
				String value = uri.getQueryParameter("s" + i);
				if (StringUtils.isEmpty((CharSequence) value))
				{
					break;
				}
				else
				{
					jsonParamObj.put("S" + i, value);
				}
			}
			if (jsonParamObj.length() > 0)
			{
				jsonParamObj.put("C_FROM", cooperationFrom);
			}

			// jsonParam is null when no sN parameter was found. Branches forward it as
			// EXTRA_ANZHI_COOPERATION or as a title.
			final String jsonParam = ((jsonParamObj == null) || jsonParamObj.length() <= 0) ? null : jsonParamObj
					.toString();
			// The report is queued for every URI, including unknown hosts and ones whose branch
			// later throws, because it runs before any branch.
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					SchemeRequest req = new SchemeRequest(getApplicationContext());
					req.setPath(path);
					req.setParams(dataUriString, sourceFrom, jsonParam, initInstall ? 1 : 0).send();
				}
			};
			TaskExecutor2.execute(r);

			// aid, versioncode, size and flag must all be present and numeric. A missing or bad
			// one throws from the parse, the outer catch logs it and no download starts.
			if ("download".equals(action))
			{
				long id = Long.parseLong(uri.getQueryParameter("aid"));
				String packageName = uri.getQueryParameter("pkg");
				String name = uri.getQueryParameter("name");
				int versionCode = Integer.parseInt(uri.getQueryParameter("versioncode"));
				long size = Long.parseLong(uri.getQueryParameter("size"));
				int autoDown = Integer.parseInt(uri.getQueryParameter("flag"));

				AppInfo info = new AppInfo();
				info.setAid(id);
				info.setPackageName(packageName);
				info.setAppName(name);
				info.setVersionCode(versionCode);
				info.setSize(size);
				info.setReqAppInfo(1);
				new AnzhiJavaScriptInterface(this).download(info, 3, autoDown);

			}
			else if ("startapp".equals(action))
			{
				String packageName = uri.getQueryParameter("id");
				int autoDown;
				try
				{
					autoDown = Integer.parseInt(uri.getQueryParameter("flag"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					autoDown = 0;
				}
				if (!TextUtils.isEmpty(packageName))
				{
					// Finds the package by scanning every installed package. If it is installed
					// the app is launched; otherwise its details screen opens, keyed by package
					// name (data type 2).
					List<PackageInfo> appList = getPackageManager().getInstalledPackages(0);
					boolean isInstalled = false;
					for (PackageInfo pi : appList)
					{
						if (pi.packageName.equals(packageName))
						{
							isInstalled = true;
							break;
						}
					}
					if (isInstalled)
					{
						launchApp(packageName);
					}
					else
					{
						Intent it = new Intent(this, AppDetailsActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						it.putExtra("EXTRA_AUTODOWN", autoDown);
						it.putExtra("EXTRA_DATA_TYPE", 2);
						AppInfo si = new AppInfo();
						si.setPackageName(packageName);
						it.putExtra("EXTRA_DATA", si);
						startActivity(it);
					}
				}
			}
			else if ("details".equals(action))
			{
				String idStr = uri.getQueryParameter("id");
				String flagStr = uri.getQueryParameter("flag");
				String shareStr = uri.getQueryParameter("share");
				String checkDownloadStateStr = uri.getQueryParameter("check_state");
				String patternStr = "[0-9]*";
				Pattern pattern = Pattern.compile(patternStr);
				boolean isMatched = pattern.matcher(idStr).matches();

				Intent it = new Intent(this, AppDetailsActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				it.putExtra("EXTRA_ANZHI_COOPERATION", jsonParam);

				AppInfo info = new AppInfo();
				if (isMatched)
				{
					info.setAid(Long.parseLong(idStr));
					it.putExtra("EXTRA_DATA_TYPE", 3);
				}
				else
				{
					info.setPackageName(idStr);
					it.putExtra("EXTRA_DATA_TYPE", 2);
				}
				it.putExtra("EXTRA_DATA", info);

				// Without a flag no EXTRA_AUTODOWN is put. An unparsable flag sends 0.
				if (flagStr != null)
				{
					int autoDown;
					try
					{
						autoDown = Integer.parseInt(flagStr);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						autoDown = 0;
					}

					it.putExtra("EXTRA_AUTODOWN", autoDown);
				}

				// Only a numeric share value is forwarded, as an int.
				if ((shareStr != null) && pattern.matcher(shareStr).matches())
				{
					it.putExtra("EXTRA_OPEN_SHARE_DIALOG", Integer.parseInt(shareStr));
				}
				// check_state is forwarded unparsed, as a string.
				if (checkDownloadStateStr != null)
				{
					it.putExtra("EXTRA_CHECK_DOWNLOAD_STATE", checkDownloadStateStr);
				}
				openInMainActivity(it);
			}
			else if ("search".equals(action))
			{
				String q = uri.getQueryParameter("q");
				Intent intent = new Intent(this, ExternalActivity.class);
				if (q.startsWith("pub:"))
				{
					// Removes every "pub:", trims, then strips one leading and one trailing double
					// quote. For example, pub:"Some Dev" gives Some Dev.
					String author = q.replace("pub:", "").trim().replaceAll("^\"|\"$", "");
					intent.putExtra("EXTRA_AUTHOR", author);
				}
				else if (q.startsWith("pname:"))
				{
					String pname = q.replace("pname:", "");
					intent.putExtra("EXTRA_PACKAGE_NAME", pname);
				}
				else
				{
					intent = new Intent(this, SearchActivity.class);
					intent.putExtra("EXTRA_SEARCH_PARAMS", q);
					// As the other screens that hand a search over: without the entry animation, whose end
					// takes the input's focus and turns the shown results into its suggestion list.
					intent.putExtra("EXTRA_EXCUTE_ANIMATION", false);
				}
				// Put after the branch choice, because the else branch replaces the intent.
				intent.putExtra("EXTRA_ANZHI_COOPERATION", jsonParam);
				startActivity(intent);
			}
			else if ("selectpage".equals(action))
			{
				// id must be a valid int, or the outer catch takes over.
				int pageId = Integer.parseInt(uri.getQueryParameter("id"));
				new AnzhiJavaScriptInterface(this).selectPage(pageId);
			}
			else if ("task".equals(action))
			{
				// Queues the download through DownloadManager, then opens the download list. A
				// missing or non-numeric id throws before anything is queued.
				AppInfo info = new AppInfo();
				info.setAid(Long.parseLong(uri.getQueryParameter("id")));
				info.setPackageName(uri.getQueryParameter("pkg"));
				info.setReqAppInfo(1);
				DownloadManager.getInstance(this).checkAndDownload(this, info);

				Intent intent = new Intent(this, DownloadActivity.class);
				intent.putExtra("EXTRA_ANZHI_COOPERATION", jsonParam);
				startActivity(intent);

			}
			else if ("action".equals(action))
			{
				// When the original intent has no EXTRA_FROM, the value defaults to 4 here, while
				// sourceFrom defaults to 0.
				String actionId = uri.getQueryParameter("id");
				if (Pattern.compile("[0-9]*").matcher(actionId).matches())
				{
					Intent intent = new Intent(this, ActionWebPageActivity.class);
					intent.putExtra("ACTION_ID", Long.parseLong(actionId));
					intent.putExtra("EXTRA_SHARED_ACTION", true);
					intent.putExtra("EXTRA_ANZHI_COOPERATION", jsonParam);
					intent.putExtra("EXTRA_BACK2PARENT", true);
					intent.putExtra("EXTRA_FROM",
							getIntent().getIntExtra("EXTRA_FROM", 4));
					openInMainActivity(intent);
				}
			}
			else if ("launchact".equals(action))
			{
				String actionId = uri.getQueryParameter("id");
				// actsid is forwarded as given, possibly null.
				String actsid = uri.getQueryParameter("actsid");
				if (Pattern.compile("[0-9]*").matcher(actionId).matches())
				{
					Intent intent = new Intent(this, ActionWebPageActivity.class);
					intent.putExtra("ACTION_ID", Long.parseLong(actionId));
					intent.putExtra("ACTION_SID", actsid);
					intent.putExtra("EXTRA_SHARED_ACTION", true);
					intent.putExtra("EXTRA_ANZHI_COOPERATION", jsonParam);
					openInMainActivity(intent);
				}
			}
			else if ("webpage".equals(action))
			{
				String webPageId = uri.getQueryParameter("id");
				if (Pattern.compile("[0-9]*").matcher(webPageId).matches())
				{
					Intent intent = new Intent(this, WebPageActivity.class);
					intent.putExtra("EXTRA_SHARED_WEB_ID", Long.parseLong(webPageId));
					intent.putExtra("EXTRA_ANZHI_COOPERATION", jsonParam);
					openInMainActivity(intent);
				}
			}
			else if ("inviteInstall".equals(action))
			{
				// Like details, but it accepts only numeric ids and sends no cooperation JSON and
				// no SINGLE_TOP flag.
				String idStr = uri.getQueryParameter("id");
				String flagStr = uri.getQueryParameter("flag");

				if (Pattern.compile("[0-9]*").matcher(idStr).matches())
				{
					AppInfo info = new AppInfo();
					info.setAid(Long.parseLong(idStr));

					Intent it = new Intent(this, AppDetailsActivity.class);
					it.putExtra("EXTRA_DATA_TYPE", 3);
					it.putExtra("EXTRA_DATA", info);

					if (flagStr != null)
					{
						int autoDown;
						try
						{
							autoDown = Integer.parseInt(flagStr);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							autoDown = 0;
						}
						it.putExtra("EXTRA_AUTODOWN", autoDown);
					}
					openInMainActivity(it);
				}
			}
			else if ("launch".equals(action))
			{
				// Both paths return early and skip the final finish. The inline-info path finishes
				// itself at once, and the id path finishes from its worker once dispatch is done.
				String idStr = uri.getQueryParameter("id");
				String infoStr = uri.getQueryParameter("info");

				if (infoStr != null)
				{
					try
					{
						JSONObject refInfo = new JSONObject(infoStr);
						LaunchBaseInfo cmsInfo = ActionDispatcher.getInstance().parse(refInfo);
						if (!StringUtils.isEmpty((CharSequence) jsonParam))
						{
							// When cooperation parameters exist, their JSON string replaces the
							// parsed info's title before dispatch.
							cmsInfo.setTitle(jsonParam);
						}
						ActionDispatcher.getInstance().dispatch(cmsInfo, this, 14);
					}
					catch (Exception ex)
					{
						Logger.logException(ex);
					}
					finish();
					return;
				}
				else
				{
					final String id = idStr;
					final String json = jsonParam;
					// Fetches the launch info by id with the captured optPath and reads the whole
					// response into the StringBuilder as JSON. Parse or dispatch errors are
					// logged, and the activity finishes afterwards either way.
					BackgroundExecutor.execute(new Runnable()
					{
						@Override
						public void run()
						{
							GetExtraInfoProtocol infoRequest = new GetExtraInfoProtocol(AnzhiUriHandlerActivity.this);
							StringBuilder responseContent = new StringBuilder();
							infoRequest.setPath(optPath);
							infoRequest.setInput(1, id, json, initInstall ? 1 : 0).setOutput(responseContent).request();
							try
							{
								JSONObject refInfo = new JSONObject(responseContent.toString());
								LaunchBaseInfo cmsInfo = ActionDispatcher.getInstance().parse(refInfo);
								List<LaunchBaseInfo> infos = new ArrayList<LaunchBaseInfo>();
								infos.add(cmsInfo);
								ProtocolRequest.applyMeta(infos, refInfo, "INFO");
								if (!StringUtils.isEmpty((CharSequence) json))
								{
									cmsInfo.setTitle(json);
								}
								// A click is reported only on this fetched path, not for inline
								// info.
								AdStatistics.getInstance().reportClicked(cmsInfo);
								ActionDispatcher.getInstance().dispatch(cmsInfo, AnzhiUriHandlerActivity.this, 14);
							}
							catch (Exception ex)
							{
								Logger.logException(ex);
							}
							finish();
						}
					});
					return;
				}
			}
			else if ("update".equals(action))
			{
				Intent intent = new Intent(this, AppUpdateActivity.class);
				intent.putExtra("EXTRA_ANZHI_COOPERATION", jsonParam);
				openInMainActivity(intent);
			}
			else if ("ivwdetails".equals(action))
			{
				String searchKey = uri.getQueryParameter("id");
				String autoPkg = uri.getQueryParameter("autopkg");
				// Runs off the main thread. It stops silently unless the request returns 200 with
				// at least one item whose app info is set, and only the first item is used.
				// handleUri's final finish runs without waiting for it.
				Runnable r1 = new Runnable()
				{
					@Override
					public void run()
					{
						final List<InnerScanInfo> itemList = new ArrayList<InnerScanInfo>();
						InnerScanWapDetailProtocol searchWapRequest = new InnerScanWapDetailProtocol(getApplicationContext());
						// Appended to the shared StatsReporter path, not to the path captured
						// earlier in handleUri.
						StatsReporter.appendPath(33882116L);
						searchWapRequest.setPath(StatsReporter.getPath());
						if (searchWapRequest.setInput(searchKey).setOutput(itemList).request() != 200 || itemList.size() <= 0)
						{
							return;
						}
						final InnerScanInfo hintInfo = itemList.get(0);
						if (hintInfo.getAppInfo() == null)
							return;
						Logger.logInfo("外投内览协议请求成功，进入内览wap页");
						post2(new Runnable()
						{
							@Override
							public void run()
							{

								Intent it2 = new Intent(AnzhiUriHandlerActivity.this, AreaListWebPageActivity.class);
								it2.putExtra("EXTRA_DATA", hintInfo.getAppInfo());
								if (hintInfo.getExtraInfo() != null)
								{
									it2.putExtra("EXTRA_EXTRA_INFO", hintInfo.getExtraInfo());
								}
								it2.putExtra("EXTRA_EXTRA_AID", hintInfo.getAppInfo().getAid());
								it2.putExtra("EXTRA_TITLE", hintInfo.getTitle());
								it2.putExtra("EXTRA_URL", hintInfo.getUrl());
								it2.putExtra("EXTRA_TYPE", 5);
								// True only when the item's package name equals autopkg. A missing
								// autopkg gives false.
								it2.putExtra("AUTO_DOWNLOAD", hintInfo.getAppInfo().getPackageName().equals(autoPkg));
								AnzhiUriHandlerActivity.this.startActivity(it2);
							}
						});
					}
				};
				TaskExecutor2.execute(r1);
			}
			else if ("postdetails".equals(action))
			{
				// posturl is passed on unchecked and may be null.
				String postUrl = uri.getQueryParameter("posturl");
				CommonInfo commonInfo = new CommonInfo();
				commonInfo.setPostUrl(postUrl);
				Intent intent = new Intent(this, PostDetailsActivity.class);
				intent.putExtra("POST_INFO", commonInfo);
				openInMainActivity(intent);
			}
			else if ("webpageurl".equals(action))
			{
				String url = uri.getQueryParameter("url");
				// An empty or missing url opens nothing.
				if (!StringUtils.isEmpty((CharSequence) url))
				{
					Intent intent = new Intent(this, WebPageActivity.class);
					intent.putExtra("EXTRA_ALLOW_CHANGE_TITLE", true);
					intent.putExtra("EXTRA_URL", url);
					intent.putExtra("EXTRA_POST_WEB_LOADCOMPLETE", true);
					openInMainActivity(intent);
				}
			}

		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
		finish();
	}

	/**
	 * If a MainActivity instance is running and not finishing, the target intent is nested as
	 * EXTRA_CHILD_INTENT inside a MainActivity intent for tab 0, page 0. That intent is wrapped
	 * again as EXTRA_MAIN_INTENT for MainActivity.launch. Otherwise the target starts on its own
	 * in a new task, with EXTRA_BACK2PARENT set.
	 */
	private void openInMainActivity(Intent intent)
	{
		if (MainActivity.getRunningInstance() != null && !MainActivity.getRunningInstance().isFinishing())
		{
			Intent sIntent = new Intent(this, MainActivity.class);
			sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sIntent.putExtra("TAB_INDEX", 0);
			sIntent.putExtra("PAGE_INDEX", 0);
			sIntent.putExtra("EXTRA_CHILD_INTENT", intent);
			// 传递进入MainActivity后是否需要清空Top
			sIntent.putExtra("EXTRA_CLEAR_TOP",
					getIntent().getBooleanExtra("EXTRA_CLEAR_TOP", true));
			Intent extraIntent = new Intent();
			extraIntent.putExtra("EXTRA_MAIN_INTENT", sIntent);
			MainActivity.launch(this, extraIntent);
		}
		else
		{
			intent.putExtra("EXTRA_BACK2PARENT", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

}
