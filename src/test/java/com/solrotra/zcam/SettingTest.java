/*
 * Drives the settings screen end to end under Robolectric. A signed-in user with a saved openid
 * reaches settings from the Me tab, cleans the cache and logs out. A second visit after new cached
 * data checks the size label. The steps share static state: ShareProperty's login fields, Hawk's
 * stored openid and files under the app's files directory. Each step checks what the previous one
 * left behind.
 */
package com.solrotra.zcam;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.orhanobut.hawk.Hawk;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.ui.LoginActivity_;
import com.solrotra.zcam.ui.MainActivity;
import com.solrotra.zcam.ui.SettingActivity;
import com.solrotra.zcam.utils.Installation;
import com.solrotra.zcam.utils.ShareProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void settingsShowAndCleanTheCacheKeepingTheInstallationIdAndLogOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Fixtures.signIn("settings");
        Hawk.put("openid", "settings-code");
        String id = Installation.id();
        File styled = new File(app.getFilesDir(), "styled/result.jpg");
        styled.getParentFile().mkdirs();
        // A 1000-byte file under files/styled gives the clean step something to delete and
        // measure.
        Files.write(styled.toPath(), new byte[1000]);

        Activity main = Host.launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tab_me).performClick();
        main.findViewById(R.id.txt_setting).performClick();
        // The click on txt_setting must have started SettingActivity, or this cast throws.
        SettingActivity setting = (SettingActivity) Host.follow();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.logout).getVisibility());

        setting.findViewById(R.id.clean).performClick();
        // The cleanup is given 100 ms to land before the file and the size label are checked.
        Host.idle(100);
        assertFalse(styled.exists());
        assertEquals("", ShareDetailTest.text(setting, R.id.cachesize));
        // The installation id, read before cleaning, must survive it: still 32 lowercase hex
        // characters and still equal to the bytes of the INSTALLATION file.
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(id, new String(Files.readAllBytes(new File(app.getFilesDir(), "INSTALLATION").toPath())));
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

        setting.findViewById(R.id.logout).performClick();
        assertFalse(ShareProperty.bLogin);
        assertNull(ShareProperty.wxUserInfo);
        assertNull(Hawk.get("openid"));
        assertEquals(View.GONE, setting.findViewById(R.id.logout).getVisibility());
        ShadowActivity.IntentForResult login = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(LoginActivity_.class.getName(), login.intent.getComponent().getClassName());
        // Cancelling the login screen hands RESULT_CANCELED back to settings, which then finishes.
        shadowOf(setting).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(setting.isFinishing());

        styled.getParentFile().mkdirs();
        // 3 * 1024 * 1024 = 3145728 bytes, which the label must show as 3.00MB, that is bytes
        // divided by 1024 twice with two decimals.
        Files.write(styled.toPath(), new byte[3 * 1024 * 1024]);
        main.findViewById(R.id.txt_setting).performClick();
        setting = (SettingActivity) Host.follow();
        assertEquals("3.00MB", ShareDetailTest.text(setting, R.id.cachesize));
        // The new settings activity still hides the logout button, so the signed-out state
        // outlived the first screen.
        assertEquals(View.GONE, setting.findViewById(R.id.logout).getVisibility());
    }
}
