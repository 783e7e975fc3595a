/*
 * Binds a daily recommendation holding two posts. Both titles are shown and made clickable, each
 * colored by whether its post has been loaded, while the icon is bound later in load. A title
 * click reports a statistic and opens that post's details.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.DailyRecommendInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

import java.util.List;

public class DailyRecommendHolder extends ClickableHolder {
    private IconView iconView;
    private TextView firstTitleView;
    private TextView secondTitleView;
    private GifImageView gifView;

    public DailyRecommendHolder(View convertView, MarketBaseActivity activity) {
        super(convertView, activity);
        iconView = (IconView) convertView.findViewById(R.id.iv_icon);
        gifView = (GifImageView) convertView.findViewById(R.id.gif_view);
        firstTitleView = (TextView) convertView.findViewById(R.id.tv_first_post);
        secondTitleView = (TextView) convertView.findViewById(R.id.tv_second_post);

    }

    @Override
    public void setData(Object data) {
        bindRecommendInfo((DailyRecommendInfo) data);
    }

    public void bindRecommendInfo(DailyRecommendInfo data) {
        super.setData(data);
        // Requires at least two common infos; indexes 0 and 1 map to the first and second title
        // views.
        firstTitleView.setText(data.getCommonInfos().get(0).getTitle());
        firstTitleView.setOnClickListener(this);
        secondTitleView.setText(data.getCommonInfos().get(1).getTitle());
        secondTitleView.setOnClickListener(this);

        List<CommonInfo> infos = data.getCommonInfos();
        setTitleColor(firstTitleView, (int) infos.get(0).getInfoId());
        setTitleColor(secondTitleView, (int) infos.get(1).getInfoId());
    }

    @Override
    public void load() {
        // The icon is bound here rather than in bindRecommendInfo, so it appears only once load
        // runs.
        super.load();
        bindIcon(iconView, gifView, ((DailyRecommendInfo) getData()).getIconUrl());
    }

    @Override
    public void onClick(View v) {
        List<CommonInfo> infos = ((DailyRecommendInfo) getData()).getCommonInfos();
        String url = null;
        // Only the two title views set a URL; a click on the item view itself, registered by
        // ClickableHolder, leaves url null and does nothing.
        switch (v.getId()) {
            case R.id.tv_first_post:
                StatsReporter.report(1342767106L);
                url = infos.get(0).getPostUrl();
                break;
            case R.id.tv_second_post:
                StatsReporter.report(1342767107L);
                url = infos.get(1).getPostUrl();
                break;
        }
        if (!StringUtils.isEmpty(url)) {
            MarketUtils.startPostDetails(activity, url);
        }
    }

    /**
     * Uses the red theme color by default and the loaded color when the post id is recorded.
     */
    private void setTitleColor(TextView titleView, int pid) {
        int color = R.color.theme_text_red_color;
        PostLoadedDao dao = PostLoadedDao.getInstance(activity);
        if (dao.hasRealPid(pid)) {
            color = R.color.theme_post_loaded_text_color;
        }
        titleView.setTextColor(activity.getThemeColor(color));
    }
}
