/*
 * Shows a dislike dialog that lists ad filter words, with any word that has second-level options
 * replaced by those options. The constructor flattens the given words once, and onCreate binds the
 * list view to an inner adapter over that flat list. A tap dismisses the dialog and then passes
 * the tapped word to the listener set through setDislikeListener. The layout and list-view ids
 * reach the parent dialog class through getLayoutId and getTTDislikeListViewIds.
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

public class DislikeDialog extends TTDislikeDialogAbstract {
  public interface DislikeListener {
    void onSelected(FilterWord filterWord);
  }

  final List<FilterWord> filterWords;
  private DislikeListener listener;

  public DislikeDialog(@NonNull Context context, List<FilterWord> filterWords) {
    super(context, Res.style.cmgamesdk_dialog_notitle);
    // Flattening once here means adapter positions index straight into this list, so a tapped
    // position maps to one leaf word.
    this.filterWords = flattenWords(filterWords);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final TTDislikeListView listView = (TTDislikeListView) findViewById(Res.id.cmgame_sdk_lv_dislike_custom);
    listView.setAdapter(new FilterWordAdapter());
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed even when no listener is set; if reading the item throws, the
        // listener still runs but receives null.
        dismiss();
        if (listener != null) {
          FilterWord word = null;
          try {
            word = (FilterWord) parent.getAdapter().getItem(position);
          } catch (Throwable th) {
            // ignore
          }
          listener.onSelected(word);
        }
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public int getLayoutId() {
    return Res.layout.cmgame_sdk_dialog_dislike_custom;
  }

  @Override
  public int[] getTTDislikeListViewIds() {
    return new int[]{Res.id.cmgame_sdk_lv_dislike_custom};
  }


  public void setDislikeListener(DislikeListener listener) {
    this.listener = listener;
  }

  /**
   * Depth-first and recursive: for [A with options B and C, D] the result is [B, C, D], and deeper
   * options flatten the same way. A null list yields an empty list, so the field is never null.
   */
  private List<FilterWord> flattenWords(List<FilterWord> words) {
    List<FilterWord> flatList = new ArrayList<>();
    if (words != null) {
      for (FilterWord word : words) {
        if (word.hasSecondOptions()) {
          flatList.addAll(flattenWords(word.getOptions()));
        } else {
          flatList.add(word);
        }
      }
    }
    return flatList;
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
      // A new TextView is built on every call and convertView is not reused, so each row gets
      // fresh padding, colour and centring.
      TextView textView = new TextView(getContext());
      textView.setPadding(40, 40, 40, 40);
      textView.setTextColor(Color.BLACK);
      textView.setGravity(Gravity.CENTER);
      FilterWord word = (FilterWord) getItem(position);
      // A null item shows a fixed fallback label instead of a word name.
      textView.setText(word != null ? word.getName() : "不喜欢");
      return textView;
    }
  }

  @Override
  public ViewGroup.LayoutParams getLayoutParams() {
    return null;
  }
}
