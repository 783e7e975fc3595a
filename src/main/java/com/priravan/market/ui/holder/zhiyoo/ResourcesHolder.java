/*
 * Binds a CommonInfo into a row that shows its title and one image. setData lets the parent bind
 * first, then writes the title. loadImages runs the parent's image loading, then passes the item's
 * image URL to the inherited loadImage along with both the icon view and the GIF view.
 * getTitleView exposes the title view, and getAuthorView supplies no author view to the parent.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.view.View;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

public class ResourcesHolder extends AuthorClickHolder<CommonInfo> {

	private TextView mTitle;
	private IconView mUilImageView;
	private GifImageView mGifImageView;
	
	public ResourcesHolder(View itemView, MarketBaseActivity activity) {
		super(itemView, activity);
		
		mTitle = (TextView) itemView.findViewById(R.id.recommend_title);
		
		mUilImageView = (IconView) itemView.findViewById(R.id.recommend_icon);
		
		mGifImageView = (GifImageView) itemView.findViewById(R.id.list_gif_icon);
	}

	@Override
	protected TextView getTitleView() {
		return mTitle;
	}

	@Override
	protected TextView getAuthorView() {
		return null;
	}

	@Override
	public void setData(CommonInfo data) {
		super.setData(data);
		
		mTitle.setText(data.getTitle());
	}
	
	@Override
	public void loadImages() {
		super.loadImages();
		loadImage(mUilImageView, mGifImageView, getData().getImageUrl());
	}
}
