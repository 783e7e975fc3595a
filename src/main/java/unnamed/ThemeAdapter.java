package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.ThemeInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.ThemeManagementActivity;

import java.io.File;
import java.util.List;

/**
 * Rows of the theme screen: each theme's name and whether it is in use. While loaded (the screen
 * in front), a tap on a row makes that theme the current skin; the first row, this app's own
 * package, stands for the built-in default skin.
 */
public class ThemeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private static final String DEFAULT_SKIN = "cn.ralrenex.market.skin.default";

    private final ThemeManagementActivity activity;
    private final ListView listView;
    private List items;
    private String currentSkin;

    public ThemeAdapter(ThemeManagementActivity activity, List items, ListView listView) {
        this.activity = activity;
        this.items = items;
        this.listView = listView;
    }

    public void setItems(List items) {
        this.items = items;
    }

    /** Reads the current skin and takes the list's taps. */
    public void load() {
        currentSkin = DataPref.getInstance(activity).getCurrentThemeName();
        listView.setOnItemClickListener(this);
    }

    /** Stops taking the list's taps while the screen is not in front. */
    public void pause() {
        listView.setOnItemClickListener(null);
    }

    private String skinOf(ThemeInfo theme) {
        return activity.getPackageName().equals(theme.getPackageName()) ? DEFAULT_SKIN : theme.getPackageName();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        row.setTextColor(activity.getColorRes(R.color.item_title));
        ThemeInfo theme = (ThemeInfo) getItem(position);
        boolean inUse = skinOf(theme).equals(currentSkin);
        row.setText(theme.getAppName() + " - " + activity.getString(inUse ? R.string.theme_in_use : R.string.theme_apply));
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThemeInfo theme = (ThemeInfo) getItem(position);
        String skin = skinOf(theme);
        File file = DEFAULT_SKIN.equals(skin) ? null : AppManager.getInstance(activity).getSkinFile(theme);
        DataPref.getInstance(activity).setSkinName(DEFAULT_SKIN.equals(skin) ? 0 : theme.getAid(), skin,
                file == null ? "" : file.getAbsolutePath(), theme.getMd5() == null ? "" : theme.getMd5());
        currentSkin = skin;
        notifyDataSetChanged();
    }
}
