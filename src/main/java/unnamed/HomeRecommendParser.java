/*
 * Builds the home recommendation request and unpacks its JSON reply into output objects that the
 * caller passes in args. buildRequestBody adds the SEM info before the superclass builds the rest
 * of the body. parseResponseBody then fills, each only when its args slots are present, the list
 * items and total, the request count, the ordinary banners, and the SEM banners with one pop
 * banner. The static helpers parse single rows, pick single-row and video SEM banners while
 * recording their package names, and strip those packages from multi-row groups.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页推荐数据列表解析类
 */
public class HomeRecommendParser extends BannerListRequest {

    public HomeRecommendParser(Context c) {
        super(c);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject root, Object[] args)
            throws JSONException {
        // SEM_INFO goes on root before delegating, so the superclass receives it in the same
        // object.
        root.put("SEM_INFO", MainActivity.getSemInfo());
        return super.buildRequestBody(root, args);
    }

    /**
     * Always returns st unchanged; results go only into args. Slot layout: 0 is the item list, 1
     * the total counter, 2 the request counter, 3 the banner list and 4 the package list, while 5
     * and 6 gate the SEM step.
     */
    @Override
    protected int parseResponseBody(int st, JSONObject root, Object[] args)
            throws JSONException {
        if (root == null || args == null || args.length < 0) {
			return st;
        }

        if (args.length > 1 && args[0] != null && args[1] != null) {
            JSONArray dataArray = root.optJSONArray("DATA");
            if (dataArray != null) {
                @SuppressWarnings("unchecked")
                List<AppListItem> details = (List<AppListItem>) args[0];
                AtomicInteger totalCount = (AtomicInteger) args[1];
                // The list is cleared so a reused one keeps no old rows. The total is the raw row
                // count, including rows that are later dropped.
                details.clear();
                totalCount.set(dataArray.length());

                // Holds one entry per row for putListMeta: the AppInfo for position 0, the detail
                // otherwise, and null for non-array rows. Rows whose item parses to null add
                // nothing.
                List<Object> list = new ArrayList<Object>();

                for (int i = 0; i < dataArray.length(); ++i) {
                    JSONArray temp = dataArray.optJSONArray(i);
                    if (temp != null) {
                        // The loop index goes in as the position argument; the item's own position
                        // comes from the row's first element.
                        AppListItem item = parseListItem(this, temp, context, i);

                        if (item != null) {
                            details.add(item);

                            if (item.getPosition() == 0) {
                                list.add(item.getAppInfo());
                            } else {
                                list.add(item.getDetail());
                                // A detail with version code 36 has its row in dataArray
                                // overwritten by an empty array after parsing, but its item stays
                                // in details.
                                if(item.getDetail().getVersionCode()==36){
                                    dataArray.put(i,new JSONArray());
                                }
                            }
                        }
                    } else {
                        list.add(null);
                    }

                    putListMeta(list, new String[]{"DATA"});
                }
            }
        }

        // Defaults to 10 when REQ_CNT is missing or is not a number.
        if (args.length > 2 && args[2] != null) {
			((AtomicInteger)args[2]).set(root.optInt("REQ_CNT", 10));
        }

        // Slot 4 may be null; only a non-null package list is cleared.
        if (args.length > 4 && args[3] != null) {
            String bannerArray = root.optString("BANNER");
            List<AppBaseInfo2> bannerInfoList = (List<AppBaseInfo2>) args[3];
            bannerInfoList.clear();

            List<String> pkgList = (List<String>) args[4];
            if (pkgList != null) {
                pkgList.clear();
            }
			if (!StringUtils.isEmpty((CharSequence) bannerArray)) {
				parseBanners(this, bannerArray, bannerInfoList,
						pkgList, false, null, context,
						root.optBoolean("CACHE_EXPIRED_RES"), 0);
            }
        }

		// Also needs the SEM banner preference to be on. The output lists come from responseArgs,
		// and SEM_BANNER is removed from root whether or not it was usable.
		if (args.length > 6 && args[5] != null && args[6] != null && AppPrefs2.getInstance(context).isSemBannerShow()) {
			JSONArray semInfo = root.optJSONArray("SEM_BANNER");
			// Expects exactly a banner array followed by a pop object; any other length leaves
			// both output lists untouched.
			if (semInfo != null && semInfo.length() == 2) {
				// 这里取的是父类保存的结果参数
				@SuppressWarnings("unchecked")
				List<AppBaseInfo2> bannerInfoList = (List<AppBaseInfo2>) responseArgs[5];
				bannerInfoList.clear();

				@SuppressWarnings("unchecked")
				List<PopBannerInfo> popBannerList = (List<PopBannerInfo>) responseArgs[6];
				popBannerList.clear();

				// Collects the packages of the single-row and video banners picked below.
				List<String> pkgList = new ArrayList<String>();

				// 01 banner
				JSONArray bannerInfoArray = semInfo.optJSONArray(0);
				if (bannerInfoArray != null) {
					// Filtering waits until after this loop because a multi-row group may come
					// before the banners whose packages it must lose.
					for (int i = 0; i < bannerInfoArray.length(); i++) {
						JSONArray protocol = bannerInfoArray.optJSONArray(i);
						if (protocol == null) {
							continue;
						}
						// An Integer first element selects case 26 or case 9, and other values are
						// ignored; a nested array marks a video group.
						Object version = protocol.opt(0);
						if (version instanceof Integer) {
							switch ((Integer) version) {
								// 单排
								case 26:
									parseSemAppBanner(context, protocol, bannerInfoList, pkgList);
									break;
								// 多排
								case 9:
									Logger.trace("SemBanner protocol 多排--");
									AppGroupInfo info = parseAppListFiltered(protocol, context);
									bannerInfoList.add(info);
									break;
								default:
									break;
							}
						} else if (version instanceof JSONArray) {
							// 视频
							parseSemVideoBanner(context, protocol, bannerInfoList, pkgList);
						}
					}
					// 过滤多排banner
					filterSemBanners(bannerInfoList, pkgList);
					Logger.trace("SemBanner protocol bannerInfoList size=" + bannerInfoList.size());
				}
				// 02 pop
				JSONObject popInfo = semInfo.optJSONObject(1);
				if (popInfo != null) {
					// The pop banner is built only if its jump target is not filtered. The same
					// JUMP_DEFINE object is also stored raw as the action URL.
					LaunchBaseInfo jumpInfo = ActionDispatcher.getInstance().parseLaunchInfo(popInfo.optJSONObject("JUMP_DEFINE"));
					if (!ActionDispatcher.getInstance().isLaunchFiltered(context, jumpInfo)) {
						PopBannerInfo popInfo2 = new PopBannerInfo();
						popInfo2.setBannerId(popInfo.optString("BANNERID"));
						popInfo2.setIconUrl(popInfo.optString("GIFURL"));
						try {
							// 6:gif弹窗
							int type = popInfo.optInt("BANNER_TYPE", 1);
							if (type == 6) {
								popInfo2.setBannerType(PopBannerInfo.BannerType.GifType);
							}else {
								// 根据server的1,2,3 转化为 0,1,2
								popInfo2.setBannerType(PopBannerInfo.BannerType.values()[type - 1]);
							}
						} catch (Exception e) {
							popInfo2.setBannerType(PopBannerInfo.BannerType.PopType);
						}
						try {
							// Uses the same one-based mapping with a default of 1, falling back to
							// StaticType when the index is out of range.
							popInfo2.setImageType(PopBannerInfo.ImageType.values()[popInfo.optInt("IMAGE_TYPE", 1) - 1]);
						} catch (Exception e) {
							popInfo2.setImageType(PopBannerInfo.ImageType.StaticType);
						}
						popInfo2.setCloseFlag(popInfo.optInt("DISPLAY_FLG"));
						popInfo2.setPopShow(4);
                        // Seconds become milliseconds. The long 1000L keeps the product from
                        // overflowing int, so 3000000 gives 3000000000.
                        popInfo2.setEndTime(popInfo.optInt("GIFENDTIME") * 1000L);
						popInfo2.setLaunchInfo(jumpInfo);
						JSONObject jumpDefine = popInfo.optJSONObject("JUMP_DEFINE");
						popInfo2.setActionUrl(null == jumpDefine ? null : jumpDefine.toString());
						popBannerList.add(popInfo2);
                    }
                }
            }
			root.remove("SEM_BANNER");
        }

		// Written only when the key exists, so an absent key keeps the stored flag. Any non-zero
		// value turns the flag on.
		if (root.has("EXTRA_REPORT")) {
            int exprotType = root.optInt("EXTRA_REPORT", 0);
            boolean isReportWebAppAutoDownloadInstall = exprotType != 0;
            AppPrefs2.getInstance(context)
                    .setHomeExtraReport(isReportWebAppAutoDownloadInstall);
        }
        return st;
    }

    /**
     * sem业务：解析单排app信息
     */
    public static void parseSemAppBanner(Context context, JSONArray protocol,
            List<AppBaseInfo2> bannerInfoList, List<String> pkgList)
            throws JSONException {
        if (protocol != null) {
            // A banner without AppInfo is dropped. The banner and its package are added together,
            // which keeps the two lists in step.
            AppBaseInfo2 temp = parseAppBannerWithLink(protocol, context);
            AppInfo info = ((SingleColumnsBanner) temp).getAppInfo();
            if (info != null) {
                bannerInfoList.add(temp);
                pkgList.add(info.getPackageName());
                Logger.trace("SemBanner protocol 单软件单图--" + info.getAppName());
            }
        }
    }

    /**
     * sem业务：解析视频banner
     * <br>1.取第一个未被过滤的视频banner
     * <br>2.带标记2且已安装的应用被跳过
     * <br>3.如果都不符合返回第一个banner
     */
    public static void parseSemVideoBanner(Context context,
            JSONArray protocol, List<AppBaseInfo2> bannerInfoList,
            List<String> pkgList) throws JSONException {
        if (protocol != null) {
            // Holds the first candidate that has AppInfo, used as the fallback when every
            // candidate is skipped.
            AppBaseInfo2 banner4Return = null;
            boolean mark = false;
            for (int i = 0; i < protocol.length(); i++) {
                JSONArray temp = protocol.optJSONArray(i);
                // Only nested arrays starting with 32 are treated as candidates.
                if (temp != null && temp.optInt(0) == 32) {
                    AppBaseInfo2 targetBanner = parseVideoGuideBanner(temp, context);
                    AppInfo info = ((BannerVideoInfo) targetBanner).getAppInfo();
                    if (info != null) {
                        if (banner4Return == null) {
                            banner4Return = targetBanner;
                        }
                        // With flag bit 2 set, the candidate is skipped when AppManager reports
                        // that package and version as installed. Without the bit, the candidate is
                        // taken even if installed.
                        if ((info.getFlags() & 2) != 0) {
                            if (AppManager.getInstance(context).isInstalled(info.getPackageName(),
                                    info.getVersionCode(), true)) {
                                continue;
                            }
                        }
                        bannerInfoList.add(targetBanner);
                        pkgList.add(info.getPackageName());
                        Logger.trace("SemBanner protocol 视频--"
                                + info.getAppName());
                        mark = true;
                        break;
                    }
                }
            }
            // Example: if candidates A and B are both flagged and installed, neither is picked, so
            // A is added as the fallback. At most one banner is added per call.
            if (!mark && banner4Return != null) {
                bannerInfoList.add(banner4Return);
                AppInfo i = ((BannerVideoInfo) banner4Return).getAppInfo();
                pkgList.add(i.getPackageName());
                Logger.trace("SemBanner protocol 视频--"
                        + i.getAppName());
            }
        }
    }

    /**
     * 过滤sem多排app
     */
    public static void filterSemBanners(List<AppBaseInfo2> bannerInfoList,
            List<String> pkgList) {
        // With no picked packages the loop never runs, so groups with fewer than four apps are
        // kept too.
        if (bannerInfoList != null && bannerInfoList.size() > 0) {
            if (pkgList != null && pkgList.size() > 0) {
                for (int i = 0; i < bannerInfoList.size(); ++i) {
                    AppBaseInfo2 protocol = bannerInfoList.get(i);
                    if (protocol != null) {
						// Only version code 9 groups are filtered.
						if (protocol.getVersionCode() == 9) {
							List<AppInfo> appList = ((AppGroupInfo) protocol).getAppList();
                            if (appList != null && appList.size() > 0) {
                                for (int j = 0; j < appList.size(); j++) {
                                    AppInfo info = appList.get(j);
                                    if (info == null || pkgList.contains(info.getPackageName())) {
                                        // Stepping j back after a removal stops the shifted next
                                        // element from being skipped. Null apps are removed too.
                                        appList.remove(j);
                                        --j;
                                        Logger.trace("SemBanner protocol 多排，过滤软件=" + (info == null ? null : info.getAppName()));
                                    }
                                }
                            }
                            // Example: six apps with three already picked leaves three, so the
                            // group is removed and i steps back.
                            if (appList == null || appList.size() < 4) {
                                bannerInfoList.remove(i);
                                --i;
                                Logger.trace("SemBanner protocol 多排过滤后少于4个不展示");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns one row of position, payload and title into an AppListItem. Returns null when the
     * payload does not parse or, for non-zero positions, when ActionDispatcher filters the banner.
     * A missing position reads as 0.
     */
    public static AppListItem parseListItem(ProtocolRequest obj,
            JSONArray temp, Context context, int position) throws JSONException {
        AppListItem item = new AppListItem();
        item.setPosition(temp.optInt(0));

        if (item.getPosition() == 0) {
            AppInfo appInfo = parseAppInfo(temp.optJSONArray(1));
            if (appInfo == null) {
                return null;
            }

            item.setAppInfo(appInfo);
            item.setTitle(temp.optString(2));
        } else {
			AppBaseInfo2 info = parseListMeta(obj, temp.optJSONArray(1), null,
					false, context, position);

            if (info == null
                    || ActionDispatcher.getInstance().isBannerFiltered(context, info)) {
                return null;
            }

            item.setDetail(info);
            item.setTitle(temp.optString(2));
        }

        return item;
    }

    @Override
    public String getProtocolKey() {
        return "HOME_RECOMMEND_PAGE_LIST";
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }
}
