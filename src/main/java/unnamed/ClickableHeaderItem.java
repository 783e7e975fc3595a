/*
 * Builds a vertical item of a clickable header row, a one-pixel divider and optional content
 * supplied by subclasses. buildLayout must be called before the views exist. Until then
 * getRootView returns null and the text and check setters do nothing. The header holds a left
 * action label, a right check label hidden by default, and a single-line title between them. Taps
 * on the header call onHeaderClick, which does nothing here and is meant to be overridden.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

/**
 * 一个响应点击的头部容器条目
 *
 * @param <Data>
 */
public class ClickableHeaderItem<Data> extends BaseItem<Data> implements View.OnClickListener, ItemView {

	private LinearLayout rootLayout = null;

	private View headerRow;

	private TextView actionView;

	private TextView titleView;

	private TextView checkView;


	/**
	 * The list passed to the constructor, kept for subclasses to build content from.
	 */
	protected List<AppInfo> items;

	/**
	 * @param activity
	 * @param data
	 * @param items
	 *            接收到的数据集合
	 * @param host
	 */
	public ClickableHeaderItem(MarketBaseActivity activity, Data data, List<AppInfo> items, AdapterHost host) {
		super(activity, data, host);
		this.items = items;
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

	public View getActionView() {
		return actionView;
	}

	/**
	 * 设置头部左侧显示的文字
	 * 
	 * @param text
	 *            为String类型
	 */
	public void setActionText(String text) {
		if (null != actionView) {
			actionView.setText(text);
		}
	}

	/**
	 * 设置标题名称
	 * 
	 * @param text
	 *            为String类型
	 */
	public void setTitleText(String text) {
		if (null != titleView) {
			titleView.setText(text);
		}
	}

	/**
	 * 设置右侧编辑文字是否显示，同时设置头部是否可点击
	 * 
	 * @param checked
	 *            为boolean类型
	 */
	public void setChecked(boolean checked) {
		if (null != checkView) {
			// INVISIBLE rather than GONE keeps the check label's space, so the title's width does
			// not change. Disabling the header when unchecked stops taps from reaching onClick.
			checkView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
			headerRow.setEnabled(checked);
		}
	}

	@Override
	public void onShow() {
	}

	@Override
	public void initViews() {

	}

	/**
	 * 创建布局：头部、分隔线和内容
	 */
	public void buildLayout() {
		// LinearLayout布局设置
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// 创建头部布局
		headerRow = createHeaderRow();
		if (null != headerRow) {
			// The header is a fixed 40dp tall.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActivity6().dpToPx(40));
			rootLayout.addView(headerRow, params);
		}
		// 添加分隔线
		addDivider();
		// 创建子布局，内容
		View content = createContent();
		if (null != content) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rootLayout.addView(content, params);
		}
	}

	/**
	 * 创建头部布局
	 */
	private View createHeaderRow() {
		RelativeLayout layout = new RelativeLayout(activity);
		layout.setBackgroundDrawable(activity.getThemeDrawable(2131230905));

		// 添加左侧的文本
		actionView = new TextView(activity);
		// Ids 1 and 2 are set before the title's RIGHT_OF and LEFT_OF rules read them, which
		// places the title between the two labels.
		actionView.setId(0x0001);
		actionView.setGravity(Gravity.CENTER);
		actionView.setPadding(activity.dpToPx(3), 0, activity.dpToPx(3), 0);
		actionView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
				getActivity6().getThemeDimenPixelSize(2131165647));
		actionView.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activity.dpToPx(46),
				getActivity6().getThemeDimenPixelSize(2131166101));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = activity.dpToPx(2);
		layout.addView(actionView, params);

		// 编辑文本设置
		checkView = new TextView(activity);
		checkView.setId(0x0002);
		checkView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
				activity.getThemeDimenPixelSize(2131165648));
		checkView.setTextColor(activity.getThemeColor(2131099848));
		checkView.setText(2131559609);
		// Hidden until setChecked(true).
		checkView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams paramsCheck = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsCheck.rightMargin = activity.dpToPx(12);
		paramsCheck.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsCheck.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(checkView, paramsCheck);

		// 标题设置
		titleView = new TextView(activity);
		titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
				activity.getThemeDimenPixelSize(2131165647));
		titleView.setTextColor(activity.getThemeColor(2131099859));
		// Long titles stay on one line and end in an ellipsis before the check label.
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsTitle.addRule(RelativeLayout.RIGHT_OF, actionView.getId());
		paramsTitle.addRule(RelativeLayout.LEFT_OF, checkView.getId());
		paramsTitle.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(titleView, paramsTitle);

		// The whole header row is the tap target.
		layout.setOnClickListener(this);

		return layout;
	}

	/**
	 * 添加分隔线
	 */
	private void addDivider() {
		View view = new View(activity);
		view.setBackgroundResource(2131231199);
		// The divider is one pixel high, not one dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		rootLayout.addView(view, params);
	}

	/**
	 * 子类提供头部下方的内容
	 */
	public View createContent() {
		// Returning null adds nothing below the divider.
		return null;
	}

	public void onHeaderClick() {
	}

	@Override
	public void onClick(View v) {
		onHeaderClick();
	}

}
