/*
 * Lays out child views left to right in one measured row, using one of three horizontal styles:
 * left, centered with equal gaps, or fill, where each child is widened. onMeasure resets the row
 * state through restoreLine, then measures children in order and collects them into a Line until
 * one overflows the available width. That child is still added, with a TextView first squeezed to
 * the leftover width, and measuring stops. onLayout hands each collected Line to layoutView, which
 * positions its views and centers them vertically. drawChild can be limited to views held in the
 * lines via setInRecycleView.
 */
package com.priravan.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutSimple extends ViewGroup {
    /**
     * 默认间隔
     */
    public static final int DEFAULT_SPACING  = 20;
    
    /**
     * Left alignment: layoutView sets the spare width to zero, so views sit side by side from the
     * left padding with no gaps between them.
     */
    public static final int STYLE_LEFT   = 0;
    
    /**居中对齐**/
    public static final int STYLE_CENTER = 1;
    /**填充每一个Item**/
    public static final int STYLE_FILL   = 2;
    
    /**每行的上下位置**/
    private int mVerticalSpacing  = DEFAULT_SPACING; 	// 纵向间距 
    /**
     * Starts true and is cleared by the first onLayout pass that actually runs; onLayout checks it
     * together with the changed flag.
     */
    boolean mNeedLayout 		  = true; 				// 是否需要Layout的标志


    /**
     * Running sum of measured child widths in the current measure pass, reset to 0 by restoreLine;
     * it is compared with the content width to find where the row overflows.
     */
    private int mUsedWidth 		  = 0;					// 当前使用的宽度
    
    /**
     * Rows built by the last onMeasure and read by onLayout and drawChild; onMeasure adds at most
     * one Line, so this holds zero or one entry.
     */
    private final List<Line> mLines 	= new ArrayList<Line>(); 
    /**
     * The row currently being filled; restoreLine replaces it with a fresh Line at the start of
     * every measure.
     */
    private       Line mLine 			= null;
    private       int  mMaxLinesCount   = Integer.MAX_VALUE;			// 最大支持的行数
    private       int  mStyle 			= STYLE_LEFT;				// 左对齐
    /**
     * When true, drawChild skips any child that was not placed in a line.
     */
    private       boolean mRecycleRequired = false;					// 设置是否在ListView中，主要用于优化绘制过程，例如：父菜单的listview，如果不满足显示条件，则不显示，等等...
    
    /**
     * 显示的点点点 宽度 
     */
    private TextView ellipsisTxt;
    /**
     * Width reserved on the right of the row; it is subtracted from the available width both in
     * the child measure spec and in the overflow test.
     */
    private int preWidth;
    
    
    
    public FlowLayoutSimple(Context context) {
        super(context);
        
        // Measures the three-dot string with a default Paint as the basis for the reserved width.
        Paint p = new Paint();
        preWidth = (int)Math.ceil(p.measureText("..."));
        preWidth *= 2;	//因为 上面 measure 的比较敬畏	还是 将 数据 翻倍下
        // Overwrites the measured value with 0, so onMeasure reserves no width and children may
        // use the full content width.
        preWidth =   0  ; 
        LogUtils.e( "-----------------preWidth:" + preWidth ) ;
        
    }

    /**
     * 设置上下行之间的间隔
     *
     * @param vertial
     */
    public void setVerticalSpacing(int vertial) {
        // Only a real change triggers requestLayout, because the spacing feeds into the measured
        // height and the row offsets.
        if (mVerticalSpacing != vertial) {
            mVerticalSpacing = vertial;
            requestLayout();
        }
    }
    
    /**
     * Takes effect on the next measure and layout pass; it does not request one itself.
     */
    public void setStyle( int style ){
    	mStyle = style;
    }
    
    public void setInRecycleView( boolean bInlist ){
    	mRecycleRequired = bInlist;
    }
    @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Content size after padding; the child specs and the overflow test use these, while the
        // final measured width uses the raw spec size.
        int sizeWidth =  MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int modeWidth =  MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);


        // 初始化自身的数据
        restoreLine();
        
        int cCount  = getChildCount();
		View cView  = null;
		int  wSpec  = 0;
		int  hSpec  = 0;
		int  wUsed  = 0;
            
        for( int i = 0; i < cCount; i++ ){
        	cView = getChildAt(i);
            // Every child is forced visible before measuring, so a child hidden elsewhere is shown
            // again on the next measure.
            cView.setVisibility(View.VISIBLE);
            // An EXACTLY parent size becomes AT_MOST so each child measures to its own content
            // instead of filling the row; other modes pass through unchanged.
            wSpec = MeasureSpec.makeMeasureSpec(sizeWidth - preWidth, modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST :  modeWidth);
            hSpec = MeasureSpec.makeMeasureSpec(sizeHeight, modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeHeight);
            cView.measure( wSpec, hSpec);
        
            
            if( mLine == null ){
            	mLine = new Line();
            }
        
            wUsed = cView.getMeasuredWidth();
            mUsedWidth += wUsed;	// 从最左边开始
            
            if( mUsedWidth <= (sizeWidth  - preWidth)  ){	// 可以落到同一行
            	mLine.addView(cView);
            } else {
            	
            	// Example: content width 300 and children 120, 100 and 150 wide: the running sum
            	// goes 120, 220, 370; the third child overflows, so a TextView is remeasured to
            	// exactly 300 - 220 = 80 pixels and then added.
            	if  ( cView instanceof TextView ){
            		// 超出一行时，最后一个文本只占用剩余宽度
                	cView.measure( MeasureSpec.makeMeasureSpec( sizeWidth - (mUsedWidth - wUsed), MeasureSpec.EXACTLY ), hSpec );
                }
            	mLine.addView(cView);
            	// Stopping here leaves later children unmeasured in this pass and outside mLines,
            	// so onLayout does not position them, and with setInRecycleView(true) they are not
            	// drawn.
            	break;
            }
        }
        
        if( mLine != null && mLine.getViewCount() > 0 ){
        	// contains keeps the same Line from being added twice.
        	if( !mLines.contains(mLine)) {
        		mLines.add(mLine);
        	}
        }
        
        // The measured width is always the full spec size, whatever width the children used.
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);  
        int height = 0;
        int count = mLines.size();
        
        for (int i = 0; i < count; i++) {
            Line line = mLines.get(i);
            height += line.mHeight;
        }
        
        // One vertical spacing goes between each two lines; with zero lines the height is the
        // padding alone.
        int heightSpecSize = height + mVerticalSpacing * Math.max(count - 1, 0) + (getPaddingTop() + getPaddingBottom());  

        // resolveSize lets an EXACTLY or AT_MOST height spec replace or cap the summed height.
        setMeasuredDimension(widthSpecSize, resolveSize(heightSpecSize, heightMeasureSpec)); 
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: a first call with changed false returns without positioning anything; the first
        // call with changed true runs and clears mNeedLayout, after which every call lays out.
        if (mNeedLayout && false == changed) {
            return;
        }
       
        mNeedLayout = false;
        int left = getPaddingLeft();
        int top  = getPaddingTop();
        int y    = top;
        
        int count = mLines.size();
        Line line = null;
        
        for (int i = 0; i < count; i++) {
            line = mLines.get(i);
            line.layoutView(left, y);
            // Each row starts below the previous one plus mVerticalSpacing, matching the height
            // summed in onMeasure.
            y += (line.mHeight + mVerticalSpacing);
        }
    }
    
    /**
     * 
     * 方法功能描述：清空行数据；填充样式下将所有控件的宽高恢复为 wrap_content
     */
    private void  restoreLine(){
    	mLines.clear();
        mLine = new Line();
        mUsedWidth 	= 0;		// 使用宽度设置为0
    	 
        // fill 需要修改item 宽度
        if( mStyle == STYLE_FILL ){
        	View cView  = null;
        	int cCount = getChildCount();
        
        	for( int i =  0; i < cCount; i++ ){
        		 cView = getChildAt(i);
        		 ViewGroup.LayoutParams lp = cView.getLayoutParams();
        		 // Undoes the widened widths that layoutView writes into the layout params in fill
        		 // style, so children measure to their content again instead of keeping the last
        		 // pass's widths.
        		 lp.width  = LayoutParams.WRAP_CONTENT;
        		 lp.height = LayoutParams.WRAP_CONTENT;
        		 
        		 cView.requestLayout();
        	}
        	
        }
    }
    
    
    
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    	// Returning false without calling super means the child is not drawn in this pass.
    	if (this.mRecycleRequired) {
			for (Line line : mLines) {
				if (line.hasView(child)) {
					return super.drawChild(canvas, child, drawingTime);
				}
			}
			return false;
		} else {
			return super.drawChild(canvas, child, drawingTime);
		}
    }
    
    
    /**
     * One row of views: mWidth is the sum of their measured widths and mHeight the tallest
     * measured height, both taken when each view is added.
     */
    class Line {
        int mWidth    = 0;
        int mHeight   = 0;
        List<View> views = new ArrayList<View>();
      
        public void addView(View view) {
            views.add(view);
            mWidth += view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            mHeight = (mHeight < h ? h : mHeight);
        }
        
        boolean hasView(View view) {
			return views.contains(view);
		}
        
        public int getViewCount(){
        	return views.size();
        }
        
        
		/**
		 * x and y are the top-left content origin. The spare width is 0 in left style; otherwise
		 * it is the content width minus mWidth, floored at 0.
		 */
		public void layoutView(int x, int y) {
            int center = 0;
            int size = getViewCount();
            
            int remain = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            
            if( mStyle != STYLE_LEFT ){
            	remain = Math.max(remain - mWidth, 0);
            } else {
            	remain = 0;
            }
            
            if (remain >= 0 ) {
                int padding = 0;
                //间距
                if( mStyle == STYLE_FILL ){
                	// remain / size is an int division, so the value is already whole; remain 100
                	// over 3 views gives 33 extra pixels per view, leaving 1 unused. size is never
                	// 0 here, because only non-empty lines enter mLines.
                	double apart = (remain / size);
                	padding = (int)(apart + 0.5);	// 四舍五入，避免结果数据小，造成的误差
                }
                else {
                	// 四舍五入
                	double apart = (remain / (size + 1.0));
                	padding = (int)(apart + 0.5);
                }
            
                
                for (int i = 0; i < size; i++) {
                    View view = views.get(i);
                    int w = view.getMeasuredWidth();
                    int h = view.getMeasuredHeight();
                    double apart =(mHeight - h);
                    
                    // Vertical centering within the row: a 40-pixel view in a 60-pixel row is
                    // offset by 10, and a view as tall as the row gets 0.
                    int remain_height =  (int)(apart/2.0 + 0.5); // 四舍五入
                    remain_height = remain_height >= 0 ? remain_height : 0;

                    if( mStyle == STYLE_FILL ){
                    	int contain_size = w + padding;
                    	view.getLayoutParams().width = contain_size;		// 设置当前的大小， 小数点后 必须卡住，否则会出现 累加超过的问题
                    	if( padding > 0 ){
                    		// The remeasure makes the measured width match the new layout width;
                    		// with zero padding the existing measurement already matches.
                    		view.measure( MeasureSpec.makeMeasureSpec( contain_size, MeasureSpec.EXACTLY ), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                    	} 
                    	
                    	w = contain_size ;
                    }
                    else {
                    	x += padding;	// 非填充样式，需要加上间距
                    }
                    
                    // center is always 0, so x alone sets the horizontal position; x then advances
                    // by the width, which may have been widened.
                    view.layout(center + x, y + remain_height, center + x + w, y + h + remain_height);
                    x += w;
                }
            } else if (size == 1) {
            	
            	// 如果一行 超过
                View view = views.get(0);
                int w = view.getMeasuredWidth();
                view.layout(x, y, x + w, y + view.getMeasuredHeight());
            }
        }
    }
    
    
}
