package com.priravan.market.ui.zhiyoo;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;

/**
 * 论坛频道的分页组：页面、标签栏和 ViewPager 都沿用 {@link PageGroup}，
 * 其 PageAdapter 的每一页都是一个 LoadingFrame。
 */
public abstract class ZhiyooPageGroup extends PageGroup {

    public ZhiyooPageGroup(MarketBaseActivity activity, boolean isLandScape) {
        super(activity, isLandScape);
    }
}
