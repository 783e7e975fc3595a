package com.priravan.market.ui.adapter.zhiyoo;

/**
 * 场景模式的接口
 */
public interface IScenario {

    /**
     * 论坛详情界面
     */
    public static final int SCENARIO_TYPE_FORUM_DETAIL = 16748545;
    /**
     * 我的主题界面
     */
    public static final int SCENARIO_TYPE_MY_THEME = 16748546;
    /**
     * 玩机落地界面
     */
    public static final int SCENARIO_TYPE_PLAY_PHONE = 16748547;

    /**
     * 设置场景模式
     */
    void setScenario(int scenario);
    
    /**
     * 获取场景模式
     */
    int getScenario();
}
