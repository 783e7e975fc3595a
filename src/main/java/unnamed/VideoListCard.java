/*
 * Header card that wraps a single AppCardHolder showing the ArticleListInfo held by a
 * PushDetailInfo, together with apps matched by categoryId equal to each article's createTime.
 * createContent builds that holder from the current data. onDataSet passes new data to it through
 * bindVideoData, and createHeaderRow sets the title and action text. Tapping the header logs the
 * click and opens VideoListActivity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.VideoListActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoListCard extends HeaderCard {

    /**
     * Created in createContent; each method that uses it checks for null first.
     */
    private AppCardHolder videoView;
    private ListView listView;

    @Override
    public void onDataSet(Object data) {
        PushDetailInfo info = (PushDetailInfo) data;
        // Any data that is not a PushDetailInfo fails this cast.
        bindVideoData(info);
    }

    public VideoListCard(MarketBaseActivity activity, PushDetailInfo data, List<AppInfo> appInfos,
                         ListView listView, AdapterHost parent) {
        super(activity, data, appInfos, parent);
        this.listView = listView;
        buildLayout();
    }

    /** Keywords longer than five characters are cut and followed by an ellipsis. */
    public String buildTitle(PushDetailInfo data) {
        String keywords = data.getTitle();
        if (!StringUtils.isEmpty(keywords)) {
            // Example: "Racing games" becomes "Racin…". A null or empty title becomes "" before it
            // is formatted into btn_title_some_video.
            if (keywords.length() > 5) {
                keywords = keywords.substring(0, 5);
                keywords += "…";
            }
        } else {
            keywords = "";
        }
        return getActivity6().getThemeString(R.string.btn_title_some_video, new Object[]{keywords});
    }

    public void bindVideoData(PushDetailInfo data) {
        // The base card is updated first, then the existing content holder gets the new articles
        // and matching apps.
        super.onDataSet(data);
        if (videoView != null) {
            ArticleListInfo banner = data.getData();
            videoView.updateData(banner, findAppsForVideo(banner));
        }
    }

    /**
     * Adds at most one app per article, the first whose categoryId matches, in article order.
     * Example: of three articles only the first and third match, so the result has two apps. The
     * result is empty when either input is null.
     */
    public List<AppInfo> findAppsForVideo(ArticleListInfo articles) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        if (articles != null && appInfos != null) {
            List<ArticleInfo> videos = articles.getArticles();
            for (int i = 0; i < videos.size(); i++) {
                for (AppInfo info : appInfos) {
                    if (videos.get(i).getCreateTime() == info.getCategoryId()) {
                        apps.add(info);
                        break;
                    }
                }
            }
        }
        return apps;
    }

    public void createHeaderRow() {
        PushDetailInfo data = (PushDetailInfo) getData3();
        if (data == null) {
            return;
        }
        setActionText(getActivity6().getThemeString(R.string.btn_title_all_video));
        getActionView().setBackgroundDrawable(getActivity6().getThemeDrawable(R.drawable.video_bottom_bar_click));
        String nameStr = buildTitle(data);
        setTitleText(nameStr);
        // The themed "all video" text set above is replaced here by the data's own action text.
        setActionText(data.getActionText());
        if (videoView != null) {
            // The content holder gets the card's position before it refreshes.
            videoView.updatePosition(getPosition());
            videoView.refreshContent();
        }
    }

    @Override
    public void onShow() {
        // Forwards only to the content holder, and only once it exists.
        if (videoView != null) {
            videoView.onShow();
        }
    }

    @Override
    public void buildLayout() {
        super.buildLayout();
    }

    @Override
    public View createContent() {
        // Needs the card's data to already be a PushDetailInfo when the layout is built, since it
        // is read here without a null check.
        ArticleListInfo banner = ((PushDetailInfo) getData3()).getData();
        videoView = new AppCardHolder(getActivity6(), banner, findAppsForVideo(banner), listView, getParent2(), true);
        return videoView.getRootView();
    }

    @Override
    public void onHeaderClick() {
        // The click is logged before VideoListActivity opens with the full title as the search
        // key.
        AdStatistics.getInstance().reportClicked((ReportableInfo) getData3());
        Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra("EXTRA_SEARCH_KEY", ((PushDetailInfo) getData3()).getTitle());
        intent.putExtra("EXTRA_ACTIONBAR_TITLE", buildTitle((PushDetailInfo) getData3()));
        activity.startActivity(intent);
    }
}
