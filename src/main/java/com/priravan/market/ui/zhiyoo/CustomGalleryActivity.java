/*
 * Lets the user pick images from the device's photo library or take a new photo, then returns the
 * chosen file paths to the caller under the "AFTERCHOOSE" extra. On a background thread,
 * loadImages queries MediaStore and groups the image paths by parent folder name, then messages
 * the Handler. The Handler runs on the main thread, removes the loading overlay and fills the grid
 * and the folder list. Every screen state writes into the static selectedImages list: the grid
 * adapter through onSelectionChanged, the camera result and the preview screen results. Grid
 * position 0 starts a camera capture, and any other position opens PostImagePreviewActivity with
 * request code 3.
 */
package com.priravan.market.ui.zhiyoo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.AttachmentInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.widget.MarketImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.AppPrefs2;
import unnamed.BackgroundExecutor;
import unnamed.BaseViewHolderAdapter;
import unnamed.FileUtil;
import unnamed.ImageDirInfo;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import unnamed.PhotoPickerAdapter;
import unnamed.StorageDirs;
import unnamed.StorageUtil;
import unnamed.ViewHolder;

public class CustomGalleryActivity extends ActionBarActivity implements PhotoPickerAdapter.SelectionListener, ActionBar.OnActionItemClickListener, View.OnClickListener {
  private List<ImageDirInfo> folders = new ArrayList<ImageDirInfo>();
  private String fileName;
  private String saveDir;
  private int storageType;// 1: /zhiyoo/ on external storage, 2: fallback directory
  private Uri captureUri;
  private static String capturePath;
  private String action;
  /**
   * Static, so every instance shares it; createContentView3 clears it first so entries from an
   * earlier instance do not leak in, and onActivityResult may replace the list object entirely.
   */
  public static ArrayList<String> selectedImages = new ArrayList<String>();
  private GridView gridView;
  private RelativeLayout previewButton;
  private PhotoPickerAdapter gridAdapter;
  private ListView folderListView;
  private TextView previewText;
  private RelativeLayout folderSwitcher;
  private TextView folderNameText;
  private ImageView folderArrow;
  /**
   * 0 means the folder list is hidden and 1 means it is shown; onClick, hideFolderList and the
   * folder item click switch it.
   */
  private int folderState = 0;
  private RelativeLayout rootLayout;
  private int thumbSize;
  private MarketImageView loadingImage;
  private LinearLayout loadingLayout;
  private NavigationTitleBar titleBar;
  private HashMap<String, ArrayList<String>> folderMap;
  private File imageDir;
  private View maskView;
  private ArrayList<String> resultImages;
  private int screenHeight;
  int counter = 0;
  /**
   * Index into folders of the folder whose images the grid shows, or -1 until the user picks one
   * from the folder list.
   */
  private int folderPosition = -1;
  private boolean inFolder = false;
  private Context context = this;
  /**
   * Created during construction on the main thread, so handleMessage runs on the UI thread. It
   * ignores the message code and is triggered once, when the background scan in loadImages ends.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      rootLayout.removeView(loadingLayout);
      setupGrid();
      setupFolderList();
    }
  };
  private ArrayList<String> allImages = new ArrayList<String>();

  @Override
  public View createContentView3() {
    selectedImages.clear();
    // Seeds the selection from AttachmentInfo paths the caller already chose, so they appear
    // checked.
    ArrayList<AttachmentInfo> chosenImages = this.getIntent().getParcelableArrayListExtra("extra_selected_image");
    if (chosenImages != null && chosenImages.size() > 0) {
      for (int i = 0; i < chosenImages.size(); i++) {
        selectedImages.add(chosenImages.get(i).getPath());
      }
    }

    rootLayout = (RelativeLayout) ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.activity_custom_gallery, null);

    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    screenHeight = dm.heightPixels;
    // Thumbnail edge for the folder list entries, 60dp converted to pixels.
    thumbSize = dpToPx(context, 60.0F);
    action = this.getIntent().getAction();
    // initViews must run before loadImages and updateSelectedCount. The Handler and
    // updateSelectedCount use the views it looks up, and the loading overlay it adds must already
    // be in place when the Handler removes it.
    initViews();

    loadImages();

    setListeners();
    updateSelectedCount(selectedImages.size());
    return rootLayout;
  }

  @Override
  public ActionBar createActionBar() {
    titleBar = new NavigationTitleBar(this);
    titleBar.setItemVisibility(-1, View.GONE);
    titleBar.setItemVisibility(-4, View.GONE);
    titleBar.setTitle(this.getString(R.string.chooser_title));
    // The item id 1 is the one updateSelectedCount later shows, hides and relabels with the
    // selection count.
    titleBar.addActionItem(new ActionItem(1, 1, null, null, this.getThemeString(R.string.chooser_ok)));
    return titleBar;
  }

  @Override
  public void onActionItemClick(View v) {
    // With nothing selected the click does nothing and the screen stays open.
    if (selectedImages.size() > 0) {
      Intent dataIntent = new Intent();
      dataIntent.putStringArrayListExtra("AFTERCHOOSE", selectedImages);
      dataIntent.setAction("GALLERY");
      setResult(RESULT_OK, dataIntent);
      finish();
    }
  }

  private void setupGrid() {
    // An empty result still gets an adapter, so the grid is replaced either way.
    if (allImages.size() == 0) {
      showToast("一张图片没扫描到", Toast.LENGTH_SHORT);
    }
    // The adapter receives the shared selectedImages list so it can mark already chosen paths.
    gridAdapter = new PhotoPickerAdapter(this, allImages, R.layout.item_gallery_photo, selectedImages);
    gridView.setAdapter(gridAdapter);
    gridAdapter.setSelectionListener(this);
  }

  private void setupFolderList() {
    folderListView.setAdapter(new BaseViewHolderAdapter<ImageDirInfo>(
        context, folders, R.layout.item_gallery_folder) {
      @Override
      public void bindHolder(ViewHolder holder, ImageDirInfo entity) {
        holder.setText2(R.id.text, entity.getName());
        holder.setImage(R.id.thumbnail, entity.getFirstImagePath(), thumbSize, thumbSize);
        holder.setText2(R.id.count, entity.getCount() + "张");
      }
    });
  }

  private void loadImages() {

    folderMap = new HashMap<String, ArrayList<String>>();

    folderMap.clear();
    // Both collections are reset before the worker thread fills them.
    folders.clear();

    BackgroundExecutor.execute(new Runnable() {
      public void run() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();
        // Only JPEG and PNG rows with a positive size, newest first, so each folder's first path
        // (used as its thumbnail) is its newest image.
        Cursor mCursor = mContentResolver.query(mImageUri, null,
            MediaStore.Images.Media.MIME_TYPE + " in ('image/jpeg','image/png','image/jpg') and "
                + MediaStore.Images.Media.SIZE + " >0 ",
            null, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (mCursor != null) {
          while (mCursor.moveToNext()) {
            // 获取图片的路径
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

            // MediaStore can list files that no longer exist; those rows are skipped.
            File f = new File(path);
            if (!f.exists()) {
              continue;
            }
            // Grouping uses only the folder's own name, so two directories with the same name
            // under different parents share one entry.
            String parentName = f.getParentFile().getName();
            if (folderMap.containsKey(parentName)) {
              folderMap.get(parentName).add(path);
            } else {
              ArrayList<String> dirAllImg = new ArrayList<String>();
              dirAllImg.add(path);
              folderMap.put(parentName, dirAllImg);
            }
          }
          mCursor.close();
          // HashMap iteration order is unspecified, so apart from Camera and Screenshots the
          // folder order is arbitrary.
          for (Map.Entry<String, ArrayList<String>> entry : folderMap.entrySet()) {
            String key = entry.getKey();
            ImageDirInfo imageDirInfo = new ImageDirInfo();
            ArrayList dirImages = entry.getValue();

            if (dirImages != null) {
              imageDirInfo.setDirImages(dirImages);
              imageDirInfo.setFirstImagePath((String) dirImages.get(0));
              imageDirInfo.setCount(dirImages.size());
              imageDirInfo.setName(key);
            }

            // Camera is always put first. Screenshots goes to index 1, or 0 if the list is empty.
            // Later inserts can still move it: if Screenshots lands at 1 and Camera comes after,
            // Screenshots ends at index 2.
            if ("Camera".equalsIgnoreCase(key)) {
              folders.add(0, imageDirInfo);
            } else if ("Screenshots".equalsIgnoreCase(key)) {
              int index = Math.min(1, folders.size());
              folders.add(index, imageDirInfo);
            } else {
              folders.add(imageDirInfo);
            }
          }
          // This local shadows the field of the same name; the field is reached through
          // CustomGalleryActivity.this.
          ImageDirInfo allImages = new ImageDirInfo();
          allImages.setName("所有图片");
          // The combined list concatenates folders in their final order, so it is not sorted by
          // date across folders.
          for (int k = 0; k < folders.size(); k++) {
            CustomGalleryActivity.this.allImages.addAll(folders.get(k).getDirImages());
          }
          if (CustomGalleryActivity.this.allImages != null && CustomGalleryActivity.this.allImages.size() > 0) {
            allImages.setFirstImagePath(CustomGalleryActivity.this.allImages.get(0));
            allImages.setCount(CustomGalleryActivity.this.allImages.size());
            allImages.setDirImages(CustomGalleryActivity.this.allImages);
            // The combined entry is inserted at index 0 only when some image was found, which
            // shifts every folder index by one; folderPosition refers to this final order.
            folders.add(0, allImages);
          }
        }
        // Sent even when the query returned no cursor, so the loading overlay is always removed.
        handler.sendEmptyMessage(0x110);
      }
    });
  }

  private void initViews() {
    gridView = (GridView) rootLayout.findViewById(R.id.gridView);
    folderSwitcher = (RelativeLayout) rootLayout.findViewById(R.id.folderSwitcher);
    folderSwitcher.setOnClickListener(this);
    folderNameText = (TextView) rootLayout.findViewById(R.id.folderName);
    folderArrow = (ImageView) rootLayout.findViewById(R.id.arrow);
    previewButton = (RelativeLayout) rootLayout.findViewById(R.id.previewButton);
    previewButton.setOnClickListener(this);
    previewText = (TextView) rootLayout.findViewById(R.id.previewText);

    folderListView = (ListView) rootLayout.findViewById(R.id.folderListView);
    maskView = (View) rootLayout.findViewById(R.id.mask_view);
    maskView.setOnClickListener(this);
    // The "SINGLE" action hides the preview label.
    if ("SINGLE".equals(action)) {
      previewText.setVisibility(View.GONE);
    }

    // A full-size white overlay with a progress image; it is added last so it covers the grid
    // until the Handler removes it.
    loadingImage = new MarketImageView(context);
    loadingImage.setImageDrawable(getDrawableRes(R.drawable.galleryprogress));
    loadingLayout = new LinearLayout(context);
    loadingLayout.setOrientation(LinearLayout.VERTICAL);
    loadingLayout.setGravity(Gravity.CENTER);
    loadingLayout.setBackgroundColor(Color.WHITE);
    LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    loadingParams.gravity = Gravity.CENTER_HORIZONTAL;
    loadingLayout.addView(loadingImage, loadingParams);
    RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    rootLayout.addView(loadingLayout, loadingLayoutParams);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Tapping the dim mask and tapping the folder switcher both toggle the same folder list.
      case R.id.mask_view:
      case R.id.folderSwitcher:
        if (folderState == 0) {
          // The list cannot open while no folder has been found, including while the scan is still
          // running.
          if (folderMap == null || folderMap.size() <= 0) {
            break;
          }
          Animation animIn = AnimationUtils.loadAnimation(context, R.anim.plugin_fadein);
          Animation animList = AnimationUtils.loadAnimation(context, R.anim.slide_up_in);
          maskView.setVisibility(View.VISIBLE);
          folderListView.setVisibility(View.VISIBLE);
          maskView.startAnimation(animIn);
          folderListView.startAnimation(animList);
          folderState = 1;
          folderArrow.setImageResource(R.drawable.arrow_up);
        } else if (folderState == 1) {
          hideFolderList();
        }
        break;
      case R.id.previewButton:
        Intent intent = new Intent(this, PostImagePreviewActivity.class);
        intent.setAction("PREVIEW");
        intent.putStringArrayListExtra("SELECTIMAGE", selectedImages);
        // Request codes: 1 is the camera, 2 the preview button, 3 a tapped grid image;
        // onActivityResult branches on them.
        startActivityForResult(intent, 2);
        break;
    }
  }

  //点击灰显区域，取消动画
  public void hideFolderList() {
    // The mask and list are set to GONE only when the fade-out finishes, so the exit animation
    // stays visible.
    Animation animOut = AnimationUtils.loadAnimation(context, R.anim.plugin_fadeout);
    Animation listOut = AnimationUtils.loadAnimation(context, R.anim.slide_down_out);
    maskView.startAnimation(animOut);
    folderListView.startAnimation(listOut);
    folderState = 0;
    folderArrow.setImageResource(R.drawable.arrow_down);
    animOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        maskView.setVisibility(View.GONE);
        folderListView.setVisibility(View.GONE);

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back closes an open folder list first instead of leaving the screen.
    if (keyCode == KeyEvent.KEYCODE_BACK && folderState == 1) {
      hideFolderList();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void setListeners() {
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the camera entry, which is why other positions are passed on as position -
        // 1.
        if (position == 0) {
          int maxImgCount = AppPrefs2.getInstance(context).getMaxImgCount();
          // The limit comes from preferences; at the limit a toast is shown and no capture starts.
          if (selectedImages.size() >= maxImgCount) {
            Resources res = context.getResources();
            String text = res.getString(R.string.publish4_picture_max, maxImgCount);
            MarketApplication.getInstance().showToastSafe(text, Toast.LENGTH_SHORT);
            return;
          }
          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          // fileName carries no extension; ".jpg" is appended here and again in onActivityResult
          // when the path is rebuilt.
          fileName = "uploadPic" + System.currentTimeMillis();
          CustomGalleryActivity.capturePath = "file://" + createCaptureFile().getPath() + ".jpg";
          captureUri = Uri.parse(CustomGalleryActivity.capturePath);
          intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
          startActivityForResult(intent, 1);
        } else {
          Intent intent = new Intent(context, PostImagePreviewActivity.class);
          intent.setAction("TO_CHOOSE");
          // The preview must page through the same list the grid shows, otherwise POSITION would
          // index the wrong image.
          if (inFolder) {
            intent.putStringArrayListExtra("ALLIMAGE", folders.get(folderPosition).getDirImages());
          } else {
            intent.putStringArrayListExtra("ALLIMAGE", allImages);
          }
          intent.putStringArrayListExtra("SELECTIMAGE", selectedImages);
          intent.putExtra("POSITION", position - 1);
          if ("SINGLE".equals(action)) {
            intent.putExtra("ISMULTIPLE", false);
            startActivityForResult(intent, 3);
          } else {
            intent.putExtra("ISMULTIPLE", true);
            startActivityForResult(intent, 3);
          }
        }
      }
    });

    folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hides the list at once, without the exit animation used by hideFolderList.
        maskView.setVisibility(View.GONE);
        folderListView.setVisibility(View.GONE);
        folderState = 0;
        showFolder(folders.get(position), position);
      }
    });
  }

  private File createCaptureFile() {
    String path = "";
    // The shared external root is used only when it is ready, writable and has free space;
    // otherwise the StorageDirs directory is used. storageType records which, because
    // onActivityResult rebuilds the path from it.
    if (StorageUtil.isExternalStorageReady()
        && new File(Environment.getExternalStorageDirectory().getAbsolutePath()).canWrite()
        && StorageUtil.getFreeSpace(Environment.getExternalStorageDirectory().getAbsolutePath())
        > 0L) {
      saveDir = Environment.getExternalStorageDirectory() + "/zhiyoo/";
      File file = new File(saveDir);
      if (!file.exists()) {
        FileUtil.createDirectory(saveDir);
      }
      path = saveDir + fileName;
      storageType = 1;
    } else {
      path = StorageDirs.getExternalDirectory() + fileName;
      storageType = 2;
    }
    File imageFile = new File(path);
    return imageFile;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The activity can be recreated while the camera app is in front; these values let
    // onActivityResult rebuild the capture path afterwards.
    outState.putString("capture_file_name", fileName);
    outState.putString("capture_save_dir", saveDir);
    outState.putInt("capture_storage_type", storageType);
    outState.putParcelable("capture_uri", captureUri);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    fileName = savedInstanceState.getString("capture_file_name");
    saveDir = savedInstanceState.getString("capture_save_dir");
    storageType = savedInstanceState.getInt("capture_storage_type");
    captureUri = savedInstanceState.getParcelable("capture_uri");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == 1) {
        // captureUri is set only after a capture started here, or after it was restored from saved
        // state.
        if (captureUri != null) {
          String tmpPath = "";
          // The path is rebuilt from storageType rather than from captureUri; if storageType is
          // neither 1 nor 2, tmpPath stays empty.
          if (storageType == 1) {
            tmpPath = saveDir + fileName;
          } else if (storageType == 2) {
            tmpPath = StorageDirs.getExternalDirectory() + fileName;
          }
          selectedImages.add(tmpPath + ".jpg");
          // The new file is registered with the media scanner, and the selection, including the
          // new photo, is returned at once.
          PostImagePreviewActivity.scanMediaFile(this, tmpPath + ".jpg");
          Intent dataIntent = new Intent();
          dataIntent.putStringArrayListExtra("AFTERCHOOSE", selectedImages);
          dataIntent.setAction("GALLERY");
          setResult(RESULT_OK, dataIntent);
          finish();
        }
      } else if (requestCode == 2 || requestCode == 3) {
        // On success the preview screen's list is returned as is, replacing this screen's
        // selection.
        ArrayList<String> afterchoose = data.getStringArrayListExtra("AFTERCHOOSE");
        Logger.e("afterchoose的值：" + afterchoose);
        Intent dataIntent = new Intent();
        dataIntent.putStringArrayListExtra("AFTERCHOOSE", afterchoose);
        dataIntent.setAction("GALLERY");
        setResult(RESULT_OK, dataIntent);
        finish();
      }
    } else if (resultCode == RESULT_CANCELED) {
      if (requestCode == 2 || requestCode == 3) {
        // A cancelled preview with RESOURCEFLAG 1 carries an updated selection to keep picking
        // with; any other flag leaves things unchanged.
        int resourceFrom = data.getIntExtra("RESOURCEFLAG", 0);
        if (resourceFrom == 1) {
          resultImages = data.getStringArrayListExtra("AFTERCHOOSE");
          Logger.e("refreshpic的值：" + resultImages);
          // Swapping the list object leaves the old adapter holding the old list, so a new adapter
          // is built with the new reference below.
          selectedImages = resultImages;
          updateSelectedCount(selectedImages.size());
          //更新gridView
          Logger.e("选择后返回：" + selectedImages);
          // The grid is rebuilt for the folder last shown, or for all images if no folder was ever
          // chosen.
          if (folderPosition != -1) {
            gridAdapter = new PhotoPickerAdapter(getApplicationContext(), folders.get(folderPosition).getDirImages(), R.layout.item_gallery_photo, selectedImages);
          } else {
            Logger.e("showFolder是否为空" + folderPosition + "," + this);
            if (imageDir == null) {
              Logger.e("mImgDir为空！");
            }
            gridAdapter = new PhotoPickerAdapter(getApplicationContext(), allImages, R.layout.item_gallery_photo, selectedImages);
          }
          gridView.setAdapter(gridAdapter);
          gridAdapter.setSelectionListener(this);
        }
      }
    }
  }

  public void showFolder(ImageDirInfo folder, int position) {
    // inFolder never resets, so picking index 0 afterwards also takes this path; that entry's
    // image list is the same object as allImages.
    inFolder = true;
    folderPosition = position;
    Logger.e("showFolder的值：" + folderPosition + "," + this);
    gridAdapter = new PhotoPickerAdapter(getApplicationContext(), folder.getDirImages(), R.layout.item_gallery_photo, selectedImages);
    gridAdapter.setSelectionListener(this);
    gridView.setAdapter(gridAdapter);
    folderNameText.setText(folder.getName());
  }

  @Override
  public void onSelectionChanged(int selectedCount, String positionInAdapter) {
    if (selectedCount > 0) {
      selectedImages.add(positionInAdapter);
    } else {
      selectedImages.remove(positionInAdapter);
    }
    updateSelectedCount(selectedImages.size());
  }

  private void updateSelectedCount(int selectedCount) {
    // A non-empty selection shows the preview button and item 1 labelled with the count. An empty
    // one hides item 1 but keeps its space (INVISIBLE), and removes the preview button (GONE).
    if (selectedCount > 0) {
      Resources res = getResources();
      String previewString = res.getString(R.string.chooser_preview);
      previewText.setText(previewString);
      previewButton.setVisibility(View.VISIBLE);
      getMarketActionBar().setItemVisibility(1, View.VISIBLE);
      String foramtText = res.getString(R.string.chooser_ok_with_format, selectedCount);
      getMarketActionBar().getItem(1).setTagText(foramtText);
    } else {
      getMarketActionBar().setItemVisibility(1, View.INVISIBLE);
      previewButton.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean isBackGestureEnabled() {
    // The back gesture is turned off for this screen.
    return false;
  }
}
