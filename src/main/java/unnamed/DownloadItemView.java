/*
 * Shows one row of the download list for a DownloadInfo. updateDownloadState reads the task state
 * from the shared DownloadManager, and for finished downloads it also reads the installed and
 * update versions from AppManager. It turns these into a display state code, and updateState
 * passes that code to applyState, which sets the status, detail, progress and circle widgets and
 * switches which bottom item view is visible. The last display state is kept in state, so
 * applyState can tell a real change from a repeated refresh. refreshState and onStateChanged only
 * work after createBottomView has built the bottom item list.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载项,负责下载列表选项的具体显示
 */
public class DownloadItemView extends AppItemHolder implements TextViewHolder, View.OnClickListener {
    
    /** 当前显示状态，-1 表示未定义 */
    protected int state;
    
    /**
     * Shared download manager, fetched once in the constructor; every lookup here (state,
     * progress, live info, install status) is keyed by the task aid.
     */
    private DownloadManager taskManager;
    private AppManager appManager;
    
    /**
     * Its negation is passed as the animate flag to setSecondProgressValue; it is set true on
     * bind, in initialize, in showStateMessage and on changes into display states 6 and 7.
     */
    protected boolean initialized2;
    
    /** 操作回调 */
    private OnActionListener actionListener;
    /** 展开点击回调 */
    private OnTabClickListener tabClickListener;
    
    @Override
    public void bind(Object view_Data) {
    	// Any data that is not a DownloadInfo fails this cast with ClassCastException; otherwise
    	// this behaves exactly like bindDownloadInfo.
    	bindDownloadInfo((DownloadInfo) view_Data);
    }
    
    /**
     * 默认构造函数，初始化
     * @param activity_Activity 活动
     * @param adapter_Parent 适配器
     * @param info_Data 下载信息
     */
    public DownloadItemView(MarketBaseActivity activity_Activity, AdapterHost adapter_Parent,
            DownloadInfo info_Data) {
        super(activity_Activity, adapter_Parent, info_Data);
        
        // Both managers must be set before initialize runs, because initialize calls
        // refreshDisplay, which queries them.
        taskManager = DownloadManager.getInstance(activity_Activity);
        appManager = AppManager.getInstance((Context) activity_Activity);
        initialize();
    }
    
    /**
     * 得到状态
     * @return 当前状态
     */
    public int getState() {
    	return state;
    }
    
    /**
     * 绑定下载信息
     * @param info_Data 下载信息
     */
    public void bindDownloadInfo(DownloadInfo info_Data) {
    	// super.bind stores the new data first so getData3 in refreshDisplay sees it, and
    	// resetProgress clears the bars so the previous item's progress is not drawn while the new
    	// state is applied.
    	super.bind(info_Data);
    	initialized2 = true;
    	resetProgress();
    	refreshDisplay();
    }
    
    public void setActionListener( OnActionListener listener_Action ) {
        actionListener = listener_Action;
    }
    
    public void setTabClickListener( OnTabClickListener listener_TabClick ) {
        tabClickListener = listener_TabClick;
    }
    
    private List<View> itemViews;
    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;
    private RelativeLayout thirdLayout;

	@Override
	public void refreshState(int position, boolean vi) {
		// Does nothing until createBottomView has built itemViews. position indexes that list in
		// insertion order (0, 1, 2), and an index past its size throws IndexOutOfBoundsException.
		if(itemViews != null) {
			View item = itemViews.get(position);
			if(item != null) {
				item.setVisibility(vi ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onStateChanged(int position, boolean enable) {
		if(itemViews != null) {
			View item = itemViews.get(position);
			// Only a RelativeLayout item that has at least one child is changed; the item and its
			// first child get the same enabled flag.
			if(item != null && item instanceof RelativeLayout) {
			    RelativeLayout itemLayout = (RelativeLayout)item;
			    View itemChild = itemLayout.getChildAt(0);
			    if(itemChild != null) {
				    itemChild.setEnabled(enable);
				    item.setEnabled(enable);
			    }
			}
		}
	}
    
	protected void setStateNoProgress(int state, boolean progress) {
		// Passes -1 as the progress value, for states that have no download progress of their own.
		updateState(state, -1, progress);
	}
    
    protected void updateState( int state_Download, float els, boolean clickable_Detail ) {
        
        // Compared before state is overwritten. The first call after initialize always counts as a
        // change, because state starts at -1 and every display code in applyState is positive.
        boolean changed_State = state != state_Download;
        
        state = state_Download;
        setDetailClickable(clickable_Detail);
        
        // The display state is stored before applyState runs, so a default-branch reset to -1
        // inside applyState is the value that remains afterwards.
        applyState(state_Download, changed_State, els, clickable_Detail);
    }
    
    /**
     * 初始化状态
     */
    private void initialize() {
        
        // -1 makes the first display state applied register as a change, so the bottom views get
        // set up on that first pass.
        state = -1;
        initialized2 = true;
        setExpanded(false);
        setExpandedIndex(-1);
        refreshDisplay();
    }
    
    public void refreshDisplay() {
        updateDownloadState(null);
    }
    
    public void updateDownloadState( Integer state_Current ) {
        
        DownloadInfo download_Info = (DownloadInfo) getData3();
        
        // With no bound data nothing is drawn and the current display stays.
        if ( download_Info == null ) {
            return;
        }
        
        // The aid serves as the task key for every DownloadManager lookup in this class.
        long id_Download = download_Info.getAid();
        
        // A null argument means "ask the manager"; refreshDisplay always passes null.
        if ( state_Current == null ) {
            state_Current = taskManager.getDownloadState( id_Download );
        }
        
        // The manager has no task for this aid. Only entries with download mode 3 are shown, as
        // state 11; all others keep their current display.
        if ( state_Current == null ) { 
        	if(download_Info.getDownloadMode() == 3)
        		setStateNoProgress(11, true);
            return;
        }
        
        // Manager states map to display codes as follows: 1→1, 2→7, 3→6, 4→8, 8→9 and 9→10, each
        // with the manager's current progress; 10→12 without progress. States 5 and 6 go through
        // the version checks below, and any other state is only logged.
        if ( state_Current == 1 ) {
            updateState( 1, taskManager.getDownloadProgress( id_Download ), true );
        } else if (state_Current == 2) {
            updateState( 7, taskManager.getDownloadProgress( id_Download ), true );
        } else if ( state_Current == 3 ) {
            updateState( 6, taskManager.getDownloadProgress( id_Download ), true );
        } else if (state_Current == 4) {
            updateState( 8, taskManager.getDownloadProgress( id_Download ), true );
        } else if ( state_Current == 8 ) {
            updateState( 9, taskManager.getDownloadProgress( id_Download ), true );
        } else if ( state_Current == 9 ) {
            updateState( 10, taskManager.getDownloadProgress( id_Download ), true );
        } else if ( state_Current == 10 ) {
        	setStateNoProgress( 12, true );
        } else if ( state_Current == 5 || state_Current == 6) {
            
        	// Only manager state 5 is checked for an install in progress. That case shows display
        	// state 3 and skips the version comparison.
        	if(state_Current == 5 && taskManager.isInstalling(id_Download)) {
        		setStateNoProgress(3, true);
        		return;
        	}
        	
            // Chooses between display states 2, 11 and 13 by comparing this download's version
            // number with the installed version and, when known, the update version. When the app
            // is not installed, the result is 2.
            Integer version_Code = appManager.getInstalledVersion( download_Info.getPackageKey() );
            if ( version_Code != null ) {
                AppUpdateInfo update_Info = appManager.getUpdateInfo( download_Info.getPackageKey() );
                // No update is known: a download matching the installed version gives 11, and any
                // other version gives 2.
                if ( update_Info == null ) {
                    if(download_Info.getVersionNumber() == version_Code) {
                    	setStateNoProgress(11, true);
                    } else {
                        setStateNoProgress(2, true);
                    }
                } else {
                    // Example with installed 5 and update 7: a download of 5 gives 11, 7 gives 2
                    // and 6 gives 13. If the installed version is already 7 or more, a download
                    // below it gives 2 and any other gives 11.
                    if ( version_Code < update_Info.getVersionNumber() ) {
                        if(download_Info.getVersionNumber() == version_Code) {
                        	setStateNoProgress(11, true);
                        } else if(download_Info.getVersionNumber() == update_Info.getVersionNumber()) {
                            setStateNoProgress(2, true);
                        } else {
                        	setStateNoProgress(13, true);
                        }
                    } else {
                        if(download_Info.getVersionNumber() < version_Code) {
                            setStateNoProgress(2, true);
                        } else {
                            setStateNoProgress(11, true);
                        }
                    }
                }
            } else {
                setStateNoProgress( 2, true );
            }
        } else {
        	// The state is only logged; the display and the stored state are left as they were.
        	Logger.d("DownloadState " + state_Current + " is not supposed to be displayed.");
        }
    }
    
    protected void applyState(int state_Download, boolean changed_State, float els, boolean clickable_Detail) {
        float percent_Downloaded;
    	
    	// In this class it is reached only through updateState from updateDownloadState, which has
    	// already returned when no data is bound.
    	DownloadInfo download_Info = (DownloadInfo) getData3();
    	Logger.d(download_Info.getAppName() + " onState "  + state_Download + "," + changed_State + ",vn " + download_Info.getDisplayVersion() + ",progress "  + els);
        switch ( state_Download ) {
        // Display state 2: bottom item 0 is shown and enabled and item 1 is hidden on every call,
        // not only on a change. The price slot shows the formatted total size.
        case 2:
            setTabVisible(true);
            setExtraVisible(false);
            setPriceVisible(true);
            setStatusText(getActivity6().getString(2131559091));
            setDetailText("下载完成");
            setDetailColor(getActivity6().getThemeColor(2131099890));
            setInfoText(getActivity6().getString(2131559759) + download_Info.getDisplayVersion());
            setInfoColor(getActivity6().getColorRes(2131099890));
            
            String str_VersionSize = FormatUtils.formatSize( download_Info.getTotalSize() );
        
            setRichOrPrice(str_VersionSize);
            
            refreshState(0, true);
            onStateChanged(0, true);
            refreshState(1, false);
            setStatusStyle(1);
            break;
            
        case 1:
            // The manager's starting fraction for a delta download; it is the base of the
            // secondary progress and is compared with els to decide whether to animate.
            percent_Downloaded = DownloadManager.getInstance(getActivity6()).getDeltaDownloadInitialProgress( ((DownloadInfo)getData3()).getAid() );
            FormatUtils.formatSize(download_Info.getTotalSize());
            FormatUtils.formatSize( (int)(download_Info.getTotalSize() * taskManager.getDownloadProgress( download_Info.getAid() ) ) , true );
            
            setTabVisible(false);
            setExtraVisible(true);
            setPriceVisible(false);
            setStatusText(getActivity6().getString(2131559338));
            setProgressTextColor2(getActivity6().getColorRes(2131099890));
            // Item 1 replaces item 0 only on a state change, so repeated progress ticks in this
            // state do not toggle views again.
            if ( changed_State ) {
            	refreshState(1, true);
            	onStateChanged(1, clickable_Detail);
            	refreshState(0, false);
            }
            setSecondProgress( percent_Downloaded );
            // Example: els 0.42 gives a value of 42. Animation happens only when initialized2 is
            // false and els differs from the starting fraction.
            setSecondProgressValue((int)(els * 100), !initialized2 && percent_Downloaded != els);
            // The progress maximum and circle value are set only when the total size is positive.
            if ( download_Info.getTotalSize() > 0 ) {
                setProgressMax(download_Info.getTotalSize());
                setCircleValue(els, !changed_State);
            }
            
            // The detail text comes from the manager's live copy of the task, not from the bound
            // DownloadInfo; if the manager returns none, the previous detail text stays.
            DownloadInfo info = taskManager.getDownloadInfo(download_Info.getAid());
            
            if(info != null) {
                // 设置详细信息
            	setDetailText(info.getProgressDetail());
            }
            
            setDetailColor(getActivity6().getThemeColor(2131099890));
            setStatusStyle(0);
            break;
            
        // Display state 6 (manager state 3): progress is shown as in state 1. On a change, the
        // bottom views are swapped and initialized2 is set before the bars are filled.
        case 6:
            setTabVisible(false);
            setExtraVisible(true);
            setPriceVisible(false);
            setStatusText( getActivity6().getString(2131559432) );
        
            if ( changed_State ) {
                refreshState(0, false);
                onStateChanged(0, clickable_Detail);
                refreshState(1, true);
                initialized2 = true;
            }
            
            percent_Downloaded = DownloadManager.getInstance(getActivity6()).getDeltaDownloadInitialProgress( ((DownloadInfo)getData3()).getAid() );
            FormatUtils.formatSize( download_Info.getTotalSize() );
            FormatUtils.formatSize((int) (download_Info.getTotalSize() * taskManager.getDownloadProgress( download_Info.getAid() ) ), true );
            
            setSecondProgress(percent_Downloaded);
            setSecondProgressValue((int) (els * 100) , !initialized2);
            
            setProgressMax(download_Info.getTotalSize());
            
            setCircleProgress(percent_Downloaded);
            setCircleValue(els, !changed_State);
            
            resetCircle();
            resetSecondProgress();
            
            setDetailColor(getActivity6().getThemeColor(2131099890));
            // Three choices of circle text. A suspended aid in AppPrefs or a thread count of 9
            // each give a fixed string and an empty detail. Otherwise the circle shows
            // downloaded/total: for example, progress 0.5 of 2,000,000 bytes formats 1,000,000
            // before the slash and the trimmed total after it.
            if(AppPrefs.getInstance(getActivity6()).isSuspended(download_Info.getAid() )){
            	setDetailText("");
            	setCircleText(getActivity6().getString(2131559524));
                setProgressTextColor2(getActivity6().getThemeColor(2131099890));
            } else if ( download_Info.getThreadCount() == 9) {
                setDetailText("");
                setCircleText(getActivity6().getString(2131559269));
                setProgressTextColor2(getActivity6().getColorRes(2131099898));
            } else {
                setDetailText(getActivity6().getString(2131558929));
                String progress_Total = FormatUtils.formatFileSizeTrimmed(download_Info.getTotalSize());
                setCircleText(FormatUtils.formatFileSize((int)(taskManager.getDownloadProgress( download_Info.getAid() ) * download_Info.getTotalSize())) + "/" + progress_Total);
                setProgressTextColor2(getActivity6().getColorRes(2131099890));
            }

            // The primary bar gets the same starting fraction and els*100 value as the secondary
            // bar, with the flag set to false.
            setProgressInitial(percent_Downloaded);
            setProgressValue( (int)(els * 100), false);
            
            setStatusText(getResources2().getString(2131559432));
            setStatusStyle(1);
            break;
            
        // Display state 7 (manager state 2): the bars keep their progress values, but the detail
        // text is a fixed waiting message. setCircleValue always gets true here, whereas most
        // progress states pass !changed_State.
        case 7:
            setTabVisible(false);
            setExtraVisible(true);
            setPriceVisible(false);
            
            if ( changed_State ) {
                refreshState(0, false);
                onStateChanged(0, true);
                refreshState(1, true);
                initialized2 = true;
            }
            
            long version_TotalSize = download_Info.getTotalSize();
            percent_Downloaded = DownloadManager.getInstance(getActivity6()).getDeltaDownloadInitialProgress( ((DownloadInfo)getData3()).getAid() );
            FormatUtils.formatSize( download_Info.getTotalSize() );
            FormatUtils.formatSize((int) (download_Info.getTotalSize() * taskManager.getDownloadProgress( download_Info.getAid() ) ), true );
            
            setSecondProgress( percent_Downloaded );
            setSecondProgressValue( (int) (els * 100), !initialized2 );
            
            setProgressMax( version_TotalSize );
            setProgressMax( download_Info.getTotalSize() );
            setCircleProgress( percent_Downloaded );
            setCircleValue( els, true );
            
            resetCircle();
            
            setDetailText("等待中");
            setDetailColor(getActivity6().getColorRes(2131099890));
            setStatusText( getResources2().getString(2131559775) );
            setStatusStyle(0);
            setProgressTextColor2(getActivity6().getColorRes(2131099890));
            break;
            
        // Display state 8 (manager state 4): the secondary and circle bases are set to zero while
        // els still sets the values. On a change, the bottom views swap and resetProgress runs
        // after the values above.
        case 8:
            setTabVisible(false);
            setExtraVisible(true);
            setPriceVisible(false);
            setStatusText( getResources2().getString(2131559433) );
            setDetailText("下载失败");
            setDetailColor(getActivity6().getColorRes(2131099966));
            
            final int progress_SecondUnit = (int)(els * 100);
            
            float process_Download = 0f;
            
            setSecondProgress( process_Download );
            setSecondProgressValue( progress_SecondUnit, !initialized2 );
            setProgressMax(download_Info.getTotalSize());
            setCircleProgress(0f); 
           
            setCircleValue(els, true);
            resetCircle();
            
            setProgressTextColor2(getActivity6().getColorRes(2131099890));
            if ( changed_State ) {
                final float download_of_Space = DownloadManager.getInstance( getActivity6() ).getDeltaDownloadInitialProgress( ( (DownloadInfo)getData3() ).getAid() );
                
                refreshState(0, false);
                onStateChanged(0, clickable_Detail);
                refreshState(1, true); 
                resetProgress();
            }
            setStatusStyle(0);
            break;
            
        // Display state 9 (manager state 8): els is not used. The secondary value is read from the
        // manager instead, so a progress of 0.35 gives 35. On a change, the time view is hidden
        // and item 1 is shown.
        case 9:
            setTabVisible(false);
            setExtraVisible(true);
            setPriceVisible(false);
            
            setSecondProgress( DownloadManager.getInstance(  getActivity6() ).getDeltaDownloadInitialProgress( ((DownloadInfo)getData3()).getAid() ) );
            setSecondProgressValue( (int)( taskManager.getDownloadProgress( ((DownloadInfo)getData3()).getAid() ) * 100f ), false);
            
            setDetailText("");
            setCircleText("空间不足");
            setDetailColor(getActivity6().getThemeColor(2131099890));
            setStatusText(getResources2().getString(2131559774));
            if ( changed_State ) {
            	setTimeVisible(false);
            	refreshState(0, false);
            	refreshState(1, true);
            }

            setProgressTextColor2(getActivity6().getColorRes(2131099890));
            setStatusStyle(1);
            break;
            
        // Display state 10 (manager state 9): on a change, item 0 is shown but disabled, and the
        // action view and action button are disabled. That second step runs only if both exist.
        case 10:
            final float percent_MD5 = DownloadManager.getInstance(getActivity6()).getDeltaDownloadInitialProgress( ((DownloadInfo)getData3()).getAid() );

            setProgressMax(download_Info.getTotalSize());
            setSecondProgress( percent_MD5 );
            setCircleValue( els, !changed_State);
            
            setSecondProgressValue( (int)( taskManager.getDownloadProgress( ((DownloadInfo)getData3()).getAid()) * 100f ), false);
            
            setTabVisible(false);
            setExtraVisible(true);
            setPriceVisible(false);
            
            setStatusText(getActivity6().getString(2131559353));
            setDetailText(getActivity6().getString(2131558629));
            setDetailColor(getActivity6().getThemeColor(2131099890));
            
            setProgressTextColor2(getActivity6().getColorRes(2131099890));
            if ( changed_State ) {
                if ( actionView != null && getActionButton() != null ) {
                    actionView.setDuplicateParentStateEnabled(false);
                    actionView.setEnabled(false);
                    getActionButton().setEnabled(false);
                }
            	refreshState(0, true);
            	onStateChanged(0, false);
            	refreshState(1, false);
            }
            setStatusStyle(-1);
            break;
            
        // Display state 3 (install in progress): uses the message layout of the finished states,
        // and on a change disables the action controls as state 10 does.
        case 3:
            showStateMessage( changed_State, download_Info, getResources2().getString(2131559107) );
            
            if ( changed_State ) {
                if ( actionView != null && getActionButton() != null ) {
                    actionView.setDuplicateParentStateEnabled(false);
                    actionView.setEnabled(false);
                    getActionButton().setEnabled(false);
                }
            	refreshState(0, true);
            	onStateChanged(0, false);
            	refreshState(1, false);
            }
            setStatusStyle(1);
            break;
            
        // States 11, 13 and 14 all use showStateMessage and differ only in status text and style;
        // updateDownloadState never produces 14.
        case 11:
            showStateMessage( changed_State, download_Info, getActivity6().getString(2131559330) );
            
            setStatusStyle(2);
            break;
            
        case 13:
            showStateMessage( changed_State, download_Info, getActivity6().getString(2131559718) );
            
            setStatusStyle(0);
            break;
        // Display state 12 (manager state 10): item 0 is shown and enabled and the info is hidden
        // on every call. The bars are refreshed from the manager, while els is -1 because this
        // state arrives through setStateNoProgress.
        case 12:
        	setStatusText(getActivity6().getString(2131559433));
        	setDetailText(getActivity6().getString(2131558921));
        	setDetailColor(getActivity6().getThemeColor(2131099966));
        	setPriceVisible(false);
            setExtraVisible(true);
            setInfoVisible(false);
            refreshState(0, true);
            onStateChanged(0, true);
            refreshState(1, false);
            setTimeVisible(true);
            setSecondProgress(DownloadManager.getInstance( getActivity6() ).getDeltaDownloadInitialProgress(((DownloadInfo)getData3()).getAid()));
            setSecondProgressValue((int) (taskManager.getDownloadProgress( ((DownloadInfo)getData3()).getAid() ) * 100f ) , false);
            

            setProgressMax(download_Info.getTotalSize());
            setCircleProgress(DownloadManager.getInstance(getActivity6()).getDeltaDownloadInitialProgress(((DownloadInfo)getData3()).getAid()));
            setCircleValue( els, !changed_State);
            setStatusStyle(0);
            setProgressTextColor2(getActivity6().getColorRes(2131099890));
        	break;
        case 14:
            showStateMessage( changed_State, download_Info, getActivity6().getString(2131558923) );
            
            setStatusStyle(0);
            break;
        default:
            // Resetting state makes the next valid state count as a change, so the bottom views
            // get set up again.
            state = -1;
            Logger.e( "Undefined state " + state_Download );
            return;
        }
   }
    
    /**
     * The state parameter is applyState's change flag, not the field; only on a change is the
     * secondary value reset to 0. On every call, item 0 is shown and enabled, item 1 is hidden and
     * initialized2 is set.
     */
    protected void showStateMessage(boolean state, DownloadInfo info, final CharSequence text) {
    	refreshState(0, true);
        onStateChanged(0, true);
        refreshState(1, false);
        
        setTabVisible(true);
        setExtraVisible(false);
        setPriceVisible(true);
        if(state) {
        	setSecondProgressValue(0, false);
        }
    
        setStatusText( text );
        initialized2 = true;
        setDetailColor(getActivity6().getThemeColor(2131099890));
        
        setDetailText("");
        
        setInfoText(getActivity6().getThemeString(2131559759) + info.getDisplayVersion());
    
        setInfoColor(getActivity6().getColorRes(2131099890));
        
        String str_VersionSize = FormatUtils.formatSize(info.getTotalSize());
        setRichOrPrice(str_VersionSize);
    }
    
    @Override
    public View createLeftView() {
    	// Places the container below a fixed view id and clears its ABOVE anchor (an anchor of 0
    	// means none), with 10dp top and 15dp bottom margins. This is skipped when the superclass
    	// returns no view or the container has no layout params.
    	RelativeLayout leftView = (RelativeLayout) super.createLeftView();
    	if(leftView != null) {
    		RelativeLayout container_View = this.getContainerLayout();
	        if(container_View != null && container_View.getLayoutParams() != null) {
	        	
	        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container_View.getLayoutParams();
	            if ( params != null ) {
	            	params.addRule( RelativeLayout.BELOW, 2131297976 );
	            	params.addRule( RelativeLayout.ABOVE, 0 );
	            	params.topMargin = this.activity.dpToPx(10);
	            	params.bottomMargin = activity.dpToPx(15);
	            }
	        }
    	}
    	
    	return leftView;
    }
    
    @Override
    public View createBottomView() {
        View bottom_View = View.inflate(getContext3(), 2131427488, null);
        // A new list is made on each call, so refreshState and onStateChanged always act on the
        // views from the latest inflation; the list stays empty if inflation returns null.
        itemViews = new ArrayList<View>();
        
    	if(bottom_View != null) {
        	firstLayout = (RelativeLayout) bottom_View.findViewById(2131297095);
        	firstLayout.setOnClickListener(this);
        	secondLayout = (RelativeLayout)bottom_View.findViewById(2131297092);
        	secondLayout.setOnClickListener(this);
        	thirdLayout = (RelativeLayout)bottom_View.findViewById(2131297097);
        	thirdLayout.setOnClickListener(this);
        	
        	View view_First = bottom_View.findViewById(2131297096);
        	View view_Second = bottom_View.findViewById(2131297093);
        	View view_Third = bottom_View.findViewById(2131297098);
        	
        	// Insertion order sets positions 0, 1 and 2 for refreshState and onStateChanged,
        	// matching the tab indices that onClick reports for the first, second and third
        	// layouts.
        	itemViews.add(view_First);
        	itemViews.add(view_Second);
        	itemViews.add(view_Third);
    	}
    	
    	return bottom_View;
    }

	@Override
	public void onClick(View view) {
		// The action button is checked first. With no action listener, its click matches none of
		// the layout branches and is dropped.
		if(view == getActionButton() && actionListener != null) {
		    actionListener.onAction(this);
		} else if (view == firstLayout) {
			if(tabClickListener != null) {
				tabClickListener.onTabClick(0, this);
			}
		} else if ( view == thirdLayout ) {
			if(tabClickListener != null) {
				tabClickListener.onTabClick(2, this);
			}
		} else if (view == secondLayout) {
			if(tabClickListener != null) {
				tabClickListener.onTabClick(1, this);	
			}
		}
	}

	@Override
	public Object getPrimaryKey() {
		String packageName = ((DownloadInfo)getData3()).getPackageName();
		// The key is normally the package name. Entries with no package name, download mode 6 and
		// version code 5 or 6 are keyed by their download URL instead.
		if(StringUtils.isEmpty((CharSequence) packageName) && ((DownloadInfo)getData3()).getDownloadMode() == 6 && (((DownloadInfo)getData3()).getVersionCode() == 5 || ((DownloadInfo)getData3()).getVersionCode() == 6))
			return ((DownloadInfo)getData3()).getDownloadUrl();
		else
		return packageName;
	}

	@Override
	public String getImageUrl() {
		// Returns the data's version name value; getLoadingDrawable compares each loading key
		// against it.
		return ((DownloadInfo)getData3()).getVersionName();
	}

	@Override
	public Drawable getLoadingDrawable(final Object loadingKey) {
		if(loadingKey == null) {
			return null;
		} else if(loadingKey.equals(getImageUrl())) {
			return loadDrawable(getImageUrl());
		}
		else if(StringUtils.isEmpty((CharSequence) ((DownloadInfo)getData3()).getPackageName()) && ((DownloadInfo)getData3()).getDownloadMode() == 6 && (((DownloadInfo)getData3()).getVersionCode() == 5 || ((DownloadInfo)getData3()).getVersionCode() == 6)) {

			// The same special entries as in getPrimaryKey load their image from the download URL.
			return (Drawable)ImageLoader5.loadImage(getActivity6(), ((DownloadInfo)getData3()).getDownloadUrl(), true);
		}
		else {
		    // Any other key must be a String, or the cast fails. The cache name defaults to the
		    // key's hash code; for a key not starting with http it becomes the part after the last
		    // slash, so icons/app.png gives app.png, while a key with no slash keeps the hash
		    // code.
		    final String url = (String)loadingKey;
			String urlCache = String.valueOf(loadingKey.hashCode());
	       
	        if(!url.startsWith("http")) {
		        int index = url.lastIndexOf("/");
		        if(index != -1) {
		        	urlCache = url.substring(index + 1);
		        }
	        }
            
            // The local icon cache is tried first, and only a miss falls back to loading from the
            // URL under the same cache name.
            Drawable drawable = ImageLoader4.loadIcon(getActivity6(), urlCache, false);
			if(drawable != null) {
				return drawable;
			}
			else {
				return ImageLoader4.loadUrlDrawable(getActivity6(), urlCache, url, false);
			}
		}
	}

	@Override
	public RotateButton createRotateButton() {
		RotateButton btn = new RotateButton(getActivity6());
		btn.setImageResource(2131230833);
		btn.setIsUpArrow(false);
		return btn;
	}

	@Override
	public boolean hasCircleProgress() {
		return true;
	}
	
	@Override
	public Object getContent() {
		return this;
	}

	@Override
	public Object getSecondaryKey() {
		return null;
	}

	/**
     * 操作监听接口
     */
    public static interface OnActionListener {
        
        /**
         * 点击操作按钮
         */
        public void onAction(DownloadItemView view_Download);
    }
    
    /**
     * 下载完成下拉展开回调
     */
    public static interface OnTabClickListener {
        
        /**
         * 点击展开项
         */
        public void onTabClick(int position_tab, DownloadItemView view_Download);
    }

}
