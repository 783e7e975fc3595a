/*
 * Feeds a grid of picture paths for picking images, with one extra cell in front that shows a
 * camera icon and a take-picture label. Cells are square, three to a row, and their size is
 * computed once at construction from the screen width. Each picture cell carries a check mark.
 * Tapping the mark or its surrounding area toggles the path in the adapter's own copy of the
 * selection, never goes past the limit stored in preferences, and reports each change to the
 * ChoosePicListener as 1 for added or -1 for removed. setOnChoosePicListener must be called before
 * the first tap, since both click handlers call the listener without a check.
 */
package com.priravan.market.ui.adapter.zhiyoo;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.holder.zhiyoo.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShowImageAdapter extends BaseAdapter {
	private RelativeLayout.LayoutParams params;
	private Context context;
	/**
	 * Picture paths shown after the camera cell; the cell at grid position p shows mDatas[p - 1].
	 */
	private List<String> mDatas = new ArrayList<String>();
	private int mItemLayoutId;
	/**
	 * Side length in pixels of every cell; width and height are always equal.
	 */
	private int screenWidth, screenHeight;
	/**
	 * The adapter's own copy of the selection, so toggling here leaves the caller's list
	 * unchanged; it starts with the caller's paths so they show as checked.
	 */
	private ArrayList<String> mSelectedImage;
	private ChoosePicListener mImageChoose;

	public ShowImageAdapter(Context context, List<String> mDatas,
			int itemLayoutId, ArrayList<String> selectedImage) {
		showImageAdapter(context, mDatas, itemLayoutId);
		mSelectedImage = new ArrayList<String>(selectedImage);
	}

	private void showImageAdapter(Context context, List<String> mDatas,
			int itemLayoutId) {
		this.context = context;
		this.mDatas = mDatas;
		mItemLayoutId = itemLayoutId;
		// 每行三张正方形图片
		screenWidth = (context.getResources().getDisplayMetrics().widthPixels - dip2px(
				context, 6)) / 3;
		// Worked example: a 1080-pixel-wide screen at density 3 turns 6dp into 18px, so each side
		// is (1080 - 18) / 3 = 354 pixels.
		screenHeight = screenWidth;
	}

	/**
	 * Converts dp to whole pixels, adding 0.5 before truncating so the result rounds to nearest;
	 * at density 1.5, 9dp gives 13.5 + 0.5 = 14.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public int getCount() {
		// One more than the data size because position 0 is the camera cell; an empty path list
		// still yields that single cell.
		return mDatas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Indexes mDatas directly, so callers pass position - 1 for picture cells, as getView
		// does.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView仍然作为具体一项布局的view对象
		// 每次需要刷新数据时，都会再次传入之前保存的convertView
		// 防止频繁的创建视图对象，增加性能开销，以及频繁的刷新
		if (position == 0) {
			// The camera cell is rebuilt on every call and never recycled; being a LinearLayout,
			// it also fails the RelativeLayout test below and so is never reused as a picture
			// cell.
			LinearLayout layout = new LinearLayout(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					screenWidth, screenHeight);
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(context.getResources().getColor(
					R.color.camera_btn_bg));

			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.camera_btn);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.gravity = Gravity.CENTER_HORIZONTAL;
			layout.addView(imageView, params2);

			TextView textView = new TextView(context);
			textView.setText(context.getResources()
					.getString(R.string.take_pic));
			textView.setTextColor(context.getResources().getColor(
					R.color.btn_default));
			textView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					context.getResources().getDimension(R.dimen.text_size_18_pt));
			params2.setMargins(0, dip2px(context, 9), 0, 0);
			layout.addView(textView, params2);

			return layout;
		} else {
			ViewHolder viewHolder = null;
			// A recycled RelativeLayout already carries its ViewHolder as a tag; anything else,
			// including null or the camera cell, gets a fresh holder.
			if (convertView != null
					&& convertView instanceof RelativeLayout) {
				// 说明有缓存的View，拿来重复使用，这是Android UI优化的一种
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				// 否则新建一个ViewHolder
				viewHolder = new ViewHolder(context, parent,
						mItemLayoutId, position);
			}
			// Shifts by one to skip the camera cell: grid position 1 shows mDatas[0].
			convert(viewHolder, (String) getItem(position - 1));
			// 得到itemView对象并返回
			return viewHolder.getConvertView();
		}
	}

	/**
	 * Binds one picture path to a holder that may be recycled; the placeholder and unchecked icon
	 * are set first so a reused view never shows the previous path's picture or state while the
	 * new one loads.
	 */
	public void convert(ViewHolder helper, final String item) {
		RelativeLayout layParent = (RelativeLayout) helper
				.getView(R.id.id_item);
		params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		layParent.setLayoutParams(params);

		helper.setImageResource(R.id.id_item_image, R.drawable.ic_app_default);
		helper.setImageResource(R.id.id_item_select, R.drawable.chk_image_normal);
		// 设置图片
		helper.setImageByUrl(R.id.id_item_image, item,
				screenWidth, screenHeight);
		final ImageView mImageView = (ImageView) helper.getView(
				R.id.id_item_image);
		final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);
		final RelativeLayout selectPart = (RelativeLayout) helper
				.getView(R.id.item_select_part);
		mSelect.setVisibility(View.VISIBLE);
		selectPart.setVisibility(View.VISIBLE);

		// Toggle: a selected path is removed, reported as -1 and untinted; an unselected one is
		// added only while fewer than the stored maximum are chosen, then reported as 1 and
		// tinted. With a maximum of 9 and 9 already selected, a tenth tap only shows the limit
		// toast.
		mSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectedImage.contains(item)) {
					mSelectedImage.remove(item);
					mImageChoose.choosePic(-1, item);
					mSelect.setImageResource(R.drawable.chk_image_normal);
					mImageView.setColorFilter(null);
				} else {
					// 进行相应数据的存储
					int maxCount = DataPrefBranch.getInstance(context)
							.getImageMaxCount();
					if (mSelectedImage.size() >= maxCount) {
						String errMsg = context.getResources().getString(
								R.string.image_count_out_of_limit, maxCount);
						MarketApplication.getApplication().showToastSafe(
								errMsg, Toast.LENGTH_SHORT);
						return;
					}

					mSelectedImage.add(item);
					mImageChoose.choosePic(1, item);
					mSelect.setImageResource(R.drawable.chk_image_pressed);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
				}

			}
		});
		// Same toggle as the check mark, so the larger select area behaves identically.
		selectPart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectedImage.contains(item)) {
					mSelectedImage.remove(item);
					mImageChoose.choosePic(-1, item);
					mSelect.setImageResource(R.drawable.chk_image_normal);
					mImageView.setColorFilter(null);
				} else {
					// 进行相应数据的存储
					int maxCount = DataPrefBranch.getInstance(context)
							.getImageMaxCount();
					if (mSelectedImage.size() >= maxCount) {
						String errMsg = context.getResources().getString(
								R.string.image_count_out_of_limit, maxCount);
						MarketApplication.getApplication().showToastSafe(
								errMsg, Toast.LENGTH_SHORT);
						return;
					}

					mSelectedImage.add(item);
					mImageChoose.choosePic(1, item);
					mSelect.setImageResource(R.drawable.chk_image_pressed);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
				}
			}
		});
		// Clears any tint left on a recycled view and keeps the picture itself from taking clicks;
		// with an empty selection nothing below runs and the cell keeps this unselected look.
		mImageView.setColorFilter(null);
		mImageView.setClickable(false);
		// 是否被选择
		if (mSelectedImage.size() > 0) {
			if (mSelectedImage.contains(item)) {
				// 设置Selected显示状态
				mSelect.setImageResource(R.drawable.chk_image_pressed);
				mImageView.setColorFilter(Color.parseColor("#77000000"));
			} else {
				mSelect.setImageResource(R.drawable.chk_image_normal);
				mImageView.setColorFilter(null);
			}
		}
	}

	/**
	 * Replaces any earlier listener; only the last one set receives choosePic calls.
	 */
	public void setOnChoosePicListener(ChoosePicListener listener) {
		mImageChoose = listener;
	}

	/**
	 * 
	 * 回调接口 
	 */
	public interface ChoosePicListener {
		/**
		 * 选择图片后处理
		 * 
		 * @param state
		 *            -1 取消 1 选择
		 * @param path
		 *            图片路径
		 */
		void choosePic(int state, String path);
	}
}
