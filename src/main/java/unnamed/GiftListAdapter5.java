/*
 * Feeds gift rows into the paged list run by LoadMoreAdapter. fetchItems asks GiftsMoreRequest for
 * the next block of GiftInfo in the stored category, and createItem reuses or builds a
 * GiftItemView3 for each position. bindGiftInfo then fills that view, picking the button text,
 * enabled state, subtitle and price slot from GiftManager checks and the value of getRemaining().
 * Tapping a row or its button opens GiftDetailActivity with that GiftInfo. The button also sets
 * IS_POP_LOGIN_EXTRA, and both paths then push the service's current state back through
 * updateState.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.app.RecentGameService;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.GiftDetailActivity;

import java.util.List;

public class GiftListAdapter5 extends
		LoadMoreAdapter<GiftInfo> implements
		GiftItemView3.GiftItemListener {
	/**
	 * Category passed to every GiftsMoreRequest this adapter makes.
	 */
	private String category;
	protected GiftManager statusHelper;

	public GiftListAdapter5(Context context,
			List<? extends GiftInfo> giftList, ListView listView,
			RecentGameService service, String giftCategory) {
		super(context, giftList, listView, service);
		this.category = giftCategory;
		// Fetched once here; bindGiftInfo checks it for null in every branch of its state chain.
		statusHelper = GiftManager.getInstance(context);
	}

	@Override
	protected int fetchItems(List<GiftInfo> appLists,
			List<AppBaseInfo2> pageItems, int startPosition, int requestSize) {
			// startPosition is the base class's loadedCount. pageItems is left untouched, so the
			// base's adjustPositions and appendItems see an empty list. The returned value goes to
			// the base's isSuccess as a status code, while the row count comes from appLists.
			int responseSize = new GiftsMoreRequest(getContext2()).setInput(category,
					startPosition, requestSize).setOutput(appLists).request();

		return responseSize;
	}

	@Override
	protected PageRootView createItem(int position, PageRootView convertView) {
		GiftInfo info = (GiftInfo) getItem(position);
		GiftItemView3 itemView = null;
		// A recycled view is reused only when it is already a GiftItemView3; otherwise a new one
		// is built. Data, position and listener are set on both paths, since a reused view still
		// carries the previous row's values.
		if (convertView instanceof GiftItemView3) {
			itemView = (GiftItemView3) convertView;
		} else {
			itemView = new GiftItemView3(adapterContext, info);
		}
		itemView.setData(info);
		itemView.setPosition(position);
		itemView.setListener(this);
		bindGiftInfo(position, itemView, info);
		return itemView;
	}

	protected void bindGiftInfo(int position, GiftItemView3 itemView, GiftInfo info) {
		if (itemView == null || info == null) {
			return;
		}
		itemView.setTitle(info.getStartDate());
		if (!StringUtils.isEmpty(info.getShareText())
				&& !StringUtils.isEmpty(info.getShareUrl())) {
			// The price text is a three-character prefix, the first count, a slash and the second
			// count. The highlight runs from index 3 up to the slash, so only the first count is
			// coloured: for the prefix plus 3/40, indexOf gives 4 and the range 3 to 4 covers the
			// 3.
			String strPrice = "剩余：" + info.getShareText() + "/"
					+ info.getShareUrl();
			itemView.setPrice(
					StringUtils.highlight(strPrice, 0xfffb3f3e, 3,
							strPrice.indexOf("/")), 0xff8a8a8a);
			try {
				// The percentage is truncated, so 3 of 40 gives 7.5, stored as 7. For 1 of 200 it
				// comes out 0, and because the first count is above zero the bar is set to 1, so a
				// non-empty stock never shows an empty bar. A value that fails to parse is logged
				// and the bar keeps its last progress.
				int persent = (int) (Float.parseFloat(info.getShareText())
						/ Float.parseFloat(info.getShareUrl()) * 100);
				itemView.setProgress(Integer.parseInt(info.getShareText()) > 0
						&& persent == 0 ? 1 : persent);
			} catch (NumberFormatException ex) {
				Logger.error(ex);
			}
		}
		// Reset before the state chain, since branches 2 and 3 hide the bar and a recycled view
		// may arrive with it hidden.
		itemView.setProgressVisible(true);
		itemView.setSubtitle(adapterContext.getString(R.string.gift_item_batch_sn,
				info.getIconUrl()));
		// Only the first matching branch applies, and the two GiftManager checks come before any
		// getRemaining value. With statusHelper null, or a getRemaining value outside 0 to 5, no
		// branch runs and the button keeps whatever text and enabled state it already had.
		if (statusHelper != null && statusHelper.hasDialogGift(info)) {
			itemView.setButtonEnabled(true);
			itemView.setButtonText(adapterContext.getString(R.string.get_gift_waiting));
			itemView.setProgressVisible(true);
		} else if (statusHelper != null && statusHelper.hasOtherGift(info)) {
			itemView.setButtonEnabled(true);

			itemView.setButtonText(adapterContext
					.getString(R.string.get_gift_has_other_gift));
			itemView.setProgressVisible(true);
		} else if (statusHelper != null && info.getRemaining() == 1) {
			// An empty value from getIconUrl would leave the batch line blank, so the subtitle is
			// replaced by the no-batch string built from getImageUrl.
			if (StringUtils.isEmpty(info.getIconUrl())) {
				itemView.setSubtitle(adapterContext.getString(
						R.string.gift_item_no_batch_sn, info.getImageUrl()));
			}
			itemView.setButtonEnabled(true);
			itemView.setButtonText(info.getDetailUrlValue());
			itemView.setProgressVisible(true);
		} else if (statusHelper != null && info.getRemaining() == 0) {
			// Remaining 0 is the only case that disables the button.
			itemView.setButtonEnabled(false);
			itemView.setButtonText(info.getDetailUrlValue());
			itemView.setProgressVisible(true);
		} else if (statusHelper != null && info.getRemaining() == 4) {
			itemView.setButtonEnabled(true);
			itemView.setButtonText(info.getDetailUrlValue());
			itemView.setProgressVisible(true);
		} else if (statusHelper != null && info.getRemaining() == 5) {
			itemView.setButtonEnabled(true);
			itemView.setButtonText(info.getDetailUrlValue());
			itemView.setProgressVisible(true);

		} else if (statusHelper != null && info.getRemaining() == 2) {
			itemView.setButtonEnabled(true);
			itemView.setButtonText(adapterContext
					.getString(R.string.get_card_txt));
			itemView.setProgressVisible(false);
			itemView.setPriceVisible(true);
			// In cases 2 and 3 the price slot shows the result of buildGiftCountText instead of
			// the stock ratio, and the progress bar is hidden.
			itemView.setPrice(
					statusHelper.buildGiftCountText(info.getSortOrder(),
							adapterContext), 0xff8a8a8a);
			itemView.setSubtitle(adapterContext.getString(
					R.string.card_item_batch_sn, info.getImageUrl()));
		} else if (statusHelper != null && info.getRemaining() == 3) {
			itemView.setButtonText(info.getDetailUrlValue());
			itemView.setPrice(
					statusHelper.buildGiftCountText(info.getSortOrder(),
							adapterContext), 0xff8a8a8a);
			itemView.setSubtitle(adapterContext.getString(
					R.string.card_item_batch_sn, info.getImageUrl()));
			itemView.setButtonEnabled(true);
			itemView.setProgressVisible(false);
			itemView.setPriceVisible(true);
		}
	}

	@Override
	public void onGiftClicked(GiftItemView3 itemView) {
		StatsReporter.report(51511298L);
		Intent intent = new Intent(adapterContext, GiftDetailActivity.class);
		intent.putExtra(GiftDetailActivity.INFO_EXTRA, itemView.getData());
		intent.putExtra(GiftDetailActivity.IS_POP_LOGIN_EXTRA, true);
		intent.putExtra(GiftDetailActivity.REQUEST_TYPE_EXTRA, 7);
		// Needed because adapterContext may not be an Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adapterContext.startActivity(intent);
		// Runs after startActivity; when service is null the state push is skipped.
		if (service != null) {
			service.updateState(service.getState());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// Positions outside itemList are ignored before get(position) runs. Unlike onGiftClicked,
		// this intent leaves out IS_POP_LOGIN_EXTRA.
		if (position >= 0 && position < getItems().size()) {
			StatsReporter.report(51511297L);
			Intent intent = new Intent(adapterContext, GiftDetailActivity.class);
			intent.putExtra(GiftDetailActivity.INFO_EXTRA, (Parcelable) getItems()
					.get(position));
			intent.putExtra(GiftDetailActivity.REQUEST_TYPE_EXTRA, 7);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			adapterContext.startActivity(intent);
			if (service != null) {
				service.updateState(service.getState());
			}
		}

	}

}
