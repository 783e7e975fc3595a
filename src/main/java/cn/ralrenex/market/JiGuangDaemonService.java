/*
 * An empty DaemonService subclass, which passes the superclass check that JWakeIntenface.init
 * applies.
 */
package cn.ralrenex.market;

import cn.jpush.android.service.DaemonService;

public class JiGuangDaemonService extends DaemonService {

}
