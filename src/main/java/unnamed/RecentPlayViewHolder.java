/*
 * View holder for the recent-play card that acts as its own view and creates a RecentPlayPresenter
 * bound to itself.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.View;

class RecentPlayViewHolder extends BaseCardViewHolder implements BaseView {
  RecentPlayViewHolder(@NonNull View itemView) {
    super(itemView);
  }

  @Override
  public BasePresenter createPresenter() {
    return newPresenter();
  }

  public RecentPlayPresenter newPresenter() {
    return new RecentPlayPresenter(this);
  }
}
