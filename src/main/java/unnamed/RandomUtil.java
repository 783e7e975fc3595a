package unnamed;

import java.util.Random;

public class RandomUtil {

	private static Random random = new Random();

	/**
	 * Any max below 1 yields 0; otherwise the result lies in [0, max).
	 */
	public static int randomInt(int max) {
		if (max < 1)
			return 0;
		return randomIntRange(0, max);
	}

	/**
	 * Returns a random integer between min (inclusive) and max (exclusive). The max value must be greater than min.
	 * @param min included
	 * @param max excluded
	 * @return [min, max)
	 */
	public static int randomIntRange(int min, int max) {
		// A negative min, or min above max, yields 0. When min equals max, nextInt(0) throws.
		if (min < 0 || min > max)
			return 0;
		return min + random.nextInt(max - min);
	}

}
