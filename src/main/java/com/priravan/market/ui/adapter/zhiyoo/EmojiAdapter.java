/*
 * Splits an array of drawables into ViewPager pages, each page a GridView of mColumns by mRows
 * cells. getCount gives the number of pages. instantiateItem builds a grid for each page and
 * caches its MyGridViewAdapter in mAdapterCache under the page index. Each cell adapter maps its
 * local position to a global index into mData. Padding, spacing and cell height come from
 * dimension resources chosen by type, and a tapped cell reports its global index and the type to
 * the registered OnItemClickListener.
 */
package com.priravan.market.ui.adapter.zhiyoo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.ralrenex.market.R;

public class EmojiAdapter extends PagerAdapter {
    private Context mContext;
    private Drawable[] mData;
    /**
     * Grid adapters keyed by page index; getView stores each one here and reads it back to set it
     * on the grid.
     */
    private SparseArray<MyGridViewAdapter> mAdapterCache;
    private int mColumns;
    private int mRows;
    /**
     * Compared with the TYPE_ constants to choose dimensions, and passed to click listeners in the
     * id argument.
     */
    private int type;
    private AdapterView.OnItemClickListener mItemClickListener;
    
    /**
     * 设置ViewPager每页显示的表情数据
     * @param mColumns 一页中显示的列数
     * @param mRows    一页中显示的行数
     */
    public EmojiAdapter(Context context, Drawable[] data, int mColumns, int mRows, int width, int height, int type){
        mContext = context;
        mData = data;
        this.mColumns = mColumns;
        this.mRows = mRows;
        this.type = type;
        // getCount reads mData, mColumns and mRows, so they must be assigned before this line; the
        // page count serves only as the initial capacity.
        mAdapterCache = new SparseArray<MyGridViewAdapter>(getCount());
    }
    
    @Override
    public int getCount() {
        // Ceiling of array length over page size: 50 drawables at 7 columns by 3 rows give 21 per
        // page, and 50 % 21 = 8, so 2 + 1 = 3 pages; an empty array gives 0 pages. mColumns and
        // mRows must both be nonzero because their product is the divisor.
        return (mData.length % getPageCount() == 0) ? (mData.length / getPageCount()) : (mData.length / getPageCount() + 1);
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check matches
        // them.
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Passing a null convertView means each instantiation builds a new grid and replaces the
        // cached adapter for this page.
        View view = getView(position, null, null);
        container.addView(view);
        
        return view;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
    /**
     * 功能：获取视图项
     * @param position 位置
     * @param convertView 缓存视图
     * @param parent 父视图
     * @return 视图项
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        MyGridView gridView;
        if (convertView == null) {
            gridView = new MyGridView(mContext);
            gridView.setNumColumns(mColumns);
            setGridViewMeasure(gridView, type);
            MyGridViewAdapter adapter = new MyGridViewAdapter(position);
            mAdapterCache.put(position, adapter);
        } else {
            gridView = (MyGridView) convertView;
        }
        
        gridView.setAdapter(mAdapterCache.get(position));
        
        return gridView;
    }
    
    /**
     * 功能：按表情类型设置网格的内边距与间距
     */
    private void setGridViewMeasure(GridView gridView, int type) {
        
        Resources resources = mContext.getResources();
        int leftPadding = 0, rightPadding = 0;
        int horizontalSpacing = 0, topPadding = 0;
        int verticalSpacing = 0;
        // TYPE_STRO_EMOJI and TYPE_CLOR_EMOJI share the "a" dimensions; any other type value keeps
        // every spacing and padding at 0.
        switch (type) {
            case EmojiAdapter.TYPE_STRO_EMOJI:
            case EmojiAdapter.TYPE_CLOR_EMOJI:
                leftPadding = resources
                        .getDimensionPixelSize(R.dimen.emoji_view_gridview_a_left_padding);
                rightPadding = leftPadding;
                topPadding = resources
                        .getDimensionPixelSize(R.dimen.emoji_view_gridview_a_top_padding);
                verticalSpacing = resources
                        .getDimensionPixelSize(R.dimen.emoji_view_gridview_a_v_space);
                horizontalSpacing = resources
                        .getDimensionPixelSize(R.dimen.emoji_view_gridview_a_h_space);
                break;
            case EmojiAdapter.TYPE_EMOJI:
                leftPadding = resources
                        .getDimensionPixelSize(R.dimen.emoji_view_gridview_e_left_padding);
                rightPadding = leftPadding;
                topPadding = resources
                        .getDimensionPixelSize(R.dimen.emoji_view_gridview_e_top_padding);
                verticalSpacing = resources
                        .getDimensionPixelSize(R.dimen.emoji_view_gridview_e_v_space);
                horizontalSpacing = resources
                        .getDimensionPixelSize(R.dimen.emoji_view_gridview_e_h_space);
                break;
            default:
                break;
        }
        // Left and right padding are equal, and bottom padding is always 0.
        gridView.setPadding(leftPadding, topPadding, rightPadding, 0);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setHorizontalSpacing(horizontalSpacing);
    }
    
    private void setImageViewMeasure(ImageView imageView, int type) {
        
        Resources resources = mContext.getResources();
        int padding = 0;
        int height = 0;
        // Only TYPE_EMOJI gets inner padding; for a type matching no case, the cell height also
        // stays 0.
        switch (type) {
            case EmojiAdapter.TYPE_STRO_EMOJI:
            case EmojiAdapter.TYPE_CLOR_EMOJI:
                padding = 0;
                height = resources
                        .getDimensionPixelSize(R.dimen.emoji_view_gridview_a_height);
                break;
            case EmojiAdapter.TYPE_EMOJI:
                padding = resources
                        .getDimensionPixelSize(R.dimen.emoji_view_gridview_e_inner_padding);
                height = resources
                        .getDimensionPixelSize(R.dimen.emoji_view_gridview_e_height);
                break;
            default:
                break;
        }
        
        imageView.setPadding(padding, padding, padding, padding);
        // The cell is a GridView child, so it takes AbsListView.LayoutParams; width fills the
        // column and height comes from the type.
        imageView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
    
    /**
     * 每页显示的表情数量
     * @return
     */
    private int getPageCount() {
        // Cells per page, and the divisor used in getCount.
        return mColumns * mRows;
    }
    
    private class MyGridView extends GridView {
        
        public MyGridView(Context context) {
            super(context);
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // AT_MOST with a very large size lets the grid measure to the full height of all its
            // rows; the shift by 2 keeps the size inside the bits MeasureSpec leaves beside its
            // mode.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
        
    }
    
    private class MyGridViewAdapter extends BaseAdapter {
        private int index;
        
        public MyGridViewAdapter(int index) {
            this.index = index;
        }
        
        @Override
        public int getCount() {
            // Every page before the last is full, and the last holds the remainder: with 50
            // drawables and 21 per page, page 2 holds 50 - 21 * 2 = 8 cells.
            int lastPage = EmojiAdapter.this.getCount() - 1;
            return index < lastPage ? getPageCount() : mData.length
                    - getPageCount() * lastPage;
        }
        
        @Override
        public Object getItem(int position) {
            // Returns the global index, boxed as a Long.
            return getItemId(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Global index into mData: with 21 cells per page, page 1 position 4 gives 21 * 1 + 4
            // = 25.
            return getPageCount() * index + position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = null;
            
            if (convertView == null) {
                view = new ImageView(mContext);
                // New cells are sized once according to type; recycled cells keep the size they
                // already have.
                setImageViewMeasure(view, type);
            } else {
                view = (ImageView) convertView;
            }
            
            view.setImageDrawable(mData[(int)getItemId(position)]);
            
            // A new listener is attached on every bind and carries the global index, so a click
            // reports the drawable's place in mData, not its place in the page.
            view.setOnClickListener(new EmojiOnClickListener((int) getItemId(position)));
            view.setBackgroundResource(R.drawable.bg_sel_list_item);
            return view;
        }
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }
    
    // 表情按钮的监听器
    private class EmojiOnClickListener implements View.OnClickListener {
        private int position;
        
        public EmojiOnClickListener(int position) {
            this.position = position;
        }
        
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // No AdapterView is passed; position is the global index and type fills the id
                // argument, so receivers tell emoji sets apart by that value.
                mItemClickListener.onItemClick(null, v, position, type);
            }
        }
    }
    
    private static final int TYPE_STRO_EMOJI = 2448;
    private static final int TYPE_CLOR_EMOJI = 2449;
    private static final int TYPE_EMOJI = 2450;
    
}
