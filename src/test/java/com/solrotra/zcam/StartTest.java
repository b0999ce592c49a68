package com.solrotra.zcam;

import android.app.Activity;
import android.widget.TextView;

import com.solrotra.zcam.cloud.CloudServer;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.ui.MainActivity;
import com.solrotra.zcam.utils.Installation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainActivityOnDiscovery() throws Exception {
        CloudServer.start();
        Activity[] screen = {Host.launch(Host.launcher())};
        assertTrue(Host.waitFor(5000, () -> {
            Activity next = Host.follow();
            if (next != null) screen[0] = next;
            return screen[0] instanceof MainActivity;
        }));
        assertEquals("发现", ((TextView) screen[0].findViewById(R.id.txt_title)).getText().toString());
        String visit = "visit userid=" + Installation.id() + "&usertype=2";
        assertTrue(Host.waitFor(3000, () -> {
            try {
                return CloudServer.records().contains(visit);
            } catch (java.io.IOException e) {
                return false;
            }
        }));
    }
}
