/*
 * Shows a photo-source chooser and forwards the choice to one listener. getInstance rebinds the
 * shared instance to the current activity through a weak reference, and show() starts
 * PhotosActionPickerDialogActivity from that activity. makeContent inflates the avatar dialog
 * layout for a given activity and wires its two buttons, so a tap calls the matching listener
 * method and then finishes that activity. A listener set with setOnActionListener stays in effect
 * across later getInstance calls, because the instance is reused.
 */
package com.priravan.market.control;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PhotosActionPickerDialogActivity;

import java.lang.ref.WeakReference;

public class PhotosActionPicker {
	
	private static PhotosActionPicker sInstance;
	
	/**
	 * Held weakly so the singleton does not keep a finished activity alive.
	 */
	private WeakReference<MarketBaseActivity> mActivity;
	
	public static final int ACTION_CANCEL = -1;
	public static final int ACTION_CAMERA = 1;
	public static final int ACTION_IMPORT = 2;
	
	private OnActionClickListener mActionListener;
	
	
	private PhotosActionPicker(MarketBaseActivity activity) {
		mActivity = new WeakReference<MarketBaseActivity>(activity);
	}
	
	/**
	 * Each call binds the shared instance to the given activity, and show() starts the dialog
	 * from it.
	 */
	public synchronized static PhotosActionPicker getInstance(MarketBaseActivity activity) {
		if (sInstance == null) {
			sInstance = new PhotosActionPicker(activity);
		} else {
			sInstance.mActivity = new WeakReference<MarketBaseActivity>(activity);
		}
		return sInstance;
	}
	
	/**
	 * The bound activity must still be reachable; once it has been collected, get() returns null
	 * and building the intent fails.
	 */
	public void show() {
		Intent intent=new Intent(mActivity.get(), PhotosActionPickerDialogActivity.class);
		mActivity.get().startActivity(intent);

	}

	/**
	 * Both buttons share one listener that branches on the view id; each branch notifies
	 * mActionListener when one is set and always finishes the given activity.
	 */
	public View makeContent(final MarketBaseActivity activity) {
		View v = activity.inflate(R.layout.dialog_change_avatar);
		TextView takePhotoBtn = (TextView) v.findViewById(R.id.btn_take_photo);
		TextView pickPhotoBtn = (TextView) v.findViewById(R.id.btn_pick_photo);

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.btn_pick_photo:
					if (mActionListener != null)
						mActionListener.OnActionImport();
					activity.finish();
					break;
				case R.id.btn_take_photo:
					if (mActionListener != null)
						mActionListener.OnActionCamera();
					activity.finish();
					break;
				default:
					if (mActionListener != null)
						mActionListener.OnActionCancel();
					activity.finish();
					break;
				}
			}
		};
		takePhotoBtn.setOnClickListener(onClickListener);
		pickPhotoBtn.setOnClickListener(onClickListener);
		return v;
	}
    
    // ## 监听接口 ------------------------------------------------------------
    
    public interface OnActionClickListener {
        /**
         * Only OnActionCamera and OnActionImport are triggered by the two wired buttons;
         * OnActionCancel is reached only by a click on another view carrying this listener.
         */
        void OnActionCancel();
        void OnActionCamera();
        void OnActionImport();
    }

	/**
	 * 设置监听
	 * */
	public void setOnActionListener(OnActionClickListener listener) {
		mActionListener = listener;
	}
}
