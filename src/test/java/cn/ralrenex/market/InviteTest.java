package cn.ralrenex.market;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.priravan.market.ui.InviteInstallAnzhiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * Job 42: for a signed-in user the invite screen asks the server for its invite info and shows the QR image, the
 * invite link and the names of the share targets, also when the screen was first opened as a guest.
 */
@RunWith(MarketTestRunner.class)
public class InviteTest {
    @Test
    public void inviteScreenShowsTheServersQrImage() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity guest = AppRunner.start(new Intent(main, InviteInstallAnzhiActivity.class)); // first as a guest
        AppRunner.idle(1000);
        guest.onBackPressed();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000042", "secret42");
        // As the settings screen opens it.
        Activity invite = AppRunner.start(new Intent(login, InviteInstallAnzhiActivity.class));
        AppRunner.idle(3000);
        assertTrue(server.keys().toString(), server.keys().contains("GET_INVITE_INSTALL_INFO"));
        // The QR image is the one at the URL the server gave (the layout's view has none of its own).
        ImageView qr = (ImageView) invite.findViewById(R.id.invite_logo);
        assertTrue(qr.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        String views = AppRunner.dumpViews(invite);
        assertTrue(views, views.contains("#invite_link \"" + invite.getString(R.string.invite_link_site) + "\"")
                && views.contains("#share_text \"" + invite.getString(R.string.name_weixin_friend) + "\""));
    }
}
