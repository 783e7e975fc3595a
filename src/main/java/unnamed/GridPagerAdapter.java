/*
 * Splits an array of drawables into pages of columns times rows cells for a ViewPager. Each page
 * is a PageGridView whose PageItemAdapter maps its cells to absolute indices in the array, and
 * page adapters are kept in pageAdapters by page index. The style value picks the layout of the
 * grid and its images. A tap on a cell reaches the listener set through setOnItemClickListener,
 * with the absolute index as position and the style value as id.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * 分页适配器
 */
public class GridPagerAdapter extends PagerAdapter {
private Context context;
private Drawable[] drawables;
private int columns, rows, styleId;
private SparseArray<PageItemAdapter> pageAdapters;
private AdapterView.OnItemClickListener itemClickListener;
public GridPagerAdapter(Context context, Drawable[] objects, int columns, int rows, int from, int to,
                        int resource) {
    this.context = context;
    this.drawables = objects;
    this.columns = columns;
    this.rows = rows;
    styleId = resource;
    // getCount reads drawables, columns and rows, so those must be assigned before this line.
    pageAdapters = new SparseArray<PageItemAdapter>(getCount());
}

@Override
public int getCount() {
    // Page count is the ceiling of drawables over page size: 10 drawables at 3 columns by 2 rows
    // gives 6 per page and 2 pages. Columns or rows of zero make this divide by zero and throw
    // ArithmeticException.
    int count = drawables.length % getPageSize() == 0 ? drawables.length / getPageSize() : drawables.length
            / getPageSize() + 1;
    return count;
}

@Override
public boolean isViewFromObject(View view, Object object) {
    return view == object;
}

@Override
public Object instantiateItem(ViewGroup container, int position) {
    // No view is passed for reuse here, so every call builds a new grid and replaces the page's
    // cached adapter.
    View view = getPageView(position, null, null);
    container.addView(view);
    return view;
}

@Override
public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
}

public View getPageView(final int position, View convertView, ViewGroup parent) {
    PageGridView gridView = null;
    if (convertView == null) {
        gridView = new PageGridView(context);
        gridView.setNumColumns(columns);
        applyGridLayout(gridView, this.styleId);
        PageItemAdapter mAdapter = new PageItemAdapter(position);
        pageAdapters.put(position, mAdapter);
    } else {
        gridView = (PageGridView) convertView;
    }
    gridView.setAdapter(pageAdapters.get(position));
    return gridView;
}

/**
 * 设置gridview的布局属性
 *
 * @param gridView
 */
private void applyGridLayout(GridView gridView, int style) {
    int paddingLeft = 0;
    int paddingRight = 0;
    int paddingTop = 0;
    int spacingH = 0;
    int spacingW = 0;
    Resources r = context.getResources();
    // Styles 2448 and 2449 share one set of dimension resources and 2450 uses another; any other
    // style keeps zero padding and spacing. Right padding mirrors left, and bottom padding stays
    // zero.
    switch (style) {
        case 2448:
        case 2449:
            paddingLeft = r.getDimensionPixelSize(2131165587);
            paddingTop = r.getDimensionPixelSize(2131165588);
            spacingH = r.getDimensionPixelSize(2131165589);
            spacingW = r.getDimensionPixelSize(2131165585);
            paddingRight = paddingLeft;
            break;
        case 2450:
            paddingLeft = r.getDimensionPixelSize(2131165593);
            paddingTop = r.getDimensionPixelSize(2131165594);
            spacingH = r.getDimensionPixelSize(2131165595);
            spacingW = r.getDimensionPixelSize(2131165590);
            paddingRight = paddingLeft;
            break;
        default:
        break;
    }
    gridView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
    gridView.setVerticalSpacing(spacingH);
    gridView.setHorizontalSpacing(spacingW);

}

/**
 * 设置imageview的布局属性
 *
 * @param imageView
 * @param styleId
 */
private void applyImageLayout(ImageView imageView, int styleId) {
    int padding = 0;
    // A width of -1 is MATCH_PARENT, so each image fills its cell's width. The height comes from
    // the style and stays 0 for any other style.
    int viewWidth = -1;
    int viewHeight = 0;
    Resources r = context.getResources();
    switch (styleId) {
        case 2448:
        case 2449:
            viewHeight = r.getDimensionPixelSize(2131165586);
            break;
        case 2450:
            padding = r.getDimensionPixelSize(2131165592);
            viewHeight = r.getDimensionPixelSize(2131165591);
            break;
        default:
            break;
    }
    imageView.setPadding(padding, padding, padding, padding);
    AbsListView.LayoutParams params = new AbsListView.LayoutParams(viewWidth, viewHeight);
    imageView.setLayoutParams(params);
    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

}

private int getPageSize() {
    return columns * rows;
}

class PageItemAdapter extends BaseAdapter {

    private int pageIndex;

    public PageItemAdapter(int index) {
        pageIndex = index;
    }

    @Override
    public int getCount() {
        // Pages before the last are full and the last holds the remainder. With 10 drawables and 6
        // per page, page 1 shows 10 - 6 * 1 = 4 cells.
        int total = GridPagerAdapter.this.getCount() - 1;
        return pageIndex < total ? getPageSize() : drawables.length - getPageSize() * total;
    }

    @Override
    public Object getItem(int position) {
        return getItemId(position);
    }

    @Override
    public long getItemId(int position) {
        // Absolute index in drawables: with 6 per page, page 1, cell 2 gives 6 * 1 + 2 = 8.
        // getItem returns this same value.
        return getPageSize() * pageIndex + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        if (convertView == null) {
            imageView = new ImageView(context);
            applyImageLayout(imageView, styleId);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageDrawable(drawables[(int) getItemId(position)]);
        // A fresh listener is set on each bind, so a recycled image reports the index of the cell
        // it now shows, with a null parent view.
        imageView.setOnClickListener(new PageItemClickListener((int) getItemId(position)));
        imageView.setBackgroundResource(2131230951);
        return imageView;
    }
}

class PageGridView extends GridView {

    public PageGridView(Context context) {
        super(context);
    }

    /**
     * 设置不滚动
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with an AT_MOST height this large lets the grid take the full height of all
        // its rows instead of scrolling. The value is shifted down because a measure spec keeps
        // its mode in the top two bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}

public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
    itemClickListener = l;
}

class PageItemClickListener implements View.OnClickListener {
    private int position;

    public PageItemClickListener(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(null, v, position, styleId);
        }
    }
}

}
