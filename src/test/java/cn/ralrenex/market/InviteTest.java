package cn.ralrenex.market;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.priravan.market.ui.InviteInstallAnzhiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * For a signed-in user the invite screen asks the server for its invite info and shows the QR image, the
 * account's invite code and the names of the share targets, also when the screen was first opened as a guest; a share
 * target whose app is not installed offers to install it; the screen's description shows the invite task's rules.
 */
@RunWith(MarketTestRunner.class)
public class InviteTest {
    /** Each test is a new process: the task centre's manager and the preference holders (static singletons) start anew. */
    @org.junit.Before
    public void newProcess() {
        new TaskCentreTest().newProcess();
    }

    @Test
    @org.robolectric.annotation.Config(shadows = cn.ralrenex.market.testing.ShadowDialogArgsActivity.class)
    public void inviteScreenShowsTheServersQrImage() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity guest = AppRunner.start(new Intent(main, InviteInstallAnzhiActivity.class)); // first as a guest
        AppRunner.idle(1000);
        guest.onBackPressed();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000042", "secret42");
        // The account's task list (the task centre), then the invite screen as the settings screen opens it.
        Activity tasks = AppRunner.start(new Intent(login, com.priravan.market.ui.TaskCenterActivity.class));
        AppRunner.idle(3000);
        Activity invite = AppRunner.start(new Intent(tasks, InviteInstallAnzhiActivity.class));
        AppRunner.idle(3000);
        assertTrue(server.keys().toString(), server.keys().contains("GET_INVITE_INSTALL_INFO"));
        // The QR image is the one at the URL the server gave (the layout's view has none of its own).
        ImageView qr = (ImageView) invite.findViewById(R.id.invite_logo);
        assertTrue(qr.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // Shown at a size a phone can scan (it was the image's own 48 px)
        float dp = invite.getResources().getDisplayMetrics().density;
        assertTrue(qr.getWidth() + "x" + qr.getHeight(), qr.getWidth() >= 160 * dp && qr.getHeight() >= 160 * dp);
        // The invite task carries the account's code, shown in place of the link.
        String code = com.priravan.market.control.TaskCenterManager.getInstance(invite).getTaskInfo("T3").getExepand();
        String views = AppRunner.dumpViews(invite);
        assertTrue(views, code.length() > 0 && views.contains("#invite_code \"" + code + "\"")
                && !views.contains("#invite_link")
                && views.contains("#share_text \"" + invite.getString(R.string.name_weixin_friend) + "\""));

        GiftsTest.clickRow(AppRunner.find(invite.getWindow().getDecorView(), invite.getString(R.string.name_weixin_friend)));
        AppRunner.idle(500);
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing() && AppRunner.find(offer.getWindow().getDecorView(), invite.getString(
                R.string.not_installed_, invite.getString(R.string.name_weixin))) != null);
        offer.dismiss();

        ((View) AppRunner.find(invite.getWindow().getDecorView(), invite.getString(R.string.description)).getParent())
                .performClick();
        views = AppRunner.dumpViews(AppRunner.top(invite));
        assertTrue(views, views.contains("\"Share your invite link or code. When a friend installs the market with it,"
                + " you earn 20 points, for up to two friends.\""));
    }
}
