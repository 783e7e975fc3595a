/*
 * Sends usage statistics for the main screen, management, settings, the personal centre, push
 * messages and banner video playback to the server. Each report method builds a protocol object
 * and calls request inside a Runnable on UnimportantTaskExecutor, so callers return at once and
 * never see a result or an error. The integer flags are the values sent with each category key.
 * Groups reuse the same numbers, so a flag has meaning only together with its key.
 */
package com.priravan.market.control;

import android.content.Context;

import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.net.protocol.PostOnlineVideoAnalysisProtocol;

public class OnlineAnalysisManager {
    //autoplay
    public final static int FLAG_AUTOPLAY_AUTO = 0;
    /**
     * Values for reportVideo's autoplay argument.
     */
    public final static int FLAG_AUTOPLAY_HANDLE = 1;


    //play
    public final static int FLAG_PLAY_START= 0;
    /**
     * Values for reportVideo's playstate argument.
     */
    public final static int FLAG_PLAY_END= 1;



    //main
    public final static int FLAG_MAIN_LOGIN = 1;
    /**
     * Flags sent by reportMainFunction under the key BK_MAIN_FUNCTION.
     */
    public final static int FLAG_MAIN_DOWNLOAD = 2;
    public final static int FLAG_MAIN_MANAGE = 3;
    public final static int FLAG_MAIN_POP= 4;
    public final static int FLAG_MAIN_PERSON= 6;


    //管理
    public final static int FLAG_MANAGE_UPDATE = 1;
    /**
     * Flags sent by reportManage under the key BK_MANAGE_GROUP.
     */
    public final static int FLAG_MANAGE_UNINSTALL= 2;
    public final static int FLAG_MANAGE_PAKAGE= 3;
    public final static int FLAG_MANAGE_CLEAN= 4;
    public final static int FLAG_MANAGE_PACKET= 5;
    public final static int FLAG_MANAGE_MARKET= 6;
    public final static int FLAG_MANAGE_SETTING= 7;
    public final static int FLAG_MANAGE_EXIT= 8;



    //设置
    public final static int FLAG_SETTING_INSTALL_ON= 1;
    /**
     * Flags sent by reportSetting under BK_MANAGE_SETTING; each switch has an odd value for on and
     * an even value for off.
     */
    public final static int FLAG_SETTING_INSTALL_OFF= 2;
    public final static int FLAG_SETTING_UPDATE_ON= 3;
    public final static int FLAG_SETTING_UPDATE_OFF= 4;
    public final static int FLAG_SETTING_GAME_ON= 5;
    public final static int FLAG_SETTING_GAME_OFF= 6;

    //积分
    public final static int FLAG_PERSON_MORE_GOLD_DUIBA= 5;
    /**
     * Flags for reportPersonMore under BK_PERSON_CENTER_MORE, together with
     * FLAG_PERSON_MORE_TASK_CENTER below.
     */
    public final static int FLAG_PERSON_MORE_GOLD_NORMAL= 6;

    //任务中心
    public final static int FLAG_PERSON_MORE_TASK_CENTER= 7;




    /**
     * 上报主页
     */
    public static void reportMainFunction(final Context context,final int flag){
        // The request is sent from the executor's thread, so this method returns before anything
        // goes out.
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new PostOnlineAnalysisProtocol(context)
                        .setInput("BK_MAIN_FUNCTION",flag)
                        .request();
            }
        });
    }


    public static void reportManage(final Context context,final int flag){
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new PostOnlineAnalysisProtocol(context)
                        .setInput("BK_MANAGE_GROUP",flag)
                        .request();
            }
        });
    }



    public static void reportSetting(final Context context,final int flag){
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new PostOnlineAnalysisProtocol(context)
                        .setInput("BK_MANAGE_SETTING",flag)
                        .request();
            }
        });
    }


    public static void reportPersonMore(final Context context,final int flag){
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new PostOnlineAnalysisProtocol(context)
                        .setInput("BK_PERSON_CENTER_MORE",flag)
                        .request();
            }
        });
    }



    /**
     * Unlike the other report methods, here the caller supplies the category key.
     */
    public static void reportPush(final Context context, final String type, final int flag){
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new PostOnlineAnalysisProtocol(context)
                        .setInput(type,flag)
                        .request();
            }
        });
    }


    public static void reportVideo(final Context context,final BannerVideoInfo info, final int playstate, final int autoplay){
        // A null info is dropped before any task is queued.
        if(info == null){
            return;
        }

        // The path is read on the calling thread, so the report records the path at the time of
        // the call, not when the task runs.
        final String path = PathAnalysis.getPath();
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PostOnlineVideoAnalysisProtocol protocol = new PostOnlineVideoAnalysisProtocol(context);
                protocol.setPath(path);

                // Extra data is attached only when the banner carries app info.
                if(info != null && info.getmAppInfo() != null){
                    protocol.setExtra(info.getmAppInfo().getExtraInfo());
                }

                // Sends the banner id, video id, package name, play state, style, autoplay flag
                // and app id, in that order.
                protocol.setInput(
                        info.getId(),
                        info.getmVideoId(),
                        info.getmPkgName(),
                        playstate,
                        info.getStyle(),
                        autoplay,
                        info.getmAppId()
                ).request();
            }
        });
    }
}
