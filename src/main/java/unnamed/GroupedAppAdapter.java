/*
 * Adapts a sectioned list whose rows are video cells grouped under text-style sections, choosing
 * among five card views by cell kind and layout value. The constructor stores the display mode
 * and, when apps are given, passes them to onItemsReplaced. For each child row, getChildViewType
 * turns the base type 3 into one of 30 to 34, and getChildView3 uses that type to reuse a matching
 * convertView or build a new card, then sets its position and refreshes it. Section rows are built
 * by getSectionView, while createHeaderHolder returns a hidden holder. Pages are loaded by a
 * request that receives the section list and the app lines as outputs.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class GroupedAppAdapter extends SectionedListAdapter2<VideoCellInfo, TextStyleList, Void> {

	/**
	 * Passed to every card built here; the value 1 makes getChildView3 take the mode per row from
	 * the section instead.
	 */
	protected int displayMode;

	public GroupedAppAdapter(MarketBaseActivity activity,
			List<TextStyleList> sections, List<AppBaseInfo2> apps,
			ListView listView, PageGroup pageGroup, int mode) {
		super(activity, sections, listView, pageGroup);
		this.displayMode = mode;
		// displayMode is assigned before this call, so it is already set when onItemsReplaced
		// runs; a null apps list skips the call.
		if (apps != null) {
			this.onItemsReplaced(apps);
		}
	}

	@Override
	public List<TextStyleList> getSections2() {
		return super.getSections2();
	}

	/**
	 * Header holder that is kept hidden with zero height.
	 */
	@Override
	public CardHolder<TextStyleList> createHeaderHolder() {
		// The holder is bound to a new, empty TextStyleList rather than to any real section.
		AppItemHolder2 holder = new AppItemHolder2(getActivity3(),
				new TextStyleList(), this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 0);
		holder.getRootView().setLayoutParams(params);
		holder.getRootView().setVisibility(View.GONE);
		return holder;
	}

	@Override
	protected void updateChildPositions(List<AppBaseInfo2> newEntries) {

		if (newEntries == null) {
			return;
		}
		// dataCount - 1 is the index of the last section, or -1 when there are no sections.
		int dataCount = (sections == null ? 0 : sections.size());
		int count = newEntries.size();
		for (int i = 0; i < count; i++) {
			AppBaseInfo2 child = newEntries.get(i);
			// Only a disabled entry whose id is already below dataCount keeps its id; every other
			// entry is moved to the last section and enabled. Example with 3 sections: disabled id
			// 1 is skipped, id 5 becomes 2, and enabled id 1 also becomes 2.
			if (child.getAppId() < dataCount && !child.isEnabled()) {
				continue;
			}
			child.setAppId(dataCount - 1);
			child.setEnabled(true);
		}
	}

	@Override
	protected int getChildViewType(int groupPosition, int childPosition,
			int index) {
		int viewType = super.getChildViewType(groupPosition, childPosition,
				index);
		// Only base type 3 is refined; any kind, sort index or column value not matched below
		// leaves it at 3.
		if (viewType == 3) {
			Object data = this.getItemForPosition(groupPosition, childPosition,
					index);
			VideoCellInfo videoCellInfo = null;
			if (data instanceof VideoCellInfo) {
				videoCellInfo = (VideoCellInfo) data;
				// the cell kind and its layout pick a finer view type
				if (videoCellInfo.getKind() == 1) {
					VideoInfo videoInfo = videoCellInfo.getContent();
					if (videoInfo != null) {
						// Sort index 1 maps to 30, the triple card, 3 to 31, the single card, and
						// 2 to 34, the banner, matching the cases in getChildView3.
						if (videoInfo.getSortIndex() == 1) {
							viewType = 30;
						} else if (videoInfo.getSortIndex() == 3) {
							viewType = 31;
						} else if (videoInfo.getSortIndex() == 2) {
							viewType = 34;
						}
					}
				} else if (videoCellInfo.getKind() == 2) {
					CooperateVideoLineInfo coopInfo = videoCellInfo.getLineInfo();
					if (coopInfo != null) {
						// isSingleColumn returns an int: 1 maps to 32, the single cooperate view,
						// and 2 to 33, the triple item view.
						if (coopInfo.isSingleColumn() == 1) {
							viewType = 32;
						} else if (coopInfo.isSingleColumn() == 2) {
							viewType = 33;
						}
					}
				}
			}
		}
		return viewType;
	}

	@Override
	protected PageRootView getChildView3(int groupPosition, int childPosition,
			int index, PageRootView convertView) {
		Object data = this.getItemForPosition(groupPosition, childPosition,
				index);
		PageRootView view = null;
		if (data instanceof VideoCellInfo) {
			VideoCellInfo videoCell = (VideoCellInfo) data;
			int itemViewType = getChildViewType(groupPosition, childPosition,
					index);
	
			// A local copy lets mode 1 be replaced per row without changing the field.
			int displayMode = this.displayMode;
			if (this.displayMode == 1) {
				// mode 1 takes the mode from the section itself
				displayMode = this.getSections2().get(childPosition)
						.getHeight();
			}
			// Each case reuses convertView only when it is already the matching card class,
			// rebinding it with the new content and mode; otherwise it builds a new card. Either
			// way the card gets groupPosition and is refreshed before being returned.
			switch (itemViewType) {
			case 31: {
				SingleAppCard card = null;
				if (convertView instanceof SingleAppCard) {
					card = (SingleAppCard) convertView;
					card.bindItem(videoCell.getContent(), displayMode);
				} else {
					card = new SingleAppCard(getActivity3(),
							videoCell.getContent(), this, displayMode, 1);
				}
				card.updatePosition(groupPosition);
				card.refreshViews();
				view = card;
			}
				break;
			case 30: {
				TripleAppCard card = null;
				if (convertView instanceof TripleAppCard) {
					card = (TripleAppCard) convertView;
					card.bindItem(videoCell.getContent(), displayMode);
				} else {
					card = new TripleAppCard(getActivity3(),
							videoCell.getContent(), this, displayMode, 1);
				}
				card.updatePosition(groupPosition);
				card.refreshViews();
				view = card;
			}
				break;
			case 34: {
				RecommendBannerView card = null;
				if (convertView instanceof RecommendBannerView) {
					card = (RecommendBannerView) convertView;
					card.bindData(videoCell.getContent(), displayMode);
				} else {
					card = new RecommendBannerView(getActivity3(),
							videoCell.getContent(), this, displayMode, 1);
				}
				card.updatePosition(groupPosition);
				card.bindItems();
				view = card;
			}
				break;
			case 32: {
				CooperateVideoSingleView itemView = null;
				if (convertView instanceof CooperateVideoSingleView) {
					itemView = (CooperateVideoSingleView) convertView;
					itemView.bind(videoCell.getLineInfo(), displayMode);
				} else {
					itemView = new CooperateVideoSingleView(getActivity3(),
							videoCell.getLineInfo(), this, displayMode, 1);
				}
				itemView.updatePosition(groupPosition);
				itemView.updateItems();
				view = itemView;
			}
				break;
			case 33: {
				TripleAppItemView itemView = null;
				if (convertView instanceof TripleAppItemView) {
					itemView = (TripleAppItemView) convertView;
					itemView.bind(videoCell.getLineInfo(), displayMode);
				} else {
					itemView = new TripleAppItemView(getActivity3(),
							videoCell.getLineInfo(), this, displayMode, 1);
				}
				itemView.updatePosition(groupPosition);
				itemView.updateItems();
				view = itemView;
			}
				break;
			// Any other type, including an unrefined 3, leaves view null, so null is returned.
			default:
				break;
			}
			return view;
		}
		return null;
	}

	@Override
	protected PageRootView getSectionView(int groupPosition, int index,
			PageRootView convertView) {
		AppItemHolder2 holder = null;
		if (convertView instanceof AppItemHolder2) {
			holder = (AppItemHolder2) convertView;
			// The section list is indexed by index, not by groupPosition.
			holder.setData(this.getSections2().get(index));
		} else {
			holder = new AppItemHolder2(getActivity3(), this.getSections2()
					.get(index), this, 1);
		}
		holder.updatePosition(groupPosition);
		holder.bindData();
		return holder;
	}

	@Override
	protected int loadData(List<TextStyleList> timeLineList,
			List<AppBaseInfo2> appLines, int pageIndex, final int pageItemCount) {
		final AssistMoneyRequest request = new AssistMoneyRequest(
				getActivity3());
		request.setPath(StatsReporter.getPath());
		// The page index and page size are sent with a third input of 0; execute's int result is
		// returned unchanged.
		return request.setInputs(pageIndex, pageItemCount, 0)
				.setOutputs(null, appLines, null, timeLineList).execute();
	}

	@Override
	protected int getPageCount(List<TextStyleList> groupList, int groupCount,
			final int pageItemCount) {
		// Reports zero pages whatever groupCount is.
		return 0;
	}

	@Override
	protected int getGroupLayout(int groupPosition) {
		return 55705610;
	}

	@Override
	protected int getViewTypeBase() {
		// Shifts the view type base five past the parent's value.
		return super.getViewTypeBase() + 5;
	}

	@Override
	protected CharSequence getGroupTitle(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition, int index) {
		if(this.getSections2() != null) {
			// childPosition picks the section and index picks the item inside it.
			return getSections2().get(childPosition).getItemAt(index);
		}
		return null;
	}

	@Override
	protected long getChildId(int groupPosition, int childPosition) {
	    // Positions 0 to 4 map to fixed constant ids; any other position gets 0.
	    switch(childPosition){
        case 0:
            return 55705605L;
        case 1:
            return 55705606L;
        case 2:
            return 55705607L;
        case 3:
            return 55705608L;
        case 4:
            return 55705609L;
        }
		return 0L;
	}

	@Override
	protected int getSectionSize(int groupPosition) {
		// groupPosition indexes the section list here, and its item count is the section size.
		return getSections2().get(groupPosition).getItemCount();
	}

	@Override
	protected int getRecommendCount() {
		return 55705605;
	}

	@Override
	protected boolean hasExtraSections() {
		return true;
	}


}
