/*
 * Builds a styled, untitled dialog for a MarketBaseActivity. The Builder creates the dialog and
 * its MarketDialogView at once, wires the positive, neutral, negative and title-exit controls, and
 * sizes the window. Each setter then changes that same view, and create hands back the same
 * instance. A click first dismisses the dialog (the positive button only when allowed) and then
 * calls the client's listener. Listeners are read at click time, so they may be set in any order.
 * Showing and dismissing go through the activity's safe methods and do nothing once the activity
 * is finishing.
 */
package com.priravan.market.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;

import cn.ralrenex.market.R;

import com.priravan.market.ui.MarketBaseActivity;

public class MarketDialog extends Dialog {
    
    /**
     * Set only by the Builder; the constructor leaves it null.
     */
    protected MarketDialogView mView;
    
    private MarketBaseActivity mActivity;
    
    public static class Builder {
        public MarketDialog mDialog;
        
        private DialogInterface.OnClickListener mNeutralClickListener;
        private DialogInterface.OnClickListener mNegativeClickListener;
        private DialogInterface.OnClickListener mPositiveClickListener;
        private View.OnClickListener mTitleExitClickListener;
        
        private MarketBaseActivity mActivity;
        
        /**
         * Read by the positive button's click handler; when false, that button calls its listener
         * but leaves the dialog open.
         */
        private boolean isClickPositiveClose = true;

        public Builder(MarketBaseActivity activity) {
            mActivity = activity;
            mDialog = new MarketDialog(activity);
            // The view takes its width from the Builder, so a Builder subclass can change it by
            // overriding getDialogWidth.
            mDialog.mView = new MarketDialogView(activity) {
            	@Override
            	public int getDialogWidth() {
            		return Builder.this.getDialogWidth();
            	}
            };
            // Defaults are the ok, ignore and cancel string resources, with the neutral button
            // hidden; each can be replaced by the setters below.
            mDialog.mView.setPositiveButtonText(R.string.ok);
            mDialog.mView.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The close flag decides only whether the dialog is dismissed; the listener
                	// runs either way and receives the dialog and BUTTON_POSITIVE.
                	if (isClickPositiveClose) {
                		mDialog.dismissSafe();
                	}
                    if (mPositiveClickListener != null) {
                        mPositiveClickListener
                                .onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            mDialog.mView.setNeutralButtonText(R.string.ignore);
            mDialog.mView.setNeutralButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismissSafe();
                    if (mNeutralClickListener != null) {
                        mNeutralClickListener.onClick(mDialog,
                                DialogInterface.BUTTON_NEUTRAL);
                    }
                }
            });

            mDialog.mView.setNeutralButtonVisible(false);

            mDialog.mView.setNegativeButtonText(R.string.cancel);
            mDialog.mView.setNegativeButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismissSafe();
                    if (mNegativeClickListener != null) {
                        mNegativeClickListener.onClick(mDialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });

            // requestWindowFeature has to come before setContentView, or the platform throws. The
            // window then takes the dlg_content_width dimension as its width, with its height
            // wrapping the content.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            
            //设置对话框内容大小
            mDialog.setContentView(mDialog.mView);
    		mDialog.getWindow().setLayout(
    				activity.getDimensionPixel(R.dimen.dlg_content_width),
    				ViewGroup.LayoutParams.WRAP_CONTENT);
    		
            // The title-exit control also dismisses first, but passes the clicked view, not the
            // dialog, to its listener.
            mDialog.mView.setTitleExitClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mDialog.dismissSafe();
					if (mTitleExitClickListener != null) {
						mTitleExitClickListener.onClick(v);
					}
				}
            });
            
            mDialog.setContentView(mDialog.mView);

    		mDialog.getWindow().setLayout(
    				activity.getDimensionPixel(R.dimen.dlg_content_width),
    				ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Sets the flag the positive button's handler checks; the neutral and negative buttons
         * dismiss regardless of it.
         */
        public Builder setClickNegativeClose(boolean isClickClose) {
        	this.isClickPositiveClose = isClickClose;
        	return this;
        }
        
        public Builder setTitle(int resId) {
            mDialog.mView.setTitle(resId);
            return this;
        }
        
        /**
         * The CharSequence setters ignore null and keep the current text, while the resource-id
         * overloads pass the id straight to the view.
         */
        public Builder setTitle(CharSequence title) {
            if (title != null) {
                mDialog.mView.setTitle(title);
            }
            return this;
        }

        public Builder setTitleVisible(boolean visible) {
            mDialog.mView.setTitleVisible(visible);
            return this;
        }
        
		public Builder setTitleExitVisible(boolean visible) {
            mDialog.mView.setTitleExitVisible(visible);
            return this;
		}
		
		/**
		 * The listener is only stored here; the handler wired in the constructor reads it on each
		 * click.
		 */
		public Builder setTitleExitClickListener(View.OnClickListener listener) {
			this.mTitleExitClickListener = listener;
            return this;
      	}

        /**
         * Returns nothing, so it cannot be chained with the other setters.
         */
        public void setLogoVisible(boolean visible) {
            mDialog.mView.setLogoVisible(visible);
        }

        public Builder setButtonsVisible(boolean visible) {
            mDialog.mView.setButtonsVisible(visible);
            return this;
        }

        public Builder setPositiveButtonText(int resId) {
            mDialog.mView.setPositiveButtonText(resId);
            return this;
        }

        public Builder setPositiveButtonText(CharSequence text) {
            if (text != null) {
                mDialog.mView.setPositiveButtonText(text);
            }
            return this;
        }
        
        public Builder setPositiveButtonListener(DialogInterface.OnClickListener listener) {
            mPositiveClickListener = listener;
            return this;
        }

        public Builder setPositiveButtonVisible(boolean visible) {
            mDialog.mView.setPositiveButtonVisible(visible);
            return this;
        }
        
        public Builder setNeutralButtonVisible(boolean visible) {
            mDialog.mView.setNeutralButtonVisible(visible);
            return this;
        }

        public Builder setNeutralButtonText(int resId) {
            mDialog.mView.setNeutralButtonText(resId);
            return this;
        }

        public Builder setNeutralButtonText(CharSequence text) {
            if (text != null) {
                mDialog.mView.setNeutralButtonText(text);
            }
            return this;
        }

        public Builder setNeutralButtonListener(DialogInterface.OnClickListener listener) {
            mNeutralClickListener = listener;
            return this;
        }

        public Builder setNegativeButtonVisible(boolean visible) {
            mDialog.mView.setNegativeButtonVisible(visible);
            return this;
        }

        public Builder setNegativeButtonText(int resId) {
            mDialog.mView.setNegativeButtonText(resId);
            return this;
        }
        
        public Builder setNegativeButtonText(CharSequence text) {
            if (text != null) {
                mDialog.mView.setNegativeButtonText(text);
            }
            return this;
        }
        
        public Builder setNegativeButtonListener(DialogInterface.OnClickListener listener) {
            mNegativeClickListener = listener;
            return this;
        }

        public Builder setTextContent(int resId) {
            mDialog.mView.setTextContent(resId);
            return this;
        }

        public Builder setTextContent(int resId, boolean selection) {
            mDialog.mView.setTextContent(resId, selection);
            return this;
        }

        public Builder setTextContent(CharSequence text) {
            if (text != null) {
                mDialog.mView.setTextContent(text);
            }
            return this;
        }
        
        public Builder setTextContent(CharSequence text, boolean selection) {
            if (text != null) {
                mDialog.mView.setTextContent(text, selection);
            }
            return this;
        }
        
        public Builder setListContent(ListAdapter adapter) {
            mDialog.mView.setListContent(adapter);
            return this;
        }
        
        public Builder setGridContent(ListAdapter adapter) {
            mDialog.mView.setGridContent(adapter);
            return this;
        }
        
        public Builder setContentView(View view) {
            mDialog.mView.setContentView(view);
            return this;
        }

        public Builder setContentView(View view, ViewGroup.LayoutParams params) {
        	mDialog.mView.setContentView(view, params);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        	mDialog.setOnDismissListener(listener);
            return this;
        }
        
        public Builder setPadding(int left, int top, int right, int bottom) {
            mDialog.mView.setPadding(left, top, right, bottom);
            return this;
        }
        

		/**
		 * Default width handed to the view; a Builder subclass overrides this to give a fixed
		 * width.
		 */
		protected int getDialogWidth() {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}

        public Builder setShareDialog() {
            mDialog.mView.setShareDialog();
            return this;
        }

		public Builder setLotteryDialog() {
            mDialog.mView.setLotteryDialog();
            return this;
		}
		
		/**
		 * Replaces the window size set in the constructor, for example with a fixed height instead
		 * of wrapping.
		 */
		public void setDialogLayout(int w, int h) {
			mDialog.getWindow().setLayout(w, h);
		}
        
        /**
         * Returns the dialog made in the constructor, so a second call gives the same instance.
         * Showing it is left to the caller, for instance through showSafe.
         */
        public MarketDialog create() {
            return mDialog;
        }
    }

    /**
     * Protected, so outside subclasses a dialog comes from the Builder. It sets the themed dialog
     * background and a custom window animation, and lets a touch outside the window cancel it.
     */
    protected MarketDialog(MarketBaseActivity context) {
        super(context);
        mActivity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_dialog_body));
        getWindow().setWindowAnimations(R.style.CustomDialogAnimation);
        setCanceledOnTouchOutside(true);
    }
    
	public MarketBaseActivity getActivity() {
		return mActivity;
	}

	public MarketDialogView getDialogView() {
		return mView;
	}
    
    /**
     * Routes the dismissal through the activity and does nothing when there is no activity or it
     * is finishing.
     */
    public void dismissSafe() {
    	if (mActivity != null && !mActivity.isFinishing()) {
    		mActivity.dismissDialogSafe(this);
    	}
    }

    /**
     * Passes this dialog's hashCode as the key to showDialogSafe; like dismissSafe, it does
     * nothing once the activity is finishing.
     */
    public void showSafe() {
    	if (mActivity != null && !mActivity.isFinishing()) {
    		mActivity.showDialogSafe(this.hashCode(), this);
    	}
    }

}
