package unnamed;

/**
 * A two sided vote of a topic item, as filled by GiftJsonParser from slots 14 to 21: the topic
 * text (title), the first option's id (count), title (description) and votes (limit), the second
 * option's id (level), title (iconUrl) and votes (flag), and the vote state (sortOrder: 0 over,
 * 1 open, 2 already voted).
 */
public class GiftDetail {

    private String title;
    private int count;
    private String description;
    private int limit;
    private int level;
    private String iconUrl;
    private int flag;
    private int sortOrder;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** The topic text of the vote. */
    public String getName() {
        return title;
    }

    /** The first option's title. */
    public String getDescription() {
        return description;
    }

    /** The second option's title. */
    public String getDetail() {
        return iconUrl;
    }

    public int getYesOptionId() {
        return count;
    }

    public int getOptionA() {
        return count;
    }

    public int getFirstOptionId() {
        return count;
    }

    public int getNoOptionId() {
        return level;
    }

    public int getOptionB() {
        return level;
    }

    public int getSecondOptionId() {
        return level;
    }

    public int getYesCount() {
        return limit;
    }

    public int getOptionACount() {
        return limit;
    }

    public void setOptionACount(int count) {
        this.limit = count;
    }

    public int getFirstOptionCount() {
        return limit;
    }

    public void setFirstOptionCount(int count) {
        this.limit = count;
    }

    public int getNoCount() {
        return flag;
    }

    public int getOptionBCount() {
        return flag;
    }

    public void setOptionBCount(int count) {
        this.flag = count;
    }

    public int getSecondOptionCount() {
        return flag;
    }

    public void setSecondOptionCount(int count) {
        this.flag = count;
    }

    public int getVoteStatus() {
        return sortOrder;
    }

    public void setVoteState(int state) {
        this.sortOrder = state;
    }
}
