/*
 * Builds an AnimatedVectorDrawableCompat and drives trim animations on its named paths, reaching
 * private support-library members by reflection. An instance comes from one of the two create
 * factories; the reflective one also swaps in a vector drawable parsed from the
 * pull_refresh_svg_drawable resource. Callers then set length, duration and interpolator, call
 * makePathAnimator once per path name, call bindPathAnimators to hand the stored animators to the
 * drawable and rebuild its animator set, and finally call drawPath to start it on an ImageView.
 * The setPathPercent methods retune animators already held in the shared map, looked up by path
 * name.
 */
package com.priravan.market.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * PathDrawable<BR/>
 * SVG绘制,该类采用反射实现<BR/>
 */
public class PathDrawable {

    /**
     * Default property animated whenever a caller gives no property name to makePathAnimator or to
     * the setPathPercent methods.
     */
    public static final String

    PROPERTY_PATH_END = "trimPathEnd";

    /**
     * Duration in milliseconds, used when mDuration is still 0.
     */
    public static final int ANIMATION_DURATION = 10;

    private AnimatedVectorDrawableCompat mAnimatedDrb;

    /**
     * Animators keyed by path name. A second makePathAnimator call with the same name replaces the
     * first. Read by bindPathAnimators and the setPathPercent methods.
     */
    private Map<String, Animator> mAnimatorMap = new HashMap<String, Animator>();

    private Interpolator mInnterpolator = null;

    /**
     * 0 means unset, and makePathAnimator then falls back to ANIMATION_DURATION.
     */
    private int mDuration = 0;

    /**
     * Number of steps that make a whole path, so a percent equal to mLength maps to trim value 1.
     * It must stay above 0, or the value getters throw.
     */
    private int mLength = 100;

    private PathDrawable() {
    }

    /**
     * 创建一个实例,通过xml文件创建一个PathAnimator
     * 
     * @param c
     * @param resid
     */
    public static PathDrawable create(Context c, int resid) {
        final PathDrawable pathDrb = new PathDrawable();
        pathDrb.mAnimatedDrb = AnimatedVectorDrawableCompat.create(c, resid);
        return pathDrb;
    }

    /**
     * 通过反射创建实例,并设置对应的VectorDrawable
     * 
     * @param c
     * @return
     */
    public static PathDrawable create(Context c) {
        final PathDrawable pathDrb = new PathDrawable();
        // getAnimatedDrb returns null on failure. setVectorDrb then throws inside its own try and
        // only logs, so the instance still comes back holding a null drawable, and drawPath then
        // does nothing.
        pathDrb.mAnimatedDrb = getAnimatedDrb(c);
        setVectorDrb(c, pathDrb.mAnimatedDrb);
        return pathDrb;
    }

    /**
     * 设置比例大小
     * 
     * @param length
     */
    public void setLength(int length) {
        mLength = length;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInnterpolator = interpolator;
    }

    public void setAnimatiorDuration(int duration) {
        mDuration = duration;
    }

    /**
     * 生成PathAnimator
     * 
     * @param pathName
     */
    public void makePathAnimator(String pathName) {
        makePathAnimator(pathName, 0);
    }

    /**
     * 生成PathAnimator
     * 
     * @param pathName
     * @param startPercent
     */
    public void makePathAnimator(String pathName, int startPercent) {
        makePathAnimator(pathName, PROPERTY_PATH_END, startPercent);
    }

    /**
     * 得到path 开始的 百分比数
     * 
     * @param currPercent
     * @return
     */
    public float getPathStartValue(int currPercent) {
        // Only a negative currPercent or a non-positive mLength throws; currPercent 0 is accepted
        // despite the message.
        if (mLength <= 0 || currPercent < 0) {
            throw new IllegalArgumentException(" length and currPercent must > 0");
        }
        float val = 0;
        // Start trails end by one step, so the animated span is a single 1/mLength slice. With
        // mLength 100 and currPercent 50, start is 0.49 and end is 0.5. A currPercent of 0 or 1
        // starts at 0.
        if (currPercent <= 1) {
            val = 0;
        } else {
            val = (currPercent - 1) * 1.0f / mLength;
        }
        // Percents beyond mLength clamp to 1; with mLength 100, currPercent 150 gives 1.
        return val > 1 ? 1f : val;
    }

    /**
     * 得到path 结束的 百分比数
     * 
     * @param currPercent
     * @return
     */
    public float getPathEndValue(int currPercent) {
        if (mLength <= 0 || currPercent < 0) {
            throw new IllegalArgumentException(" length and currPercent must > 0");
        }

        // With mLength 100, currPercent 50 gives 0.5, and 150 gives 1.5, which is clamped to 1
        // below.
        float val = currPercent * 1.0f / mLength;
        return val > 1 ? 1f : val;
    }

    /**
     * 生成PathAnimator
     * 
     * @param pathName
     * @param propertyName
     * @param startPercent
     */
    public void makePathAnimator(String pathName, String propertyName, int startPercent) {
        // No target object is given. The animator only carries property name, values, duration and
        // interpolator until bindPathAnimator hands it to the drawable under pathName.
        ObjectAnimator colorAnimator = ObjectAnimator.ofFloat(
                null,
                propertyName,
                new float[] {
                        getPathStartValue(startPercent), getPathEndValue(startPercent)
                });
        colorAnimator.setDuration(mDuration == 0 ? ANIMATION_DURATION : mDuration);
        colorAnimator.setInterpolator(mInnterpolator == null ? new LinearInterpolator()
                : mInnterpolator);
        // The animator is only stored here. It takes effect after bindPathAnimators runs.
        mAnimatorMap.put(pathName, colorAnimator);
    }

    /**
     * 将PathAnimator和PathName绑定
     */
    public void bindPathAnimators() {
        // With no animator made, nothing is bound and the animator set is not rebuilt.
        if (mAnimatorMap == null || mAnimatorMap.size() <= 0) {
            return;
        }
        for (Map.Entry<String, Animator> entry : mAnimatorMap.entrySet()) {
            bindPathAnimator(mAnimatedDrb, entry.getKey(), entry.getValue());
        }
        // Runs after every path animator is bound, so the set is built with all of them.
        setupPathAnimatorSet(mAnimatedDrb);
    }

    /**
     * 动态修改
     * 
     * @param pathName
     * @param startPercent
     */
    public void setPathPercent(String pathName, int startPercent) {
        setPathPercent(pathName, PROPERTY_PATH_END, startPercent);
    }

    public void setPathPercent(String pathName, String proName, int startPercent) {
        // Unknown path names are ignored. The stored animator is changed in place, and this method
        // does no rebinding.
        if (mAnimatorMap == null || mAnimatorMap.size() <= 0) {
            return;
        }
        ObjectAnimator colorAnimator = (ObjectAnimator)mAnimatorMap.get(pathName);
        if (colorAnimator != null) {
            colorAnimator.setPropertyName(proName);
            colorAnimator.setFloatValues(
                    getPathStartValue(startPercent), getPathEndValue(startPercent));
        }
    }

    /**
     * 动态所有path值
     * 
     * @param startPercent
     */
    public void setAllPathPercent(int startPercent) {
        setAllPathPercent(PROPERTY_PATH_END, startPercent);
    }

    /**
     * 动态所有path值
     * 
     * @param proName
     * @param startPercent
     */
    public void setAllPathPercent(String proName, int startPercent) {
        if (mAnimatorMap == null || mAnimatorMap.size() <= 0) {
            return;
        }
        // Every stored animator gets the same property and the same start and end values.
        for (Map.Entry<String, Animator> entry : mAnimatorMap.entrySet()) {
            ObjectAnimator colorAnimator = (ObjectAnimator)entry.getValue();
            if (colorAnimator != null) {
                colorAnimator.setPropertyName(proName);
                colorAnimator.setFloatValues(getPathStartValue(startPercent),
                        getPathEndValue(startPercent));
            }
        }
    }

    public void drawPath(final ImageView targetView) {
        if (targetView == null || mAnimatedDrb == null) {
            return;
        }
        // Posting defers the work to the view's message queue, so it runs on the UI thread.
        targetView.post(new Runnable() {
            @Override
            public void run() {
                Drawable predrb = targetView.getDrawable();
                // If the view already shows this drawable it is restarted as is; otherwise the
                // drawable is installed first and then started.
                if (predrb != null && predrb == mAnimatedDrb) {
                    final Animatable drb = (Animatable)predrb;
                    drb.start();
                } else {
                    targetView.setImageDrawable(mAnimatedDrb);
                    final Animatable drb = (Animatable)targetView.getDrawable();
                    drb.start();
                }
            }
        });
    }

    public boolean isRunning() {
        return mAnimatedDrb != null ? mAnimatedDrb.isRunning() : false;
    }

    public void stop() {
        if (mAnimatedDrb != null) {
            mAnimatedDrb.stop();
        }
    }

    /**
     * 获取AnimatedVectorDrawableCompat
     * 
     * @param c
     * @return
     */
    private static AnimatedVectorDrawableCompat getAnimatedDrb(Context c) {
        Constructor<AnimatedVectorDrawableCompat> constructor;
        try {
            // The Context-only constructor is not public, so it is opened by reflection. Any
            // failure is logged and null is returned.
            constructor = AnimatedVectorDrawableCompat.class.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            return constructor.newInstance(c);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    public static VectorDrawableCompat loadVectorDrbFromXml(Context context, int resid) {
        try {
            Resources resources = context.getResources();
            XmlPullParser parser = resources.getXml(resid);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            // Skips parser events up to the first start tag, the root element that
            // createFromXmlInner is handed. A document with no start tag throws below.
            while ((type = parser.next()) != XmlPullParser.START_TAG &&
                    type != XmlPullParser.END_DOCUMENT) {
                // Empty loop
            }
            if (type != XmlPullParser.START_TAG)
                throw new XmlPullParserException("No start tag found");
            final VectorDrawableCompat vectorDrb = VectorDrawableCompat.createFromXmlInner(
                    resources,
                    parser, attrs, context.getTheme());
            // Sets the private mAllowCaching flag on the new drawable through ReflectUtils, with
            // the arguments as given.
            ReflectUtils.setValue(
                    boolean.class, VectorDrawableCompat.class,
                    "mAllowCaching", vectorDrb, false, true);
            // Any parse or reflection failure is logged, and null is returned.
            vectorDrb.setCallback(null);
            return vectorDrb;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    /**
     * 绑定Animator和PathName
     * 
     * @param drb
     * @param targetName
     * @param animator
     */
    public void bindPathAnimator(AnimatedVectorDrawableCompat drb, String targetName,
            Animator animator) {
        try {
            // Looks up setupAnimatorsForTarget on the drawable's runtime class and invokes it with
            // the path name and animator. A failure is only logged, and that path stays unbound.
            Method m = drb.getClass().getDeclaredMethod(
                    "setupAnimatorsForTarget", String.class,
                    Animator.class);
            if (m == null) {
                return;
            }
            m.setAccessible(true);
            m.invoke(drb, targetName, animator);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 重新设置VectorDrawable
     * 
     * @param c
     * @param drb
     */
    public static void setVectorDrb(Context c, AnimatedVectorDrawableCompat drb) {
        try {
            // Reads the drawable's mAnimatedVectorState object and replaces its mVectorDrawable
            // with the one parsed from pull_refresh_svg_drawable. If that parse fails, null is
            // stored.
            Field field = drb.getClass().getDeclaredField("mAnimatedVectorState");
            if (field == null) {
                return;
            }
            field.setAccessible(true);
            Object animateState = field.get(drb);
            field = animateState.getClass().getDeclaredField("mVectorDrawable");
            if (field == null) {
                return;
            }
            field.setAccessible(true);
            field.set(
                    animateState, loadVectorDrbFromXml(c, R.drawable.pull_refresh_svg_drawable));

        } catch (Exception e) {
            LogUtils.e("PathDrawable setupAnimatorSet "
                    + e);
        }
    }

    /**
     * 初始化动画集合
     * 
     * @param drb
     */
    public void setupPathAnimatorSet(AnimatedVectorDrawableCompat drb) {
        try {
            // Invokes setupAnimatorSet on the same mAnimatedVectorState object, after the
            // animators have been bound. Failures are only logged.
            Field field = drb.getClass().getDeclaredField("mAnimatedVectorState");
            if (field == null) {
                return;
            }
            field.setAccessible(true);
            Object animateState = field.get(drb);
            // getMethod only finds public methods; the state class itself is not public, so the
            // method is made accessible before the call.
            Method m = animateState.getClass().getMethod("setupAnimatorSet");
            if (m == null) {
                return;
            }
            m.setAccessible(true);
            m.invoke(animateState);
        } catch (Exception e) {
            LogUtils.e("PathDrawable setupAnimatorSet "
                    + e);
        }
    }

}
