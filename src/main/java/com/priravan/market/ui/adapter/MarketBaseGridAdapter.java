/*
 * Abstract base adapter for a paged icon grid that shows data rows plus banner entries, with a
 * load-more or end footer at the bottom. Rows enter only through appendData, which drops filtered
 * items and items a subclass marks as duplicates. setData and setBannerData replace content on the
 * UI thread and recompute whether more pages exist. onLoadMore fetches the next page through the
 * subclass's getMoreData, starting at the raw count the server has returned so far. After a failed
 * fetch it blocks further loading and shows a manual refresh button until clickRefresh unblocks
 * it. Top-app banner holders get a 2-second count-up animation, kept per banner id.
 */
package com.priravan.market.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.async.UIBackgroundTask;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.MarqueeItem;
import com.priravan.common.ui.widget.SectionGridView;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncContentLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.VideoControlManager;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.db.TableDeleteBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BannerTopAppHolder;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.holder.IconItemHolder;
import com.priravan.market.ui.widget.CustomValueAnimator;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网格布局图标列表适配器基类。 MarketBaseGridAdapter
 *
 * 提供的支持和约束： 1. GridView是通过setListView寄居到本适配器的。 2. 提供数据位置加入策略的统一接口。
 * 3. 提供点加载更多接口。
 *
 */
public abstract class MarketBaseGridAdapter<Data> extends ImageListAdapter
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Rows shown by the adapter; getData returns this live list, and it is changed only by addItem
     * and by the clear in handleSetDataInner.
     */
    protected List<Data> mItems;

	/**
	 * True when the last load returned a full increment, and also forced true after a failed load
	 * so the footer with the refresh button stays in the grid.
	 */
	private volatile boolean mHasMore;

	/**
	 * Set by blockLoadMore, including after a failed load, and cleared by unblockLoadMore or
	 * clickRefresh; readyForLoadMore returns its negation.
	 */
	private volatile boolean mBlockLoadMore;

	private View mEndView;

	/**
	 * Load-more footer built once in getMoreView and reused; the refresh and spinner fields below
	 * point into it.
	 */
	private View mMoreView;

	private RelativeLayout mLayoutRefresh; // 包裹点读取后出现

	private Button mBtnRefresh; // 点加载图标

	private RelativeLayout mSpinnerBg; // 包裹点加载后出现变化的加载图标

	/**
	 * Animator found or created by the most recent setMapHolder call; only setMapHolder reads it.
	 */
	private CustomValueAnimator mValueAnimator = null;

    /**
     * Count-up animators keyed by banner id, so rebinding a recycled holder to the same banner
     * reuses the running animation instead of restarting it from zero; access in setMapHolder is
     * synchronized on this map.
     */
    protected HashMap<String,CustomValueAnimator> mAnimMap;

	/** 图标是否设置过角标 **/
	protected HashSet<String> mIconDecorList;

    private MarketBaseActivity mActivity;

    /**
     * Sum of the raw sizes the server returned, counted before filtering and duplicate removal, so
     * it can exceed mItems.size(); it is the start offset passed to getMoreData.
     */
    private int mLoadedCount;

    /**
     * Banner信息列表。
     */
    protected CopyOnWriteArrayList<BannerInfo> mBannerList;

	/**
	 * 构造器。 传入的数据会经过过滤和排重后加入本适配器的数据列表。
	 *
	 * @param activity
	 *            用于调用inflate。
	 * @param data
	 *            数据列表，初始可以为null。
	 * @param gridview
	 *            GridView，初始可以为null，同时绑定onItemClick事件。
	 * @param bindItemClickListener
	 *            是否绑定onItemClick事件。
	 */
    public MarketBaseGridAdapter(MarketBaseActivity activity, List<? extends Data> data,
            GridView gridview, boolean bindItemClickListener) {
		super(activity);
		this.mActivity = activity;

        mItems = new ArrayList<Data>();
		mAnimMap = new HashMap<String,CustomValueAnimator>();
		mIconDecorList = new HashSet<String>();
		mHasMore = true;

		// The raw list size decides hasMore here, not the number of rows actually added; e.g. with
		// an increment of 20, a 12-item list sets hasMore false, while a 20-item list sets it true
		// even if duplicates are dropped.
		if (data != null) {
            appendData(data);

            mLoadedCount = data.size();
            if (mLoadedCount < getIncrement()) {
                mHasMore = false;
            } else {
                mHasMore = true;
            }
        }

		if (gridview != null) {
            setListView(gridview);

            if (bindItemClickListener) {
                gridview.setOnItemClickListener(this);
                gridview.setOnItemLongClickListener(this);
            }
        }

        getMoreView(0, null, null);
	}

    /**
     * 同上面的构造器其他参数都一样， 只是参数bindItemClickListener缺省为true。
     * 
     * @param activity
     * @param data
     * @param gridview
     */
    public MarketBaseGridAdapter(MarketBaseActivity activity, List<? extends Data> data,
            GridView gridview) {
        this(activity, data, gridview, true);
    }

    /**
     * The banners are appended after the initial rows, so their end-of-list positions are computed
     * against the item count the main constructor produced.
     */
    public MarketBaseGridAdapter(MarketBaseActivity activity, List<? extends Data> data,
            List<BannerInfo> bannerList, GridView gridview) {
        this(activity, data, gridview, true);
        if (bannerList != null) {
            appendBannerData(bannerList);
        }
    }

    protected MarketBaseActivity getActivity() {
        return mActivity;
    }

    protected List<Data> getData() {
        return mItems;
    }

    protected DownloadManager getDownloadManager() {
        return DownloadManager.getInstance(mActivity);
    }

    protected AppManager getAppManager() {
        return AppManager.getInstance(mActivity);
    }

    protected SettingsManager getSettingsManager() {
        return SettingsManager.getInstance(mActivity);
    }

    public TableDeleteBanner getDeletedBannerTalbe() {
        return TableDeleteBanner.getInstance(mActivity);
    }

    protected void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    @Override
	public void setListView(AbsListView lv) {
		super.setListView(lv);
		if (lv instanceof MarketListView) {
		}
	}

	/**
	 * Binds a top-app banner to its holder and animates the displayed count from 0 to getNum over
	 * 2000 ms; a null banner leaves the holder unbound.
	 */
	public void setMapHolder(final BannerTopAppHolder holder,
			TopAppBanner topAppBanner) {
		if (topAppBanner == null) {
			return;
		}

		synchronized (mAnimMap) {
			holder.setData(topAppBanner);
			CustomValueAnimator valueAnimator = mAnimMap.get(topAppBanner
					.getId());
			mValueAnimator = valueAnimator;
			if (valueAnimator == null) {
				mValueAnimator = CustomValueAnimator.ofInt(0,
						(int) topAppBanner.getNum());
				mValueAnimator.setHolder(holder);
				mValueAnimator.setDuration(2000);

				mValueAnimator
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								if (animation instanceof CustomValueAnimator) {
									CustomValueAnimator pv = (CustomValueAnimator) animation;
									// The holder may since have been rebound to another banner;
									// looking up the animator by the holder's current banner id
									// and comparing identity makes updates from an animator that
									// no longer owns the holder do nothing.
									CustomValueAnimator evaluatorAnimation = mAnimMap
											.get(pv.getHolder().getData()
													.getId());

									if (evaluatorAnimation == animation) {
										String value = animation
												.getAnimatedValue().toString();
										// Left-pads the animated value with zeros to the digit
										// count of the final number, capped at 8; e.g. final 12345
										// and current 37 give newLen 5, l 2, and "00037".
										int l = value.length();
										int newLen = Math
												.min(String
														.valueOf(evaluatorAnimation
																.getHolder()
																.getData()
																.getNum())
														.length(), 8);

										String personNum = "";
										StringBuilder init = new StringBuilder();
										if (newLen > 8) {
											personNum = "99999999";
										} else {
											for (int i = 0; i < newLen - l; i++) {
												init.append("0");
											}
											personNum = init.append(value)
													.toString();
										}

										// On the last frame the exact final number is shown
										// without padding.
										if (animation.getAnimatedFraction() >= 1.0f) {

											evaluatorAnimation
													.getHolder()
													.setPersonNum(""
															+ evaluatorAnimation
																	.getHolder()
																	.getData()
																	.getNum());
										} else {
											evaluatorAnimation.getHolder()
													.setPersonNum(personNum);
										}
									}
								}
							}
						});
				mAnimMap.put(topAppBanner.getId(), mValueAnimator);

				mValueAnimator.start();
			} else {
				// Existing animator: point it at the new holder so later frames draw into it; if
				// it has already finished no more frames will come, so the final number is written
				// directly.
				valueAnimator.setHolder(holder);
				if(!mValueAnimator.isRunning()){
					mValueAnimator.getHolder().setPersonNum(""+topAppBanner.getNum());
				}
			}
		}
	}

	@Override
	public Object getItem(int position) {
        // Positions outside the rows return null, which getItemView uses to return convertView
        // untouched.
        if (position < 0 || position >= mItems.size()) {
            return null;
        } else {
            return mItems.get(position);
        }
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean hasMore() {
		return mHasMore;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		// 没有对应的数据时，直接返回convertView。
		Object obj = getItem(position);
		// convertView itself may be null here, so callers can get null back for positions with no
		// row.
		if (obj == null) {
			return convertView;
		}

		return super.getItemView(position, convertView, parent);
	}

	/**
	 * 刷新当前显示的各项的Gif状态。
	 */
	@Override
	public void refreshGifState() {
		try {
			// Only displayed items that are BaseHolder instances are refreshed; an
			// IndexOutOfBoundsException during the walk is logged and ends the walk early.
			List<ImageItem> items = getDisplayedItems();
			for (int i = 0; i < items.size(); i++) {
				ImageItem item = items.get(i);
				if (item instanceof BaseHolder) {
					((BaseHolder) item).refreshGifState();
				}
			}
		} catch (IndexOutOfBoundsException e) {
			LogUtils.e(e);
		}
	}

	/**
	 * 禁止加载更多，直到显式调用unblockLoadMore。 缺省为允许加载更多。
	 */
	public void blockLoadMore() {
		mBlockLoadMore = true;
	}

	/**
	 * 恢复加载更多
	 */
	public void unblockLoadMore() {
		mBlockLoadMore = false;
	}

	public void refreshAll() {
        getActivity().refreshAdapterViewSafe(this);
    }

    /**
     * 添加一项数据。 结合重写isItemDuplicate()控制数据行的唯一性。
     * 
     * @param data
     * @return
     */
	private boolean addItem(Data data) {
		// Linear scan over every existing row, so appending m items to n rows costs up to n*m
		// isItemDuplicate calls; the first of two duplicates is kept. With the default
		// isItemDuplicate every item is added.
		boolean result = false;

        int pos = 0;
        boolean isDuplicate = false;
        while (pos < mItems.size()) {
            if (isItemDuplicate(data, mItems.get(pos))) {
                isDuplicate = true;
                break;
            }
            pos++;
        }

        if (!isDuplicate) {
            result = mItems.add(data);
		}
		return result;
	}

	/**
     * 添加一些Banner数据到Adapter，并根据当前数据量调整Banner的位置。
     * 
     * @param bannerList Banner数据。
     */
	protected void appendBannerData(List<BannerInfo> bannerList) {
        // Null or empty input returns before the banner list is created or touched.
        if (bannerList == null || bannerList.size() <= 0) {
            return;
        }

        if (mBannerList == null) {
            mBannerList = new CopyOnWriteArrayList<BannerInfo>();
        }

        // New banners are appended to those already held, then banners recorded as deleted are
        // removed from the whole list, so an earlier banner can also disappear here.
        mBannerList.addAll(bannerList);
        // 将Banner列表项根据数据库存储过滤。
        AppManager appmgr = getAppManager();
        appmgr.removeAllDeletedBannerByList(mBannerList);
        if (mBannerList.size() <= 0) {
            return;
        }

        // 根据mBannerList设置Banner的位置。
        // 具体地说，需要设置mBannerList中每一个Banner，让他们按照从大到小排列，且从最后一个数据项向前填充。
        // 这里一定是按照将其追加到当前Data的尾部考虑。
        int cnt = mItems.size() + mBannerList.size();
        int pos = cnt - 1;
        BannerInfo banner;
        for (int i = mBannerList.size() - 1; i >= 0; i--) {
            banner = mBannerList.get(i);
            if (banner == null) {
                continue;
            }
            if (banner.getPosition() >= cnt) {
                banner.setPosition(pos--);
            }
        }
    }

	/**
	 * 添加一个数据列表。 追加后将保证原列表内和新传入数据列表中的数据在加入时独立。
	 *
	 * @param data
	 * @return 返回操作成功加入的数据数量
	 */
	protected int appendData(List<? extends Data> data) {
		if (data == null) {
			return 0;
		}

        int sum = 0;

        // Iterates over a copy, so the loop is unaffected if the caller's list or mItems changes
        // while items are added.
        data = new ArrayList<Data>(data);
        for (Data obj : data) {
            // Filtered items are skipped before the duplicate scan; the returned sum counts only
            // rows actually added.
            if (!filterItem(obj)) {
                if (addItem(obj)) {
                    sum++;
				}
			}
		}

        return sum;
	}

	/**
	 * 设置数据到 适配器。
	 * <p>
	 * 特别地，此方法会请求刷新UI。
	 *
	 * @param data
	 *            数据列表，为null时清空既有数据。
	 */
	public final void setData(final List<? extends Data> data) {
        // 不管在哪个线程都必须让setDataInner在UI线程中执行。
        if (mActivity.getUIThreadId() == android.os.Process.myTid()) {
            // Off the UI thread the update is posted and runs later, so the caller cannot read the
            // new rows right after this returns.
            setDataInner(data);
        } else {
            mActivity.post(new Runnable() {

                @Override
                public void run() {
                    setDataInner(data);
                }
            });
        }
    }

    /**
     * Rows are replaced first, then the onSetData hook runs, then the view is refreshed, so the
     * hook already sees the new rows.
     */
    private void setDataInner(List<? extends Data> data) {
        handleSetDataInner(data);
        onSetData();

        // 请求父类刷新UI。
        getActivity().refreshAdapterViewSafe(this);
    }

    private void handleSetDataInner(List<? extends Data> data) {
        mCanScrollUp = false;

        // When the caller passes mItems itself, clearing would also empty the source, so the rows
        // are kept and only the load-more state is recomputed.
        if (mItems != data) {
            // A null list leaves the adapter empty, because appendData(null) adds nothing.
            mItems.clear();
            appendData(data);
		}

        handleLoadMore(data);
    }

    /**
     * 处理加载更多相关事务。
     *
     * @param data
     */
    protected void handleLoadMore(List<? extends Data> data) {
        if (data != null) {
            // The raw size again decides hasMore; e.g. with an increment of 20, 19 rows or a null
            // list give false and 20 rows give true.
            mLoadedCount = data.size();
        } else {
            mLoadedCount = 0;
        }

        // 加载的数量不足一次的增量时，认为没有更多数据。
        if (mLoadedCount < getIncrement()) {
            mHasMore = false;
        } else {
            mHasMore = true;
        }
    }

    /**
     * 此方法类似于{@link #setData(List)}，只是它设置Banner类型数据。
     * <p>
     * 特别地，此方法会请求刷新UI。
     *
     * @param bannerList 要设置的Banner数据列表。为null时不改变既有Banner数据。
     */
    public final void setBannerData(final List<BannerInfo> bannerList) {
        // 不管在哪个线程都必须让setBannerDataInner在UI线程中执行。
        if (mActivity.getUIThreadId() == android.os.Process.myTid()) {
            setBannerDataInner(bannerList);
        } else {
            mActivity.post(new Runnable() {

                @Override
                public void run() {
                    setBannerDataInner(bannerList);
                }
            });
        }
    }

    private void setBannerDataInner(List<BannerInfo> data) {
        handleSetBannerDataInner(data);
        onSetData();

        // 请求父类刷新UI。
        getActivity().refreshAdapterViewSafe(this);
    }

    private void handleSetBannerDataInner(List<BannerInfo> bannerList) {
        // A null list keeps the current banners; passing the held list itself is skipped so clear
        // does not empty the source. Otherwise banners are cleared and re-placed against the
        // current row count.
        if (bannerList != null && mBannerList != bannerList) {
            if (mBannerList != null) {
                mBannerList.clear();
            }
            appendBannerData(bannerList);
        }

        // In try-fresh mode, hasMore follows whether banners arrived; in setData(data, bannerList)
        // this runs after handleLoadMore and so overrides its result.
        if (onlyInTryFresh()) {
            if (bannerList == null || bannerList.size() <= 0) {
                // 只有Banner数据时，空数据就是没有更多数据了。
                mHasMore = false;
            } else {
                mHasMore = true;
            }
        }
    }

    /**
     * 类似于{@link #setBannerData(List)}，只是兼顾2种数据。
     * <p>
     * 特别地，此方法会请求刷新UI。
     *
     * @param data
     *            要设置的数据列表，为null时清空既有数据。
     * @param bannerList banner数据。
     */
    public final void setData(final List<? extends Data> data, List<BannerInfo> bannerList) {
        // 不管在哪个线程都必须让setDataInner在UI线程中执行。
        if (mActivity.getUIThreadId() == android.os.Process.myTid()) {
            setDataInner(data, bannerList);
        } else {
            mActivity.post(new Runnable() {

                @Override
                public void run() {
                    setDataInner(data, bannerList);
                }
            });
        }
    }

    /**
     * Rows are set before banners so banner positions are computed against the new row count.
     */
    private void setDataInner(List<? extends Data> data, List<BannerInfo> bannerList) {
        handleSetDataInner(data);
        handleSetBannerDataInner(bannerList);
        onSetData();

        // 请求父类刷新UI。
        getActivity().refreshAdapterViewSafe(this);
    }

    /**
     * 在{@link #setData(List)}和{@link #setBannerData(List)}完成后调用。
     * <p>
     * 此方法在UI线程调用。
     */
    protected void onSetData() {
    }

    /**
     * 检查一个给定数据是否需要过滤掉。过滤的数据不加入Data集合。
     * <p>
     * 缺省时，没有任何数据需要过滤。用户应该根据业务数据覆盖该实现。
     *
     * @param obj
     *            被检查的数据。
     * @return 对于不需要出现到结果列表中的数据，应该返回true；否则返回false。
     */
    protected boolean filterItem(Data obj) {
        return false;
    }

    /**
     * 判断表示2行数据是否是“相同”。
     * 相同的数据行，只会有一行被加入实际到结果数据列表中。
     * 例如，如果业务数据的itemId可以区分不同的行，则只需要判断的传入的两行数据的对应itemId是否相同即可。
     * <p>
     * 缺省时，不判断任何行数据的唯一性。
     *
     * @param newData 新数据行。
     * @param oldData 既存数据行。
     * @return 2行数据是否是“同一行”。
     */
    public boolean isItemDuplicate(Data newData, Data oldData) {
        return false;
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem convertView) {
        // 基类无需Holder。
        return null;
    }

    @Override
    protected int getContentItemViewType(int position) {
        return 3;
    }

    @Override
    protected int getItemViewTypeCount() {
        return 1;
    }

    @Override
    public void setMarquee(MarqueeItem view, boolean start) {
        IconItemHolder holder = null;
        if (view != null && view.getHolder() instanceof IconItemHolder) {
            holder = (IconItemHolder) view.getHolder();
        }
        // Layout requests from the icon holder are blocked while the marquee toggles, so that
        // starting or stopping it does not re-lay out the row. Holders that are not IconItemHolder
        // still get the marquee change.
        if (holder != null) {
            holder.blockLayoutRequest();
        }
        super.setMarquee(view, start);
        if (holder != null) {
            holder.unblockLayoutRequest();
        }
    }

    /**
     * 未被blockLoadMore禁止时才可以加载更多。
     */
    @Override
    protected boolean readyForLoadMore(int firstVisibleItem, int visibleItemCount) {
        // Visible positions are ignored; only the block flag decides.
        return !mBlockLoadMore;
    }

    /**
     * 子类需要根据服务端类型来实现。
     *
     * @param data
     * @param bannerData
     * @param start
     * @param incrementCount
     * @return
     */
    protected abstract int getMoreData(List<Data> data, List<BannerInfo> bannerData, int start,
            int incrementCount);

    /**
     * 此方法返回此Activity是否只能使用服务的的Try..Fresh..模式协议类。
     * 一旦本函数返回true，将定制对setBannerData方法，对Banner数据加以特别处理。
     * 
     * @return 默认返回false，表示可以使用多种模式。
     */
    protected boolean onlyInTryFresh() {
        return false;
    }

    /**
     * 获取服务端返回数据量。
     *
     * @param data
     * @param bannerData
     * @return
     */
    protected int getResponseSize(List<Data> data, List<BannerInfo> bannerData) {
        // Only data rows are counted. onLoadMore appends anything only when this is positive, so
        // banners that arrive with no rows are dropped unless a subclass counts them here.
        int size = 0;

        if (data != null) {
            size = data.size();
        }

        return size;
    }

    protected int getLoadedCount() {
        return mLoadedCount;
    }

	/**
	 * 子类可以根据服务端错误定义规则覆盖。 默认在非服务端错误时返回true。
	 *
	 * @param cnt
	 * @return
	 */
	protected boolean isMoreLoaded(int cnt) {
		return !JSONProtocol.isServerError(cnt);
	}

	@Override
	public View getMoreView(int firstVisibleItem, View convertView, ViewGroup parent) {
        // rowCount is the column count of a SectionGridView, otherwise 0. The footer goes at index
        // getCount() minus columns minus bottom overlays; e.g. 23, 4 columns and 1 overlay put the
        // footer at 18 and hidden cells at 19 to 21, and return null elsewhere.
        int rowCount = 0;
        if (mAbsListView != null && mAbsListView instanceof SectionGridView) {
            rowCount = ((SectionGridView) mAbsListView).getNumColumns();
        }

		int bottomOverlayCount = getBottomOverlayCount();

        if (firstVisibleItem == getCount() - rowCount - bottomOverlayCount) {
            if (mMoreView == null) {
                // 显示手动刷新按钮
                View view = getActivity().inflate(R.layout.list_load_more);

                mLayoutRefresh = (RelativeLayout) view.findViewById(R.id.layout_refresh);

                int left = getActivity().getDimensionPixel(R.dimen.list_icon_padding_right);
                int top = getActivity().dip2px(7);
                mLayoutRefresh.setPadding(left, top, left, top);

                mBtnRefresh = (Button) view.findViewById(R.id.btn_refresh);

                RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) mBtnRefresh.getLayoutParams();
                btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                mBtnRefresh.setLayoutParams(btnParams);

                mBtnRefresh.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        clickRefresh();
                    }
                });

                // 添加加载动画
                MarketImageView marketImageView = new MarketImageView(getActivity());
                marketImageView.setImageDrawable(getActivity().getThemeDrawable(R.drawable.splash_loading));

                mSpinnerBg = (RelativeLayout) view.findViewById(R.id.relative_spinner_bg);
                TextView textLoading = (TextView) view.findViewById(R.id.txt_loading);

                RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                spinnerParams.addRule(RelativeLayout.RIGHT_OF, textLoading.getId());
                mSpinnerBg.addView(marketImageView, spinnerParams);

                // Footer width comes from the parent's measured width, so this branch needs a
                // non-null parent.
                view.setLayoutParams(new AbsListView.LayoutParams(
                        parent.getMeasuredWidth(), mActivity.getDimensionPixel(R.dimen.list_to_end_height)));

                mMoreView = view;
            }
            return mMoreView;
        } else if ((firstVisibleItem > getCount() - rowCount - bottomOverlayCount && firstVisibleItem < getCount()
                - bottomOverlayCount)) {
            // Hidden cells fill the rest of the footer row.
            View view = new View(mActivity);
            view.setVisibility(View.GONE);
            // 确保不为0.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, mActivity
                    .getDimensionPixel(R.dimen.list_to_end_height)));
            return view;
        } else {
            return null;
        }
    }

	@Override
	public View getEndView(int firstVisibleItem, View convertView, ViewGroup parent) {
        int rowCount = 0;
        if (mAbsListView != null && mAbsListView instanceof SectionGridView) {
            rowCount = ((SectionGridView) mAbsListView).getNumColumns();
        }
		int bottomOverlayCount = getBottomOverlayCount();

		View view;
        if (firstVisibleItem == getCount() - rowCount - bottomOverlayCount) {
            // Same slot rules as getMoreView; the end view is inflated once and cached.
            view = mEndView;
            if (view == null) {
                // 在最后一项，显示到尾。
                view = mActivity.inflate(R.layout.list_to_end);
                view.setLayoutParams(new AbsListView.LayoutParams(
                        parent.getMeasuredWidth(), mActivity.getDimensionPixel(R.dimen.list_to_end_height)));
                mEndView = view;
            }
        } else if ((firstVisibleItem > getCount() - rowCount - bottomOverlayCount && firstVisibleItem < getCount()
                - bottomOverlayCount)) {
            view = new View(mActivity);
            view.setVisibility(View.GONE);
            // 确保不为0
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, mActivity
                    .getDimensionPixel(R.dimen.list_to_end_height)));
        } else {
            view = null;
        }

        return view;
    }

    @Override
    protected int onLoadMore(int start, int incrementCount) {
        LogUtils.d("Req " + mLoadedCount + " + " + incrementCount);

        // Filled by the subclass through getMoreData; the vector is pre-sized to the requested
        // increment.
        Vector<Data> retData = new Vector<Data>(incrementCount);
        Vector<BannerInfo> retBanner = new Vector<BannerInfo>();

        // The start offset is the raw count returned so far, not mItems.size(), so paging advances
        // by what the server sent even when rows were filtered.
        int ec = getMoreData(retData, retBanner, getLoadedCount(), incrementCount);

        int gotCount = getResponseSize(retData, retBanner);

        int cnt = 0;
        // With nothing returned, neither rows, banners nor mLoadedCount change; rows are appended
        // before banners so banner placement counts the new rows.
        if (gotCount > 0) {
            mLoadedCount += gotCount;
            // 这里先appendData再appendBannerData，所以appendBannerData需要根据现有Data的大小来确定Banner的摆放逻辑。
            cnt = appendData(retData);
            appendBannerData(retBanner);
        }

        LogUtils.d("Rsp " + gotCount + ", Cnt " + mItems.size());

        // A short page ends paging; e.g. requesting 20 and getting 15 sets hasMore false.
        if (gotCount < incrementCount) {
            mHasMore = false;
        } else {
            mHasMore = true;
        }

        // A failed load overrides that result: hasMore stays true so the footer remains, automatic
        // loading is blocked, and the footer switch to the refresh button is posted to the UI
        // thread. The return value counts rows actually added.
        if (!isMoreLoaded(ec)) {
            // 加载出错时锁定loadmore，并显示手动刷新按钮。
            blockLoadMore();
            mHasMore = true;

            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    if (mLayoutRefresh != null) {
                        mLayoutRefresh.setVisibility(View.VISIBLE);
                    }
                    if (mSpinnerBg != null) {
                        mSpinnerBg.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        return cnt;
    }

    /**
     * 启动一个操作，该操作实际执行的时间不确定，执行完成后，UI线程执行（如更新界面）UI部分。
     * <p>
     * 特别地，loadRunnable执行一定不锁定UI线程。
     *
     * @param loadRunnable 需要执行并传递数据到UI部分的Runnable。
     * @param refreshUIRunnable 更新UI的Runnable。
     */
    @Override
    protected void loadAndShow(final Runnable loadRunnable, final Runnable refreshUIRunnable) {
        // The load runs at background thread priority on the shared loader; refreshUIRunnable runs
        // in onPostExecute after it completes.
        AsyncContentLoader.getInstance().addTask(
                new UIBackgroundTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground() {
                        // 将本线程设为后台优先级。
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        loadRunnable.run();

                        return null;
                    }

                    protected void onProgressUpdate(Void... values) {
                        // 无需进度更新。
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        refreshUIRunnable.run();
                    };

                    @Override
                    protected boolean match(Object... params) {
                        return false;
                    }
                });
    }

    /**
     * 点击刷新时， 适配器相关更改。
     */
    protected void clickRefresh() {
        // These fields are set only when getMoreView builds the footer, which also owns the button
        // that calls this; unblocking makes readyForLoadMore return true again.
        mLayoutRefresh.setVisibility(View.INVISIBLE);
        mSpinnerBg.setVisibility(View.VISIBLE);
        unblockLoadMore();
    }

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// After each data change, while the refresh row is visible, the themed button background
		// is applied again; mLayoutRefresh is set in the same block as mBtnRefresh.
		if (mBtnRefresh != null && mLayoutRefresh.getVisibility() == View.VISIBLE) {
			mBtnRefresh.setBackgroundDrawable(mActivity
					.getThemeDrawable(R.drawable.ic_btn_download));
		}

	}

    /**
     * 根据Id设置对应列表项图标的角标。
     *
     * @param id 角标的id。
     */
    public void setDecorId(String id) {
        // Empty ids are ignored and a set stores each id once; both access paths synchronize on
        // the set.
        if (!StringUtils.isEmpty(id) && mIconDecorList != null) {
            synchronized (mIconDecorList) {
                mIconDecorList.add(id);
            }
        }
    }

    /**
     * 是否设置了其角标。
     *
     * @param id
     * @return
     */
    public boolean isContainsDecorId(String id) {
        if (!StringUtils.isEmpty(id) && mIconDecorList != null) {
            synchronized (mIconDecorList) {
                return mIconDecorList.contains(id);
            }
        } else {
            return false;
        }
    }

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void cancelLoadImage(ImageItem holder) {
        super.cancelLoadImage(holder);
        // The holder is also passed to VideoControlManager after the base cancellation.
        VideoControlManager.cancelLoadImage(mActivity, this, holder);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // The scroll state is also forwarded to VideoControlManager after the base handling.
        VideoControlManager.onScrollStateChanged(mActivity, this, scrollState);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long clicks unconsumed, so other handlers still receive them.
        return false;
    }
}
