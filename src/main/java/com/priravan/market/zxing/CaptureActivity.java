/*
 * Runs a barcode scanning screen: it builds a camera manager on each resume, opens the camera once
 * a preview surface exists, and lets a CaptureActivityHandler drive decoding until handleResult
 * gets a Result. The hasSurface flag links the surface callbacks to resume and pause, so the
 * camera opens either at once or when surfaceCreated fires. handleResult first tries an azfrom
 * link, then sorts the text by prefix into a market link, a web link or plain text, and either
 * starts another activity or shows a confirm dialog. Pausing quits the handler and closes the
 * camera driver.
 */
package com.priravan.market.zxing;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import com.google.zxing.Result;
import com.priravan.market.R;

import unnamed.ActionBar;
import unnamed.TitleActionBar;
import unnamed.AlertDialogBuilder;
import unnamed.CaptureMenuListener;
import unnamed.ResultUrlListener;
import unnamed.ResultNonApkListener;
import unnamed.CancelListener;
import unnamed.CameraManager;
import unnamed.AmbientLightManager;
import unnamed.BeepManager;
import unnamed.CaptureActivityHandler;
import unnamed.InactivityTimer;
import unnamed.Logger;
import unnamed.StatsManager;

/**
 * This activity opens the camera and draws a viewfinder to help the user
 * place the barcode correctly, then acts on the scanned content.
 */
public final class CaptureActivity extends ActionBarActivity implements SurfaceHolder.Callback {

	
	/**
	 * Built only in initCamera and set to null on resume and pause, so it is non-null only while
	 * the camera is open.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume reads it to choose between
	 * opening the camera now and waiting for the callback.
	 */
	private boolean hasSurface;
	private Collection decodeFormats;
	private Map decodeHints;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private AmbientLightManager ambientLightManager;
	
	private CameraManager cameraManager;
	
	
	/**
	 * Static access to the private handler, for code that holds only the activity.
	 */
	public static CaptureActivityHandler handlerOf(CaptureActivity activity) {
		return activity.handler;
	}

	public final ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public final Handler getHandler() {
		return handler;
	}

	public final CameraManager getCameraManager() {
		return cameraManager;
	}


	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Keeps the display awake while the camera preview runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
		ambientLightManager = new AmbientLightManager(this);
		StatsManager.getInstance(this).record("QR_CODE", 1);
	}
	
	
	@Override
	public final ActionBar createActionBar() {
		TitleActionBar builder = new TitleActionBar(this);
		builder.setTitle(getString(R.string.qr_scan_title));
		builder.setOnNavigationListener(new CaptureMenuListener(this));
		return builder;
	}
	
	@Override
	public final View createContentView3() {
		View view = inflateView(R.layout.capture);
		view.setClickable(true);
		return view;
	}
	
	@Override
    protected final void onResume() {
        super.onResume();

        // A new camera manager is made on every resume, and the one made on the previous resume
        // was closed in onPause.
        cameraManager = new CameraManager(getApplication());
        
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setTheme(this);
        viewfinderView.setCameraManager(cameraManager);
        
        handler = null;

        viewfinderView.setVisibility(View.VISIBLE);

        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // The surface survives a pause that did not destroy it, so the camera can open at once;
        // otherwise surfaceCreated opens it later.
        if (hasSurface) {
        	initCamera(surfaceHolder);
        } else {
        	if (surfaceHolder != null) {
        		surfaceHolder.addCallback(this);
        		// Push-buffer type is the surface setting older Android versions need to show a
        		// camera preview.
        		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        	}
        }

        beepManager.updatePrefs();
        ambientLightManager.start(cameraManager);

        inactivityTimer.onActivity();

        // Cleared after initCamera may have run, so a handler built during this resume has already
        // received the values.
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected final void onPause() {
        // The handler stops before the driver closes, so decoding ends before the camera is
        // released.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        
        inactivityTimer.onPause();
        ambientLightManager.stop();
        cameraManager.closeDriver();
        // With no surface, the callback added in onResume is removed so it will not fire while
        // paused; with a surface, it stays and surfaceDestroyed later clears the flag.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            if (surfaceHolder != null) {
            	surfaceHolder.removeCallback(this);
            }
        }
        
        super.onPause();
    }

    @Override
    protected final void onDestroy() {
        inactivityTimer.shutdown();
        viewfinderView.clearDrawableCallbacks();
        super.onDestroy();
    }

    /**
     * When non-null, initCamera replays this result to the new handler as a decode success and
     * then clears it.
     */
    private Result lastResult;
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The hardware camera key is consumed so no other action runs on this screen.
        case KeyEvent.KEYCODE_CAMERA:
            return true;
        default :
        	return super.onKeyDown(keyCode, event);
        	
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // The flag check keeps a repeated create callback from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then sees no surface and registers the callback again.
        hasSurface = false;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
    
    public final void handleResult(Result rawResult) {
        inactivityTimer.cancel();

        beepManager.playBeepSoundAndVibrate();
        inactivityTimer.cancel();

        String result = rawResult.getText();
        // An empty scan stops here; so does a text that launchFromUri has already handled.
        if (TextUtils.isEmpty(result) || launchFromUri(result)) {
        	return;
        }
        String[] appRegex = { "market", "gomarket", "gomarket", "anzhimarket" };
        String[] urlRegex = { "http", "https" };
        boolean isOr = false;
        // matches a known application protocol
        Logger.debug("match apps before");
        for (int i = 0; i < appRegex.length; i++) {
            if (result.startsWith(appRegex[i])) {
                isOr = true;
                break;
            }
        }
        // 1 means a market link, 2 means a web link, and 3, the default, means plain text.
        int type = 3;
        if (isOr) {
            type = 1;
        } else {
            Logger.debug("match url before");
            login: {
                for (int j = 0; j < urlRegex.length; j++) { // match url
                    if (result.startsWith(urlRegex[j])) {
                        Logger.debug("match url success");
                        type = 2;
                        break login;
                    }
                }
            }
        }
        switch (type) {
            case 1: // open the app details page
                String softId = result.split("=")[1];
                StringBuilder sb = new StringBuilder();
                sb.append("gomarket://details?id=").append(softId).append("&flag=").append("1");
                Uri uri = Uri.parse(sb.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXTRA_FROM", 1);
                startActivity(intent);
                finish();
                break;

            case 2: // open url
                // The check is made on the lowercased text, so both .apk and .APK links go to the
                // download screen, and this activity stays open.
                if (result.toLowerCase().endsWith(".apk")) {
                    intent = new Intent(this, DownloadActivity.class);
                    intent.setData(Uri.parse(result));
                    startActivity(intent);
                    return;
                }
                // Web links ask before opening; ResultUrlListener receives the link.
                showConfirmDialog(getString(R.string.qr_url_title), result, getString(R.string.qr_url_open), new ResultUrlListener(this, result));
                break;

            case 3:
                // Any other text is shown with a copy action.
                showConfirmDialog(getString(R.string.qr_text_title), result, getString(R.string.qr_text_copy), new ResultNonApkListener(this, result));
                break;

            default:
                break;
        }
    }

    /**
     * Rewrites a link that has azfrom=anzhi and a host parameter into a gomarket link and starts
     * it, returning true; any other text returns false, so handleResult goes on to its prefix
     * checks.
     */
    private boolean launchFromUri(String result) {
    	Uri uri = Uri.parse(result);
    	String azfrom = "";
    	String host = "";
    	String pkg = null;
    	String flag = null;
    	String aztype = null;
    	try {
    		// Android's query parsing throws on opaque URIs such as mailto:x, and the catch turns
    		// that case into a plain false.
    		azfrom = uri.getQueryParameter("azfrom");
    		host = uri.getQueryParameter("host");
    		pkg = uri.getQueryParameter("pkg");
    		flag = uri.getQueryParameter("flag");
    		aztype = uri.getQueryParameter("aztype");
    	} catch (Exception e) {
    		e.printStackTrace();
    		azfrom = "";
    		host = "";
		}

    	if ("anzhi".equals(azfrom) && host != null) {
    		String scheme = "gomarket://" + host + "?id=" + pkg + "&flag=" + flag + "&aztype=" + aztype;
    		Uri newUri = Uri.parse(scheme);
    		Intent intent = new Intent(Intent.ACTION_VIEW, newUri);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		if ("qr".equals(aztype)) {
    			intent.putExtra("EXTRA_FROM", 1);
    		}
    		// This activity is not finished here, whereas the market-link case finishes it.
    		startActivity(intent);
    		return true;
    	}
    	return false;
    }
    
    private void showConfirmDialog(String title, String message, String posBtnLabel, DialogInterface.OnClickListener listener) { 
    	AlertDialogBuilder builder = new AlertDialogBuilder(this)
	    	.setTitle(title)
	    	.setMessage(message)
	    	.setNegativeButton(R.string.cancel) 
	    	;
    	// The cancel listener is set on the builder before the positive button; the listener given
    	// for the chosen action is attached after it.
    	builder.cancelListener = new CancelListener(this);
    	builder = builder.setPositiveButton(posBtnLabel);
    	builder.positiveListener = listener;
    	builder.dialog.show();
    }
    
    public final void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    /**
     * Opens the camera only when it is closed and this activity is the current one, then builds
     * the decoding handler and passes on any saved result.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            return;
        }
        if (!cameraManager.isOpen()) {
        	// If another activity is in front, the camera stays closed until a later surface or
        	// resume call.
        	if (getCurrentActivity(true) != this) {
        		return ;
        	}
            try {
                cameraManager.openDriver(surfaceHolder);
                // An existing handler is reused, so a second call does not build another one.
                if (handler == null) {
                    handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
                }
                if (handler == null) {
                	lastResult = null;
                	return ;
                }
                if (lastResult != null) {
                    Message message = Message.obtain(handler, CaptureActivityHandler.DECODE_SUCCEEDED, lastResult);
                    if (message != null) {
                    	handler.sendMessage(message);
                    }
                }
                // Cleared even when nothing was sent, so a saved result is passed on at most once.
                lastResult = null;
            } catch (IOException ioe) {
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Removes the last result image so the viewfinder draws the live preview again.
     */
    public final void drawViewfinder() {
    	viewfinderView.clearResultBitmap();
    }

}
