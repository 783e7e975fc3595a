/*
 * Shows the SDK's dislike dialog as a flat list of filter words and reports the chosen word to a
 * listener. The constructor flattens nested words once into filterWords, which the inner adapter
 * reads for its rows. onCreate binds that adapter to the list view from the layout named by
 * getLayoutId(). A tap dismisses the dialog before calling the listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;

import java.util.ArrayList;
import java.util.List;

public class FilterWordDialog extends TTDislikeDialogAbstract {

    private FilterWordListener listener;

    final List<FilterWord> filterWords;

    public FilterWordDialog(@NonNull Context context, List<FilterWord> words) {
        super(context);
        this.filterWords = flattenWords(words);
    }

    public void setListener(FilterWordListener listener) {
        this.listener = listener;
    }

    /**
     * 将二级列表中的筛选词合并到一级列表中，并去掉有二级列表的一级筛选词
     *
     * @param words 一级筛选词列表
     * @return 所有一级或者只有一级的筛选词组成的列表
     */
    private List<FilterWord> flattenWords(List<FilterWord> words) {
        // Example: [A, B with options [B1, B2]] becomes [A, B1, B2]. Deeper nesting is followed
        // recursively, and a null input yields an empty list, so filterWords is never null.
        List<FilterWord> flattenList = new ArrayList<>();
        if (words != null) {
            for (FilterWord word : words) {
                if (word.hasSecondOptions()) {
                    flattenList.addAll(flattenWords(word.getOptions()));
                } else {
                    flattenList.add(word);
                }
            }
        }
        return flattenList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.tt_dislike_dialog_bg);
        TTDislikeListView listView = findViewById(R.id.tt_dislike_lv);
        FilterWordAdapter adapter = new FilterWordAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal happens even when no listener is set.
                FilterWordDialog.this.dismiss();
                if (listener != null) {
                    FilterWord word = null;
                    // If the lookup or cast fails, the listener is still called with null, so it
                    // must accept a null word.
                    try {
                        word = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable e) {
                    }
                    listener.onWordSelected(word);
                }
            }
        });
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // Gives the base class the list view id, the same id looked up in onCreate.
        return new int[]{R.id.tt_dislike_lv};
    }

    @Override
    public int getLayoutId() {
        return R.layout.tt_dislike_dialog_layout;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }


    public interface FilterWordListener {
        void onWordSelected(FilterWord word);
    }

    class FilterWordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord header = (FilterWord) getItem(position);

            // A new TextView is built for every row and convertView is not reused. The padding is
            // 40 raw pixels, not dp.
            TextView button = new TextView(getContext());
            button.setPadding(40, 40, 40, 40);
            button.setTextColor(Color.BLACK);
            button.setGravity(Gravity.CENTER);
            button.setText(header.getName());

            return button;
        }
    }
}
