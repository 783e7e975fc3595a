/*
 * Shows the signed-in user's profile (name, nickname, score and avatar) and lets the user replace
 * the avatar, open favourites, and confirm logout. A new avatar comes from the camera or the
 * gallery: it is cropped to a 96-pixel square by the system crop activity, or scaled and cut in
 * code when no crop activity is available. The result is written to one shared crop file, which an
 * upload step sends and then deletes. Background tasks reach private members through the static
 * accessors. The cancelled flag and request field link the cancellable upload dialog to the
 * upload.
 */
package com.priravan.market.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnimHelper;
import unnamed.AvatarRequestCallback;
import unnamed.AvatarUploader;
import unnamed.ClearAvatarCacheTask;
import unnamed.ClearCaptureTask;
import unnamed.ConfigManager;
import unnamed.ConfirmDialogBuilder;
import unnamed.DataCleaner;
import unnamed.DrawableCache;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;
import unnamed.LoadingDialog;
import unnamed.LogoutConfirmListener;
import unnamed.Logger;
import unnamed.PushManager;
import unnamed.RequestCanceller;
import unnamed.ResumeRunnable;
import unnamed.SaveAvatarTask;
import unnamed.SaveCaptureTask;
import unnamed.SessionManager;
import unnamed.ShowAvatarTask;
import unnamed.StatManager;
import unnamed.StorageUtils;
import unnamed.TaskExecutor;
import unnamed.TaskListener;
import unnamed.TaskResultRunnable;
import unnamed.Tracker;
import unnamed.UpdateChecker;
import unnamed.UserListener;
import unnamed.UserManager;

/**
 * 用户中心界面
 */
public class UserCenterActivity extends ActionBarActivity implements DialogInterface.OnCancelListener,
    View.OnClickListener, ImageLoadCallback, TaskListener, UserListener {

  /** 加载对话框 */
  private LoadingDialog progressDialog;

  /** 请求对象 */
  private HttpRequestBase request;

  /** 请求的回调对象 */
  private RequestCanceller requestCallback;

  /** 已取消标识 */
  private boolean cancelled;

  private UserManager userManager;

  /**
   * Read once in onCreate and sent with every avatar upload, so a sign change later in the
   * activity's life is not picked up here.
   */
  private String userToken;

  private ImageLoader imageLoader;

  private View avatarView;
  
  

  private RelativeLayout menuLayout;

  private TextView infoView;

  private TextView countView;

  private TextView nameView;

  /**
   * Written only by logout, from the tracker's current path, just before the user is logged out.
   */
  private String sessionId;

  /**
   * Suffix of the camera cache file under the avatar cache directory; it is kept in the saved
   * instance state so the file can still be found after the activity is recreated while the camera
   * is open.
   */
  private String captureFileName;

  public UserCenterActivity() {
    // One callback is created per activity and reused to cancel whichever request setRequest last
    // stored.
    requestCallback = new AvatarRequestCallback(this);
  }

  // Accessors used by the avatar, logout and refresh tasks.
  public static void setRequest(UserCenterActivity activity, HttpRequestBase request) {
    // Stores the in-flight upload request so onCancel can cancel it through requestCallback.
    activity.request = request;
  }

  public static void saveAvatarFromUri(UserCenterActivity activity, Uri uri) {
    activity.saveAvatarFromUri(uri);
  }

  public static void uploadAvatarFile(UserCenterActivity activity) {
    activity.uploadAvatarFile();
  }

  public static void setAvatarDrawable(UserCenterActivity activity, Drawable drawable) {
    activity.setAvatarDrawable(drawable);
  }

  public static void setFullScreen(UserCenterActivity activity, boolean visible) {
    activity.setFullScreen(visible);
  }

  public static void refreshUserInfo(UserCenterActivity activity) {
    activity.refreshUserInfo();
  }

  public static void logout(UserCenterActivity activity) {
    activity.logout();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      captureFileName = savedInstanceState.getString("capture_file_name");
    }
    // The same page id is closed in onDestroy with Tracker.endPage.
    Tracker.startPage(23068672);
    imageLoader = ImageLoader.getInstance(this);
    userManager = UserManager.getInstance(this);
    // Removed again in onDestroy; without that removal the manager would keep calling
    // onUserChanged on a finished activity.
    userManager.addListener(this);
    userToken = userManager.getSessionSign();
    getMarketActionBar().setTitle(getString(R.string.usercentre));
    getMarketActionBar().setCloseListener(this);
    // Relies on createBodyView having already assigned the text views that refreshUserInfo writes
    // to.
    refreshUserInfo();
    StatManager.from(this).record("USER_CENTER", 1);
  }

  @Override 
  protected void onResume() {
    super.onResume();
    // A height of 0 means layout has not run yet, so the check is skipped; ResumeRunnable is
    // posted 200 ms later only when the root layout fills the full display height.
    if(getRootLayout() != null && getRootLayout().getHeight()!=0){
      DisplayMetrics dm = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dm);
      if(getRootLayout().getHeight()==dm.heightPixels){
        postDelayed(new ResumeRunnable(this),200L);
      }
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Restored in onCreate so getCaptureFile resolves the same path when the camera result
    // arrives.
    outState.putString("capture_file_name", captureFileName);
  }

  @Override
  protected void onDestroy() {
    userManager.removeListener(this);
    Tracker.endPage(23068672,true);
    Tracker.flush();
    Tracker.release();
    super.onDestroy();
  }

  /**
   * 刷新用户信息
   */
  private void refreshUserInfo() {
    // Falls back to the default avatar URL when the user has none; if both are empty, no load
    // starts and the avatar view keeps its current background.
    String avatarUrl = userManager.getAvatarUrl();
    if (TextUtils.isEmpty(avatarUrl)) {
      avatarUrl = userManager.getAvatarDefaultUrl();
    }
    if (!TextUtils.isEmpty(avatarUrl)) {
      imageLoader.loadUrl(avatarUrl, this);
    }
    String name = userManager.getUserName();
    String paopao = userManager.getNickName();
    int score = userManager.getScore();
    nameView.setText(name);
    // The score is formatted into a localized string rather than set as a raw number.
    countView.setText(getString(R.string.score_format, score));
    infoView.setText(paopao);
  }

  @Override
  public View createBodyView() {
    View rootView = inflateView(R.layout.user_centre_activity);
    avatarView = rootView.findViewById(R.id.avatar);
    nameView = (TextView) rootView.findViewById(R.id.name);
    infoView = (TextView) rootView.findViewById(R.id.information);
    countView = (TextView) rootView.findViewById(R.id.integral_of_user);
    // Colours and the version row background come from the theme, not directly from resources.
    countView.setTextColor(getThemeColor(R.color.score_text_color));
    menuLayout = (RelativeLayout) rootView.findViewById(R.id.set_up_layout);
    View version = rootView.findViewById(R.id.current_version);
    version.setBackgroundDrawable(getThemeDrawable(R.drawable.d6_background));
    version.setOnClickListener(this);
    rootView.findViewById(R.id.layout_cancel).setOnClickListener(this);
    rootView.findViewById(R.id.avatar_layout).setOnClickListener(this);
    rootView.findViewById(R.id.view_favorite).setOnClickListener(this);
    rootView.findViewById(R.id.layout_set_up).setOnClickListener(this);
    rootView.findViewById(R.id.camara).setOnClickListener(this);
    rootView.findViewById(R.id.photo).setOnClickListener(this);
    rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
    return rootView;
  }

  @Override
  public void onClose() {
    finish();
  }

  @Override
  protected boolean onInterceptBack() {
    // 当点击返回键时dismiss上传头像框
    if (menuLayout.getVisibility() == View.VISIBLE) {
      // Returning true consumes the back press, so the first press only hides the avatar menu and
      // a second press goes to the default handling.
      menuLayout.setVisibility(View.INVISIBLE);
      return true;
    }
    return super.onInterceptBack();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // 点击头像
      case R.id.avatar_layout: {
        // 上传头像菜单显示
        menuLayout.setVisibility(View.VISIBLE);
        // The menu is made visible before the fade-in and slide-up animations start, so both
        // animations run on a shown view.
        Animation animationEnter = AnimHelper.fadeIn();
        menuLayout.startAnimation(animationEnter);
        Animation animationBottomEnter = AnimHelper.slideUp();
        View bottomLayout = findViewById(R.id.layout_set_up);
        bottomLayout.startAnimation(animationBottomEnter);
        break;
      }
      // 点击取消，取消上传头像
      case R.id.layout_cancel: {
        // 退出上传头像菜单
        menuLayout.setVisibility(View.INVISIBLE);
        break;
      }
      // 点击照相，上传照片
      case R.id.camara: {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamp suffix gives each capture its own cache file name.
        captureFileName = "avatar_camara_cache" + System.currentTimeMillis();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCaptureFile()));
        // The camera is started and the menu hidden only if some activity can handle the intent;
        // otherwise the tap does nothing.
        if (canResolveActivity(cameraIntent)) {
          startActivityForResult(cameraIntent, 0);
          menuLayout.setVisibility(View.INVISIBLE);
        }
        break;
      }
      // 点击相册，上传照片
      case R.id.photo: {
        Intent photoIntent = new Intent(Intent.ACTION_PICK, null);
        // Request code 1 marks a gallery pick, 0 a camera capture and 2 a crop result in
        // onActivityResult.
        photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (canResolveActivity(photoIntent)) {
          startActivityForResult(photoIntent, 1);
          menuLayout.setVisibility(View.INVISIBLE);
        }
        break;
      }
      // 点击我的收藏
      case R.id.view_favorite: {
        Tracker.onEvent(23068673);
        startActivity(new Intent(this, MyFavoritesActivity.class));
        StatManager.from(this).record("USER_CENTER", 2);
        break;
      }
      // 点击注销，弹出确认对话框
      case R.id.current_version: {
        // Dialog id 12 is built in onCreateDialog as the logout confirmation.
        showDialogSafe(12);
        UpdateChecker.from(this).checkForUpdate();
        break;
      }
      // 点击取消按钮，退出上传头像菜单
      case R.id.btn_cancel: {
        menuLayout.setVisibility(View.INVISIBLE);
        break;
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 如果选择照片或者照相
    if (resultCode != RESULT_CANCELED) {
      // For a picked or captured image, the crop activity is tried first; when it cannot be
      // started, the image is scaled in code instead.
      if (requestCode == 1) {
        Uri uri = data.getData();
        if (!startCropIntent(uri)) {
          handlePickedImage(uri);
        }
      } else if (requestCode == 0) {
        // 从缓存路径中拿出照片文件
        File captureFile = getCaptureFile();
        if (captureFile != null) {
          Uri uri = Uri.parse("file://" + captureFile.getAbsolutePath());
          if (!startCropIntent(uri)) {
            handlePickedImage(uri);
          }
          // SaveCaptureTask receives the capture file after the crop or fallback has been started
          // with it.
          TaskExecutor.execute(new SaveCaptureTask(this, captureFile));
        }
      } else if (requestCode == 2) {
        if (data != null) {
          File captureFile = getCaptureFile();
          // Once the crop result arrives the capture file is deleted, since the crop output is
          // written to the separate crop file.
          if (captureFile.exists()) {
            captureFile.delete();
          }
          TaskExecutor.execute(new ClearCaptureTask(this));
        }
      }
    }
  }

  /**
   * 设置全屏或者退出全屏
   * 
   * @param visible true，全屏；false，取消全屏
   */
  private void setFullScreen(boolean visible) {
    // 如果需要全屏操作
    if (visible) {
      WindowManager.LayoutParams params = getWindow().getAttributes();
      // Entering full screen sets FLAG_FULLSCREEN in the window attributes and adds
      // FLAG_LAYOUT_NO_LIMITS; the other branch clears both, so the two calls mirror each other.
      params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
      getWindow().setAttributes(params);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      // 否则
    } else {
      WindowManager.LayoutParams params = getWindow().getAttributes();
      params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().setAttributes(params);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
  }

  /**
   * 启动剪切图片的操作
   * 
   * @param srcUri 待剪切的图片的Uri
   * @return 是否成功启动
   */
  private boolean startCropIntent(Uri srcUri) {
    boolean result = false;
    Intent cropIntent = new Intent("com.android.camera.action.CROP");
    cropIntent.setDataAndType(srcUri, "image/*");
    // Asks for a 1:1, 96×96 PNG written to the crop file; return-data false means the image comes
    // back only through that file, not as Intent data.
    cropIntent.putExtra("crop", "true");
    cropIntent.putExtra("aspectX", 1);
    cropIntent.putExtra("aspectY", 1);
    cropIntent.putExtra("outputX", 96);
    cropIntent.putExtra("outputY", 96);
    cropIntent.putExtra("return-data", false);
    cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
    cropIntent.putExtra("output", Uri.fromFile(getCropFile()));
    // Returns false when no crop activity resolves or starting it throws, so the caller falls back
    // to handlePickedImage.
    if (canResolveActivity(cropIntent)) {
      try {
        startActivityForResult(cropIntent, 2);
        result = true;
      } catch (Exception e) {
        Logger.e(e);
      }
    }
    return result;
  }

  /**
   * 上传头像文件
   */
  private void uploadAvatarFile() {
    File cropFile = getCropFile();
    if (cropFile.exists()) {
      // Dialog 13 is the cancelable upload progress dialog; upload waits for the server's JSON,
      // and every completed path below dismisses it or leaves it to the cancel.
      showDialogSafe(13);
      String json;
      try {
        json = AvatarUploader.from(this).upload(userToken, cropFile, requestCallback,
            true);
        // A null result means failure or cancellation; the crop file is deleted either way, and
        // the error toast is skipped if the user cancelled.
        if (json == null) {
          if (cropFile.exists()) {
            cropFile.delete();
          }
          if (cropFile.exists()) {
            cropFile.delete();
          }
          if (cancelled) {
            cancelled = false;
          } else {
            dismissDialogSafe(13);
            showToastSafe(R.string.upload_error_tip, Toast.LENGTH_SHORT);
          }
        } else {
          // A present but empty AVATAR_URL counts as failure; a JSONException is only logged.
          String url = new JSONObject(json).getString("AVATAR_URL");
          if (TextUtils.isEmpty(url)) {
            dismissDialogSafe(13);
            showToastSafe(R.string.upload_error_tip, Toast.LENGTH_SHORT);
          } else {
            if (!TextUtils.isEmpty(url)) {
              userManager.setAvatarUrl(url);
            }
            // The drawable is read from the crop file before that file is deleted below; reversing
            // the order would leave nothing to load.
            Drawable drawable=Drawable.createFromPath(StorageUtils.getAvatarCacheDir() + "avatar_corp_cache");
            // The drawable is applied through post, as a ShowAvatarTask, rather than set on the
            // view directly here.
            post(new ShowAvatarTask(this, drawable));
            if (cropFile.exists()) {
              cropFile.delete();
            }
            dismissDialogSafe(13);
          }

        }
      } catch (JSONException e) {
        Logger.e(e);
      }
    }
  }

  /**
   * 获取剪切的缓存文件
   * 
   * @return file，剪切文件
   */
  private File getCropFile() {
    // A single fixed crop path is shared by the crop intent, the fallback scaler and the upload,
    // so only one pending avatar exists at a time.
    String path = StorageUtils.getAvatarCacheDir() + "avatar_corp_cache";
    return new File(path);
  }

  /**
   * 获取拍照的缓存文件
   * 
   * @return file，照片文件
   */
  private File getCaptureFile() {
    String path = StorageUtils.getAvatarCacheDir() + captureFileName;
    return new File(path);
  }

  /**
   * 获取采样缩放比例
   * 
   * @param ratio 比例
   * @return int 采样比例
   */
  private int calcSampleSize(double ratio) {
    // Rounds the ratio down to a power of two, with 1 for ratios under 1; for example, 5.0 gives 4
    // and 0.5 gives 1.
    int size = Integer.highestOneBit((int) Math.floor(ratio));
    if (size == 0) {
      return 1;
    } else {
      return size;
    }
  }

  /**
   * 处理选择的图片
   * 
   * @param srcUri 选择的图片Uri
   */
  private void handlePickedImage(final Uri srcUri) {
    // Scaling runs on the executor through SaveAvatarTask, and the avatar menu is hidden at once.
    TaskExecutor.execute(new SaveAvatarTask(this, srcUri));
    menuLayout.setVisibility(View.INVISIBLE);
  }

  /**
   * 将选择图片 -> 缩放裁剪 -> 生成新的文件<br>
   * 此为临时方案，兼容不支持剪切 功能机型
   * 
   * @param srcUri 选择的图片Uri
   */
  private void saveAvatarFromUri(Uri srcUri) {
    int width, height;
    // Target side length in pixels, matching the crop intent's outputX and outputY.
    int diameter = 96;
    InputStream is = null;
    FileOutputStream os = null;
    try {
      File file = getCropFile();
      os = new FileOutputStream(file);
      // 采样压缩
      BitmapFactory.Options opts = null;
      opts = new BitmapFactory.Options();
      is = getContentResolver().openInputStream(srcUri);
      // The first pass decodes only the bounds; outWidth or outHeight of -1 means the stream is
      // not a decodable image, and the method returns without writing a bitmap.
      opts.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(is, null, opts);
      is.close();
      if (opts.outWidth == -1 || opts.outHeight == -1) {
        return;
      }
      // 采样压缩后源图的方向
      boolean landscape = opts.outHeight < opts.outWidth;
      // The shorter side decides whether the image is scaled down or cut directly.
      int decodeSize = landscape ? opts.outHeight : opts.outWidth;
      // 大于目标大小，先统一采样压缩源图
      Rect region = null;
      Bitmap srcBitmap = null;
      if (decodeSize > diameter) {
        // 采样率
        double ratio = decodeSize / diameter;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = calcSampleSize(ratio);
        is = getContentResolver().openInputStream(srcUri);
        srcBitmap = BitmapFactory.decodeStream(is, null, opts);
        is.close();
        // 源图采样压缩后的方向
        width = srcBitmap.getWidth();
        height = srcBitmap.getHeight();
        // This assumes both sampled sides are still at least 96; calcSampleSize rounds down, which
        // makes the sampled short side no smaller than 96.
        int offsetX = (width - diameter) / 2;
        int offsetY = (height - diameter) / 2;
        srcBitmap = Bitmap.createBitmap(srcBitmap, offsetX, offsetY, diameter,
            diameter);
        // 小于目标大小，直接采样取源图中间的目标大小区域图像
      } else {
        is = getContentResolver().openInputStream(srcUri);
        srcBitmap = BitmapFactory.decodeStream(is);
        is.close();
        // 横图
        if (landscape) {
          // For example, an 80×60 image gives offset 10, region (10, 0, 70, 60), and a centred
          // 60×60 square; the small-image branch crops without scaling.
          int offset = (opts.outWidth - opts.outHeight) / 2;
          region = new Rect(offset, 0, opts.outWidth - offset,
              opts.outHeight);
          height = opts.outHeight;
          width = opts.outHeight;
          // 竖图
        } else {
          int offset = (opts.outHeight - opts.outWidth) / 2;
          region = new Rect(0, offset, opts.outWidth, opts.outHeight
              - offset);
          height = opts.outWidth;
          width = opts.outWidth;
        }
        srcBitmap = Bitmap.createBitmap(srcBitmap, region.left, region.top,
            width, height);
      }
      // The PNG goes to the crop file opened at the start; both streams are closed in finally,
      // even after an early return.
      srcBitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
    } catch (FileNotFoundException e) {
      Logger.e(e);
    } catch (IOException e) {
      Logger.e(e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          Logger.e(e);
        }
      }
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          Logger.e(e);
        }
      }
    }
  }

  /**
   * 清理头像缓存
   */
  private void clearAvatarCache() {
    TaskExecutor.execute(new ClearAvatarCacheTask(this));
  }

  /**
   * 显示头像背景图
   * 
   * @param drawable 头像文件背景图
   */
  private void setAvatarDrawable(Drawable drawable) {
    avatarView.setBackgroundDrawable(drawable);
  }

  @Override
  public Drawable getCachedImage(Object key) {
    // Cache lookups use the URL object itself as the key; loadInBackground derives a file name
    // from its hash code.
    return DrawableCache.getDrawable(key);
  }

  @Override
  public Drawable loadInBackground(Object key) {
    String originHash = String.valueOf(key.hashCode());
    // Loads the locally cached copy first and downloads only when that returns null; the key is
    // assumed to be the URL string.
    Drawable drawable = ImageLoader.getCachedDrawable(this, originHash, true);
    if (drawable == null) {
      drawable = ImageLoader.downloadDrawable(this, originHash, (String) key,
          true);
    }
    return drawable;
  }

  @Override
  public boolean onLoadStart(Object key) {
    return true;
  }

  @Override
  public void onLoadComplete(Object key, Drawable drawable) {
    // The loaded drawable is stored in DrawableCache, passed to recycleDrawable, and then set as
    // the avatar background.
    DrawableCache.putDrawable(key, drawable);
    DrawableCache.recycleDrawable(drawable);
    setAvatarDrawable(drawable);
  }

  @Override
  public Dialog onCreateDialog(int id, Bundle bundle) {
    Dialog dialog;
    switch (id) {
      // 上传头像进度框
      case 13: {
        // Being cancelable with this activity as cancel listener is what lets the user stop an
        // upload through onCancel.
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getThemeString(R.string.loading_for_upload));
        progressDialog.setOnCancelListener(this);
        dialog = progressDialog;
        break;
      }
      // 注销确认对话框
      case 12: {
        dialog = new ConfirmDialogBuilder(this)
            .setTitle(getThemeString(R.string.dlg_logout_title))
            .setMessage(getString(R.string.dlg_logout_message,
                userManager.getUserName()))
            .setPositiveListener(new LogoutConfirmListener(this))
            .create();
        break;
      }
      default: {
        dialog = super.onCreateDialog(id, bundle);
        break;
      }
    }
    return dialog;
  }

  /**
   * 执行注销操作<br/>
   * 若用户选择注销并在确认对话框中点击确定触发
   */
  private void logout() {
    // Records the event and saves the tracker path before any user state is cleared. The rest runs
    // in order: user manager logout, cleared session id, config refresh, user data wipe, both push
    // switches off, and avatar cache clearing on the executor, before the toast and finish.
    Tracker.onEvent(23068674);
    sessionId = Tracker.getPath();
    userManager.logout();
    SessionManager.getInstance(this).setSessionId(null);
    ConfigManager.from(this).refreshConfig();
    DataCleaner.from(this).clearUserData();
    PushManager.getInstance(this).setPushCloud(false);
    PushManager.getInstance(this).setPushCloudSound(false);
    clearAvatarCache();
    showToastSafe(R.string.logout_succeed_tip, Toast.LENGTH_SHORT);
    finish();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Only the upload progress dialog sets the flag; a cancel arriving before setRequest has
    // stored a request only marks it as cancelled.
    if (progressDialog == dialog) {
      cancelled = true;
      if (request != null) {
        requestCallback.cancel(request);
      }
    }
  }

  @Override
  public void onUserChanged(String key, Object oldValue, Object newValue) {
    // Each user-field change is handed off through post with its key and new value; the old value
    // is not used.
    post(new TaskResultRunnable(this, key, newValue));
  }

}
