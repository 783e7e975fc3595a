/*
 * Checks that the market's exported IAIDLService returns a binder from onBind, and that a
 * first-call transaction carrying a game's callback binder reaches the service. The service then
 * answers the callback with a player list and keeps the callback in a static field. The parcel is
 * built by hand, so the test follows the wire layout a game's generated proxy would send.
 */
package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.priravan.battleplatform.IAnzhiBattlePlatformCallback;
import com.priravan.market.app.IAIDLService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.ralrenex.market.testing.MarketTestRunner;

/** A game binds IAIDLService; its binder keeps the game's callback and, with no battle screen listening, answers "all players" with an empty list. */
@RunWith(MarketTestRunner.class)
public class BattlePlatformTest {
    @Test
    public void aidlServiceBindsAndAnswersTheGame() throws Exception {
        // another app may bind it: the manifest exports it
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), IAIDLService.class), 0).exported);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), IAIDLService.class);
        IBinder binder = Robolectric.buildService(IAIDLService.class, bind).create().get().onBind(bind);
        // A one-element array lets the anonymous callback store the list it receives, because a
        // local captured by the inner class must be effectively final.
        final String[] players = {null};
        IAnzhiBattlePlatformCallback game = new IAnzhiBattlePlatformCallback.Stub() {
            @Override
            public void initAllPlayers(String list) {
                players[0] = list;
            }

            @Override
            public void onGameCallback(int what, String gamePackage, String msg) {
            }
        };
        // the call as a game's proxy sends it
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        // The generated stub checks this token against its descriptor before it reads any
        // argument, so a mismatched token makes the call fail.
        data.writeInterfaceToken("com.priravan.battleplatform.IAnzhiBattlePlatformService");
        // The arguments are written in the order the service's stub reads them, with the callback
        // binder last, so changing the order or types shifts every later read.
        data.writeInt(1);
        data.writeString("com.example.game");
        data.writeString("");
        data.writeStrongBinder(game.asBinder());
        // The service is a local Binder, so transact runs onTransact on this thread and the
        // callback has already been called when the next line asserts.
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        assertEquals("[]", players[0]);
        assertSame(game, IAIDLService.getCallback());
    }
}
