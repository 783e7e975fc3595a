/*
 * Holds one page of an app list together with its title, related apps, category id and
 * loading/finished flags. Setting a category id also pulls that category's list from the
 * ActionDispatcher singleton and replaces the stored list, so calling setCategoryId after
 * setAppList discards the earlier list. isValid gates equals: two instances compare equal only
 * when both pass it and the mCommentList values of their first apps are equal.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.List;

public class AppListInfo extends AppBaseInfo2 {
    private int pageIndex;
    private String listTitle;
    private List<AppInfo> appList;
    private List<AppInfo> relatedAppList;
    private String categoryId;
    
    private boolean loading;
    private boolean finished;

    /**
     * Starts at -1 and has only a setter here, so nothing in this class reads it.
     */
    private int sortType = -1;
    
    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getTitle27() {
        return listTitle;
    }

    public void setTitle(String title) {
        this.listTitle = title;
    }

    public List<AppInfo> getAppList() {
        return appList;
    }

    public void setAppList(List<AppInfo> appList) {
        this.appList = appList;
    }

    public List<AppInfo> getRelatedAppList() {
        return relatedAppList;
    }

    public void setRelatedAppList(List<AppInfo> relatedAppList) {
        this.relatedAppList = relatedAppList;
    }
    
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }
    
    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        
        ActionDispatcher dispatcher = ActionDispatcher.getInstance();
        List<AppInfo> appList = dispatcher.getAppList(categoryId);
        setAppList(appList);
    }
    
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }
    
    
    /**
     * Needs pageIndex to be exactly 2 and a non-empty list whose first element is non-null; for
     * example, pageIndex 1 with three apps is invalid, and so is pageIndex 2 with an empty list.
     */
    public static final boolean isValid(AppListInfo appListInfo) {
        if (appListInfo == null || appListInfo.getPageIndex() != 2 ||
                appListInfo.getAppList() == null || appListInfo.getAppList().size() <= 0 ||
                appListInfo.getAppList().get(0) == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AppListInfo) {
            AppListInfo other = (AppListInfo) o;
            // Either side failing isValid makes the result false, even when o is this same object.
            if (!isValid(other) || !isValid(this)) {
                return false;
            }
            return other.getAppList().get(0).mCommentList().equals(getAppList().get(0).mCommentList());
        } else {
            return false;
        }
    }
    
}
