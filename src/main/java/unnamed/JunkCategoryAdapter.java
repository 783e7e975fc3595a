/*
 * Binds each deep-clean category to a plain CheckBox line. While loading is set, every line reads
 * as scanning and is disabled; otherwise it shows the formatted total size. Ticking a line sets
 * the category and each of its groups to the same state, then calls the check listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The deep-clean page's categories, one checkable line each with the size found (or "scanning" while loading). */
public class JunkCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Replaced wholesale by setCategories; each entry is cast to JunkCategory when bound.
     */
    private List categories;
    private CheckChangeListener checkListener;
    private boolean loading;

    public JunkCategoryAdapter(Context context, List categories, PinnedListView listView) {
        this.context = context;
        this.categories = categories;
    }

    public void setCheckListener(CheckChangeListener listener) {
        this.checkListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public void setCategories(List categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One bare CheckBox per row; the holder adds nothing, and the view is reused by later
        // binds.
        return new RecyclerView.ViewHolder(new CheckBox(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final JunkCategory category = (JunkCategory) categories.get(position);
        CheckBox line = (CheckBox) holder.itemView;
        line.setOnClickListener(null);
        // The name and the size or scanning text are joined by four spaces.
        line.setText(category.name + "    " + (loading ? "正在扫描…" : SizeFormatter.format(category.totalSize)));
        line.setChecked(category.isSelected());
        line.setEnabled(!loading);
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already flipped when the click arrives, so isChecked is the new
                // state; the groups then copy the category's state.
                category.setChecked(((CheckBox) v).isChecked());
                if (category.items != null) {
                    for (Object group : category.items) {
                        ((JunkGroup) group).setChecked(category.isSelected());
                    }
                }
                checkListener.onCategoryCheckChanged();
            }
        });
    }
}
