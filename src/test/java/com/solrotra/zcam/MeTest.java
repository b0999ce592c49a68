/*
 * Robolectric tests for the Me tab, the followed and recommended lists, the fans screen and
 * another user's profile, all run against the local cloud service. Fixtures sign users in and post
 * shares, and follow links users through AICloudService. Each test then opens screens through
 * MainActivity or Host.launch and polls with Host.waitFor until the asynchronous loads land. The
 * helpers me and user find pages and rows, and FeedsTest's page, row, text and open do the rest.
 * Some tests take the server down to reach the error views, and the @After method brings it back.
 */
package com.solrotra.zcam;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrotra.zcam.cloud.CloudServer;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.dto.WXUserInfo;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.ui.LoginActivity_;
import com.solrotra.zcam.ui.MainActivity;
import com.solrotra.zcam.ui.MeFragment;
import com.solrotra.zcam.ui.PhotoWallActivity_;
import com.solrotra.zcam.ui.ProfileActivity;
import com.solrotra.zcam.ui.me.MeConcernActivity;
import com.solrotra.zcam.ui.me.MeConcernActivity_;
import com.solrotra.zcam.ui.me.MeAllConcernFragment;
import com.solrotra.zcam.ui.me.MeFansActivity;
import com.solrotra.zcam.ui.me.MeFansActivity_;
import com.solrotra.zcam.ui.me.MeRecommandFragment;
import com.solrotra.zcam.utils.ShareProperty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static com.solrotra.zcam.FeedsTest.main;
import static com.solrotra.zcam.FeedsTest.open;
import static com.solrotra.zcam.FeedsTest.page;
import static com.solrotra.zcam.FeedsTest.row;
import static com.solrotra.zcam.FeedsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me page, followed and recommended users, fans and another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @After
    public void up() {
        // Several tests call CloudServer.down(true) to force the network error views, and each
        // then relies on this reset. Without it, the next test in the class would start with the
        // server still down.
        CloudServer.down(false);
    }

    static void follow(WXUserInfo who, WXUserInfo whom) {
        // Asserting the result here makes a failed setup fail at this call, instead of later as a
        // wrong count on some screen.
        assertTrue(AICloudService.getInstance().follow(who.getOpenid(), whom.getOpenid()));
    }

    /** Opens the Me page of a new MainActivity; the page's view. */
    static View me(MainActivity main) {
        // The tab click swaps in MeFragment, and page then returns that fragment's view. Calling
        // page before the click would find no such fragment.
        main.findViewById(R.id.tab_me).performClick();
        return page(main, MeFragment.class);
    }

    @Test
    public void meShowsCountsAndOwnSharesAndOpensFollowsAndFans() throws Exception {
        Fixtures.signOut();
        MainActivity signedOut = main();
        View page = me(signedOut);
        // When signed out, the page shows the unlogin view and also starts LoginActivity_, which
        // the next line checks.
        assertTrue(Host.waitFor(3000, () -> page.findViewById(R.id.unlogin).getVisibility() == View.VISIBLE));
        assertEquals(LoginActivity_.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        // Each signIn switches the current user, so mia, signed in last, owns the two posts and
        // the Me page. With the follows below, ann and bob follow mia, giving 2 fans, and mia
        // follows only ann, giving 1 follow.
        WXUserInfo ann = Fixtures.signIn("ann"), bob = Fixtures.signIn("bob"), mia = Fixtures.signIn("mia");
        Fixtures.post(Fixtures.jpeg(null, null), "m0");
        MediaInfo newest = Fixtures.post(Fixtures.jpeg(null, null), "m1");
        follow(mia, ann);
        follow(ann, mia);
        follow(bob, mia);
        MainActivity main = main();
        View me = me(main);
        RecyclerView grid = me.findViewById(R.id.recyclerView);
        // The grid and the photo count load separately, so the wait holds until both show the two
        // posts before the other counts are read.
        assertTrue(Host.waitFor(8000, () -> grid.getAdapter().getItemCount() == 2 && "2".equals(text(me.findViewById(R.id.photonum)))));
        assertEquals("2", text(me.findViewById(R.id.fansnum)));
        assertEquals("1", text(me.findViewById(R.id.follownum)));
        assertEquals(View.VISIBLE, me.findViewById(R.id.contentView).getVisibility());
        // Row 0 must open the share posted last, which shows the grid is ordered newest first.
        assertEquals(newest.getShareid(), open(row(grid, 0, R.id.item_img)).getShareid());
        me.findViewById(R.id.linearConcern).performClick();
        // Host.follow returns the activity the click just started.
        assertTrue(Host.follow() instanceof MeConcernActivity);
        me.findViewById(R.id.linearFans).performClick();
        assertTrue(Host.follow() instanceof MeFansActivity);
    }

    /** The row of the user with this nickname, scrolling the list to it. */
    static View user(RecyclerView list, String nickname) {
        // Walks the rows from last to first. row scrolls the list to position i and returns that
        // row's friend_name view, and the view's parent is the whole row that the callers search
        // in.
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            View row = row(list, i, R.id.friend_name);
            if (text(row).equals(nickname)) return (View) row.getParent();
        }
        // A nickname missing from every row fails the test at this point.
        throw new AssertionError(nickname + " not listed");
    }

    @Test
    public void meConcernListsFollowedAndRecommendedUsersAndFollowsThroughAddFriendView() throws Exception {
        WXUserInfo otto = Fixtures.signIn("otto"), pia = Fixtures.signIn("pia");
        // quinn exists only as one more user the recommended list can show. max, signed in last,
        // is the user whose lists are opened.
        Fixtures.signIn("quinn");
        WXUserInfo me = Fixtures.signIn("max");
        follow(me, otto);
        follow(me, pia);
        MainActivity main = main();
        me(main).findViewById(R.id.linearConcern).performClick();
        Activity screen = Host.follow();
        RecyclerView followed = page(screen, MeAllConcernFragment.class).findViewById(R.id.recyclerView);
        // max follows exactly otto and pia, so the followed list settles at two rows.
        assertTrue(Host.waitFor(8000, () -> followed.getAdapter().getItemCount() == 2));
        assertEquals("已关注", text(user(followed, otto.getNickname()).findViewById(R.id.friendText)));
        View friend = user(followed, pia.getNickname()).findViewById(R.id.addfriend_layout);
        assertEquals("已关注", text(friend.findViewById(R.id.friendText)));
        // Tapping a followed user's button unfollows them: the label turns to "加关注" and the
        // server's follow count for max drops from 2 to 1.
        friend.performClick();
        assertTrue(Host.waitFor(3000, () -> "加关注".equals(text(friend.findViewById(R.id.friendText)))));
        assertEquals(1, AICloudService.getInstance().getFriendsCount(me.getOpenid()));

        ((ViewGroup) screen.findViewById(R.id.nts_top)).getChildAt(0).performClick(); // 推荐
        // Child 0 of nts_top switches to the recommended tab.
        RecyclerView recommended = page(screen, MeRecommandFragment.class).findViewById(R.id.recyclerView);
        // Only a lower bound is checked because the server chooses whom to recommend. pia,
        // unfollowed just above, has to be among the rows.
        assertTrue(Host.waitFor(8000, () -> recommended.getAdapter().getItemCount() >= 2));
        View stranger = user(recommended, pia.getNickname()).findViewById(R.id.addfriend_layout);
        assertEquals("加关注", text(stranger.findViewById(R.id.friendText)));
        stranger.performClick();
        assertTrue(Host.waitFor(3000, () -> "已关注".equals(text(stranger.findViewById(R.id.friendText)))));
        // Following pia again from the recommended tab brings max's count back from 1 to 2.
        assertEquals(2, AICloudService.getInstance().getFriendsCount(me.getOpenid()));

        CloudServer.down(true);
        ((ViewGroup) screen.findViewById(R.id.nts_top)).getChildAt(1).performClick(); // 关注人
        // With the server down, returning to the followed tab reloads it, and the failed load
        // shows networkErrorView.
        View error = page(screen, MeAllConcernFragment.class).findViewById(R.id.networkErrorView);
        assertTrue(Host.waitFor(8000, () -> error.getVisibility() == View.VISIBLE));

        // pulled to refresh, then left before the pull closes a second later
        CloudServer.down(false);
        // The screen is built through an ActivityController so the test can destroy it itself
        // while a refresh is still pending.
        ActivityController<MeConcernActivity_> left = Robolectric.buildActivity(MeConcernActivity_.class).setup();
        View page = page(left.get(), MeAllConcernFragment.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue(Host.waitFor(8000, () -> list.getAdapter().getItemCount() == 2));
        FeedsTest.pull(page.findViewById(R.id.springView), 300);
        // The activity is destroyed right after the pull, before the refresh closes about a second
        // later.
        left.pause().stop().destroy();
        // Idling for 1.5 seconds lets that delayed close run on the destroyed screen. The test
        // passes as long as nothing throws.
        Host.idle(1500);
    }

    @Test
    public void fansListsFollowersOrTheErrorView() throws Exception {
        // fc, signed in last, is the user whose fans are listed. fa and fb both follow fc, and fc
        // follows only fa back. So fa's row reads "已关注" and fb's row reads "加关注".
        WXUserInfo fa = Fixtures.signIn("fa"), fb = Fixtures.signIn("fb"), me = Fixtures.signIn("fc");
        follow(fa, me);
        follow(fb, me);
        follow(me, fa);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeFansActivity_.class);
        Activity fans = Host.launch(intent);
        RecyclerView list = fans.findViewById(R.id.recyclerView);
        assertTrue(Host.waitFor(8000, () -> list.getAdapter().getItemCount() == 2));
        assertEquals("粉丝", text(fans.findViewById(R.id.title)));
        assertEquals("已关注", text(user(list, fa.getNickname()).findViewById(R.id.friendText)));
        assertEquals("加关注", text(user(list, fb.getNickname()).findViewById(R.id.friendText)));

        CloudServer.down(true);
        // The same intent is launched again after the server is taken down, and this time the load
        // fails to the error view.
        Activity offline = Host.launch(intent);
        assertTrue(Host.waitFor(8000, () -> offline.findViewById(R.id.networkErrorView).getVisibility() == View.VISIBLE));
    }

    @Test
    public void profileFromAnAvatarShowsCountsSharesAndFollows() throws Exception {
        WXUserInfo sam = Fixtures.signIn("sam");
        // sam posts five shares here and one more below, six in all.
        for (int i = 0; i < 5; i++) {
            Fixtures.post(Fixtures.jpeg(null, null), "p" + i);
        }
        File tall = Fixtures.jpeg(null, null); // 320x240, shown turned upright: 240x320
        ExifInterface exif = new ExifInterface(tall.getPath());
        // In the EXIF standard, orientation 6 means the image is rotated a quarter turn clockwise
        // for display. So the 320x240 file is shown as 240x320.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        MediaInfo newest = Fixtures.post(tall, "tall");
        WXUserInfo pat = Fixtures.signIn("pat");
        // pat is signed in only so the user exists for the follow at the end. The profile is then
        // opened while signed out.
        Fixtures.signOut(); // signed out, profiles show all the same
        Activity wall = Host.launch(new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity_.class));
        RecyclerView shares = wall.findViewById(R.id.recyclerView);
        // The wall can hold shares from earlier posts, so only a minimum of six is checked. Row 0
        // is sam's newest share, "tall", and its avatar opens sam's profile.
        assertTrue(Host.waitFor(8000, () -> shares.getAdapter().getItemCount() >= 6));
        row(shares, 0, R.id.item_profle).performClick();
        ProfileActivity profile = (ProfileActivity) Host.follow();
        RecyclerView grid = profile.findViewById(R.id.recyclerView);
        assertTrue(Host.waitFor(8000, () -> grid.getAdapter().getItemCount() == 6 && "6".equals(text(profile.findViewById(R.id.photonum)))));
        assertEquals(sam.getNickname(), text(profile.findViewById(R.id.title)));
        // No one follows sam yet, so the fan count starts at 0.
        assertEquals("0", text(profile.findViewById(R.id.fansnum)));
        // the upright picture is cut to its square tile
        ImageView tile = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_img);
        // Cutting the upright 240x320 picture to a square keeps the shorter side, which gives
        // 240x240.
        assertTrue(Host.waitFor(5000, () -> "240x240".equals(StylePhotoTest.size(tile))));
        FeedsTest.rebindWhileLoading(grid, 5);
        assertEquals(newest.getShareid(), open(row(grid, 0, R.id.item_img)).getShareid());

        profile.findViewById(R.id.followme).performClick();
        // While signed out, the follow button starts LoginActivity_ instead of following.
        assertEquals(LoginActivity_.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // pat is signed in by setting ShareProperty directly, so the same profile screen, without
        // being reopened, sees a signed-in user on the next click.
        ShareProperty.wxUserInfo = pat;
        ShareProperty.bLogin = true;
        profile.findViewById(R.id.followme).performClick();
        // The label and the disabled button change at once on the click. The fan count only
        // reaches 1 when the server answers, which is why it is awaited.
        assertEquals("已关注", text(profile.findViewById(R.id.followmetxt)));
        assertFalse(profile.findViewById(R.id.followme).isEnabled());
        assertTrue(Host.waitFor(3000, () -> "1".equals(text(profile.findViewById(R.id.fansnum)))));
        assertEquals(1, AICloudService.getInstance().getFollowersCount(sam.getOpenid()));
    }
}
