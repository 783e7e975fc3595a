/*
 * Holds a banner item whose root and top views are resized on construction to the screen's short
 * side minus the horizontal margin, with a height of 0.44 times that width. Data is bound only
 * through bindBadge, which also sets a corner badge.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class BannerHolder2 extends SimpleCommonHolder {

    private TextView badgeView;

    public BannerHolder2(View convertView, MarketBaseActivity activity) {
        super(convertView, activity);
        badgeView = (TextView) convertView.findViewById(R.id.tv_badge);
        View topView = convertView.findViewById(R.id.rl_top_view);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // E.g. a short side of 1080 and a margin of 48 give width 1032 and height (int)454.08 =
        // 454; the same params object is applied to both views.
        layoutParams.width = AppSessionState.screenShortSide - activity.getDimenPixelSize(R.dimen.margin_horizontal);
        layoutParams.height = (int) (layoutParams.width * 0.44);
        rootLayout.setLayoutParams(layoutParams);
        topView.setLayoutParams(layoutParams);
    }

    @Override
    public void bindCommonInfo(CommonInfo data) {
        // Throws, and setData below routes here, so callers must use bindBadge.
        throw new IllegalArgumentException("禁止调用该方法");
    }

    public void bindBadge(CommonInfo data, int sceneCode) {
        // Calls the parent's bindCommonInfo directly to skip the throwing override, then tags the
        // item view with the title.
        super.bindCommonInfo(data);
        itemView.setTag(data.getTitle());
        //初始化角标显示
        if (StringUtils.isEmpty(data.getLeftMarkText())) {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            badgeView.setVisibility(View.INVISIBLE);
        } else {
            badgeView.setVisibility(View.VISIBLE);

            //根据场景设置角标背景
            if (sceneCode == 17) {
                badgeView.setBackgroundResource(R.drawable.video);
            } else {
                badgeView.setBackgroundResource(R.drawable.picture);
            }

            badgeView.setText(data.getLeftMarkText());
        }
    }

    @Override
    public void setData(Object data) {
        bindCommonInfo((CommonInfo) data);
    }
}
