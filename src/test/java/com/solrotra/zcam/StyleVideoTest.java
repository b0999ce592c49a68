/*
 * The video counterpart of StylePhotoTest, reusing its helpers. A picked video gets three filters.
 * Before styling, ProcessActivity clips one longer than ten seconds or compresses one beyond the
 * size limit into an MD5-named .mp4 in the files folder, and plays anything else where it lies.
 * Styling uploads the video, polls the artwork's progress, then downloads the result and plays it
 * by URI. The download reports the last 80 to 100% of the progress dialog.
 */
package com.solrotra.zcam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.orhanobut.hawk.Hawk;
import com.solrotra.zcam.cloud.CloudServer;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.ui.ProcessActivity;
import com.solrotra.zcam.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;

import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Random;

import retrofit2.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ProcessActivity styles a video through the service, plays, saves and shares the result. */
@RunWith(RobolectricTestRunner.class)
public class StyleVideoTest {

    /**
     * Runs after each test.
     */
    @After
    public void up() {
        // Resets with false the failure switch that the last test sets with true, so later tests
        // see a working service.
        CloudServer.down(false);
    }

    /** A video (any bytes) in the media store; the device's extractor gives it this size and duration. */
    static String video(int width, int height, long durationUs) throws Exception {
        // Random bytes are enough because ShadowMediaExtractor answers from the track registered
        // for this path, not from the file.
        File file = File.createTempFile("movie", ".mp4", RuntimeEnvironment.getApplication().getCacheDir());
        // 5000 bytes of content.
        byte[] bytes = new byte[5000];
        // Random content.
        new Random().nextBytes(bytes);
        // The file holds only these bytes.
        Files.write(file.toPath(), bytes);
        // Only size and duration matter here.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        // Duration in microseconds.
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        // Registering the track gives the activity its width, height and duration.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[0]);
        // true stores it as a video.
        return PickMediaTest.store(file, true);
    }

    /**
     * Picks the path and waits for the bar.
     */
    static Activity open(String path) {
        // Launched from a pick intent.
        Activity process = Host.launch(PickMediaTest.pick(path));
        // Videos get three filters.
        assertTrue(Host.waitFor(10000, () -> StylePhotoTest.filters(process) == 3));
        return process;
    }

    /** The scaled copy of the video in the files folder. */
    static String copy(String path) {
        // Unlike the photo copy, the video copy is named by the MD5 and ".mp4" only.
        return RuntimeEnvironment.getApplication().getFilesDir() + File.separator + Utils.getFileMD5(path) + ".mp4";
    }

    /**
     * Path the player was given.
     */
    static String shown(Activity process) {
        // getVideoPath is set when the player gets a file path. Results arrive as URIs and are
        // read with getVideoURIString instead.
        return shadowOf((VideoView) process.findViewById(R.id.videoView)).getVideoPath();
    }

    /**
     * Whole-file read.
     */
    static byte[] bytes(String path) throws Exception {
        // Compared byte for byte.
        return Files.readAllBytes(Path.of(path));
    }

    /** Taps share, then chat and moments on the share bar: both get the result's URL and a thumbnail. */
    static void sharedAsVideo(Activity process, String oid) {
        // Recording starts here. Both shares are recorded even though the SDK refuses them.
        List<BaseReq> sent = Fixtures.weChatRequests();
        // Opens the share bar.
        process.findViewById(R.id.share).performClick();
        // The bar tagged "share2".
        View bar = ShareBarTest.shareBar((FragmentActivity) process, "share2");
        // Chat first.
        bar.findViewById(R.id.mRlWechat).performClick();
        // Then moments.
        bar.findViewById(R.id.mRlWeixinCircle).performClick();
        // One request per tap.
        assertEquals(2, sent.size());
        // Checks each request.
        for (int i = 0; i < 2; i++) {
            // Both are messages to WeChat.
            SendMessageToWX.Req share = (SendMessageToWX.Req) sent.get(i);
            // The first tap (chat) goes to WXSceneSession, the second (moments) to
            // WXSceneTimeline.
            assertEquals(i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, share.scene);
            // The URL is the service's video folder plus upload id, mode and ".mp4".
            assertEquals("http://www.styles.example/stylevideos8092/" + oid + ".mp4", ((WXVideoObject) share.message.mediaObject).videoUrl);
            // A thumbnail is attached.
            assertNotNull(share.message.thumbData);
        }
        // Cancelling the sheet keeps later taps from landing on it.
        ShareDetailTest.bottom((FragmentActivity) process).cancel(); // closed, as by the back key
    }

    @Test
    public void longLargeVideoClippedTranscodedStyledPlayedSavedSharedAndReused() throws Exception {
        // The service must be up.
        CloudServer.start();
        // Signed out for the first share.
        Fixtures.signOut();
        // 1280x720 and 15 seconds exceed both limits, so the video is clipped and compressed into
        // the copy.
        String path = video(1280, 720, 15_000_000L);
        // Waits for three filters.
        Activity process = open(path);
        // Name of the copy.
        String copy = copy(path);
        // The copy, not the picked file, is played.
        assertEquals(copy, shown(process));
        // Here the copy's bytes equal the picked file's.
        assertArrayEquals(bytes(path), bytes(copy));

        // Filter 0 makes the "sunny" mode.
        StylePhotoTest.style(process, 0); // 暖阳
        // Player after styling.
        VideoView player = process.findViewById(R.id.videoView);
        // The result is given as a URI.
        String result = shadowOf(player).getVideoURIString();
        // Result name ends in "_sunny.mp4".
        assertTrue(result, result.endsWith("_sunny.mp4"));
        // The result equals the upload.
        assertArrayEquals(bytes(path), bytes(result)); // the stand-in's "styled" video is the upload
        // The dialog's last text is the 100% step, and the dialog is closed once the result plays.
        assertEquals("处理中，已完成100%", PickMediaTest.dialogText());
        // Closed once the result plays.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The upload id is keyed by the copy's MD5, since the copy is what gets uploaded.
        String tagid = Hawk.get(Utils.getFileMD5(copy));
        // One video artwork for that id and mode.
        assertEquals(1, StylePhotoTest.records("videoartworkreport", "imageid=" + tagid, "mode=sunny"));

        // A touch on the player starts playback.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Playing after the touch.
        assertTrue(player.isPlaying());

        // Save writes the result.
        process.findViewById(R.id.save).performClick();
        // Lets the success bar appear.
        Host.idle(200);
        // "已保存" means saved.
        assertEquals("已保存", StylePhotoTest.bar(process, "success"));
        // First scanned path.
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        // Saved as .mp4.
        assertTrue(saved, saved.endsWith(".mp4"));
        // Same bytes as the result.
        assertArrayEquals(bytes(result), bytes(saved));
        // A frame registered for the result lets the share build its thumbnail from the video.
        ShadowMediaMetadataRetriever.addFrame(result, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Share while signed out.
        sharedAsVideo(process, tagid + "sunny");

        // picked again: the download is reused while its length is the one stored, and is saved
        // and shared (signed in too) as the new one was; the photo switch stays hidden
        new File(result).setLastModified(0);
        // lastModified was set to 0 just before. A new download would change it, so 0 afterwards
        // proves the file was reused.
        StylePhotoTest.style(process, 0);
        // Still 0, so no new download.
        assertEquals(0, new File(result).lastModified());
        // The original/result switch is for photos only.
        assertNotEquals(View.VISIBLE, process.findViewById(R.id.switchbtn).getVisibility());
        // Saves the reused result.
        process.findViewById(R.id.save).performClick();
        // Lets the save finish.
        Host.idle(200);
        // The second save adds a second file rather than replacing the first.
        assertEquals(2, ShadowMediaScannerConnection.getSavedPaths().size());
        // Each saved copy is checked.
        for (String copyOfResult : ShadowMediaScannerConnection.getSavedPaths()) {
            // Both hold the result's bytes.
            assertArrayEquals(bytes(result), bytes(copyOfResult));
        }
        // Signed in, the share still goes to WeChat and starts no other activity.
        Fixtures.signIn("director");
        // Same URL as before.
        sharedAsVideo(process, tagid + "sunny");
        // No activity started.
        assertNull(shadowOf(process).getNextStartedActivity());
        // Appending one byte makes the length differ from the stored one, so the next tap
        // downloads again and the file gets back the upload's bytes.
        Files.write(Path.of(result), new byte[1], StandardOpenOption.APPEND);
        // Filter 0 again.
        StylePhotoTest.style(process, 0);
        // Downloaded again, so the file matches the upload again.
        assertArrayEquals(bytes(path), bytes(result));
    }

    @Test
    public void sizeAndDurationLimits() throws Exception {
        // The service must be up.
        CloudServer.start();
        // 640x642 at exactly 10 seconds sits at both limits, so no copy is made.
        String atLimits = video(640, 642, 10_000_000L);
        // Opened at its own path.
        Activity direct = open(atLimits); // played from where it lies; its result is named after the copy
        // Played from its own path.
        assertEquals(atLimits, shown(direct));
        // Styled from the original.
        StylePhotoTest.style(direct, 0);
        // Only the copy's name is used below.
        String copy = copy(atLimits);
        // The copy's name minus the two characters before ".mp4", plus "_sunny.mp4". For example,
        // ".../0123abcd.mp4" gives ".../0123ab_sunny.mp4".
        assertEquals(copy.substring(0, copy.lastIndexOf('.') - 2) + "_sunny.mp4",
                shadowOf((VideoView) direct.findViewById(R.id.videoView)).getVideoURIString());
        // One pixel wider is compressed ("压缩中...").
        String wide = video(641, 642, 10_000_000L);
        // Played from the copy.
        assertEquals(copy(wide), shown(open(wide)));
        // "压缩中..." means compressing.
        assertEquals("压缩中...", PickMediaTest.dialogText());
        // One microsecond longer is clipped ("裁剪中...").
        String longer = video(640, 480, 10_000_001L);
        // Played from the copy.
        assertEquals(copy(longer), shown(open(longer)));
        // "裁剪中..." means clipping.
        assertEquals("裁剪中...", PickMediaTest.dialogText());

        // An empty file with no registered track cannot be read.
        File unknown = File.createTempFile("movie", ".mp4", RuntimeEnvironment.getApplication().getCacheDir());
        // Launched with the empty file.
        Activity refused = Host.launch(PickMediaTest.pick(PickMediaTest.store(unknown, true)));
        // "视频文件解析失败！" means the video file could not be parsed.
        assertTrue(Host.waitFor(5000, () -> "视频文件解析失败！".equals(PickMediaTest.dialogText())));
        // Confirming the error closes the activity.
        PickMediaTest.confirm();
        // The activity is finishing.
        assertTrue(refused.isFinishing());
    }

    @Test
    public void cancelAndFailedArtworkFreeTheBarDownloadProgressBand() throws Exception {
        // The service must be up.
        CloudServer.start();
        // 640x480 for 5 seconds is within both limits and is played in place.
        String path = video(640, 480, 5_000_000L);
        // Waits for three filters.
        Activity process = open(path);
        // The filter bar.
        View bar = process.findViewById(R.id.refimages);
        // A plain click rather than style, because the test cancels midway.
        StylePhotoTest.filter(process, 1).performClick();
        // 45% is a polling step shown while the artwork is made.
        assertTrue(Host.waitFor(10000, () -> "处理中...已完成45%".equals(PickMediaTest.dialogText())));
        // Cancelling the progress dialog stops the wait and frees the bar.
        ShadowDialog.getLatestDialog().cancel();
        // Bar enabled again.
        assertTrue(Host.waitFor(5000, bar::isEnabled));
        // The idle gives any late artwork request time to show up in the records.
        Host.idle(1500);
        // Upload id for the picked file.
        String tagid = Hawk.get(Utils.getFileMD5(path));
        // No artwork request was recorded.
        assertEquals(0, StylePhotoTest.records("videoartworkreport", "imageid=" + tagid));
        // No result, so save stays hidden.
        assertEquals(View.GONE, process.findViewById(R.id.save).getVisibility());
        // The original still plays.
        assertEquals(path, shown(process));

        // an upload id the service no longer knows
        Hawk.put(Utils.getFileMD5(path), "gone");
        // For a video, the same unknown id gives the overload message instead of the photo's
        // processing failure.
        StylePhotoTest.style(process, 2);
        // "服务器过载，请稍后再试。" says the server is overloaded, try again later.
        assertEquals("服务器过载，请稍后再试。", StylePhotoTest.bar(process, "fail"));
        // Bar free after the failure.
        assertTrue(bar.isEnabled());
        // No filter is left marked.
        assertEquals(View.INVISIBLE, StylePhotoTest.mask(process, 2));

        // the download fills 80..100%; a body shorter than its Content-Length fails
        File file = new File(process.getFilesDir(), "download.mp4");
        // writeFile2Disk returns false when the body has fewer bytes than its Content-Length: 2048
        // of 4096 announced here.
        assertFalse(((ProcessActivity) process).writeFile2Disk(Response.success(
                ResponseBody.create(null, 4096, new Buffer().write(new byte[2048]))), file));
        // Lets the dialog update.
        Host.idle(100);
        // 80 + 20 × 2048 / 4096 = 90%.
        assertEquals("处理中，已完成90%", PickMediaTest.dialogText());

        // status calls answered with an error and no body end the polling as a network error
        Activity polled = open(video(640, 480, 5_000_000L));
        // A second activity, started with filter 0.
        StylePhotoTest.filter(polled, 0).performClick();
        // Polling has begun.
        assertTrue(Host.waitFor(10000, () -> "处理中...已完成45%".equals(PickMediaTest.dialogText())));
        // With true, status calls answer with an error and no body.
        CloudServer.down(true);
        // "网络异常，请稍后再试" means a network error, try again later.
        assertTrue(Host.waitFor(10000, () -> "网络异常，请稍后再试".equals(StylePhotoTest.bar(polled, "fail"))));
    }
}
