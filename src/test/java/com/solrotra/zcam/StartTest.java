/*
 * Starts the app from its launcher intent with a login saved by an earlier run, once with a valid
 * token and once with an expired token that cannot be refreshed. Data is prepared through
 * AICloudService and Hawk before launch. After launch, awaitRealTime waits for the login restore
 * without moving the main looper's clock. Host.waitFor then follows the started activities to
 * MainActivity. The first test also checks the visit record on CloudServer and the follow-message
 * indicator.
 */
package com.solrotra.zcam;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.solrotra.zcam.cloud.CloudServer;
import com.solrotra.zcam.dto.WXAccessToken;
import com.solrotra.zcam.dto.WXUserInfo;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.ui.MainActivity;
import com.solrotra.zcam.utils.Installation;
import com.solrotra.zcam.utils.ShareProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherRestoresTheSavedLoginAndReachesMainActivityOnDiscovery() throws Exception {
        CloudServer.start();
        // A user signed in at an earlier start; someone has followed them since.
        String code = "start-" + UUID.randomUUID().toString().substring(0, 8);
        // The user for a fresh code, whose code is then stored as the saved openid.
        WXUserInfo saved = AICloudService.getInstance().getWXUserInfo(code);
        Hawk.put("openid", code);
        // A second user signs in only to follow the saved one and signs out again before launch.
        Fixtures.signIn("follower");
        AICloudService.getInstance().follow(ShareProperty.getUserid(), saved.getOpenid());
        Fixtures.signOut();

        Activity[] screen = {Host.launch(Host.launcher())};
        assertTrue(awaitRealTime(5000, () -> ShareProperty.bLogin));
        // After 400 ms of looper time no activity has been started yet; only the wait below moves
        // on to MainActivity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(Host.waitFor(5000, () -> {
            Activity next = Host.follow();
            if (next != null) screen[0] = next;
            return screen[0] instanceof MainActivity;
        }));
        // Main opens on the Discovery tab's title.
        assertEquals("发现", ((TextView) screen[0].findViewById(R.id.txt_title)).getText().toString());
        assertEquals(saved.getOpenid(), ShareProperty.getUserid());
        // The visit is recorded under the installation id, not the restored openid, with
        // usertype=2.
        String visit = "visit userid=" + Installation.id() + "&usertype=2";
        assertTrue(Host.waitFor(3000, () -> {
            try {
                return CloudServer.records().contains(visit);
            } catch (java.io.IOException e) {
                return false;
            }
        }));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The polling service MainActivity asked for finds the follow message.
        Host.follow();
        assertTrue(Host.waitFor(8000, () -> screen[0].findViewById(R.id.custom_radio_button_news).getVisibility() == View.VISIBLE));
    }

    @Test
    public void anExpiredTokenThatCannotBeRefreshedLeavesTheUserSignedOut() throws Exception {
        CloudServer.start();
        Fixtures.signOut();
        // Saved as a sign-in leaves them; the service's token has run out since.
        String code = "expired-" + UUID.randomUUID().toString().substring(0, 8);
        WXUserInfo user = AICloudService.getInstance().getWXUserInfo(code);
        Hawk.put("openid", code);
        Hawk.put("userinfo", user);
        // The saved refresh token is the current valid one, and the service's token is then
        // replaced by one with expires_in 0.
        Hawk.put("refreshtoken", AICloudService.getInstance().getWXAccessToken(code));
        AICloudService.getInstance().setWXAccessToken(new Gson().fromJson("{\"access_token\":\"old\",\"expires_in\":0,"
                + "\"refresh_token\":\"old\",\"openid\":\"" + user.getOpenid() + "\"}", WXAccessToken.class));

        Host.launch(Host.launcher());
        // WeChat's refresh call fails here, as it does offline.
        assertFalse(awaitRealTime(2000, () -> ShareProperty.bLogin));
        assertEquals(Installation.id(), ShareProperty.getUserid());
    }

    /** Waits in real time, running only the main-looper tasks already due: the clock (and the 500 ms) stand still. */
    static boolean awaitRealTime(long ms, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms of wall time. Each pass runs only looper tasks already due, so delayed
        // tasks stay pending while background threads get real time. Returns false once the
        // deadline passes with the condition still false.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }
}
