/*
 * Adapter for the skin list page that shows each SkinItem's name in a padded TextView and also
 * acts as the item click listener of a BottomBar list, attached by init and detached by release. A
 * tap stores the choice in DataPref, redraws the rows so the selected mark follows the stored
 * path, and asks the live main screen, if any, to apply the new skin.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priravan.market.persist.DataPref;

import java.util.List;

import cn.ralrenex.market.gui.GoMainActivity;
import cn.ralrenex.market.gui.GoSkinListActivity;

/**
 * The skins of the Go skin list, the one in use marked; a tap puts the skin to use (the default
 * skin clears it) and the main screen is rebuilt in it.
 */
public class SkinListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final GoSkinListActivity activity;
    private final List skins;
    private final BottomBar list;

    public SkinListAdapter(GoSkinListActivity activity, List skins, BottomBar list) {
        this.activity = activity;
        this.skins = skins;
        this.list = list;
    }

    public void init() {
        list.setOnItemClickListener(this);
    }

    public void release() {
        list.setOnItemClickListener(null);
    }

    @Override
    public int getCount() {
        return skins.size();
    }

    @Override
    public Object getItem(int position) {
        return skins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        SkinItem skin = (SkinItem) skins.get(position);
        view.setPadding(16, 16, 16, 16);
        view.setText(skin.getName());
        view.setSelected(isInUse(skin));
        return view;
    }

    /**
     * The first skin is the default: it is in use when the stored theme path is empty, and any
     * other skin is in use when the stored path equals its APK path, so with an empty path only
     * row 0 is marked. indexOf relies on equals, which SkinItem does not override, so it matches
     * the very same object.
     */
    private boolean isInUse(SkinItem skin) {
        String path = DataPref.getInstance(activity).getCurrentThemeApkPath();
        return skins.indexOf(skin) == 0 ? path.length() == 0 : path.equals(skin.getApkPath());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SkinItem skin = (SkinItem) skins.get(position);
        if (position == 0) {
            // Row 0 stores an empty path and MD5, exactly what isInUse reads as the default being
            // chosen.
            DataPref.getInstance(activity).setSkinName(0, skin.getPackageName(), "", "");
        } else {
            DataPref.getInstance(activity).setSkinName(position, skin.getPackageName(), skin.getApkPath(), skin.getMd5());
        }
        notifyDataSetChanged();
        // getInstance may return null when the main screen is not alive; the new skin is then only
        // stored.
        GoMainActivity main = GoMainActivity.getInstance();
        if (main != null) {
            main.onSkinChanged();
        }
    }
}
