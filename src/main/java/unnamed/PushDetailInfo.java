/*
 * Wraps one ArticleListInfo as the data payload of a SortedCheckItem, with a plain getter and
 * setter.
 */
package unnamed;

public class PushDetailInfo extends SortedCheckItem {
    private ArticleListInfo data;

    public ArticleListInfo getData() {
        return data;
    }

    public void setData(ArticleListInfo data) {
        this.data = data;
    }
}
