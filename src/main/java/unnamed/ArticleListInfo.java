/*
 * Pairs a page of articles with a total count; total is set on its own and is not derived from the
 * size of the list.
 */
package unnamed;

import java.util.List;

/**
 * <p>
 * 文章列表类
 * </p>
 */
public class ArticleListInfo {

    private List<ArticleInfo> articles;// 文章列表内容
    private int total;// 文章数

    public List<ArticleInfo> getArticles() {
        return articles;
    }

    public int getTotal() {
        return total;
    }

    public void setArticles(List<ArticleInfo> articles2) {
        this.articles = articles2;
    }

    public void setTotal(int total2) {
        this.total = total2;
    }

}
