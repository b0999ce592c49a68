/*
 * Drives MainActivity's Discovery, Concern and Near pages and the photo wall under Robolectric
 * against the local CloudServer. Each test seeds users and shares through Fixtures first, because
 * Fixtures.post shares as whoever signed in last. Background loads reach the views later, so
 * assertions poll with Host.waitFor or let the main looper run with Host.idle. Helpers find a
 * page's fragment, fake a touch drag and read the item a tap hands to DetailActivity. They also
 * hold AndroidAnnotations' BackgroundExecutor tasks, so a test decides when and on which thread
 * that work runs.
 */
package com.solrotra.zcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.orhanobut.hawk.Hawk;
import com.solrotra.zcam.cloud.CloudServer;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.dto.WXUserInfo;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.service.GPSService;
import com.solrotra.zcam.service.GPSService_;
import com.solrotra.zcam.ui.ConcernFragment;
import com.solrotra.zcam.ui.DetailActivity_;
import com.solrotra.zcam.ui.DiscoveryFragment;
import com.solrotra.zcam.ui.LoginActivity_;
import com.solrotra.zcam.ui.MainActivity;
import com.solrotra.zcam.ui.NearFragment;
import com.solrotra.zcam.ui.PhotoWallActivity_;
import com.solrotra.zcam.ui.WebviewActivity;
import com.solrotra.zcam.utils.APPPararms_;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.widget.CustomItem;
import com.solrotra.zcam.widget.WrapContentLinearLayoutManager;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feeds: Discovery and its articles, Concern, Near and the photo wall, against the running service. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    @After
    public void up() {
        CloudServer.down(false);
    }

    /** MainActivity, started by the intent WelcomeActivity builds. */
    static MainActivity main() {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The screen's page (fragment) of the given type. */
    static <T> T fragment(Activity main, Class<T> type) {
        // The first fragment of the type wins; a page not yet added to the activity's fragment
        // manager fails with AssertionError instead of returning null.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type + " not shown");
    }

    /** The view of the screen's page (fragment) of the given type. */
    static View page(Activity main, Class<?> type) {
        // getView is null once the fragment's view is destroyed, as the offline Discovery test
        // checks after closing its activity.
        return ((Fragment) fragment(main, type)).getView();
    }

    /** Runs the background work asked for meanwhile on a thread of its own, to its end; nothing reaches the main thread yet. */
    static void holdBackground(Runnable meanwhile) throws InterruptedException {
        List<Runnable> held = new ArrayList<>();
        BackgroundExecutor.setExecutor(held::add);
        meanwhile.run();
        // The default executor is back before the held tasks start, so any work they submit in
        // turn runs normally instead of being collected and never run.
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        // The held tasks run in submission order on one plain thread; join returns after the last
        // one, and whatever they post to the main thread waits until the looper next runs.
        Thread worker = new Thread(() -> held.forEach(Runnable::run));
        worker.start();
        worker.join();
    }

    /** Binds row 0's holder to an item whose picture is not loaded yet, then back to row 0 (loaded, so shown at once): the earlier load must not land. */
    @SuppressWarnings("unchecked")
    static void rebindWhileLoading(RecyclerView list, int unloaded) {
        // The premise is that this position has no holder of its own, so its picture has not been
        // loaded yet.
        assertNull(list.findViewHolderForAdapterPosition(unloaded));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ImageView image = holder.itemView.findViewById(R.id.item_img);
        assertTrue(Host.waitFor(5000, () -> image.getDrawable() != null));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        adapter.onBindViewHolder(holder, unloaded);
        adapter.onBindViewHolder(holder, 0);
        Drawable shown = image.getDrawable();
        Host.idle(2000);
        // assertSame compares identity, so the check fails if the late load for the other item
        // replaces the drawable with any new one during the 2 s idle.
        assertSame(shown, image.getDrawable());
    }

    /** A finger dragging dy pixels down (or up, when negative) over the view. */
    static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The sequence is a down, a move a quarter of the way, a move to the full offset, and an
        // up at that point; the events are 10 ms apart in event time, all in the view's centre
        // column.
        float[] at = {y, y + dy / 4f, y + dy, y + dy};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], x, at[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Taps a share's image: DetailActivity is asked for, and the share it is handed. */
    static CustomItem open(View image) {
        image.performClick();
        // getNextStartedActivity removes the intent it returns, so each call to open checks just
        // the start its own tap caused.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity_.class.getName(), next.getComponent().getClassName());
        // The share is read from APPPararms_ under "DetailItem" rather than from the intent's
        // extras.
        return (CustomItem) APPPararms_.getInstance_(image.getContext()).get("DetailItem");
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The view with this id in the list's row at position, scrolled into view. */
    static View row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        // The pause lets layout run so the row at that position has a holder; without it
        // findViewHolderForAdapterPosition can return null.
        Host.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void discoveryShowsBannerAndAllSharesRefreshesLoadsMoreAndOpensArticle() throws Exception {
        Fixtures.signIn("dora");
        MediaInfo oldest = Fixtures.post(Fixtures.jpeg(null, null), "d0");
        // This makes 25 shares, d0 to d24; the first page holds 24 of them, d24 down to d1, and
        // leaves d0 for a later load.
        for (int i = 1; i < 25; i++) {
            Fixtures.post(Fixtures.jpeg(null, null), "d" + i);
        }
        MainActivity main = main();
        View page = page(main, DiscoveryFragment.class);
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        assertTrue(Host.waitFor(8000, () -> grid.getAdapter().getItemCount() == 24));
        assertEquals(View.VISIBLE, page.findViewById(R.id.contentView).getVisibility());
        View image = row(grid, 0, R.id.item_img); // a large tile: the picture fills its cell
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(cell.getWidth() > 0);
        // Comparing width×height as one string reports both sizes on a mismatch.
        assertEquals(cell.getWidth() + "x" + cell.getHeight(), image.getWidth() + "x" + image.getHeight());

        MediaInfo newest = Fixtures.post(Fixtures.jpeg(null, null), "d25");
        // Dragging 300 px down on the spring view refreshes; d25 must then arrive ahead of the
        // rest, at row 0.
        pull(page.findViewById(R.id.springView), 300);
        assertTrue(Host.waitFor(5000, () -> grid.getAdapter().getItemCount() == 25));
        assertEquals(newest.getShareid(), open(row(grid, 0, R.id.item_img)).getShareid());
        assertTrue(Host.waitFor(5000, () -> grid.getTranslationY() == 0)); // the pulled list springs back

        // From the last row, an upward drag loads the next older page, which puts d0 at position
        // 25.
        grid.scrollToPosition(24);
        Host.idle(200);
        pull(page.findViewById(R.id.springView), -300);
        assertTrue(Host.waitFor(5000, () -> grid.getAdapter().getItemCount() > 25));
        assertEquals(oldest.getShareid(), open(row(grid, 25, R.id.item_img)).getShareid());

        // The banner's ViewPager is its first child, and it has three pages once the banner data
        // arrives.
        ViewPager banner = (ViewPager) ((ViewGroup) page.findViewById(R.id.banner)).getChildAt(0);
        assertTrue(Host.waitFor(5000, () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3));
        banner.getChildAt(0).performClick(); // the first page
        WebviewActivity web = (WebviewActivity) Host.follow();
        WebView body = web.findViewById(R.id.wv_body);
        ShadowWebView engine = shadowOf(body);
        assertEquals("http://www.styles.example/articles/1.html", engine.getLastLoadedUrl());
        // The test plays the page engine: it reads the page and reports its title and progress.
        String html = new String(new URL(engine.getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // No page engine runs here, so the test reads the page from the network itself. It then
        // hands the chrome client the text between the title tags (+7 skips "<title>") and a
        // progress of 100.
        engine.getWebChromeClient().onReceivedTitle(body, html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
        engine.getWebChromeClient().onProgressChanged(body, 100);
        assertEquals("一键变身艺术照", text(web.findViewById(R.id.urltitle)));
        // A progress of 100 hides the bar.
        assertEquals(View.GONE, web.findViewById(R.id.pb_progress).getVisibility());
    }

    @Test
    public void discoveryOfflineShowsTheCachedListOrTheErrorView() throws Exception {
        Fixtures.signIn("otis");
        Fixtures.post(Fixtures.jpeg(null, null), "o0");
        MediaInfo newest = Fixtures.post(Fixtures.jpeg(null, null), "o1");
        // This online launch loads the list and leaves it cached, and the offline launch below
        // then shows that cache.
        RecyclerView online = page(main(), DiscoveryFragment.class).findViewById(R.id.recyclerView);
        assertTrue(Host.waitFor(8000, () -> online.getAdapter().getItemCount() >= 2));

        CloudServer.down(true);
        MainActivity main = main();
        View page = page(main, DiscoveryFragment.class);
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        // Offline, the cached list fills the grid to the same count, and a toast reports the
        // failed fetch.
        assertTrue(Host.waitFor(8000, () -> grid.getAdapter().getItemCount() == online.getAdapter().getItemCount()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.contentView).getVisibility());
        assertEquals(newest.getShareid(), open(row(grid, 0, R.id.item_img)).getShareid());
        assertEquals("网络连接异常，无法获取数据", ShadowToast.getTextOfLatestToast());

        // With the cache cleared, switching tabs away and back reloads Discovery, now with nothing
        // to fall back on.
        Hawk.deleteAll();
        main.findViewById(R.id.tab_concern).performClick();
        main.findViewById(R.id.tab_discovery).performClick();
        assertTrue(Host.waitFor(8000, () -> page.findViewById(R.id.networkErrorView).getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.contentView).getVisibility());

        // loads that end once the main screen is closed (its pages' views gone with it) touch no
        // view: offline with nothing cached, then online into the empty grid
        DiscoveryFragment[] discovery = new DiscoveryFragment[1];
        holdBackground(() -> {
            // This second MainActivity is set up and destroyed while its load tasks are held, so
            // those tasks finish only after its fragment views are gone.
            ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
            discovery[0] = fragment(left.get(), DiscoveryFragment.class);
            left.pause().stop().destroy();
        });
        assertNull(discovery[0].getView());
        // Idling runs whatever the finished loads posted to the main thread; the test passes if
        // none of it throws.
        Host.idle(1000);
        CloudServer.down(false);
        // Back online, updateLayout is called on the detached fragment directly, again with its
        // background work held until the call returns.
        holdBackground(() -> discovery[0].updateLayout());
        Host.idle(1000);
    }

    /** Likes and unlikes the share in the list's first row; the count shown and the service's record. */
    static void likeAndUnlike(RecyclerView list, String shareid) {
        String userid = ShareProperty.getUserid();
        // The count is read right after each click with no wait, so the row must update its own
        // text. The service record is polled because that call runs in the background. The share
        // must start with no likes.
        View count = row(list, 0, R.id.item_likecount);
        row(list, 0, R.id.item_like).performClick();
        assertEquals("1", text(count));
        assertTrue(Host.waitFor(3000, () -> AICloudService.getInstance().getShareimagedetail(userid, shareid).getIslike()));
        row(list, 0, R.id.item_like).performClick();
        assertEquals("0", text(count));
        assertTrue(Host.waitFor(3000, () -> "0".equals(AICloudService.getInstance().getShareimagedetail(userid, shareid).getLikecount())));
    }

    @Test
    public void concernAsksToLogInThenShowsFollowedSharesWithLikes() throws Exception {
        // star posts two shares and other posts one, fan follows star, and then everyone is signed
        // out so that Concern first shows its log-in prompt.
        WXUserInfo star = Fixtures.signIn("star");
        MediaInfo first = Fixtures.post(Fixtures.jpeg(null, null), "s0");
        MediaInfo newest = Fixtures.post(Fixtures.jpeg(null, null), "s1");
        Fixtures.signIn("other");
        Fixtures.post(Fixtures.jpeg(null, null), "not followed");
        WXUserInfo fan = Fixtures.signIn("fan");
        AICloudService.getInstance().follow(fan.getOpenid(), star.getOpenid());
        Fixtures.signOut();

        MainActivity main = main();
        main.findViewById(R.id.tab_concern).performClick();
        View page = page(main, ConcernFragment.class);
        assertTrue(Host.waitFor(3000, () -> page.findViewById(R.id.unlogin).getVisibility() == View.VISIBLE));
        page.findViewById(R.id.unlogin).performClick();
        assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ShareProperty.wxUserInfo = fan; // signed in, as LoginActivity leaves it
        ShareProperty.bLogin = true;
        // Switching to Discovery and back makes Concern load again, now as fan.
        main.findViewById(R.id.tab_discovery).performClick();
        main.findViewById(R.id.tab_concern).performClick();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Exactly star's two shares show, newest first; other's share is left out because fan does
        // not follow that user.
        assertTrue(Host.waitFor(8000, () -> list.getAdapter().getItemCount() == 2));
        assertEquals(View.VISIBLE, page.findViewById(R.id.springView).getVisibility());
        assertEquals(star.getNickname(), text(row(list, 0, R.id.item_username)));
        assertEquals("s1", text(row(list, 0, R.id.item_description)));
        assertEquals("s0", text(row(list, 1, R.id.item_description)));
        likeAndUnlike(list, newest.getShareid());
        assertEquals(newest.getShareid(), open(row(list, 0, R.id.item_img)).getShareid());

        // a later load with fewer shares shows just those, and the list is told so (no layout
        // pass is found inconsistent)
        ShadowLog.clear();
        // Once s0 is withdrawn, a reload yields one share, and a child count of 1 shows the row
        // view of the removed share is gone too.
        AICloudService.getInstance().unShare(first.getShareid());
        main.findViewById(R.id.tab_discovery).performClick();
        main.findViewById(R.id.tab_concern).performClick();
        assertTrue(Host.waitFor(8000, () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        // ShadowLog was cleared above, so any line logged under the layout manager's tag since
        // then fails this check.
        assertEquals(List.of(), ShadowLog.getLogsForTag(WrapContentLinearLayoutManager.TAG));
        assertEquals("s1", text(row(list, 0, R.id.item_description)));

        // offline: the cached list, kept until the main thread shows it
        CloudServer.down(true);
        MainActivity[] offline = new MainActivity[1];
        holdBackground(() -> {
            offline[0] = main();
            offline[0].findViewById(R.id.tab_concern).performClick();
        });
        // A collection runs between the held load and its delivery, so the check below covers the
        // result surviving one.
        System.gc();
        RecyclerView cached = page(offline[0], ConcernFragment.class).findViewById(R.id.recyclerView);
        assertTrue(Host.waitFor(5000, () -> cached.getAdapter().getItemCount() == 1));
    }

    @Test
    public void photoWallShowsAllSharesAndErrorView() throws Exception {
        WXUserInfo wally = Fixtures.signIn("wally");
        for (int i = 0; i < 3; i++) {
            Fixtures.post(Fixtures.jpeg(null, null), "w" + i);
        }
        Activity wall = Host.launch(new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity_.class));
        RecyclerView list = wall.findViewById(R.id.recyclerView);
        assertTrue(Host.waitFor(8000, () -> list.getAdapter().getItemCount() >= 3
                && wall.findViewById(R.id.springView).getVisibility() == View.VISIBLE));
        // Row 2 must be off screen, with no holder, for the rebind check to apply.
        rebindWhileLoading(list, 2);
        assertEquals(wally.getNickname(), text(row(list, 1, R.id.item_username)));
        // Row 0 was posted moments ago, so its age label is the one DateParser gives for under a
        // minute.
        assertEquals("刚刚", text(row(list, 0, R.id.item_time)));

        CloudServer.down(true);
        // With the server down, the reload button's fetch fails and the error view replaces the
        // list.
        wall.findViewById(R.id.btn_reload).performClick();
        assertTrue(Host.waitFor(8000, () -> wall.findViewById(R.id.networkErrorView).getVisibility() == View.VISIBLE));
    }

    @Test
    public void nearShowsAddressMarkerAndNearbySharesByUser() throws Exception {
        WXUserInfo nina = Fixtures.signIn("nina");
        // Measured from the fix at 43.82, 87.61, n0 lies about 14 m away, n1 about 1.4 km and n2
        // about 0.7 km. "too far" lies about 131 km north and is left out of the count.
        Fixtures.post(Fixtures.jpeg(43.8201, 87.6101), "n0");
        Fixtures.post(Fixtures.jpeg(43.8301, 87.6201), "n1");
        WXUserInfo nick = Fixtures.signIn("nick");
        Fixtures.post(Fixtures.jpeg(43.8251, 87.6151), "n2");
        Fixtures.post(Fixtures.jpeg(45.0, 87.61), "too far");
        MainActivity main = main();
        main.findViewById(R.id.tab_near).performClick();
        View page = page(main, NearFragment.class);
        View address = page.findViewById(R.id.location_name);

        GPSService gps = GPSService_.getInstance_(main);
        // A fix carrying the permission error puts a message where the address goes.
        gps.onLocationChanged(Fixtures.fix(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, 43.82, 87.61, ""));
        assertEquals("没有定位权限", text(address));
        gps.onLocationChanged(Fixtures.fix(AMapLocation.LOCATION_SUCCESS, 43.82, 87.61, "新疆乌鲁木齐市天山区"));
        assertEquals("新疆乌鲁木齐市天山区", text(address));
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // the rows are grouped off the main thread; the count text is set on it once they are all in
        assertTrue(Host.waitFor(8000, () -> "附近有 3 张酷图".equals(text(page.findViewById(R.id.location_num)))));
        assertEquals(2, list.getAdapter().getItemCount());
        AMap map = ((MapView) page.findViewById(R.id.map)).getMap();
        assertEquals(new LatLng(43.82, 87.61), map.getMapScreenMarkers().get(0).getPosition());
        assertEquals(nina.getNickname(), text(row(list, 0, R.id.near_profile_name)));
        // nina's band comes from n0, about 14 m off, not from n1, and her second picture shows;
        // nick has one share, so his item_img2 is hidden.
        assertEquals("100米以内", text(row(list, 0, R.id.near_distance)));
        assertEquals(View.VISIBLE, row(list, 0, R.id.item_img2).getVisibility());
        assertEquals(nick.getNickname(), text(row(list, 1, R.id.near_profile_name)));
        // n2, about 0.70 km away, prints in kilometres with two decimals.
        assertTrue(text(row(list, 1, R.id.near_distance)).matches("0\\.\\d\\dKM"));
        assertEquals(View.INVISIBLE, row(list, 1, R.id.item_img2).getVisibility());

        // a new fix regroups the rows off the main thread; the list changes on it
        Fixtures.signIn("nora");
        Fixtures.post(Fixtures.jpeg(43.8202, 87.6102), "n3");
        // nora's n3 is posted first, then the new fix is delivered with the grouping held; right
        // after, the list still has two rows until the looper delivers the third.
        holdBackground(() -> gps.onLocationChanged(Fixtures.fix(AMapLocation.LOCATION_SUCCESS, 43.82, 87.61, "新疆乌鲁木齐市天山区")));
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(Host.waitFor(5000, () -> list.getAdapter().getItemCount() == 3));
    }

}
