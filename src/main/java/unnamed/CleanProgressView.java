package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.R;

/**
 * The progress ring of the clean screen: an outer arc that fills with the progress, an inner arc around an inner
 * picture, a tip picture, the progress as a percentage and an operation text (id app_default_op) whose click goes to
 * the {@link OnOperationClickListener}.
 */
public class CleanProgressView extends FrameLayout implements View.OnClickListener {

    public interface OnOperationClickListener {
        void onOprationClick(View v);
    }

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final ImageView innerImg;
    private final ImageView tipImg;
    private final TextView progressText;
    private final TextView operationText;
    private OnOperationClickListener listener;
    private float progress;
    private boolean outerArcVisible = true;
    private boolean innerArcVisible;
    private boolean innerArcLayoutEnabled;
    private boolean animationRunning;

    public CleanProgressView(Context context) {
        super(context);
        setWillNotDraw(false);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.WHITE);
        innerImg = new ImageView(context);
        addView(innerImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        tipImg = new ImageView(context);
        texts.addView(tipImg);
        progressText = new TextView(context);
        texts.addView(progressText);
        operationText = new TextView(context);
        operationText.setId(R.id.app_default_op);
        operationText.setOnClickListener(this);
        operationText.setVisibility(GONE);
        texts.addView(operationText);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setProgress(0);
    }

    public void setOprationClickListener(OnOperationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onOprationClick(v);
        }
    }

    public void setTipImg(Drawable drawable) {
        tipImg.setImageDrawable(drawable);
    }

    public void setInnerImg(Drawable drawable) {
        innerImg.setImageDrawable(drawable);
    }

    /** The colour of the ring: its arcs, the percentage and the operation text. */
    public void setProgressColor(int color) {
        arcPaint.setColor(color);
        progressText.setTextColor(color);
        operationText.setTextColor(color);
        invalidate();
    }

    /**
     * The progress from 0 to 1; shown by the outer arc and as a percentage. The clean screen calls this from its scan
     * and clean threads too, so the text is set and the ring redrawn on the UI thread.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        final String text = Math.round(this.progress * 100) + "%";
        post(new Runnable() {
            @Override
            public void run() {
                progressText.setText(text);
            }
        });
        postInvalidate();
    }

    /** Sets the progress to done/total; with animate false the ring shows it at once. */
    public void setProgressState(long done, long total, boolean animate) {
        setProgress(total <= 0 ? 0 : (float) done / total);
    }

    public void setOperationText(String text) {
        operationText.setText(text);
    }

    public void setOperationTextVisible(boolean visible) {
        operationText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProgressTextVisible(boolean visible) {
        progressText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOuterArcImgVisible(boolean visible) {
        outerArcVisible = visible;
        invalidate();
    }

    public void setInnerArcVisible(boolean visible) {
        innerArcVisible = visible;
        invalidate();
    }

    /** Whether the inner arc is laid out around the inner picture (else it keeps the outer arc's size). */
    public void setInnerArcLayoutEnabled(boolean enabled) {
        innerArcLayoutEnabled = enabled;
        invalidate();
    }

    public void setInnerLightVisible(boolean visible) {
        innerImg.setAlpha(visible ? 1f : 0.8f);
    }

    /** While running, the ring keeps redrawing itself with a turning arc. */
    public void setAnimationRunning(boolean running) {
        animationRunning = running;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 30;
        arcPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        arcBounds.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        float start = animationRunning ? (System.currentTimeMillis() / 5) % 360 : -90;
        if (outerArcVisible) {
            canvas.drawArc(arcBounds, start, 360 * progress, false, arcPaint);
        }
        if (innerArcVisible) {
            float inset = innerArcLayoutEnabled && innerImg.getWidth() > 0
                    ? (arcBounds.width() - innerImg.getWidth()) / 2 : size / 8;
            arcBounds.inset(inset, inset);
            canvas.drawArc(arcBounds, start, 360, false, arcPaint);
        }
        if (animationRunning) {
            postInvalidateDelayed(50);
        }
    }
}
