package com.priravan.market.ui.widget;

import com.priravan.market.ui.holder.BannerTopAppHolder;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * ValueAnimator that also carries a BannerTopAppHolder, so update callbacks can find the holder
 * they animate. Each factory matches ValueAnimator's own but returns this subclass so the holder
 * setter can be used.
 */
public class CustomValueAnimator extends ValueAnimator {
	private BannerTopAppHolder mHolder;

	/**
	 * Constructs and returns a ValueAnimator that animates between int values. A single value implies that that value is
	 * the one being animated to. However, this is not typically useful in a ValueAnimator object because there is no
	 * way for the object to determine the starting value for the animation (unlike ObjectAnimator, which can derive
	 * that value from the target object and property being animated). Therefore, there should typically be two or more
	 * values.
	 * 
	 * @param values
	 *            A set of values that the animation will animate between over time.
	 * @return A ValueAnimator object that is set up to animate between the given values.
	 */
	public static CustomValueAnimator ofInt(int... values) {
		// Built directly instead of through ValueAnimator.ofInt, which would return a plain
		// ValueAnimator with no holder field.
		CustomValueAnimator anim = new CustomValueAnimator();
		anim.setIntValues(values);
		return anim;
	}

	/**
	 * Constructs and returns a ValueAnimator that animates between float values. A single value implies that that value
	 * is the one being animated to. However, this is not typically useful in a ValueAnimator object because there is no
	 * way for the object to determine the starting value for the animation (unlike ObjectAnimator, which can derive
	 * that value from the target object and property being animated). Therefore, there should typically be two or more
	 * values.
	 * 
	 * @param values
	 *            A set of values that the animation will animate between over time.
	 * @return A ValueAnimator object that is set up to animate between the given values.
	 */
	public static CustomValueAnimator ofFloat(float... values) {
		CustomValueAnimator anim = new CustomValueAnimator();
		anim.setFloatValues(values);
		return anim;
	}

	/**
	 * Constructs and returns a ValueAnimator that animates between the values specified in the PropertyValuesHolder
	 * objects. If a single value is passed to each of the PropertyValuesHolder objects, that value is the one being
	 * animated to. However, this is not typically useful in a ValueAnimator object because there is no way for the
	 * object to determine the starting value for the animation (unlike ObjectAnimator, which can derive that value from
	 * the target object and property being animated). Therefore, there should typically be two or more values for each
	 * PropertyValuesHolder object in the method parameters.
	 * 
	 * 
	 * @param values
	 *            A set of PropertyValuesHolder objects whose values will be animated between over time.
	 * @return A ValueAnimator object that is set up to animate between the given values.
	 */
	public static CustomValueAnimator ofPropertyValuesHolder(PropertyValuesHolder... values) {
		CustomValueAnimator anim = new CustomValueAnimator();
		anim.setValues(values);
		return anim;
	}

	/**
	 * Constructs and returns a ValueAnimator that animates between Object values. A single value implies that that value
	 * is the one being animated to. However, this is not typically useful in a ValueAnimator object because there is no
	 * way for the object to determine the starting value for the animation (unlike ObjectAnimator, which can derive
	 * that value from the target object and property being animated). Therefore, there should typically be two or more
	 * values.
	 * 
	 * <p>
	 * Since ValueAnimator does not know how to animate between arbitrary Objects, this factory method also takes a
	 * TypeEvaluator object that the ValueAnimator will use to perform that interpolation.
	 * </p>
	 * 
	 * @param values
	 *            A set of values that the animation will animate between over time.
	 * @return A ValueAnimator object that is set up to animate between the given values.
	 */
	public static CustomValueAnimator ofObject(TypeEvaluator evaluator, Object... values) {
		CustomValueAnimator anim = new CustomValueAnimator();
		// The evaluator is set after the values, as ValueAnimator.ofObject does, so it applies to
		// the value holder those values created.
		anim.setObjectValues(values);
		anim.setEvaluator(evaluator);
		return anim;
	}

	/**
	 * Null until setHolder is called; the factories never set it.
	 */
	public BannerTopAppHolder getHolder() {
		return mHolder;
	}

	public void setHolder(BannerTopAppHolder mHolder) {
		this.mHolder = mHolder;
	}

}
