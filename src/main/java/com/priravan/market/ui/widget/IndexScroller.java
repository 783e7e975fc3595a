/*
 * Draws an alphabetical index bar along the right edge of an AbsListView and turns touches on it
 * into list jumps. The host view forwards its size, draw and touch callbacks to it. onSizeChanged
 * must run first, because it builds the bar rectangle that draw, contains and getSectionByPoint
 * all read. A touch in the bar stores the section under the finger and selects the list position
 * the adapter's SectionIndexer gives for it. While a section is selected, draw also paints a large
 * preview letter in the middle of the list, and lifting the finger clears it.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.SectionIndexer;

public class IndexScroller {
	private static final int mIndexbarTxtSize = 12;
	private static final int mPreviewTxtSize = 50;
	/** 索引区域与AbsListView的间距,单位为px */
	private float mIndexbarMargin;
	/** 选中状态下Preview区域内边距,单位为px */
	private float mPreviewPadding;
	/** 索引区域宽度,单位为px */
	private float mIndexbarWidth;

	/**
	 * Index into mSections of the touched section, or -1 when none is selected, which also hides
	 * the preview.
	 */
	private int mCurrentSlectedIndex = -1;

	private float mDensity;// 屏幕像素密度
	private float mScaleDensity;// scalePixel
	private RectF mIndexbarRect;// 索引区域
	private SectionIndexer mSectionIndexer;// 索引器
	private String[] mSections;// 显示字符
	private RectF mPreviewRect;// Preview
	private AbsListView absListView;
	private float mAbsListViewWidth;
	private float mAbsListViewHeight;
	private RectF mIndexHanderRect;

	public IndexScroller(Context context, AbsListView listView) {
		mSections = new String[27];
		this.absListView = listView;
		mDensity = context.getResources().getDisplayMetrics().density;
		mScaleDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// Sizes are given in dp and scaled by the display density, so at density 2 the bar is 40
		// px wide and sits 20 px from the edges.
		mIndexbarWidth = 20 * mDensity;
		mIndexbarMargin = 10 * mDensity;
		mPreviewPadding = 5 * mDensity;
		// init reads the adapter once, so an adapter set on the list after construction is picked
		// up only by a later call to init.
		init();
		initAlphabet();
	}

	public void init() {
		Adapter adapter = absListView.getAdapter();
		if (adapter instanceof SectionIndexer) {
			mSectionIndexer = (SectionIndexer) adapter;

		}
	}

	/**
	 * Fills the 27 slots with "#" followed by the letters A through Z, cast from their character
	 * codes.
	 */
	public void initAlphabet() {
		int index = 0;
		mSections[index++] = new String("#");
		for (int i = 65; i <= 90; i++) {
			mSections[index++] = String.valueOf((char) i);
		}
	}

	public void draw(Canvas canvas) {
		// background
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setAlpha(64);
		canvas.drawRoundRect(mIndexbarRect, 5 * mDensity, 5 * mDensity,//圆角
				backgroundPaint);

		if (mCurrentSlectedIndex > -1) {
			// preview background
			Paint indexPrePaint = new Paint();
			indexPrePaint.setColor(Color.BLACK);
			indexPrePaint.setAlpha(96);
			indexPrePaint.setStyle(Paint.Style.FILL);
			indexPrePaint.setAntiAlias(true);
			Paint preViewPaint = new Paint();
			preViewPaint.setColor(Color.WHITE);
			preViewPaint.setAntiAlias(true);
			preViewPaint.setTextSize(mPreviewTxtSize * mScaleDensity);
			float textWidth = preViewPaint
					.measureText(mSections[mCurrentSlectedIndex]);
			// The preview box is a square whose side is the text height plus padding on both
			// sides, and the circle inside it is centred on the list.
			float itemHeight = 2 * mPreviewPadding + preViewPaint.descent()
					- preViewPaint.ascent();
			mPreviewRect = new RectF((mAbsListViewWidth - itemHeight) / 2, // left
					(mAbsListViewHeight - itemHeight) / 2, // top
					(mAbsListViewWidth - itemHeight) / 2 + itemHeight, // right
					(mAbsListViewHeight - itemHeight) / 2 + itemHeight); // bottom
			canvas.drawCircle(mAbsListViewWidth / 2, mAbsListViewHeight / 2,
					mPreviewRect.width() / 2, indexPrePaint);
			canvas.drawText(mSections[mCurrentSlectedIndex], mPreviewRect.left
					+ (itemHeight - textWidth) / 2, mPreviewRect.top
					+ mPreviewPadding - preViewPaint.ascent(), preViewPaint);
		}

		// draw index
		Paint indexPaint = new Paint();
		indexPaint.setColor(Color.WHITE);
		indexPaint.setAntiAlias(true);
		indexPaint.setAlpha(66);
		indexPaint.setTextSize(mIndexbarTxtSize * mScaleDensity);
		// The bar height, less the top and bottom margins, is split into one equal band per
		// section, and each label is centred in the bar width and in its band.
		float sectionHeight = (mIndexbarRect.height() - 2 * mIndexbarMargin)
				/ mSections.length;
		float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint
				.ascent())) / 2;
		for (int i = 0; i < mSections.length; i++) {
			float paddingLeft = (mIndexbarWidth - indexPaint
					.measureText(mSections[i])) / 2;
			canvas.drawText(mSections[i], mIndexbarRect.left + paddingLeft,
					mIndexbarRect.top + mIndexbarMargin + sectionHeight * i
							+ paddingTop - indexPaint.ascent(), indexPaint);
		}
	}
	
	public boolean onTouchEvent(MotionEvent event){
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Only touches inside the bar consume the event; others return false so the list keeps
			// handling them.
			if (contains(event.getX(), event.getY())) {
				mCurrentSlectedIndex = getSectionByPoint(event.getY());
				absListView.invalidate();
				absListView.setSelection(mSectionIndexer
						.getPositionForSection(mCurrentSlectedIndex));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			mCurrentSlectedIndex = -1;
			absListView.invalidate();
			break;
		}
		return false;
	}
	
	/**
	 * 根据 <code>y</code> 获取 Index.
	 * 
	 * @param y
	 *            Y坐标
	 * @return Index
	 */
	private int getSectionByPoint(float y) {
		// Points above the first band clamp to 0, and points below the last band clamp to the
		// final index.
		if (mSections == null || mSections.length == 0)
			return 0;
		if (y < mIndexbarRect.top + mIndexbarMargin)
			return 0;
		if (y >= mIndexbarRect.top + mIndexbarRect.height() - mIndexbarMargin)
			return mSections.length - 1;
		// Uses the same band height as draw. For example, a 1000 px list at density 2 gives bar
		// top 20 and height 960, so each band is (960 - 40) / 27 ≈ 34.1; y = 200 gives (200 - 20 -
		// 20) / 34.1 ≈ 4.7, which is index 4, the letter D.
		return (int) ((y - mIndexbarRect.top - mIndexbarMargin) / ((mIndexbarRect
				.height() - 2 * (mIndexbarMargin)) / mSections.length));
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		mAbsListViewWidth = w;
		mAbsListViewHeight = h;
		mIndexbarRect = new RectF(w - mIndexbarMargin - mIndexbarWidth,// left
				mIndexbarMargin, // top
				w - mIndexbarMargin, // right
				h - mIndexbarMargin); // bottom
	}

	/**
	 * Tests x only against the bar's left edge and y against its full height, margins included.
	 */
	public boolean contains(float x, float y) {
		if (x >= mIndexbarRect.left && y >= mIndexbarRect.top
				&& y <= mIndexbarRect.top + mIndexbarRect.height())
			return true;
		else
			return false;
	}

}
