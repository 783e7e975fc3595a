/*
 * Builds an expandable header row on top of PrizeDetailItem, filling in its hooks: a body with
 * title, size and info text on the left, a downward arrow button, no action button, no bottom area
 * and no line limit. bindAll fills the header from the ToggleItem data, then updates the content
 * and state.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;

public class ExpandableHeaderView extends PrizeDetailItem {
   public ExpandableHeaderView(MarketBaseActivity activity, ListItemController controller, ToggleItem detailItem, int headerViewHeight) {
      super(activity, controller, detailItem, headerViewHeight);
   }

   @Override
   public void initState() {
   }

   @Override
   public View createLeftView() {
      // When the layout lookup returns null, the three text fields stay unset and null is
      // returned.
      View leftView = this.findViewById2(2131427646);
      if(leftView != null) {
         this.titleView = (TextView)leftView.findViewById(2131297976);
         this.sizeText = (TextView)leftView.findViewById(2131297893);
         this.infoText = (TextView)leftView.findViewById(2131297898);
      }

      return leftView;
   }

   @Override
   public RotateButton createRotateButton() {
      RotateButton rotateButton = new RotateButton(this.getActivity6());
      rotateButton.setImageResource(2131230833);
      // The arrow starts pointing down.
      rotateButton.setIsUpArrow(false);
      return rotateButton;
   }

   @Override
   public void toggleExpand() {
      // The expand flag is set before the superclass toggles, so the superclass sees it during the
      // toggle.
      this.setExpandFlag(true);
      super.toggleExpand();
   }

   @Override
   protected CharSequence getContentText() {
      return this.buildFullText();
   }

   @Override
   public void bindAll() {
      // The stored data must be a ToggleItem, or the cast throws. The summary is a theme string
      // formatted with the item's count.
      this.setHeaderTitle((CharSequence)((ToggleItem)this.getData3()).getTitle());
      this.setHeaderLabel(this.activity.getThemeString(2131559368));
      this.setHeaderSummary((CharSequence)this.activity.getThemeString(2131559360, new Object[]{Integer.valueOf(((ToggleItem)this.getData3()).getCount())}));
      this.updateContent();
      this.refreshState();
   }

   @Override
   protected boolean hasButton() {
      return false;
   }

   @Override
   protected boolean isBottomGone() {
      return true;
   }

   @Override
   protected int getMaxLines() {
      // No line limit, so the content text is never cut short by a maximum line count.
      return Integer.MAX_VALUE;
   }

   @Override
   protected int getBottomRightMargin() {
      return 0;
   }
}
