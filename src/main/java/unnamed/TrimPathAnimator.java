/*
 * Drives an AnimatedVectorDrawableCompat whose animators are built in code rather than declared in
 * XML, mainly to animate a path's trimPathEnd toward a percentage. The drawable comes either from
 * a resource or, through reflection on private support-library members, from a bare instance into
 * which a vector is injected. Animators are collected by target name with addAnimator;
 * applyAnimations then hands each one to the drawable and rebuilds its animator set, and
 * startOnView shows and starts the drawable on an ImageView. Each reflective step logs and
 * swallows its exceptions, so the caller is not told when one fails.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TrimPathAnimator {
    /**
     * Keyed by target name; adding the same name again replaces the earlier animator.
     */
    private Map<String, Animator> animators = new HashMap<>();
    private AnimatedVectorDrawableCompat drawable;
    /**
     * Null makes addAnimator fall back to a new LinearInterpolator.
     */
    private Interpolator interpolator = null;
    /**
     * Zero means no duration has been chosen; addAnimator then uses 10 ms.
     */
    private int duration = 0;
    /**
     * Denominator for startFraction and endFraction: an input equal to length maps to a fraction
     * of 1.
     */
    private int length = 100;

    /**
     * Private, so instances come only from the two factory methods, each of which assigns
     * drawable.
     */
    private TrimPathAnimator() {

    }
    public static TrimPathAnimator fromResource(Context context, int id) {
        TrimPathAnimator pathDrawable = new TrimPathAnimator();
        // create returns null when the resource cannot be loaded; the null checks in startOnView,
        // isRunning and stop cover that case.
        pathDrawable.drawable = (AnimatedVectorDrawableCompat) AnimatedVectorDrawableCompat.create(context, id);
        return pathDrawable;
    }

    public static TrimPathAnimator createDefault(Context context) {
        TrimPathAnimator pathDrawable = new TrimPathAnimator();
        // Built through reflection instead of from a resource, so it holds no vector yet, and
        // injectVectorDrawable supplies one next. If construction fails, drawable is null and the
        // injection only logs.
        pathDrawable.drawable = createCompatDrawable(context);
        injectVectorDrawable(context, pathDrawable.drawable);
        return pathDrawable;
    }

    /**
     * 使用的是默认的path
     */
    public void addTrimPathAnimation(String name, int millisTime) {
        // Animates the default trimPathEnd property up to millisTime as a share of length.
        addAnimator(name, "trimPathEnd", millisTime);
    }

    /**
     * Returns the fraction one unit below currPercent, clamped to the range 0 to 1. With length
     * 100, 30 gives 0.29, 0 or 1 give 0, and 150 gives 1. Paired with endFraction, this makes each
     * animation cover only the last one-unit step.
     */
    public float startFraction(int currPercent) {
        if (length <= 0 || currPercent < 0) {
            throw new IllegalArgumentException(" length and currPercent must > 0");
        }
        float fraction;
        if (currPercent <= 1) {
            fraction = 0;
        } else {
            fraction = (currPercent - 1) * 1.0f / length;
        }
        return fraction > 1 ? 1 : fraction;
    }

    /**
     * Divides currPercent by length and caps the result at 1: with length 100, 30 gives 0.30 and
     * 150 gives 1. Negative input throws, as does a length of zero or less.
     */
    public float endFraction(int currPercent) {
        if (length <= 0 || currPercent < 0) {
            throw new IllegalArgumentException(" length and currPercent must > 0");
        }
        float fraction = (currPercent) * 1.0f / length;
        return fraction > 1 ? 1 : fraction;
    }

    public void addAnimator(String name, String property, int millisTime) {
        // The target is null here and is bound only when applyAnimations passes the animator to
        // the drawable by name. A negative millisTime throws before anything is stored.
        Animator animator = ObjectAnimator.ofFloat(null, property, startFraction(millisTime), endFraction(millisTime));
        animator.setDuration(duration == 0 ? 10 : duration);
        animator.setInterpolator(interpolator == null ? new LinearInterpolator() : interpolator);
        animators.put(name, animator);
    }

    /**
     * Call after adding animators and before startOnView. An empty map does nothing, so the
     * drawable keeps whatever animators it already had.
     */
    public void applyAnimations() {
        if (animators != null && animators.size() > 0) {
            for (Map.Entry<String, Animator> entry : animators.entrySet()) {
                invokeSetupAnimator(drawable, entry.getKey(), entry.getValue());
            }
            // Called once, after every target is set up, so the drawable's animator set is rebuilt
            // from all of them together.
            invokeSetupAnimatorSet(drawable);
        }
    }

    public void setTrimPathEnd(int millisTime) {
        updateAnimations("trimPathEnd", millisTime);
    }

    /**
     * Rewrites every stored animator, whatever its name, to animate propertyName over the
     * fractions for time; the map's keys are unchanged.
     */
    public void updateAnimations(String propertyName, int time) {
        if (animators != null && animators.size() > 0) {
            for (Map.Entry<String, Animator> entry : animators.entrySet()) {
                ObjectAnimator animator = (ObjectAnimator) entry.getValue();
                if (animator != null) {
                    animator.setPropertyName(propertyName);
                    animator.setFloatValues(startFraction(time), endFraction(time));
                }
            }
        }
    }

    public void startOnView(final ImageView imageView) {
        if (imageView == null || drawable == null) {
            return;
        }

        // Posted to the view's queue, so the drawable is set and started on the UI thread at a
        // later turn of its message loop.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                Drawable old = imageView.getDrawable();
                // If the view already shows this drawable, it is only restarted; otherwise it is
                // set first, and the object that is started is read back from the view.
                if (old != null && old == drawable) {
                    ((Animatable) old).start();
                } else {
                    imageView.setImageDrawable(drawable);
                    ((Animatable) imageView.getDrawable()).start();
                }
            }
        });
    }

    public boolean isRunning() {
        if (drawable != null) {
            return drawable.isRunning();
        }
        return false;
    }

    public void stop() {
        if (drawable != null) {
            drawable.stop();
        }
    }

    private static AnimatedVectorDrawableCompat createCompatDrawable(Context context) {
        Constructor<AnimatedVectorDrawableCompat> constructor;
        try {
            // The Context constructor is not public, so setAccessible is needed; any failure is
            // logged and null is returned.
            constructor = AnimatedVectorDrawableCompat.class.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            return constructor.newInstance(context);
        } catch (Exception e) {
            Logger.e(e);
        }
        return null;
    }


    public static VectorDrawableCompat loadVectorDrawable(Context context, int id) {
        try {
            Resources res = context.getResources();
            XmlPullParser parser = res.getXml(id);
            AttributeSet attrs = Xml.asAttributeSet(parser);

            int type;
            // Skips the prolog and comments up to the first start tag, the vector root on which
            // createFromXmlInner expects the parser to be positioned.
            while ((type = parser.next()) != XmlPullParser.START_TAG &&
                    type != XmlPullParser.END_DOCUMENT) {
            }
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }

            VectorDrawableCompat drawable = VectorDrawableCompat.createFromXmlInner(res,
                    parser, attrs, context.getTheme());
            // 通过反射关闭 mAllowCaching
            ReflectUtil.setValue(boolean.class, VectorDrawableCompat.class,
                    "mAllowCaching", drawable, false, true);
            // Cleared so the loaded vector keeps no reference to a callback.
            drawable.setCallback(null);
            return drawable;
        } catch (Exception e) {
            Logger.e(e);
        }
        return null;
    }

    /**
     * getDeclaredMethod searches only the drawable's exact runtime class, so a subclass of the
     * compat drawable makes the lookup fail, and the failure is only logged.
     */
    public void invokeSetupAnimator(AnimatedVectorDrawableCompat compatDrawable, String name, Animator animator) {
        try {
            Method method = compatDrawable.getClass().getDeclaredMethod("setupAnimatorsForTarget", String.class, Animator.class);
            if (method != null) {
                method.setAccessible(true);
                method.invoke(compatDrawable, name, animator);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * 给定预置的Path
     */
    public static void injectVectorDrawable(Context context, AnimatedVectorDrawableCompat outDrawable) {
        // Replaces the vector inside the drawable's private state with one loaded from
        // ic_movies_vector_compat; if loading fails, null is stored there. Lookup failures and a
        // null outDrawable end in the catch and are only logged.
        try {
            Field drawableState = outDrawable.getClass().getDeclaredField("mAnimatedVectorState");
            if (drawableState != null) {
                drawableState.setAccessible(true);
                Object vectorState = drawableState.get(outDrawable);
                Field vectorDrawable = vectorState.getClass().getDeclaredField("mVectorDrawable");
                if (vectorDrawable != null) {
                    vectorDrawable.setAccessible(true);
                    vectorDrawable.set(vectorState, loadVectorDrawable(context, R.drawable.ic_movies_vector_compat));
                }
            }
        } catch (Exception e) {
            Logger.e("PathDrawable setupAnimatorSet " + e);
        }
    }

    /**
     * 通过反射重建动画集合
     */
    public void invokeSetupAnimatorSet(AnimatedVectorDrawableCompat compatDrawable) {
        // setupAnimatorSet is found with getMethod, so it must be public on the state class,
        // unlike the other lookups, which use getDeclared variants.
        try {
            Field drawableState = compatDrawable.getClass().getDeclaredField("mAnimatedVectorState");
            if (drawableState != null) {
                drawableState.setAccessible(true);
                Object vectorState = drawableState.get(compatDrawable);
                Method method = vectorState.getClass().getMethod("setupAnimatorSet");
                if (method != null) {
                    method.invoke(vectorState);
                }
            }
        } catch (Exception e) {
            Logger.e("PathDrawable setupAnimatorSet " + e);
        }
    }

}
