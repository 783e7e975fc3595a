/*
 * Builds the header of an account screen: an avatar centered at the top, a row holding the user
 * name and points (or a login button), and a panel of three account shortcuts beneath. The
 * constructor builds the views, registers for activity results and DataPref changes, then fills
 * everything in from stored preferences. Preference changes are posted to the UI thread and update
 * the name, visibility and avatar; avatar URLs go through AsyncImageLoader, whose callbacks here
 * feed a worker that rounds the avatar and blurs it into the background. The owner detaches the
 * view with unRegisterDataPrefObserver and finish, which undo the constructor's registrations.
 */
package com.priravan.market.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.AccountManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.net.HttpEngine;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.GoldMallForDuibaActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFavoritesActivity;
import com.priravan.market.ui.MyFollowActivity;
import com.priravan.market.ui.NumBoxActivity;
import com.priravan.market.ui.PersoninformationActivity;
import com.priravan.market.ui.PointDetailActivity;
import com.priravan.market.util.CommonUtils;
import com.priravan.market.util.ImageUtils;
import com.priravan.market.util.StringFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * The view is its own listener for the panel, its child views, DataPref, the image loader,
 * activity results and dialog cancellation, so every callback below arrives on this single
 * instance.
 */
public class AccountInformationTopView extends RelativeLayout implements AccountAttachedInfoPanel.OnAccountItemClickLister,
        View.OnClickListener,DataPref.DataPrefObserver,AsyncImageLoader.ImageLoader, PreferenceManager.OnActivityResultListener,
        DialogInterface.OnCancelListener{

    protected static final String TAG = "AccountInformationTopView";

    /**
     * Fixed view ids. onClick switches on the login and point ids, and RIGHT_OF/BELOW rules refer
     * to the name, separator and operate-root ids, so these values must stay distinct within this
     * layout.
     */
    public static final int ACCOUNT_LOGIN_BTN_ID = 260;
    public static final int OPERATE_ROOTVIEW_ID = 258;
    public static final int PORTRAIT_ROOTVIEW_ID = 257;

    public static final int ACCOUNT_ATTACHEDINFO_ID = 261;

    public static final int ACCOUNT_USER_NAME_POINT_NAME = 265;

    public static final int MARGIN_LEFT = 32;
    public static String currentCamaraCacheName;

    public static final String AVATAR_CAMARA_CACHE_NAME = "avatar_camara_cache";
    private static final String AVATAR_CORP_CACHE_NAME = "avatar_corp_cache";
    private static final int AVATAR_TIMEOUT = 5000;
    /**
     * Dialog id that timeoutCallback dismisses through dismissDialogSafe.
     */
    private static final int DIALOG_LOGIN_PROGRESS = 21;

    public static final int ACCOUNT_BOTTOM_LINE = 262;
    public static final int ACCOUNT_POINT_BTN_ID = 263;
    public static final int ATTACHED_INFO_DIVIDER = 259;
    public static final int ACCOUNT_USER_NAME_POINT_SPLITOT = 264;

    private RelativeLayout portraitRoot;
    private AccountAttachedInfoPanel accountInfoPanel;
    private RelativeLayout operateRoot;
    private TextView tv_username;
    private TextView tv_point;
    private TextView tv_login;
    private View mAvatar;
    private ImageView mPhotoCamera;
    /**
     * Scratch layout params shared by every view-building method; each addView receives a freshly
     * created instance assigned here, so no two children share one params object.
     */
    private RelativeLayout.LayoutParams rParams;
    private RelativeLayout userInfoLayout;

    private MarketBaseActivity mActivity;
    private DataPref mDataPref;
    private AsyncImageLoader mAsyncImageLoader;
    /**
     * Updated only from the AVATAR_UPLOAD_URL preference change.
     */
    private String avatar_upload_url;
    /**
     * Read by timeoutCallback, where null means no server reply has arrived.
     */
    String resultStr;
    /**
     * Whether the panel was last built with the RECORD item (true) or the PRIZE item (false);
     * refreshAccountInfoPanel compares the current preference against it.
     */
    private boolean mDataWithDuiba = false;

    private MarketProgressDialog progressDialog;
    
    /**
     * Cancellation state shared by onCancel and mHttpOptCallback: the flag and the request the
     * engine last handed over.
     */
    private boolean mCanceled;
    private HttpRequestBase mHttpRequest;

    /**
     * Top margin of the portrait block; 0 from the caller means "use 24dp", after which this field
     * holds the resolved pixel value.
     */
    private int externalMarginTop = 0;

    /**
     * The order of steps matters. The portrait view must be built before the attached panel,
     * because the panel's BELOW rule uses operateRoot's id. initTitlebar must run after mDataPref
     * is assigned, because isLoggedIn reads it.
     */
    public AccountInformationTopView(MarketBaseActivity activity, int marginTop) {
        super(activity);
        mActivity = activity;
        externalMarginTop = marginTop;
        // The cover layer fills the whole view and is added first, so every later child draws
        // above it.
        RelativeLayout rLayout = new RelativeLayout(activity);
        rLayout.setBackgroundResource(R.drawable.cover);
        rParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(rLayout,rParams);
        createAccountPortraitView();
        createAccountAttachedView();
        // Undone by finish.
        mActivity.registerOnActivityResultObserver(this);
        mAsyncImageLoader = AsyncImageLoader.getInstance(mActivity);
        mDataPref = DataPref.getInstance(mActivity);
        // Undone by unRegisterDataPrefObserver.
        registerDataPrefObserver();
        initTitlebar();
    }
    
    /**
     * Public so an owner can re-attach after unRegisterDataPrefObserver.
     */
    public void registerDataPrefObserver() {
        mDataPref.registerDataPrefObserver(this);
    }
    
    /**
     * Also detaches the observers held by the shortcut panel.
     */
    public void unRegisterDataPrefObserver() {
        mDataPref.unregisterDataPrefObserver(this);
        accountInfoPanel.unRegisterObserver();
    }

    public AccountInformationTopView(MarketBaseActivity activity, List<AccountAttachedInfoPanel.AccountItemInfo> items,int marginTop) {
        this(activity, marginTop);
    }

    public RelativeLayout getPortraitRoot() {
        return this.portraitRoot;
    }

    private void initTitlebar() {
        if (isLoggedIn()) {
            String avatarUrl = mDataPref.getAvatarUrl();
            String name = mDataPref.getUserName();
            String nickName = mDataPref.getNickName();

            if (mDataPref.isThirdLoginType() && !StringUtils.isEmpty(name) && !StringUtils.isEmpty(nickName)) {
                tv_username.setText(nickName);
            } else {
                String str = "@qq";
                String str2 = "@weibo";
                // The test only needs the suffix, but replace removes every occurrence of both
                // markers anywhere in the name.
                if (!StringUtils.isEmpty(name) && (name.endsWith(str) || name.endsWith(str2))) {
                    name = name.replace(str, "");
                    name = name.replace(str2, "");
                }
                if (StringUtils.isEmpty(nickName)) {
                    setTextByStringType(tv_username, name);
                } else {
                    tv_username.setText(nickName);
                }
            }
            toggleLoginStatusView(true);
            if (!TextUtils.isEmpty(avatarUrl)) {              
                mAsyncImageLoader.load(avatarUrl, this);
            } else {
                setGravatarLocal();
            }
        } else {
            toggleLoginStatusView(false);
            setGravatarLocal();
        }
    }

    private void createAccountPortraitView() {
        // Read through DataPref.getInstance because mDataPref is not assigned until after this
        // method runs in the constructor.
        boolean tzsdkON = DataPref.getInstance(getContext()).isTZSDK_ON();
        portraitRoot = new RelativeLayout(mActivity);
        portraitRoot.setId(R.id.layout_gravatar);
        portraitRoot.setOnClickListener(this);

        operateRoot = new RelativeLayout(mActivity);
        operateRoot.setId(OPERATE_ROOTVIEW_ID);

        // The avatar is a plain square View sized by slide_menu_titlebar_height; images are
        // applied as its background drawable.
        mAvatar = new View(mActivity);
        rParams = new RelativeLayout.LayoutParams(mActivity.getThemeDimensionPixel(R.dimen.slide_menu_titlebar_height), mActivity.getThemeDimensionPixel(R.dimen.slide_menu_titlebar_height));
        rParams.addRule(CENTER_HORIZONTAL);

        portraitRoot.addView(mAvatar,rParams);

        mPhotoCamera = new ImageView(mActivity);
        mPhotoCamera.setAdjustViewBounds(true);
        mPhotoCamera.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.user_center_avater_camera));
        rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rParams.addRule(ALIGN_PARENT_RIGHT);
        rParams.addRule(ALIGN_PARENT_BOTTOM);
        portraitRoot.addView(mPhotoCamera,rParams);
        // Stays hidden until toggleLoginStatusView reports a logged-in state.
        mPhotoCamera.setVisibility(View.GONE);
        rParams = new RelativeLayout.LayoutParams(mActivity.getThemeDimensionPixel(R.dimen.slide_menu_titlebar_height),mActivity.getThemeDimensionPixel(R.dimen.slide_menu_titlebar_height));
        rParams.addRule(CENTER_HORIZONTAL);
        // Zero selects the 24dp default and stores it back, so externalMarginTop is never left at
        // 0 after this point.
        if (externalMarginTop == 0) {
            rParams.topMargin = mActivity.dip2px(24);
            externalMarginTop = rParams.topMargin;
        } else {
            rParams.topMargin = externalMarginTop;	
        }
        addView(portraitRoot,rParams);
        userInfoLayout = new RelativeLayout(mActivity);
        userInfoLayout.setGravity(Gravity.TOP);
        tv_username = new TextView(mActivity);
        tv_username.setId(ACCOUNT_USER_NAME_POINT_NAME);
        tv_username.setSingleLine();
        tv_username.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_userinfo_layout));
        tv_username.setTextColor(mActivity.getColorRes(R.color.personal_center_username));
        tv_username.setTextSize(TypedValue.COMPLEX_UNIT_PX,mActivity.getThemeDimensionPixel(R.dimen.slide_menu_username_text_size));
        rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rParams.addRule(ALIGN_PARENT_LEFT);
        userInfoLayout.addView(tv_username,rParams);
        
        // With the TZSDK flag off, a "|" separator and a clickable points label sit to the right
        // of the name. With the flag on, tv_point is a TextView never added to the layout, so
        // setTxtPoint still runs but shows nothing.
        if (!tzsdkON) {
        	TextView split = new TextView(mActivity);
        	split.setId(ACCOUNT_USER_NAME_POINT_SPLITOT);
        	split.setGravity(Gravity.CENTER);
        	split.setText("|");
        	split.setTextColor(mActivity.getColorRes(R.color.personal_center_username));
        	split.setTextSize(TypedValue.COMPLEX_UNIT_PX,mActivity.getThemeDimensionPixel(R.dimen.slide_menu_username_text_size));
        	rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	rParams.addRule(RIGHT_OF,tv_username.getId());
        	rParams.addRule(CENTER_VERTICAL);
        	userInfoLayout.addView(split,rParams);

        	tv_point = new TextView(mActivity);
        	tv_point.setId(ACCOUNT_POINT_BTN_ID);
        	tv_point.setGravity(Gravity.LEFT);
        	tv_point.setSingleLine();
        	tv_point.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_userinfo_layout));
        	tv_point.setTextColor(mActivity.getColorRes(R.color.personal_center_username));
        	tv_point.setTextSize(TypedValue.COMPLEX_UNIT_PX,mActivity.getThemeDimensionPixel(R.dimen.slide_menu_username_text_size));
        	tv_point.setOnClickListener(this);
        	tv_point.setCompoundDrawablePadding(mActivity.dip2px(4));
        	// Starts with the indicator placeholder, the same text setTxtPoint(-1) produces.
        	tv_point.setText(mActivity.getThemeString(R.string.user_point, mActivity.getThemeString(R.string.account_personal_wealth_indicator)));
        	rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	rParams.addRule(RIGHT_OF,split.getId());
        	userInfoLayout.addView(tv_point,rParams);
        } else {
        	tv_point = new TextView(mActivity);
        }

        rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rParams.addRule(CENTER_HORIZONTAL);
        rParams.topMargin = mActivity.dip2px(3);
        operateRoot.addView(userInfoLayout,rParams);
        // Shown only while logged out; clicks are debounced in onClick.
        tv_login = new TextView(mActivity);
        tv_login.setId(ACCOUNT_LOGIN_BTN_ID);
        tv_login.setGravity(Gravity.CENTER);
        tv_login.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bt_toggle));
        tv_login.setText(mActivity.getString(R.string.menu_login));
        tv_login.setTextColor(Color.WHITE);
        tv_login.setTextSize(TypedValue.COMPLEX_UNIT_PX,mActivity.getThemeDimensionPixel(R.dimen.text_size_16_pt));
        tv_login.setOnClickListener(this);
        rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rParams.addRule(CENTER_HORIZONTAL);
        operateRoot.addView(tv_login,rParams);
        // operateRoot sits below portraitRoot, with 9dp margins above and below.
        rParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rParams.topMargin = mActivity.dip2px(9);
        rParams.bottomMargin = mActivity.dip2px(9);
        rParams.addRule(BELOW,portraitRoot.getId());
        rParams.addRule(CENTER_HORIZONTAL);
        addView(operateRoot,rParams);

    }

    /**
     * Negative values show the indicator placeholder instead of a number. For example, 120 formats
     * user_point with "120", while -1 formats it with account_personal_wealth_indicator. The
     * logout branch of onDataPrefChange passes -1.
     */
    public void setTxtPoint(long txt) {
        if (tv_point == null) {
            return;
        }
        String pointTxt = txt < 0 ? mActivity.getThemeString(R.string.account_personal_wealth_indicator) : txt + "";
        tv_point.setText(mActivity.getThemeString(R.string.user_point, pointTxt));
    }

    public AccountAttachedInfoPanel getAccountInfoPanel() {
        return accountInfoPanel;
    }

    /**
     * Builds the three shortcut items. The first is RECORD when goldMallForDuiBa is true and PRIZE
     * otherwise, followed by NUMBOX and FOLLOW, each created with -1 as its second argument. The
     * panel is 60dp tall and placed below operateRoot, so this must run after
     * createAccountPortraitView.
     */
    private void createAccountAttachedView() {
        List<AccountAttachedInfoPanel.AccountItemInfo> mItems = new ArrayList<AccountAttachedInfoPanel.AccountItemInfo>();

        mDataWithDuiba = DataPref.getInstance(mActivity).goldMallForDuiBa();
        if (mDataWithDuiba) {
            mItems.add(new AccountAttachedInfoPanel.AccountItemInfo("奖品",-1,AccountAttachedInfoPanel.AccountItemInfoType.RECORD));
        } else {
            mItems.add(new AccountAttachedInfoPanel.AccountItemInfo("奖品",-1,AccountAttachedInfoPanel.AccountItemInfoType.PRIZE));
        }
        mItems.add(new AccountAttachedInfoPanel.AccountItemInfo("存号箱",-1,AccountAttachedInfoPanel.AccountItemInfoType.NUMBOX));
        mItems.add(new AccountAttachedInfoPanel.AccountItemInfo("关注",-1,AccountAttachedInfoPanel.AccountItemInfoType.FOLLOW));
        accountInfoPanel = new AccountAttachedInfoPanel(mActivity);
        accountInfoPanel.setId(ACCOUNT_ATTACHEDINFO_ID);
        accountInfoPanel.addAccountItemViews(mItems);
        accountInfoPanel.setOnAccountItemClickListener(this);
        rParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,mActivity.dip2px(60));

        rParams.addRule(BELOW,operateRoot.getId());
        rParams.addRule(ALIGN_PARENT_BOTTOM);
        rParams.bottomMargin = mActivity.dip2px(9);
        addView(accountInfoPanel,rParams);
    }

    /**
     * Rebuilds the items only when the Duiba preference differs from the one recorded in
     * mDataWithDuiba, or when forced. The list must stay identical to the one in
     * createAccountAttachedView so both paths show the same shortcuts.
     */
    public void refreshAccountInfoPanel(boolean isForceRefresh) {
        boolean currentDuiba = DataPref.getInstance(mActivity).goldMallForDuiBa();
        if (currentDuiba != mDataWithDuiba || isForceRefresh) {
            mDataWithDuiba = currentDuiba;
            List<AccountAttachedInfoPanel.AccountItemInfo> mItems = new ArrayList<AccountAttachedInfoPanel.AccountItemInfo>();

            if (mDataWithDuiba) {
                mItems.add(new AccountAttachedInfoPanel.AccountItemInfo("奖品",-1, AccountAttachedInfoPanel.AccountItemInfoType.RECORD));
            } else {
                mItems.add(new AccountAttachedInfoPanel.AccountItemInfo("奖品",-1,AccountAttachedInfoPanel.AccountItemInfoType.PRIZE));
            }
            mItems.add(new AccountAttachedInfoPanel.AccountItemInfo("存号箱",-1,AccountAttachedInfoPanel.AccountItemInfoType.NUMBOX));
            mItems.add(new AccountAttachedInfoPanel.AccountItemInfo("关注",-1,AccountAttachedInfoPanel.AccountItemInfoType.FOLLOW));
            accountInfoPanel.reInitData(mItems);
        }
    }

    /**
     * Routes a panel click. With no stored user name, it shows a login toast and opens
     * AccountTransactionsActivity for a result, using a request code chosen by item type. NUMBOX
     * also sets the global NumBox index to 1 first, and any unlisted type opens without a result.
     * When logged in, each type opens its own screen. PRIZE opens NumBoxActivity with no extra,
     * while NUMBOX passes EXTRA_TYPE 1. Types absent from the switch do nothing.
     */
    private AccountAttachedInfoPanel.OnAccountItemClickLister mListener = new AccountAttachedInfoPanel.OnAccountItemClickLister() {
        public void onAccountItemClickListener(AccountAttachedInfoPanel.AccountItemInfo item) {
            if (DataPref.getInstance(mActivity).userNameIsEmpty()) {
                mActivity.showToastSafe(mActivity.getThemeString(R.string.user_toast_login), Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                intent.setClass(mActivity, AccountTransactionsActivity.class);
                if (item.getType() == AccountAttachedInfoPanel.AccountItemInfoType.RECORD) { 
                    PathAnalysis.append(38797324L);
                    mActivity.startActivityForResult(intent,16);
                } else if (item.getType() == AccountAttachedInfoPanel.AccountItemInfoType.FOLLOW) {
                    PathAnalysis.append(38797324L);
                    mActivity.startActivityForResult(intent,25);
                } else if (item.getType() == AccountAttachedInfoPanel.AccountItemInfoType.PRIZE) {
                    PathAnalysis.append(38797314L);
                    mActivity.startActivityForResult(intent,19);
                } else if (item.getType() == AccountAttachedInfoPanel.AccountItemInfoType.COLLECT) {
                    PathAnalysis.append(38797315L);
                    mActivity.startActivityForResult(intent,20);
                } else if (item.getType() == AccountAttachedInfoPanel.AccountItemInfoType.NUMBOX) {
                    PathAnalysis.append(38797327L);
                    GlobalData.getInstance().setNumBoxIndex(1);
                    mActivity.startActivityForResult(intent,22);
                } else {
                    mActivity.startActivity(intent);
                }
                return;
            }
            switch (item.getType()) {
                case RECORD:
                    PathAnalysis.append(38797324L);
                    Intent recordIntent = new Intent(mActivity, GoldMallForDuibaActivity.class);
                    recordIntent.putExtra("EXTRA_DUIBA_TYPE", 2);
                    mActivity.startActivity(recordIntent);
                    break;
                case PRIZE:
                    PathAnalysis.append(38797314L);
                    BehaviorAnalyze.getInstance(mActivity).set("USER_CENTER_5500", 3);
                    mActivity.startActivity(new Intent(mActivity,NumBoxActivity.class));
                    break;
                case COLLECT:
                    PathAnalysis.append(38797315L);
                    BehaviorAnalyze.getInstance(mActivity).set("USER_CENTER_5500", 4);
                    mActivity.startActivity(new Intent(mActivity,MyFavoritesActivity.class));
                    // Called after the favorites or follow screen is started, on both the COLLECT
                    // and FOLLOW paths.
                    AccountManager.getInstance(mActivity).blockAccountStatusCheck();
                    break;
                case FOLLOW:
                    PathAnalysis.append(38797324L);
                    mActivity.startActivity(new Intent(mActivity,MyFollowActivity.class));
                    AccountManager.getInstance(mActivity).blockAccountStatusCheck();
                    break;
                case NUMBOX:
                    PathAnalysis.append(38797327L);
                    Intent intent = new Intent(mActivity, NumBoxActivity.class);
                    intent.putExtra("EXTRA_TYPE", 1);
                    mActivity.startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Panel callback entry point; it delegates to mListener, so routing changes belong there.
     */
    public void onAccountItemClickListener(AccountAttachedInfoPanel.AccountItemInfo item) {
        if (mListener != null) {
            mListener.onAccountItemClickListener(item);
        }
    }

    /**
     * Time of the last accepted login click, or -1 before any. For example, with clicks at 0 ms,
     * 600 ms and 1200 ms, the second is ignored (600 is not over 1000). The third is accepted
     * because 1200 - 0 > 1000; the stamp only moves on accepted clicks.
     */
    private long previousOnClickTimeForLogin = -1;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar opens the profile screen only when a user name is stored; otherwise the
            // click is ignored.
            case R.id.layout_gravatar:
                if (isLoggedIn()) {
                    Intent intent = new Intent(mActivity, PersoninformationActivity.class);
                    mActivity.startActivity(intent);
                }
                break;
            case ACCOUNT_LOGIN_BTN_ID:
                if (previousOnClickTimeForLogin < 0 || System.currentTimeMillis() - previousOnClickTimeForLogin > 1000) {
                    previousOnClickTimeForLogin = System.currentTimeMillis();
                    PathAnalysis.append(38797316L);
                    Intent intent = new Intent(mActivity, AccountTransactionsActivity.class);
                    mActivity.startActivity(intent);
                }
                break;
            case ACCOUNT_POINT_BTN_ID:
                PathAnalysis.append(38797313L);
                BehaviorAnalyze.getInstance(mActivity).set("USER_CENTER_5500", 2);
                mActivity.startActivity(new Intent(mActivity, PointDetailActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Logged-in state is defined purely as a non-empty stored user name.
     */
    private boolean isLoggedIn() {
        return !mDataPref.userNameIsEmpty();
    }

    /**
     * Sends a loaded avatar into the rounding and blurring pipeline.
     */
    private void setGravatar(Drawable drawable, boolean islocalDrawable) {
        setAccountPanelDrawable(drawable);
    }

    /**
     * Applies the placeholder avatar and default page background, skipping the work while the
     * activity is finishing. The bounds copy the avatar's current layout position.
     */
    private void setGravatarLocal() {
        if (mActivity != null && !mActivity.isFinishing()) {
            Drawable mDrawable = mActivity.getThemeDrawable(R.drawable.bg_photo);
            mDrawable.setBounds(mAvatar.getLeft(), mAvatar.getTop(), mAvatar.getRight(), mAvatar.getBottom());
            mAvatar.setBackgroundDrawable(mDrawable);
            
            setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.personal_center_bg));
        }
    }

    /**
     * Runs on a CommonTaskExecutor worker. It rounds the avatar and posts it to the UI thread,
     * then blurs the same bitmap and posts it as this view's whole background, replacing
     * personal_center_bg. The rounded avatar is posted before the blur, so it appears first. The
     * input must be a BitmapDrawable, otherwise the cast throws on the worker thread. A null
     * bitmap stops after the avatar step.
     */
    private void setAccountPanelDrawable(final Drawable avatarDrawable) {
        CommonTaskExecutor.execute(new Runnable() {
            public void run() {
                final Drawable drawable = CommonUtils.createRoundConerImage(avatarDrawable);
                drawable.setBounds(mAvatar.getLeft(), mAvatar.getTop(), mAvatar.getRight(), mAvatar.getBottom());
                mActivity.post(new Runnable() {
                    public void run() {
                        mAvatar.setBackgroundDrawable(drawable);
                    }
                });

                Bitmap bitmap = ((BitmapDrawable) avatarDrawable).getBitmap();
                if (bitmap == null) {
                    return;
                }
                final Bitmap blurBitMap = ImageUtils.blur(bitmap, 3, 8);
                if (blurBitMap != null) {
                    GlobalData.getInstance();
                        mActivity.post(new Runnable() {
                            public void run() {
                                if (mActivity != null) {
                                    setBackgroundDrawable(new BitmapDrawable(blurBitMap));
                                }
                            }
                        });
                }
            }
        });
    }

    /**
     * When logged out, the info row and camera become INVISIBLE rather than GONE, so they keep
     * their layout space while the login button shows. When logged in, the login button is GONE.
     */
    protected void toggleLoginStatusView(boolean islogined) {
        if (islogined) {
            userInfoLayout.setVisibility(View.VISIBLE);
            mPhotoCamera.setVisibility(View.VISIBLE);
            tv_login.setVisibility(View.GONE);
        } else {
            userInfoLayout.setVisibility(View.INVISIBLE);
            mPhotoCamera.setVisibility(View.INVISIBLE);
            tv_login.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Masks emails and pure-digit names, and shows NULL-type names unchanged. Any other string
     * type sets no text, so the view keeps whatever it showed before.
     */
    public void setTextByStringType(TextView tv,String username) {
        StringFormatUtils.StringType stringType = StringFormatUtils.getStringType(username);
        // 邮箱
        if (stringType == StringFormatUtils.StringType.EMAIL) {
            tv.setText(StringFormatUtils.getStarLikeByEmail(username));
        }
        // 纯数字
        else if (stringType == StringFormatUtils.StringType.PURENUMBER) {
            tv.setText(StringFormatUtils.getStarLikeByPhoneNum(username, 3));
        }
        // 用户名
        else if(stringType == StringFormatUtils.StringType.NULL) {
            tv.setText(username);
        }
    }

    /**
     * May arrive on any thread, so the work is posted to the UI thread. The finishing check is
     * repeated inside the runnable because the activity can finish between posting and running.
     */
    @Override
    public void onDataPrefChange(final String changedKey,
            final Object oldValue, final Object newValue) {
        if(mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                if(mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                // A non-empty "land" value is treated as a login. Unlike initTitlebar, any
                // non-empty nickname wins here regardless of login type. An empty or null value
                // resets the avatar, shows the login button and restores the points placeholder.
                if(changedKey.equals("land")) {
                    if (newValue != null && newValue.toString().length() != 0) {
                        String phone = mDataPref.getUserName();
                        String nickName = mDataPref.getNickName();
                        if (!StringUtils.isEmpty(nickName)) {
                            tv_username.setText(nickName);
                        } else {
                            String qq = "@qq";
                            String weibo = "@weibo";
                            if (!StringUtils.isEmpty(phone)
                                    && (phone.endsWith(qq) || phone.endsWith(weibo))) {
                                phone = phone.replace(qq, "");
                                phone = phone.replace(weibo, "");
                            }
                            setTextByStringType(tv_username,phone);
                        }
    
                        toggleLoginStatusView(true); 
                        String avatarUrl = mDataPref.getAvatarUrl();
                        if (TextUtils.isEmpty(avatarUrl)) {
                            setGravatarLocal();
                        } else if (!TextUtils.isEmpty(avatarUrl)) {                    
                            mAsyncImageLoader.load(avatarUrl, AccountInformationTopView.this);
                        }
                    } else {
                        setGravatarLocal();
                        toggleLoginStatusView(false);
                        setTxtPoint(-1);
                    }
                } else if (changedKey.equals("UC_NICK")) {
                    if (newValue != null && newValue.toString().length() != 0) {
                        tv_username.setText(mDataPref.getNickName());
                    } else {
                        finish();
                    }
                } else if (changedKey.equals("AVATAR_URL")) {
                    String avatarUrl = mDataPref.getAvatarUrl();
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        mAsyncImageLoader.load(avatarUrl, AccountInformationTopView.this);
                    }
                } else if (changedKey.equals("AVATAR_UPLOAD_URL")) {
                    // The cast requires the new value to be a String or null; any other type
                    // throws inside the posted runnable.
                    avatar_upload_url = (String) newValue;
                } else if ("UC_BIND_TEL".equals(changedKey)) {
                }
            }
        });
    }

    /**
     * 等待服务器返回数据的超时时间
     */
    private Runnable timeoutCallback = new Runnable() {
        // Treats a null resultStr as no reply. It cancels through onCancel with progressDialog, so
        // the stored request is aborted. Then, if the activity is still alive, it dismisses the
        // progress dialog and shows a connection error toast.
        public void run() {
            if (resultStr == null) {
                onCancel(progressDialog);
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                mActivity.dismissDialogSafe(DIALOG_LOGIN_PROGRESS);
                mActivity.showToastSafe(R.string.service_connection_error_title, Toast.LENGTH_SHORT);
            }
        }
    };
    
    /**
     * 取消进度对话框时中止当前请求
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Only this view's own progress dialog triggers cancellation. Setting mCanceled first
        // makes shouldCancel report it, and passing the stored request back through
        // prepareHttpRequest aborts it and clears mHttpRequest.
        if (progressDialog == dialog) {
            mCanceled = true;
            if (mHttpRequest != null) {
                mHttpOptCallback.prepareHttpRequest(mHttpRequest);
            }
        }
    }
    
    /**
     * 请求的取消控制
     */
    private HttpEngine.OperationCallback mHttpOptCallback =
            new HttpEngine.OperationCallback() {
        @Override
        public synchronized boolean prepareHttpRequest(HttpRequestBase req) {
            // Synchronized so that storing a request and aborting it cannot interleave between the
            // engine's thread and a cancel. If cancelled with a request in hand, it aborts the
            // request and forgets it; otherwise it remembers the request for a later abort. The
            // returned flag tells the engine whether cancellation is in effect.
            if (mCanceled && req != null) {
                req.abort();
                mHttpRequest = null;
            } else {
                mHttpRequest = req;
            }

            return mCanceled;
        }

        @Override
        public boolean shouldCancel() {
            return mCanceled;
        }
    };
    /**
     * 由activity里跳转过来  进行处理
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 4 opens favorites and returns true; any other result
        // returns false, leaving it unhandled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 4) {             
            Intent intent = new Intent();
            intent.setClass(mActivity, MyFavoritesActivity.class);
            mActivity.startActivity(intent);

            return true;
        }
        return false;
    }

    Bitmap mActionBarBitmap = null;
    Bitmap mScaleBitmap = null;
    @Override
    public Drawable getCachedImage(Object url) {
        return ImageMemCache.getImage(url);
    }

    @Override
    public Drawable loadInBackground(Object url) {
        // The file name is the decimal hashCode of the URL, so a URL hashing to -42 is stored as
        // "-42". A local copy is tried before downloading, and the URL must be a String for the
        // download cast. Locking on mActivity serializes these loads with any other code holding
        // that lock.
        if (mActivity == null) {
            return null;
        }
        String filename = String.valueOf(url.hashCode());

        synchronized (mActivity) {
            Drawable drawable = AsyncImageLoader.loadLocalImage(mActivity, filename, false);
            if (drawable == null) {
                drawable = AsyncImageLoader.downloadImage(mActivity, filename, (String) url, false);
            }
            return drawable;
        }
    }

    @Override
    public void onLoadComplete(Object url, Drawable drawable) {
        // The image is cached under its URL and retained before entering the avatar pipeline.
        ImageMemCache.putImage(url,drawable);
        ImageMemCache.keepImage(drawable);
        setGravatar(drawable, false);
    }

    @Override
    public boolean onLoadStart(Object url) {
        return true;
    }

    public void finish() {
        // Only undoes the activity-result registration; DataPref observers are detached separately
        // through unRegisterDataPrefObserver.
        if (mActivity != null) {
            mActivity.unregisterOnActivityResultObserver(this);
        }
    }
}
