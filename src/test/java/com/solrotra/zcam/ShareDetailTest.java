/*
 * Covers the share detail screen reached from the Discovery grid. It checks display, liking,
 * following and saving, deleting a comment and then the share, and writing a comment through
 * IdeaActivity with its length limits. Each test prepares data through AICloudService and Fixtures
 * and opens the detail with openFromFeed. It then waits, through shows, for the comment count
 * before touching rows, because comments arrive after the screen appears. The static helpers here
 * are also used by other test classes, and all tests run on a 1000dp-high screen.
 */
package com.solrotra.zcam;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.zcam.cloud.CloudServer;
import com.solrotra.zcam.dto.CommentDTO;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.dto.WXUserInfo;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.ui.DetailActivity;
import com.solrotra.zcam.ui.DiscoveryFragment;
import com.solrotra.zcam.ui.IdeaActivity;
import com.solrotra.zcam.ui.MainActivity;
import com.solrotra.zcam.utils.ShareProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import static android.os.Environment.DIRECTORY_PICTURES;
import static android.os.Environment.getExternalStoragePublicDirectory;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share detail (DetailActivity) opened from the Discovery feed, and commenting (IdeaActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ShareDetailTest {

    /** The launcher run to MainActivity; the start leaves no one signed in, so user is signed in after it. */
    static MainActivity main(WXUserInfo user) {
        // The newest activity sits in a one-slot array so the lambda can replace it; each poll
        // follows the next started activity, if any, until MainActivity is reached.
        Activity[] screen = {Host.launch(Host.launcher())};
        assertTrue(Host.waitFor(5000, () -> {
            Activity next = Host.follow();
            if (next != null) screen[0] = next;
            return screen[0] instanceof MainActivity;
        }));
        // Login state is set only after MainActivity is reached, so the start itself runs signed
        // out; a null user leaves bLogin false.
        ShareProperty.wxUserInfo = user;
        ShareProperty.bLogin = user != null;
        return (MainActivity) screen[0];
    }

    /** Taps the newest share of the Discovery grid and starts the screen it asks for. */
    static DetailActivity openFromFeed(WXUserInfo user) {
        MainActivity main = main(user);
        RecyclerView grid = FeedsTest.page(main, DiscoveryFragment.class).findViewById(R.id.recyclerView);
        // The grid must bind at least one child before child 0 is tapped.
        assertTrue(Host.waitFor(5000, () -> grid.getChildCount() > 0));
        grid.getChildAt(0).findViewById(R.id.item_img).performClick();
        return (DetailActivity) Host.follow();
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the id names a non-text view and NullPointerException if no
        // view has it.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches the whole window's decor view, so any view in the activity's window is found.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The dialog of the newest BottomDialog shown, or null. */
    static Dialog bottom(FragmentActivity a) {
        // Walks every attached fragment in order and keeps the last BottomDialog's dialog. An
        // older dialog still attached therefore does not hide the one just opened. With no
        // BottomDialog, null is returned.
        Dialog last = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomDialog) last = ((BottomDialog) f).getDialog();
        }
        return last;
    }

    static View row(DetailActivity detail, int position) {
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // Only bound positions have a holder; a position not yet laid out gives null and this line
        // throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean shows(DetailActivity detail, String count) {
        // True once the comment counter reads count and the springView list is visible; used as a
        // wait condition, because both change when comments arrive.
        return text(detail, R.id.comment_num).equals(count) && detail.findViewById(R.id.springView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void detailShowsTheShareAndLikesFollowsAndSaves() throws Exception {
        WXUserInfo owner = Fixtures.signIn("owner");
        File photo = Fixtures.jpeg(null, null);
        MediaInfo share = Fixtures.post(photo, "sunset");
        AICloudService.getInstance().addComment(owner.getOpenid(), share.getShareid(), "first!");
        WXUserInfo viewer = Fixtures.signIn("viewer");
        DetailActivity detail = openFromFeed(viewer);

        assertEquals(owner.getNickname(), text(detail, R.id.item_username));
        assertEquals("sunset", text(detail, R.id.item_description));
        assertEquals("0", text(detail, R.id.like_num));
        // Row 0 is the share itself, and comments start at row 1.
        assertTrue(Host.waitFor(5000, () -> shows(detail, "1")));
        assertEquals("first!", text(row(detail, 1), R.id.comment_content));
        // For example, a 640-pixel-wide row must get a height of 640 * 240 / 320 = 480, using the
        // same integer division as the check.
        ImageView image = row(detail, 0).findViewById(R.id.item_img);
        // the service's 320x240 photo, fitted to the row's width
        assertTrue(Host.waitFor(5000, () -> image.getLayoutParams().width > 0
                && image.getLayoutParams().height == image.getLayoutParams().width * 240 / 320));

        // The like counter changes at once, while the service is polled because its request
        // finishes later; the second click undoes the like.
        detail.findViewById(R.id.bottombar_attitude).performClick();
        assertEquals("1", text(detail, R.id.like_num));
        assertTrue(Host.waitFor(3000, () -> AICloudService.getInstance().getShareimagedetail(viewer.getOpenid(), share.getShareid()).getIslike()));
        detail.findViewById(R.id.bottombar_attitude).performClick();
        assertEquals("0", text(detail, R.id.like_num));
        assertTrue(Host.waitFor(3000, () -> "0".equals(AICloudService.getInstance().getShareimagedetail(viewer.getOpenid(), share.getShareid()).getLikecount())));

        // The follow label changes once the service call returns, and the viewer's first friend
        // must then be the owner.
        assertEquals("加关注", text(detail, R.id.friendText));
        detail.findViewById(R.id.addfriend_layout).performClick();
        assertTrue(Host.waitFor(3000, () -> text(detail, R.id.friendText).equals("已关注")));
        assertEquals(owner.getOpenid(), AICloudService.getInstance().getFriends(viewer.getOpenid()).get(0).getUserid());

        // not the owner: save only; a picture that cannot be fetched is not saved
        CloudServer.down(true);
        detail.findViewById(R.id.toolbar_more).performClick();
        Host.idle(100);
        bottom(detail).findViewById(R.id.listbottombar_save).performClick();
        assertTrue(Host.waitFor(5000, () -> "图片下载失败".equals(StylePhotoTest.bar(detail, "fail"))));
        CloudServer.down(false);
        // The dialog is cancelled and the menu opened afresh, so the second save starts from a new
        // dialog with the server up.
        bottom(detail).cancel();
        Host.idle(100);
        detail.findViewById(R.id.toolbar_more).performClick();
        Host.idle(100);
        assertEquals(View.GONE, bottom(detail).findViewById(R.id.listbottombar_delete).getVisibility());
        bottom(detail).findViewById(R.id.listbottombar_save).performClick();
        // The message bar is looked up inside the bottom dialog's window, so the wait also needs
        // that dialog to still exist.
        assertTrue(Host.waitFor(5000, () -> bottom(detail) != null && bottom(detail).findViewById(R.id.messagebar_content) != null));
        assertEquals("已保存", text(bottom(detail).getWindow().getDecorView(), R.id.messagebar_content));
        // Exactly one file in public Pictures: the failed attempt saved nothing, and the saved
        // bytes equal the posted photo's.
        File[] saved = getExternalStoragePublicDirectory(DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void ownerDeletesOwnCommentThenTheShare() throws Exception {
        // The owner signs in last and so posts the share; the other user exists only to write the
        // first comment.
        WXUserInfo other = Fixtures.signIn("other");
        WXUserInfo owner = Fixtures.signIn("owner");
        MediaInfo share = Fixtures.post(Fixtures.jpeg(null, null), "");
        AICloudService.getInstance().addComment(other.getOpenid(), share.getShareid(), "nice");
        AICloudService.getInstance().addComment(owner.getOpenid(), share.getShareid(), "thanks");
        DetailActivity detail = openFromFeed(owner);
        // An empty description hides the description view.
        assertEquals(View.GONE, detail.findViewById(R.id.item_description).getVisibility());
        assertTrue(Host.waitFor(5000, () -> shows(detail, "2")));
        // Three rows: the share plus two comments.
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // another user's comment offers nothing
        row(detail, 2).findViewById(R.id.comment_layout).performClick();
        Host.idle(100);
        assertNull(bottom(detail));
        // Row 1 holds the newer comment, the owner's, so the list runs newest first.
        row(detail, 1).findViewById(R.id.comment_layout).performClick();
        Host.idle(100);
        // Cancel closes the dialog without deleting, and the service still holds both comments.
        bottom(detail).findViewById(R.id.listbottombar_cancel).performClick();
        Host.idle(100);
        assertNull(bottom(detail));
        assertEquals(2, AICloudService.getInstance().getComment(share.getShareid(), owner.getOpenid()).size());
        row(detail, 1).findViewById(R.id.comment_layout).performClick();
        Host.idle(100);
        // The dialog quotes the comment as nickname:content.
        assertEquals(owner.getNickname() + ":thanks", text(bottom(detail).getWindow().getDecorView(), R.id.listbottombar_content));
        bottom(detail).findViewById(R.id.listbottombar_delete).performClick();
        assertTrue(Host.waitFor(5000, () -> shows(detail, "1")));
        // With the owner's comment gone, the older comment moves up to row 1.
        assertEquals("nice", text(row(detail, 1), R.id.comment_content));
        List<CommentDTO> left = AICloudService.getInstance().getComment(share.getShareid(), owner.getOpenid());
        assertEquals(1, left.size());

        // the owner's "more" offers delete
        detail.findViewById(R.id.toolbar_more).performClick();
        Host.idle(100);
        View delete = bottom(detail).findViewById(R.id.listbottombar_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting the share finishes the detail, after which the service returns null for it.
        assertTrue(Host.waitFor(5000, detail::isFinishing));
        assertNull(AICloudService.getInstance().getShareimagedetail(owner.getOpenid(), share.getShareid()));
    }

    @Test
    public void commentRefusesEmptyAndLongTextsAndSendsAGoodOne() throws Exception {
        WXUserInfo poster = Fixtures.signIn("poster");
        MediaInfo share = Fixtures.post(Fixtures.jpeg(null, null), "");
        WXUserInfo critic = Fixtures.signIn("critic");
        DetailActivity detail = openFromFeed(critic);
        assertTrue(Host.waitFor(5000, () -> shows(detail, "0")));
        // With no comments, the list holds the share row plus one placeholder row showing
        // noneLayout.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(detail, 1).findViewById(R.id.noneLayout).getVisibility());

        detail.findViewById(R.id.bottombar_comment).performClick();
        // The comment button starts IdeaActivity for a result with request code 1001; the test
        // launches that intent itself.
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(1001, asked.requestCode);
        IdeaActivity idea = Host.launch(asked.intent);
        assertEquals("评论 " + poster.getNickname() + " 的酷图", text(idea, R.id.inputTypeTitle));
        EditText box = idea.findViewById(R.id.idea_content);
        idea.findViewById(R.id.idea_send).performClick();
        assertEquals("发送的内容不能为空", ShadowToast.getTextOfLatestToast());
        // 141 wide characters count 141, one over the 140 limit.
        box.setText("好".repeat(141));
        idea.findViewById(R.id.idea_send).performClick();
        assertEquals("文本超出限制140个字！请做调整", ShadowToast.getTextOfLatestToast());
        // The idle gives any stray send time to land before checking that the activity is open and
        // nothing was posted.
        Host.idle(300);
        assertFalse(idea.isFinishing());
        assertTrue(AICloudService.getInstance().getComment(share.getShareid(), critic.getOpenid()).isEmpty());

        // the length rules: ASCII counts half, rounded half up
        assertEquals(2, idea.calculateWeiboLength("ab中"));
        // Worked: "ab中" is 0.5 + 0.5 + 1 = 2, and "abc" is 1.5, which rounds up to 2.
        assertEquals(2, idea.calculateWeiboLength("abc"));
        assertEquals(0, idea.calculateWeiboLength(""));
        // The emoji is two UTF-16 chars, each counted whole, so 2; 280 ASCII chars make 140, and
        // 281 make 140.5, which rounds up to 141.
        assertEquals(2, idea.calculateWeiboLength("\uD83D\uDE00"));
        assertEquals(140, idea.calculateWeiboLength("a".repeat(280)));
        assertEquals(141, idea.calculateWeiboLength("a".repeat(281)));
        // The counter shows 140 minus the length: 145 gives -5 in red #e03f22, 140 gives 0 and 132
        // gives 8, while 120, further from the limit, leaves it empty.
        TextView counter = new TextView(idea);
        idea.setLimitTextColor(counter, "好".repeat(145));
        assertEquals("-5", counter.getText().toString());
        assertEquals(Color.parseColor("#e03f22"), counter.getCurrentTextColor());
        idea.setLimitTextColor(counter, "好".repeat(140));
        assertEquals("0", counter.getText().toString());
        idea.setLimitTextColor(counter, "好".repeat(132));
        assertEquals("8", counter.getText().toString());
        idea.setLimitTextColor(counter, "好".repeat(120));
        assertEquals("", counter.getText().toString());

        box.setText("好图");
        idea.findViewById(R.id.idea_send).performClick();
        // A valid comment is posted and IdeaActivity finishes.
        assertTrue(Host.waitFor(5000, idea::isFinishing));
        assertEquals("好图", AICloudService.getInstance().getComment(share.getShareid(), critic.getOpenid()).get(0).getContent());
        // Returning to the detail, even as cancelled, makes it reload comments, so the new one
        // shows in row 1 with the critic's name.
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Host.waitFor(5000, () -> shows(detail, "1")));
        assertEquals("好图", text(row(detail, 1), R.id.comment_content));
        assertEquals(critic.getNickname(), text(row(detail, 1), R.id.comment_profile_name));
    }
}
