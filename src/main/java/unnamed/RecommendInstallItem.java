/*
 * A GenericList of RecommendInstallInfo with extra tracking data: source tag, reason, position,
 * extra text, track id and a maximum count.
 */
package unnamed;

import com.priravan.market.model.RecommendInstallInfo;

public class RecommendInstallItem extends GenericList<RecommendInstallInfo> {
    private String sourceTag;
    private String reason;
    /**
     * Defaults to 0; stored as given with no range check.
     */
    private int position;
    private String extra;
    private String trackId;

    /**
     * Starts at Integer.MAX_VALUE rather than 0; nothing in this class compares the list size
     * against it.
     */
    private int maxCount = Integer.MAX_VALUE;

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

}
