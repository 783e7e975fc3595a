/*
 * Plays an animated Movie inside an ImageView by drawing the frame for the current time and
 * scheduling the next redraw while playing. The movie comes from a raw resource (layout attribute
 * or setImageResource), a byte array or one of two caches. Setting it resets sizing, so onMeasure
 * either scales it by screen density or, after setFixedSize, uses the fixed size, and onLayout
 * centers it. onDraw advances the time from movieStart, draws, and posts a redraw 100 ms later.
 * The visible flag, fed by visibility callbacks and by a screen broadcast receiver registered
 * while attached, stops that loop, and while paused the frame at movieTime stays on screen.
 */
package com.priravan.market.ui.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.io.InputStream;

import com.priravan.market.control.ImageMemCache;

import unnamed.DrawableCache;
import unnamed.Logger;
import unnamed.ResourceIds;

public class GifImageView extends ImageView {
    private Context context;

    private int resId;

    private Movie movie;

    /**
     * Position in milliseconds inside the movie. It is recomputed from movieStart on each unpaused
     * draw.
     */
    private int movieTime = 0;

    /**
     * Canvas scale applied in drawMovie so the movie fills imageWidth by imageHeight.
     */
    private float scaleX = 1;

    private float scaleY = 1;

    /**
     * Size in pixels the movie is drawn at. A value of -1 in either one makes onMeasure take the
     * size from the measured view.
     */
    private int imageWidth, imageHeight;

    /**
     * A movieWidth of 0 tells onMeasure to recompute the auto size and scale.
     */
    private int movieWidth = 0, movieHeight = 0;

    /**
     * Offsets in view pixels that center the drawn movie, set in onLayout.
     */
    private float offsetX, offsetY;

    /**
     * Gates every redraw request made through invalidateIfVisible.
     */
    private boolean visible = true;

    private boolean receiverRegistered = false;

    private boolean paused = false;

    /**
     * Uptime at which movie time 0 was shown. A value of 0 makes the next draw start playback from
     * the beginning.
     */
    private long movieStart;

    private boolean autoSize = true;

    private boolean alwaysMeasure = false;

    private AnimationSet animationSet;

    /**
     * While true, the entry animation runs on the next movie change, and running it clears the
     * flag.
     */
    public boolean animated = true;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void initAttributes(Context context, AttributeSet attrs,
            int defStyle) {
        this.context = context;
        // Draws through a software layer so the Movie frames are rendered on a software canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray a = context.obtainStyledAttributes(attrs,
                ResourceIds.styleable.GifMoviewView, defStyle,
                2131624354);

        // Attribute index 0 is the raw movie resource (-1 when absent) and index 1 is the initial
        // paused state.
        resId = a.getResourceId(0, -1);

        paused = a.getBoolean(1, false);
        a.recycle();

        // Decoded directly, without updateMovieSize, so a movie set from layout gets no entry
        // animation.
        if (resId != -1) {
            movie = Movie.decodeStream(getResources().openRawResource(resId));
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        // Setting the same resource id again changes only the ImageView drawable and leaves the
        // movie as it is.
        if (movie != null && resId == this.resId) {
            return;
        }

        // Any other id clears the movie and restarts timing. Ids of 0 or below leave it cleared,
        // so the plain drawable shows.
        movieStart = 0;
        movie = null;

        if (resId > 0) {
            try {
                InputStream is = getResources().openRawResource(resId);
                this.resId = resId;
                movie = Movie.decodeStream(is);
                // When the resource decodes as a movie, its bitmap size becomes the draw size and
                // a layout pass is requested. Any exception is only printed.
                if (movie != null) {
                    Bitmap bm = BitmapFactory.decodeStream(is);
                    imageWidth = bm.getWidth();
                    imageHeight = bm.getHeight();
                    bm.recycle();

                    requestLayout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setMovie(Movie m) {
        // The movie is replaced only when the object differs. A null argument on a null movie
        // still resets sizing and requests layout.
        if (movie == null || movie != m) {
            movie = m;
            updateMovieSize();
        }
    }

    public Movie getMovie() {
        return movie;
    }

    /**
     * Only shows while paused, because unpaused draws overwrite movieTime from the clock.
     */
    public void setMovieTime(int time) {
        movieTime = time;
        invalidate();
    }

    /**
     * A null array keeps the current movie, and decode failures are swallowed. Size and scale are
     * not recomputed here; only a redraw is requested.
     */
    public void setMovieByteArray(byte[] data) {
        try {
            if (data != null) {
                movie = Movie.decodeByteArray(data, 0, data.length);
            }

            invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when the cache yields a non-null movie different from the current one.
     * That movie then goes through updateMovieSize.
     */
    public boolean setMovieFromObject(Object obj) {
        boolean changed = false;
        //从缓存器中读取movie
        Movie m = DrawableCache.getMovie(obj);
        if (m != null && movie != m) {
            movie = m;
            updateMovieSize();
            changed = true;
        }
        return changed;
    }

    /** The same for a movie the image loader keeps in ImageMemCache. */
    public boolean setMovieByteDrawable(Object key) {
        Movie m = ImageMemCache.getGifIcon(key);
        if (m != null && movie != m) {
            movie = m;
            updateMovieSize();
            return true;
        }
        return false;
    }

    private void updateMovieSize() {
        // With a fixed size, each axis is scaled separately so the movie fills the fixed box: a
        // 100x50 movie in 200x200 gives scaleX 2 and scaleY 4.
        if (movie != null && !autoSize) {
            movieWidth = movie.width();
            movieHeight = movie.height();
            scaleX = (float) imageWidth / movieWidth;
            scaleY = (float) imageHeight / movieHeight;
        } else {
            // Auto sizing computes the size and scale in onMeasure.
            movieWidth = 0;
        }

        requestLayout();
        invalidate();

        // Runs after the layout request, so the new movie fades and grows in.
        startEntryAnimation();
    }

    //动画效果
    private void startEntryAnimation() {
        if (!animated || movie == null) {
            return;
        }

        // Cleared first, so the animation plays at most once until a caller sets animated back to
        // true.
        animated = false;

        // Built once and reused: a scale from 0.8 to 1 around the view center, together with alpha
        // from 0.3 to 1, over 300 ms.
        if (animationSet == null) {
            animationSet = new AnimationSet(true);
            ScaleAnimation animation = new ScaleAnimation(0.8f, 1, 0.8f, 1,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alpha = new AlphaAnimation(0.3f, 1);

            animationSet.addAnimation(alpha);
            animationSet.addAnimation(animation);
            animationSet.setDuration(300);
        }

        clearAnimation();
        setAnimation(animationSet);
        animationSet.start();
    }

    public void setPaused(boolean pause) {
        // Ignored when there is no movie or the state is unchanged.
        if (paused != pause && movie != null) {
            paused = pause;
            if (!paused) {
                // Shifts the start back so playback resumes at the paused frame. Paused at 400 ms
                // and resumed at uptime 10000 gives movieStart 9600, and the next draw computes
                // 400.
                movieStart = SystemClock.uptimeMillis() - movieTime;
            }
            invalidateIfVisible();
        }
    }

    public void setAlwaysMeasure(boolean alwaysMesure) //设置是否一直进行容器测量
    {
        alwaysMeasure = alwaysMesure;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Turns off auto sizing. The scale is computed from this size in updateMovieSize, so it
     * applies to the next movie set. It is also used in onMeasure when a size is -1 or
     * alwaysMeasure is on.
     */
    public void setFixedSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        autoSize = false;
    }

    public void setGifViewParams(int width, int height) {
        setFixedSize(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && autoSize) {
            // The auto size is computed once per movie and ignores the measure specs.
            if (movieWidth == 0) {
                movieWidth = movie.width();
                movieHeight = movie.height();

                //按屏幕密度相对1.5的比例缩放
                scaleX = scaleY = (float) (getResources()
                        .getDisplayMetrics().density / 1.5);

                // Example: density 3.0 gives scale 2, so a 60x40 movie measures 120x80, while
                // density 1.5 keeps the movie size.
                imageWidth = (int) (movieWidth * scaleX);
                imageHeight = (int) (movieHeight * scaleY);
            }

            this.setMeasuredDimension(imageWidth, imageHeight);
        } else {
            // Fixed size or no movie: ImageView measures normally and the fixed size is kept. If
            // alwaysMeasure is on or a dimension is -1, the measured size becomes the draw size
            // and sets the scale.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (alwaysMeasure || imageWidth == -1 || imageHeight == -1) {
                imageWidth = getMeasuredWidth();
                imageHeight = getMeasuredHeight();
                scaleX = (float) imageWidth / movieWidth;
                scaleY = (float) imageHeight / movieHeight;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Centers the drawn size in the view: a 200 px wide view with a 120 px image gives offsetX
        // 40.
        offsetX = (getWidth() - imageWidth) / 2.f;
        offsetY = (getHeight() - imageHeight) / 2.f;

        visible = getVisibility() == View.VISIBLE;
    }

    /**
     * Posted from onDraw to request the next frame. Nothing is requested while not visible, which
     * ends the loop until a visibility change requests a draw again.
     */
    Runnable invalidateRunnable = new Runnable() {

        @Override
        public void run() {
            invalidateIfVisible();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
        } else {
            if (!paused) //未暂停
            {
                updateMovieTime();
                drawMovie(canvas);

                // Schedules the next frame, giving roughly ten redraws per second while visible.
                postDelayed(invalidateRunnable, 100);
            } else {
                // When paused, the frame at movieTime is drawn and nothing is scheduled.
                drawMovie(canvas);
            }
        }
    }

    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Syncs the redraw with the next display frame where the platform supports it.
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    //更新进度
    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();

        // A movieStart of 0 means playback starts at this draw.
        if (movieStart == 0) {
            movieStart = now;
        }

        int dur = movie.duration();
        // A zero duration is treated as one second, so the modulo never divides by zero.
        if (dur == 0) {
            dur = 1000;
        }

        // Example: start 5000, now 7300 and duration 1000 give time 300.
        movieTime = (int) ((now - movieStart) % dur);
    }

    private void drawMovie(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scaleX, scaleY);
        // The canvas is scaled, so the offsets are divided by the scale to stay in view pixels. An
        // offsetX of 40 at scale 2 draws at 20 scaled units, which is 40 pixels.
        movie.draw(canvas, offsetX / scaleX, offsetY / scaleY);
        canvas.restore();
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);

        // Screen on resumes the redraw loop; screen off stops it at the next scheduled tick.
        visible = (screenState == View.SCREEN_STATE_ON);

        invalidateIfVisible();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        visible = visibility == View.VISIBLE;

        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Only updates the flag; no redraw is requested here.
        visible = visibility == View.VISIBLE;
    }

    /**
     * Screen off stops redraws. The loop resumes on user present, after the device is unlocked,
     * rather than on screen on.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                visible = false;
                GifImageView.this.invalidateIfVisible();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                visible = true;
                GifImageView.this.invalidateIfVisible();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The flag prevents a second registration. On failure it stays false, so the next attach
        // tries again.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);

            try {
                getContext().registerReceiver(screenReceiver, filter);
                receiverRegistered = true;
            } catch (Exception e) {
                Logger.logException(e);
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregisters only what onAttachedToWindow registered, and clears the flag so a later
        // attach registers again.
        if (receiverRegistered) {
            try {
                getContext().unregisterReceiver(screenReceiver);
                receiverRegistered = false;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, left and top inclusive
     * and right and bottom exclusive. A null event counts as outside.
     */
    public boolean isEventInside(MotionEvent event) {
        if (event == null) {
            return false;
        }
        int outWidth[] = new int[2];
        getLocationOnScreen(outWidth);
        int left = outWidth[0];
        int right = left + getWidth();
        int top = outWidth[1];
        int bottom = top + getHeight();

        return (event.getRawX() >= left
                && event.getRawX() < right
                && event.getRawY() >= top && event.getRawY() < bottom);
    }

    /**
     * Same result as isEventInside.
     */
    public boolean contains(MotionEvent event) {
        return isEventInside(event);
    }
}
