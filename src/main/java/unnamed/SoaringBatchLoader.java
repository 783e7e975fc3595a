/*
 * Loads the soaring app list with two carousel lists and, when filtering is on, two backup stores
 * of apps and games, then replaces installed entries with backup entries. loadWithFilter sends the
 * batch and fills with mode 0. onDataLoaded sets fillMode to 1 and fills its own results with mode
 * 1, and each fill stage compares fillMode with its mode and stops on a mismatch. fillLocal fills
 * from the stores in memory, and slots it cannot fill go to fillAsync, which pages more backup
 * data through fillFromNetwork and reports the filled copy to the listener.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * “软件”页 飙升列表+备选库(过滤功能关闭时也要缓存)<br />
 * <li>{@link HomeSoaringRequest}、{@link HotDepotAll}</li>
 */
public class SoaringBatchLoader extends BatchCallProtocol implements ProtocolRequest.ProtocolCallback {

	/**
	 * Set by loadWithFilter and read by onDataLoaded to decide whether network results go through
	 * fillLocal.
	 */
	private boolean filtering = false;		// 是否过滤了已安装
	/**
	 * Read by getCacheKey, so loadWithFilter assigns it before the batch is sent; 20 gives the key
	 * suffix _COUNT_20.
	 */
	private int pageSize = 0;				// 用于key的区分
	private int fillMode = 0;  				// 填充标识，网络数据回来后置为1，与填充任务的标识不一致时取消该任务

	private ProtocolRequest.ProtocolCallback listener;

	public SoaringBatchLoader(Context context) {
		super(context);
	}

	public void setListener(ProtocolRequest.ProtocolCallback listener) {
		this.listener = listener;
	}

	/**
	 * 软件排行榜飙升列表，封装实现BatchRequest（HomeSoaringRequest/HotDepotAll）
	 * 
	 * @param out1 飙升列表
	 * @param out2 应用flipper轮播位
	 * @param out3 游戏flipper轮播位
	 * @param path 请求路径
	 * @param pageSize 大于0时开启过滤并请求备选库
	 * @return 请求返回码
	 */
	public int loadWithFilter(List<AppInfo> out1, List<AppBaseInfo2> out2, List<AppBaseInfo2> out3, String path, int pageSize) {
		
		List<AppInfo> list1 = new ArrayList<AppInfo>();
		List<AppBaseInfo2> list2 = new ArrayList<AppBaseInfo2>();
		List<AppBaseInfo2> list3 = new ArrayList<AppBaseInfo2>();
		LinkedList<AppInfo> gameStore = new LinkedList<AppInfo>();
		LinkedList<AppInfo> softStore = new LinkedList<AppInfo>();

		HomeSoaringRequest request1 = new HomeSoaringRequest(context);
		request1.setPath(path);
		
		HotDepotAll request2 = null,
					request3 = null;
		
		// With pageSize 0 or less, only the soaring list is requested, at 20 entries. Store type
		// "0" feeds gameStore and "1" feeds softStore.
		if (pageSize > 0) {		// 仅当过滤开启时，才请求备选库	
			request2 = new HotDepotAll(context);
			request2.setInput(0, 10, "0").setOutput(gameStore);
			request3 = new HotDepotAll(context);
			request3.setInput(0, 10, "1").setOutput(softStore);	
			this.filtering = true;
			this.pageSize = pageSize;
		}else{	
			pageSize = 20;
			this.pageSize = pageSize;
			this.filtering = false;
		}
		
		request1.setInput(0, pageSize, "1", "1").setOutput(list1, list2, list3);

		setCallback(this);
		int code;
		// Batch order is soaring list, game store, soft store, which is the order onDataLoaded
		// reads its params in.
		if (request2 != null && request3 != null) {
			// 如果过滤开启，三个请求同时发送
			code = batch(request1, request2, request3). // create
					collect(request1, request2, request3). // collect
					send(); // send		
		} else {
			// 如果没开启，只请求飙升列表
			Logger.debug("filter>> No Filter!!!");
			code = batch(request1). // create
					collect(request1). // collect
					send(); // send	
		}
		
		for (AppInfo n : softStore) {
			Logger.debug("filter 备选库返回应用：-->>" + n.getAppName());
		}
		
		for (AppInfo n : gameStore) {
			Logger.debug("filter 备选库返回游戏：-->>" + n.getAppName());
		}
		
		// output数据过滤
		if (filtering) {
			out1.addAll(fillLocal(list1,softStore,gameStore, 0));
		} else {
			out1.addAll(list1);
		}
		if (list2 != null) {
			out2.addAll(list2);
		}
		if (list3 != null) {
			out3.addAll(list3);
		}

		return code;
	}

	/**
	 * 本地填充逻辑
	 */
	public List<AppInfo> fillLocal(List<AppInfo> list, final LinkedList<AppInfo> softStore,
			final LinkedList<AppInfo> gameStore,final int mode) {

		// A null or empty list returns a new empty list without any fillMode check.
		List<AppInfo> result = new ArrayList<AppInfo>();
		if (list == null || list.size() == 0) {
			return result;
		}

		// startIndexList records the file type of each removed entry, in list order; the other two
		// lists collect result positions left for fillAsync.
		List<Integer> startIndexList = new ArrayList<Integer>();      
		List<Integer> startIndexListForApp = new ArrayList<Integer>(); 
		List<Integer> startIndexListForGame = new ArrayList<Integer>();
		int cntApp = 0;
		int cntGame = 0;
		int insterPostion = 0;

		// 过滤操作
		for (int i = 0; i < list.size(); i++) {
			AppInfo appInfo = list.get(i);
			if (appInfo == null) {
				continue;
			}
			
			if(this.fillMode != mode){
				Logger.debug("Cancel local fill operate,mFillMode="+this.fillMode+",mode="+mode);
				return list;
			}
			
			// Entries with isFree bit 2 are removed when installed. Only types 1 and 2 are
			// recorded, so an installed entry of another type is removed with no replacement slot.
			if ((appInfo.getIsFree() & 2) > 0) {
				boolean isInstalled = AppManager.getInstance(context)
						.isInstalled(appInfo.getPackageName(),
								appInfo.getVersionName(), true);
				if (isInstalled) {
					int type = appInfo.getFileType();
					if (type == 1) {
						cntApp++;
						startIndexList.add(type);
						Logger.debug("filter>> type=[" + type
								+ "]应用,appName=[" + appInfo.getAppName()
								+ "],index=[" + i + "]");
					} else if (type == 2) {
						cntGame++;
						startIndexList.add(type);
						Logger.debug("filter>> type=[" + type
								+ "]游戏,appName=[" + appInfo.getAppName()
								+ "],index=[" + i + "]");
					}
				} else {
					result.add(appInfo);
				}
			} else {
				result.add(appInfo);
			}

			// Bit 1 moves the insert point to just after the entries kept so far. For [A bit 1, B
			// bit 2 installed type 1, C], the result is [A, C] with insert point 1 and one type-1
			// slot; a not-installed soft store head D then makes [A, D, C].
			if ((appInfo.getIsFree() & 1) > 0) {
				insterPostion = result.size();
				Logger.debug("filter>> update insert position="
						+ insterPostion);
			}

		}
		Logger.debug("filter>> count=" + startIndexList.size()
				+ ",type=应用->count=[" + cntApp + "],type=游戏 ->count=["
				+ cntGame + "],insertPos=" + insterPostion);

		// currentPos advances on every slot but insterPostion only on an insertion, so each saved
		// async position is where that slot sits once earlier gaps are filled.
		int currentPos = insterPostion;
		for (int j = 0; j < startIndexList.size(); j++) {

			int type = startIndexList.get(j);
			// 如果是应用
			if (type == 1) {
				boolean findFill = false;
				while (softStore.size() > 0) {
					
					if(this.fillMode != mode){
						Logger.debug("Cancel local fill operate,mFillMode="+this.fillMode+",mode="+mode);
						return list;
					}
					
					// removeFirst consumes the store, so entries skipped as installed or duplicate
					// are gone for later slots too; contains judges duplicates by AppInfo equals.
					AppInfo appInfo = softStore.removeFirst();
					if (appInfo == null) {
						continue;
					}

					Logger.debug("filter find app is"+appInfo.getAppName()+"can fill?");

					boolean isInstalled = AppManager.getInstance(context)
							.isInstalled(appInfo.getPackageName(),
									appInfo.getVersionName(), true);
					if (!isInstalled) {
						if (!result.contains(appInfo)) {
							findFill = true;
							Logger.debug("filter>> fill " + insterPostion
									+ " appName=" + appInfo.getAppName());
							result.add(insterPostion, appInfo);
							currentPos++; // 更新currentPos
							insterPostion++; // 更新插入坐标
							break;
						}
					}
				}
				// The loop above ends only on a fill or an empty store, so this branch means the
				// store ran out, and the slot's position is kept for the async fill.
				if (!findFill && softStore.size() == 0) {
					Logger.debug("filter>> type=[应用],save insertPos="
							+ currentPos + " will async fill");
					startIndexListForApp.add(currentPos);
					currentPos++;
					continue;
				}
			} else if (type == 2) {
				boolean findFill = false;
				while (gameStore.size() > 0) {
					
					if(this.fillMode != mode){
						Logger.debug("Cancel local fill operate,mFillMode="+this.fillMode+",mode="+mode);
						return list;
					}
					
					AppInfo appInfo = gameStore.removeFirst();
					if (appInfo == null)
						continue;

					Logger.debug("fetch find game is"+appInfo.getAppName()+"can fill?");

					boolean isInstalled = AppManager.getInstance(context)
							.isInstalled(appInfo.getPackageName(),
									appInfo.getVersionName(), true);
					if (!isInstalled) {
						if (!result.contains(appInfo)) {
							findFill = true;
							Logger.debug("filter>> fill " + insterPostion
									+ " appName=" + appInfo.getAppName());
							result.add(insterPostion, appInfo);
							currentPos++; // 更新currentPos
							insterPostion++; // 更新插入坐标
							break;
						}
					}
				}
				if (!findFill && gameStore.size() == 0) {
					Logger.debug("filter>> type=[游戏],save insertPos="
							+ currentPos + " will async fill");
					startIndexListForGame.add(currentPos);
					currentPos++;
					continue;
				}
			}
			
			if(this.fillMode != mode){
				Logger.debug("Cancel local fill operate,mFillMode="+this.fillMode+",mode="+mode);
				return list;
			}
		}

		// 如果异步填充列表有数据,继续从网络加载
		if (startIndexListForApp.size() != 0
				|| startIndexListForGame.size() != 0) {
			fillAsync(new ArrayList<AppInfo>(result), startIndexListForApp, startIndexListForGame,
					insterPostion,mode);
		}
		return result;
	}

	/**
	 * 异步填充操作的逻辑
	 * 如果 应用列表和游戏列表 不空，创建一个异步任务顺序执行从网络获取填充数据源的逻辑。
	 * 如果只有一项不为空，则填充所有不为空的那一项。
	 * @param list source list
	 * @param startIndexListForApp 应用填充index
	 * @param startIndexListForGame	游戏填充index
	 * @param insterPostion 追加填充位置
	 * @param mode	填充源头标识
	 */
	public void fillAsync(final List<AppInfo> list,
			final List<Integer> startIndexListForApp,
			final List<Integer> startIndexListForGame,
			final int insterPostion, final int mode) {
		// The app fill runs first, and its returned position becomes the start for the game fill.
		// A -1 from the app fill can only mean a cancel here, and it skips the game fill.
		TaskExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				
				if(fillMode != mode){
					Logger.debug("Cancel async fill operation,fillMode="+fillMode+",local mode="+mode);
					return;
				}
				
				if (startIndexListForApp.size() != 0
						&& startIndexListForGame.size() != 0) {
					int appCount = insterPostion;
					appCount = fillFromNetwork(list, startIndexListForApp, "1",
							appCount,mode);
					if (appCount != -1) {
						fillFromNetwork(list, startIndexListForGame, "0",
								appCount,mode);
					}
				} else if (startIndexListForApp.size() != 0) {
					fillFromNetwork(list, startIndexListForApp, "1",
							insterPostion,mode);
				} else if (startIndexListForGame.size() != 0) {
					fillFromNetwork(list, startIndexListForGame, "0",
							insterPostion,mode);
				}
				// 异步操作完成，刷新主thread
				if(listener != null && fillMode == mode){
					// Reports status 200 with only the filled list. This runs even after a partial
					// fill, though not once the fill mode no longer matches.
					listener.onDataLoaded(200, list);
				}
			}
		});
	}

	/**
	 * 从网络请求数据，完成默认类型应用和游戏的异步填充逻辑
	 * 	
	 * @param list source list
	 * @param indexList	待填充的index列表
	 * @param type	备选库类型，"1" 应用，"0" 游戏
	 * @param insertPos	开始插入位置
	 * @param mode	本次异步填充的标识，与当前标识不一致时取消
	 * @return	填充后的插入位置，index列表为空或取消时返回-1
	 */
	public int fillFromNetwork(List<AppInfo> list, List<Integer> indexList,
			String type, int insertPos,final int mode) {
				
		// An empty index list returns -1, the same value as a cancel.
		if(indexList==null||indexList.size()==0){
			return -1;
		}
		
		int interPos = insertPos;  		//当前填充的索引值
		LinkedList<AppInfo> tmpLinkList = new LinkedList<AppInfo>();
		// startPos is raised before each request, so pages start at 10, 20 and so on up to 100,
		// past the range 0 to 10 that loadWithFilter's store requests used.
		int startPos = 0;
		for (int i = 0; i < 10; i++) 
		{
			
			if(this.fillMode != mode){
				Logger.debug("Cancel local fill operation! mFillMode "+this.fillMode+",mode "+mode);
				return -1;
			}
			
			startPos += 10;
			HotDepotAll depotReqeust = new HotDepotAll(context);
			depotReqeust.setInput(startPos, 10, type).setOutput(
					tmpLinkList);
			// The same tmpLinkList is given to every page request, and size is read before the
			// fill below consumes entries.
			int code = depotReqeust.send();

			// 如果失败，退出当前本次填充
			int size = tmpLinkList.size();
			// A server error or empty page stops paging and returns the position reached, not -1,
			// so earlier fills are kept.
			if (isServerError(code) || size == 0)
				break;

			// 获取到数据， 遍历索引列表
			do {
				int n = indexList.get(0);
				boolean isInArrayOpt = false;
				
				while (tmpLinkList.size() > 0) //	遍历填充
				{
					// 遍历过程中，填充标识已变化则取消本次填充
					if(this.fillMode != mode){
						Logger.debug("Cancel local fill operation,fillMode="+this.fillMode+",local mode="+mode);
						return -1;
					}
					
					AppInfo tmpAppInfo = tmpLinkList.removeFirst();
					if (tmpAppInfo == null) {
						continue;
					}
					Logger.debug("filter async find appName is"
							+ tmpAppInfo.getAppName() + "can fill?");
					if (!AppManager.getInstance(context).isInstalled(
							tmpAppInfo.getPackageName(),
							tmpAppInfo.getVersionName(), true)
							&& !list.contains(tmpAppInfo)) 
					{
						// An index at or before the fill point is inserted at that index, and a
						// later one is placed at the fill point. Either way interPos grows by one,
						// so index 3 with interPos 2 puts the app at 2.
						if (n <= interPos)// 异步填充在中间插入
						{
							Logger.debug("filter>> Async fill " + n
									+ ",totalIndex=" + interPos + ",appName="
									+ tmpAppInfo.getAppName());
							list.add(n, tmpAppInfo);
							interPos++;
						} else {			//异步填充尾部追加
							Logger.debug("filter>> Async fill " + interPos
									+ " but totalIndex=" + interPos
									+ ",append at the last, appName="
									+ tmpAppInfo.getAppName());
							list.add(interPos, tmpAppInfo);
							interPos++;
						}
						// Filled indices are removed from the caller's list, which shrinks as
						// slots fill.
						indexList.remove(0); // 移除当前index
						isInArrayOpt = true;
						break; //退出循环
					}
				}// 内循环

				// 如果没有填充，请求下一页
				if (!isInArrayOpt)
					break;
			} while (indexList.size() > 0); // 完成所有index 循环则跳出

			// 如果填充完成，退出外循环
			if (indexList.size() == 0 || size < 10)
				return interPos;
		}

		return interPos;
	}

	@Override
	protected String getCacheKey(Object... params) {
		return "HOME_SOARGING_BATCH_v31_COUNT_" + pageSize; // 缓存key
	}

	@Override
	public void onPrepare() {
		if(this.listener != null){
			this.listener.onPrepare();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataLoaded(int status, Object... params) {
		// Returns without notifying when there is no listener, no params or a server-error status.
		if(this.listener == null || null == params || isServerError(status)){
			return;
		}
		List<AppInfo> list1 = new ArrayList<AppInfo>();
		List<AppBaseInfo2> list2 = new ArrayList<AppBaseInfo2>();
		List<AppBaseInfo2> list3 = new ArrayList<AppBaseInfo2>();
		LinkedList<AppInfo> list4 = new LinkedList<AppInfo>();
		LinkedList<AppInfo> list5 = new LinkedList<AppInfo>();
		
		if (params.length > 0 && params[0] instanceof HomeSoaringRequest) 
		{
			Object[] output = ((HomeSoaringRequest) params[0]).getOutput();
			if (output != null && output.length > 2) 
			{
				if (output[0] instanceof List<?>) {
					list1.addAll((List<AppInfo>) output[0]);
				}
				if (output[1] instanceof List<?>) {
					list2.addAll((List<AppBaseInfo2>) output[1]);
				}
				if (output[2] instanceof List<?>) {
					list3.addAll((List<AppBaseInfo2>) output[2]);
				}
			}
		}
		
		// params[1] is the game store request and params[2] the soft store request; both are sent
		// only when loadWithFilter filtered.
		if (params.length > 1 && params[1] instanceof HotDepotAll) {
			Object[] output = ((HotDepotAll) params[1]).getOutput();
			if (output != null && output.length > 0
					&& output[0] instanceof List<?>) {
				list4.addAll((List<AppInfo>) output[0]);
			}
		}
		
		if (params.length > 2 && params[2] instanceof HotDepotAll) {
			Object[] output = ((HotDepotAll) params[2]).getOutput();
			if (output != null && output.length > 0
					&& output[0] instanceof List<?>) {
				list5.addAll((List<AppInfo>) output[0]);
			}
		}
		//更新fillMode
		this.fillMode = 1;
		Logger.debug("filter 网络数据回来，刷新列表软件");
		for(AppInfo n:list5){
			Logger.debug("filter 返回的备选库返回应用：-->>" + n.getAppName());
		}
		
		for(AppInfo n:list4){
			Logger.debug("filter 返回备选库返回游戏：-->>" + n.getAppName());
		}
		
		// fillMode was set to 1 just above, so a mode-0 fill still running stops at its next
		// check, and this fill runs with mode 1.
		listener.onDataLoaded(status, filtering?fillLocal(list1,list5,list4,1):list1, list2, list3);
	}

	@Override
	protected boolean isCacheable() {
		return true;
	}
}
