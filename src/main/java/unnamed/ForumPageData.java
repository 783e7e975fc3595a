/*
 * Groups the lists that make up one forum page: download entries, forums, common info items, and
 * the hot, new and top forum lists. Each list starts empty and non-null, and the getters hand out
 * the live lists, so callers fill them in place. Only the forum list can be replaced.
 */
package unnamed;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;

import java.util.ArrayList;
import java.util.List;

public class ForumPageData {

    private List<AppDownloadInfo> entries = new ArrayList<AppDownloadInfo>();
    private List<ForumInfo> forums = new ArrayList<ForumInfo>();
    private List<CommonInfo> commonInfos = new ArrayList<CommonInfo>();
    private List<ForumInfo> hotForums = new ArrayList<ForumInfo>();
    private List<ForumInfo> newForums = new ArrayList<ForumInfo>();
    private List<ForumInfo> topForums = new ArrayList<ForumInfo>();

    public List<AppDownloadInfo> getEntries() {
        return entries;
    }

    public List<ForumInfo> getForums() {
        return forums;
    }

    public List<CommonInfo> getCommonInfos() {
        return commonInfos;
    }

    public List<ForumInfo> getHotForums() {
        return hotForums;
    }

    public List<ForumInfo> getNewForums() {
        return newForums;
    }

    public List<ForumInfo> getTopForums() {
        return topForums;
    }

    /**
     * Unlike the initial values, this may store null.
     */
    public void setForums(List<ForumInfo> forums) {
        this.forums = forums;
    }
}
