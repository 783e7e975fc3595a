/*
 * Paged list of ToggleItem entries shown as GiftItemView2 rows, which expand or collapse when
 * tapped. requestPage loads each page in a different way depending on login state, and a tap
 * toggles the GiftItemView2 found as the tapped view's tag.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.List;

public class PagedItemAdapter extends BaseFeedAdapter<ToggleItem> {

	private MarketBaseActivity activity;
	
	public PagedItemAdapter(MarketBaseActivity activity, List<ToggleItem> items, MarketListView listView) {
		super(activity, items, listView, true);
		this.activity=activity;
	}

	@Override
	protected ItemView createItem(int position, ItemView currentView) {
		Object value=this.getItem(position);
		if(!(value instanceof ToggleItem)){
			return null;
		}
		ToggleItem item=(ToggleItem)value;
		GiftItemView2 itemView=null;
		if(currentView instanceof GiftItemView2){
			itemView=(GiftItemView2)currentView;
			itemView.setData(item);
		}else{
			itemView=new GiftItemView2(activity,this,item);
		}
		itemView.updatePosition(position);
		itemView.bindItem();
		return itemView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(view!=null){
			Object tag=view.getTag();
			if(!(tag instanceof GiftItemView2)){
				return;
			}
			GiftItemView2 giftItemView=(GiftItemView2)tag;
			giftItemView.toggleExpand();
		}
	}

	@Override
	protected int requestPage(List<ToggleItem> output,List<AppBaseInfo2> aux, int pageIndex, int pageSize) {
		// When logged in, LocalPageRequest loads the page and passes its results into a
		// PageRequest holding output. Otherwise PageRequest fetches directly: pageIndex is treated
		// as an item offset and turned into a 1-based page number, so offset 20 with page size 10
		// asks for page 3.
		if(AppSettings.getInstance(getActivity()).isLoggedIn()){
			
			LocalPageRequest request1=new LocalPageRequest(getActivity());
			PageRequest pageRequest1=new PageRequest(getActivity());
			pageRequest1.setInput(new Object[]{output});
			return request1 .load(1,pageIndex,pageSize).setOutput(pageRequest1).send();
		}else{
			
			return new PageRequest(getActivity()).setParams(1, ((pageIndex/pageSize)+1), pageSize)
					.setInput(new Object[]{output}).fetch();
		}

	}

	@Override
	public long getItemId(int i) {
		return i;
	}
}
