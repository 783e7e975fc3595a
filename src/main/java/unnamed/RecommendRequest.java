/*
 * request fetches a page of recommended apps through DiscoverRecommendListProtocol using start,
 * count and path, and returns the protocol's code. Only on 200 does it write results. Each AppInfo
 * becomes a type-1 ListItem inside one new RecommendSection with id 0, and each BannerInfo is
 * wrapped as a RecommendBanner. Call setParams and setResult first, since they supply the range
 * and the lists and counters to fill. On any other code, nothing is written to them.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.DiscoverRecommendListProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The recommended apps below the clean result, asked of the market's recommend list
 * ({@link DiscoverRecommendListProtocol}): the apps come back as one section, the banners as
 * banners; the count is the number of apps.
 */
public class RecommendRequest {
    private final Context context;
    public String path;
    private int start;
    private int count;
    private List apps;
    private List banners;
    private AtomicInteger resultCount;
    private AtomicLong total;

    public RecommendRequest(Context context) {
        this.context = context;
    }

    /**
     * Only start and count are kept. Both are unboxed, so passing null for either throws
     * NullPointerException.
     */
    public RecommendRequest setParams(Integer start, Integer count, Integer type) {
        this.start = start;
        this.count = count;
        return this;
    }

    /**
     * Only apps, banners and the two counters are kept. The caller's lists are filled in place,
     * not copied.
     */
    public RecommendRequest setResult(List topics, List apps, List banners, List tags, AtomicInteger count, AtomicLong total) {
        this.apps = apps;
        this.banners = banners;
        this.resultCount = count;
        this.total = total;
        return this;
    }

    public int request() {
        List<AppInfo> infos = new ArrayList<AppInfo>();
        List<BannerInfo> bannerInfos = new ArrayList<BannerInfo>();
        DiscoverRecommendListProtocol protocol = new DiscoverRecommendListProtocol(context);
        protocol.setPath(path);
        // The protocol fills infos and bannerInfos; a code of 200 counts as success.
        int code = protocol.setInput(start, count).setOutput(infos, bannerInfos).request();
        if (code == 200) {
            RecommendSection section = new RecommendSection(0);
            for (AppInfo info : infos) {
                ListItem item = new ListItem();
                item.type = 1;
                item.app = new AppItem();
                item.app.appId = info.getId();
                item.app.name = info.getAppName();
                item.app.packageName = info.getPackageName();
                // The download number is stored as text, so 1500 becomes "1500".
                item.app.downloadCount = String.valueOf(info.getDownloadNumber());
                section.getItems().add(item);
            }
            // One section is appended per successful request, so repeated requests add one section
            // each.
            apps.add(section);
            for (BannerInfo banner : bannerInfos) {
                banners.add(new RecommendBanner(banner));
            }
            // Both counters get the app count (20 apps set each to 20). Banners are not counted.
            resultCount.set(infos.size());
            total.set(infos.size());
        }
        return code;
    }
}
