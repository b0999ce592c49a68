/*
 * Runs one post from end to end. A stored photo is picked, styled with filter 4 on
 * ProcessActivity, and passed through the share button to the posting screen. A GPS fix fills in
 * the location name, the 140-character limit on the description is checked, and the post is found
 * on the server with its media id and latitude. Finally the screen sends WeChat requests to a chat
 * and to the timeline, which Fixtures captures.
 */
package com.solrotra.zcam;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.solrotra.zcam.cloud.CloudServer;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.service.GPSService_;
import com.solrotra.zcam.ui.MainActivity;
import com.solrotra.zcam.utils.APPPararms_;
import com.solrotra.zcam.utils.DataSource;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.widget.CustomItem;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ShareToWallActivity posts a styled photo with its description, then shares it to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PostToWallTest {


    @Test
    public void styledPhotoPostedWithLocationShownOnDiscoveryAndSharedToWeChat() throws Exception {
        CloudServer.start();
        Fixtures.signIn("poster");
        String path = PickMediaTest.store(Fixtures.jpeg(30.2741, 120.1551), false);
        // pick grants permissions and plays the picker, returning the ProcessActivity intent for
        // this file.
        Activity process = Host.launch(PickMediaTest.pick(path));
        assertTrue(Host.waitFor(10000, () -> StylePhotoTest.filters(process) == 6));
        StylePhotoTest.style(process, 4);
        process.findViewById(R.id.share).performClick();
        // The media id is read from the shared APPPararms_ item before the posting screen opens,
        // so it can be matched against the posted share below.
        String mediaid = ((CustomItem) APPPararms_.getInstance_(process).get("commentitem")).getMediaid();
        Activity wall = Host.launch(shadowOf(process).getNextStartedActivity());
        assertEquals(ShareProperty.wxUserInfo.getNickname(), ((TextView) wall.findViewById(R.id.idea_username)).getText().toString());
        // The fix is handed straight to GPSService_, so the location name is set without any real
        // location provider.
        GPSService_.getInstance_(wall).onLocationChanged(Fixtures.fix(AMapLocation.LOCATION_SUCCESS, 30.2741, 120.1551, "浙江省杭州市西湖区"));
        assertEquals("浙江省杭州市西湖区", ((TextView) wall.findViewById(R.id.location_name)).getText().toString());

        View send = wall.findViewById(R.id.idea_send);
        EditText content = wall.findViewById(R.id.idea_content);
        // Send stays disabled while the description is empty.
        assertFalse(send.isEnabled());
        // 141 characters is one over the 140 limit, so sending is refused with a toast.
        content.setText(new String(new char[141]).replace('\0', '湖'));
        send.performClick();
        assertEquals("文本超出限制140个字！请做调整", ShadowToast.getTextOfLatestToast());
        // The random part lets this post be told apart from any other post by the same user.
        String description = "sunset " + UUID.randomUUID();
        content.setText(description);
        send.performClick();
        assertTrue(Host.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gotodiscovery) != null));
        // Reads the user's shares through DataSource, starting at 0 and taking 20, and picks the
        // one with this description. get fails the test if it is absent.
        MediaInfo posted = new DataSource(ShareProperty.getUserid(), 0).get(20).stream()
                .filter(m -> description.equals(m.getDescription())).findFirst().get();
        assertEquals(mediaid, posted.getMediaid());
        // A tolerance of 0.001 degrees allows for rounding in storage.
        assertEquals(30.2741, posted.getGeoinfo().getLat(), 0.001);
        ShadowDialog.getLatestDialog().findViewById(R.id.gotodiscovery).performClick();
        Intent main = shadowOf(wall).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The list is taken before the clicks but read after them, so it has to collect requests
        // sent later.
        List<BaseReq> sent = Fixtures.weChatRequests();
        // The share buttons are tapped only after the screen's private mLocalMediaPath is set.
        assertTrue(Host.waitFor(5000, () -> ReflectionHelpers.getField(wall, "mLocalMediaPath") != null));
        wall.findViewById(R.id.mTV_wxchat).performClick();
        wall.findViewById(R.id.mTV_wxcircle).performClick();
        // The first tap targets the chat session and the second targets the timeline, in click
        // order.
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) sent.get(0)).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(1)).scene);
        String image = ((WXImageObject) ((SendMessageToWX.Req) sent.get(1)).message.mediaObject).imagePath;
        // The timeline request must point at an image file that exists on disk.
        assertTrue(new File(image).isFile());
    }
}
