/*
 * Hosts a plugin package inside an activity and forwards the activity's life cycle, key, touch,
 * result and share events to it by reflection. Each call goes through invokePluginMethod, which
 * looks a method up by name on the plugin's loader class and runs it on the plugin instance. That
 * call returns null when the plugin is missing or the call fails. If the plugin is not loaded yet,
 * onCreate registers this activity as a load observer, and the plugin view is attached later in
 * onLoaded. The title bar, reload item and share text live in this activity, and refreshTitle,
 * setRefreshViewEnabled and setShareInfo update them.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.model.DownloadInfo;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.sina.weibo.sdk.api.TextObject;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import com.priravan.market.ui.widget.ActionItem;
import unnamed.ActionBar;
import com.priravan.plugin.loader.PluginManager;
import com.priravan.common.util.LogUtils;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.StatsReporter;
import unnamed.BackgroundExecutor2;
import com.priravan.market.control.MarketPluginManager;
import com.priravan.market.control.ShareManager;
import com.priravan.market.control.SilentDownloadManager;
import com.priravan.market.net.protocol.PostWebLoadCompleteProtocol;
import unnamed.NavigationTitleBar;

public class WebPageH5Activity extends ActionBarActivity implements MarketPluginManager.OnPluginLoadObserver, NavigationTitleBar.OnNavigationListener
{
    /**
     * Method names looked up by reflection on the plugin's loader class. Renaming a method on
     * either side turns the call into a logged "not found" and a null result.
     */
    private static final String SET_ACTIVITY = "setActivity";

    private static final String SET_HANDLER = "setHandler";

    private static final String ON_SHARED_RESULT = "onSharedResult";

    private static final String ON_START = "onStart";

    private static final String ON_RESUME = "onResume";

    private static final String ON_NEW_INTENT = "onNewIntent";

    private static final String ON_PAUSE = "onPause";

    private static final String ON_STOP = "onStop";

    private static final String ON_CREATE = "onCreate";

    private static final String ON_ACTIVITIY_DESTROY = "onActivityDestroy";

    private static final String ON_KEY_DOWN = "onKeyDown";

    private static final String ON_KEY_UP = "onKeyUp";

    private static final String ON_ATTACHED_TO_WINDOW = "onAttachedToWindow";

    private static final String ON_ACTIVITY_RESULT = "onActivityResult";

    private static final String GET_ACTIVITY = "getActivity";

    private static final String GET_ROOT_VIEW = "getRootView";

    private static final String ON_CLICK_GO_BACK = "onClickGoBack";

    private static final String ON_CLICK_RELOAD = "onClickReload";

    private static final String DISPATCH_KEY_EVENT = "dispatchKeyEvent";

    private static final String DISPATCH_TOUCH_EVENT = "dispatchTouchEvent";

    /**
     * Bundle from onCreate, kept so the plugin's onCreate can still receive it when the plugin
     * finishes loading after this activity has started.
     */
    private Bundle savedState;

    private RelativeLayout container;

    private MarketPluginManager pluginLoader;

    /**
     * Cached plugin root view. It stays null until the plugin is loaded and returns a view from
     * getRootView.
     */
    private View rootView;

    /**
     * True only when onCreate registered this activity as a load observer, so onDestroy
     * unregisters only in that case.
     */
    private boolean pluginRegistered;

    /**
     * Intent bit flags: bit 1 makes the page fullscreen with no action bar, and bit 4 forces
     * orientation 0. For example, EXTRA_FLAG 5 sets both, and the default 0 sets neither.
     */
    private int flags;

    private String url;

    /**
     * Sent with url in the load-complete report.
     */
    private String extraId;

    private String extraTitle;
    
    /**
     * Share fields set by setShareInfo and read back by getShareText, getShareTitle and
     * buildShareObject.
     */
    protected String title;
    
    protected String subject;
    
    protected String summary;
    
    protected String content;
    
    protected String link;
    
    /**
     * Created by createTitleBar. It stays null on a fullscreen page, because createActionBar
     * returns no bar there.
     */
    private TextView titleView;

    private ShareManager sharer = null;

    @Override
    public int getOrientation()
    {
        // Masks out bit 4 alone, so other flag bits do not affect orientation.
        if ((flags & 4) == 4)
        {
            return 0;
        }
        return super.getOrientation();
    }

    @Override
    protected boolean allowsTranslucentStatus()
    {
        // Translucent status is allowed only while bit 1 of flags is clear.
        return !isFullscreen();
    }

    @Override
    public void handleMessage2(Message msg)
    {
    }
    
    public final View getPluginView()
    {
        // Asks the plugin only once and returns the cached view after that. The result is null
        // while the plugin is not loaded.
        if ((rootView == null) && pluginLoader.isLoaded(getPluginPackageName()))
        {
            rootView = invokePluginMethod(GET_ROOT_VIEW, null, null);
        }
        return rootView;
    }
    
    @Override
    public void onLoaded(String pluginName)
    {
        // Registered as host for this page's plugin only.
        if (getPluginPackageName().equals(pluginName))
        {
            addPluginView(pluginName);
        }
    }

    public void addPluginView(String s)
    {
        // The plugin is given this activity and its handler before its onCreate, so it can use
        // them during creation. getPluginView then fetches and caches the view that goes into the
        // container.
        invokePluginMethod(SET_ACTIVITY, new Class<?>[] {Activity.class}, new Object[] {this});
        invokePluginMethod(SET_HANDLER, new Class<?>[] { Handler.class }, new Object[] { getHandler() });
        invokePluginMethod(ON_CREATE, new Class<?>[] { Bundle.class }, new Object[] { savedState });
        // The plugin view fills the container in both directions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(getPluginView(), params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Extras, the plugin manager and the container are set up before super.onCreate. That way
        // getOrientation, isFullscreen, createActionBar and createContentView3 see them if the
        // base class calls them during its own onCreate.
        extraId = getIntent().getStringExtra("EXTRA_ID");
        url = getIntent().getStringExtra("EXTRA_URL");
        flags = getIntent().getIntExtra("EXTRA_FLAG", 0);

        Logger.e("mFlag:" + flags);
        
        pluginLoader = MarketPluginManager.getInstance(this);
        container = new RelativeLayout(this);
        extraTitle = getIntent().getStringExtra("EXTRA_TITLE");
        if (isFullscreen())
        {
            // The fullscreen window flag is added before super.onCreate runs.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        sharer = new ShareManager(this);
        // This counter is raised here and in onNewIntent and lowered in onDestroy. onDestroy uses
        // it to decide when to copy in a downloaded plugin.
        MarketBaseActivity.unusedCounter++;
        // Statistics page id. onDestroy leaves the same id.
        StatsReporter.enterPage(55050240L);
        savedState = savedInstanceState;
        if (pluginLoader.isLoaded(getPluginPackageName()))
        {
            // This literal equals getPluginPackageName(), the same name that onLoaded passes
            // through.
            addPluginView("com.priravan.plugin.h5web");
        }
        else
        {
            // Set before registering, so onDestroy removes the observer even if loading never
            // finishes. When loading does finish, onLoaded attaches the view using savedState.
            pluginRegistered = true;
            pluginLoader.registerLoadObserver(this);
            MarketPluginManager.getInstance(this).loadPlugin(getPluginPackageName());
        }
    }

    private boolean isFullscreen()
    {
        return (flags & 1) == 1;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Life cycle calls are forwarded only once the plugin is loaded. Calls made before that
        // are dropped, not queued.
        if (pluginLoader.isLoaded(getPluginPackageName()))
        {
            invokePluginMethod(ON_START, null, null);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (pluginLoader.isLoaded(getPluginPackageName()))
        {
            invokePluginMethod(ON_RESUME, null, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        MarketBaseActivity.unusedCounter++;
        if (pluginLoader.isLoaded(getPluginPackageName()))
        {
            // A new intent re-sends the activity and handler before the intent itself, so the
            // plugin refers to this instance while it handles the intent.
            invokePluginMethod(SET_ACTIVITY, new Class<?>[] { Activity.class }, new Object[] { this });
            invokePluginMethod(SET_HANDLER, new Class<?>[] { Handler.class }, new Object[] { getHandler() });
            invokePluginMethod(ON_NEW_INTENT, new Class<?>[] { Intent.class }, new Object[] { intent });
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (pluginLoader.isLoaded(getPluginPackageName()))
        {
            invokePluginMethod(ON_PAUSE, null, null);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (pluginLoader.isLoaded(getPluginPackageName()))
        {
            invokePluginMethod(ON_STOP, null, null);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the increment made in onCreate.
        unusedCounter--;
        if (pluginLoader.isLoaded(getPluginPackageName()))
        {
            invokePluginMethod(ON_ACTIVITIY_DESTROY, null, null);
            // The plugin's activity and handler are cleared only when the plugin's activity has
            // this instance's hashCode. A newer activity that has taken over the plugin keeps its
            // references.
            Activity activity = (Activity) invokePluginMethod(GET_ACTIVITY, null, null);
            if ((activity != null) && (activity.hashCode() == hashCode()))
            {
                invokePluginMethod(SET_ACTIVITY, new Class<?>[] { Activity.class }, new Object[] { null });
                invokePluginMethod(SET_HANDLER, new Class<?>[] { Handler.class }, new Object[] { null });
            }
        }
        // Closes the statistics page opened in onCreate, then commits and releases the reporter.
        StatsReporter.leavePage(55050240L, true);
        StatsReporter.commit();
        StatsReporter.release();
        if (pluginRegistered)
        {
            pluginLoader.unregisterLoadObserver(this);
        }
        final DownloadInfo downloadInfo = SilentDownloadManager.getInstance(this).getDownloadInfo(-9223372032559808510L);
        // The downloaded plugin is copied in on a background thread, and its silent-download
        // record is then deleted. This happens only when the counter shows no instance of this
        // page remaining and that record exists.
        if ((unusedCounter < 1) && downloadInfo != null)
        {
            BackgroundExecutor2.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    MarketPluginManager.getInstance(WebPageH5Activity.this).copyDownloadedPlugin(downloadInfo.getDownloadUrl(), downloadInfo.getPackageName());
                    SilentDownloadManager.getInstance(WebPageH5Activity.this).deleteDownload(-9223372032559808510L);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (pluginLoader.isLoaded(getPluginPackageName()))
        {
            // The plugin gets the event first. Only an explicit true from it consumes the event;
            // false or null (method missing or failed) passes the event to the base class.
            Boolean result = (Boolean) invokePluginMethod(ON_KEY_DOWN, new Class<?>[] { int.class, KeyEvent.class },
                    new Object[] { keyCode, event });
            if ((result != null) && result.booleanValue())
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (pluginLoader.isLoaded(getPluginPackageName()))
        {
            Boolean result = (Boolean) invokePluginMethod(ON_KEY_UP, new Class<?>[] { int.class, KeyEvent.class },
                    new Object[] { keyCode, event });
            if ((result != null) && result.booleanValue())
            {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (pluginLoader.isLoaded(getPluginPackageName()))
        {
            invokePluginMethod(ON_ATTACHED_TO_WINDOW, null, null);
        }
    }

    public void setShareInfo(String title,String subject,String summary,String content,String link)
    {
        // Stored before sharing starts, so the share callbacks below read this page's values.
        this.title = title;
        this.subject = subject;
        this.summary = summary;
        this.content = content;
        this.link = link;
        sharer.share(title, subject, summary, content, link, this, this);
    }
    
    @Override
    public String getShareText(int itemId)
    {
        // Item 1 takes its text from buildShareObject, and items 2, 3, 4 and 6 share only summary.
        // Other ids go to the base class.
        switch (itemId)
        {
            case 1:
                return buildShareObject().text;
            case 2:
            case 3:
            case 4:
            case 6:
                return summary;
            default:
                return super.getShareText(itemId);
        }
    }

    @Override
    public String getShareTitle(int itemId)
    {
        switch (itemId)
        {
            case 1:
                return buildShareObject().title;
            case 2:
            case 3:
            case 4:
            case 6:
                // With a custom title the current text of the title view is shared. That text
                // starts as the loading string until refreshTitle replaces it. A fullscreen page
                // has no title view and shares the stored title instead.
                if(useCustomTitle())
                {
                    return titleView != null ? "" + titleView.getText() : title;
                }
                else
                {
                    if(!StringUtils.isEmpty((CharSequence) title))
                    {
                        return title;
                    }
                    else
                    {    
                        return ((NavigationTitleBar)actionBar).getTitleString();
                    }
                }
            default:
                return super.getShareTitle(itemId);
        }
    }

    /**
     * Builds the title and text for item 1. Because useCustomTitle returns true, the title comes
     * from titleView, or from the stored title when there is no view. The text is summary followed
     * by content: summary "Sale " and content "today" give "Sale today". The other branch puts a
     * non-empty stored title in front of the text.
     */
    private TextObject buildShareObject()
    {
        TextObject to = new TextObject();
        if(useCustomTitle())
        {
            to.title = titleView != null ? "" + titleView.getText() : title;
            to.text = summary + content;
        }
        else
        {
            if(!StringUtils.isEmpty((CharSequence) title))
            {
                to.title = title;
                to.text = title + summary + content;
            }
            else
            {    
                to.title = ((NavigationTitleBar)actionBar).getTitleString();
                to.text = summary + content;
            }
        }
        return to;
    }
    
    @Override
    public void onShareResult(int resultType, int appType)
    {
        // Only result types 1 to 3 are reported to the plugin, but every result still reaches the
        // base class.
        switch (resultType)
        {
            case 1:
            case 2:
            case 3:
                sendSharedResult(resultType, appType);
                break;
            default:
                break;
        }
        super.onShareResult(resultType, appType);
    }

    public void sendSharedResult(int resultType, int appType)
    {
        // Sends an object such as {"appType":2,"resultType":1} to the plugin's onSharedResult. A
        // JSONException is only printed, and the object is sent with whatever keys were set.
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("appType", appType);
            jo.put("resultType", resultType);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        invokePluginMethod(ON_SHARED_RESULT, new Class[] { JSONObject.class }, new Object[] { jo });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Same first-refusal rule as the key handlers: a true from the plugin skips the base
        // dispatch, so the window's views never get the event.
        if (pluginLoader.isLoaded(getPluginPackageName()))
        {
            Boolean result = (Boolean) invokePluginMethod(DISPATCH_KEY_EVENT, new Class<?>[] { KeyEvent.class },
                    new Object[] { event });
            if ((result != null) && result.booleanValue())
            {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (pluginLoader.isLoaded(getPluginPackageName()))
        {
            Boolean result = (Boolean) invokePluginMethod(DISPATCH_TOUCH_EVENT, new Class<?>[] { MotionEvent.class },
                    new Object[] { event });
            if ((result != null) && result.booleanValue())
            {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The share manager sees the result first, then the plugin if it is loaded.
        if(sharer!=null)
        {
            sharer.onActivityResult(requestCode, resultCode, data);
        }
        if (pluginLoader.isLoaded(getPluginPackageName()))
        {
            invokePluginMethod(ON_ACTIVITY_RESULT, new Class<?>[] { int.class, int.class, Intent.class }, new Object[] {
                    requestCode, resultCode, data });
        }
    }

    /**
     * Looks the method up on the plugin's loader class and calls it on the plugin instance. The
     * result is cast to T unchecked, so a wrong type fails at the caller's assignment, not here.
     * Null comes back for a void method, a missing method or any exception, and errors are only
     * logged. Null parameter types select a no-argument method.
     */
    public <T> T invokePluginMethod(String methodName, Class<?>[] parameterTypes, Object[] parameterObjects)
    {
        try
        {
            Method method = findMethod(PluginManager.getInstance(this).getPluginLoaderClass(getPluginPackageName()), methodName, parameterTypes);
            if (method != null)
            {
                // Needed because findMethod may return a non-public method found through
                // getDeclaredMethod.
                method.setAccessible(true);
                return (T) method.invoke(PluginManager.getInstance(this).getPluginInstance(getPluginPackageName()), parameterObjects);
            }
            else
            {
                LogUtils.e(new Exception("invoke plugin method: " + methodName + " is not found!"));
            }
        }
        catch (Exception e)
        {
            LogUtils.e(e);
        }
        return null;
    }

    /**
     * Tries the class's own methods of any access, then its public methods including inherited
     * ones. It then repeats on each superclass until one matches, and returns null when the chain
     * ends. A null class also gives null, as when no loader class is available.
     */
    protected Method findMethod(Class<?> cls, String methodName, Class<?>[] parameterTypes)
    {
        if (cls == null)
        {
            return null;
        }

        Method method = null;
        try
        {
            method = cls.getDeclaredMethod(methodName, parameterTypes);
        }
        catch (Exception e)
        {
            try
            {
                method = cls.getMethod(methodName, parameterTypes);
            }
            catch (Exception ex)
            {
                Class<?> superCls = cls.getSuperclass();

                if (superCls == null)
                {
                    return null;
                }
                else
                {
                    method = findMethod(superCls, methodName, parameterTypes);
                }
                if (method != null)
                {
                    return method;
                }
            }
        }
        return method;
    }

    public String getPluginPackageName()
    {
        return "com.priravan.plugin.h5web";
    }

    @BySDKLibInvoke
    public void onLoadComplete(String arg)
    {
        // Reports the finished page load for url and extraId. The request's return value is only
        // logged.
        PostWebLoadCompleteProtocol request = new PostWebLoadCompleteProtocol(this);
        request.setPath(StatsReporter.getPath());
        Logger.e("WebPageH5Activity ->> onLoadComplete request code=" + request.setInput(url, Integer.valueOf(0), extraId, Integer.valueOf(1)).request() + "  ->> isH5=true");
    }

    @Override
    public View createContentView3()
    {
        // The container that addPluginView fills, so the plugin view appears here once it is
        // loaded.
        return container;
    }

    protected View createTitleBar()
    {
        LinearLayout ll = new LinearLayout(this);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        //back
        Drawable backIcon = getThemeDrawable(R.drawable.webintent_top_back_btn_icon);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic size first.
        backIcon.setBounds(0, 0, backIcon.getIntrinsicWidth(), backIcon.getIntrinsicHeight());
        TextView back = new TextView(this);
        back.setCompoundDrawables(backIcon, null, null, null);//图标调用顺序 left，top，right，bottom
        back.setBackgroundDrawable(getThemeDrawable(R.drawable.button_web_page_back));
        back.setPadding(dpToPx(10.0F), 0, dpToPx(3.0F), 0);
        back.setGravity(Gravity.CENTER_VERTICAL);
        ll.addView(back, llp);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back button finishes the page directly, without asking the plugin as
                // onNavigate does.
                backAndFinish();
            }
        });
        //back end

        //center
        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(getThemeColor(R.color.actionbar_title_text_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixelSize(R.dimen.actionbar_item_title_text_size));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Shows the loading string until refreshTitle sets a real title.
        titleView.setText(getThemeString(R.string.loading));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams labelLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        labelLP.leftMargin = dpToPx(8.0F);
        ll.addView(titleView, labelLP);

        return ll;
    }

    @Override
    public ActionBar createActionBar()
    {
        // Fullscreen pages get no action bar, so titleView stays null and title updates are
        // ignored.
        if (isFullscreen())
        {
            return null;
        }

        NavigationTitleBar naviBar = new NavigationTitleBar(this){

            @Override
            public View createLeftView()
            {
                // Because useCustomTitle is true, the left side is the back button and title that
                // createTitleBar builds.
                return useCustomTitle()?createTitleBar():super.createLeftView();
            }
        };
        // Applies the intent title. A null or empty title is skipped, and nothing is set if
        // titleView does not exist yet.
        refreshTitle(getExtraTitle(), 0);
        naviBar.addActionItem(new ActionItem(-7, -7, R.drawable.wndtitle_ic_refresh, null,
                2, null));
        naviBar.setOnNavigationListener(this);
        // Hides action items -4 and -1 and adds -7 as the reload item.
        naviBar.setItemVisibility(-4, View.GONE);
        naviBar.setItemVisibility(-1, View.GONE);
        return naviBar;
    }

    @BySDKLibInvoke
    public void refreshTitle(String title, int offsetX)
    {
        // A null or empty title is ignored, so the current title stays.
        if(StringUtils.isEmpty((CharSequence) title))
        {
            return;
        }

        if(useCustomTitle())
        {
            if(titleView!=null)
            {
                titleView.setText(title);
            }
        }
        else
        {
            if (actionBar!=null)
            {
                ((NavigationTitleBar)actionBar).setTitle(title);
            }
        }
    }

    @BySDKLibInvoke
    public void setRefreshViewEnabled(boolean enabled)
    {
        // Enables or disables the reload item -7 added in createActionBar. On a fullscreen page
        // there is no action bar, so nothing happens.
        if (useCustomTitle() && actionBar != null)
        {
            actionBar.setItemEnabled(-7, enabled);
        }
    }

    @Override
    public void onActionItemClick(View view)
    {
        // The view's tag must be an ActionItem. The reload item goes to the plugin, and any other
        // item goes to the base class.
        ActionItem item = (ActionItem)view.getTag();
        if(item.getId()==-7)
        {
            invokePluginMethod(ON_CLICK_RELOAD, null, null);
        }
        else
        {
            super.onActionItemClick(view);
        }
    }

    private String getExtraTitle()
    {
        return extraTitle;
    }

    @Override
    public void onNavigate()
    {
        // A true result means the plugin handled the back step, and the page stays open. False or
        // null, including when the plugin is not loaded, finishes the page.
        Boolean goBack = invokePluginMethod(ON_CLICK_GO_BACK, null, null);
        if (goBack != null && goBack)
        {
            return;
        }
        backAndFinish();
    }

    @Override
    public boolean isBackGestureEnabled()
    {
        // Returning false turns the base class's back swipe off; the back key is left to the key
        // handling above.
        return false;
    }

    private boolean useCustomTitle()
    {
        // Fixed to true, so every title and share branch uses titleView.
        return true;
    }
}
