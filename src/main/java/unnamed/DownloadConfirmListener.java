package unnamed;

import android.content.DialogInterface;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.OutDownloadInterface;
import com.priravan.market.model.AppInfo;

/**
 * Install button of the "already installed" dialog of OutDownloadInterface: downloads the app anyway,
 * and installs at once a download that is already complete when the flags ask for it (0x4).
 */
public class DownloadConfirmListener implements DialogInterface.OnClickListener {
    private final OutDownloadInterface owner;
    private final AppInfo appItem;
    private final int flags;

    public DownloadConfirmListener(OutDownloadInterface owner, AppInfo appItem, int flags) {
        this.owner = owner;
        this.appItem = appItem;
        this.flags = flags;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OutDownloadInterface.runPostDownloadAction(owner, appItem, flags);
        DownloadManager manager = DownloadManager.getInstance(OutDownloadInterface.getActivity(owner));
        Integer state = manager.getDownloadState(appItem.getAid());
        if (state != null && state.intValue() == 5 && !manager.isInstalling(appItem.getAid())
                && (flags & 0x4) == 4) {
            manager.installDownloaded(appItem.getAid(), false, false);
        }
    }
}
