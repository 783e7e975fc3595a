package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.priravan.market.app.AnzhiTaskService;
import com.priravan.market.app.DaemonService;
import com.priravan.market.app.MarketReceiver;
import com.priravan.market.app.MarketSyncService;
import com.priravan.market.app.MarketSensitiveReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/** Job 63: the daemon service starts its receivers and services, the task service reschedules itself, the sync account. */
@RunWith(MarketTestRunner.class)
public class KeepAliveTest {
    @Test
    public void daemonStartsReceiversServicesAndTheSyncAccount() throws Exception {
        StandInServer.start();
        AppRunner.openMain();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(DaemonService.class, new Intent(app, DaemonService.class)).create().startCommand(0, 1);
        AppRunner.idle(2000);

        List<Class<?>> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(w.getBroadcastReceiver().getClass());
        }
        assertTrue(receivers.toString(), receivers.contains(MarketReceiver.class) && receivers.contains(MarketSensitiveReceiver.class));
        List<String> services = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(AnzhiTaskService.class.getName())
                && services.contains(HandleService.class.getName()));

        Account[] accounts = AccountManager.get(app).getAccountsByType("cn.ralrenex.market.count");
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], "cn.ralrenex.market.provider"));
        assertTrue(Robolectric.buildService(MarketSyncService.class).create().get().onBind(new Intent()) != null);

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Robolectric.buildService(AnzhiTaskService.class).create().startCommand(0, 1);
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertEquals(AnzhiTaskService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
    }
}
