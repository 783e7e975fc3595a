/*
 * A GenericList of AppCommentInfo entries that also keeps a page index, starting at 0.
 */
package unnamed;

import com.priravan.market.model.AppCommentInfo;

/**
 * 应用评论列表的解析类
 */
public class AppCommentListInfo extends GenericList<AppCommentInfo> {
	private int pageIndex = 0;
	
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
