/*
 * Renders one suggested-gift list row and drives the obtain, reserve, cancel-reservation and use
 * flows behind its action button. setupHolder chooses the button text, enablement and which
 * progress or reservation views are visible. It bases that choice on GiftManager's in-progress
 * flags and the gift's getIsObtain code. A click goes through onOperationClick, which requires a
 * logged-in user before doOperationClick acts; otherwise it opens a login page whose result is
 * replayed via onActivityResult. When installCheck fails, the gift is parked in a per-package map
 * until onPackageAdded resumes the flow. GiftManager callbacks refresh the row only when their
 * gift id matches this row's data.
 */
package com.priravan.market.ui.holder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GiftManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.AppLaunchedProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐礼包列表item
 */
public class SuggestGiftInfoHolder extends GiftInfoHolder implements AppManager.PackageObserver,
        GiftManager.ObtainGiftObsever, GiftManager.GiftDataChangeObserver, View.OnClickListener,
        PreferenceManager.OnActivityResultListener
{
    /**
     * GiftManager singleton fetched in the constructor before setupHolder first runs; used for
     * request state, dialogs, toasts and the obtain/reserve/use calls.
     */
    protected GiftManager mGiftManager;
    /**
     * Gifts in state 1 whose installCheck returned false, keyed by game package name;
     * onPackageAdded removes the entry and restarts the obtain. A second gift for the same package
     * replaces the first.
     */
    private Map<String, GiftInfo> mObtainGiftMap = new HashMap<String, GiftInfo>();
    /**
     * Same as mObtainGiftMap for state 5 gifts, resumed with processing dialog 3 and the
     * over-obtaining text.
     */
    private Map<String, GiftInfo> mOverObtainGiftMap = new HashMap<String, GiftInfo>();
    /**
     * State 2 gifts whose installCheck returned false, keyed by package; onPackageAdded removes
     * the entry and sends the reservation.
     */
    private Map<String, GiftInfo> mReserveGiftMap = new HashMap<String, GiftInfo>();
    /**
     * State 4 gifts whose game was not installed when used, keyed by package; onPackageAdded shows
     * the launch dialog for them and reads the entry without removing it.
     */
    private Map<String, GiftInfo> mUseGiftMap = new HashMap<String, GiftInfo>();

    /**
     * Set only when a click needs login; onActivityResult ignores every result while it is still
     * null.
     */
    private GiftInfo mGiftInfo;

    /**
     * 来自礼包首页
     */
    public static final int FROM_GIFT_HOME = 0;

    /**
     * 礼包搜索页面
     */
    public static final int FROM_GIFT_SEARCH_RESULT = 1;

    /**
     * 来源
     */
    private int mFrom;

    /**
     * from selects which PathAnalysis code each click appends: FROM_GIFT_HOME picks the first code
     * of each pair, any other value the second.
     */
    public SuggestGiftInfoHolder(MarketBaseActivity activity, ImageListAdapter adapter,
            GiftInfo info, int from)
    {
        super(activity, adapter, info);
        mGiftManager = GiftManager.getInstance(activity);
        getBodyView().setBackgroundResource(R.drawable.bg_list_item);
        // Body clicks reach onClick, which tells them apart from operation-view clicks by
        // comparing the view.
        getBodyView().setOnClickListener(this);
        // Runs before mFrom is assigned; setupHolder does not read mFrom, so the initial render is
        // unaffected.
        setupHolder(info);
        mFrom = from;
    }

    /**
     * 开始监视状态变化
     */
    public void startObserveAppState()
    {
        // Registers with four sources: package events, obtain/reserve results, gift data changes
        // and activity results. stopObserveAppState removes the same four, so calls to the two
        // should be paired.
        AppManager.getInstance(mActivity).registerPackageObserver(this);
        mGiftManager.registerObtainGiftObsever(this);
        mGiftManager.registerDataChangeObserver(this);
        mActivity.registerOnActivityResultObserver(this);
    }

    /**
     * 停止监视状态变化
     */
    public void stopObserveAppState()
    {
        AppManager.getInstance(mActivity).unregisterPackageObserver(this);
        mGiftManager.unregisterObtainGiftObsever(this);
        mGiftManager.unregisterDataChangeObserver(this);
        mActivity.unregisterOnActivityResultObserver(this);
    }

    /**
     * A null info leaves every view unchanged. The in-progress checks come before any getIsObtain
     * check, so a pending request keeps the button disabled whatever state the gift reports. An
     * isObtain value outside 0 to 5 matches no branch and keeps the previous button text and
     * enablement.
     */
    protected void setupHolder(GiftInfo info)
    {
        if (info != null)
        {
            setTitle(info.getGiftName());
            if (!StringUtils.isEmpty(info.getSurplus())
                    && !StringUtils.isEmpty(info.getTotalGift()))
            {
                // The count text shows the raw strings, for example "12/200"; the bar below uses
                // the same two values as numbers.
                setDayTotal(info.getSurplus() + "/" + info.getTotalGift());
                try
                {
                    final float surplus = Float.parseFloat(info.getSurplus());
                    final float totalGift = Float.parseFloat(info.getTotalGift());
                    // Percentage truncates toward zero. For example, surplus 1 of 200 gives 0.5,
                    // cast to 0.
                    int percent = (int) (surplus / totalGift * 100);
                    // A nonzero remainder is never shown as an empty bar: the 0 from 1 of 200 is
                    // raised to 1. This uses Integer.parseInt, so a decimal surplus such as "2.5"
                    // throws here and the bar is not updated.
                    if (Integer.parseInt(info.getSurplus()) > 0 && percent == 0)
                    {
                        percent = 1;
                    }
                    setProgress(percent);
                } catch (NumberFormatException e)
                {
                    // On a parse failure setProgress is skipped, so the bar keeps whatever value
                    // it had before.
                    LogUtils.e(e);
                }
            }
            // Progress is made visible for every non-null gift first; only the state 2 and 3
            // branches hide it again.
            setProgressVisibile(true);
            // Default deadline line, overwritten below for state 1 with an empty end time and for
            // states 2 and 3.
            setEndTime(getActivity().getThemeString(R.string.gift_list_deadline,
                    info.getEndTime()));

            // Processing-state labels come from GiftManager's own tracking, which lets a refresh
            // during a request keep the disabled "obtaining" look.
            if (mGiftManager != null && mGiftManager.isObtainingGift(info))
            {
                setOptionEnable(false);
                setOptionTxt(getActivity().getThemeString(R.string.game_gift_obtaining));
                setProgressVisibile(true);
                setTotalVisibile(true);
                setUseRangeVisibile(false);
            } else if (mGiftManager != null && mGiftManager.isOverObtainingGift(info))
            {
                setOptionEnable(false);
                setOptionTxt(getActivity().getThemeString(R.string.game_gift_over_obtaining));
                setProgressVisibile(true);
                setTotalVisibile(true);
                setUseRangeVisibile(false);
            } else if (mGiftManager != null && info.getIsObtain() == 1)
            {
                // State 1 is enabled and labelled with the server's getState text. With no end
                // time, the start-time date replaces the empty deadline.
                if (StringUtils.isEmpty(info.getEndTime()))
                {
                    setEndTime(getActivity().getThemeString(R.string.gift_list_date,
                            info.getStartTime()));
                }
                setOptionEnable(true);
                setUseRangeVisibile(false);
                setOptionTxt(info.getState());
                setProgressVisibile(true);
                setTotalVisibile(true);
            } else if (mGiftManager != null && info.getIsObtain() == 0)
            {
                // State 0 shows the server text but keeps the button disabled; doOperationClick
                // has no case for 0 either.
                setOptionEnable(false);
                setUseRangeVisibile(false);
                setOptionTxt(info.getState());
                setProgressVisibile(true);
                setTotalVisibile(true);
            } else if (mGiftManager != null && info.getIsObtain() == 4)
            {
                setOptionEnable(true);
                setUseRangeVisibile(false);
                setOptionTxt(info.getState());
                setProgressVisibile(true);
                setTotalVisibile(true);
            } else if (mGiftManager != null && info.getIsObtain() == 5)
            {
                setOptionEnable(true);
                setUseRangeVisibile(false);
                setOptionTxt(info.getState());
                setProgressVisibile(true);
                setTotalVisibile(true);
            } else if (mGiftManager != null && info.getIsObtain() == 2)
            {
                // State 2 hides progress and totals and shows the reservation count in the
                // use-range view. The deadline line becomes the release time built from the start
                // time.
                setOptionEnable(true);
                setOptionTxt(getActivity().getString(R.string.reserve_gift));
                setProgressVisibile(false);
                setTotalVisibile(false);
                setUseRangeVisibile(true);
                setUseRange(mGiftManager.formatReserveStr(info.getReserveCount(), getActivity()));
                setEndTime(getActivity().getThemeString(R.string.gift_list_release_time,
                        info.getStartTime()));
            } else if (mGiftManager != null && info.getIsObtain() == 3)
            {
                // State 3 uses the same layout as state 2, but the label comes from getState
                // instead of a fixed string.
                setOptionTxt(info.getState());
                setUseRange(mGiftManager.formatReserveStr(info.getReserveCount(), getActivity()));
                setEndTime(getActivity().getThemeString(R.string.gift_list_release_time,
                        info.getStartTime()));
                setOptionEnable(true);
                setProgressVisibile(false);
                setUseRangeVisibile(true);
                setTotalVisibile(false);
            }
        }
    }

    /**
     * Logs a click code chosen by gift state and origin, then gates the action on login. States 0
     * and 4 append no code and leave the toast text empty.
     */
    private void onOperationClick()
    {
        final GiftInfo info = getData();
        String toastStr = "";
        switch (info.getIsObtain())
        {
            case 1:
                PathAnalysis.append(mFrom == FROM_GIFT_HOME ? 44105735L : 52428808L);
                toastStr = getActivity().getString(R.string.toast_gift_login_obtain);
                break;
            case 2:
                PathAnalysis.append(mFrom == FROM_GIFT_HOME ? 44105736L : 52428809L);
                toastStr = getActivity().getString(R.string.toast_gift_login_reserve);
                break;
            case 3:
                PathAnalysis.append(mFrom == FROM_GIFT_HOME ? 44105737L : 52428810L);
                toastStr = getActivity().getString(R.string.toast_gift_login_obtain);
                break;
            case 5:
                PathAnalysis.append(mFrom == FROM_GIFT_HOME ? 44105738L : 52428811L);
                break;
        }
        // With no stored user name, the login page is opened with request code 3 and the gift's id
        // and package. That request code is the one onActivityResult replays, and saving mGiftInfo
        // lets that result be accepted. For state 5 the toast string is still empty.
        if (DataPref.getInstance(mActivity).userNameIsEmpty())
        {
            Intent loginIntent = new Intent(getActivity(), AccountTransactionsActivity.class);
            loginIntent.putExtra("PAGE_TYPE", 2);
            mGiftInfo = getData();
            loginIntent.putExtra("GIFT_ID", mGiftInfo.getGiftId());
            loginIntent.putExtra("GIFT_PACKAGE_NAME", mGiftInfo.getGamePkg());
            getActivity().startActivityForResult(loginIntent, 3);
            getActivity().showToastSafe(toastStr, Toast.LENGTH_SHORT);
        } else
        {
            // A logged-in user proceeds at once; the login path reaches the same method later via
            // onActivityResult.
            doOperationClick();
        }
    }

    /**
     * Dispatches on getIsObtain. Obtains run on CommonTaskExecutor and report back through
     * obtainGiftComplete. Reserve and cancel report through reserveGiftComplete. State 4 opens a
     * launch-or-install dialog directly.
     */
    private void doOperationClick()
    {
        final GiftInfo info = getData();
        if (info == null)
        {
            return;
        }
        switch (info.getIsObtain())
        {
            case 1:
                // When installCheck returns false, nothing is sent; the gift is parked by package
                // so onPackageAdded can restart the obtain.
                if (mGiftManager.installCheck(info, getActivity()))
                {
                    // Processing dialog type 0 for obtain; this flow also uses 3 for state 5, 1
                    // for reserve and 2 for cancel. onPackageAdded reuses the same numbers.
                    mGiftManager.showProcessingDialog(0, getActivity());
                    // The label change is posted through the activity, while obtainGiftInfo itself
                    // runs on the executor thread.
                    CommonTaskExecutor.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getActivity().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setOptionTxt(getActivity().getThemeString(
                                            R.string.game_gift_obtaining));
                                    setOptionEnable(false);
                                }
                            });

                            // The path is read inside the task, after the click's code was
                            // appended in onOperationClick.
                            obtainGiftInfo(info, mGiftManager.getCurrPosition(), true,
                                    PathAnalysis.getPath());
                        }
                    });
                } else
                {
                    mObtainGiftMap.put(info.getGamePkg(), info);
                }
                break;
            // Mirrors state 1 but with processing dialog 3 and the over-obtaining label; a failure
            // result for this state later maps to fail toast 4.
            case 5:
                if (mGiftManager.installCheck(info, getActivity()))
                {
                    mGiftManager.showProcessingDialog(3, getActivity());
                    CommonTaskExecutor.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getActivity().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setOptionTxt(getActivity().getThemeString(
                                            R.string.game_gift_over_obtaining));
                                    setOptionEnable(false);
                                }
                            });

                            obtainGiftInfo(info, mGiftManager.getCurrPosition(), true,
                                    PathAnalysis.getPath());
                        }
                    });
                } else
                {
                    mOverObtainGiftMap.put(info.getGamePkg(), info);
                }
                break;
            // Reservation is sent on the calling thread rather than an executor; its result
            // arrives through reserveGiftComplete.
            case 2:
                if (mGiftManager.installCheck(info, getActivity()))
                {
                    mGiftManager.showProcessingDialog(1, getActivity());
                    reserveGift(info, 1, PathAnalysis.getPath());
                } else
                {
                    mReserveGiftMap.put(info.getGamePkg(), info);
                }
                break;
            // Cancelling asks for confirmation first. The request passes -1 and 0 where the
            // reserveGift helper passes the gift type and 1.
            case 3:
                MarketDialog.Builder dialogBuilder = new MarketDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.dialog_exit_title)
                        .setTextContent(R.string.dlg_cancel_reserve_gift)
                        .setPositiveButtonListener(new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                mGiftManager.showProcessingDialog(2, getActivity());
                                mGiftManager.reserveGift(-1, info, 0, getActivity(), 0);
                            }
                        }).create().show();
                break;
            // Marks the gift as used, then builds a dialog. It offers launching if the game
            // package is installed; otherwise it offers installing, unless a download is already
            // running.
            case 4:
                if (mGiftManager != null)
                {
                    final GiftInfo mInfo = getData();
                    mGiftManager.useGift(mInfo, getActivity());
                    final MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
                    builder.setNegativeButtonVisible(true).setNegativeButtonText(
                            getActivity().getString(R.string.cancel));

                    builder.setTitle(getActivity().getString(R.string.dialog_exit_title));
                    if (AppManager.getInstance(getActivity()).isInstalled(mInfo.getGamePkg()))
                    {
                        builder.setPositiveButtonText(
                                getActivity().getString(R.string.gift_use_dlg_btn_launcher));
                        builder.setTextContent(
                                getActivity().getString(R.string.gift_use_dlg_installed));
                        builder.setPositiveButtonListener(new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Launches the game, then reports the launch on
                                // UnimportantTaskExecutor. The path is captured before the task is
                                // queued, so the report carries the path as it was at the click.
                                getActivity().startActivityForBackupLauncher(mInfo.getGamePkg(),
                                        mInfo.getAid());
                                final String path = PathAnalysis.getPath();
                                UnimportantTaskExecutor.execute(new Runnable()
                                {
                                    public void run()
                                    {
                                        AppLaunchedProtocol protocol = new AppLaunchedProtocol(
                                                getActivity());
                                        // Long.valueOf parses the gift id, so a non-numeric id
                                        // throws NumberFormatException inside the background task.
                                        protocol.setInput(5, Long.valueOf(mInfo.getGiftId()),
                                                mInfo.getAid(), mInfo.getGamePkg());
                                        protocol.setPath(path);
                                        protocol.request();
                                    }
                                });
                            }
                        });
                    } else
                    {
                        // Parked so that installing the package later brings up the launch dialog
                        // from onPackageAdded.
                        mUseGiftMap.put(info.getGamePkg(), info);
                        final Integer state = DownloadManager
                                .getInstance(getActivity()).getDownloadState(mInfo.getAid());
                        // Download states 1 and 2 only show a toast and return, so no dialog is
                        // shown.
                        if (state != null && (state.intValue() == 1 || state.intValue() == 2))
                        {
                            getActivity().showToastSafe(
                                    getActivity().getString(R.string.gift_toast_download),
                                    Toast.LENGTH_SHORT);
                            return;
                        } else if (state != null && state.intValue() == 3)
                        {
                            // State 3 resumes the download, shows the same toast and returns
                            // without a dialog.
                            DownloadManager.getInstance(getActivity())
                                    .checkAndResumeDownload(getActivity(), mInfo.getAid());
                            getActivity().showToastSafe(
                                    getActivity().getString(R.string.gift_toast_download),
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                        // Reached for a null state or any state other than 1, 2 and 3. The final
                        // state value is captured for the button listener.
                        builder.setPositiveButtonText(getActivity().getString(R.string.install));
                        builder.setTextContent(
                                getActivity().getString(R.string.gift_use_dlg_not_installed));
                        builder.setPositiveButtonListener(new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // State 5 installs the finished download. Null or 0 opens app
                                // details with auto-download. Any other state, for example 4,
                                // leaves the listener with no action.
                                if (state != null && state.intValue() == 5)
                                {
                                    DownloadManager.getInstance(getActivity()).installDownloaded(
                                            mInfo.getAid(), false, false);
                                } else if (state == null || state.intValue() == 0)
                                {
                                    // The detail page gets only package and app name, with
                                    // EXTRA_AUTODOWN 1 and EXTRA_DATA_TYPE 5. A failure to start
                                    // it is logged instead of thrown.
                                    final Intent appDetailsIntent = new Intent(getActivity(),
                                            AppDetailsActivity.class);
                                    final AppInfo appInfo = new AppInfo();
                                    appInfo.setPackageName(mInfo.getGamePkg());
                                    appInfo.setAppName(mInfo.getGameName());
                                    appDetailsIntent.putExtra("EXTRA_DATA", appInfo);
                                    appDetailsIntent.putExtra("EXTRA_AUTODOWN", 1);
                                    appDetailsIntent.putExtra("EXTRA_DATA_TYPE", 5);
                                    try
                                    {
                                        getActivity().startActivity(appDetailsIntent);
                                    } catch (Exception e)
                                    {
                                        LogUtils.e(e);
                                    }
                                }
                            }
                        });
                    }
                    // Shown for both the installed and not-installed branches; the
                    // download-in-progress cases returned earlier.
                    builder.create().show();
                }
                break;
        }
    }

    /**
     * Ignores results for other gifts by comparing gift ids with getData. The row refresh is
     * queued before the foreground check, so the row updates even when dialogs are skipped.
     */
    @Override
    public void obtainGiftComplete(final GiftInfo info)
    {
        if (info != null && !StringUtils.isEmpty(info.getGiftId())
                && (info.getGiftId().equals(getData().getGiftId())))
        {
            getActivity().post(new Runnable()
            {
                @Override
                public void run()
                {
                    setupHolder(info);
                }
            });

            // In the background no dialog is dismissed and no toast or success dialog is shown.
            if (!mGiftManager.isForgroundActivity(getActivity()))
            {
                return;
            }
            getActivity().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (info != null)
                    {
                        // Obtain state 0 dismisses the dialog and toasts failure. It uses type 4
                        // for a state 5 gift, type 0 otherwise, and no toast when the failed code
                        // is 3. State 1 marks the gift used and shows the success dialog. Other
                        // values do nothing.
                        switch (info.getGiftObtainState())
                        {
                            case 0:
                                mGiftManager.dismissProcessingDialog(getActivity());
                                if (info.getIsObtain() == 5)
                                {
                                    mGiftManager.showFailToast(4, info, getActivity());
                                } else if (info.getFailedCode() != 3)
                                {
                                    mGiftManager.showFailToast(0, info, getActivity());
                                }
                                setupHolder(info);
                                break;
                            case 1:
                                mGiftManager.dismissProcessingDialog(getActivity());
                                mGiftManager.useGift(info, getActivity());
                                mGiftManager.showDialogForObtainSuccess(info, getActivity());
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards the gift's type, the gift, the login flag, the path and the activity to GiftManager
     * with a trailing 0.
     */
    protected void obtainGiftInfo(GiftInfo info, int position, boolean isNeedLogin, String path)
    {
        mGiftManager.obtainGiftInfo(info.getGiftType(), info, isNeedLogin, path, getActivity(), 0);
    }

    /**
     * Whatever type is given, 1 is passed as the third argument; the cancel dialog in
     * doOperationClick is the only caller here that passes 0.
     */
    protected void reserveGift(GiftInfo info, int type, String path)
    {
        if (info != null)
        {
            mGiftManager.reserveGift(info.getGiftType(), info, 1, getActivity(), 0);
        }
    }

    /**
     * Matches gift ids like obtainGiftComplete, but refreshes from getData rather than the
     * callback's info. The processing dialog is dismissed directly, without posting, and only when
     * the activity is in front.
     */
    @Override
    public void reserveGiftComplete(final GiftInfo info)
    {
        if (info != null && !StringUtils.isEmpty(info.getGiftId())
                && (info.getGiftId().equals(getData().getGiftId())))
        {
            getActivity().post(new Runnable()
            {
                @Override
                public void run()
                {
                    setupHolder(getData());
                }
            });

            if (!mGiftManager.isForgroundActivity(getActivity()))
            {
                return;
            }
            mGiftManager.dismissProcessingDialog(getActivity());
            if (info != null)
            {
                // On success, a new state of 3 gets the reserve-success dialog and 2 gets the
                // cancel-success toast. On failure, states 3, 2 and 1 map to fail toasts 2, 1 and
                // 3.
                if (info.getReserveSuccess())
                {
                    if (3 == info.getIsObtain())
                    {
                        getActivity().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mGiftManager.showDialogForReserveSuccess(getData(), getActivity());
                            }
                        });
                    } else if (2 == info.getIsObtain())
                    {
                        getActivity().showToastSafe(R.string.gift_reserve_cancle_success,
                                Toast.LENGTH_SHORT);
                    }
                } else
                {
                    if (3 == info.getIsObtain())
                    {
                        mGiftManager.showFailToast(2, info, getActivity());
                    } else if (2 == info.getIsObtain())
                    {
                        mGiftManager.showFailToast(1, info, getActivity());
                    } else if (1 == info.getIsObtain())
                    {
                        mGiftManager.showFailToast(3, info, getActivity());
                    }
                }
            }
        }
    }

    /**
     * The change code is ignored; every change re-renders the row from its current data.
     */
    @Override
    public void giftDataChanage(int code)
    {
        getActivity().post(new Runnable()
        {
            @Override
            public void run()
            {
                setupHolder(getData());
            }
        });
    }

    /**
     * Skipped once the activity is finishing. Maps are checked in the order obtain, over-obtain,
     * use, reserve, and only the first one holding the package is handled for each event.
     */
    @Override
    public void onPackageAdded(final PackageInfo info, boolean update)
    {
        if (mActivity.isFinishing())
        {
            return;
        }
        getActivity().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mObtainGiftMap.containsKey(info.packageName))
                {
                    final GiftInfo giftInfo = mObtainGiftMap.get(info.packageName);
                    mObtainGiftMap.remove(info.packageName);
                    if (giftInfo != null)
                    {
                        getActivity().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mGiftManager.showProcessingDialog(0, getActivity());
                                setOptionTxt(
                                        getActivity().getThemeString(R.string.game_gift_obtaining));
                                setOptionEnable(false);
                            }
                        });
                        CommonTaskExecutor.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Restarts with the row's current data and an empty path, not the
                                // parked entry, which is only checked for null.
                                obtainGiftInfo(getData(), mGiftManager.getCurrPosition(), true, "");
                            }
                        });
                    }
                } else if (mOverObtainGiftMap.containsKey(info.packageName))
                {
                    final GiftInfo giftInfo = mOverObtainGiftMap.get(info.packageName);
                    mOverObtainGiftMap.remove(info.packageName);
                    if (giftInfo != null)
                    {
                        getActivity().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mGiftManager.showProcessingDialog(3, getActivity());
                                setOptionTxt(getActivity()
                                        .getThemeString(R.string.game_gift_over_obtaining));
                                setOptionEnable(false);
                            }
                        });
                        CommonTaskExecutor.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                obtainGiftInfo(getData(), mGiftManager.getCurrPosition(), true, "");
                            }
                        });
                    }
                } else if (mUseGiftMap.containsKey(info.packageName))
                {
                    // Unlike the other three maps, this entry is read without removal and the
                    // dialog always offers launching.
                    final GiftInfo giftInfo = mUseGiftMap.get(info.packageName);
                    mGiftManager.useGift(giftInfo, getActivity());
                    final MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
                    builder.setNegativeButtonVisible(true).setNegativeButtonText(
                            getActivity().getString(R.string.cancel));

                    builder.setTitle(getActivity().getString(R.string.dialog_exit_title));
                    builder.setPositiveButtonText(
                            getActivity().getString(R.string.gift_use_dlg_btn_launcher));
                    builder.setTextContent(
                            getActivity().getString(R.string.gift_use_dlg_installed));
                    builder.setPositiveButtonListener(new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            getActivity().startActivityForBackupLauncher(giftInfo.getGamePkg(),
                                    giftInfo.getAid());
                            final String path = PathAnalysis.getPath();
                            UnimportantTaskExecutor.execute(new Runnable()
                            {
                                public void run()
                                {
                                    AppLaunchedProtocol protocol = new AppLaunchedProtocol(
                                            getActivity());
                                    protocol.setInput(5, Long.valueOf(giftInfo.getGiftId()),
                                            giftInfo.getAid(), giftInfo.getGamePkg());
                                    protocol.setPath(path);
                                    protocol.request();
                                }
                            });
                        }
                    });
                    builder.create().show();
                } else if (mReserveGiftMap.containsKey(info.packageName))
                {
                    final GiftInfo giftInfo = mReserveGiftMap.get(info.packageName);
                    mReserveGiftMap.remove(info.packageName);
                    if (giftInfo != null)
                    {
                        getActivity().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mGiftManager.showProcessingDialog(1, getActivity());
                            }
                        });
                        CommonTaskExecutor.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Unlike the obtain branches, the parked gift itself is reserved,
                                // again with an empty path.
                                reserveGift(giftInfo, 1, "");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Parked entries are left as they are when a package is removed.
     */
    @Override
    public void onPackageRemoved(String pkgName, boolean update)
    {
        // do nothing
    }

    /**
     * Returns true only for request code 3 with RESULT_OK, and only after a login was started
     * here. After a 1000 ms delay, doOperationClick replays the action on the row's current data.
     * A finishing activity still gets true but no replay.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (mGiftInfo == null)
        {
            return false;
        }
        // return from the login page started in onOperationClick
        if (requestCode == 3 && resultCode == Activity.RESULT_OK)
        {
            if (getActivity() != null && !getActivity().isFinishing())
            {
                getActivity().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        doOperationClick();
                    }
                }, 1000);
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The operation view goes through the login-gated flow. The body opens gift details with
     * request type 4 and request code 1. onActivityResult returns false for request code 1.
     */
    @Override
    public void onClick(View v)
    {
        if (v == getOperationView())
        {
            onOperationClick();
        } else if (v == getBodyView())
        {
            PathAnalysis.append(mFrom == FROM_GIFT_HOME ? 44105734L : 52428807L);
            Intent intent = new Intent();
            intent.setClass(getActivity(), GiftDetailActivity.class);
            intent.putExtra(GiftDetailActivity.GIFT_INFO, getData());
            intent.putExtra(GiftDetailActivity.GIFT_REQUEST_TYPE, 4);
            getActivity().startActivityForResult(intent, 1);
        }
    }
}
