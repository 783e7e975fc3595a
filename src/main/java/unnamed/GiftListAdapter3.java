/*
 * Paged list of point records, fetched one request per page, where each record's type and fields
 * choose one of three row views. Type 2 records become gift cards. Type 3 records become either a
 * summary row or a phone-verify row. Any other type keeps the superclass view type, for which
 * createItem builds nothing. Clicks open a gift detail dialog or a detail screen, except in mode
 * 1, which ignores clicks; mode 0 is also passed into the summary and gift card rows.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketPrizeGiftDetailDialog;

import java.util.List;

public class GiftListAdapter3 extends PagedListAdapter2<PointRecord> {
	private int mode;
	private String sourceTag;

	public GiftListAdapter3(MarketBaseActivity activity, List<PointRecord> list,
			ListView listView, String tag, int m) {
		super(activity, list, listView);
		sourceTag = tag;
		mode = m;
	}

	@Override
	protected int requestPage(List<PointRecord> items, List<AppBaseInfo2> list, int pageIndex,
			int pageSize) {
		ExpandableList expandableList = new ExpandableList();
		expandableList.setItems(items);

		GiftListRequest request = new GiftListRequest(getActivity4());
		request.setPath(StatsReporter.getPath());
		// Converts the item offset to a 1-based page number: an offset of 40 with page size 20
		// gives page 3, and an offset of 45 also gives page 3.
		int pageNum = pageIndex / pageSize + 1;
		return request.setPageParams(pageNum, pageSize, mode)
				.setInput(new Object[] { expandableList }).send();
	}

	@Override
	public int isReady() {
		int superSize = 3;
		return super.isReady() + superSize;
	}

	@Override
	public int getDataViewType(int position) {
		int viewType = super.getDataViewType(position);
		// Positions past the loaded records keep the superclass view type.
		int itemSize = getItems() != null ? getItems().size() : 0;
		if (position < itemSize) {
			switch (getItems().get(position).getType()) {
			case 2:
				viewType = 6;
				break;
			case 3:
				// A type 3 record with non-empty code text and zero remaining maps to 5
				// (PhoneVerifyItem); any other type 3 record maps to 4 (SummaryItem).
				boolean needVerify = StringUtils.hasText((CharSequence) getItems().get(position).getCodeText())
						&& getItems().get(position).getRemaining() == 0;
				viewType = needVerify ? 5 : 4;
				break;
			}
		}
		return viewType;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mode == 1) {
			return;
		}
		Object item = getItem(position);
		if (!(item instanceof PointRecord)) {
			return;
		}
		PointRecord record = (PointRecord) item;
		switch (record.getType()) {
		case 2:
			if (record.getSubtype() == 1
					|| record.getSubtype() == 2
					|| record.getSubtype() == 7) {
				// The record is handed over through the shared session singleton rather than the
				// intent, and it is stored before the dialog starts.
				AppSessionState.getInstance().setSelectedGift(record);
				Intent intent = new Intent(getActivity4(), MarketPrizeGiftDetailDialog.class);
				getActivity4().startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity4(), GiftDetailActivity.class);
				intent.putExtra(GiftDetailActivity.REQUEST_TYPE_EXTRA, 2);
				// The record's time, turned into a string, serves as the detail id, and the result
				// comes back under request code 101.
				intent.putExtra(GiftDetailActivity.DETAIL_ID_EXTRA, "" + record.getTime());
				intent.putExtra("EXTRA_OBTAIN_OVER_NEW_CODE",
						record.getObtainOver());
				getActivity4().startActivityForResult(intent, 101);
			}
			break;
		}
	}

	@Override
	protected ItemView createItem(int position, ItemView view) {
		Object item = getItem(position);
		if (!(item instanceof PointRecord)) {
			return null;
		}
		PointRecord record = (PointRecord) item;

		int viewType = getDataViewType(position);
		switch (viewType) {
		case 4:
			SummaryItem summaryItem = null;
			// A recycled view of the matching class is rebound to the new record; otherwise a new
			// view is built. bindData runs in both cases.
			if (view instanceof SummaryItem) {
				summaryItem = (SummaryItem) view;
				summaryItem.setRecord(record);
			} else {
				summaryItem = new SummaryItem(getActivity4(), getListView(), record, mode == 0);
			}
			summaryItem.bindData();
			return summaryItem;

		case 5:
			PhoneVerifyItem phoneItem = null;
			if (view instanceof PhoneVerifyItem) {
				phoneItem = (PhoneVerifyItem) view;
				phoneItem.setRecord(record);
			} else {
				phoneItem = new PhoneVerifyItem(getActivity4(), getListView(), record);
			}
			phoneItem.bindData();
			return phoneItem;

		case 6:
			GiftCardItem giftCardItem = null;
			if (view instanceof GiftCardItem) {
				giftCardItem = (GiftCardItem) view;
				giftCardItem.setRecord(record);
			} else {
				giftCardItem = new GiftCardItem(getActivity4(), record, 1, mode == 0, this);
			}
			giftCardItem.bindData();
			return giftCardItem;
		}
		return null;
	}

	@Override
	protected void onRetryClick() {
		super.onRetryClick();
	}
}
