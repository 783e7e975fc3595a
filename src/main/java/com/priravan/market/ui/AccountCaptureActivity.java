/*
 * Runs a full-screen camera screen that opens a camera on a background thread, shows its preview
 * on a SurfaceView and saves one captured JPEG to a cache file under the screen directory, then
 * finishes with RESULT_OK, or with RESULT_CANCELED on most failures. Setup goes through
 * initResources, which calls setupCamera on Gingerbread and later or configures the default camera
 * inline on older releases; both paths pick sizes with getOptimalSize and keep cameraParameters,
 * previewReady and previewRatio current. A tap on the capture button either shoots at once or arms
 * AutoFocusHandler, whose next focus result calls takePicture; PictureTakenCallback then hands the
 * bytes to saveCapturedPicture. onPause releases the camera under the activity's lock and onResume
 * rebuilds it, while SurfaceStateCallback reattaches or releases the camera as the surface comes
 * and goes.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.priravan.market.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import unnamed.StorageDirs;
import unnamed.Logger;

public class AccountCaptureActivity extends MarketBaseActivity implements View.OnClickListener {

	private SurfaceView previewSurface;
	private Button captureButton;
	private Button switchCameraButton;
	/**
	 * Shared by every autoFocus call in this class; it holds the pending-capture flag, so a
	 * capture request waits until the next focus result arrives.
	 */
	private AutoFocusHandler autoFocusCallback;

	private Camera camera;

	/**
	 * Null until the first setup finishes; after each configuration it is read back from the
	 * camera, so it holds what the driver actually accepted.
	 */
	private Camera.Parameters cameraParameters = null;

	/**
	 * Starts as the back-facing constant; onClick flips it between the front and back constants
	 * when switching, and both the capture path and the mirroring in saveCapturedPicture branch on
	 * it.
	 */
	private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

	// 屏幕高宽比
	private float screenRatio = -1f;
	// 预览的相机高宽比
	private boolean previewReady = false;
	/**
	 * Set to the screen ratio once a preview has started; previewReady, declared just above, is
	 * cleared by onPause and, when true with a live camera, makes setupCamera skip
	 * reconfiguration.
	 */
	private float previewRatio = -1f;

	/**
	 * Recreated on every capture tap and read only to log the orientation at capture time.
	 */
	private OrientationTracker orientationListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.camera_layout);

		// 按钮
		captureButton = (Button) findViewById(R.id.take_picture);
		captureButton.setOnClickListener(this);

		switchCameraButton = (Button) findViewById(R.id.switch_camera);
		switchCameraButton.setOnClickListener(this);
		// Camera switching needs Camera.open(int) and getCameraInfo, which exist from Gingerbread
		// on, so the button is hidden on Froyo and earlier; onClick checks the same level again.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			switchCameraButton.setVisibility(View.GONE);
		}

		autoFocusCallback = new AutoFocusHandler();

		previewSurface = (SurfaceView) findViewById(R.id.camera_surface);
		// Push-buffer surfaces were required for camera preview on older Android releases; later
		// releases set this type automatically.
		previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		previewSurface.getHolder().setKeepScreenOn(true);
		// The callback reattaches the preview when the surface is created and releases the camera
		// when it is destroyed.
		previewSurface.getHolder().addCallback(new SurfaceStateCallback());

		// Opening the camera is left to a background thread, so onCreate returns without waiting
		// on the hardware.
		initResources();
	}

	private void initResources() {
		// The thread takes the activity's lock, the same one onPause holds while releasing, so a
		// pause either happens before the open, and the paused check returns early, or waits until
		// this setup ends.
		new Thread() {
			public void run() {
				synchronized (AccountCaptureActivity.this) {
				if (paused) {
					return;
				}

				// Camera.open() with no argument opens the first back-facing camera and returns
				// null on a device that has none.
				camera = Camera.open();

				screenRatio = getScreenRatio(AccountCaptureActivity.this);

				// From Gingerbread on, the multi-camera API lets setupCamera look up the back
				// camera through CameraInfo; older releases get the same setup inline, with a
				// fixed rotation and the legacy portrait key.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					setupCamera(previewSurface.getHolder(), screenRatio);
				} else {
					cameraParameters = camera.getParameters();
					cameraParameters.setPictureFormat(ImageFormat.JPEG);
					// A fixed 90-degree picture rotation is requested, because this branch has no
					// CameraInfo to read the sensor's mounting angle from.
					cameraParameters.setRotation(90);
					cameraParameters.set("orientation", "portrait");

					Camera.Size picSize = getOptimalSize(cameraParameters.getSupportedPictureSizes());
					Logger.e("pictureSize " + picSize.width + ", " + picSize.height);
					cameraParameters.setPictureSize(picSize.width, picSize.height);

					Camera.Size prevSize = getOptimalSize(cameraParameters.getSupportedPreviewSizes());
					Logger.e("previewSize " + prevSize.width + ", " + prevSize.height);
					cameraParameters.setPreviewSize(prevSize.width, prevSize.height);

					List<String> focusModes = cameraParameters.getSupportedFocusModes();

					// Auto focus is set only when the camera lists it, because setParameters
					// throws on an unsupported mode.
					if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					}
					camera.setParameters(cameraParameters);
					// Failures to start the preview or to focus are swallowed, so setup still
					// marks the preview ready even if either step threw.
					try {
						camera.setPreviewDisplay(previewSurface.getHolder());
						camera.startPreview();
					} catch (Exception e) {
					}
					try {
						camera.autoFocus(autoFocusCallback);
					} catch (Throwable t) {
					}
					previewReady = true;
					previewRatio = screenRatio;
					// Read back after setParameters so cameraParameters holds the values the
					// driver applied.
					cameraParameters = camera.getParameters();
				}
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 从暂停恢复时重新setup camera
		if (camera == null && paused) {
			// Both flags are cleared before the new thread starts, because that thread returns
			// early while paused, and a capture left pending before the pause would block the
			// front-camera path.
			paused = false;
			capturing = false;
			// A new surface callback is registered so the preview is reattached when the surface
			// is recreated after the pause.
			previewSurface.getHolder().addCallback(new SurfaceStateCallback());

			initResources();
		}
	}

	/**
	 * Set by onPause and read under the activity lock by the setup thread; onResume clears it
	 * before rebuilding.
	 */
	boolean paused = false;

	/**
	 * Blocks repeated front-camera taps while a capture is in progress; PictureTakenCallback
	 * clears it when the bytes arrive.
	 */
	private boolean capturing = false;

	@Override
	protected void onPause() {
		super.onPause();
		// Holding the lock keeps this release from interleaving with the setup thread, which
		// checks paused and opens the camera under the same lock.
		synchronized (this) {
			paused = true;
			if (camera != null) {
				// previewReady is dropped so the next setupCamera call configures the newly opened
				// camera instead of returning early.
				previewReady = false;
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * Configures the already opened camera using the info of the first back-facing camera. If a
	 * preview is already running it only stops the preview and returns. When camera is null
	 * nothing is configured, though the search loop still runs.
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	public void setupCamera(SurfaceHolder holder, float screenRatio) {
		// 已经setup，不用重新再setup了
		if (previewReady && camera != null) {
			camera.stopPreview();
			return;
		}

		// 查找后置相机并进行设置
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		// Only the first camera reporting CAMERA_FACING_BACK is used; the break ends the search
		// whether or not camera was set up.
		for (int i = 0, size = Camera.getNumberOfCameras(); i < size; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				if (camera != null) {
					cameraParameters = camera.getParameters();
					cameraParameters.setPictureFormat(ImageFormat.JPEG);
					// The sensor's mounting angle from CameraInfo becomes the picture rotation,
					// for example 90 for a sensor mounted a quarter turn off; the raw rotation key
					// is set to the same value.
					cameraParameters.setRotation(cameraInfo.orientation);
					cameraParameters.set("rotation", cameraInfo.orientation);

					Camera.Size picSize = getOptimalSize(cameraParameters.getSupportedPictureSizes());
					Logger.e("pictureSize " + picSize.width + ", " + picSize.height);
					cameraParameters.setPictureSize(picSize.width, picSize.height);

					Camera.Size prevSize = getOptimalSize(cameraParameters.getSupportedPreviewSizes());
					Logger.e("previewSize " + prevSize.width + ", " + prevSize.height);
					cameraParameters.setPreviewSize(prevSize.width, prevSize.height);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						// Turns the preview 90 degrees to match the portrait layout;
						// setDisplayOrientation exists from Froyo on.
						camera.setDisplayOrientation(90);
					}

					List<String> focusModes = cameraParameters.getSupportedFocusModes();
					if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					}
					camera.setParameters(cameraParameters);
					try {
						camera.setPreviewDisplay(holder);
						camera.startPreview();
					} catch (Exception e) {
					}
					try {
						camera.autoFocus(autoFocusCallback);
					} catch (Throwable t) {
					}
					previewReady = true;
					previewRatio = screenRatio;
					cameraParameters = camera.getParameters();
				}
				// 记录所用后置相机的编号
				facing = i;
				break;
			}
		}
	}

	/**
	 * Writes the JPEG bytes to the cache file, then branches on the EXIF rotation and camera side:
	 * an upright front-camera shot is mirrored and rewritten, a rotated shot on the first pass is
	 * rotated on a worker thread and passed back in with isMirror false, and every other case
	 * releases the camera and finishes with RESULT_OK. isMirror is true only for the call from
	 * PictureTakenCallback, so the method re-enters itself at most once.
	 */
	public void saveCapturedPicture(final byte[] imageBytes, final Camera camera, final boolean isMirror)
			throws Exception, OutOfMemoryError {

		File dir = new File(StorageDirs.getScreenDirectory() + "/avatar_camara_cache");
		final File f = dir;
		// Only the parent directories are created, because the path itself names the output file
		// that FileOutputStream creates or overwrites.
		if (!f.exists()) {
			f.getParentFile().mkdirs();
		}
		FileOutputStream fout = new FileOutputStream(f);
		fout.write(imageBytes);
		fout.close();

		// The rotation is read back from the EXIF data just written, since the camera may store
		// the requested rotation there rather than apply it to the pixels.
		int degree = getBitmapDegree(f.getAbsolutePath());

		// Only an upright front-camera shot is flipped here; a rotated one goes to the rotation
		// branch below.
		if (degree == 0 && facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// 前置摄像头需要翻转
			BitmapFactory.Options opt = new BitmapFactory.Options();
			if (isMirror) {
				// On the first pass the decode is halved in each dimension, for example 2448x3264
				// to 1224x1632, and the rewritten file keeps that smaller size.
				opt.inSampleSize = 2;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opt);
			Bitmap newBitmap = flipBitmap(bitmap);
			// The source is recycled before compression, so the encoding step holds only the
			// flipped copy.
			bitmap.recycle();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			newBitmap.compress(CompressFormat.JPEG, 100, baos);
			newBitmap.recycle();
			byte[] imageBytes2 = baos.toByteArray();

			fout = new FileOutputStream(f);
			fout.write(imageBytes2);
			fout.close();
		}

		// A rotated image is handled only on the first pass; a progress message is shown while the
		// worker thread rotates it.
		if (isMirror && degree != 0) {
			final int tempDegree = degree;
			showMessage("加载中");
			new Thread() {
				public void run() {
					try {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = 2;
						Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opt);
						Matrix matrix = new Matrix();
						// Rotating by the EXIF angle, for example 90, turns a 1632x1224 half-size
						// decode into 1224x1632, so the pixels themselves become upright.
						matrix.postRotate(tempDegree);
						Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
								matrix, false);
						bitmap.recycle();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap2.compress(CompressFormat.JPEG, 100, baos);
						byte[] data = baos.toByteArray();
						bitmap2.recycle();
						// The rotated bytes re-enter with isMirror false, which overwrites the
						// cache file and ends in the success branch unless it throws.
						saveCapturedPicture(data, camera, false);
					} catch (OutOfMemoryError e) {
						Logger.logThrowable(e);
						showToast("保存失败", Toast.LENGTH_SHORT);
						setResult(Activity.RESULT_CANCELED);
						finish();
					} catch (Exception e) {
						Logger.logThrowable(e);
						showToast("保存失败", Toast.LENGTH_SHORT);
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
					dismissManagedDialog(2);
				}
			}.start();

		} else {
			// The success path releases the camera itself before finish, so onPause later finds
			// camera null and skips its own release.
			showToast("保存成功", Toast.LENGTH_SHORT);
			setResult(Activity.RESULT_OK);

			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;

			finish();
		}

	}

	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; mirrored orientation values, a
	 * missing tag and any read error all yield 0.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			Logger.e("getBitmapDegree orientation " + orientation);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			Logger.logThrowable(e);
		}
		return degree;
	}

	/**
	 * Uses the current display metrics in pixels, so width and height swap with the device
	 * orientation.
	 */
	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		return new Point(screenWidth, screenHeight);
	}

	public static float getScreenRatio(Context context) {
		Point point = getScreenSize(context);
		// Height over width, for example 1280 / 720 = 1.78 on a 720x1280 portrait screen.
		return (point.y) / (float) (point.x);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下硬件拍照键时直接拍照，不等待对焦
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Repeats from a held key are ignored, so one press takes one picture without waiting
			// for focus.
			if (camera != null && event.getRepeatCount() == 0) {
				camera.takePicture(null, null, new PictureTakenCallback());
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@TargetApi(9)
	@Override
	public void onClick(View v) {
		// Both buttons do nothing before the background thread has opened a camera, or after the
		// camera has been released.
		if (camera == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.take_picture:
			orientationListener = new OrientationTracker(this);
			if (camera != null) {
				Logger.e("take pictures orientation =" + orientationListener.getOrientation());
				// The front camera shoots at once behind the capturing guard; the back camera only
				// arms the focus handler, and the picture is taken on its next onAutoFocus from
				// the repeating focus cycle.
				if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					if (!capturing) {
						capturing = true;
						camera.takePicture(null, null, new PictureTakenCallback());
					}
				} else {
					// 如果非前置摄像头，则需要对焦，按键事件不需要对焦
					autoFocusCallback.requestCapture();
				}
			}
			break;
		case R.id.switch_camera:
			// Switching releases the current camera and opens the first camera facing the other
			// way, reapplying the same format, rotation, size and focus setup as setupCamera.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				int numberOfCameras = Camera.getNumberOfCameras();
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						// The front branch starts no autofocus cycle of its own; front-camera taps
						// shoot without waiting for focus.
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							// The current camera is stopped and released first so its hardware is
							// free before the other camera is opened.
							this.camera.stopPreview();
							this.camera.release();
							this.camera = null;
							this.camera = Camera.open(i);
							try {
								this.camera.setPreviewDisplay(previewSurface.getHolder());
							} catch (IOException e) {
								Logger.logThrowable(e);
							}
							cameraParameters = this.camera.getParameters();
							cameraParameters.setPictureFormat(ImageFormat.JPEG);
							cameraParameters.setRotation(cameraInfo.orientation);
							cameraParameters.set("rotation", cameraInfo.orientation);

							Camera.Size picSize = getOptimalSize(cameraParameters.getSupportedPictureSizes());
							cameraParameters.setPictureSize(picSize.width, picSize.height);

							Camera.Size prevSize = getOptimalSize(cameraParameters.getSupportedPreviewSizes());
							cameraParameters.setPreviewSize(prevSize.width, prevSize.height);

							Logger.e("cameraInfo " + cameraInfo.orientation);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
								this.camera.setDisplayOrientation(90);
							}

							List<String> focusModes = cameraParameters.getSupportedFocusModes();
							if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
								cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
							}
							this.camera.setParameters(cameraParameters);
							this.camera.startPreview();
							facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
							break;
						}
					} else {
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
							this.camera.stopPreview();
							this.camera.release();
							this.camera = null;
							this.camera = Camera.open(i);
							cameraParameters = this.camera.getParameters();
							cameraParameters.setPictureFormat(ImageFormat.JPEG);
							cameraParameters.setRotation(cameraInfo.orientation);
							cameraParameters.set("rotation", cameraInfo.orientation);

							Camera.Size picSize = getOptimalSize(cameraParameters.getSupportedPictureSizes());
							Logger.e("pictureSize " + picSize.width + ", " + picSize.height);
							cameraParameters.setPictureSize(picSize.width, picSize.height);

							Camera.Size prevSize = getOptimalSize(cameraParameters.getSupportedPreviewSizes());
							Logger.e("previewSize " + prevSize.width + ", " + prevSize.height);
							cameraParameters.setPreviewSize(prevSize.width, prevSize.height);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
								this.camera.setDisplayOrientation(90);
							}

							List<String> focusModes = cameraParameters.getSupportedFocusModes();

							if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
								cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
							}

							this.camera.setParameters(cameraParameters);
							try {
								camera.setPreviewDisplay(previewSurface.getHolder());
							} catch (IOException e) {
								e.printStackTrace();
							}
							camera.startPreview();
							try {
								camera.autoFocus(autoFocusCallback);
							} catch (Throwable t) {
							}
							// Returning to the back camera restarts autofocus, so the capture
							// button's wait-for-focus path works again.
							facing = Camera.CameraInfo.CAMERA_FACING_BACK;
							break;
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Returns a horizontally mirrored copy; scaling x by -1 keeps the size, for example 1224x1632
	 * in and out, and the caller recycles the source.
	 */
	private Bitmap flipBitmap(Bitmap bm) {
		int w = bm.getWidth();
		int h = bm.getHeight();

		Matrix m = new Matrix();
		m.postScale(-1, 1); // 镜像水平翻转
		Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, w, h, m, true);
		return newBm;
	}

	/**
	 * Keeps sizes whose width/height is within 0.1 of the screen's height/width, and picks the one
	 * whose height is closest to the screen height. If none passes the filter, the ratio is
	 * ignored. For example, on a 720x1280 screen, 1280x720 passes the 1.78 ratio test and 640x480
	 * fails it. A null list returns null.
	 */
	private Camera.Size getOptimalSize(List<Camera.Size> prevSize) {
		Point screenSize = getScreenSize(this);
		float targetScale = screenSize.y;
		double displayRatio = targetScale / (double) screenSize.x;
		int targetHeight = (int) targetScale;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		if (prevSize == null) {
			return optimalSize;
		}
		for (Camera.Size size : prevSize) {
			double ratio = size.width / (double) size.height;
			if (Math.abs(ratio - displayRatio) > 0.1) {
				continue;
			}
			// The comparison is strict, so ties keep the earlier size; on a 720x1280 screen the
			// target height is 1280, so 1920x1080 (difference 200) beats 1280x720 (difference
			// 560).
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		// When no size matches the ratio, the closest height wins regardless of ratio; an empty
		// list leaves the result null.
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : prevSize) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Opts this full-screen screen out of the base activity's translucent status setting.
	 */
	@Override
	protected boolean allowsTranslucentStatus() {
		return false;
	}

	/**
	 * Drives a continuous focus loop: each focus result schedules another autoFocus 1.5 seconds
	 * later on whichever camera is current, and a capture armed by requestCapture fires on the
	 * next result whether or not focus succeeded.
	 */
	class AutoFocusHandler implements Camera.AutoFocusCallback {
		private boolean focusPending = false;

		public void requestCapture() {
			this.focusPending = true;
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Logger.e("onAutoFocus success " + success);
			if (focusPending) {
				this.focusPending = false;
				// The activity's field is checked rather than the callback argument, so a camera
				// released in the meantime is skipped.
				if (AccountCaptureActivity.this.camera != null) {
					AccountCaptureActivity.this.camera.takePicture(null, null, new PictureTakenCallback());
				}
			}
			// The retry swallows any failure, including a null camera after release, so the loop
			// ends once the camera is gone.
			postDelayed2(new Runnable() {
				@Override
				public void run() {
					try {
						AccountCaptureActivity.this.camera.autoFocus(autoFocusCallback);
					} catch (Throwable throwable) {

					}
				}
			}, 1500);
		}
	}

	/**
	 * Receives the JPEG bytes and starts the save with isMirror true; an Exception reports
	 * RESULT_CANCELED, releases the camera and finishes, while an OutOfMemoryError is caught and
	 * nothing else happens.
	 */
	final class PictureTakenCallback implements Camera.PictureCallback {

		private PictureTakenCallback() {
		}

		@Override
		public void onPictureTaken(final byte[] imageBytes, final Camera camera) {
			// Cleared first so a later front-camera tap can shoot again even if saving throws.
			capturing = false;
			Logger.e("config " + getResources().getConfiguration().orientation);
			try {
				saveCapturedPicture(imageBytes, camera, true);
			} catch (OutOfMemoryError e) {

			} catch (Exception e) {
				showToast("保存失败", Toast.LENGTH_SHORT);
				setResult(Activity.RESULT_CANCELED);

				AccountCaptureActivity.this.camera.stopPreview();
				AccountCaptureActivity.this.camera.release();
				AccountCaptureActivity.this.camera = null;

				finish();
			}
		}
	}

	/**
	 * Stores the latest angle reported by the orientation sensor; until a report arrives,
	 * getOrientation returns 0.
	 */
	public class OrientationTracker extends OrientationEventListener {
		int orientation;

		public OrientationTracker(Context context) {
			super(context);
		}

		public void onOrientationChanged(int orientation) {
			this.orientation = orientation;
		}

		public int getOrientation() {
			return orientation;
		}

	}

	/**
	 * Reattaches the preview to a new surface under the activity lock and releases the camera when
	 * the surface goes away.
	 */
	final class SurfaceStateCallback implements SurfaceHolder.Callback {

		private SurfaceStateCallback() {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			synchronized (AccountCaptureActivity.this) {
				// If the setup thread has not opened the camera yet, nothing happens here; setup
				// attaches the holder itself later.
				if (AccountCaptureActivity.this.camera != null) {
					try {
						AccountCaptureActivity.this.camera.stopPreview();
						AccountCaptureActivity.this.camera.setPreviewDisplay(holder);
						AccountCaptureActivity.this.camera.startPreview();
						AccountCaptureActivity.this.camera.autoFocus(autoFocusCallback);
					} catch (Throwable t) {
					}
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Nulling the field makes onPause skip its release and onClick ignore taps until
			// onResume rebuilds the camera after a pause.
			if (AccountCaptureActivity.this.camera != null) {
				AccountCaptureActivity.this.camera.release();
				AccountCaptureActivity.this.camera = null;
			}
		}
	}
}
