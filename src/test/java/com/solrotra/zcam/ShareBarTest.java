/*
 * Checks that both share entry points hand WeChat an image-share request. One is the share button
 * of the first item in the Concern feed; the other is the repost button of the detail screen
 * opened from that item. One user posts, and a second, signed-in viewer follows them so the post
 * shows in that feed. The requests land in the list that Fixtures.weChatRequests returns and are
 * read in the order the clicks made them.
 */
package com.solrotra.zcam;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.ui.ConcernFragment;
import com.solrotra.zcam.ui.DetailActivity;
import com.solrotra.zcam.ui.MainActivity;
import com.solrotra.zcam.utils.ShareProperty;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareBarTest {

    @Test
    public void theShareBarOfAFeedAndOfADetailSharesToAWeChatChatOrMoments() throws Exception {
        Fixtures.signIn("sharer");
        MediaInfo shared = Fixtures.post(Fixtures.jpeg(null, null), "shared " + UUID.randomUUID());
        Fixtures.signIn("viewer");
        // The viewer follows the sharer so that share appears in the Concern tab.
        AICloudService.getInstance().follow(ShareProperty.getUserid(), shared.getUserinfo().getUserid());
        MainActivity main = FeedsTest.main();
        // The list is taken before any click and read only after the clicks, so it has to grow as
        // requests go out.
        List<BaseReq> sent = Fixtures.weChatRequests();
        main.findViewById(R.id.tab_concern).performClick();
        RecyclerView list = FeedsTest.page(main, ConcernFragment.class).findViewById(R.id.recyclerView);
        // The tab's onResume and its visibility each reload the list: let both land.
        assertTrue(Host.waitFor(5000, () -> list.findViewHolderForAdapterPosition(0) != null));
        Host.idle(1000);
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(shared.getDescription(), ((TextView) item.findViewById(R.id.item_description)).getText().toString());

        item.findViewById(R.id.item_share).performClick();
        View bar = shareBar(main, "share2");
        // The feed's share bar hides the photo-wall row, leaving chat and Moments.
        assertEquals(View.GONE, bar.findViewById(R.id.mRlPhotoWall).getVisibility());
        bar.findViewById(R.id.mRlWechat).performClick();
        bar.findViewById(R.id.mRlWeixinCircle).performClick();
        // Exactly two requests: chat first with the session scene, then Moments with the timeline
        // scene.
        assertEquals(2, sent.size());
        assertImageShare(sent.get(0), SendMessageToWX.Req.WXSceneSession);
        assertImageShare(sent.get(1), SendMessageToWX.Req.WXSceneTimeline);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_img).performClick();
        DetailActivity detail = (DetailActivity) Host.follow();
        detail.findViewById(R.id.bottombar_repost).performClick();
        // The detail screen's bar uses the same share2 tag, and its request is the third in the
        // list.
        shareBar(detail, "share2").findViewById(R.id.mRlWechat).performClick();
        assertImageShare(sent.get(2), SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Waits up to 5 s for a fragment with the tag, idles 100 ms so its view is built, then returns
     * that view; the test fails if the fragment never appears.
     */
    static View shareBar(FragmentActivity activity, String tag) {
        assertTrue(Host.waitFor(5000, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null));
        Host.idle(100);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * A request passes when it targets the given scene and its WXImageObject points at a file on
     * disk; the casts throw if another request or media type was sent.
     */
    private static void assertImageShare(BaseReq req, int scene) {
        SendMessageToWX.Req share = (SendMessageToWX.Req) req;
        assertEquals(scene, share.scene);
        assertTrue(new File(((WXImageObject) share.message.mediaObject).imagePath).isFile());
    }
}
