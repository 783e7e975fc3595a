/*
 * Creates home-screen shortcuts for the entries returned by AppManager.getQuickIconInfos, each
 * launching CooperateQuickIconActivity with the banner's ID and launch string. An entry is skipped
 * when the application already has the shortcut, when its banner ID is in the divider-delimited
 * list kept in DataPref, or when DataPrefBranch records that it was created before, so a shortcut
 * the user removed is not added again. Both records are updated after each broadcast, and the ID
 * list is trimmed once it grows large.
 */
package com.priravan.market.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.CooperateQuickIconActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.StringFormatUtils;

import java.util.List;

public class CooperateQuickIconManager {
    private Context context;

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private static final String ACTION_PACKAGENAME = "com.priravan.market.ui";

    private static CooperateQuickIconManager iconManager;

    private CooperateQuickIconManager(Context context) {
        this.context = context;
    }

    /**
     * The Context from the first call is retained for all later callers.
     */
    public static CooperateQuickIconManager getInstance(Context context) {
        if (iconManager == null) {
            synchronized (CooperateQuickIconManager.class) {
                if (iconManager == null) {
                    iconManager = new CooperateQuickIconManager(context);
                }
            }
        }
        return iconManager;
    }

    public void createDesktopIcon(MarketBaseActivity activity) {


        List<PopBannerInfo> iconInfoList = AppManager.getInstance(context).getQuickIconInfos();

        String cooperateIconIds = DataPref.getInstance(context).getCooperateIconIds();

        // 如果没有广告，不再创建
        if (iconInfoList.size() == 0) {
            return;
        }

        MarketApplication application = MarketApplication.getApplication();
        for (PopBannerInfo iconInfo : iconInfoList) {
            // 该快捷方式应用是否已经存在？
            boolean exist = application != null ? application.hasShortcut(iconInfo.getIconName()) : false;
            if (exist) {
                continue;
            }

            // IDs are stored with a divider on each side, so wrapping the ID in dividers keeps 12
            // from matching inside 112.
            if (cooperateIconIds
                    .contains(StringFormatUtils.POPBANNER_STRING_DIVIDER + iconInfo.getBannerId() + StringFormatUtils.POPBANNER_STRING_DIVIDER)) {
                continue;
            }

            // 检查该快捷方式是否已经曾经创建过了（之前已经创建的，用户可能主动删除）
            if (DataPrefBranch.getInstance(application.getApplicationContext()).getDynamicKeyBooleanValue(iconInfo.getIconName())) {
                continue;
            }

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(activity.getPackageName(), ACTION_PACKAGENAME + "." + CooperateQuickIconActivity.class.getSimpleName()));
            intent.setClass(activity, CooperateQuickIconActivity.class);
            intent.putExtra("KEY_LAUNCH_FROM", 23);
            intent.putExtra("KEY_ICON_BANNERID", iconInfo.getBannerId());
            intent.putExtra("KEY_ICON_LAUNCHINFO", iconInfo.getLaunchString());

            // The launcher reads the icon, target intent and name from these extras;
            // duplicate=false asks it not to add a second copy.
            Intent quickIntent = new Intent(ACTION_INSTALL_SHORTCUT);

            byte[] imageData = iconInfo.getImageData();
            Bitmap bitmap = imageData != null ? BitmapFactory.decodeByteArray(imageData, 0, imageData.length) : null;
            if (bitmap == null) {
                continue;
            }
            Matrix scale = scaleBitmap(bitmap);
            Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scale,
                    true);
            quickIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaleBitmap);
            quickIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            quickIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, iconInfo.getIconName());
            quickIntent.putExtra("duplicate", false);
            context.sendBroadcast(quickIntent);

            // The list is saved on every iteration, so shortcuts already broadcast stay recorded
            // even if a later entry is skipped or fails.
            cooperateIconIds += iconInfo.getBannerId() + StringFormatUtils.POPBANNER_STRING_DIVIDER;
            DataPref.getInstance(context).setCooperateIconIds(cooperateIconIds);

            // 保存用户行为：已经创建了该快捷方式
            DataPrefBranch.getInstance(application.getApplicationContext()).setDynamicKeyBooleanValue(
                    iconInfo.getIconName(), true);
        }

        String[] splitResult = StringFormatUtils.StringToArray(cooperateIconIds,
                StringFormatUtils.POPBANNER_STRING_DIVIDER);
        // Past 200 entries, the list is rewritten as a leading divider plus positions length-100
        // to length; for example, 230 entries keep positions 130 to 230.
        if (splitResult != null && splitResult.length > 200) {
            String newStoreString = StringFormatUtils.POPBANNER_STRING_DIVIDER;
            newStoreString += StringFormatUtils.ArrayToString(splitResult, StringFormatUtils.POPBANNER_STRING_DIVIDER,
                    splitResult.length - 100, splitResult.length);
            DataPref.getInstance(context).setCooperateIconIds(newStoreString);
        }
    }

    /**
     * Builds a matrix that stretches the bitmap to a square of 48 times GlobalData.screenDensity,
     * scaling each axis separately, so aspect ratio is not kept. For example, density 2 and a
     * 120x80 image give factors 0.8 and 1.2, which yields 96x96. Zero sizes count as 1 so the
     * factors stay finite, and any exception falls back to a 1:1 scale.
     */
    public static Matrix scaleBitmap(Bitmap bm) {
        float deToScreen = GlobalData.screenDensity;
        Matrix matrix = new Matrix();
        try {
            float IconWidth = 48 * deToScreen;
            float IconHeight = 48 * deToScreen;
            int width = bm.getWidth();
            int height = bm.getHeight();
            if (width == 0) {
                width = 1;
            }
            if (height == 0) {
                height = 1;
            }
            matrix.setScale(IconWidth / width,

                    IconHeight / height);

        } catch (Exception e) {
            LogUtils.e(e);
            matrix.setScale(1, 1);
        }
        return matrix;
    }


}
