/*
 * Checks three rules the feeds rest on, under Robolectric. DataSource pages shares from the local
 * CloudServer. DistanceParser_ gives a label for the distance from the fix GPSService holds, and
 * DateParser words a share's age. The paging test posts through Fixtures, then follows the
 * startid/endid cursors across get, getMore and getNew, including a spell with the server down.
 */
package com.solrotra.zcam;

import com.amap.api.location.AMapLocation;
import com.solrotra.zcam.cloud.CloudServer;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.service.GPSService;
import com.solrotra.zcam.service.GPSService_;
import com.solrotra.zcam.utils.DataSource;
import com.solrotra.zcam.utils.DateParser;
import com.solrotra.zcam.utils.DistanceParser_;
import com.solrotra.zcam.utils.ShareProperty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the feeds rest on: paging, distance and date labels. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    /**
     * JUnit runs this after every test, failed ones too, so a server taken down in one test is up
     * again for the next.
     */
    @After
    public void up() {
        CloudServer.down(false);
    }

    /** Shares n photos as the signed-in user; their share ids, oldest first. */
    static List<String> post(int n) throws Exception {
        // Each share is posted as whoever Fixtures.signIn last signed in, so a test signs in
        // before calling this.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ids.add(Fixtures.post(Fixtures.jpeg(null, null), "p" + i).getShareid());
        }
        return ids;
    }

    static List<String> ids(List<MediaInfo> list) {
        List<String> ids = new ArrayList<>();
        list.forEach(m -> ids.add(m.getShareid()));
        return ids;
    }

    /** The share ids from index from (inclusive) down to index to (inclusive), newest first. */
    static List<String> down(List<String> ids, int from, int to) {
        // from must be at least to, or the result is empty; down(ids, 11, 10) gives [ids[11],
        // ids[10]].
        List<String> out = new ArrayList<>();
        for (int i = from; i >= to; i--) out.add(ids.get(i));
        return out;
    }

    @Test
    public void dataSourcePagesNewestFirstByStartidAndEndid() throws Exception {
        Fixtures.signIn("paging");
        List<String> shareids = post(12);
        DataSource source = new DataSource(ShareProperty.getUserid(), 1);
        assertEquals(down(shareids, 11, 10), ids(source.get(2)));
        // Twelve shares sit at indexes 0–11: get(2) holds 11 and 10, and one getMore appends the
        // next ten, 9 down to 0.
        assertEquals(down(shareids, 11, 0), ids(source.getMore())); // 10 older ones appended
        assertEquals(12, source.getMore().size()); // nothing older

        shareids.addAll(post(11));
        // Eleven more sit at indexes 12–22; the first getNew puts ten of them, 21 down to 12,
        // ahead of the held list, and the next call adds 22.
        assertEquals(down(shareids, 21, 0), ids(source.getNew())); // the 10 just newer, ahead
        assertEquals(down(shareids, 22, 0), ids(source.getNew()));
        assertEquals(down(shareids, 22, 20), ids(source.get(3)));

        CloudServer.down(true);
        // With the server down both calls return an empty list rather than throwing.
        assertEquals(0, source.get(3).size());
        assertEquals(0, source.getMore().size());
        CloudServer.down(false);
        // The failed get(3) left the list empty but kept the cursor from the 22–20 page, so this
        // getMore returns only 19 down to 10.
        assertEquals(down(shareids, 19, 10), ids(source.getMore())); // endid kept from the last page
    }

    @Test
    public void distanceBands() {
        GPSService gps = GPSService_.getInstance_(RuntimeEnvironment.getApplication());
        gps.setMonMyLocationChanged(null);
        gps.getGPS();
        AMapLocation here = new AMapLocation("");
        here.setLatitude(29.65);
        here.setLongitude(91.13);
        here.setAddress("西藏拉萨市城关区");
        // calcDistance measures from the fix GPSService holds, so the fix is pushed in before any
        // call.
        gps.onLocationChanged(here);
        DistanceParser_ parser = DistanceParser_.getInstance_(RuntimeEnvironment.getApplication());
        // At roughly 111 km per degree of latitude, 0.0005° is about 56 m and 0.003° about 333 m,
        // so they fall in the two metre bands; 0.01° and 0.2° exceed both and print as kilometres
        // with two decimals.
        assertEquals("100米以内", parser.calcDistance(29.6505, 91.13));
        assertEquals("500米以内", parser.calcDistance(29.653, 91.13));
        assertEquals("1.11KM", parser.calcDistance(29.66, 91.13));
        assertEquals("22.17KM", parser.calcDistance(29.85, 91.13));
    }

    @Test
    public void dateLabels() {
        // Each offset stays clear of a unit boundary (5 min 10 s, 3 h 1 min), so the milliseconds
        // that pass before DateParser reads its own clock cannot change the label.
        long now = System.currentTimeMillis(), minute = 60_000, hour = 60 * minute, day = 24 * hour;
        assertEquals("刚刚", DateParser.parse(new Date(now - 30_000)));
        assertEquals("刚刚", DateParser.parse(null));
        assertEquals("刚刚", DateParser.parse(new Date(now + hour)));
        assertEquals("5分钟前", DateParser.parse(new Date(now - 5 * minute - 10_000)));
        assertEquals("3小时前", DateParser.parse(new Date(now - 3 * hour - minute)));
        assertEquals("2天前", DateParser.parse(new Date(now - 2 * day - hour)));
        assertEquals("1月前", DateParser.parse(new Date(now - 45 * day)));
        assertEquals("12月前", DateParser.parse(new Date(now - 364 * day)));
        assertEquals("1年前", DateParser.parse(new Date(now - 400 * day)));
        String twoHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - 2 * hour - minute));
        assertEquals("2小时前", DateParser.parseFromDateString(twoHoursAgo));
        assertNull(DateParser.parseFromDateString("2017/05/01 10:00"));
    }
}
