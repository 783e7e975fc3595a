/*
 * Builds an account header view with an avatar, a name and points row, a login button and a
 * three-item account menu, and keeps it in step with account preferences. The constructor lays out
 * the children, reads the current account through refreshUserInfo and registers for preference
 * changes; onPrefChanged then replays the same name and avatar logic on the UI thread. Avatar
 * images arrive through the ImageLoader4 callback methods, which end in showDrawable; that hands
 * off to a background task that builds the avatar drawable and a blurred copy used as the
 * backdrop. Taps on the menu, login button, points text and avatar each start a different
 * activity. The layoutParams field is shared scratch space and is replaced before every addView.
 */
package unnamed;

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

import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.GoldMallForDuibaActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFavoritesActivity;
import com.priravan.market.ui.MyFollowActivity;
import com.priravan.market.ui.NumBoxActivity;
import com.priravan.market.ui.PersoninformationActivity;
import com.priravan.market.ui.PointDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;

import unnamed.AccountMenuView.AccountItem;
import unnamed.AccountMenuView.ItemType;
import unnamed.AccountMenuView.OnItemClickListener;
import com.priravan.market.util.StringFormatUtils.StringType;
import unnamed.ImageLoader4.ImageCallback;
import unnamed.NetworkClient.RequestCallback;

public class UserCenterView extends RelativeLayout implements OnItemClickListener,
	DialogInterface.OnCancelListener, PreferenceManager.OnActivityResultListener, View.OnClickListener, ImageCallback,
      AppPrefs.PrefChangeListener {

    /**
     * Holds the isOswchsBit4 flag as of the last menu build: true makes the first item RECORD,
     * false makes it PRIZE. updateAccountPanel compares against it to decide whether to rebuild.
     */
    private boolean recordMode = false;
    
    private MarketBaseActivity activity;
    /**
     * Top margin in pixels for the portrait block. Zero asks initViews for the 24dp default, which
     * initViews then writes back here, so afterwards the field always holds the margin actually
     * used.
     */
    private int topOffset = 0;

    private TextView nameText;

    private TextView loginButton;

    private RelativeLayout portraitRoot;

    private RelativeLayout nameLayout;
    /**
     * Reassigned to a new instance before each addView, so no two children share one params
     * object; whatever it holds after layout is only the last one built.
     */
    private RelativeLayout.LayoutParams layoutParams;

    private AccountMenuView accountInfoPanel;
    private View avatarBackground;
    private ImageView badgeImage;
    
    /**
     * Assigned only when the AVATAR_UPLOAD_URL preference changes.
     */
    private String avatarUploadUrl;

    private RelativeLayout infoLayout;
    
    private TextView pointsText;

    /**
     * Receives every menu tap forwarded by onItemClick; the branch depends on
     * AppPrefs.isAnonymous() at tap time, not on the state when the menu was built.
     */
    private OnItemClickListener accountItemListener = new OnItemClickListener() {
	
	@Override
	public void onItemClick(AccountItem item) {
	    
	    // The branch taken here runs when AppPrefs.isAnonymous() is true, the reverse of this
	    // class's isLoggedIn(). In it every item opens AccountTransactionsActivity, each with its
	    // own request code.
	    if (AppPrefs.getInstance(activity).isAnonymous()) {
		// The toast is shown before the activity starts, for every item type in this branch.
		activity.showToast((CharSequence) activity.getThemeString(2131559757), Toast.LENGTH_SHORT);
		Intent intent = new Intent();
		intent.setClass(activity, AccountTransactionsActivity.class);

		// Request codes are 16 for RECORD, 25 for FOLLOW, 19 for PRIZE, 20 for COLLECT and 22 for
		// NUMBOX. This class's onActivityResult acts only on code 4, so none of these results is
		// handled here.
		if (item.getType() == ItemType.RECORD) {
		    StatsReporter.onEvent(38797324L);
		    activity.startActivityForResult(intent, 16);
		} else if(item.getType() == ItemType.FOLLOW){
		    StatsReporter.onEvent(38797324L);
		    activity.startActivityForResult(intent, 25);
		}  else if (item.getType() == ItemType.PRIZE) {
		    StatsReporter.onEvent(38797314L);
		    activity.startActivityForResult(intent, 19);
		}  else if (item.getType() == ItemType.COLLECT) {
		    StatsReporter.onEvent(38797315L);
		    activity.startActivityForResult(intent, 20);
		}  else if (item.getType() == ItemType.NUMBOX) {
		    StatsReporter.onEvent(38797327L);
		    // Only NUMBOX sets AppSessionState to 1 before starting, and the state is set before
		    // the launch.
		    AppSessionState.getInstance().setState(1);
		    activity.startActivityForResult(intent, 22);
		}else {
		    activity.startActivity(intent);
		}
		
	    } else {
		
		// Here each item starts its activity without a request code. PRIZE and NUMBOX both open
		// NumBoxActivity; only NUMBOX adds EXTRA_TYPE 1. The menus built in this class never
		// contain COLLECT, so that case runs only if the panel reports such an item.
		switch (item.getType()) {
		case RECORD:
		{
		    StatsReporter.onEvent(38797324L);
		    Intent intent = new Intent(activity, GoldMallForDuibaActivity.class);
		    intent.putExtra("EXTRA_DUIBA_TYPE", 2);
            activity.startActivity(intent);
		}
			break;
			
		case PRIZE:
		    StatsReporter.onEvent(38797314L);
		    EventLogger.getInstance(activity).logEvent("USER_CENTER_5500", 3);
		    activity.startActivity(new Intent(activity, NumBoxActivity.class));
		    break;
		case COLLECT:
		    StatsReporter.onEvent(38797315L);
		    EventLogger.getInstance(activity).logEvent("USER_CENTER_5500", 4);
		    activity.startActivity(new Intent(activity, MyFavoritesActivity.class));
		    // Called after startActivity, for COLLECT and FOLLOW only.
		    com.priravan.market.control.AccountManager.getInstance(activity).blockAccountStatusCheck();
		    break;
		case FOLLOW:
		    StatsReporter.onEvent(38797324L);
		    activity.startActivity(new Intent(activity, MyFollowActivity.class));
		    com.priravan.market.control.AccountManager.getInstance(activity).blockAccountStatusCheck();
		    break;
		case NUMBOX:
		    StatsReporter.onEvent(38797327L);
		    Intent intent = new Intent(activity, NumBoxActivity.class);
		    intent.putExtra("EXTRA_TYPE", 1);
		    activity.startActivity(intent);
		    break;
		default:
		    break;
		}
	    }
	};
    };

    /**
     * The order matters: initViews must run before initAccountPanel, whose BELOW rule needs
     * infoLayout's id. userManager must be set before register and refreshUserInfo, which both
     * dereference it.
     */
    public UserCenterView(MarketBaseActivity context, int topMargin) {
	super(context);
	this.activity = context;
	this.topOffset = topMargin;
	// Added first, so it sits at index 0 and every later child draws over it.
	RelativeLayout background = new RelativeLayout(context);
	background.setBackgroundResource(2131231188);
	layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		LayoutParams.MATCH_PARENT);
	addView(background, layoutParams);

	initViews();

	initAccountPanel();

	context.setParams(this);

	avatarLoader = ImageLoader4.getInstance(context);
	userManager = AppPrefs.getInstance(context);
	register();
	refreshUserInfo();
    }

    /**
     * Call once per unregister; the constructor already calls it once.
     */
    public void register() {
	userManager.addPrefChangeListener(this);
    }

    /**
     * Also unregisters the account panel, so a view torn down this way stops receiving both kinds
     * of updates.
     */
    public void unregister() {
	userManager.removePrefChangeListener(this);
	accountInfoPanel.unregister();
    }

    public RelativeLayout getPortraitRoot() {
	return portraitRoot;
    }

    /**
     * Chooses the displayed name. Account type three with both land and nick present shows the
     * nick. Otherwise the provider suffix is stripped from land, and a non-empty nick wins over
     * the masked land.
     */
    private void refreshUserInfo() {

	if (isLoggedIn()) {

	    String avatarUrl = userManager.getAvatarUrl();
	    String theName = userManager.getLand();
	    String nic = userManager.getNick();
	    if (userManager.isAccountTypeThree()
		    && !StringUtils.isEmpty((CharSequence) theName)
		    && !StringUtils.isEmpty((CharSequence) nic)) {
		nameText.setText(nic);
	    } else {

		// third-party account names carry a provider suffix
		if (!StringUtils.isEmpty((CharSequence) theName) && (theName.endsWith("@qq") || theName.endsWith("@weibo"))) {
		    // String.replace removes every occurrence, not just the trailing one, so "a@qqb@qq"
		    // becomes "ab".
		    theName = theName.replace("@qq", "");
		    theName = theName.replace("@weibo", "");
		}

		if (StringUtils.isEmpty((CharSequence) nic)) {
		    setMaskedText(nameText, theName);
		} else {
		    nameText.setText(nic);
		}

	    }

	    // The name row is shown before the avatar loads. A non-empty URL is fetched
	    // asynchronously, with this view as the callback, so the image arrives later in
	    // showDrawable.
	    updateLoginVisibility(true);
	    if (!TextUtils.isEmpty(avatarUrl)) {
		avatarLoader.display(avatarUrl, this);
	    } else {
		showDefaultAvatar();
	    }

	} else {
	    updateLoginVisibility(false);
	    showDefaultAvatar();
	}
    }
    
    private void initViews() {
    	// When true, pointsText is still created so setTxtPoint never sees null, but it gets no id
    	// or listener and is never added to the layout, and the "|" divider is skipped.
    	final boolean disabledPointLayout = AppPrefs.getInstance(getContext()).isTonzsxdk();

	portraitRoot = new RelativeLayout(activity);
	// onClick routes avatar taps by this id, and the BELOW rule for infoLayout reads it.
	portraitRoot.setId(R.id.account_icon);

	portraitRoot.setOnClickListener(this);

	infoLayout = new RelativeLayout(activity);
	// initAccountPanel places the menu BELOW this id, so the id must be set before that rule is
	// built.
	infoLayout.setId(ID_INFO);

	avatarBackground = new View(activity);
	// The avatar view and portraitRoot use the same square dimension, so the avatar fills the
	// root. The badge is then laid over its bottom-right corner.
	layoutParams = new RelativeLayout.LayoutParams(activity
		.getThemeDimenPixelSize(2131165985),
		activity.getThemeDimenPixelSize(2131165985));
	layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	portraitRoot.addView(avatarBackground, layoutParams);

	badgeImage = new ImageView(activity);
	badgeImage.setAdjustViewBounds(true);
	badgeImage.setBackgroundDrawable(activity.getThemeDrawable(2131231877));
	layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);
	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	portraitRoot.addView(badgeImage, layoutParams);
	// Stays hidden until updateLoginVisibility decides between the logged-in and logged-out
	// layouts.
	badgeImage.setVisibility(View.GONE);

	layoutParams = new RelativeLayout.LayoutParams(activity
		.getThemeDimenPixelSize(2131165985),
		activity.getThemeDimenPixelSize(2131165985));
	layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	if (topOffset == 0) {
	    layoutParams.topMargin = activity.dpToPx(24.0F);
	    topOffset = layoutParams.topMargin;
	} else {
	    layoutParams.topMargin = topOffset;
	}
	addView(portraitRoot, layoutParams);

	nameLayout = new RelativeLayout(activity);
	nameLayout.setGravity(Gravity.TOP);

	nameText = new TextView(activity);
	nameText.setId(ID_NAME_TEXT);
	nameText.setSingleLine();
	nameText.setBackgroundDrawable(activity.getThemeDrawable(2131230969));
	nameText.setTextColor(activity.getColorRes(2131099949));
	nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
		.getThemeDimenPixelSize(2131165986));
	layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);
	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	nameLayout.addView(nameText, layoutParams);
    	if(disabledPointLayout){
    		pointsText = new TextView(activity);
    	}
    	else {
    		TextView tv = new TextView(activity);
    		// The literal 264 is reused by the RIGHT_OF rule below. Together the rules chain the
    		// row as name, then "|", then points.
    		tv.setId(264);
    		tv.setGravity(Gravity.CENTER);
    		tv.setText("|");
    		tv.setTextColor(activity.getColorRes(2131099949));
    		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
    			.getThemeDimenPixelSize(2131165986));
    		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
    		layoutParams.addRule(RelativeLayout.RIGHT_OF,
    			ID_NAME_TEXT);
    		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    		nameLayout.addView(tv, layoutParams);
    		
    		pointsText = new TextView(activity);
    		pointsText.setId(ID_POINT_TEXT);
    		pointsText.setGravity(Gravity.LEFT);
    		pointsText.setSingleLine();
    		pointsText.setBackgroundDrawable(activity.getThemeDrawable(2131230969));
    		pointsText.setTextColor(activity.getColorRes(2131099949));
    		pointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(2131165986));
    		pointsText.setOnClickListener(this);
    		pointsText.setCompoundDrawablePadding(activity.dpToPx(4.0F));
    		// Formats the same placeholder that setTxtPoint uses for a negative count, so the
    		// startup text matches setTxtPoint(-1).
    		String nullPoints = activity.getThemeString(2131558445);
    		pointsText.setText(activity.getThemeString(2131559756, new Object[] { nullPoints }));
    		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		layoutParams.addRule(RelativeLayout.RIGHT_OF, 264);
    		nameLayout.addView(pointsText, layoutParams);
    	}
	
	layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);
	layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	layoutParams.topMargin = activity.dpToPx(3.0F);
	infoLayout.addView(nameLayout, layoutParams);

	   // Shares infoLayout with nameLayout, both centred horizontally; updateLoginVisibility shows
	   // only one of them at a time.
	   loginButton = new TextView(activity);
		   loginButton.setId(ID_LOGIN);
		   loginButton.setGravity(Gravity.CENTER);
		   loginButton.setBackgroundDrawable(activity
			    .getThemeDrawable(2131231000));
		   loginButton.setText(activity.getString(2131559171));
		   loginButton.setTextColor(Color.WHITE);
		   loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			    activity.getThemeDimenPixelSize(2131166025));
		   loginButton.setOnClickListener(this);
		   layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
			    RelativeLayout.LayoutParams.WRAP_CONTENT);
		   layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		   infoLayout.addView(loginButton, layoutParams);

	layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);
	layoutParams.topMargin = activity.dpToPx(9.0F);
	layoutParams.bottomMargin = activity.dpToPx(9.0F);
	// Puts the name and login block under the avatar, with 9dp of space above and below.
	layoutParams.addRule(RelativeLayout.BELOW, portraitRoot.getId());
	layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	addView(infoLayout, layoutParams);

    }
    
    /**
     * A negative count shows the placeholder string; zero or more is shown as digits. For example,
     * 120 is formatted as "120", while -1 keeps the placeholder.
     */
    public void setTxtPoint(long points){
    	if(pointsText == null) return;
    	
    	String pointStr = activity.getThemeString(2131558445);
    	if(points >= 0){
    		pointStr = points + "";
    	}
    	
    	pointsText.setText(activity.getThemeString(2131559756, new Object[] { pointStr }));
    }

    /**
     * These ids, together with the literal 264, must stay distinct: onClick switches on them and
     * the RelativeLayout rules resolve siblings by id.
     */
    private static final int ID_LOGIN = 260;

    private static final int ID_POINT_TEXT = 263;
    
    private static final int ID_INFO = 258;

    private static final int ID_NAME_TEXT = 265;

    public AccountMenuView getAccountInfoPanel() {
	return accountInfoPanel;
    }

    /**
     * Both modes use the same label for the first item; only its type differs, which changes where
     * a tap leads. Taps go to this view's onItemClick.
     */
    private void initAccountPanel() {
	final List<AccountItem> items = new ArrayList<AccountItem>();
	recordMode = AppPrefs.getInstance(activity).isOswchsBit4();
	if (recordMode) {
	    items.add(new AccountItem("奖品", -1, ItemType.RECORD));
	} else {
	    items.add(new AccountItem("奖品", -1, ItemType.PRIZE));
	}
	
	items.add(new AccountItem("存号箱", -1, ItemType.NUMBOX));
	items.add(new AccountItem("关注", -1, ItemType.FOLLOW));

	accountInfoPanel = new AccountMenuView(activity);
	accountInfoPanel.setId(ID_ACCOUNT_PANEL);
	accountInfoPanel.buildItems(items);
	accountInfoPanel.setOnAccountItemClickListener(this);
	
	// The menu is a fixed 60dp tall, below infoLayout and pinned to the bottom with a 9dp margin.
	layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		activity.dpToPx(60.0F));
	layoutParams.addRule(RelativeLayout.BELOW, infoLayout.getId());
	
	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	layoutParams.bottomMargin = activity.dpToPx(9.0F);
	addView(accountInfoPanel, layoutParams);

    }
    
    private static final int ID_ACCOUNT_PANEL = 261;
    
    /**
     * Rebuilds only when the flag has changed since the last build or when reload is true. It
     * produces the same three-item list that initAccountPanel builds for that mode.
     */
    public void updateAccountPanel(boolean reload) {
	boolean tmp = AppPrefs.getInstance(activity).isOswchsBit4();
	if (tmp != recordMode || reload) {
	    recordMode = tmp;
	    final List<AccountItem> items = new ArrayList<AccountItem>();
	    if (recordMode) {
		items.add(new AccountItem("奖品", -1, ItemType.RECORD));
		items.add(new AccountItem("存号箱", -1, ItemType.NUMBOX));
		items.add(new AccountItem("关注", -1, ItemType.FOLLOW));
		accountInfoPanel.reload(items);
	    } else {
		items.add(new AccountItem("奖品", -1, ItemType.PRIZE));
		
		items.add(new AccountItem("存号箱", -1, ItemType.NUMBOX));
		items.add(new AccountItem("关注", -1, ItemType.FOLLOW));
		accountInfoPanel.reload(items);
	    }

	}
    }

    /**
     * Implements the panel's listener by delegating, which keeps the per-item logic in one place.
     */
    @Override
    public void onItemClick(AccountItem item) {
	if (accountItemListener != null) {
	    accountItemListener.onItemClick(item);
	}
    }

    /**
     * onPrepare is synchronized so that storing a new request and aborting it on cancel cannot
     * interleave. It returns the cancel flag to the network client.
     */
    private RequestCallback requestCallback = new RequestCallback() {

	@Override
	public synchronized boolean onPrepare(HttpRequestBase request) {

	    // After a cancel, an arriving request is aborted and not stored. Otherwise it is kept so
	    // that onCancel can abort it later.
	    if (canceled && request != null) {

		request.abort();
		UserCenterView.this.request = null;
	    } else {
	    	UserCenterView.this.request = request;
	    }
	    return canceled;
	}

	@Override
	public boolean isCancelled() {
	    return canceled;
	}
    };

    private HttpRequestBase request;

    /**
     * Set only in onCancel and never cleared here, so once it is set every later request passed to
     * onPrepare is aborted.
     */
    private boolean canceled;

    /**
     * The timeout task passes this same field to onCancel, so the identity check there passes for
     * it.
     */
    private LoadingDialog dialog;

    /**
     * Acts only while requestTag is null. It cancels first, and skips the dialog and toast when
     * the activity is gone or finishing.
     */
    private Runnable loginTimeoutTask = new Runnable() {
	@Override
	public void run() {
	    if (requestTag == null) {
		onCancel(dialog);
		if (activity == null || activity.isFinishing()) {
		    return;
		}
		activity.dismissManagedDialog(21);
		activity.showToast(2131559462, Toast.LENGTH_SHORT);
	    }
	}
    };
    
    /**
     * Returns the negation of userManager.isAnonymous(), so every "logged in" branch here runs when
     * that call is false; refreshUserInfo and the avatar click depend on this polarity, so flip
     * both together or neither.
     */
    private boolean isLoggedIn() {
	return !userManager.isAnonymous();
    }

    /**
     * -1 means no login tap has happened yet, so the first tap always passes the one-second check.
     */
    private long lastClickTime = -1;

    private ImageLoader4 avatarLoader;

    Bitmap portraitBitmap = null;
    Bitmap cachedBitmap = null;

    private AppPrefs userManager;

    /**
     * Read by the timeout task; a non-null value makes that task do nothing.
     */
    String requestTag;

    /**
     * Every loaded avatar goes through setAccountPanelDrawable; the force argument does not change
     * that path.
     */
    private void applyPanelDrawable(Drawable drawable, boolean force) {

	setAccountPanelDrawable(drawable);

    }

    /**
     * Returns early when the activity is finishing. The bounds come from avatarBackground's
     * current layout, so they are all zero before the first layout pass. It replaces both the
     * avatar and the whole view's background.
     */
    private void showDefaultAvatar() {
	if (activity == null || activity.isFinishing()) {
	    return;
	}
	Drawable drawable = activity.getThemeDrawable(2131230923);
	drawable.setBounds(avatarBackground.getLeft(), avatarBackground.getTop(),
		avatarBackground.getRight(), avatarBackground.getBottom());
	avatarBackground.setBackgroundDrawable(drawable);
	setBackgroundDrawable(activity.getThemeDrawable(2131231678));
    }

    /**
     * Builds the round avatar and the blurred backdrop on a background thread and posts each view
     * change back through post2. The cast requires panelDrawable to be a BitmapDrawable. A null
     * bitmap or a null blur result returns early, leaving the avatar set and the old backdrop in
     * place.
     */
    private void setAccountPanelDrawable(final Drawable panelDrawable) {

	BackgroundExecutor.execute(new Runnable() {

	    @Override
	    public void run() {
		final Drawable drawable = DrawableUtils.createAvatarDrawable(panelDrawable);
		drawable.setBounds(avatarBackground.getLeft(), avatarBackground.getTop(),
			avatarBackground.getRight(), avatarBackground.getBottom());
		activity.post2(new Runnable() {

		    @Override
		    public void run() {
			avatarBackground.setBackgroundDrawable(drawable);

		    }
		});

		final Bitmap bitmap = ((BitmapDrawable) panelDrawable).getBitmap();
		if (bitmap == null) {
		    return;
		}
		final Bitmap blurred = ImageUtils.blurDownscale(bitmap, 3, 8f);
		if (blurred == null) {
		    return;
		}

		AppSessionState.getInstance();
		activity.post2(new Runnable() {

		    @Override
		    public void run() {
			if (activity != null) {
			    setBackgroundDrawable(new BitmapDrawable(blurred));
			}
		    }
		});

	    }
	});
    }

    /**
     * Logged out uses INVISIBLE for the name row and badge, so they keep their space and the
     * header height stays stable. Logged in removes the button entirely with GONE.
     */
    protected void updateLoginVisibility(boolean visible) {

	if (visible) {
	    nameLayout.setVisibility(View.VISIBLE);
	    badgeImage.setVisibility(View.VISIBLE);
	    loginButton.setVisibility(View.GONE);
	} else {
	    nameLayout.setVisibility(View.INVISIBLE);
	    badgeImage.setVisibility(View.INVISIBLE);
	    loginButton.setVisibility(View.VISIBLE);
	}
    }
    
    /**
     * Sets text only for the EMAIL, PURENUMBER and NULL classes. For any other class the TextView
     * keeps its previous text.
     */
    public void setMaskedText(TextView tview, String t) {
	StringType st = FormatUtils.classify(t);
	if (st == StringType.EMAIL) {
	    tview.setText(FormatUtils.maskEmail(t));
	} else if (st == StringType.PURENUMBER) {
	    tview.setText(FormatUtils.maskString(t, 3));
	} else if (st == StringType.NULL) {
	    tview.setText(t);
	}
    }

    /**
     * The activity is checked both before posting and inside the runnable, because it may finish
     * in between. The name logic here prefers any non-empty nick and does not check the account
     * type, unlike refreshUserInfo.
     */
    @Override
    public void onPrefChanged(String key, final Object oldValue, final Object value) {
	if (activity == null || activity.isFinishing()) {
	    return;
	}
	activity.post2(new Runnable() {
	    @Override
	    public void run() {

		if (activity == null || activity.isFinishing()) {
		    return;
		}
		if (key.equals("land")) {

		    // An empty or null land value is treated as logout: default avatar, login button
		    // shown, points reset to the placeholder.
		    if(value == null || value.toString().length() == 0){

			showDefaultAvatar();
			updateLoginVisibility(false);
			setTxtPoint(-1);
		    }
		    else{
			String nameString = userManager.getLand();
			String nic = userManager.getNick();
			if(!StringUtils.isEmpty((CharSequence) nic)){
			    nameText.setText(nic);
			}
			else{

			    if (!StringUtils.isEmpty((CharSequence) nameString)
				    && (nameString.endsWith("@qq") || nameString.endsWith("@weibo"))) {
				nameString = nameString.replace("@qq", "");
				nameString = nameString.replace("@weibo", "");
			    }

			    setMaskedText(nameText, nameString);

			}

			updateLoginVisibility(true);
			String avatarUrl = userManager.getAvatarUrl();
		    if(TextUtils.isEmpty(avatarUrl)){
			showDefaultAvatar();
		    }
		    else {
			if (!TextUtils.isEmpty(avatarUrl)) {
			    avatarLoader.display(avatarUrl, UserCenterView.this);
			}
		    }
		    }
		} else if (key.equals("UC_NICK")) {
		    // Clearing the nick calls showLogin, which removes this view's params from the
		    // activity rather than just updating the text.
		    if(value == null || value.toString().length() == 0){

			showLogin();
		    }
		    else{
			nameText.setText(userManager.getNick());
		    }
		} else if (key.equals("AVATAR_URL")) {
		    // An empty URL leaves the current avatar unchanged, unlike the land branch, which
		    // falls back to the default avatar.
		    String avatarUrl = userManager.getAvatarUrl();
		    if (!TextUtils.isEmpty(avatarUrl)) {
			avatarLoader.display(avatarUrl, UserCenterView.this);
		    }
		} else if (key.equals("AVATAR_UPLOAD_URL")) {
		    
		    avatarUploadUrl = (String) value;

		}  else if (key.equals("UC_BIND_TEL")) {
		}
	    }
	});
    }

    /**
     * Ignores every dialog except the stored one. It sets the flag before calling onPrepare so
     * that call sees it and aborts the request in flight.
     */
    @Override
    public void onCancel(DialogInterface arg0) {
	if (dialog != arg0) {
	    return;
	}
	canceled = true;
	if (request != null) {
	    requestCallback.onPrepare(request);
	}
    }

    /**
     * Returns true only for RESULT_OK with request code 4, which opens favorites; returning false
     * leaves other results to other listeners.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
	if (resultCode == Activity.RESULT_OK
		&& requestCode == 4) {

		    Intent intent = new Intent();
		    intent.setClass(activity, MyFavoritesActivity.class);

		    activity.startActivity(intent);
	    return true;
	}
	return false;
    }

    /**
     * The login tap is debounced: taps within 1000 ms of the last accepted one are dropped. An
     * avatar tap opens the profile only when isLoggedIn() is true.
     */
    @Override
    public void onClick(View view) {
	switch (view.getId()) 
	{
	case ID_LOGIN:
		// ignore repeated taps within one second
		if(lastClickTime < 0 || (System.currentTimeMillis() - lastClickTime) > 1000){
			lastClickTime = System.currentTimeMillis();
			
			StatsReporter.onEvent(38797316L);
			
			final Intent intent = new Intent(activity, AccountTransactionsActivity.class);
			activity.startActivity(intent);
	    }
		break;
	case ID_POINT_TEXT:{
		StatsReporter.onEvent(38797313L);
			EventLogger.getInstance(activity).logEvent("USER_CENTER_5500", 2);
			
			activity.startActivity(new Intent(activity, PointDetailActivity.class));
		}break;
	case R.id.account_icon:
		// Uses this class's isLoggedIn(), in line with refreshUserInfo.
		if (isLoggedIn()) {
			final Intent intent = new Intent(activity, PersoninformationActivity.class);
			activity.startActivity(intent);
			}
		break;
	    }

    }

    /**
     * Error images come from the small-drawable cache keyed by the image key.
     */
    @Override
    public Drawable getErrorDrawable(Object key) {
	return DrawableCache.getSmallDrawable(key);
    }

    @Override
    public boolean needsLoad(Object source) {

	return true;
    }

    /**
     * The id is derived from key.hashCode(), so two keys with equal hashes share one stored entry.
     * It tries the stored icon before fetching from the URL. The key must be a String for the cast
     * to succeed, and locking on activity serializes these loads.
     */
    @Override
    public Drawable getLoadingDrawable(Object key) {
	if (activity == null) {
	    return null;
	}
	String id = String.valueOf(key.hashCode());
	synchronized (activity) {
	    Drawable result = ImageLoader4.loadIcon(activity,
		    id, false);
	    if (result == null) {
		String source = (String) key;
		result = ImageLoader4.loadUrlDrawable(activity, id, source,
			false);
	    }
	    return result;
	}
    }

    /**
     * The drawable is placed in the small-drawable cache before being applied as the avatar and
     * backdrop.
     */
    @Override
    public void showDrawable(Object key, Drawable drawable) {
	DrawableCache.putSmallDrawable(key, drawable);
	DrawableCache.recycleSmallDrawable(drawable);

	applyPanelDrawable(drawable, false);
    }

    /**
     * Does nothing when the activity is null; otherwise it reverses the setParams call the
     * constructor made.
     */
    public void showLogin() {
	if (activity != null) {
	    activity.removeParams(this);
	}

    }
}
