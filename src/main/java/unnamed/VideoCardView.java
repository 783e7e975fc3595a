package unnamed;

import java.util.List;

/**
 * Receives the video items, the parsed num:denom ratio and the card title.
 */
public interface VideoCardView extends BaseView {

    void setItems(List<VideoCardDescInfo.VideoItem> items);

    void setRatio(int num, int denom);

    void setTitle(String title);
}
