/*
 * Shows a four-page, full-screen introduction that the user swipes through. Touches go to a
 * GestureDetector, and onFling moves one page forward or back when the horizontal travel exceeds
 * 100 pixels. The guide ends through openMainScreen, which is reached by tapping a page's button,
 * pressing back, or a non-paging fling on the last page. openMainScreen records the guide as seen,
 * opens the main activity on tab 0 and finishes this one.
 */
package cn.ralrenex.market.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import unnamed.MarketPreferences;

public class GoMarketGuideActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener {
    private ViewFlipper flipper;
    private GestureDetector gestureDetector;
    private MarketPreferences preferences;

    /**
     * Finishing here means back from the main screen does not return to the guide.
     */
    private void openMainScreen() {
        this.preferences.setGuideShown(true);
        Intent intent = new Intent();
        intent.setClass(this, GoMainActivity.class);
        intent.putExtra("EXTRA_TAB", 0);
        startActivity(intent);
        finish();
    }

    /**
     * Builds one page: i is the picture, and z picks one of two button images. onCreate passes
     * true for the last page only. The button's click leaves the guide.
     */
    public View createPage(int i, boolean z) {
        View inflate = layoutInflater.inflate(2130903055, null);
        ((ImageView) inflate.findViewById(2131492974)).setImageResource(i);
        ImageView imageView = (ImageView) inflate.findViewById(2131492975);
        imageView.setImageResource(z ? 2130837647 : 2130837676);
        imageView.setOnClickListener(this);
        return inflate;
    }

    @Override
    public int getPageId() {
        return 19922944;
    }

    @Override
    public void onClick(View view) {
        openMainScreen();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The fullscreen flag and title removal are both set before setContentView, as window
        // features must be.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2130903054);
        this.preferences = MarketPreferences.getInstance(this);
        // The detector receives events only through onTouchEvent, with this activity as its
        // listener.
        this.gestureDetector = new GestureDetector(this);
        this.flipper = (ViewFlipper) findViewById(2131492973);
        // Pages are indexed 0 to 3 in this order. onFling treats 3 as the last page and 0 as the
        // first, so changing the page count means changing those checks.
        this.flipper.addView(createPage(2130837544, false));
        this.flipper.addView(createPage(2130837545, false));
        this.flipper.addView(createPage(2130837546, false));
        this.flipper.addView(createPage(2130837547, true));
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        boolean z;
        // Example: a fling from x=400 to x=250 travels 150, which is more than 100, so it shows
        // the next page unless page 3 is already showing. Travel of 100 or less in either
        // direction falls through to the last branch.
        if (motionEvent.getX() - motionEvent2.getX() > 100.0f && this.flipper.getDisplayedChild() != 3) {
            this.flipper.setInAnimation(AnimationUtils.loadAnimation(this, 2130968578));
            this.flipper.setOutAnimation(this, 2130968577);
            this.flipper.showNext();
            z = true;
        } else if (motionEvent2.getX() - motionEvent.getX() > 100.0f && this.flipper.getDisplayedChild() != 0) {
            this.flipper.setInAnimation(AnimationUtils.loadAnimation(this, 2130968576));
            this.flipper.setOutAnimation(this, 2130968579);
            this.flipper.showPrevious();
            z = true;
        } else {
            // Any other fling on the last page leaves the guide.
            if (this.flipper.getDisplayedChild() == 3) {
                openMainScreen();
            }
            z = false;
        }
        return z;
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back does not simply close the guide; it marks it seen and opens the main screen, then
        // returns false.
        if (KeyEvent.KEYCODE_BACK != i) {
            return super.onKeyDown(i, keyEvent);
        }
        openMainScreen();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The detector's result becomes this method's return value.
        return this.gestureDetector.onTouchEvent(motionEvent);
    }
}
