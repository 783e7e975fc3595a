/*
 * A list item that shows an app's icon above a centred progress bar, which acts as its action
 * button. refreshState reads the download state from DownloadManager and the installed version
 * from AppManager, and maps them to a view state from 0 to 10. applyState then sets the bar's
 * text, progress and style for that state. The view state is stored in currentState, and onClick
 * uses it to choose the action: start, pause, resume, retry, install or open. The view state is
 * also compared on each update, so text that only changes on a transition is not redrawn on
 * repeated refreshes.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.control.DownloadManager;

public class AppProgressItem2  extends AbstractImageItem implements View.OnClickListener {

	private DownloadManager downloadHelper;
	/**
	 * The view state last applied. It is -1 when the data is new or the state is unknown, and
	 * onClick does nothing for -1.
	 */
	private int currentState = -1;

	private int mode = 0;

	private boolean downloading = false;

	
	private MarketProgressBar progressBar;
	

    @Override
    public void bind(Object data) {
        updateInfo((AppInfo) data);
    }
    
	public AppProgressItem2(MarketBaseActivity activity, AppInfo data, int mode, AdapterHost host) {
		super(activity, data, host);
		this.mode = mode;
		downloadHelper = DownloadManager.getInstance(activity);
	}

	@Override
    protected Object getImageKey() {
	    return ((AppInfo) getData()).getImageKey();
	}
	
	@Override
    protected Object getFallbackKey() {
	    return ((AppInfo) getData()).getFallbackKey();
	}
	
	/**
	 * Resetting currentState to -1 makes the next applyState see a change, so a reused item
	 * rewrites its text even when the new app is in the same state as the old one.
	 */
	public void updateInfo(AppInfo info) {
		super.bind(info);
		currentState = -1;
		refreshState(null);
	}
	
	public void setProgressText(CharSequence text) {
        // Empty or null text leaves the bar's current text unchanged.
        if (progressBar != null && !TextUtils.isEmpty(text)) {
            progressBar.requestLayout();
            progressBar.setCenterText(text);
        }
	}
	
	/**
	 * Type -1 (used by state 10) and any other unlisted type fall through to default and keep the
	 * initial values, which are the same resources as type 0.
	 */
	public void applyStateStyle(int type) {
		Drawable drawable = getActivity().getThemeDrawable(2131231216);
		ColorStateList color = getActivity().getThemeColorStateList(2131099849);
		
		switch (type) {
		case 0:
			
			drawable = getActivity().getThemeDrawable(2131231216);
			color = getActivity().getThemeColorStateList(2131099849);
			break;
		case 1:
			drawable = getActivity().getThemeDrawable(2131231220);
			color = getActivity().getThemeColorStateList(2131100114);
			break;
		case 2:
			drawable = getActivity().getThemeDrawable(2131231218);
			color = getActivity().getThemeColorStateList(2131099945);

			break;
		default:
			break;
		}
		
		if (progressBar != null) {
			progressBar.requestLayout();
			progressBar.setBackgroundDrawable(drawable);
			progressBar.setProgressTextColor(color);
		}
	}

	/**
	 * @param progress range between 0 and 1
	 */

	public void setProgress(float progress) {
		// A negative value turns off the initial-progress display instead of setting it.
		if (progressBar != null) {
			progressBar.requestLayout();
			if (progress >= 0) {
				progressBar.setInitialProgress(progress);
			} else {
				progressBar.setInitialProgressEnabled(false);
			}

		}
	}

	public void showStatus(int progress, boolean overEnabled, CharSequence statusText) {
		if (progressBar != null) {
			progressBar.requestLayout();
			progressBar.setScaledProgressWithText(progress, overEnabled,
					statusText);
		}

	}

	@Override
	protected View createExtraView() {
		RelativeLayout progressLayout = new RelativeLayout(getContext());
				
		new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		progressBar = new  MarketProgressBar(getActivity());
		// These starting values match style type 0, so the bar looks like the idle state before
		// any state has been applied.
		progressBar.setBackgroundDrawable(getActivity().getThemeDrawable(2131231216));
		progressBar.setProgressTextSize(
				getActivity().getThemeDimenPixelSize(2131166076));
		progressBar.setProgressTextColor(
				getActivity().getThemeColorStateList(2131099849));
		progressBar.setInitialProgress(0);
		progressBar.setScaledProgress(0, false);
		progressBar.setClickable(true);
		progressBar.setOnClickListener(this);
		progressBar.setDuplicateParentStateEnabled(false);
		
		int width = getActivity().
				getThemeDimenPixelSize(2131165765);
		
		
		int height = getActivity().
				getThemeDimenPixelSize(2131165769);
		
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(width, height);
		barParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		progressLayout.addView(progressBar, barParams);
		
		return progressLayout;
		
	}

	public void resetProgress() {
		if (progressBar != null) {
			progressBar.setInitialProgress(0);
			progressBar.setScaledProgress(0, false);
		}
	}

	/**
	 * Uses -1 as the progress value; the states reached this way ignore it.
	 */
	protected void setState(int i, boolean visible) {
		updateState(i, -1.0F, visible);
	}

	protected void updateState(int i, float process, boolean visible) {
		// stateChanged must be computed before currentState is overwritten, because the branches
		// guarded by it only redraw text on a transition.
		boolean stateChanged = currentState != i;
		currentState = i;
		applyState(currentState, stateChanged, process);
	}

	/**
	 * Calls progressBar directly without a null check, so it requires createExtraView to have run
	 * first. States 3 and 10 disable the bar, and the next applyState enables it again.
	 */
	protected void applyState(int state, boolean stateChanged,
			float process) {
		progressBar.setEnabled(true);
		switch (state) {
		case 0:
			downloading = false;
			// Banner items marked 2 show their description instead of the standard label, and
			// onClick opens a web page for them.
			if (((AppInfo) getData()).getIsShowBanner() == 2)
				showStatus(0, false, ((AppInfo) getData()).getDescription());
			else
				showStatus(0, false, getResources().getString(2131558923));
			applyStateStyle(0);
			break;

		case 1:
			downloading = true;
			
			// The fraction from 0 to 1 becomes a whole percentage: for example, 0.42 gives 42.
			setProgress(downloadHelper.getDeltaDownloadInitialProgress(((AppInfo) getData()).getId()));
	
			showStatus((int)(100F * process), false, null);
			applyStateStyle(0);
			break;

		case 2:
			//when successfully downloaded
			
			if (stateChanged) {
				showStatus(0, false, getActivity().getString(2131559091));
	
			}
			applyStateStyle(1);
			break;

		case 3:
			if (stateChanged) {
				setProgressText(getActivity().getString(2131559107));
				progressBar.setEnabled(false);
			}
			applyStateStyle(1);
			break;
			
		case 4:
			if (stateChanged) {
				showStatus(0, false, getActivity().getString(2131559330)) ;
				
			}
			applyStateStyle(2);
			break;

		case 5:// 再次下载
			if (stateChanged) {
				downloading = false;
				resetProgress();
				setProgressText(getActivity().getString(2131559718));
			}
			applyStateStyle(0);
			break;
		case 6:
			// Same progress drawing as state 1 but with a status label, and it is redrawn on every
			// call, not only on a transition.
			setProgress(downloadHelper.getDeltaDownloadInitialProgress(((AppInfo) getData()).getId()));
				
			showStatus((int)(100F * process) , false, getActivity().getString(2131559432));
			downloading = false;
			applyStateStyle(1);
			
			break;

		case 7:// 暂停下载
			
			
			applyStateStyle(0);
			if (stateChanged) {
				downloading = false;
				setProgressText(getActivity().getString(2131558964));
			}
			break;
		case 8:// 继续下载
			applyStateStyle(0);
			if (stateChanged) {
				resetProgress();
				setProgressText(getActivity().getString(2131559433));
				downloading = false;
			}
			break;

		case 9:
			applyStateStyle(1);

			if (stateChanged) {
				setProgressText((getActivity().getString(2131559774)));
			}
			break;
			
		case 10: // failed to download
			if(stateChanged) {
				setProgressText(getActivity().getString(2131558629));
				progressBar.setEnabled(false);
			}
			applyStateStyle(-1);
			break;
		default:
			// Overrides the value that updateState just stored, so clicks on an unknown state do
			// nothing.
			currentState = -1;
			Logger.e("Undefined state " + state);
			break;
		}
	}

	
	/**
	 * A non-null _state is used in place of the stored download state. A download state that none
	 * of the branches match leaves the view as it was, but the layout is still requested.
	 */
	public void refreshState(Integer _state) {
		final AppInfo data = (AppInfo) getData();
		if (data == null) {
            return;
        }
		
		final long appId = data.getId();
		final String packageName = data.getPackageName();
		final int newVersion = data.getVersionCode();
		
		Integer downLoadState = null;
		if(_state != null)
			downLoadState = _state;
		else {
			downLoadState = downloadHelper.getDownloadState(appId);
		}
		
		// A null installed version is taken to mean the package is not installed.
		Integer installedVersion = AppManager.getInstance((Context) getActivity()).getInstalledVersionCode(packageName);
		boolean installed = false;
		if (installedVersion != null) {
			installed = true;
		}
		
		if(downLoadState == null) {
			if(installed) {
				// For example, installed version 3 and store version 5 gives state 5, while
				// installed version 5 gives state 4.
				if(installedVersion < newVersion) {
					setState(5, true);
				} else {
					setState(4, true);
				}
			} else {
				setState(0, true);
			}
		} else 
			if(downLoadState == 1) {
			
				float precent = downloadHelper.getDownloadProgress(appId);
				updateState(1, precent, true); 
			} else 
			if(downLoadState == 3) {
				// The download state 3 shows as view state 6, with its progress and a label. A
				// click on it resumes the download.
				float precent = downloadHelper.getDownloadProgress(appId);
				updateState(6, precent, true);
			} else 
			if(downLoadState == 2) {
				setState(7, true);
			} else
			if(downLoadState == 5) {
				// A finished download shows as state 3 (disabled) while installation runs, and as
				// state 2 (install) otherwise.
				if(downloadHelper
						.isInstalling(appId))
					setState(3, true);
				else
					setState(2, true);
			} else
			if(downLoadState == 4 || downLoadState == 10) {
				if(installed) {
					if(installedVersion < newVersion) {
						setState(8, true);
					} else {
						
						// An up-to-date install still offers state 8 when the data asks for a new
						// download.
						if(!data.needsRedownload())
							setState(4, true);
						else
							setState(8, true);
					}
				} else {
					setState(8, true);
				}
			} else if(downLoadState == 8) {
				setState(9, true);
			} else if(downLoadState == 9) {
				setState(10, true);
			} else if(downLoadState == 6) {
				// Without an install this goes to state 2, so the user can install the downloaded
				// file.
				if(installed) {
					setState(4, true);
				} else {
					setState(2, true);
				}
			}

		getRootView().requestLayout();
	}
	
	
	@Override
	public void onClick(View v) {
		// States 3, 9, 10 and -1 have no case, so clicks in those states do nothing.
		switch (currentState) {
		case 0x00: {
            // Download button
            downloading = true;
            
            final AppInfo info = (AppInfo) getData();
            // The list position is recorded on the data before the download request.
            info.setSrcPosition(getPosition());
            if(info.getIsShowBanner() == 2) {
            	FeatureListAdapter2.openWebPage(getActivity(), info);
            } else {
            	// Stats are reported only for normal downloads, not for banner web pages.
            	StatsReporter.report(getActionType(0));
            	downloadHelper.checkAndDownload(getActivity(), info);
            }
            
            break;
        } case 0x01: {
            // Pause button
            downloadHelper.pauseDownload(((AppInfo) getData()).getId());
            
            break;
        } case 0x02: {
            // Install button
            downloadHelper.installDownloaded((AppInfo) getData(), false, false);
            
            break;
        } case 0x05: {
            // Re-download button
            downloading = true;
            StatsReporter.report(getActionType(5));
            final AppInfo info = (AppInfo) getData();
            info.setSrcPosition(getPosition());
            
            downloadHelper.checkAndDownload(getActivity(), info);
            
            break;
        } case 0x07: {
            // Pause button
            downloadHelper.pauseDownload(((AppInfo) getData()).getId());
            
            break;
        } case 0x06: {
            // Waiting: start the download now
            downloading = true;
            // A click in the waiting state starts the download now.
            downloadHelper.checkAndResumeDownload(getActivity(), ((AppInfo) getData()).getId());
            
            break;
        } case 0x04: {
            // Open button
        	final AppInfo info = (AppInfo) getData();
            getActivity().launchAppTracked(((AppInfo) getData()).getPackageName(),
            		((AppInfo) getData()).getId());
            
            // For item type 3, the bookshelf entry is touched on TaskExecutor. A non-zero result
            // reloads the ebook list in the download helper and notifies it that the book was
            // opened.
            if (((AppInfo) getData()).getItemType() == 3) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        BookshelfDao dao = BookshelfDao.getInstance(getActivity());
                        int ret = dao.touch(info.getId());
                        if (ret != 0) {
                        	downloadHelper.initEbookDBList();
                        	downloadHelper.notifyEbookOpen(info.getId());
                        }
                    }
                });
            }
            break;
        } case 0x08: {
            //Continue button
        	downloading = true;
        	downloadHelper.checkAndRetryDownload(getActivity(), ((AppInfo) getData()).getId());
        	break;
        }
		default: {
        }
		}
	}

	@Override
    public String getImageUrl() {
	    return ((AppInfo) getData()).getImageUrl();
	}
	
	/**
	 * Returns 0 for every type here, so both reports above send 0.
	 */
	protected int getActionType(int type) {
		return 0;
	}
}
