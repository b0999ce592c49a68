/*
 * Tests how new messages reach the owner: the thread polling in GetNewMessageService, the count on
 * MainActivity, MessageActivity's list with its read marks, and the share a message opens. A fan
 * likes, comments on, follows and unfollows the owner, and the owner's own comment must add
 * nothing. pollers counts the live threads running inside the service, which shows that starting
 * MainActivity a second time leaves a single poller.
 */
package com.solrotra.zcam;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.dto.WXUserInfo;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.service.GetNewMessageService;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.ui.DetailActivity;
import com.solrotra.zcam.ui.MainActivity;
import com.solrotra.zcam.ui.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.solrotra.zcam.ShareDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages: the polled count on MainActivity, MessageActivity's list, read marks and the way to the share. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** The threads polling for messages. */
    static long pollers() {
        // A thread counts if any frame of its stack belongs to GetNewMessageService, so a poller
        // waiting inside that class between polls is counted too.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().equals(GetNewMessageService.class.getName()))).count();
    }

    @Test
    public void messagesShowOnMainAndOpenTheShare() throws Exception {
        WXUserInfo fan = Fixtures.signIn("fan");
        WXUserInfo owner = Fixtures.signIn("owner");
        MediaInfo share = Fixtures.post(Fixtures.jpeg(null, null), "my cat");
        AICloudService cloud = AICloudService.getInstance();
        cloud.like(fan.getOpenid(), share.getShareid());
        cloud.addComment(fan.getOpenid(), share.getShareid(), "cute");
        cloud.follow(fan.getOpenid(), owner.getOpenid());
        cloud.unFollow(fan.getOpenid(), owner.getOpenid());
        // Of these five actions only the fan's four concern the owner, so the owner expects four
        // messages.
        cloud.addComment(owner.getOpenid(), share.getShareid(), "thanks"); // one's own doing leaves none

        MainActivity main = ShareDetailTest.main(owner);
        Host.follow(); // the polling service MainActivity starts
        View badge = main.findViewById(R.id.custom_radio_button_news);
        View banner = main.findViewById(R.id.relativelayoutnewmessage);
        // The badge turns visible only once a poll has returned, so the wait is long. The banner
        // stays hidden until the concern tab is selected.
        assertTrue(Host.waitFor(12000, () -> badge.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, banner.getVisibility());
        main.findViewById(R.id.tab_concern).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // 4 is the fan's like, comment, follow and unfollow.
        assertEquals("4", text(main, R.id.newmessage));

        banner.performClick();
        MessageActivity messages = (MessageActivity) Host.follow();
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // All four messages have to be laid out as rows before their texts are read.
        assertTrue(Host.waitFor(5000, () -> list.getChildCount() == 4));
        String name = fan.getNickname();
        // The list shows the newest first, the reverse of the order the fan acted in: unfollow,
        // follow, comment, like.
        String[] expected = {name + ":取消关注了你", name + ":关注了你", name + ":对你的图片发表了一条评论", name + ":点赞了你的图片"};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], text(list.getChildAt(i), R.id.friend_message));
        }
        // read: the service has none left and the count is gone from MainActivity
        assertTrue(Host.waitFor(5000, () -> cloud.pullMessage(owner.getOpenid()).isEmpty()));
        assertTrue(Host.waitFor(5000, () -> badge.getVisibility() == View.GONE && banner.getVisibility() == View.GONE));

        // a follow names no share: nothing opens
        Host.follow();
        // Row 1 is the follow message.
        list.getChildAt(1).performClick();
        Host.idle(1500);
        assertNull(shadowOf(messages).peekNextStartedActivity());
        // Row 3 is the like message, which names the share, so it opens DetailActivity.
        list.getChildAt(3).performClick();
        assertTrue(Host.waitFor(5000, () -> shadowOf(messages).peekNextStartedActivity() != null));
        DetailActivity detail = (DetailActivity) Host.follow();
        assertEquals("my cat", text(detail, R.id.item_description));
        assertEquals(owner.getNickname(), text(detail, R.id.item_username));
        // as the owner sees it: the fan's like is not the owner's
        detail.findViewById(R.id.bottombar_attitude).performClick();
        // The fan's like counts 1, and the owner's own tap on the like button makes it 2.
        assertEquals("2", text(detail, R.id.like_num));

        // the main screen started again: the one polling thread goes on
        assertEquals(1, pollers());
        // A second MainActivity is started and given a second to run. The count must still be 1,
        // so no new polling thread started.
        ShareDetailTest.main(owner);
        Host.follow();
        Host.idle(1000);
        assertEquals(1, pollers());
    }
}
