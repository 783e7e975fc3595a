/*
 * Pages a list of point detail rows and draws each with a header holder whose title, color and
 * icon background depend on the row's plus flag and its place in the list. requestPage passes the
 * target list to a PointSummary and runs a ranking request for a 1-based page number. createItem
 * reuses or builds the holder and sets its position, and only then does bindItem style it, since
 * the icon choice reads that position back.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class RankingListAdapter extends PagedListAdapter2<PointDetail> {

    public RankingListAdapter(MarketBaseActivity activity,
            List<? extends PointDetail> dataList, ListView listView) {
        super(activity, dataList, listView);
    }

    @Override
    protected int requestPage(List<PointDetail> dataList,
            List<AppBaseInfo2> appDataList, int startIndex, int pageItemCount) {
        PointSummary summary = new PointSummary();
        // The summary is given dataList and then passed as the request's output.
        summary.setPoints(dataList);
        RankingRequest request = new RankingRequest(
                this.getActivity4());
        request.setPath(StatsReporter.getPath());
        // Page numbers start at 1: with pageItemCount 20, startIndex 0 gives page 1 and startIndex
        // 40 gives page 3.
        return request.setInputs(startIndex / pageItemCount + 1,
                pageItemCount).setOutputs(summary).execute();
    }

    @Override
    protected PageRootView createItem(int index, PageRootView convertView) {

        HeaderViewHolder holder = null;
        PointDetail pointDetail = null;
        Object item = this.getItem(index);
        if (item instanceof PointDetail) {
            pointDetail = (PointDetail) item;
        } else {
            return null;
        }
        // A non-null convertView is treated as a HeaderViewHolder and rebound to the new detail.
        if (convertView != null) {
            holder = (HeaderViewHolder) convertView;
            holder.bindData(pointDetail);
        } else {
            holder = new HeaderViewHolder(
                    getActivity4(), pointDetail);

        }
        // Must come before bindItem, which reads the position to choose the icon background.
        holder.updatePosition(index);
        bindItem(pointDetail, holder);
        return holder;
    }

    private void bindItem(final PointDetail pointDetail,
            final HeaderViewHolder holder) {
        holder.setSubtitle(pointDetail.getDoneTime());
        holder.setFooter(pointDetail.getDesc());
        // Flag 1 formats the count as it is with one color; any other flag prefixes "+" and uses
        // the other color, so count 5 with flag 0 shows "+5".
        if (pointDetail.getPlusFlag() == 1) {
            holder.setTitle(this.getActivity4().getThemeString(
                    2131559360,
                    new Object[] { "" + pointDetail.getCount() }));
            holder.setTitleColor(getActivity4().getThemeColor(
                    2131099862));
        } else {
            holder.setTitle(this.getActivity4().getThemeString(
                    2131559360,
                    new Object[] { "+" + pointDetail.getCount() }));
            holder.setTitleColor(getActivity4().getThemeColor(
                    2131099863));
        }

        // A single row gets its own drawable pair; otherwise the first row, the last loaded row
        // while more pages remain, and every other row each get a pair, one drawable per flag
        // value.
        int count = this.getDataCount();
        if (count == 1) {
            if (pointDetail.getPlusFlag() == 1) {
                holder.setIconBackground(getActivity4().getThemeDrawable(
                        2131231578));
            } else {
                holder.setIconBackground(getActivity4()
                        .getThemeDrawable(
                                2131231577));
            }
        } else {
            if (holder.getPosition() == 0) {
                if (pointDetail.getPlusFlag() == 1) {
                    holder.setIconBackground(getActivity4()
                            .getThemeDrawable(
                                    2131231572));
                } else {
                    holder.setIconBackground(getActivity4()
                            .getThemeDrawable(
                                    2131231571));
                }
            } else {
                // Example: with 10 rows loaded and loading not complete, position 9 takes this
                // branch; once loading completes, position 9 uses the middle-row drawables.
                if (count - 1 == holder.getPosition()
                        && !isLoadingComplete()) {
                    if (pointDetail.getPlusFlag() == 1) {
                        holder.setIconBackground(getActivity4()
                                .getThemeDrawable(
                                        2131231574));
                    } else {
                        holder.setIconBackground(getActivity4()
                                .getThemeDrawable(
                                        2131231573));
                    }
                } else {
                    if (pointDetail.getPlusFlag() == 1) {
                        holder.setIconBackground(getActivity4()
                                .getThemeDrawable(
                                        2131231576));
                    } else {
                        holder.setIconBackground(getActivity4()
                                .getThemeDrawable(
                                        2131231575));
                    }

                }
            }
        }
    }
}
