/*
 * Sends analytics events off the calling thread: each method queues a task on TaskExecutor2 that
 * fills an OnlineAnalysis or OnlineVideoAnalysis record and calls send. Four methods use fixed
 * event names with the BK_ prefix, reportClick takes the name from its caller, and
 * reportBannerVideo sends video fields instead.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.BannerVideoInfo;

/**
 * 数据分析入口（前缀BK_）
 */
public class StatReporter {

	public static void reportMainFunction(final Context context,
			final int action) {
		TaskExecutor2.execute(new Runnable() {

			@Override
			public void run() {
				// 主要功能点击数量统计
				new OnlineAnalysis(context).setParams("BK_MAIN_FUNCTION", action)
						.send();
			}
		});
	}

	public static void reportManageGroup(final Context context,
			final int action) {
		TaskExecutor2.execute(new Runnable() {

			@Override
			public void run() {
				// 应用管理组选择数量统计
				new OnlineAnalysis(context).setParams("BK_MANAGE_GROUP", action)
						.send();
			}
		});
	}

	public static void reportManageSetting(final Context context,
			final int action) {

		TaskExecutor2.execute(new Runnable() {

			@Override
			public void run() {
				// 手机管理-设置按钮点击量
				new OnlineAnalysis(context).setParams(
						"BK_MANAGE_SETTING", action).send();
			}
		});
	}

	public static void reportPersonCenterMore(final Context context,
			final int action) {

		TaskExecutor2.execute(new Runnable() {

			@Override
			public void run() {
				// 个人中心-更多点击数量
				new OnlineAnalysis(context).setParams(
						"BK_PERSON_CENTER_MORE", action).send();
			}
		});
	}

	/**
	 * type is used as the event name unchanged, so the caller supplies any prefix.
	 */
	public static void reportClick(final Context context, final String type,
			final int action) {

		TaskExecutor2.execute(new Runnable() {

			@Override
			public void run() {
				new OnlineAnalysis(context).setParams(type,
						action).send();
			}
		});

	}

	/**
	 * A null info returns without queueing anything. The stats path is read on the calling thread,
	 * so the record carries the path current at the call rather than when the task runs.
	 */
	public static void reportBannerVideo(final Context context, BannerVideoInfo bannerVideoInfo2, int annablityId, final int action) {
		if (bannerVideoInfo2 == null) {
			return;
		}
		final BannerVideoInfo bannerVideoInfo = bannerVideoInfo2;
		final String path = StatsReporter.getPath();
		TaskExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				OnlineVideoAnalysis mva = new OnlineVideoAnalysis(context);
				mva.setPath(path);
				// Extra data is attached only when the banner has app info.
				if (bannerVideoInfo != null && bannerVideoInfo.getAppInfo() != null) {
					mva.setExtra((Object)bannerVideoInfo.getAppInfo().getExtraInfo());
				}
				mva.setParams(bannerVideoInfo.getId(), bannerVideoInfo.getVideoId(), 
						bannerVideoInfo.getPkgName(), annablityId, bannerVideoInfo.getStyle(), action,
						bannerVideoInfo.getAppId2()).send();
			}
		});
	}

}
