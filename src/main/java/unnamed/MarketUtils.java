/*
 * Static helpers for the market screens. They start the post detail, bind-phone and web page
 * activities, draw a drawable into a rect, compare lists, blink a view, load images off the main
 * thread, and gate an action behind login and phone binding. The gating methods chain: checkLogin
 * may open the account screen, and on a successful result for request 27 it calls checkBindTel.
 * checkBindTel either runs the action at once or shows a dialog whose button calls startBindTel.
 * startBindTel re-checks the binding when request 1201 returns and then runs the action. Results
 * reach these steps through listeners registered with addActivityResultListener on the calling
 * activity.
 */
package unnamed;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WapBindActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MarketUtils {

    /**
     * <p> Start post details activity.
     * <p> Any activity can call this method to start post details Activity.
     * @param activity Caller activity.
     * @param postUrl Post url.
     * @param action Post action.
     */
    public static void startPostDetails(MarketBaseActivity activity, String postUrl, String action, int requestCode, int flags) {
        // The post URL travels inside a CommonInfo extra under "POST_INFO". A flags value of zero
        // or less adds no flags, and a requestCode of zero or less starts without expecting a
        // result, which is how the short overload's -1 values are read.
        Intent intent = new Intent(activity, PostDetailsActivity.class);
        if (!StringUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (flags > 0) {
            intent.addFlags(flags);
        }
        CommonInfo postItemInfo = new CommonInfo();
        postItemInfo.setPostUrl(postUrl);
        intent.putExtra("POST_INFO", postItemInfo);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startPostDetails(MarketBaseActivity activity, String postUrl) {
        startPostDetails(activity, postUrl, null, -1, -1);
    }

	public static void drawDrawable(Rect bounds, Canvas canvas, Drawable drawable) {
		// From Lollipop on, and for any non-colour drawable, the drawable is sized to bounds and
		// drawn; before Lollipop a ColorDrawable is instead drawn under a clip to bounds, with
		// save and restore keeping that clip from affecting later drawing on the same canvas.
		boolean isColorDrawable = drawable instanceof ColorDrawable;
		if (DeviceUtils.isAtLeastLollipop()) {
			drawable.setBounds(bounds);
			drawable.draw(canvas);
		} else if (!isColorDrawable) {
			drawable.setBounds(bounds);
			drawable.draw(canvas);
		} else {
			canvas.save();
			canvas.clipRect(bounds);
			drawable.draw(canvas);
			canvas.restore();
		}
	}

    /**
     * Orders elements by hashCode alone so that both lists can be brought into a common order when
     * order is ignored; Collections.sort is stable, so elements with equal hash codes keep their
     * incoming order.
     */
    static class HashCodeComparator<T> implements Comparator<T> {
        private HashCodeComparator() {}

        @Override
        public int compare(T lsh, T rsh) {
            return Integer.compare(lsh.hashCode(), rsh.hashCode());
        }
    }

    /**
     * Judge whether the contents of the two lists are the same.
     * Absolute total matching, including orders.
     */
    public static <T> boolean listEquals(List<T> list1, List<T> list2) {
        return listEquals(list1, list2, true);
    }

    /**
     * Judge whether the contents of the two lists are the same.
     * If orderMatter is true, absolute total matching; otherwise, ignore orders.
     */
    public static <T> boolean listEquals(List<T> list1, List<T> list2, boolean orderMatter) {
        // Null matches only null, two empty lists match, and lists of different sizes fail before
        // any copying.
        if (list1 == null && list2 == null) {
            return true;
        } else if (list1 == null) {
            return false;
        } else if (list2 == null) {
            return false;
        } else if (list1.isEmpty() && list2.isEmpty()) {
            return true;
        } else if (list1.size() != list2.size()) {
            return false;
        }

        // Sorting works on these copies, so the callers' lists are never reordered.
        list1 = new ArrayList<>(list1);
        list2 = new ArrayList<>(list2);

        if (!orderMatter) {
            // Example: [b, a] against [a, b] with order ignored: both sort into the same hash
            // order, then List.equals compares them element by element.
            Collections.sort(list1, new HashCodeComparator<T>());
            Collections.sort(list2, new HashCodeComparator<T>());
        }

        return list1.equals(list2);
    }


	public static void playBlinkAnimation(final View view) {
		// The view is made visible, then its alpha fades from 0.1 to 1 over 1 s, holds at 1 for
		// 0.5 s and fades back to 0.1 over 1 s, 2.5 s in all.
		view.setVisibility(View.VISIBLE);
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.1f, 1f});
		animator1.setDuration(1000L);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", new float[]{1f, 1f});
		animator2.setDuration(500L);
		ObjectAnimator animator3 = ObjectAnimator.ofFloat(view, "alpha", new float[]{1f, 0.1f});
		animator3.setDuration(1000L);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playSequentially(animator1, animator2, animator3);
        animatorSet.addListener(new HideAnimatorListener(view));
		animatorSet.start();
	}

    public static void loadDrawable(final Context context, final String url, final ImageLoader4.ImageCallback callback) {
        // Nothing happens for an empty URL. A GIF whose movie is already cached gets the
        // placeholder drawable, and a URL with a cached temp drawable gets that drawable, both
        // synchronously on the calling thread. Otherwise loading runs on BackgroundExecutor and
        // the result is posted to the main handler.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        if (ImageUtils.isGifFile(url) && DrawableCache.getMovie(url) != null) {
            callback.showDrawable(url, ImageUtils.placeholderDrawable);
            return ;
        }
        if (DrawableCache.containsTempDrawable(url)) {
            callback.showDrawable(url, DrawableCache.getTempDrawable(url));
            return ;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The key is the URL's hashCode as a decimal string, so two URLs with equal hashes
                // share a key.
                String imageKey = String.valueOf(url.hashCode());
                if (ImageUtils.isGifFile(url)) {
                    // GIF results are posted even when null and are not put into the temp cache.
                    final Drawable drawable = ImageUtils.loadImage(context, url, url, imageKey);
                    MarketApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.showDrawable(url, drawable);
                        }
                    });
                } else {
                    // The icon is read from local storage first and downloaded only when that
                    // returns null; if both return null the callback is not called for this URL.
                    Drawable drawable = ImageLoader4.loadIcon(context, String.valueOf(url.hashCode()), true);
                    // 从文件加载失败，则从服务器下载
                    if (drawable == null) {
                        drawable = ImageLoader4.loadUrlDrawable(context, String.valueOf(url.hashCode()), url, true);
                    }
                    if (drawable != null) {
                        DrawableCache.putTempDrawable(url, drawable);
                        DrawableCache.recycleTempDrawable(drawable);
                        final Drawable finalDrawable = drawable;
                        MarketApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.showDrawable(url, finalDrawable);
                            }
                        });
                    }
                }
            }
        });
    }


	public static boolean checkLogin(final MarketBaseActivity activity, final Runnable runnable) {
        // Returns true without running the runnable when login before comment is not required, so
        // the caller proceeds itself; otherwise it returns false, and the runnable runs later, if
        // at all, through the login and binding chain.
        if (AppPrefs2.getInstance(activity).getLoginBeforeComment()) {
            if (activity != null) {
                // This branch opens the account screen with request 27 when the user is not
                // logged in, and the logged-in branch goes straight to the tel-binding check.
                if (AppPrefs.getInstance(activity).isAnonymous()) { // 登录后绑定手机号
                    activity.addActivityResultListener(new PreferenceManager.OnActivityResultListener() {
                        @Override
                        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                            // Only request 27 is claimed; a login that does not return RESULT_OK
                            // consumes the result without running the action.
                            if (requestCode == 27) {
                                if (resultCode == Activity.RESULT_OK) {
                                    checkBindTel(activity, new Runnable() {
                                        @Override
                                        public void run() {
                                            runnable.run();
                                        }
                                    });
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                    Intent intent = new Intent(activity, AccountTransactionsActivity.class);
                    activity.startActivityForResult(intent, 27);
                } else {
                    // An already logged-in user goes straight to the phone binding check.
                    checkBindTel(activity, new Runnable() {
                        @Override
                        public void run() {
                            runnable.run();
                        }
                    });
                }
            }
            return false;
        } else {
			return true; // 直接评论
        }
    }

    public static boolean isAccountBound(MarketBaseActivity activity) {
        // True when the user is anonymous, or when phone binding is switched on and no phone is
        // stored; && binds tighter than ||, so the switch and the empty-phone test form one term.
        return AppPrefs.getInstance(activity).isAnonymous()
                || AppPrefs2.getInstance(activity).getBindTelSwitch() &&
                StringUtils.isEmpty(AppPrefs.getInstance(activity).getBindTel());
    }

	public static boolean checkBindTel(final MarketBaseActivity activity, final Runnable runnable) {
        // bindTelSwitch holds the negated switch, so it is true when binding is not required; in
        // that case, or when a phone is already stored, the action runs at once and true is
        // returned.
        boolean bindTelSwitch = !AppPrefs2.getInstance(activity).getBindTelSwitch();
        boolean hasBoundTel = !StringUtils.isEmpty(AppPrefs.getInstance(activity).getBindTel());
        Logger.log("checkBindTel:" + bindTelSwitch + "," + hasBoundTel);
        if (bindTelSwitch || hasBoundTel) {
            runnable.run();
            return true;
        }

        // Otherwise a dialog is shown and false is returned; the action runs only if the user
        // chooses to bind and the binding then succeeds.
        MarketDialog dialog = new MarketDialog.Builder(activity)
                .setTextContent(R.string.comment_need_to_bind_tel)
                .setPositiveButtonText(R.string.bind_now)
                .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startBindTel(activity, runnable);
                    }
                })
                .create();
        activity.showDialogWindow(dialog);
        return false;
    }
    
    public static void startBindTel(final MarketBaseActivity activity, final Runnable runnable) {
        Intent intent = new Intent(activity, WapBindActivity.class);
        intent.putExtra("next", "tel");
        // With a null runnable no listener is added and the bind screen just opens.
        if (runnable != null) {
            activity.addActivityResultListener(new PreferenceManager.OnActivityResultListener() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Logger.log("bindTel requestCode=" + requestCode);
                    // The prefs are re-read whatever the resultCode, and on success the action
                    // runs after 500 ms; request 1201 is consumed either way.
                    if (requestCode == 1201) {
                        if (AppPrefs2.getInstance(activity).getBindTelSwitch()
                                && !StringUtils.isEmpty(AppPrefs.getInstance(activity).getBindTel())) {
                            Logger.log("bindTel 绑定成功，继续后面的操作");
                            activity.postDelayed2(runnable, 500);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        activity.startActivityForResult(intent, 1201);
    }

    public static void openWebPage(Context context, String url, String title){
        // The URL and title go to WebPageActivity as extras under "EXTRA_URL" and "EXTRA_TITLE".
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_TITLE", title);
        context.startActivity(intent);
    }
}
