/*
 * Builds a clickable promotional slot view from a JSON string and decides what a tap on it opens.
 * getOperationDisplayView parses the JSON and picks a builder by DISPLAY_TYPE: an icon-and-text
 * row, an icon over a short label, scrolling text alone, or an image alone. It then attaches an
 * OperationClickListener holding the nested DATA object. On a tap, that listener first runs any
 * caller listener, then routes by OPERATION_TYPE to a main-screen tab, a forum post, an in-app web
 * page or the system browser. pathAnalysis and OperationAnalysisOnClickListener record a tapped
 * position into the analytics path; any parse or build failure yields a blank View.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.zhiyoo.TableAnalysis;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.recycler.BaseHolder;
import com.priravan.market.ui.widget.zhiyoo.MarqueeView;
import com.priravan.market.ui.zhiyoo.RecommendGroup;
import com.priravan.market.util.ClutterUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton whose view builders take the caller's Context, so views are themed and
 * sized by the screen that hosts them.
 */
public class OperationManager {
	
	/** 运营位数据定义开始 */
	
	/**展示类型*/
	public static final String JSON_KEY_DISPLAY_TYPE = "DISPLAY_TYPE";
	/**图片的URL地址*/
	public static final String JSON_KEY_SMALL_ICON = "SMALL_ICON";
	/**描述文字*/
	public static final String JSON_KEY_TEXT = "TEXT";
	
	public static final String JSON_KEY_BIG_ICON = "BIG_ICON";
	
	public static final String JSON_KEY_DESC="T2";
	public static final String JSON_KEY_BUTTON="T3";
	/**
	 * Key of the nested object that OperationClickListener reads for OPERATION_TYPE, ID and URL.
	 */
	public static final String JSON_KEY_DATA="DATA";
	/**==公共数据部分开始==*/
	private static final String JSON_KEY_COMMON_INFO = "COMMON_INFO";
	/**
	 * Read only on tap, as the target of the post, web and browser routes (types 8, 9, 18, 10 and
	 * 11).
	 */
	private static final String JSON_KEY_URL = "URL";
	private static final String JSON_KEY_TID = "TID";
	private static final String JSON_KEY_CID = "CID";
	/**
	 * Read on tap for type 1 as the column id to open, defaulting to -1 when absent.
	 */
	public static final String JSON_KEY_ID = "ID";
	public static final String JSON_KEY_OPERATION_TYPE = "OPERATION_TYPE";
	private static final String JSON_KEY_TITLE = "TITLE";
	
		
	
	/**操作资源：论坛详情*/
	public final static int OPERATION_TYPE_FORUM_DETAIL = 8;
	
	public final static int OPERATION_TYPE_NEW_COMMUNITY_LIST =24;
	
	/**显示类型：仅图片*/
	private final static int SHOW_TYPE_IMAGE_ONLY = 3;
	/**显示类型：仅文字*/
	private final static int SHOW_TYPE_TEXT_ONLY = 2;
	/**显示类型：图文*/
	private final static int SHOW_TYPE_TEXT_IMAGE = 1;
	/**显示类型：图文（新）*/
	private final static int SHOW_TYPE_TEXT_IMAGE_2 = 4;

	/**
	 * Has no builder of its own; getOperationDisplayView renders it exactly like
	 * SHOW_TYPE_IMAGE_ONLY from BIG_ICON.
	 */
	private final static int SHOW_TYPE_EXPERIENCE_AD = 5;
	
	/**显示类型：通知栏跳转——纯文字展示*/
	private final static int SHOW_TYPE_NOTIFICATION_NORMAL = 6;
	
	/**显示类型：通知栏跳转——纯文字+按钮 */
	private final static int SHOW_TYPE_NOTIFICATION_NORMAL_BUTTON = 7;
	
	/**显示类型：通知栏跳转—— 上图  */
	public final static int SHOW_TYPE_NOTIFICATION_IMAGE = 8;
	
	/** 运营位数据定义结束 */
	
	private LayoutInflater mInflater;
	
	private static OperationManager mInstance;
	
	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized OperationManager getInstance() {
		if(mInstance == null) {
			mInstance = new OperationManager();
		}
		return mInstance;
	}
	
	private OperationManager() {
		// Taken from the application, so the singleton holds no activity context.
		mInflater = (LayoutInflater) MarketApplication.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getOperationDisplayView(Context context, String jsonContent) {
		// Same as the four-argument form with no parent and no extra click listener.
		return getOperationDisplayView(context, jsonContent, null, null);
	}
	
	public View getOperationDisplayView(Context context, String jsonContent, ViewGroup parent) {
		return getOperationDisplayView(context, jsonContent, parent, null);
	}
	
	/**
	 * Always returns a non-null View: a built and clickable slot on success, or an empty plain
	 * View when parsing, dispatch or building throws.
	 */
	public View getOperationDisplayView(Context context, String jsonContent, ViewGroup parent, OnClickListener clickListener) {
		LogUtils.v("生成运营位View:" + jsonContent);
		View ret = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonContent);
			// optInt yields 0 when DISPLAY_TYPE is missing or not numeric, and 0 matches no case,
			// so such input reaches the blank fallback.
			int showType = jsonObject.optInt(JSON_KEY_DISPLAY_TYPE);
			switch(showType) {
			case SHOW_TYPE_TEXT_IMAGE:
				ret = createTextImageView(context, jsonObject, parent);
				break;
			case SHOW_TYPE_TEXT_IMAGE_2:
				ret = createTextImageView2(context, jsonObject, parent);
				break;
			case SHOW_TYPE_TEXT_ONLY:
				ret = createTextOnlyView(context, jsonObject, parent);
				break;
			case SHOW_TYPE_IMAGE_ONLY:
			case SHOW_TYPE_EXPERIENCE_AD:
				ret = createImageOnlyView(context, jsonObject, parent);
				break;
			default:
				throw new IllegalArgumentException("未识别的展示类型:" + showType);
			}
			// optJSONObject gives null when DATA is missing; the view is still returned, and a
			// later tap then fails inside the listener's own try block and is only logged.
			OnClickListener ocl = new OperationClickListener(jsonObject.optJSONObject(JSON_KEY_DATA), clickListener);
			ret.setOnClickListener(ocl);
		}catch(Exception e) {
			// Replaces any half-built view so the caller can add the result without a null check.
			ret = new View(context);
			LogUtils.w(e);
		}
		return ret;
	}

	/**
	 * A horizontal LinearLayout, the default orientation: a fixed-size small icon centred
	 * vertically with side margins, then text taking the remaining width.
	 */
	private View createTextImageView(Context context, JSONObject jsonObject, ViewGroup parent) {
		LinearLayout ret = new LinearLayout(context);
		Resources resources = context.getResources();
		String iconUrl = jsonObject.optString(JSON_KEY_SMALL_ICON);
		View imageView = createImageView(context, iconUrl);
		int width = resources.getDimensionPixelSize(R.dimen.operation_small_icon_width);
		int height = resources.getDimensionPixelSize(R.dimen.operation_small_icon_height);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(width, height);
		imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		imageLayoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.recommend_margin_left);
		imageLayoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.recommend_time_margin_left);
		ret.addView(imageView, imageLayoutParams);
		
		TextView textView = createStyleTextView(context);
		textView.setText(jsonObject.optString(JSON_KEY_TEXT, ""));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_size_16_pt));
		textView.setTextColor(resources.getColor(R.color.item_content));
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		ret.addView(textView, textLayoutParams);
		
		// List-item selector background gives the row a pressed state, since the whole row
		// receives the click listener.
		ret.setBackgroundResource(R.drawable.bg_sel_list_item);
		return ret;
	}
	
    /**
     * A vertical column: a square icon (width used for both sides) centred over a single-line grey
     * label.
     */
    private View createTextImageView2(Context context, JSONObject jsonObject, ViewGroup parent) {
        LinearLayout ret = new LinearLayout(context);
        ret.setOrientation(LinearLayout.VERTICAL);
        ret.setGravity(Gravity.CENTER_HORIZONTAL);
        Resources resources = context.getResources();

        String iconUrl = jsonObject.optString(JSON_KEY_SMALL_ICON);
        View imageView = createImageView(context, iconUrl);
        int width = resources.getDimensionPixelSize(R.dimen.operation_recommend_image_width);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(width, width);
        imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        ret.addView(imageView, imageLayoutParams);

        TextView textView = createStyleTextView(context);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        String text = jsonObject.optString(JSON_KEY_TEXT);
        // Labels longer than six characters are cut to their first six; for example a
        // ten-character title keeps characters 0 to 5 before END ellipsizing is applied.
        if (!StringUtils.isEmpty(text) && text.length() > 6) {
            text = text.substring(0, 6);
        }
        textView.setText(text);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_size_16_pt));
        textView.setTextColor(resources.getColor(R.color.forum_text_color_gray));
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        int topMargin = resources.getDimensionPixelOffset(R.dimen.operation_recommend_margin_top);
        textLayoutParams.topMargin = topMargin;

        ret.addView(textView, textLayoutParams);
        return ret;
    }

	/**
	 * Uses the marquee defaults from createStyleTextView with no explicit size, colour or
	 * background.
	 */
	private View createTextOnlyView(Context context, JSONObject jsonObject, ViewGroup parent) {
		TextView textView = createStyleTextView(context);
		textView.setText(jsonObject.optString(JSON_KEY_TEXT, ""));
		
		return textView;
	}
	
	private View createImageOnlyView(Context context, JSONObject jsonObject, ViewGroup parent) {
		// Uses BIG_ICON, unlike the two text-and-image layouts, which use SMALL_ICON.
		String url = jsonObject.optString(JSON_KEY_BIG_ICON);
		return createImageView(context, url);
	}
	
	/**
	 * Stacks an IconView and a GifImageView at full size inside a FrameLayout with a
	 * pressed-colour background; BaseHolder.setGifIcon fills them, first with no drawable and
	 * again when the async load completes.
	 */
	private View createImageView(Context context, final String url) {
		FrameLayout frameLayout = new FrameLayout(context);
		Resources resources = context.getResources();
		frameLayout.setBackgroundColor(resources.getColor(R.color.icon_item_press));
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		final IconView iconView = new IconView(context);
		iconView.setDefaultResource(R.drawable.ic_app_default);
		// Argument meanings belong to IconView and are not evident here.
		iconView.setStyle(16, false);
		frameLayout.addView(iconView, flp);
		
		final GifImageView gifView = new GifImageView(context);
		frameLayout.addView(gifView, flp);
		
		// First pass with a null drawable, so the slot shows the default icon resource until
		// loading finishes.
		BaseHolder.setGifIcon(iconView, gifView, null, false, url,
                null, true);
		ClutterUtils.loadImage(context, url, new AsyncImageLoader.ImageLoader() {
			
			@Override
			public boolean onLoadStart(Object object) {
				return false;
			}
			
			@Override
			public void onLoadComplete(Object object, Drawable drawable) {
				// Second pass with the loaded drawable; the final-captured views and URL let the
				// callback update the views this call created.
				BaseHolder.setGifIcon(iconView, gifView, drawable, false, url,
	                    null, true);
			}
			
			@Override
			public Drawable loadInBackground(Object object) {
				return null;
			}
			
			@Override
			public Drawable getCachedImage(Object object) {
				return null;
			}
		});
		return frameLayout;
	}
	
	/**
	 * Single-line text that scrolls as a marquee; a repeat limit of -1 makes the scrolling repeat
	 * indefinitely.
	 */
	private MarqueeView createStyleTextView(Context context) {
		MarqueeView marqueeView = new MarqueeView(context);
		marqueeView.setSingleLine();
		marqueeView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		marqueeView.setMarqueeRepeatLimit(-1);
		return marqueeView;
	}
	
	/**
	 * Appends opCode to the global PathAnalysis path, then stores that whole path with a JSON
	 * payload holding the position; for example, position 2 is saved as {"INDEX":2}.
	 */
	public static void pathAnalysis(int opCode, int position, Context context) {
    	
    	PathAnalysis.append(opCode);
		JSONObject jo = new JSONObject();
		try {
			jo.put("INDEX", position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TableAnalysis tableAnalysis = TableAnalysis.getInstance();
		tableAnalysis.analysis(PathAnalysis.getPath(),jo.toString());
    	
    }
	
	/**
	 * Stores its constructor values and records them through pathAnalysis on every click; the
	 * clicked view is ignored.
	 */
	public static class OperationAnalysisOnClickListener implements OnClickListener {
    	private int opCode;
    	private int index;
    	private Context context;

		public OperationAnalysisOnClickListener(int opCode,int index,Context context) {
			this.opCode = opCode;
			this.index = index;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			pathAnalysis(opCode, index, context);
			
		}
    	
    }
	
	/**
	 * 运营位点击监听者
	 * @see OperationManager
	 */
	public static class OperationClickListener implements OnClickListener, Serializable {
		
		private JSONObject mOperationData;
		private OnClickListener mClickListener;
		
		public OperationClickListener(JSONObject jsonObject, OnClickListener clickListener) {
			mOperationData = jsonObject;
			mClickListener = clickListener;
		}

		/**
		 * The caller's listener runs before routing, so it still fires when the routing below
		 * fails or shows the forbid toast.
		 */
		@Override
		public void onClick(View v) {
			if(mClickListener != null) {
				mClickListener.onClick(v);
			}
			
			try {
				Context context = v.getContext();
				// optInt defaults to 0, which, like any unlisted type such as
				// OPERATION_TYPE_NEW_COMMUNITY_LIST, reaches the default toast.
				int type = mOperationData.optInt(JSON_KEY_OPERATION_TYPE);
				// 如果是BBS模块跳转，但是开关不开或不在主界面，按类型0处理
				if (type == 1) {
                    // Case 1 casts the context to MainActivity, so keeping type 1 only when the
                    // view lives in MainActivity and the BBS channel setting is on avoids that
                    // cast failing; otherwise the tap gets the forbid toast.
                    boolean isOpened = DataPref.getInstance(context).isBBSChannelShow() && (context instanceof MainActivity);
                    if (!isOpened) {
                        type = 0;
                    }
                }
				switch (type) {
                    case 1:
                        // 跳转至智友界面
                        int cid = mOperationData.optInt(JSON_KEY_ID, -1);
                        // selectTab(3) is cast to RecommendGroup; the page is chosen by column id,
                        // or remembered via setExpectColumnId when the group cannot yet find it
                        // (index below 0).
                        RecommendGroup group = (RecommendGroup) ((MainActivity) context)
                                .selectTab(3);
                        int index = group.getSelectionByColumnId(cid);
                        if (index >= 0) {
                            group.selectPage(index);
                        } else {
                            // 因刷新出来没那么快，走期望
                            group.setExpectColumnId(cid);
                        }
                        break;
                    case OPERATION_TYPE_FORUM_DETAIL:
                    case 9:
                    case 18:
                        // 跳转至论坛详情
                        ClutterUtils.clickPost((MarketBaseActivity) context,
                                mOperationData.optString(JSON_KEY_URL));
                        break;
                    case 10: 
					// 跳转至web
					ClutterUtils.clickSimpleWeb(context, mOperationData.optString(JSON_KEY_URL), "");
					break;
				case 11:
					// 调用系统浏览器
					String surl = mOperationData.optString(JSON_KEY_URL);
					Uri uri = Uri.parse(surl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// With no app able to handle the URL, startActivity throws, and the catch
					// below logs it instead of crashing.
					context.startActivity(intent);
					break;
				default: 
					MarketApplication.getApplication().showToastSafe(R.string.operation_forbid, Toast.LENGTH_LONG);
					break;
				}
			} catch(Exception e) {
				LogUtils.e(e);
				return;
			}

		}

	}

}
