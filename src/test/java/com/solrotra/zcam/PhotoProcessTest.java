/*
 * Tests PhotoProcessActivity_ launched with a file path in its intent: it waits for the six
 * filters and the image, applies filter 2, saves the result and shares it through the share sheet.
 * The saved file is read back with ImageIO to check a pixel colour. The content Uri in the share
 * intent is mapped back to a file through MediaRows, and that file is compared byte for byte with
 * the saved one.
 */
package com.solrotra.zcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.solrotra.zcam.cloud.CloudServer;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.ui.PhotoProcessActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PhotoProcessActivity, the older styling screen, started by its intent with a path. */
@RunWith(RobolectricTestRunner.class)
public class PhotoProcessTest {

    @Test
    public void photoStyledSavedAndSharedThroughTheShareSheet() throws Exception {
        CloudServer.start();
        // The fake media store is installed before launch, so the Uri the share sheet carries is
        // one MediaRows can map back to a path.
        PickMediaTest.MediaRows media = PickMediaTest.MediaRows.get();
        Intent intent = PhotoProcessActivity_.intent(RuntimeEnvironment.getApplication()).get()
                .putExtra("path", Fixtures.jpeg(null, null).getPath());
        Activity screen = Host.launch(intent);
        ImageView image = screen.findViewById(R.id.image);
        assertTrue(Host.waitFor(10000, () -> StylePhotoTest.filters(screen) == 6 && image.getDrawable() != null));
        // The first drawable is kept so the wait below can tell when the styled picture has
        // replaced it.
        Drawable original = image.getDrawable();

        StylePhotoTest.filter(screen, 2).performClick(); // 底片
        // The mask is shown while the filter runs and hidden once the styled image and the share
        // bar appear.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mask).getVisibility());
        assertTrue(Host.waitFor(10000, () -> screen.findViewById(R.id.shareBar).getVisibility() == View.VISIBLE
                && image.getDrawable() != original));
        assertEquals(View.GONE, screen.findViewById(R.id.mask).getVisibility());

        screen.findViewById(R.id.save).performClick();
        // The save toast reads "保存到: " followed by the path, so cutting off that prefix leaves the
        // saved file's path.
        String saved = ShadowToast.getTextOfLatestToast().substring("保存到: ".length());
        // (160, 120) is the centre of the 320x240 picture. Inverting blue gives high red and low
        // blue, which is what the next line checks.
        Color middle = new Color(ImageIO.read(new File(saved)).getRGB(160, 120)); // the blue disc, inverted
        assertTrue(middle.getRed() > 200 && middle.getBlue() < 60);

        screen.findViewById(R.id.wechat).performClick();
        Intent sheet = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        assertEquals("分享到 Wechat", sheet.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri's index in media.uris gives the path it stands for, and that file must
        // hold exactly the saved bytes.
        assertArrayEquals(Files.readAllBytes(Path.of(saved)),
                Files.readAllBytes(Path.of(media.paths.get(media.uris.indexOf(shared)))));
    }
}
