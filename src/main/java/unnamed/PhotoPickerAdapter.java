/*
 * Grid adapter for picking several photos. Position 0 is always a camera tile built in code, and
 * each later position shows the image path at index position minus one in a square cell one third
 * of the screen wide. Tapping a photo's badge or its selection layer toggles that path in the
 * adapter's own copy of the selected list. The copy is capped by the maximum image count from
 * AppPrefs2, and each add or removal is reported to the SelectionListener as +1 or -1. Every bind
 * redraws the badge and tint from that copy, so recycled cells show the state of their new path.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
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

import com.priravan.market.app.MarketApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 在用户多图选择界面所使用的GridView适配器
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class PhotoPickerAdapter extends BaseAdapter {

    private Context context;

    /**
     * Rebuilt on every photo bind rather than shared between cells.
     */
    private RelativeLayout.LayoutParams layoutParams; //条目布局控制参数

    /**
     * Replaced by the list passed to the constructor.
     */
    private List<String> items = new ArrayList<String>(); //用于显示的图片路径列表

    /**
     * Holds a copy of the constructor's list, so taps never edit the caller's list; the caller
     * learns of changes only through the listener.
     */
    private ArrayList<String> selectedUrls; //被选中的图片路径列表

    private int itemWidth;//条目宽
    private int itemHeight;//条目高

    /**
     * Only handed to ViewHolder when a new holder is created.
     */
    private int mode; //显示处理模式

    private SelectionListener listener;

    /**
     * 添加、删除事件回调接口
     */
    public interface SelectionListener{
        /**
         * changes is 1 when item was added and -1 when it was removed.
         */
        public void onSelectionChanged(int changes, String item);
    }


    public PhotoPickerAdapter(Context context, List<String> items, int mode, ArrayList<String> selectedList) {
        initLayout(context,items,mode);
        this.selectedUrls = new ArrayList<String>(selectedList);
    }


    private void initLayout(Context context, List<String> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Three columns share the screen width after 6 dp is taken off: at 1080 px wide and
        // density 3, 6 dp is 18 px and each cell is (1080 - 18) / 3 = 354 px.
        itemWidth = (dm.widthPixels - dpToPx(context,6)) / 3;
        // Cells are square.
        itemHeight = itemWidth;
    }
    /**
     * 绑定图片项
     */
    public void bindPhotoItem(ViewHolder holder, final String url) {
        RelativeLayout layout = (RelativeLayout) holder.findView(R.id.camera_grid_item_container);
        // Set on every bind so each cell, new or reused, gets the computed square size.
        layoutParams  = new RelativeLayout.LayoutParams (itemWidth,itemHeight);
        layout.setLayoutParams(layoutParams);
        // The image view first gets a fixed resource and the badge the unselected icon, then the
        // photo is requested at cell size.
        holder.setImageResource2(R.id.pix_grid_item, 2131231293);

        holder.setImageResource2(R.id.pix_grid_item_default_icon,R.drawable.ic_gallery_unsel_account);
        holder.setImage(R.id.pix_grid_item, url, itemWidth, itemHeight);

        final ImageView imageView = (ImageView) holder.findView(R.id.pix_grid_item);
        final ImageView badgeView = (ImageView) holder.findView(R.id.pix_grid_item_default_icon);
        RelativeLayout layoutSel = (RelativeLayout) holder.findView(R.id.pix_grid_item_selected_layout);

        badgeView.setVisibility(View.VISIBLE);
        layoutSel.setVisibility(View.VISIBLE);

        // 响应对应图标的点击消息
        badgeView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedUrls.contains(url)) {//是否被选中，若是则去除，未被选中则添加
                            selectedUrls.remove(url);
                            // The listener is called after the copy has been updated, with -1 for
                            // a removal.
                            listener.onSelectionChanged(-1,url);
                            badgeView.setImageResource(R.drawable.ic_gallery_unsel_account);
                            imageView.setColorFilter(null);

                        } else {
                            // The limit is read from AppPrefs2 on every tap rather than once.
                            int limit = AppPrefs2.getInstance(context).getMaxImgCount();

                            // With a limit of 9 and 9 paths selected, 9 >= 9 blocks the tenth
                            // pick: a toast naming the limit appears and neither the copy nor the
                            // listener changes.
                            if (selectedUrls.size() >= limit) {
                                String maxNum = context.getResources().getString(R.string.app_max_num_pictures,limit);
                                MarketApplication.getInstance().showToastSafe(maxNum, Toast.LENGTH_SHORT);

                            } else {
                                selectedUrls.add(url);
                                listener.onSelectionChanged(1,url);
                                badgeView.setImageResource(R.drawable.ic_gallery_sel_account);
                                imageView.setColorFilter(Color.parseColor("#77000000"));
                            }
                        }
                    }
                }
        );

        // The selection layer runs the same toggle as the badge, so a tap on either one changes
        // the state in the same way.
        layoutSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedUrls.contains(url)) {//是否被选中，若是则去除，未被选中则添加
                    selectedUrls.remove(url);
                    listener.onSelectionChanged(-1, url);
                    badgeView.setImageResource(R.drawable.ic_gallery_unsel_account);
                    imageView.setColorFilter(null);

                } else {
                    int limit = AppPrefs2.getInstance(context).getMaxImgCount();

                    if (selectedUrls.size() >= limit) {
                        String maxNum = context.getResources().getString(R.string.app_max_num_pictures, limit);
                        MarketApplication.getInstance().showToastSafe(maxNum, Toast.LENGTH_SHORT);

                    } else {
                        selectedUrls.add(url);
                        listener.onSelectionChanged(1, url);
                        badgeView.setImageResource(R.drawable.ic_gallery_sel_account);
                        imageView.setColorFilter(Color.parseColor("#77000000"));
                    }
                }
            }
        });

        // Reset first because the cell may have been showing another path.
        imageView.setColorFilter(null);
        imageView.setClickable(false);
        // With nothing selected this block is skipped, and the badge keeps the unselected icon set
        // earlier in the bind with no tint.
        if(selectedUrls.size()>0){
            if (selectedUrls.contains(url)) {
                badgeView.setImageResource(R.drawable.ic_gallery_sel_account);
                imageView.setColorFilter(Color.parseColor("#77000000"));
            }else {
                badgeView.setImageResource(R.drawable.ic_gallery_unsel_account);
                imageView.setColorFilter(null);
            }
        }
    }


    /**
     * 设置选择监听回调
     */
    public void setSelectionListener(SelectionListener l) {
        this.listener = l;
    }


    /**
     * 单位转换方法
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 6 dp at density 2.75 is 16.5, plus 0.5 gives 17.0, which
        // truncates to 17.
        return (int)(dp * density + 0.5f);
    }

    @Override
    public int getCount() {
        // One extra slot for the camera tile at position 0.
        return items.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Indexes items directly, so getView passes position minus one; getItem(0) returns the
        // first photo, not the camera tile.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The camera tile is built fresh on every call; it is a LinearLayout, so the convert view
        // check below never takes it for a photo cell.
        if (position == 0) {//camera layer
            LinearLayout customCameraBtn = new LinearLayout(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemHeight);
            customCameraBtn.setGravity(Gravity.CENTER);
            customCameraBtn.setLayoutParams(params);
            customCameraBtn.setOrientation(LinearLayout.VERTICAL);
            customCameraBtn.setBackgroundColor(context.getResources().getColor(R.color.bg_dark));

            ImageView defaultCameraImg = new ImageView(context);
            defaultCameraImg.setImageResource(R.drawable.ic_camera);
            LinearLayout.LayoutParams imageviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageviewParams.gravity = Gravity.CENTER_HORIZONTAL;
            customCameraBtn.addView(defaultCameraImg, imageviewParams);

            TextView cameraTextview = new TextView(context);
            cameraTextview.setText(context.getResources().getString(R.string.app_takepicture_btn));
            cameraTextview.setTextColor(context.getResources().getColor(R.color.white));
            cameraTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
            imageviewParams.setMargins(0, dpToPx(context, 9), 0, 0);
            customCameraBtn.addView(cameraTextview, imageviewParams);

            return customCameraBtn;
        }
        else {
            ViewHolder holder = null;
            // Only a RelativeLayout convert view is reused, and its ViewHolder is read back from
            // the view's tag.
            if (convertView == null || !(convertView instanceof RelativeLayout)) {
                holder = new ViewHolder(context,parent,mode,position);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String filepath = (String) getItem(position - 1); //因为第一项放的相机
            bindPhotoItem(holder,filepath);
            return holder.getView();
        }

    }
}
