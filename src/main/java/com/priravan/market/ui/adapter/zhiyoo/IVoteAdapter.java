package com.priravan.market.ui.adapter.zhiyoo;

import android.view.View;

import com.priravan.market.ui.holder.BannerTopicVoteHolder;

/**
 * 有投票功能的Adapter需要继承该接口，主要用户实现投票操作
 * 
 */
public interface IVoteAdapter {
	/**
	 * 投票
	 * 
	 */
	void performVote(long id, int voteOption, View view,BannerTopicVoteHolder.IVoteCallback callback);

	/**
	 * 继续投票
	 */
	void continueVote();

	/**
	 * 更新投票数据
	 * 
	 * @param voteOption
	 *            投票的选项编号
	 */
	void refreshVoteData(long voteId, int voteOption,View rootView);
}
