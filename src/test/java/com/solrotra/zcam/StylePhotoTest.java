/*
 * Drives ProcessActivity under Robolectric against the local cloud service. A stored JPEG is
 * picked, and the activity scales a copy into its files folder and fills the filter bar. Each tap
 * on a filter uploads that copy once per MD5, with the upload id remembered in Hawk, and asks for
 * an artwork whose result file is cached under the MD5 plus "_" plus mode. The static helpers read
 * the screen (filter count, selection mask, message bars, image size) and the service's request
 * records, and StyleVideoTest reuses them. Each test starts the service itself.
 */
package com.solrotra.zcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.orhanobut.hawk.Hawk;
import com.solrotra.zcam.cloud.CloudServer;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.service.GPSService_;
import com.solrotra.zcam.utils.Utils;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** ProcessActivity styles a photo through the service, shows, saves and shares the result. */
@RunWith(RobolectricTestRunner.class)
public class StylePhotoTest {

    /** The device's face detector finding one face. */
    @Implements(FaceDetector.class)
    public static class FaceFound {
        /**
         * Robolectric runs this in place of the device detector for every bitmap. With it the bar
         * holds four filters rather than the six of a photo without a face, as the two tests
         * check.
         */
        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            // One face, whatever the bitmap holds.
            return 1;
        }
    }

    /**
     * Returns zero until the adapter is set, so waitFor can poll this before the activity has
     * filled the bar.
     */
    static int filters(Activity process) {
        // The bar's id is refimages.
        HListView bar = process.findViewById(R.id.refimages);
        // Reads the count from the adapter rather than from child views, so off-screen filters
        // count too.
        return bar.getAdapter() == null ? 0 : bar.getAdapter().getCount();
    }

    /**
     * The first child of the HListView is taken as the row that holds the filter views. Only
     * filters already laid out can be reached this way.
     */
    static View filter(Activity process, int position) {
        // Same bar as in filters.
        HListView bar = process.findViewById(R.id.refimages);
        // Position counts from the left within that row.
        return ((ViewGroup) bar.getChildAt(0)).getChildAt(position);
    }

    /**
     * VISIBLE marks the selected filter. A failed or superseded style leaves it INVISIBLE.
     */
    static int mask(Activity process, int position) {
        // The mask is a child of the filter view.
        return filter(process, position).findViewById(R.id.selected_mask).getVisibility();
    }

    /** Taps a filter and waits until the result is shown (save comes back) or the bar is freed. */
    static void style(Activity process, int position) {
        // Looked up before the click so the wait can see save come back.
        View save = process.findViewById(R.id.save);
        // Either outcome below ends the wait, so callers must check which one happened.
        filter(process, position).performClick();
        // 20 seconds covers upload plus artwork against the local service.
        assertTrue(Host.waitFor(20000, () -> save.getVisibility() == View.VISIBLE
                || bar(process, "fail") != null));
    }

    /** The text of the bottom bar with that tag, "" for one without text, null when none shows. */
    static String bar(Activity activity, String tag) {
        // Bars are DialogFragments added under a tag such as "success", "fail" or "share2". One
        // that is added but has no view yet counts as not shown.
        DialogFragment bar = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // Not added, or added without a view yet.
        if (bar == null || bar.getView() == null) return null;
        // Only bars with a messagebar_content view have text.
        TextView text = bar.getView().findViewById(R.id.messagebar_content);
        // The share bar has no such view, so it gives "".
        return text == null ? "" : text.getText().toString();
    }

    /** How many of the service's records have all these parts. */
    static long records(String... parts) throws IOException {
        // Each record is one line, and it matches only when it contains every part. For example,
        // ("artworkreport", "imageid=x", "mode=poster") counts the poster artworks for upload x.
        return CloudServer.records().stream().filter(line -> Arrays.stream(parts).allMatch(line::contains)).count();
    }


    /** The scaled copy of the photo in the files folder. */
    static File copy(Activity process, String path) {
        // The name joins the MD5 of the picked file with its file name, so two photos with the
        // same name get different copies.
        return new File(process.getFilesDir(), Utils.getFileMD5(path) + "_" + new File(path).getName());
    }

    /** The size of what the image view shows. */
    static String size(ImageView view) {
        // Null while nothing is shown, so waitFor keeps polling.
        Drawable shown = view.getDrawable();
        // Intrinsic size, e.g. "320x240" for the JPEG as drawn and "240x320" once it is shown
        // turned.
        return shown == null ? null : shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight();
    }

    @Test
    public void photoStyledSwitchedReusedSavedAndShared() throws Exception {
        // The service must be up before the first upload.
        CloudServer.start();
        // Signed out, so styling, saving and sharing all run without a user.
        Fixtures.signOut();
        // Carries GPS tags, which the copy must keep.
        File photo = Fixtures.jpeg(31.2304, 121.4737);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF orientation 6 is a quarter turn, which is why the view is expected to show 240x320.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // false stores it as a photo; StyleVideoTest passes true for videos.
        String path = PickMediaTest.store(photo, false);
        Activity process = Host.launch(PickMediaTest.pick(path));
        // Six filters when no face is found.
        assertTrue(Host.waitFor(10000, () -> filters(process) == 6));
        // Scaled copy under MD5 plus name.
        File copy = copy(process, path);
        ExifInterface copied = new ExifInterface(copy.getPath());
        // The scaled copy keeps the original's orientation and GPS tags.
        assertEquals("6", copied.getAttribute(ExifInterface.TAG_ORIENTATION));
        assertEquals(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE), copied.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("E", copied.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        // imageView shows both the copy and the result.
        ImageView image = process.findViewById(R.id.imageView);

        // the copy is shown turned by its orientation; the result comes back without it
        assertTrue(Host.waitFor(5000, () -> "240x320".equals(size(image))));
        // Filter 2 makes the "negative" artwork, as the records and the Hawk key below show.
        style(process, 2);
        // Appears once a result is shown.
        Button switchbtn = process.findViewById(R.id.switchbtn);
        // The result is shown first, so the switch offers the original ("原图"). The result comes
        // back as 320x240 because it carries no orientation.
        assertEquals("原图", switchbtn.getText().toString());
        // No turn on the result.
        assertEquals("320x240", size(image));
        // Filter 2 is marked as selected.
        assertEquals(View.VISIBLE, mask(process, 2));
        // Each tap toggles between the turned original and the result, and the label flips with
        // it.
        switchbtn.performClick();
        // The original is shown turned again.
        assertTrue(Host.waitFor(5000, () -> "240x320".equals(size(image))));
        // The label now offers the result ("效果图").
        assertEquals("效果图", switchbtn.getText().toString());
        // Back to the result.
        switchbtn.performClick();
        // Result size again.
        assertTrue(Host.waitFor(5000, () -> "320x240".equals(size(image))));

        // Filter 3 makes the poster artwork.
        style(process, 3); // uploaded once, a second artwork
        // Filter 2 again, from its cached result.
        style(process, 2); // the cached result again, no artwork asked
        // The copy's MD5 is the Hawk key of its upload id.
        String md5 = Utils.getFileMD5(copy.getPath());
        // Upload id saved for this MD5.
        String tagid = Hawk.get(md5);
        // One upload and one artwork per mode, although filter 2 was tapped twice.
        assertEquals(1, records("uploadimagereport", "mediaid=" + tagid));
        // Only one negative artwork.
        assertEquals(1, records("artworkreport", "imageid=" + tagid, "mode=negative"));
        // Only one poster artwork.
        assertEquals(1, records("artworkreport", "imageid=" + tagid, "mode=poster"));
        // Selecting filter 2 again moved the mask off filter 3.
        assertEquals(View.INVISIBLE, mask(process, 3));

        // Saving writes the cached negative result, byte for byte, into the public Pictures folder
        // and passes it to the media scanner.
        process.findViewById(R.id.save).performClick();
        // Lets the success bar appear.
        Host.idle(200);
        // "已保存" means saved.
        assertEquals("已保存", bar(process, "success"));
        // The first path handed to the media scanner.
        Path saved = Path.of(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // Saved under the public Pictures folder.
        assertTrue(saved.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toPath()));
        // Same bytes as the cached negative result.
        assertArrayEquals(Files.readAllBytes(Path.of((String) Hawk.get(md5 + "_negative"))), Files.readAllBytes(saved));

        // The share bar appears under "share2" even when signed out.
        process.findViewById(R.id.share).performClick();
        // Lets the share bar appear.
        Host.idle(200);
        // Only its presence is checked.
        assertNotNull(bar(process, "share2"));

        // another photo under the same file name gets a copy of its own
        File folder = new File(photo.getParentFile(), "other");
        // A sibling folder gives the same file name with different content. Without GPS or
        // orientation it shows 320x240.
        folder.mkdir();
        // Same name, other folder.
        File other = new File(folder, photo.getName());
        // Plain JPEG, no EXIF tags.
        Files.copy(Fixtures.jpeg(null, null).toPath(), other.toPath());
        // Picked from the media store like the first photo.
        ImageView shown = Host.launch(PickMediaTest.pick(PickMediaTest.store(other, false))).findViewById(R.id.imageView);
        // Unturned, so 320x240.
        assertTrue(Host.waitFor(5000, () -> "320x240".equals(size(shown))));
    }

    @Test
    @Config(shadows = FaceFound.class)
    public void fixTakenWithoutGpsFaceKeepsPersonTemplatesFailedArtworkFreesTheBar() throws Exception {
        // The service must be up before the upload.
        CloudServer.start();
        // A plain JPEG with no GPS tags.
        String path = PickMediaTest.store(Fixtures.jpeg(null, null), false);
        // Intent for the pick.
        Intent intent = PickMediaTest.pick(path);
        // the fix comes in before the scaling starts
        Activity[] launched = new Activity[1];
        // The one-element array lets the lambda hand the launched activity back out.
        FeedsTest.holdBackground(() -> {
            // Launched inside the held block.
            launched[0] = Host.launch(intent);
            // The location goes straight to GPSService's listener with LOCATION_SUCCESS. Its
            // coordinates then land in the copy's EXIF, since the JPEG has none.
            GPSService_.getInstance_(launched[0]).onLocationChanged(Fixtures.fix(AMapLocation.LOCATION_SUCCESS, -33.8688, 151.2093, "Bennelong Point, Sydney"));
        });
        // The activity from the block.
        Activity process = launched[0];

        // Four filters, because the FaceFound shadow reports a face.
        assertTrue(Host.waitFor(10000, () -> filters(process) == 4));
        // Scaled copy of this photo.
        File copy = copy(process, path);
        // EXIF of the copy.
        ExifInterface exif = new ExifInterface(copy.getPath());
        // Whole seconds with the fraction dropped: 0.8688 degrees is 52.128 minutes, and 0.128
        // minutes is 7.68 seconds, written as 7/1.
        assertEquals("33/1,52/1,7/1", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        // Negative latitude gives S.
        assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        // 0.2093 degrees is 12.558 minutes, and 0.558 minutes is 33.48 seconds, written as 33/1.
        assertEquals("151/1,12/1,33/1", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        // Positive longitude gives E.
        assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));

        // an upload id the service no longer knows: the artwork fails
        Hawk.put(Utils.getFileMD5(copy.getPath()), "gone");
        // The upload id is read from Hawk by the copy's MD5, so this tap skips the upload and the
        // artwork request carries "gone".
        style(process, 1);
        // "图片处理失败" means image processing failed.
        assertEquals("图片处理失败", bar(process, "fail"));
        // After the failure the filter bar is enabled again.
        assertTrue(process.findViewById(R.id.refimages).isEnabled());
        // No filter is left marked.
        assertEquals(View.INVISIBLE, mask(process, 1));
    }
}
