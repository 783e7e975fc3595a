/*
 * Dialog that shows a game's icon and title from a ShortcutInfo and offers three buttons: close,
 * create shortcut and open settings. While the dialog is started it listens to ShortcutManager, so
 * a successful creation shows a toast. Each step reports a GameMainStat event carrying an action
 * code and the game title. Every report and the create action need the info set by showShortcut,
 * and do nothing without it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.cmgame.gameshortcut.activity.GameShortcutDelegateActivity;

public class CreateShortcutDialog extends BaseDialog implements View.OnClickListener {
    private ShortcutInfo shortcutInfo;
    private ImageView bigImageView;

    /**
     * Registered in onStart and removed in onStop, so the success toast and the action-26 report
     * happen only while the dialog is started.
     */
    private ShortcutCallback shortcutListener = new ShortcutCallbackAdapter() {
        @Override
        public void onShortcutCreated(String result, String tip, String type) {
            Toast.makeText(getContext(), R.string.cmgame_sdk_create_game_shortcut_create_success_tips, Toast.LENGTH_SHORT).show();
            reportEvent(26);
        }
    };

    public CreateShortcutDialog(Activity context) {
        super(context);
        // The back key cannot cancel the dialog, so the close button's dismiss is the only exit.
        setCancelable(false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.cmgame_sdk_create_game_shortcut_dialog;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.close_btn).setOnClickListener(this);

        ImageView smallImageView = (ImageView) findViewById(R.id.little_img);
        bigImageView = (ImageView) findViewById(R.id.big_img);

        findViewById(R.id.create_shortcut_btn).setOnClickListener(this);

        findViewById(R.id.open_setting_btn).setOnClickListener(this);
        TextView gameTitleTextView = (TextView) findViewById(R.id.game_title);

        TextView openSettingTextView = (TextView) findViewById(R.id.open_setting_detail);
        openSettingTextView.setText(Html.fromHtml(getContext().getString(R.string.cmgame_sdk_create_game_shortcut_open_setting_detail)));

        // Without info (plain show), the icons and title keep the layout's defaults.
        if (shortcutInfo != null) {
            ImageLoader.load(getContext(), shortcutInfo.getIconUrl(), smallImageView);
            ImageLoader.load(getContext(), shortcutInfo.getIconUrl(), bigImageView);
            gameTitleTextView.setText(shortcutInfo.getTitle());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        reportDialogShowEvent();
        // This pairs with the removal in onStop, so the manager never holds the listener for a
        // stopped dialog.
        ShortcutManager.getInstance().addListener(shortcutListener);
    }

    private void reportDialogShowEvent() {
        reportEvent(22);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ShortcutManager.getInstance().removeListener(shortcutListener);
    }

    /**
     * The info must be stored before show, so the views and reports can read it. Calling plain
     * show leaves it null.
     */
    public void showShortcut(ShortcutInfo shortcutInfo) {
        this.shortcutInfo = shortcutInfo;
        super.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_btn) {
            dismiss();
        } else if (id == R.id.create_shortcut_btn) {
            createShortcut();
        } else if (id == R.id.open_setting_btn) {
            openSystemSettings();
            reportEvent(24);
        }
    }

    /**
     * Runs in order: report the click as action 23, check the network, require a loaded big icon,
     * then build the request. The request takes the info's URL, the drawable, a delegate-activity
     * intent and the title as both labels. Any exception from ShortcutManager.createShortcut is
     * logged and not rethrown.
     */
    private void createShortcut() {
        if (shortcutInfo == null) {
            return;
        }

        reportCreateClicked();

        // With no network, the system settings open and a long toast shows; the icon is not
        // checked.
        if (!hasNetworkConnection()) {
            openSystemSettings();
            Toast.makeText(getContext(), R.string.cmgame_sdk_create_game_shortcut_open_setting_tips, Toast.LENGTH_LONG).show();

            return;
        }

        // the big icon is only set once the image has loaded
        Drawable drawable = bigImageView.getDrawable();
        // A null drawable shows the no-network toast and builds no request.
        if (drawable == null) {
            Toast.makeText(getContext(), R.string.cmgame_sdk_fail_no_network, Toast.LENGTH_SHORT).show();

            return;
        }

        ShortcutRequest.Builder builder = new ShortcutRequest.Builder(getContext(), shortcutInfo.getUrl());
        builder.setIcon(drawable)
                .setIntent(GameShortcutDelegateActivity.createIntent(getContext(), shortcutInfo))
                .setEnabled(true)
                .setLongLabel(shortcutInfo.getTitle())
                .setShortLabel(shortcutInfo.getTitle());

        ShortcutRequest request = builder.build();
        try {
            ShortcutManager.getInstance().createShortcut(getContext(), request);
        } catch (Exception e) {
            GameLog.error("CreateGameShortcutDialog", "\u521b\u5efa\u5feb\u6377\u65b9\u5f0f\u5f02\u5e38", e);
        }
    }

    private void reportCreateClicked() {
        reportEvent(23);
    }

    /**
     * Events are dropped when no info is set, since each one carries the game title.
     */
    private void reportEvent(int action) {
        if (shortcutInfo == null) {
            return;
        }

        GameMainStat gameMainStat = new GameMainStat();
        gameMainStat.setGamename(shortcutInfo.getTitle()).setAction(action).report();
    }

    private void openSystemSettings() {
        ShortcutManager.getInstance().openSystemSettings(getContext());
    }

    /**
     * A type of -1 from NetworkUtil means no connection; any other value counts as connected.
     */
    private boolean hasNetworkConnection() {
        return -1 != NetworkUtil.getNetworkType(getContext());
    }
}
