package unnamed;

/**
 * Easing function with precomputed bezier curves.
 */
public class EaseCurve {
	

    /**
     * t is scaled by 8, so t in 0..1 maps to x in 0..8. The two formulas in applyCurve switch at x
     * = 1.
     */
    private static float scale = 8f;
    /**
     * This must stay 1 until the last step of the static block, which uses applyCurve(1) to set
     * it.
     */
    private static float normalizer = 1f;

    static float applyCurve(float t) {
        
        float x = t * EaseCurve.scale;
        float u = 0.63212055f;
        float v;
        if (x < 1) {
            v = x - (1 - (float) Math.exp(-x));
        } else {
            float start = 0.36787945f;
            v = (1.0f - (float) Math.exp(1 - x)) * u + start;
        }
        return v * EaseCurve.normalizer;
    }

    /** Solves one dimension of a bezier curve from 0 to 1 for t
     * @param t time
     * @param p1 first control value
     * @param p2 second control value
     * @return value  for the dimension
     */
    private static float bezier(float t, float p1, float p2) {
        // Cubic with end values 0 and 1. Example: t 0.5, p1 0.5, p2 1 gives 0.5625 + 0.125 =
        // 0.6875.
        float oneMinusT = (1 - t);
        return 3 * t * oneMinusT * (oneMinusT * p1 + t * p2) + t * t * t;
    }

    private static float exponent = (float) (Math.log(0.78) / Math.log(0.9));

    // precomputed bezier curve
    private static final float[] bezierX = new float[101];
    private static final float[] bezierY = new float[101];

    // compute  Bezier curve
    static {

        int pos = 0;

        // lower bounds are kept from the last step, this assumes the curves are monotonic
        float lastGuessX = 0;
        float lastGuessY = 0;
        for (int i = 0; i < 100; i++) { // steps of 1/100 which is the resolution
            float targetX = i / 100f;
            float maxX = 1;
            float guessX;
            while (true) { // bisection search
                // Stops within 0.00001 of the target, and the search interval halves on each pass.
                guessX = (maxX - lastGuessX) / 2 + lastGuessX;
                float xAtGuess = bezier(guessX, 0.175f, 0.35000002f);
                if (Math.abs(xAtGuess - targetX) < .00001) {
                    break;
                }
                if (xAtGuess > targetX) {
                    maxX = guessX;
                } else {
                    lastGuessX = guessX;
                }
            }
            bezierX[pos] = bezier(guessX, 0.5f, 1);

            float maxY = 1;
            float guessY;
            while (true) {
                guessY = (maxY - lastGuessY) / 2 + lastGuessY;
                float yAtGuess = bezier(guessY, 0.5f, 1);
                if (Math.abs(yAtGuess - targetX) < .00001) {
                    break;
                }
                if (yAtGuess > targetX) {
                    maxY = guessY;
                } else {
                    lastGuessY = guessY;
                }
            }
            bezierY[pos] = bezier(guessY, 0.175f, 0.35000002f);
            pos++;
        }
        // The loop fills only 0..99. The end point is 1 because every curve here ends at 1 when t
        // is 1.
        bezierX[100] = 1;
        bezierY[100] = 1;

        // Since normalizer is still 1 here, this makes applyCurve(1) return 1 from now on.
        normalizer = (float) (1 / applyCurve(1));
    }


}
