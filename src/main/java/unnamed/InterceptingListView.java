/*
 * A list that hands a drag to a chosen parent ViewGroup when the list sits at scroll offset 0.
 * Each move is offered to the group's onInterceptTouchEvent. If the group accepts, the list
 * cancels its own gesture, marks itself intercepting, and posts the group a down-event copy of the
 * move. It then ignores moves until down, up or cancel resets the flag.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

public class InterceptingListView extends MarketListView
{
  /*
   * Class Members
   */
  
  private MotionEvent lastEvent;

  private ViewGroup interceptionViewGroup;
  private boolean intercepting;
  
  
  public InterceptingListView(MarketBaseActivity act)
  {
    super(act);
    
    setListViewOverScrollMode(View.OVER_SCROLL_NEVER);
    
  }
  
  /**
   * While this group is null, every touch event goes straight to MarketListView.
   */
  public void setTouchInterceptionViewGroup(ViewGroup viewGroup)
  {
    interceptionViewGroup = viewGroup;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    if (interceptionViewGroup != null)
    {
      switch (ev.getAction())
      {
        case MotionEvent.ACTION_MOVE:
          if (lastEvent == null)
          {
            lastEvent = ev;
          } // if
          lastEvent = MotionEvent.obtainNoHistory(ev);
  
          // The list only gives up a move when at the top (getScrollY() is 0) and
          // AndroidVersion.isNewApi() is true; any other move breaks out to the superclass.
          if (AndroidVersion.isNewApi() && (getScrollY() == 0))
          {
            final ViewGroup vg;
            if (interceptionViewGroup == null)
            {
              vg = (ViewGroup) this.getParent();
            }
            else
            {
              vg = this.interceptionViewGroup;
            }
      
            // Once the group has taken over, moves in the same gesture return false and never
            // reach the list.
            if (this.intercepting)
            {
              return false;
            } // if
            // The copy keeps the move's coordinates for the deferred dispatch, because ev itself
            // is changed to a cancel below.
            final MotionEvent cancelEvent = MotionEvent.obtainNoHistory(ev);
            if (vg.onInterceptTouchEvent(cancelEvent))
            {
              this.intercepting = true;
              // As a down event, the copy starts a new gesture in the group at the current finger
              // position.
              cancelEvent.setAction(MotionEvent.ACTION_DOWN);
              // The dispatch runs after the current event has finished being handled, not inside
              // it.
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
              // The cancel ends the list's own scroll or press state, and false marks the move as
              // not consumed.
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
          // A gesture boundary clears the flag, so the next gesture may be intercepted again.
          this.intercepting = false;
      }
    }

    return super.onTouchEvent(ev);
  }
}
