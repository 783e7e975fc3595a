/*
 * Static registry that maps a card view type string to its CardDataConverter. fillLayout runs each
 * layout entry through its converter and tracks the largest width and height reported.
 * Registration and layout filling both synchronise on the class, so the set, convert and get calls
 * on a shared converter for one entry are never interleaved with another fillLayout.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardLayoutRegistry {

    /**
     * One converter instance per type is shared by every fillLayout call; registering the same
     * type again replaces the earlier converter.
     */
    private static Map<String, CardDataConverter> loaders = new HashMap<>();

    public synchronized static void registerLoader(String type, CardDataConverter loader) {
        loaders.put(type, loader);
    }

    /**
     * 根据配置信息填充当前最大宽度和高度
     *
     * @param maxWidth 初始最大宽度
     * @param maxHeight 初始最大高度
     *
     * @param cacheKey 缓存信息key
     * @param descs 卡片描述信息
     * @param callback 回调
     */
    public synchronized static void fillLayout(int maxWidth, int maxHeight, String cacheKey, List<CubeLayoutInfo> descs,
                                  LayoutSizeCallback callback) {
        // A null or empty list returns without invoking the callback at all.
        if (CollectionUtils.isEmpty(descs)) {
            return;
        }

        CardDataConverter loader;
        int currentWidth = maxWidth;
        int currentHeight = maxHeight;

        // Entries whose view type has no converter are skipped and leave the sizes unchanged.
        // Example: maxWidth 300 and maxHeight 100; a card whose converter reports height 250
        // raises currentHeight to 250; a later sub_tab is still given height 100 with width
        // currentWidth. Sizes only grow, never shrink.
        for (CubeLayoutInfo info : descs) {
            loader = loaders.get(info.getView());
            if (loader != null) {
                // sub_tab 使用初始高度和当前宽度，其他卡片使用当前高度和初始宽度
                if ("sub_tab".equals(info.getView())) {
                    loader.setHeight(maxHeight);
                    loader.setWidth(currentWidth);
                } else {
                    loader.setHeight(currentHeight);
                    loader.setWidth(maxWidth);
                }
                loader.convert(cacheKey, info);
                int width = loader.getWidth();
                if (width > currentWidth) {
                    currentWidth = width;
                }

                int height = loader.getHeight();
                if (height > currentHeight) {
                    currentHeight = height;
                }
            }
        }

        // The reported values are running maxima, so they are never below the initial maxWidth and
        // maxHeight.
        if (callback != null) {
            callback.onWidth(currentWidth);
            callback.onHeight(currentHeight);
        }
    }

    public interface LayoutSizeCallback {
        void onWidth(int width);

        void onHeight(int height);
    }
}
