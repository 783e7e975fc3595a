/*
 * Shows a NewStyleTopicInfo as a banner row whose center area comes from an inner topic holder
 * picked by the topic's style. creatCenterView builds that inner holder and stores it in mHolder.
 * setupHolder, loadImages, changeUITheme and the center click handler then forward to it, and skip
 * it while mHolder is null. A top click opens PostDetailsActivity. A center click opens
 * PostDetailsActivity, or for the vote style asks the vote holder to start an activity for a
 * result.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.view.View;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.NewStyleTopicInfo;
import com.priravan.market.model.TopicInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

public class NewStyleTopicInfoHolder extends ForumScanInnerBannerHolder<NewStyleTopicInfo> {
    /**
     * Inner holder set by creatCenterView. It stays null until a topic with style 0 to 3 has been
     * seen, and every forwarding method checks it first.
     */
    private BaseHolder mHolder;

    public NewStyleTopicInfoHolder(MarketBaseActivity activity, NewStyleTopicInfo appInfo,
                                   ImageListAdapter adapter, boolean shouldDisplayImage) {
        super(activity, appInfo, adapter, shouldDisplayImage);
    }

    @Override
    public void appendPathAnalysis() {
        PathAnalysis.append(25165913L);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }


    /**
     * Top and center areas read the same extra banner info string.
     */
    @Override
    protected String getTopExtraInfo() {
        return getData().getPostExtraBannerInfo();
    }

    @Override
    protected String getCenterExtraInfo() {
        return getData().getPostExtraBannerInfo();
    }

    @Override
    protected void doOnClikTopView() {
        // With no data the click does nothing, not even the path record.
        if (getData() != null) {
            PathAnalysis.append(25165911L);
            Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
            intent.putExtra("POST_INFO", CommonInfo.toCommonInfo(getData().getTopicInfo()));
            getActivity().startActivity(intent);
        }
    }

    @Override
    protected View creatCenterView() {
        NewStyleTopicInfo newStyleTopicInfo = getData();
        if (newStyleTopicInfo != null) {
            TopicInfo topicInfo = newStyleTopicInfo.getTopicInfo();
            if (topicInfo != null) {
                // The topic style selects the inner holder layout
                switch (topicInfo.getStyle()) {
                    // Style 0 gives a vote holder, 1 a large image, 2 three images and 3 no image.
                    // Any other style leaves mHolder as it was and returns null. Each case casts
                    // to ImageItem to reach the root view.
                    case 0:
                        mHolder = new BannerTopicVoteHolder(getActivity(), topicInfo, getAdapter());
                        return ((ImageItem) mHolder).getRootView();
                    case 1:
                        mHolder = new BannerTopicLargeImgHolder(getActivity(), topicInfo, getAdapter());
                        return ((ImageItem) mHolder).getRootView();
                    case 2:
                        mHolder = new BannerTopicThreeImgHolder(getActivity(), topicInfo, getAdapter());
                        return ((ImageItem) mHolder).getRootView();
                    case 3:
                        mHolder = new BannerTopicNoImgHolder(getActivity(), topicInfo, getAdapter());
                        return ((ImageItem) mHolder).getRootView();

                    default:
                        break;
                }
            }
        }
        return null;
    }


    @Override
    protected void doOnClikCenterView() {
        // Needs mHolder, so a center click before creatCenterView has built it is ignored.
        if (getData() != null && getData().getTopicInfo() != null && mHolder != null) {
            TopicInfo topicInfo = getData().getTopicInfo();
            PathAnalysis.append(25165912L);
            // Only the vote holder uses the result-returning path, with request code 3841. Every
            // other inner holder opens post details with the topic converted to CommonInfo under
            // "POST_INFO".
            if (!(mHolder instanceof BannerTopicVoteHolder)) {
                Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
                intent.putExtra("POST_INFO", CommonInfo.toCommonInfo(getData().getTopicInfo()));
                getActivity().startActivity(intent);
                return;
            }
            ((BannerTopicVoteHolder) mHolder).startActivityForResult(topicInfo, 3841);
        }
    }

    @Override
    public void refreshState() {
    }

    @Override
    public void setupHolder() {
        super.setupHolder();
        // Pushes the current topic into the inner holder before its own setup so its views bind
        // the same data. A type outside the four checked below gets the data but no setup call.
        if (mHolder != null && getData() != null && getData().getTopicInfo() != null) {
            mHolder.setData(getData().getTopicInfo());
            if (mHolder instanceof BannerTopicLargeImgHolder) {
                ((BannerTopicLargeImgHolder) mHolder).setupHolder();
            } else if (mHolder instanceof BannerTopicThreeImgHolder) {
                ((BannerTopicThreeImgHolder) mHolder).setupHolder();
            } else if (mHolder instanceof BannerTopicNoImgHolder) {
                ((BannerTopicNoImgHolder) mHolder).setupHolder();
            } else if (mHolder instanceof BannerTopicVoteHolder) {
                ((BannerTopicVoteHolder) mHolder).setupHolder();
            }
        }
        // Runs after setup whether or not an inner holder exists. changeUITheme itself ignores a
        // null theme and style type 0.
        changeUITheme(getActivity().getThemeInfo());
    }

    @Override
    public void refreshItemState(String packageName) {
    }

    @Override
    public void refreshItemState(long appId) {
    }


    @Override
    public void changeUITheme(DetailThemeInfo themeInfo) {
        // Style type 0 skips both the parent's theming and the inner holder's theming.
        if (themeInfo != null && themeInfo.getStyleType() != 0) {
            super.changeUITheme(themeInfo);
            if (mHolder != null) {
                mHolder.changeUITheme(themeInfo);
            }
        }
    }

    @Override
    public void loadImages() {
        super.loadImages();
        if (mHolder != null && getData() != null && getData().getTopicInfo() != null) {
            // Only the large-image and three-image holders are asked to load images. The vote and
            // no-image holders get no image load here.
            if (mHolder instanceof BannerTopicLargeImgHolder) {
                ((BannerTopicLargeImgHolder) mHolder).loadImages();
            } else if (mHolder instanceof BannerTopicThreeImgHolder) {
                ((BannerTopicThreeImgHolder) mHolder).loadImages();
            }
        }
    }
}
