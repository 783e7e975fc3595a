/*
 * Turns server-sent JSON for an operation slot into a view and wires up its clicks. createView
 * reads DISPLAY_TYPE to pick one of four builders. These share createIconView for remotely loaded
 * icons and createMarqueeTextView for single-line scrolling text, and createView then attaches an
 * OperationClickListener built from the DATA object. OperationClickListener calls the caller's
 * listener first and then acts on OPERATION_TYPE, switching a tab, opening a link or starting a
 * view intent. PositionClickListener only records an analytics row through reportPosition.
 */
package unnamed;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationViewFactory {
    private LayoutInflater inflater;

    /**
     * Created lazily under the class lock; its inflater comes from the application object.
     */
    private static OperationViewFactory instance;

    private OperationViewFactory() {
        inflater = (LayoutInflater) MarketApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static synchronized OperationViewFactory getInstance() {
        if (instance == null) {
            instance = new OperationViewFactory();
        }
        return instance;
    }

    /**
     * Never returns null: a parse error, an unknown DISPLAY_TYPE or a builder failure is caught,
     * and an empty View without a click handler is returned instead. Types 3 and 5 share the
     * big-icon builder. Example: {"DISPLAY_TYPE":2,"TEXT":"Hi"} gives a marquee text view whose
     * click listener holds a null DATA object.
     */
    public View createView(final Context context, String data, ViewGroup parent, final View.OnClickListener listener) {
        View view = null;
        Logger.debug("生成运营位View:" + data);
        try {
            JSONObject json = new JSONObject(data);
            int displayType = json.optInt("DISPLAY_TYPE");
            switch (displayType) {
                case 1:
                    view = createIconTextView(context, json, parent);
                    break;
                case 4:
                    view = createIconCaptionView(context, json, parent);
                    break;
                case 2:
                    view = createTextView(context, json, parent);
                    break;
                case 3:
                case 5:
                    view = createBigIconView(context, json, parent);
                    break;
                default:
                    throw new IllegalArgumentException("未识别的展示类型:" + displayType);
            }
            // A missing DATA object still gets a listener; its clicks run the caller's listener
            // and then fail quietly in the action step.
            JSONObject dataJson = json.optJSONObject("DATA");
            view.setOnClickListener(new OperationClickListener(dataJson, listener));
        } catch (Exception e) {
            //服务器下发数据解析失败
            view = new View(context);
            Logger.info(e);
        }
        return view;
    }

    /**
     * Builds a horizontal row: an icon sized to the larger icon width by the normal icon height,
     * with left and right margins, then marquee text filling the remaining width, all over a
     * list-item background.
     */
    private View createIconTextView(Context context, JSONObject json, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        Resources res = context.getResources();
        //小图标
        View iconView = createIconView(context, json.optString("SMALL_ICON"));
        int w = res.getDimensionPixelSize(R.dimen.operation_item_icon_larger_size);
        int h = res.getDimensionPixelSize(R.dimen.operation_item_icon_size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = res.getDimensionPixelSize(R.dimen.message_list_item_left_padding);
        params.rightMargin = res.getDimensionPixelSize(R.dimen.message_list_item_icon_and_text);
        layout.addView(iconView, params);
        //文字
        TextView textView = createMarqueeTextView(context);
        textView.setText(json.optString("TEXT", ""));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.base_text_size_normal));
        textView.setTextColor(res.getColor(R.color.apk_name_color));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(textView, params);
        layout.setBackgroundResource(R.drawable.material_chapter_list_item);
        return layout;
    }

    /**
     * Builds a column centred horizontally: a square icon over a caption cut to its first 6
     * characters, so "Weather Forecast" shows as "Weathe".
     */
    private View createIconCaptionView(Context context, JSONObject json, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        Resources resources = context.getResources();
        View icon = createIconView(context, json.optString("SMALL_ICON"));
        int size = resources.getDimensionPixelSize(R.dimen.operation_item_icon_square_size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(icon, params);

        TextView caption = createMarqueeTextView(context);
        caption.setSingleLine();
        // Set after createMarqueeTextView has set the marquee, so captions get an end ellipsis
        // instead of scrolling.
        caption.setEllipsize(TextUtils.TruncateAt.END);
        String s = json.optString("TEXT");
        if (!StringUtils.isEmpty(s) && s.length() > 6) {
            s = s.substring(0, 6);
        }
        caption.setText(s);
        caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.base_text_size_normal));
        caption.setTextColor(resources.getColor(R.color.anzhi_category_app_text));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = resources.getDimensionPixelOffset(R.dimen.operation_item_grid_margin_top);
        layout.addView(caption, params);
        return layout;
    }

    /**
     * Text only, with the marquee defaults and no size, colour or background set here; a missing
     * TEXT gives an empty string.
     */
    private View createTextView(Context context, JSONObject json, ViewGroup parent) {
        TextView textView = createMarqueeTextView(context);
        textView.setText(json.optString("TEXT", ""));
        return textView;
    }

    /**
     * Loads the BIG_ICON url into a full-size icon frame; its size comes from how the caller adds
     * it.
     */
    private View createBigIconView(Context context, JSONObject json, ViewGroup parent) {
        View view = createIconView(context, json.optString("BIG_ICON"));
        return view;
    }

    /**
     * Stacks an IconView and a GifImageView, both filling the frame, over a default-coloured
     * background. BaseHolder.bindIcon runs once with no drawable so the default resource shows at
     * once, then again from the loader callback with the loaded drawable; bindIcon decides which
     * of the two views shows it.
     */
    private View createIconView(final Context context, final String iconUrl) {
        final FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(context.getResources().getColor(R.color.icon_default_color));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final IconView iconView = new IconView(context);
        iconView.setDefaultResource(R.drawable.ic_default);
        iconView.setFlag(16, false);
        layout.addView(iconView, params);

        final GifImageView gifImageView = new GifImageView(context);
        layout.addView(gifImageView, params);
        BaseHolder.bindIcon(iconView, gifImageView, null, false, iconUrl, null, true);
        MarketUtils.loadDrawable(context, iconUrl, new ImageLoader4.ImageCallback() {

            @Override
            public void showDrawable(Object id, Drawable drawable) {
                BaseHolder.bindIcon(iconView, gifImageView, drawable, false, iconUrl, null, true);

            }

            // The callback supplies no loading or error drawable, so only showDrawable touches the
            // views.
            @Override
            public boolean needsLoad(Object id) {
                return false;
            }

            @Override
            public Drawable getLoadingDrawable(Object id) {
                return null;
            }

            @Override
            public Drawable getErrorDrawable(Object id) {
                return null;
            }
        });

        return layout;
    }

    /**
     * Single-line text that scrolls as a marquee; a repeat limit of -1 makes it repeat without
     * end.
     */
    private MarqueeTextView createMarqueeTextView(Context context) {
        MarqueeTextView textView = new MarqueeTextView(context);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        return textView;
    }

    /**
     * Sets the category on StatsReporter first, then records one analysis row under
     * StatsReporter.getPath() with the extra {"INDEX": lessonId}; the row is recorded even if the
     * put fails.
     */
    public static void reportPosition(int positionId, int lessonId, Context context) {
        StatsReporter.setCategory(positionId);
        JSONObject extra = new JSONObject();
        try {
            extra.put("INDEX", lessonId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TableAnalysisDao.getInstance().recordAnalysis(StatsReporter.getPath(), extra.toString());
    }

    /**
     * Holds the slot's DATA object and an optional outer listener. The outer listener runs first
     * and does not depend on the action, whose failures are only logged.
     */
    public static class OperationClickListener implements View.OnClickListener, Serializable {

        private JSONObject data;
        private View.OnClickListener listener;

        public OperationClickListener(JSONObject data, View.OnClickListener listener) {
            this.data = data;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
            try {
                Context context = v.getContext();
                // Channel jumps (type 1) need AppPrefs.isDisabledFeature() to be true and a
                // MainActivity context; otherwise the click falls through to the
                // unsupported-version toast.
                int operationType = data.optInt("OPERATION_TYPE");
                if (operationType == 1) {
                    AppPrefs prefs = AppPrefs.getInstance(context);
                    if (!prefs.isDisabledFeature() || !(context instanceof MainActivity)) {
                        // 条件不满足时按不支持的类型处理
                        operationType = 0;
                    }
                }
                switch (operationType) {
                    case 1: {
                        // 频道
                        ChannelTabFragment fr = (ChannelTabFragment) ((MainActivity) context).selectTab(3);
                        int id = data.optInt("ID", -1);
                        int index = fr.findColumnIndex(id);
                        if (index >= 0) {
                            fr.selectColumn(index);
                        } else {
                            fr.setExpectColumnId(id);
                        }
                    }
                    break;
                    case 9:
                    // Types 9 and 18 need a MarketBaseActivity context; any other context fails
                    // the cast, and the click is only logged.
                    case 18: {
                        String url = data.optString("URL");
                        MarketUtils.jumpToUrl((MarketBaseActivity) context, url);
                    }
                    break;
                    case 10: {
                        // 网页
                        String url = data.optString("URL");
                        MarketUtils.openWebPage(context, url, "");
                    }
                    break;
                    // Opens the URL with an ACTION_VIEW intent; a bad or unhandled URL throws, and
                    // the handler below logs it.
                    case 11: {// 三方app
                        String url = data.optString("URL");
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                    break;
                    // Type 0, unknown types and downgraded channel clicks all show the
                    // unsupported-version toast.
                    default:
                        MarketApplication.getInstance().showToast(R.string.toast_unsupported_version, Toast.LENGTH_LONG);
                        break;
                }
            } catch (Exception e) {
                Logger.debug(e);
            }
        }
    }

    /**
     * Records a position click using the ids and context captured at construction; the clicked
     * view is not used.
     */
    public static class PositionClickListener implements View.OnClickListener  {
        private int categoryId;
        private int itemId;
        private Context context;

        public PositionClickListener(int positionCategoryId, int itemId, Context context) {
            this.categoryId = positionCategoryId;
            this.itemId = itemId;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            reportPosition(categoryId, itemId, context);
        }
    }
}
