/*
 * Starts PhotosActionPickerDialogActivity from the remembered activity and builds that picker's
 * three-action view. Callers get the shared instance with their activity, set an ActionCallback
 * and call show. createView is given the host activity that shows the layout, and each button
 * reports its action to the callback and then finishes that host.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PhotosActionPickerDialogActivity;

import java.lang.ref.WeakReference;

//本地相册弹出底部对话框
public class PhotosActionDialog {

    /**
     * One instance for the process: the activity from the latest call is kept, weakly, so a
     * finished activity is not held.
     */
    private static PhotosActionDialog instance;

    private WeakReference<MarketBaseActivity> activity;
    /**
     * Shared by every caller of the single instance, so the latest setListener call wins; when it
     * is null, the buttons only finish the host.
     */
    private ActionCallback listener;

    private PhotosActionDialog(MarketBaseActivity activity) {
        this.activity = new WeakReference<MarketBaseActivity>(activity);
    }

    /**
     * Replaces the held activity on every call, so show and createView use the activity from the
     * most recent call.
     */
    public synchronized static PhotosActionDialog getInstance(MarketBaseActivity activity) {
        if (instance == null) {
            instance = new PhotosActionDialog(activity);
        }
        instance.activity = new WeakReference<MarketBaseActivity>(activity);
        return instance;
    }

    public void show() {
        Intent intent = new Intent(activity.get(), PhotosActionPickerDialogActivity.class);

        activity.get().startActivity(intent);
    }

    public View createView(final MarketBaseActivity host) {
        // The layout is inflated through the remembered activity, not through host.
        View view = activity.get().inflateView(R.layout.dialog_picker_photos_action);
        TextView btn2 = (TextView) view.findViewById(R.id.btn_2);
        TextView btn3 = (TextView) view.findViewById(R.id.btn_3);

        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_3 maps to the first action and btn_2 to the second; any other id gives the
                // third, and every branch finishes host after the callback.
                int id = v.getId();
                switch (id){
                    case R.id.btn_3:
                        if (listener != null) {
                            listener.onFirstAction();
                        }
                        host.finish();
                        break;
                    case R.id.btn_2:
                        if (listener != null) {
                            listener.onSecondAction();
                        }
                        host.finish();
                        break;
                    default:
                        if (listener != null) {
                            listener.onThirdAction();
                        }
                        host.finish();
                        break;
                }

            }

        };

        btn2.setOnClickListener(btnListener);
        btn3.setOnClickListener(btnListener);

        return view;
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    public interface ActionCallback {
        void onFirstAction();

        void onSecondAction();

        void onThirdAction();
    }
}
