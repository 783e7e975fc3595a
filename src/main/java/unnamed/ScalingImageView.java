/*
 * Draws a bitmap shrunk to a 55 dp square, optionally with an intro animation that starts at 2x
 * and shrinks by 0.04 per frame. onDraw advances the scale through applyScale and keeps calling
 * postInvalidate until the scale reaches 1, drawing only frames where scaleX is at most 1.5;
 * starting from 2.0 that is about the thirteenth frame, and the animation ends near the
 * twenty-fifth. When animationEnabled is set or animation is off, the image is drawn at 1x
 * straight away.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.priravan.market.ui.MarketBaseActivity;

public class ScalingImageView extends View {

    private Bitmap bitmap;

    private Drawable drawable;

    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Static, so the first instance fills them and every later instance reuses the same display
     * metrics.
     */
    private static WindowManager windowManager;
    private static DisplayMetrics displayMetrics;

    private Matrix matrix = new Matrix();

    // 动画控制
    private boolean animating = true;

    // 超过maxScale时不绘制，初始缩放2，最小缩放1
    private float maxScale = 1.5f;
    private float initialScale = 2.0f;
    private float minScale = 1.0f;

    private float scaleStep = 0.04f;

    /**
     * Starts at initialScale so a fresh view begins its animation from 2x.
     */
    private float scaleX = initialScale;
    private float scaleY = initialScale;

    // 每帧缩小的步长
    private float scaleDecrement = scaleStep;
    // 为true时不再执行缩放动画
    private boolean animationEnabled = false;

    private Paint paint = new Paint();

    public ScalingImageView(MarketBaseActivity activity) {
        super(activity);
        paint.setAntiAlias(true);
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //调用父类的onMeasure()方法
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            if (animating) {
                applyScale(matrix);
            }
            // With animationEnabled set this runs after applyScale and forces 1x on every frame.
            if (animationEnabled || !animating) {
                applyMinScale();
            }
            canvas.save();
            // 缩放比例大于1.5时不绘制图片
            if (scaleX <= maxScale) {
                canvas.drawBitmap(bitmap, matrix, paint);
            }
            canvas.restore();
            // The redraw loop ends once the scale reaches 1 or animationEnabled is set.
            if (animating && !animationEnabled) {
                postInvalidate();
            }
        }
    }


    // 动画处理：由放大状态不断缩小到正常大小
    // 第一次进入此刻的图片尺寸为55*55dp,scaleX,scaleY = 2
    private void applyScale(Matrix matrix) {
        if (animating) {
            scaleX -= scaleDecrement;
            scaleY -= scaleDecrement;
        } else {
            scaleX = minScale;
            scaleY = minScale;
        }
        // 当缩放小于等于1的时候停止动画
        if (scaleX <= 1.0) {
            scaleX = minScale;
            animating = false;
        }
        if (scaleY <= 1.0) {
            scaleY = minScale;
            animating = false;
        }
        matrix.setScale(scaleX, scaleY);
    }


    /**
     * Sets the bitmap associated with this view.
     *
     * @param drawable  the drawable to display
     * @param animating whether or not to animate the image (that is, show an intro
     *                  animation)
     */
    public void setImage(Drawable drawable, boolean animating) {
        // Passing the same drawable again is ignored, so it does not restart the animation.
        if (drawable == this.drawable) {
            return;
        }
        this.drawable = drawable;
        if (drawable == null) {
            bitmap = null;
        } else {
            // The drawable must be a BitmapDrawable; any other type throws ClassCastException.
            this.bitmap = ((BitmapDrawable) drawable).getBitmap();
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            try {
                if (bitmap != null) {
                    // Scaled to 55 dp on both sides regardless of aspect ratio, e.g. 165 by 165
                    // pixels at density 3.0.
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (55 * displayMetrics.density), (int) (55 * displayMetrics.density), true);
                }
            } catch (NullPointerException ex) {
                Logger.logException(ex);
            }

            this.animating = animating;
            if (animating && !animationEnabled) {
                resetScale();
            } else {
                applyMinScale();
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * 重置缩放比例
     */
    private void resetScale() {
        scaleX = initialScale;
        scaleY = initialScale;
    }

    /**
     * 设置是否已执行过动画，为true时不再执行缩放动画
     */
    public void setAnimationed(boolean enabled) {
        this.animationEnabled = enabled;
    }

    /**
     * 将图片缩放到最小比例
     */
    private void applyMinScale() {
        scaleX = minScale;
        scaleY = minScale;
        matrix.setScale(scaleX, scaleY);
    }

}
