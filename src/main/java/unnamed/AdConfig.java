/*
 * Fluent value object for one ad slot in a chain: a source key, an ad type, a position id, a tag
 * and weight used in reports, and a priority that fixes its place when sorted.
 */
package unnamed;

public class AdConfig implements Comparable {

    private String source;
    private String adType;
    private String posId;
    private int priority; // 优先级
    private int weight;
    private String tag;

    @Override
    public int compareTo(Object adInfo) {
        return comparePriority((AdConfig) adInfo);
    }

    public String getSource() {
        return source;
    }

    public String getAdType() {
        return adType;
    }

    public String getPosId() {
        return posId;
    }

    public AdConfig setSource(String source) {
        this.source = source;
        return this;
    }

    public AdConfig setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public AdConfig setPosId(String posId) {
        this.posId = posId;
        return this;
    }

    public AdConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public AdConfig setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public int getWeight() {
        return weight;
    }

    public AdConfig setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public int comparePriority(AdConfig info) {
        if (info == null) {
            return -1;
        }
        // The negated difference sorts higher priority first: priorities 5 and 2 give -(5 - 2) =
        // -3, so the 5 comes first under Collections.sort. A null argument returns -1, which
        // places this config first.
        return -(this.priority - info.priority);
    }
}
