/*
 * Shows a flat, paged list of actions and opens the action's web page when an entry is tapped.
 * requestPage loads each page straight into the base class's list through ActionListLoader.
 * createItem and bindItemView turn each ActionInfo into an ActionItemView. A retry sets
 * refreshPending, so the next request's statistics prefix carries a suffix chosen by list type.
 * The activity must be either a ShortCutActivity or an ActionListActivity, because onItemClick
 * casts it to ActionListActivity in every other case.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.model.ActionInfo;
import com.priravan.market.ui.ActionListActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;

import java.util.List;

public class ActionListAdapter2 extends PagedListAdapter2<ActionInfo> {
    
    private String statPrefix;
    
    /**
     * Set by onRetryClick and cleared by the next requestPage, so only the first request after a
     * retry gets the suffixed prefix.
     */
    private boolean refreshPending = false;

    public ActionListAdapter2(MarketBaseActivity activity,
            List<? extends ActionInfo> items, ListView listView, String statPrefix) {
        super(activity, items, listView);
        this.statPrefix = statPrefix;
        
        listView.setSelector(activity.getThemeDrawable(R.drawable.apptitle));
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions outside the loaded items are ignored.
        if (position < 0 || position >= items2.size()) {
            return;
        }
        ActionInfo info = items2.get(position);
        
        Intent intent = new Intent();
        // A tap from the shortcut screen reports its own statistics id and asks the web page to go
        // back to its parent. Otherwise the id depends on the activity's list type.
        if(getActivity4() instanceof ShortCutActivity){
        	StatsReporter.report(44040193L);
        	intent.putExtra("EXTRA_BACK2PARENT", true);
        } else {
        	if(((ActionListActivity) getActivity4()).getListType() == 1){
            	 StatsReporter.report(53739521L);
            }else if(((ActionListActivity) getActivity4()).getListType() == 2){
            	 StatsReporter.report(53805057L);
            }else{
            	 StatsReporter.report(1441793L);
            }
        }
        intent.setClass(getActivity4(), ActionWebPageActivity.class);	
        intent.putExtra("ACTION_NAME", info.getActionName());
        intent.putExtra("ACTION_URL",info.getActUrl());
        intent.putExtra("ACTION_ID", info.getActId());
        intent.putExtra("ACTION_FROM", 1);
        // From a shortcut the page is opened in a new task. MULTIPLE_TASK is added only when no
        // MainActivity instance is alive or it is finishing.
        if(getActivity4() instanceof ShortCutActivity){
			if(MainActivity.getInstance() == null || MainActivity.getInstance().isFinishing()){
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }else{
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        	
        }
		}
        getActivity4().startActivity(intent);

    }

	@Override
	protected int requestPage(List<ActionInfo> newItems,
			List<AppBaseInfo2> header, int offset, int limit) {

			ActionListLoader downloadLoader = new ActionListLoader(getActivity4());
	         // A retry adds a suffix chosen by list type to the statistics prefix; a
	         // non-ActionListActivity always gets the third suffix.
	         if(refreshPending){
	            if(getActivity4() instanceof ActionListActivity){
	               if(((ActionListActivity) getActivity4()).getListType() == 1){
	                  downloadLoader.setStatPrefix(statPrefix +",53739522");
	               }else if(((ActionListActivity) getActivity4()).getListType() == 2){
	                  downloadLoader.setStatPrefix(statPrefix +",53805058");
	               }else{
	                  downloadLoader.setStatPrefix(statPrefix +",1441794");
	               }
	            }else{
	                 downloadLoader.setStatPrefix(statPrefix +",1441794");
	            }
	        	refreshPending = false;
	         }else{
	             downloadLoader.setStatPrefix(statPrefix);
	         }

	            // Loaded actions go straight into newItems, and the loader's status code is
	            // returned unchanged to the base class.
	            return downloadLoader.setRange(offset, limit)
	                    .setResult(newItems).execute();

	}

	@Override
	protected PageRootView createItem(int position, PageRootView convertView) {
        // Returns null for positions outside the loaded items instead of building a view.
        if (position < 0 || position >= items2.size()) {
            return null;
        }
        ActionInfo info = items2.get(position);
        ActionItemView ret = null;
        // Reuses a recycled ActionItemView by giving it the new action; any other view type is
        // replaced with a new one.
        if(convertView instanceof ActionItemView){
            ret = (ActionItemView) convertView;
            ret.setActionInfo(info);	
        }else{
            ret = new ActionItemView(getActivity4(), this,info,getListView());
        }
        ret.setPosition(position);
        bindItemView(ret, info);
        return ret;
	}

    /**
     * 绑定活动条目
     */
    private void bindItemView(ActionItemView ret, ActionInfo action) {
        if (ret == null || action == null) {
            return;
        }

        ret.setTitle(action.getActionName());
        // The available text is shown only when type2 is 2, and the state colour also follows
        // type2.
        ret.setButtonText(getActivity4().getText(action.getType2() == 2 ? R.string.available
                : R.string.notavailable));
        ret.setStateColor(action.getType2());
        ret.refreshContent();
    }

    @Override
    protected void onRetryClick() {
        // Must be set before the base retry runs, so that the request it starts sees the flag.
        refreshPending = true;
        super.onRetryClick();
    }
}
