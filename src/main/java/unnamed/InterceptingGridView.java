/*
 * A grid that lets a chosen parent ViewGroup take over a drag that starts while the grid is
 * scrolled to its top. On each move the grid asks that group's onInterceptTouchEvent. If the group
 * accepts, the grid cancels its own gesture, sets intercepting, and posts the group a copy of the
 * move relabelled as a down. Later moves are refused until a down, up or cancel clears the flag.
 * With no group set, every event goes straight to GridContentView.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.ui.MarketBaseActivity;

public class InterceptingGridView extends GridContentView
{
  /*
   * Class Members
   */
  
  private MotionEvent lastEvent;

  private ViewGroup interceptionViewGroup;
  private boolean intercepting;
  
  public InterceptingGridView(MarketBaseActivity act)
  {
    super(act);
    
    setGridViewOverScrollMode(View.OVER_SCROLL_NEVER);
    
  }
  
  /**
   * Until a non-null group is set, onTouchEvent skips all interception logic.
   */
  public void setTouchInterceptionViewGroup(ViewGroup viewGroup)
  {
    interceptionViewGroup = viewGroup;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    if(interceptionViewGroup != null)
    {
      switch (ev.getAction())
      {
        case MotionEvent.ACTION_MOVE:
            if (lastEvent == null)
            {
              lastEvent = ev;
            } // if
            lastEvent = MotionEvent.obtainNoHistory(ev);
    
            // A handoff is only considered when getScrollY() is 0 and AndroidVersion.isNewApi() is
            // true; otherwise the move breaks out and the superclass scrolls the grid.
            if (AndroidVersion.isNewApi() && (getScrollY() == 0))
            {
              // After a handoff, the rest of the gesture's moves return false without reaching the
              // grid.
              if (this.intercepting)
              {
                return false;
              } // if
    
              final ViewGroup vg;
              if (interceptionViewGroup == null)
              {
                vg = (ViewGroup) this.getParent();
              }
              else
              {
                vg = this.interceptionViewGroup;
              }
              // A separate copy is needed because ev is turned into a cancel below, while the
              // posted runnable runs later and must keep the move's coordinates.
              final MotionEvent cancelEvent = MotionEvent.obtainNoHistory(ev);
              if (vg.onInterceptTouchEvent(cancelEvent))
              {
                this.intercepting = true;
                // Relabelling the copy as a down lets the group start its own gesture at the
                // finger's current position.
                cancelEvent.setAction(MotionEvent.ACTION_DOWN);
                // Posting delays the dispatch until after this event's handling has returned.
                post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    if(vg instanceof ScrollHeaderLayout)
                    {
                      ((ScrollHeaderLayout) vg).mNeedIntecept = true;
                    }
                    
                    vg.dispatchTouchEvent(cancelEvent);
                  } // run
                });
                // Feeding the cancel to the superclass ends the grid's own scroll or press for
                // this gesture; returning false reports the move as not consumed.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(ev);
                return false;
              }
              else
              {
                return super.onTouchEvent(ev);
              } // else
            }
          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
            // These actions mark gesture boundaries, so the flag is reset and the event still
            // falls through to the superclass.
            this.intercepting = false;
      }
    }
    
    return super.onTouchEvent(ev);
  }
}
