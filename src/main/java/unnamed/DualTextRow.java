/*
 * Builds a vertical two-line text block. The constructor stores the activity and lays out two
 * full-width, left-aligned TextViews styled from the activity's theme colour and font size.
 * Callers then fill and adjust the lines through setters: line spacing only on the first line, and
 * colour, gravity and visibility only on the second. Each setter does nothing if its view is null.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.ui.MarketBaseActivity;

public class DualTextRow extends LinearLayout
{

  /*
   * Sub-Views
   */
  
  private TextView firstText;
  
  private TextView secondText;
  
  /*
   * Parent Members
   */
  
  private MarketBaseActivity activity;
  
  /*
   * Class Members
   */
  
  private LinearLayout.LayoutParams layoutParams;
  
  /**
   * Container for two text views
   */
  public DualTextRow(Context context, MarketBaseActivity act) 
  {
    super(context);
    
    // The activity must be stored before initViews runs, because initViews reads theme colours and
    // sizes from it and uses it as the context for both TextViews.
    activity = act;
    
    initViews();
  }
  
  private void initViews() 
  {
    
    setOrientation(LinearLayout.VERTICAL);
    
    firstText = new TextView(activity);
    firstText.setTextColor(activity.getThemeColor(R.color.font_color_level_one));
    // COMPLEX_UNIT_PX makes the theme value count as raw pixels, so no sp scaling is added on top
    // of it.
    firstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.font_size_level_four));
    firstText.setGravity(Gravity.CENTER_VERTICAL);
    int padding = activity.getThemeDimenPixelSize(R.dimen.common_space2);
    // Only the first line gets padding, at its bottom, which becomes the gap between the two
    // lines; the second line has none.
    firstText.setPadding(0, 0, 0, padding);
    layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.LEFT;
    this.addView(firstText, layoutParams);
    
    secondText = new TextView(activity);
    secondText.setTextColor(activity.getThemeColor(R.color.font_color_level_one));
    secondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.font_size_level_four));
    secondText.setGravity(Gravity.CENTER_VERTICAL);
    // A fresh params object is built for the second child rather than reusing the first one, so
    // the two views never share layout params.
    layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.LEFT;
    this.addView(secondText, layoutParams);
  }
  
  /**
   * Set Text into FirstText
   * @param text
   */
  public void setTxtFirst(CharSequence text)
  {
    if(firstText != null)
    {
      firstText.setText(text);
    }
  }
  
  /**
   * Set Spacing for FirstLine
   * @param add
   * @param mult
   */
  public void setFirstLineSpacing(float add, float mult)
  {
    if(firstText != null)
    {
      // Each line's height becomes its natural height times mult plus add; for example, a 20px
      // line with add 4 and mult 1.2 ends up 28px tall.
      firstText.setLineSpacing(add, mult);
    }
  }
  
  /**
   * Set Text into SecondText
   * @param text
   */
  public void setTxtSecond(CharSequence text)
  {
    if(secondText != null)
    {
      secondText.setText(text);
    }
  }
  
  /**
   * Set Color for the Second Txt
   * @param color
   */
  public void setSecondColor(int color)
  {
    if(secondText != null)
    {
      // This overrides the theme colour that initViews gave the second line.
      secondText.setTextColor(color);
    }
  }

  /**
   * Set Gravity for the Second Txt
   * @param setSecondGravity
   */
  public void setSecondGravity(int setSecondGravity)
  {
    if(secondText != null)
    {
      secondText.setGravity(setSecondGravity);
    }
  }
  
  /**
   * Set Visibility for the Second Txt
   * @param visibility
   */
  public void setSecondVisibility(int  visibility)
  {
    if(secondText != null)
    {
      // With View.GONE the second line takes no space, so the wrap-content row shrinks to the
      // first line alone; with INVISIBLE its space is kept.
      secondText.setVisibility(visibility);
    }
  }
  
}
