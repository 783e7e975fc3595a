/*
 * A row for a local APK file with a text block on the left, a state icon button, and a bottom
 * panel with two buttons. The views come from layout lookups in createLeftView and
 * createBottomView, and the setters skip any view that is missing. A tap on the action view goes
 * to the expand ClickListener; the bottom buttons go to ItemActionListener with index 0 for left
 * and 1 for right. The state icon shows one of two drawables for states 11 and 12. The icon loads
 * from a cache keyed by the path hash plus the file's modification time, or else from the APK
 * file.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 安装包条目项
 */
public class LocalApkItem extends AppItemHolder<LocalApkInfo> implements View.OnClickListener {

	/**
	 * 标题显示
	 */
	public TextView titleView;
	/**
	 * 标签显示
	 */
	private TextView badgeView;
	/**
	 * 摘要显示
	 */
	private TextView summaryView;
	/**
	 * 描述显示
	 */
	private TextView subtitleView;
	/**
	 * 状态图标
	 */
	private ImageView stateIcon;
	/**
	 * Filled by createBottomView: index 0 is the left completion view and index 1 the right one.
	 * It is null until then.
	 */
	private List<View> buttonViews;

	private RelativeLayout leftButton;
	private RelativeLayout rightButton;

	private ItemActionListener actionListener;
	private ClickListener clickListener;

	/**
	 * 当前状态
	 */

	protected int currentState = -1;

	/**
	 * 条目响应接口
	 */
	public interface ItemActionListener {
		void onAction(int index, LocalApkItem apkItem);
	}

	public LocalApkItem(MarketBaseActivity context, AdapterHost host, LocalApkInfo data) {
		super(context, host, data);
	}

	public void setActionListener(ItemActionListener listener) {
		actionListener = listener;
	}

	@Override
	public void setExpandListener(ClickListener listener) {
		clickListener = listener;
	}

	@Override
	public Object getPrimaryKey() {
		// The APK path, a String, identifies this row's data.
		return getData3().getApkPath();
	}

	@Override
	public Object getSecondaryKey() {
		return null;
	}

	@Override
	public String getIconUrl() {
		return null;
	}

	/**
	 * 设置条目状态显示
	 * 
	 * @param state
	 *            状态标识
	 */
	public void setState(int state) {
		// The icon is redrawn only when the state differs from the last one, e.g. 11 then 11 again
		// leaves the icon untouched.
		boolean needAnimation = currentState != state;
		currentState = state;
		updateState(state, needAnimation);
	}

	/**
	 * 设置标题文本
	 * 
	 * @param text
	 *            标题
	 */
	public void setTitle8(CharSequence text) {
		if (null != text && null != titleView) {
			beginUpdate();
			titleView.setText(text);
			endUpdate();
		}
	}

	/**
	 * 设置描述文本
	 * 
	 * @param text
	 *            描述
	 */
	public void setSubtitle(CharSequence text) {
		if (null != text && null != subtitleView) {
			beginUpdate();
			subtitleView.setText(text);
			endUpdate();
		}
	}

	/**
	 * 设置摘要文本
	 * 
	 * @param text
	 *            摘要
	 */
	public void setSummary(CharSequence text) {
		if (null != text && null != summaryView) {
			beginUpdate();
			summaryView.setText(text);
			endUpdate();
		}
	}

	/**
	 * 设置摘要显示状态
	 * 
	 * @param visibility
	 *            可见性
	 */
	public void setSummaryVisibility(int visibility) {
		if (null != summaryView) {
			beginUpdate();
			summaryView.setVisibility(visibility);
			endUpdate();
		}
	}

	/**
	 * 设置标签文本
	 * 
	 * @param text
	 *            标签
	 */
	public void setBadgeText(CharSequence text) {
		if (null != text && null != badgeView) {
			beginUpdate();
			badgeView.setText(text);
			endUpdate();
		}
	}

	/**
	 * 根据索引显示或隐藏对应的按钮
	 * 
	 * @param index
	 *            按钮索引
	 * @param visible
	 *            是否可见
	 */
	@Override
	public void setButtonVisible(int index, boolean visible) {
		// Indexes outside 0 to size minus 1 are ignored, as are missing views.
		if (index >= 0 && index < buttonViews.size()) {
			View v = buttonViews.get(index);
			if (null != v) {
				v.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		} else {
			return;
		}
	}

	/**
	 * 根据不同状态设置右侧显示图标
	 * 
	 * @param state
	 *            状态标识
	 */
	public void setStateNoAnim(int state) {
		// Always passes changed as true, so the icon is set even when the state is unchanged.
		currentState = state;
		updateState(state, true);
	}

	/**
	 * 根据不同状态设置右侧显示图标
	 * 
	 * @param state
	 *            状态标识
	 * @param changed
	 *            是否是状态改变
	 */
	protected void updateState(int state, boolean changed) {
		switch (state) {
		case 11:
			if (changed && null != stateIcon) {
				stateIcon.setBackgroundDrawable(getActivity6().getThemeDrawable(2131231093));
			}
			break;
		case 12:
			if (changed && null != stateIcon) {
				stateIcon.setBackgroundDrawable(getActivity6().getThemeDrawable(2131231094));
			}
			break;
		default:
			// An unknown state is logged and currentState is reset to -1, so a later setState with
			// 11 or 12 counts as a change.
			currentState = -1;
			Logger.e("Undefined state " + state);
			break;
		}
	}

	@Override
	public View createActionView() {
		// 父布局已按下时不再重复显示按下效果
		RelativeLayout button = new RelativeLayout(getContext3()) {
			@Override
			public void setPressed(boolean pressed) {
				// Ignores a press while the parent row is already pressed, so a row press does not
				// also highlight this button.
				if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
					return;
				}
				super.setPressed(pressed);
			}
		};
		stateIcon = new ImageView(getActivity6());
		// Starts with the state 11 drawable while currentState is still -1.
		stateIcon.setBackgroundDrawable(getActivity6().getThemeDrawable(2131231093));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		button.addView(stateIcon, params);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public Drawable getLoadingDrawable(Object key) {
		if (key != null) {
			File path = new File((String) key);
			// The cache name is the path's hash code followed by the file's modification time,
			// e.g. hash 123 and time 1000 give "1231000"; a rewritten file gets a new name. A
			// missing file has a modification time of 0.
			String imgUrl = String.valueOf(key.hashCode()) + path.lastModified();
			Drawable d = ImageLoader4.loadIcon(getActivity6(), imgUrl, false);
			if (null != d) {
				return d;
			}
		}
		// The fallback ignores the key and reads the icon from the data's APK path; an invalid
		// path yields null.
		String path = getData3().getApkPath();
		if (!FileUtil.isValidPath(path)) {
			return null;
		}
		return (Drawable) ImageLoader5.load(getActivity6(), path, true);
	}

	@Override
	public View createLeftView() {
		View view = findViewById2(2131427511);
		if (null != view) {
			titleView = (TextView) view.findViewById(R.id.appname_text);
			titleView.setTypeface(Typeface.DEFAULT);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setHorizontalFadingEdgeEnabled(false);
			titleView.setFadingEdgeLength(0);
			badgeView = (TextView) view.findViewById(R.id.app_tag_text);
			ViewGroup.LayoutParams params = badgeView.getLayoutParams();
			if (params instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) params).setMargins(0, 0, 0, 0);
			}
			subtitleView = (TextView) view.findViewById(R.id.subtitle_text);
			if(null != subtitleView){
				subtitleView.setEllipsize(TextUtils.TruncateAt.END);
			}
			summaryView = (TextView) view.findViewById(R.id.summary_text);
		}
		return view;
	}

	@Override
	public View createBottomView() {
		View view = findViewById2(2131427540);
		if (null != view) {
			buttonViews = new ArrayList<View>();
			leftButton = (RelativeLayout) view.findViewById(R.id.left_action_button);
			leftButton.setOnClickListener(this);
			rightButton = (RelativeLayout) view.findViewById(R.id.right_action_button);
			rightButton.setOnClickListener(this);
			buttonViews.add(view.findViewById(R.id.left_progress_button_complete));
			buttonViews.add(view.findViewById(R.id.right_progress_button_complete));
		}
		return view;
	}

	@Override
	public RotateButton createRotateButton() {
		RotateButton rotateButton = new RotateButton(getActivity6());
		rotateButton.setImageResource(2131230833);
		rotateButton.setIsUpArrow(false);
		return rotateButton;
	}

	@Override
	public void onClick(View view) {
		// Each of the three targets forwards only when its listener is set; other views are
		// ignored.
		if (view == getActionView()) {
			if (view == getActionView() && null != clickListener) {
				clickListener.onHolderClick(this);
			}
		} else if (view == leftButton) {
			if (null != actionListener) {
				actionListener.onAction(0, this);
			}
		} else if (view == rightButton) {
			if (null != actionListener) {
				actionListener.onAction(1, this);
			}
		}
	}

	@Override
	protected int getEndMargin() {
		// No end margin for this row.
		return 0;
	}

}
