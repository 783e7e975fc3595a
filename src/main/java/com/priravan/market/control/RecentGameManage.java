/*
 * Keeps a singleton cache of recently played games on top of the TableRecentGame database table,
 * and tells registered observers when entries are removed or updated, or when a game-detection
 * pass ends. findAllRecentGameInfo is the central refresh: it reloads every row, drops non-H5
 * games that are no longer installed or lack an installed name, fills the rest from AppManager,
 * and rebuilds the package-name map used by findGameInfoByPkg. Write paths (install, play time, H5
 * games) go to the table first and call that refresh only when a row really changed. As an
 * AppManager package and update observer it sets or clears each game's update flag and deletes
 * uninstalled games, and it can also draw a grid icon for a launcher shortcut from the sorted game
 * list.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.net.protocol.MyGameDistingushBaseProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableRecentGame;
import com.priravan.market.ui.ShortCutActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>播放过的游戏信息管理者，使用单例</p>
 * <p>1.管理最近玩游戏的数据，包括增加、删除、修改这三块游戏数据以及将数据保存数据库</p>
 */
public class RecentGameManage implements AppManager.PackageObserver, AppManager.AppUpdateObserver {
    
    /**
    * 单例
    */
    private static RecentGameManage sInstance;
    
    /**
    * 上下文
    */
    private Context mContext;
    
    /**
    * 最近玩游戏的Observer
    */
    private List<RecentGameObserver> mObservers;
    
    /**
    * 游戏游戏分析完成后的回调Observer
    */
    private List<RecentGameDistinguishObserver> mDistinguishObservers;
    
    /** 最近玩游戏需要更新的游戏列表(key：pkgName value:RecentGameInfo) */
    private Map<String,RecentGameInfo> mGameSetUpdate;
    /** 最近玩游戏需要新增到数据中的游戏列表(key：pkgName value:RecentGameInfo) */
    private Map<String,RecentGameInfo> mGameSetAdd;
    /** 最近玩游戏需要删除掉的游戏列表 */
    private Set<String> mGameSetDel;
    
    /** 最近玩游戏在手机中的游戏数据 */
    private List<RecentGameInfo> mRecentGameDataAll;
    /**
     * Cache keyed by package name, cleared and refilled on each findAllRecentGameInfo call; it
     * holds only entries that passed the install and name checks, plus every H5 entry.
     */
    private Map<String, RecentGameInfo> mGameInfoAll = new HashMap<String, RecentGameInfo>();
    
    /** 最近玩游戏所有游戏名字改变的标识 */
    private boolean isChangeGameCnt = false;
    
    /**
     * Number of installed games findRecentGameDataZero tries to collect before it stops paging.
     */
    private static final int ShORTCUT_COUNT = 11;
    
    /**
     * The context passed on the first getInstance call is kept for the singleton's whole life and
     * is used for every table, preference and package lookup.
     */
    private RecentGameManage(Context context) {
        this.mContext = context;
        mGameSetUpdate = new HashMap<String,RecentGameInfo>();
        mGameSetAdd = new HashMap<String,RecentGameInfo>();
        mRecentGameDataAll = new ArrayList<RecentGameInfo>();
        mObservers = new ArrayList<RecentGameObserver>();
        mDistinguishObservers = new ArrayList<RecentGameDistinguishObserver>();
        mGameSetDel = new HashSet<String>();
    }
    
    /**
    * 获取RecentGameManage的单例
    * 
    * @param context  
    * @return RecentGameManage 
    */
    public synchronized static RecentGameManage getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument; the method
        // lock keeps two threads from creating separate instances.
        if (sInstance == null) {
            sInstance = new RecentGameManage(context);
        }
        return sInstance;
    }
    
    /**
    * 获取游戏新增游戏列表
    * 
    * @return Map<String,RecentGameInfo> 新增游戏列表（key:packageName value:RecentGameInfo）
    */
    public Map<String,RecentGameInfo> getGamePkgAddMap(){
        // The live map is returned, so a caller's changes land directly in the pending-add map
        // read by fillRecentGameData.
        return this.mGameSetAdd;
    }
    
    /**
    * 获取游戏升级列表
    * 
    * @return Map<String,RecentGameInfo> 升级列表（key:packageName value:RecentGameInfo）
    */
    public Map<String,RecentGameInfo> getGamePkgUpdateSet(){
        // The live map is returned; entries put here by addUdtGameSet stay until a caller removes
        // them.
        return this.mGameSetUpdate;
    }
    
    /**
    * 获取游戏删除列表
    * 
    * @return Set<String> 删除游戏里列表(value:packageName)
    */
    public Set<String> getGamePkgDelSet(){
        // The live set filled by addDelGameSet is returned, so the caller sees and can change the
        // same instance.
        return this.mGameSetDel;
    }
    
    /**
    * 游戏名称是否修改
    * @return boolean 游戏名称是否修改
    */
    public boolean isChangeGameCnt() {
        return isChangeGameCnt;
    }
    
    /**
    * 设置游戏名字发生变化
    * 
    * @param isChangeGameCnt 游戏名称是否修改
    */
    public void setChangeGameCnt(boolean isChangeGameCnt) {
        this.isChangeGameCnt = isChangeGameCnt;
    }
    
    /**
    * 注册当前应用需要关注的相关Observer
    */
    public void registerObservers() {
        // Until this runs, onPackageAdded, onPackageRemoved and the update callbacks below are not
        // delivered to this object, so update flags and uninstall removals stay stale.
        AppManager.getInstance(mContext).registerPackageObserver(this);
        AppManager.getInstance(mContext).registerAppUpdateObserver(this);
    }
    
    /**
    * 添加游戏到新增游戏列表中
    * 
    * @param packageName 游戏包名
    * @param gameFromType 游戏来源类型
    */
    public void addGameAddSet(String packageName,int gameFromType){
        if(mGameSetAdd == null){
            mGameSetAdd = new HashMap<String, RecentGameInfo>();
        }
        
        // The name comes from AppManager's installed entry, whose result is used directly, so the
        // package must be known there when this is called.
        RecentGameInfo recentGameInfo = new RecentGameInfo();
        recentGameInfo.setPackageName(packageName);
        AppManager appManager = AppManager.getInstance(mContext);
        recentGameInfo.setAppName(appManager.getInstalledApp(
                packageName).getAppName());
        recentGameInfo.setGameFromType(gameFromType);
        addGameAddSet(recentGameInfo);
    }
    
    /**
    * 添加游戏到新增游戏列表中
    * 
    * @param recentGameInfo 游戏信息
    */
    public void addGameAddSet(RecentGameInfo recentGameInfo){
        if(mGameSetAdd == null){
            mGameSetAdd = new HashMap<String, RecentGameInfo>();
        }
        
        String packageName = recentGameInfo.getPackageName();
        synchronized(mGameSetAdd){
            // The first entry for a package wins; adding package "a" with type 1 and then with
            // type 2 keeps type 1.
            if(!mGameSetAdd.containsKey(packageName)){
                mGameSetAdd.put(packageName, recentGameInfo);
            }
        }
    }
    
    /**
    * 添加游戏到删除列表中
    * 
    * @param packageName 需要删除的游戏包名
    */
    public void addDelGameSet(String packageName){
        if(mGameSetDel == null){
            mGameSetDel = new HashSet<String>();
        }
        
        synchronized(mGameSetDel){
            // A package name is stored at most once.
            if(!mGameSetDel.contains(packageName)){
                mGameSetDel.add(packageName);
            }
        }
    }
    
    /**
    * 添加游戏到更新列表中
    * 
    * @param recentGameInfo 游戏信息
    */
    public void addUdtGameSet(RecentGameInfo recentGameInfo){
        if(mGameSetUpdate == null){
            mGameSetUpdate = new HashMap<String, RecentGameInfo>();
        }
        
        String packageName = recentGameInfo.getPackageName();
        synchronized(mGameSetUpdate){
            // Same first-one-wins rule as the add map: an existing entry for the package is not
            // replaced.
            if(!mGameSetUpdate.containsKey(packageName)){
                mGameSetUpdate.put(packageName, recentGameInfo);
            }
        }
        
    }
    
    /**
    * 填充新增游戏的数据到数据库中
    */
    public void fillRecentGameData(){
        synchronized(mGameSetAdd){
            // Each pending entry is written through addOrUpdateRecentGameData while the map is
            // locked; the map is not cleared here, so a second call writes the same entries again,
            // which that method then sees as existing rows.
            if (mGameSetAdd != null && mGameSetAdd.size() > 0) {
                Set<Map.Entry<String, RecentGameInfo>> gameSet = mGameSetAdd.entrySet();
                synchronized (gameSet) {
                    for (Map.Entry<String, RecentGameInfo> entry : gameSet) {
                        RecentGameInfo recentGameInfo = entry.getValue();
                        addOrUpdateRecentGameData(recentGameInfo);
                    }
                }
            }
        }
        
    }
    
    /**
    * 转义SQL字符串字面量中的单引号
    */
    private static String escapeSqlLiteral(String value) {
        // Doubles each single quote so the value stays inside the quoted SQL literal, e.g. it's
        // becomes it''s; a null value stays null and then appears in the clause as the text null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
    * 更新或新增一条游戏信息到数据库中
    * 
    * @param recentGameInfo 游戏的信息
    */
    public void addOrUpdateRecentGameData(RecentGameInfo recentGameInfo){
        if (recentGameInfo == null) {
            return;
        }

        TableRecentGame tableRecentGame = TableRecentGame.getInstance(mContext);
        RecentGameInfo tmpRecentGameInfo = null;
        String whereClause = "package_name='"
                + escapeSqlLiteral(recentGameInfo.getPackageName()) + "'";
        tmpRecentGameInfo = tableRecentGame.findOne(whereClause);
        // Three outcomes: no row adds the game, a row with a positive last play time is left
        // untouched so its play history is kept, and a row never played is overwritten with the
        // new info.
        if (tmpRecentGameInfo == null) {
            //保存新安装的应用
            tableRecentGame.add(recentGameInfo);
        } else {
            if (tmpRecentGameInfo.getLastPlayTime() > 0) {
                //游戏之前可能被玩过
                return;
            } else {
                //游戏之前有提示过，但还没玩过
                tableRecentGame.set(recentGameInfo, whereClause);
            }
        }
    }
    
    /**
    * 将新安装的游戏提示到用户本地数据库中
    * 
    * @param packageName 游戏包名
    * @param gameFromType 游戏来源类型
    */
    public void addOneInstalledGame(String packageName,int gameFromType) {
        AppManager appManager = AppManager.getInstance(mContext);
        // Only an installed package is recorded; the gift delta in DataPrefBranch is noted before
        // the label lookup, so it is stored even when that lookup later fails.
        if (appManager.isInstalled(packageName)) {
            DataPrefBranch.getInstance(mContext).addGiftGamePkgDelta(packageName);
        } else {
            return;
        }

        String appName;
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai;
        try {
            // Flags 0 asks only for basic application info; the visible label becomes the stored
            // app name, and a package that vanished in the meantime ends the method.
            ai = pm.getApplicationInfo(packageName, 0);
            appName = ai.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
            return;
        }
        RecentGameInfo info = new RecentGameInfo();
        info.setAppName(appName);
        info.setPackageName(packageName);
        info.setGameFromType(gameFromType);

        long result;

        TableRecentGame table = TableRecentGame.getInstance(mContext);
        RecentGameInfo infoTmp = null;
        String whereClause = "package_name='" + escapeSqlLiteral(info.getPackageName())
                + "'";
        infoTmp = table.findOne(whereClause);
        // An existing row, whatever its state, is left as is and counted as no change.
        if (infoTmp == null) {
            //保存新安装的应用
            result = table.add(info);
        } else {
            //重复添加
            result = 0;
        }

        // The cache is rebuilt only when the insert reports a positive result, so a repeated
        // install does not reload the table.
        if (result > 0) {
            //数据更新了
            findAllRecentGameInfo();
        }
    }
    
    /**
    * 通过包名查询RecentGame
    * 
    * @param packageName
    * @return RecentGameInfo RecentGameInfo信息
    */
    public RecentGameInfo findGameInfoByPkg(String packageName){
        // An empty cache triggers a full reload; with no games recorded this reload runs on every
        // call.
        if (mGameInfoAll.size() <= 0) {
            findAllRecentGameInfo();
        }
        RecentGameInfo result = null;
        // Gives null for any package not in the filtered cache, including non-H5 games that are no
        // longer installed.
        if(mGameInfoAll.containsKey(packageName)){
            result = mGameInfoAll.get(packageName);
        }
        return result;
    }
    
    /**
    * 获取上次登录时间之后玩过的游戏的数据
    * 
    * @return List<RecentGameInfo> 上次登录时间之后玩过的游戏
    */
    public List<RecentGameInfo> findRecnetGameData() {
        List<RecentGameInfo> recnetGameInfoList = null;

        // Works on a copy because findAllRecentGameInfo returns its own field list.
        List<RecentGameInfo> recnetGameInfoListTemp = 
                new ArrayList<RecentGameInfo>(findAllRecentGameInfo());
        recnetGameInfoList = new ArrayList<RecentGameInfo>();
        long lastTime = DataPref.getInstance(mContext)
                .getLoginTime();
        for (RecentGameInfo recentGameInfo : recnetGameInfoListTemp) {
            // Strict comparison: a game played exactly at the stored login time is not included.
            if (recentGameInfo.getLastPlayTime() > lastTime) {
                recnetGameInfoList.add(recentGameInfo);
            }
        }
        //从本地获取信息
        AppManager appManager = AppManager.getInstance(mContext);
        InstalledAppInfo tmpInstalledAppInfo = null;
        for(RecentGameInfo recentGameInfo:recnetGameInfoList){
            tmpInstalledAppInfo =  appManager
                    .getInstalledApp(recentGameInfo.getPackageName());
            // Refreshes each kept entry with the current installed-app data from AppManager.
            RecentGameInfo.installedAppInfo2RecentGameInfo(recentGameInfo, tmpInstalledAppInfo);
        }
        return recnetGameInfoList;
    }
    
    /**
    * 按时间分页查询最近游戏，过滤掉未安装的游戏，直到取满ShORTCUT_COUNT个或数据全部取完
    * 
    * @return List<RecentGameInfo> 已经安装的游戏
    */
    public List<RecentGameInfo> findRecentGameDataZero(){
        List<RecentGameInfo> rGameList = new ArrayList<RecentGameInfo>();
        TableRecentGame tableGame = TableRecentGame.getInstance(mContext);
        List<RecentGameInfo> rGameListTmp = null;
        List<RecentGameInfo> rGameListDel = new ArrayList<RecentGameInfo>();
        boolean haveData = true;//游戏有没有全部加载
        int index = 0;
        // Page size used for the offset and the end test: a page with fewer than 20 rows is
        // treated as the last one.
        int limitSize = 20;
        AppManager appManager = AppManager.getInstance(mContext);
        while(haveData){
            // The count is checked only before fetching a page, so the result can pass
            // ShORTCUT_COUNT, e.g. 10 collected games plus a page with 15 installed ones returns
            // 25.
            if (rGameList.size() >= ShORTCUT_COUNT) {//已取满快捷方式需要的数量
                break;
            }
            // The offset grows by limitSize per round: 0, 20, 40 and so on.
            rGameListTmp = tableGame.findRecentGameOrderByTime(index * limitSize);
            if(rGameListTmp != null){
                
                //循环过滤已安装游戏
                if(rGameListTmp.size() < limitSize){
                    haveData = false;//游戏已经加载完毕
                }
                for(RecentGameInfo rGInfo : rGameListTmp){
                    // Games without installed info are collected and removed from the page;
                    // rGameListDel keeps growing across pages, which only widens what removeAll
                    // looks for.
                    if(appManager.getInstalledApp(rGInfo.getPackageName()) == null){
                        rGameListDel.add(rGInfo);
                    }
                }
                
                //表里剔除未安装游戏数据
                rGameListTmp.removeAll(rGameListDel);
                
                //添加已安装游戏数据
                rGameList.addAll(rGameListTmp);
            }else{
                // A null page ends the loop just like a short page.
                haveData = false;
            }
            index++;
        }
        return rGameList;
    }
    
    /**
    * 是否有快捷方式
    * 
    * @param name
    * @return boolean
    */
    public boolean hasShortcut(String name) {
        try {
            Context cxt = mContext;
            // Queries the launcher's shortcut provider for a row whose title equals name.
            String AUTHORITY = MarketApplication.getApplication().getShortCutContentUrl(cxt);
            final Uri CONTENT_URI = Uri.parse(AUTHORITY);
            Cursor c = cxt.getContentResolver().query(CONTENT_URI, new String[] {
                    "title", "iconResource"
            }, "title=?",
                    new String[] {
                        name
                    }, null);
            // The only false answer is an opened cursor with no rows; once a cursor is returned it
            // is closed on every path.
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        return true;
                    }
                } finally {
                    c.close();
                }
            } else {
                // 找不到提供者（如未知的authority）时返回null，同样无法判断，按存在处理
                return true;
            }
        } catch (Exception e) {
            // 查询失败时无法判断，按存在处理，避免误删数据
            LogUtils.e(e);
            return true;
        }

        return false;
    }
     
    /**
    * 获取已经安装好的游戏信息，并且按照游戏的来源类型从小到大排列
    * 
    * @return List<RecentGameInfo> 已经按照排列好的游戏列表
    */
    public List<RecentGameInfo> findAllRecentGameInfosSortByTypeAndTime(){
        // A copy of the cached list, so the removals below do not change mRecentGameDataAll.
        List<RecentGameInfo> rGameList = new ArrayList<RecentGameInfo>(findAllRecentGameInfo());
        List<RecentGameInfo> rGameListTmp = new ArrayList<RecentGameInfo>();
        if(rGameList.size() > 0){
            for(RecentGameInfo rGInfo : rGameList){
                // Only H5 games are checked against the launcher, using their app name as the
                // shortcut title.
                if(rGInfo.isH5()){
                    if(!hasShortcut(rGInfo.getAppName())){
                        rGameListTmp.add(rGInfo);
                    }
                }                
            }
            
            //表里剔除不存在的快捷方式
            rGameList.removeAll(rGameListTmp);
            
            // Each H5 game whose shortcut is gone is deleted from the table and the cache, and
            // observers get one remove notice per deleted game.
            for(RecentGameInfo rGInfoDel : rGameListTmp){
                removeRecentGameData(rGInfoDel.getPackageName(),true);//true:通知观察者
            }
        }
        
        //按照游戏的来源类型从小到大排列
        Collections.sort(rGameList, new Comparator<RecentGameInfo>(){
            @Override
            public int compare(RecentGameInfo arg0, RecentGameInfo arg1) {
                // Ascending by game source type; Collections.sort is stable, so games of the same
                // type keep the order returned by findAllRecentGameInfo.
                return arg0.getGameFromType() - arg1.getGameFromType();
            }
        });
        
        return rGameList;
    }
    
    /**
    * 获取最近玩过的游戏列表，剔除未安装或名称为空的非H5游戏
    * 
    * @return List<RecentGameInfo> 最近游玩的游戏
    */
    public synchronized List<RecentGameInfo> findAllRecentGameInfo(){
        // The method lock runs concurrent refreshes one at a time; each call replaces the list
        // with a fresh table read, and a null read becomes an empty list.
        mRecentGameDataAll = TableRecentGame.getInstance(mContext).findRecentGameAll();
        if (mRecentGameDataAll == null) {
            mRecentGameDataAll = new ArrayList<RecentGameInfo>();
        }
        
        Map<String, RecentGameInfo> igMap = new HashMap<String, RecentGameInfo>();
        
        //从本地验证是否已经安装或者卸载了
        if(mRecentGameDataAll.size() > 0){
            List<RecentGameInfo> list = new ArrayList<RecentGameInfo>();
            
            // Iterates a copy so entries can be collected and removed from the field list
            // afterwards.
            List<RecentGameInfo> recentGameInfoListTemp =  new ArrayList<RecentGameInfo>(mRecentGameDataAll);
                
            AppManager appManager = AppManager.getInstance(mContext);
            InstalledAppInfo tmpInstalledAppInfo = null;
            for (RecentGameInfo recentGameInfo : recentGameInfoListTemp) {
                // H5 games are kept without any install check; non-H5 games need an installed
                // entry with a non-empty name.
                if(!recentGameInfo.isH5()){
                    tmpInstalledAppInfo =  appManager
                            .getInstalledApp(recentGameInfo.getPackageName());
                    
                    if(tmpInstalledAppInfo != null){
                        String subTmp = tmpInstalledAppInfo.getAppName(); 
                        if(TextUtils.isEmpty(subTmp)){
                            //自身数据未写入时不做数据展示
                            list.add(recentGameInfo);
                        }else{
                            // Copies installed-app data into the entry before caching it under its
                            // package name.
                            RecentGameInfo.installedAppInfo2RecentGameInfo(recentGameInfo, tmpInstalledAppInfo);
                            igMap.put(recentGameInfo.getPackageName(), recentGameInfo);
                        }
                    }else{
                        list.add(recentGameInfo);
                    }
                }else{
                    igMap.put(recentGameInfo.getPackageName(), recentGameInfo);
                }
                
            }
            
            //剔除未安装或者名称为空的游戏
            mRecentGameDataAll.removeAll(list);
        }
        
        // The cache is replaced wholesale, so entries dropped above also vanish from
        // findGameInfoByPkg.
        mGameInfoAll.clear();
        mGameInfoAll.putAll(igMap);
        
        // The field list itself is returned, so a caller that changes it alters the shared list;
        // the other methods here copy it first.
        return mRecentGameDataAll;
    }
    
    /**
    * 移除一个游戏
    * 
    * @param pkgName 游戏包名
    * @param isInform 是否通知监听者该游戏被删除了
    */
    public void removeRecentGameData(String pkgName, boolean isInform) {
        if (!TextUtils.isEmpty(pkgName)) {
            // Empty or null package names are ignored.
            int result = TableRecentGame.getInstance(mContext).reomveRecentGame(
                    pkgName);
            if (result > 0) {
                // Cache removal and the notice happen only when a row was deleted and isInform is
                // true; with isInform false the cache keeps the entry until the next full refresh.
                if (isInform) {
                    mGameInfoAll.remove(pkgName);
                    notifyRecentGameRemove();
                }
            }
        }
    }
    
    /**
    * 删除所有之前未安装游戏的信息
    * 
    * @param isInform 是否通知监听者该游戏被删除了
    */
    public void removeAllDelRecentGame(boolean isInform) {
        TableRecentGame table = TableRecentGame.getInstance(mContext);
        List<RecentGameInfo> tmpList = table.findAll();
        if (tmpList == null) {
            return;
        }

        List<RecentGameInfo> listDel = new ArrayList<RecentGameInfo>();
        
        for (RecentGameInfo rgInfo : tmpList) {
            // Deletes non-H5 rows whose package is no longer installed; H5 rows are never removed
            // here.
            if (!AppManager.getInstance(mContext).isInstalled(
                    rgInfo.getPackageName()) && !rgInfo.isH5()) {
                listDel.add(rgInfo);
            }
        }
        int result = 0;
        for (RecentGameInfo recentG : listDel) {
            if (table.reomveRecentGame(
                    recentG.getPackageName()) > 0) {
                result++;
            }
        }
        
        // Observers get a single remove notice however many rows went and none if nothing was
        // deleted; mGameInfoAll is not touched.
        if (result > 0) {
            if (isInform) {
                notifyRecentGameRemove();
            }
        }
    }
    
    /**
    * 更新游戏的用户名
    * 
    * @param packageName 游戏包名
    * @param userName 用户名
    */
    public void updateUserName(String packageName, String userName) {
        TableRecentGame.getInstance(mContext).updateUserName(packageName, userName);
    }
    
    /**
    * 清空所有最近游戏的用户名
    */
    public void updateAllUserName() {
        TableRecentGame table = TableRecentGame.getInstance(mContext);
        // Each row returned by findRecentGameAll gets an empty user name, one update call per row.
        List<RecentGameInfo> tmpList = table.findRecentGameAll();
        if (tmpList == null) {
            return;
        }
        
        for (RecentGameInfo rgInfo : tmpList) {
            updateUserName(rgInfo.getPackageName(), "");
        }
    }
    
    /**
    * 更新游戏的最近游玩时间
    * 
    * @param pkgName 游戏包名
    * @param lastPlayTime 最近播放时间
    */
    public void updatePlaytime(String pkgName, long lastPlayTime) {
        // Stores the play time together with the current user name from DataPref.
        int result = TableRecentGame.getInstance(mContext).updatePlayTime(
                pkgName,
                lastPlayTime, DataPref.getInstance(mContext).getUserName());
        if (result > 0) {
            // Observers are told before the cache reload, so reads of mGameInfoAll inside the
            // callback still see the earlier contents.
            notifyRecentGameUpdate(pkgName);
            findAllRecentGameInfo();
        }
    }

    /**
    * 从本地中获取近期游戏的列表，判断其是否属于游戏
    * 
    * @param request 是否立即在当前线程中立即请求
    */
    public void updateLocalRecentGame(boolean request) {
        //本地安装应用
        AppManager appManager = AppManager.getInstance(mContext);
        List<InstalledAppInfo> installAppInfoList = appManager.getInstalledApp();
        
        //之前玩过游戏列表
        final RecentGameManage rGameManage = RecentGameManage.getInstance(mContext);
        // Installed apps found in this list are taken out of installAppInfoList, so only apps not
        // yet known as recent games go to detection.
        List<RecentGameInfo> _rGList = new ArrayList<RecentGameInfo>(rGameManage.findAllRecentGameInfo());
        List<InstalledAppInfo> tmpInstalledList = new ArrayList<InstalledAppInfo>();
        for (InstalledAppInfo tempInfo : installAppInfoList) {
            if (_rGList.contains(tempInfo)) {
                tmpInstalledList.add(tempInfo);
            }
        }
        //之前玩过游戏列表不用过多的判断，过滤再次玩的游戏
        installAppInfoList.removeAll(tmpInstalledList);
        
        final MyGameDistingushBaseProtocol _baseProtocol = new MyGameDistingushBaseProtocol(mContext);
        // The protocol gets the remaining installed apps and the current analysis path.
        _baseProtocol.setInput(installAppInfoList).setPath(PathAnalysis.getPath());
        // With request true the network call and the observer notice both run on the calling
        // thread; otherwise both are handed to CommonTaskExecutor and this method returns without
        // waiting.
        if (request) {
            _baseProtocol.request();
            // Observers receive the list after the shortcut cleanup and the sort by source type.
            notifyRecentGameDistinguish(rGameManage.findAllRecentGameInfosSortByTypeAndTime());
        } else {
            CommonTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    _baseProtocol.request();
                    notifyRecentGameDistinguish(rGameManage.findAllRecentGameInfosSortByTypeAndTime());
                }
            });
        }
    }
    
    /**
    * 通知"游玩游戏更新"观察者
    * @param pPkgName
    */
    private void notifyRecentGameUpdate(String pPkgName) {
        // Callbacks run while the observer list is locked; a callback that registers or
        // unregisters on the same thread changes the ArrayList during iteration and raises
        // ConcurrentModificationException.
        synchronized (mObservers) {
            for (RecentGameObserver observer : mObservers) {
                observer.onUpdateRecentGame(pPkgName);
            }
        }
    }
    
    /**
    * 通知"游玩游戏删除"观察者
    */
    private void notifyRecentGameRemove() {
        // Same locking rule as the update notice; the callback has no argument, so observers must
        // reload whatever they show.
        synchronized (mObservers) {
            for (RecentGameObserver observer : mObservers) {
                observer.onRemoveRecentGame();
            }
        }
    }
    
    /**
     * 注册游戏游玩Observer
     * @param observer
     */
    public void regsiterRecentGameObserver(RecentGameObserver observer) {
        synchronized (mObservers) {
            // Null and already registered observers are ignored, so each observer is called at
            // most once per notice.
            if (observer != null) {
                if (!mObservers.contains(observer)) {
                    mObservers.add(observer);
                }
            } 
        }
    }
    
    /**
     * 注销游戏游玩Observer
     * @param observer
     */
    public void unregsiterRecentGameObserver(RecentGameObserver observer) {
        synchronized (mObservers) {
            if (observer != null) {              
                // Removing an observer that is not registered has no effect.
                mObservers.remove(observer);
            }
        }
    }
    
    /**
    * 通知游戏分析做后的Observer
    * 
    * @param recentGameInfoList  
    */
    private void notifyRecentGameDistinguish(List<RecentGameInfo> recentGameInfoList){
        // Every distinguish observer gets the same list instance.
        synchronized (mDistinguishObservers) {
            for(RecentGameDistinguishObserver rdistObservers : mDistinguishObservers){
                rdistObservers.onRecentGameDistinguishOver(recentGameInfoList);
            }
        }
    }
    
    /**
     * 注册游戏游戏分析的Observer
     * @param observer
     */
    public void regsiterRecentGameDistinguishObserver(RecentGameDistinguishObserver observer) {
        synchronized (mDistinguishObservers) {
            if (observer != null) {
                // Same null and duplicate rules as the play observers.
                if (!mDistinguishObservers.contains(observer)) {
                    mDistinguishObservers.add(observer);
                }
            } 
        }
    }
    
    /**
     * 注销游戏游戏分析的Observer
     * @param observer
     */
    public void unregsiterRecentGameDistinguishObserver(RecentGameDistinguishObserver observer) {
        synchronized (mDistinguishObservers) {
            if (observer != null) {              
                mDistinguishObservers.remove(observer);
            }
        }
    }
    
    
    /**
     * Receives the sorted game list once a detection pass started by updateLocalRecentGame
     * finishes.
     */
    public interface RecentGameDistinguishObserver {
        /**
        * 游戏分析完成
        * 
        * @param recentGameInfoList 游戏的列表信息（包括游戏对应分类）
        */
        public void onRecentGameDistinguishOver(List<RecentGameInfo> recentGameInfoList);
    }
    
    /**
     * Play-data callbacks; within this class only the remove and update notices are sent.
     */
    public interface RecentGameObserver{
        
        /**
        * 当游戏游玩数据增加时的回调方法
        */
        public void onAddRecentGame();
        
        /**
        * 当游戏游玩数据删除时的回调方法
        */
        public void onRemoveRecentGame();
        
        /**
        * 当游戏游玩数据更新时的回调方法
        */
        public void onUpdateRecentGame(String rName);
    }

    /**
     * 应用安装的回调
     */
    @Override
    public void onPackageAdded(PackageInfo pkgInfo, boolean isReplace) {
        // A replace install means the game was updated, so its update flag is cleared; a fresh
        // install changes nothing here.
        if (isReplace) {
            // 更新成功，清除RecentGameInfo表中的更新标识
            TableRecentGame table = TableRecentGame.getInstance(mContext);
            table.updateIsUpdate(pkgInfo.packageName, false);
        }
    }
    
    /**
     * 应用卸载的回调
     */
    @Override
    public void onPackageRemoved(String packageName, boolean isReplace) {
        // Only a real uninstall deletes the row; the cache and observers are left unchanged until
        // the next refresh.
        if (!isReplace) {
            // 应用被卸载，从RecentGameInfo表中删除该游戏
            TableRecentGame table = TableRecentGame.getInstance(mContext);
            table.reomveRecentGame(packageName);
        }
    }

    /**
     * 应用更新检查完成的回调
     */
    @Override
    public void onAppUpdateChecked(int availableNum, int newNum, String errMsg,
            boolean isUserInvoked) {
        // The list is refreshed first because changeRecentGameUpdate reads mRecentGameDataAll.
        findAllRecentGameInfo();
        changeRecentGameUpdate();
    }

    /**
     * 应用更新提示数量变化的回调
     */
    @Override
    public void onInformingUpdateCountChanged(int count) {
        // Same refresh-then-flag order as onAppUpdateChecked.
        findAllRecentGameInfo();
        changeRecentGameUpdate();
    }
    
    /** 
     * 改变最近玩游戏中的是否可更新的标识
     */
    private void changeRecentGameUpdate() {
        List<String> listHasUpdate = new ArrayList<String>();
        List<String> listUnUpdate = new ArrayList<String>();
        AppManager appManager = AppManager.getInstance(mContext);
        List<AppUpdateInfo> listUpdate = appManager.getNonInstalledUpdates(false);
        // Packages in this set never get a true update flag, even when an update exists.
        Set<String> pkgSets = appManager.getNoUpdatePromptPackageNames();
        List<RecentGameInfo> copyList = new ArrayList<RecentGameInfo>(mRecentGameDataAll);
        // For each recent game the first update entry with the same package decides: an update
        // that is not muted gives true, anything else false; games with no entry keep their stored
        // flag.
        for(RecentGameInfo rInfo : copyList){
            for(AppUpdateInfo info : listUpdate){
                if(info.getPackageName().equals(rInfo.getPackageName())){//更新包名相同才改标识
                    if(appManager.hasUpdate(info.getPackageNameAndVersionCode())
                            && !pkgSets.contains(rInfo.getPackageName())) {
                        listHasUpdate.add(rInfo.getPackageName());
                    } else {
                        listUnUpdate.add(rInfo.getPackageName());
                    }
                    break;
                }
            }
        }
        
        // Both lists are logged before the flags are written.
        LogUtils.e(listHasUpdate.toString());
        for (String pkgName : listHasUpdate) {
            //有更新
            TableRecentGame.getInstance(mContext).updateIsUpdate(pkgName, true);
        }
        
        LogUtils.e(listUnUpdate.toString());
        for (String pkgName : listUnUpdate) {
            //无更新
            TableRecentGame.getInstance(mContext).updateIsUpdate(pkgName, false);
        }
    }
    
    /**
     * 创建桌面快捷方式(创建完桌面快捷方式后返回null，否则返回图标bitmap，调用者需要判断)
     * @param onlyBitmap	为true时只返回图标，不创建桌面快捷方式
     * @return Bitmap
     */
    public Bitmap creatShortCutMyGame(boolean onlyBitmap) {
        // Icons are drawn in the order of the sorted list, so lower source types fill the first
        // slots.
        List<RecentGameInfo> recentGameInfoList = 
                findAllRecentGameInfosSortByTypeAndTime();
        PackageManager pm = mContext.getPackageManager();
        // Without resources nothing is drawn and null is returned.
        if (mContext.getResources() == null) {
            return null;
        }
        float density = mContext.getResources().getDisplayMetrics().density;
        // Icon side is 48 density-independent pixels with 2 dp margins; at density 2 that is 96
        // and 4 pixels.
        int mLauncherIconSize = (int) (48 * density);
        int mMargin = (int) (density * 2);
        Bitmap bitmap = Bitmap.createBitmap(mLauncherIconSize, mLauncherIconSize,
                Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setAntiAlias(true);// 设置画笔无锯齿
        paint.setColor(Color.BLACK); // 设置画笔颜色
        // Alpha 170 of 255 gives a partly see-through black rounded background with a 6 dp corner
        // radius.
        paint.setAlpha(170); // 0-255 (透明)
        android.graphics.RectF rectF = new android.graphics.RectF(0, 0, mLauncherIconSize, mLauncherIconSize);
        float roundCircle = (int) (6 * density);
        canvas.drawRoundRect(rectF, roundCircle, roundCircle, paint);

        int count = recentGameInfoList.size();
        int lineCount;
        int singleSize;
        // Under five games use a 2 by 2 grid, otherwise 3 by 3; at density 2 the cell is
        // (96-16)/2=40 or (96-20)/3=25 pixels.
        if (count < 5) { //按照不同数量计算小图片的尺寸
            lineCount = 2;
            singleSize = (mLauncherIconSize - 4 * mMargin) / lineCount;
        } else {
            lineCount = 3;
            singleSize = (mLauncherIconSize - 5 * mMargin) / lineCount;
        }

        if (count > 0) {
            int line = 1; // 当前处于第几行
            // i starts at 1 and stops at lineCount squared, so at most 4 or 9 icons are drawn and
            // later games are left out.
            for (int i = 1; i <= count && i <= lineCount * lineCount; i++) {
                RecentGameInfo recentGameInfo = recentGameInfoList.get(i - 1);
                if (recentGameInfo == null) {
                    continue;
                }
                Bitmap b;
                try {
                    // An icon that is not a BitmapDrawable, or whose package is gone, throws and
                    // is skipped.
                    b = Bitmap.createScaledBitmap(((BitmapDrawable) pm.getApplicationIcon(
                            recentGameInfo.getPackageName())).getBitmap(),
                            singleSize, singleSize, false);
                } catch (Exception e) {
                    // A skipped icon still advances the row when it held a row's last slot, so
                    // later icons keep their grid places and the skipped slot stays empty.
                    if (i % lineCount == 0) {
                        line++;
                    }
                    continue; // 不绘制图标，继续下一层循环
                }
                // page is the 1-based column, except that the last column gives 0 because i is
                // then a multiple of lineCount.
                int page = i % lineCount; // 当前处于本行的第几个

                if (line == 1) {
                    if (page == 1) { // 第一行第一个
                        // The first cell sits at margin plus 4 pixels on both axes, e.g. (8, 8) at
                        // density 2.
                        canvas.drawBitmap(b, mMargin + 4, mMargin + 4, null);
                    } else {
                        // x is 4 plus one margin per column and the widths of the cells to its
                        // left; in a 2 by 2 grid at density 2, i=2 gives page 0 and x = 4 + 4*2 +
                        // 40*1 = 52.
                        canvas.drawBitmap(
                                b,
                                4
                                        + mMargin
                                        * (page == 0 ? (lineCount == 3 ? 3 : 2) : page)
                                        + b.getWidth()
                                        * (page == 0 ? lineCount - 1 : page - 1),
                                mMargin + 4, null);
                    }
                } else {
                    if (page == 1) {
                        // y adds one margin and one cell height per earlier row; at density 2 in a
                        // 2 by 2 grid, row 2 starts at 4 + 4 + 4 + 40 = 52.
                        canvas.drawBitmap(b, mMargin + 4, mMargin + 4 + mMargin
                                * (line - 1)
                                + (line - 1) * b.getHeight(), null);
                    } else {
                        canvas.drawBitmap(b, 4
                                + mMargin
                                * (page == 0 ? (lineCount == 3 ? 3 : 2) : page)
                                + b.getWidth()
                                * (page == 0 ? lineCount - 1 : page - 1), mMargin + 4
                                + mMargin * (line - 1)
                                + (line - 1)
                                * b.getHeight(), null);
                    }
                }

                // The last column of a row moves drawing to the next row.
                if (page == 0) {
                    line++;
                }
            }
        } else {
            Bitmap homeSrcBitmap;
            Bitmap homeBitmap;
            try {
                // With no games, the app's own recommend icon fills one cell-sized spot in the
                // top-left; if that fails, the background alone is returned and no shortcut is
                // created.
                homeSrcBitmap = ((BitmapDrawable) mContext.getResources()
                        .getDrawable(R.drawable.ic_recommend_normal)).getBitmap();
                homeBitmap = Bitmap.createScaledBitmap(
                        homeSrcBitmap.copy(homeSrcBitmap.getConfig(), true), singleSize, singleSize, false);
                canvas.drawBitmap(homeBitmap, 4 + mMargin, 4 + mMargin, null);
            } catch (Exception e2) {
                return bitmap;
            }

        }
        
        // Returning here skips the broadcast and the DataPref record.
        if (onlyBitmap) {
            // 只返回图标给调用者
            return bitmap;
        }

        // Launcher install-shortcut broadcast; the duplicate extra set to false asks the launcher
        // not to add a second shortcut with the same name.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        // Tapping the shortcut opens ShortCutActivity.
        startIntent.setClass(mContext, ShortCutActivity.class);

        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(
                Intent.EXTRA_SHORTCUT_NAME,
                mContext.getString(R.string.my_game)); 
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                startIntent);
        // After the broadcast the current version code is saved as the marker that the shortcut
        // exists; null tells the caller a shortcut was requested.
        mContext.sendBroadcast(shortcut);
        // 记录快捷方式已存在
        DataPref.getInstance(mContext).setShortCutMyGameExist(
                MarketApplication.getVersionCode());

        return null;
    }
    
    public void addH5RecentGameToDB(final String packageName, final long lastPlayTime
            , final String launchInfoStr, final String iconUrl) {
        RecentGameInfo recentInfo = new RecentGameInfo();
        recentInfo.setPackageName(packageName);
        // The package name doubles as the display name, and source type 1 and the H5 flag mark the
        // entry; H5 entries skip the install checks in findAllRecentGameInfo.
        recentInfo.setAppName(packageName);
        recentInfo.setLastPlayTime(lastPlayTime);
        recentInfo.setIsUpdate(false);
        recentInfo.setGameFromType(1);
        recentInfo.setIsH5(true);
        recentInfo.setIconUrl(iconUrl);
        recentInfo.setLaunchInfoStr(launchInfoStr);
        long result;
        TableRecentGame table = TableRecentGame.getInstance(mContext);
        RecentGameInfo infoTmp = null;
        // The lookup matches only H5 rows, so a non-H5 row with the same package name does not
        // count as a duplicate here.
        String whereClause = "game_ish5=1 and package_name='" + escapeSqlLiteral(packageName)
                + "'";
        infoTmp = table.findOne(whereClause);
        // An existing H5 row is not updated, so its stored play time, icon and launch info stay as
        // they were.
        if (infoTmp == null) {
            //保存H5游戏
            result = table.add(recentInfo);
        } else {
            //重复添加
            result = 0;
        }

        // The cache is rebuilt only after a successful insert.
        if (result > 0) {
            //数据更新了
            findAllRecentGameInfo();
        }
    }
}
