/*
 * Pages a list of shared media for one of four feeds chosen by type. Values 0, 1 and 2 each pick a
 * service query, and any other value, including the 3 set by the two-id constructor, pulls another
 * user's shares. get reloads from scratch, getNew prepends items fetched against startid, and
 * getMore appends items fetched against endid. After each merge, resetOffset moves startid and
 * endid to the first and last entries' share ids. Until the first non-empty merge, both anchors
 * stay empty strings.
 */
package com.solrotra.zcam.utils;

import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.service.AICloudService;

import java.util.ArrayList;
import java.util.List;

public class DataSource {
    /**
     * Every public method returns this same list object, so callers holding it see later reloads
     * and merges.
     */
    List<MediaInfo> mMediaInfoList = new ArrayList<>();
    private String startid = "";
    private String endid = "";
    private String userid = null;
    private String otherid = null;
    private int type = 0;

    public DataSource(String userid, int type) {
        this.userid = userid;
        this.type = type;
    }

    public DataSource(String userid, String otheruserid) {
        this.userid = userid;
        this.otherid = otheruserid;
        this.type = 3;
    }

    /**
     * Clears the list even when the service returns null or nothing. In that case resetOffset is
     * skipped, and startid and endid keep their previous values.
     */
    public List<MediaInfo> get(int size) {

        List<MediaInfo> mediaInfos = null;
        if (type == 0) {
            mediaInfos = AICloudService.getInstance().getAllShareImages(userid, "", "", size);
            mMediaInfoList.clear();
            if (mediaInfos != null && !mediaInfos.isEmpty()) {
                mMediaInfoList.addAll(mediaInfos);
                resetOffset();
            }
        } else if (type == 1) {
            mediaInfos = AICloudService.getInstance().getSelfShareImages(userid, "", "", size);
            mMediaInfoList.clear();
            if (mediaInfos != null && !mediaInfos.isEmpty()) {
                mMediaInfoList.addAll(mediaInfos);
                resetOffset();
            }
        } else if (type == 2) {
            mediaInfos = AICloudService.getInstance().getFollowShareImages(userid, "", "", size);
            mMediaInfoList.clear();
            if (mediaInfos != null && !mediaInfos.isEmpty()) {
                mMediaInfoList.addAll(mediaInfos);
                resetOffset();
            }
        } else {
            mediaInfos = AICloudService.getInstance().getOtherShareImages(userid, otherid, "", "", size);
            mMediaInfoList.clear();
            if (mediaInfos != null && !mediaInfos.isEmpty()) {
                mMediaInfoList.addAll(mediaInfos);
                resetOffset();
            }
        }
        return mMediaInfoList;
    }

    /**
     * The page size is fixed at 10 here. Any non-null result is merged, even an empty one, since a
     * size is never negative. Example: share ids [a, b, c] plus a fetched [x, y] give [x, y, a, b,
     * c], with startid moving to x and endid staying c.
     */
    public List<MediaInfo> getNew() {
        List<MediaInfo> mediaInfos = null;
        if (type == 0) {
            mediaInfos = AICloudService.getInstance().getAllShareImages(userid, startid, "", 10);
            if (mediaInfos != null&&mediaInfos.size()>=0) {
                mMediaInfoList.addAll(0,mediaInfos);
                resetOffset();
            }
        } else if (type == 1) {
            mediaInfos = AICloudService.getInstance().getSelfShareImages(userid, startid, "", 10);
            if (mediaInfos != null&&mediaInfos.size()>=0) {
                mMediaInfoList.addAll(0, mediaInfos);
                resetOffset();
            }
        } else if (type == 2) {
            mediaInfos = AICloudService.getInstance().getFollowShareImages(userid, startid, "", 10);
            if (mediaInfos != null&&mediaInfos.size()>=0) {
                mMediaInfoList.addAll(0, mediaInfos);
                resetOffset();
            }
        } else {
            mediaInfos = AICloudService.getInstance().getOtherShareImages(userid, otherid, startid, "", 10);
            if (mediaInfos != null&&mediaInfos.size()>=0) {
                mMediaInfoList.addAll(0, mediaInfos);
                resetOffset();
            }
        }
        return mMediaInfoList;
    }

    /**
     * Works like getNew but appends: with [a, b, c] and a fetched [d], the list becomes [a, b, c,
     * d], and endid moves to d while startid stays a.
     */
    public List<MediaInfo> getMore() {
        List<MediaInfo> mediaInfos = null;
        if (type == 0) {
            mediaInfos = AICloudService.getInstance().getAllShareImages(userid, "", endid, 10);
            if ((mediaInfos != null) && (mediaInfos.size() >= 0)) {
                mMediaInfoList.addAll(mediaInfos);
                resetOffset();
            }
        } else if (type == 1) {
            mediaInfos = AICloudService.getInstance().getSelfShareImages(userid, "", endid, 10);
            if ((mediaInfos != null) && (mediaInfos.size() >= 0)) {
                mMediaInfoList.addAll(mediaInfos);
                resetOffset();
            }
        } else if (type == 2) {
            mediaInfos = AICloudService.getInstance().getFollowShareImages(userid, "", endid, 10);
            if ((mediaInfos != null) && (mediaInfos.size() >= 0)) {
                mMediaInfoList.addAll(mediaInfos);
                resetOffset();
            }
        } else {
            mediaInfos = AICloudService.getInstance().getOtherShareImages(userid, otherid, "", endid, 10);
            if ((mediaInfos != null) && (mediaInfos.size() >= 0)) {
                mMediaInfoList.addAll(mediaInfos);
                resetOffset();
            }
        }
        return mMediaInfoList;
    }

    /**
     * Skipped on an empty list, so the anchors are never read from a missing element and keep
     * their old values.
     */
    private void resetOffset() {
        if (mMediaInfoList.size() > 0) {
            startid = mMediaInfoList.get(0).getShareid();
            endid = mMediaInfoList.get(mMediaInfoList.size() - 1).getShareid();
        }
    }
}
