/*
 * Shows a full-screen, swipeable and zoomable gallery of image paths or URLs passed in the
 * launching Intent. The Intent action picks one of four modes: preview, choose, post details or
 * send post. createContentView3 inflates the layout, initViews reads the Intent extras into the
 * image lists, selection and start position, and initViews9 wires the buttons, builds the pager
 * and moves to the starting page. In the picker modes the user toggles images into selectedImages
 * (capped by a preference value), or in single mode the visible page is the choice, and the result
 * goes back under "AFTERCHOOSE". In post-details mode the save button downloads the visible image
 * on a background thread.
 */
package com.priravan.market.ui.zhiyoo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.gestureview.GestureImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.GestureTouchListener;
import unnamed.StorageDirs;
import unnamed.FileUtil;
import unnamed.Logger;
import unnamed.StorageUtil;
import unnamed.DeviceUtils;
import unnamed.BackgroundExecutor;
import unnamed.DrawableCache;
import com.priravan.market.net.AdvancedHttpClient;
import com.priravan.market.net.ZhiyooHttpEngine;
import unnamed.AppPrefs2;

public class PostImagePreviewActivity extends ActionBarActivity
        implements View.OnClickListener {
    /**
     * Gesture views of the pages the pager currently holds, keyed by page position;
     * instantiateItem adds entries and destroyItem removes them, so a lookup for a dropped page
     * returns null.
     */
    private SparseArray<GestureImageView> pageViews;
    private RelativeLayout pageLayout;
    private ViewPager viewPager;
    private Context context;
    // 所有图片
    private ArrayList<String> images;
    /**
     * Paths for the post-details and send-post modes, read from "ALLIMG"; in those modes images is
     * never set, so pages and counts come from this list.
     */
    private ArrayList<String> allImages;
    // 选中的图片
    private List<String> selectedImages = new ArrayList<String>();
    /**
     * In single-choice mode this holds exactly one path, that of the visible page; it is replaced
     * on every page change and returned as is on confirm.
     */
    private ArrayList<String> chosenImages = new ArrayList<String>();
    private String action;
    private String currentPath;
    /**
     * Written only by buildResultIntent with the size of the returned list; the confirm handler
     * finishes through its last check only when this is above zero.
     */
    private int selectedCount = 0;
    /**
     * Page last reported as selected, kept so its zoom can be reset when the user swipes away from
     * it.
     */
    private int currentIndex = 0;

    private boolean multiple;
    /**
     * Starting page: from "POSITION" in choose mode, the index of "CURRENT" in allImages in the
     * post modes, and 0 otherwise.
     */
    private int position;

    private TextView confirmView;
    private ImageView selectIcon;

    /**
     * Compared with the launching Intent's action to pick the mode; every branch in this class
     * tests against these four values.
     */
    private final String ACTION_POST_DETAILS = "POSTDETAILS";
    private final String ACTION_SEND_POST = "SENDPOST";
    private final String ACTION_TO_CHOOSE = "TO_CHOOSE";
    private final String ACTION_PREVIEW = "PREVIEW";

    @Override
    public View createContentView3() {
        // Initial capacity only; the sparse array grows as the pager adds pages.
        pageViews = new SparseArray<GestureImageView>(5);
        pageLayout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.image_preview_page, null);
        // initViews must run first, because initViews9 reads the action, lists and position that
        // it sets.
        initViews();
        initViews9();
        return pageLayout;
    }

    private void initViews() {
        context = this;
        Intent intent = getIntent();
        action = intent.getAction();
        // In preview mode every passed image starts selected, and multiple is forced on so the
        // select icon toggles instead of tracking a single choice.
        if (ACTION_PREVIEW.equals(action)) {
            if (images != null) {
                images.clear();
            }
            images = intent.getStringArrayListExtra("SELECTIMAGE");
            multiple = true;
            selectedImages = new ArrayList<String>();
            selectedImages.addAll(images);
        } else if (ACTION_TO_CHOOSE.equals(action)) {
            images = intent.getStringArrayListExtra("ALLIMAGE");
            ArrayList<String> selectList = intent
                    .getStringArrayListExtra("SELECTIMAGE");
            position = intent.getIntExtra("POSITION", 0);
            multiple = intent.getBooleanExtra("ISMULTIPLE", false);
            // The selection is copied only for multi-choice; in single mode selectedImages stays
            // the empty list from the field initializer.
            if (multiple && selectList != null) {
                selectedImages = new ArrayList<String>();
                selectedImages.addAll(selectList);
            }

        } else if (ACTION_POST_DETAILS.equals(action)
                || ACTION_SEND_POST.equals(action)) {
            Intent toReceiveIntent = getIntent();
            currentPath = toReceiveIntent
                    .getStringExtra("CURRENT");
            allImages = toReceiveIntent
                    .getStringArrayListExtra("ALLIMG");
            // Linear search for the image the user opened; if no entry matches, position keeps its
            // default of 0. For example, if CURRENT equals the third entry, position becomes 2.
            for (int i = 0; i < allImages.size(); i++) {
                if (currentPath.equals(allImages.get(i))) {
                    position = i;
                    break;
                }
            }

        }
    }

    private void initViews9() {
        RelativeLayout topLayout=(RelativeLayout) pageLayout.findViewById(R.id.title_content);
        // When content is drawn under a translucent status bar, the title bar is pushed down by
        // the status bar height so it is not covered; isStatusBarOverlay always returns true here.
        if (isTranslucentStatusEnabled()&&isStatusBarOverlay())
        {
            topLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        final TextView pageIndexView = (TextView) pageLayout
                .findViewById(R.id.page_index);
        TextView pageCountView = (TextView) pageLayout
                .findViewById(R.id.page_count);
        RelativeLayout bottomLayout = (RelativeLayout) pageLayout
                .findViewById(R.id.bottom_bar);
        ImageView backView = (ImageView) pageLayout
                .findViewById(R.id.action_bar_back);
        backView.setOnClickListener(this);
        confirmView = (TextView) pageLayout
                .findViewById(R.id.action_bar_confirm);
        confirmView.setOnClickListener(this);

        ImageView saveView = (ImageView) pageLayout
                .findViewById(R.id.action_bar_save);
        saveView.setOnClickListener(this);

        RelativeLayout layout2 = (RelativeLayout) pageLayout
                .findViewById(R.id.layout2);

        if (ACTION_POST_DETAILS.equals(action)
                || ACTION_SEND_POST.equals(action)) {
            // The selection bar is hidden in the two post modes, where nothing is chosen.
            layout2.setVisibility(View.GONE);
        } else {
            layout2.setVisibility(View.VISIBLE);
        }
        selectIcon = (ImageView) pageLayout.findViewById(R.id.select_icon);
        selectIcon.setOnClickListener(this);
        if (ACTION_PREVIEW.equals(action)) {
            confirmView.setVisibility(View.VISIBLE);
            selectIcon.setImageResource(R.drawable.pic_gallery_selected_1);
        } else if (ACTION_TO_CHOOSE.equals(action)) {
            // With single choice the visible page is the answer, so confirm shows at once; with
            // multi-choice confirm appears only while the selection is non-empty.
            if (!multiple) {
                confirmView.setVisibility(View.VISIBLE);
            } else {
                selectIcon
                        .setImageResource(R.drawable.pic_gallery_not_selected_1);
                updateSelectCount(selectedImages.size());
            }
        } else if (ACTION_POST_DETAILS.equals(action)) {
            saveView.setVisibility(View.VISIBLE);
        }
        viewPager = (ViewPager) pageLayout.findViewById(R.id.view_pager);
        if (ACTION_POST_DETAILS.equals(action)
                || ACTION_SEND_POST.equals(action)) {
            pageCountView.setText(allImages.size() + "");
        } else {
            pageCountView.setText(images.size() + "");
        }
        // 设置 adapter
        viewPager.setAdapter(new ImagePagerAdapter(images));
        // Keeps the page number, zoom state, choice and save target in step with the visible page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int index) {
                // Resets zoom on the page being left so it is back to normal when swiped to again;
                // the null check covers a page the pager has already destroyed.
                if(currentIndex>=0&&pageViews.get(currentIndex)!=null)
                {
                    GestureTouchListener gestureTouchListener=pageViews.get(currentIndex).getGestureImageViewTouchListener();
                    if(gestureTouchListener!=null&&gestureTouchListener.isZoomed())
                    {
                        gestureTouchListener.reset();
                    }
                }
                currentIndex = index;

                // Display is 1-based: page index 0 shows as "1".
                pageIndexView.setText((index + 1) + "");

                if (ACTION_PREVIEW.equals(action)
                        || ACTION_TO_CHOOSE.equals(action)) {
                    // Single choice: the visible page replaces the choice. Multi-choice: the tag
                    // stores the index so a click on select_icon knows which path to toggle.
                    if (images != null && !multiple) {
                        chosenImages.clear();
                        chosenImages.add(0, images.get(index));
                    } else {
                        selectIcon.setTag(index);
                        if (selectedImages.contains(images.get(index))) {
                            selectIcon
                                    .setImageResource(R.drawable.pic_gallery_selected_1);
                        } else {
                            selectIcon
                                    .setImageResource(R.drawable.pic_gallery_not_selected_1);
                        }
                    }
                } else if (ACTION_POST_DETAILS.equals(action)
                        || ACTION_SEND_POST.equals(action)) {
                    // The save button downloads currentPath, so it must follow the visible page.
                    currentPath = allImages.get(index);
                }
            }
        });
        // Applies directly the state that onPageSelected would set, so the starting page has the
        // right choice, tag and icon before any swipe.
        if (ACTION_TO_CHOOSE.equals(action) || ACTION_POST_DETAILS.equals(action)||ACTION_SEND_POST.equals(action)) {
            viewPager.setCurrentItem(position);
            currentIndex = position;
            selectIcon.setTag(position);
            if (!multiple && ACTION_TO_CHOOSE.equals(action)) {
                chosenImages.clear();
                chosenImages.add(0, images.get(position));
            }
            // Only the first page gets its selected icon here; for any other starting page the
            // icon keeps the value set earlier in this method.
            if (images != null && images.size() > 0 && position == 0
                    && selectedImages.contains(images.get(0))) {
                selectIcon.setImageResource(R.drawable.pic_gallery_selected_1);
            }

        }

    }

    /**
     * Copies selectedImages into a new list, records its size in selectedCount and tags the result
     * with RESOURCEFLAG 1. Used for both confirm and cancel in multi-choice mode, so the caller
     * gets the current selection either way.
     */
    private Intent buildResultIntent() {
        ArrayList<String> pathList = new ArrayList<String>();
        pathList.addAll(selectedImages);
        Intent intent = new Intent();

        selectedCount = pathList.size();
        intent.putStringArrayListExtra("AFTERCHOOSE", pathList);
        intent.putExtra("RESOURCEFLAG", 1);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Multi-choice returns the selection even on cancel; single choice returns only
            // RESOURCEFLAG 2 with no paths.
            case R.id.action_bar_back:
                if (multiple)
                    setResult(RESULT_CANCELED, buildResultIntent());
                else {
                    Intent intent = new Intent();
                    intent.putExtra("RESOURCEFLAG", 2);
                    setResult(RESULT_CANCELED, intent);
                }
                finish();
                break;
            case R.id.action_bar_confirm:
                // Single choice finishes here straight away; multi-choice relies on the
                // selectedCount check below after buildResultIntent has set it.
                if (ACTION_PREVIEW.equals(action) || ACTION_TO_CHOOSE.equals(action)) {
                    if (multiple)
                        setResult(RESULT_OK, buildResultIntent());
                    else if (!multiple) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra(
                                "AFTERCHOOSE", chosenImages);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                // Example: with 0 images selected, the result is set but the activity stays open;
                // with 2 it finishes.
                if (selectedCount > 0)
                    finish();
                break;
            case R.id.select_icon:
                String path;
                // The tag is the page index set by onPageSelected or initViews9; with no tag the
                // first image is used.
                if (selectIcon.getTag() != null) {
                    path = images.get((Integer) selectIcon.getTag());
                } else {
                    path = images.get(0);
                }
                if (selectedImages.contains(path)) {
                    selectedImages.remove(path);
                    selectIcon
                            .setImageResource(R.drawable.pic_gallery_not_selected_1);
                } else {
                    // Example: with a cap of 9 and 9 already selected, a toast names the cap, the
                    // path is not added, and the early return skips the count update.
                    AppPrefs2 mAppPrefs = AppPrefs2.getInstance(context);
                    int maxSendImgCount = mAppPrefs.getMaxImgCount();
                    if (selectedImages.size() >= maxSendImgCount) {
                        String str = context.getResources().getString(
                                R.string.at_least_choose_images,
                                maxSendImgCount);
                        showToast(str, Toast.LENGTH_SHORT);
                        selectedImages.remove(path);
                        return;
                    }
                    selectedImages.add(path);
                    selectIcon
                            .setImageResource(R.drawable.pic_gallery_selected_1);
                }
                updateSelectCount(selectedImages.size());
                break;
            case R.id.action_bar_save:
                if (ACTION_POST_DETAILS.equals(action)) {
                    // saveImage does network and file work, so it runs off the UI thread.
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            saveImage(currentPath);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Confirm is visible for a non-empty selection and INVISIBLE (still taking up layout space) at
     * zero; a negative size leaves it unchanged.
     */
    private void updateSelectCount(int selectSize) {
        if (selectSize > 0) {
            confirmView.setVisibility(View.VISIBLE);
        } else if (selectSize == 0)
            confirmView.setVisibility(View.INVISIBLE);
    }

    // ----ViewPager适配器----
    class ImagePagerAdapter extends PagerAdapter {
        /**
         * Holds the same list reference the activity passed in; it is null in the post modes,
         * where instantiateItem reads allImages instead.
         */
        private ArrayList<String> images;
        private List<GestureImageView> imageViews;
        private LayoutInflater inflater;

        public ImagePagerAdapter(ArrayList<String> images) {
            this.images = images;
            this.imageViews = new ArrayList<GestureImageView>(3);
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (position == 0 && ACTION_TO_CHOOSE.equals(action)
                    && !images.contains("ss")) {
            }
            // Each page is inflated without attaching, then added to the container below, as
            // PagerAdapter expects instantiateItem to do.
            ViewGroup group = (ViewGroup) inflater.inflate(R.layout.image_page,
                    container, false);
            final GestureImageView imageView = (GestureImageView) group
                    .findViewById(R.id.gesture_image_view);
            // Registers the view so onPageSelected can reach it to reset zoom.
            pageViews.put(position, imageView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // Centered loading indicator, hidden at first and handed to the image view through
            // setProgressBar.
            MarketImageView progrssImageView = new MarketImageView(
                    PostImagePreviewActivity.this);
            progrssImageView.setVisibility(View.INVISIBLE);
            progrssImageView.setImageDrawable(getThemeDrawable(R.drawable.ic_loading));
            group.addView(progrssImageView, params);
            imageView.setProgressBar(progrssImageView);
            imageView.setTag(position);
            if (ACTION_POST_DETAILS.equals(action)
                    || ACTION_SEND_POST.equals(action)) {
                imageView.setLoadUrl(allImages.get(position));
            } else {
                imageView.setLoadUrl(images.get(position));
            }
            imageView.startLoad();
            container.addView(group);
            // The returned group is the page key; isViewFromObject matches it by identity.
            return group;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Drops the entry so pageViews never returns a view that is no longer in the pager.
            pageViews.delete(position);
        }

        @Override
        public int getCount() {
            // Counts the same list that instantiateItem loads from, so positions never go out of
            // range; an unknown action gives no pages.
            if (ACTION_PREVIEW.equals(action) || ACTION_TO_CHOOSE.equals(action))
                return images.size();
            else if (ACTION_POST_DETAILS.equals(action)
                    || ACTION_SEND_POST.equals(action))
                return allImages.size();
            else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Saves to external storage when an SD card is mounted, otherwise to the app files directory.
     * The file name is url.hashCode() plus "." plus the extension, so a file already there with
     * that hash before its last dot counts as saved: a toast shows and nothing is downloaded. For
     * example, a url hashing to 12345 matches "12345.jpg".
     */
    public void saveImage(final String url) {
        String path;
        if (StorageUtil.isSdcardMounted()) {
            path = Environment.getExternalStorageDirectory().getPath()
                    + "/anzhi/";
        } else {
            path = StorageDirs.getFilesDirectory(context) + "/anzhi/";
        }
        // The target path is built before this check; a null url or context simply returns.
        if (url == null || context == null) {
            return;
        }
        File desDir = new File(path);
        // listFiles returns null when the directory does not exist yet, which the null check below
        // treats as not saved.
        File[] files = desDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String uri = "" + (url.hashCode());
                // The contains check keeps lastIndexOf from returning -1, which would make
                // substring throw.
                return filename.contains(".")
                        && uri.equals(filename.substring(0,
                        filename.lastIndexOf(".")));
            }
        });
        if (files != null && files.length > 0) {
            String toShowString = getThemeString(
                    R.string.png_saved_in_dir,
                    new Object[]{desDir.getAbsolutePath()});
            showToast(toShowString, Toast.LENGTH_SHORT);
            return;
        }

        /** 创建client */
        AdvancedHttpClient client = null;
        try {
            // With no network information available the save is logged and abandoned.
            client = AdvancedHttpClient.createDefaultClient(context);
        } catch (AdvancedHttpClient.NetworkInfoUnavailableException e) {
            Logger.error(e);
            return;
        }
        ZhiyooHttpEngine engine = ZhiyooHttpEngine.getInstance(context);
        InputStream download = null;
        int length = 0;
        String extension = "";
        // The returned array carries the stream at index 0, a length at 1 and the file extension
        // at 2; a slot of the wrong type keeps the default set above.
        Object[] objects = engine.download(client, url, 1);
        download = (InputStream) objects[0];
        if (objects[1] instanceof Integer) {
            Integer length_ = (Integer) objects[1];
            length = length_;
        }
        if (objects[2] instanceof String) {
            String extension_ = (String) objects[2];
            extension = extension_;
        }
        // Without a stream or an extension nothing is written, since the file name needs the
        // extension.
        if (download != null && !"".equals(extension)) {
            try {
                String separator = ".";
                String filename = url.hashCode() + separator + extension;
                String fileFullPath = path + filename;
                // Creates the directory on the first save.
                if (!FileUtil.exists(path)) {
                    FileUtil.createDirs(path);
                }
                if (FileUtil.writeToFile(download, fileFullPath, true)) {
                    String toShowString = getThemeString(
                            R.string.png_saved_in_dir, new Object[]{path});
                    showToast(toShowString, Toast.LENGTH_SHORT);
                    // Asks the media scanner to index the new file so gallery apps can list it;
                    // scanFile needs API level 8.
                    if (DeviceUtils.isFroyoOrAbove()) {
                        scanMediaFile(this, fileFullPath);
                    }
                }
            } catch (OutOfMemoryError e) {
                // On running out of memory while writing, the drawable cache is cleared to free
                // memory.
                Logger.error(e);
                DrawableCache.clearAll();
            }
            try {
                // Closes the download stream once the write has been attempted, whether it
                // succeeded or not.
                download.close();
            } catch (IOException e) {
                Logger.error(e);
            }
            if (client != null) {
                try {
                    client.getConnectionManager()
                            .shutdown();
                } catch (NullPointerException e) {
                    Logger.error(e);
                }
            }
        }
        if (client != null) {
            try {
                client.getConnectionManager().shutdown();
            } catch (NullPointerException e) {
                Logger.error(e);
            }
        }

    }

    /**
     * Passing null MIME types lets the media scanner infer the type from the file extension; the
     * completion callback does nothing.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void scanMediaFile(Context context, String fullPath) {
        MediaScannerConnection.scanFile(context,
                new String[]{fullPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // 更新完成回调
                    }
                });
    }

    // 拦截回退键，做点别的事儿
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key sets the same result as the title bar's back button before
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (multiple)
                setResult(RESULT_CANCELED, buildResultIntent());
            else {
                Intent intent = new Intent();
                intent.putExtra("RESOURCEFLAG", 2);
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isBackGestureEnabled() {
        // Swipe-back is off, so horizontal swipes go to the ViewPager.
        return false;
    }

    @Override
    public ActionBar createActionBar() {
        // No action bar is created; the layout supplies its own title bar with back, confirm and
        // save buttons.
        return null;
    }

    @Override
    public boolean isStatusBarOverlay() {
        // Always true, so initViews9 pads the title bar when translucent status is enabled.
        return true;
    }
}
