/*
 * Abstract base for section-indexed, pinned-header adapters; its AdapterHost gets null.
 */
package unnamed;

import android.widget.SectionIndexer;

public abstract class SectionListAdapter extends AdapterHost implements PinnedHeaderGridView.PinnedHeaderChangeListener, SectionIndexer
{
	protected SectionListAdapter()
	{
		super(null);
	}
	
}
